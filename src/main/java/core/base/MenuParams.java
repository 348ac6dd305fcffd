/*
 * Holds a menu's label. equals and hashCode both use String.valueOf(_label), so two null labels
 * compare equal and hash alike.
 */
package core.base;

/** How a menu looks: its label. Two params are equal when their labels are. */
public class MenuParams implements Cloneable {

  protected String _label;

  public MenuParams(String label) {
    _label = label;
  }

  public String getLabel() {
    return _label;
  }

  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException xcp) {
      throw new InternalError(xcp.toString());
    }
  }

  public boolean equals(Object other) {
    // Exact class equality means a MenuItemParams never equals a plain MenuParams, even with the
    // same label.
    return other instanceof MenuParams && other.getClass() == getClass()
        && String.valueOf(_label).equals(String.valueOf(((MenuParams) other)._label));
  }

  public int hashCode() {
    return String.valueOf(_label).hashCode();
  }

  public String toString() {
    return getClass().getName() + "[" + _label + "]";
  }
}
