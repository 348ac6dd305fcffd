package nlk.base;

import java.util.Hashtable;

/**
 * A table of named values that is stored and sent whole. Putting null under a key removes the
 * key. Values kept under putTrans belong to this copy in memory only and are never stored.
 */
public class ExtHashtable extends Hashtable {

  private transient Hashtable _trans;

  public ExtHashtable() {
  }

  public ExtHashtable(int initialCapacity) {
    super(Math.max(1, initialCapacity));
  }

  public synchronized Object put(Object key, Object value) {
    return value == null ? remove(key) : super.put(key, value);
  }

  public synchronized Object putTrans(Object key, Object value) {
    if (_trans == null) _trans = new Hashtable(3);
    return value == null ? _trans.remove(key) : _trans.put(key, value);
  }

  public synchronized Object getTrans(Object key) {
    return _trans == null ? null : _trans.get(key);
  }

  /** A copy; the values kept under putTrans stay with this one. */
  public synchronized Object clone() {
    ExtHashtable copy = (ExtHashtable) super.clone();
    copy._trans = null;
    return copy;
  }

  /** A plain copy of the stored values. */
  public synchronized Hashtable cloneHashtable() {
    return new Hashtable(this);
  }

  private static final long serialVersionUID = 1L;
}
