package nlk.base;

import java.util.Enumeration;

/**
 * Named style values ("nlk.base.graphicalconcept.line.color" ...). A value not set on a sheet is
 * taken from its parent, and so on up the chain. Putting null removes a key. Two sheets are equal
 * only if they are the same object.
 */
public class StyleSheet extends ExtHashtable {

  private ObjectId _id = new ObjectId();
  private String _name = null;
  private StyleSheet _parent = null;

  /** The value set on this sheet, else the one its parent gives, else null. */
  public synchronized Object get(Object key) {
    Object o = super.get(key);
    if (o == null && _parent != null) o = _parent.get(key);
    return o;
  }

  /** The first sheet up the chain, this one included, that sets the key; null if none does. */
  public StyleSheet getStyleSheetContainingKey(String key) {
    for (StyleSheet ss = this; ss != null; ss = ss._parent) {
      if (ss.containsKey(key)) return ss;
    }
    return null;
  }

  /** The keys set on this sheet itself. */
  public Enumeration getKeys() {
    return keys();
  }

  public StyleSheet getParent() {
    return _parent;
  }

  public void setParent(StyleSheet parent) {
    _parent = parent;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public ObjectId getId() {
    return _id;
  }

  public void setIdToNewId(ObjectId id) {
    _id = id;
  }

  public boolean equals(Object o) {
    return this == o;
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }

  private static final long serialVersionUID = 1L;
}
