package nlk.acl;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.security.Principal;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A named principal (a user or a group). Its values live in a table of named values, and that
 * table is what is stored and sent: updateHashtable writes the fields into it before it is
 * written, updateTransients reads them back after it is read. Principals with the same name are
 * equal.
 */
public class PrincipalImpl implements Principal, Serializable {

  public PrincipalImpl(String name) {
    this(0);
    _name = name;
  }

  /** A principal with room for extraSpace values besides its own. */
  public PrincipalImpl(int extraSpace) {
    _table = new ExtHashtable(TRANSIENT_VARIABLE_COUNT + extraSpace);
  }

  public PrincipalImpl(ObjectId id, int extraSpace) {
    this(extraSpace + 1);
    put(ID_KEY, id);
  }

  public Object get(String key) {
    return _table.get(key);
  }

  /** Stores a value under a key; null removes the key. */
  public Object put(String key, Object value) {
    return _table.put(key, value);
  }

  public String getName() {
    return _name;
  }

  public void updateTransients()
      throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
    try {
      _name = (String) get(NAME_KEY);
    } catch (ClassCastException e) {
      throw new IncompatibleVersionXcp();
    }
    if (_name == null) throw new EssentialFieldMissingXcp(NAME_KEY);
  }

  public void updateHashtable() {
    put(NAME_KEY, _name);
  }

  public boolean equals(Object o) {
    return o instanceof Principal && _name != null && _name.equals(((Principal) o).getName());
  }

  public int hashCode() {
    return _name == null ? 0 : _name.hashCode();
  }

  public String toString() {
    return _name;
  }

  protected Object writeReplace() {
    updateHashtable();
    return this;
  }

  protected Object readResolve() throws ObjectStreamException {
    try {
      updateTransients();
    } catch (Exception e) {
      throw new InvalidObjectException(e.toString());
    }
    return this;
  }

  private ExtHashtable _table;
  private transient String _name;

  private static final String NAME_KEY = "_principalName";
  private static final String ID_KEY = "_id";
  private static final int TRANSIENT_VARIABLE_COUNT = 1;
  private static final long serialVersionUID = 1L;
}
