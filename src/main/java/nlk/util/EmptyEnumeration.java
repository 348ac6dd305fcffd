/*
 * Reports no elements from the start, so nextElement always throws, as Enumeration requires when
 * none remain.
 */
package nlk.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** An enumeration of nothing. */
public class EmptyEnumeration implements Enumeration {

  public boolean hasMoreElements() {
    return false;
  }

  public Object nextElement() {
    throw new NoSuchElementException();
  }
}
