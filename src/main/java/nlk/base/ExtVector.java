package nlk.base;

import java.util.Collection;
import java.util.Vector;

/** A list as the model stores it. */
public class ExtVector extends Vector {

  public ExtVector() {
  }

  public ExtVector(int initialCapacity) {
    super(initialCapacity);
  }

  /** The elements as a plain list. */
  public Collection getVector() {
    return new Vector(this);
  }

  private static final long serialVersionUID = 1L;
}
