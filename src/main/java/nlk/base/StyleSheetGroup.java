/*
 * Collects style sheets under a name fixed at construction, in the order added.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** A named set of style sheets offered together. */
public class StyleSheetGroup implements Serializable {

  private final String _name;
  private final Vector _vStyleSheets = new Vector(5);

  public StyleSheetGroup(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public void addStyleSheet(StyleSheet ss) {
    // Appends without a check, so one sheet added twice is listed twice; getAllStyleSheets
    // enumerates this Vector.
    _vStyleSheets.addElement(ss);
  }

  public Enumeration getAllStyleSheets() {
    return _vStyleSheets.elements();
  }

  private static final long serialVersionUID = 1L;
}
