package nlk.base;

import java.io.Serializable;
import java.util.UUID;

/** The identity of a stored object: a string, new and unique when made with no argument. */
public class ObjectId implements Serializable {

  private final String _id;

  public ObjectId() {
    _id = UUID.randomUUID().toString().toUpperCase();
  }

  public ObjectId(Object id) {
    _id = id.toString();
  }

  public boolean equals(Object o) {
    return o instanceof ObjectId && _id.equals(((ObjectId) o)._id);
  }

  public int hashCode() {
    return _id.hashCode();
  }

  public String toString() {
    return _id;
  }

  private static final long serialVersionUID = 1L;
}
