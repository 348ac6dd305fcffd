package nlk.base;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What entities need to compute and draw themselves on one surface: the graphics, the map's style
 * sheet, the scale and translation, the selections and the images still loading. Entities keep
 * their computed shapes per drawing context.
 */
public class DrawingContext {

  /** The name of the ordinary selection in htSelected. */
  public static final String DEFAULT_SELECTION_NAME = "__default.name__";

  public Graphics2D graphics = null;
  public StyleSheet styleSheet = null;
  public ImageObserver imgObserver = null;
  public Vector vUnfinishedImages = new Vector(5);
  public boolean bFirstPass = false;
  public boolean bDrawNodeContents = true;
  public boolean bDrawSimple = false;
  public double dScaleFactor = 1.0;
  public int dTransX = 0;
  public int dTransY = 0;
  /** Selection name to the Vector of graphical entities selected under it. */
  public Hashtable htSelected = new Hashtable(3);
  public GraphicalEntity geRolloverFocus = null;

  private static StyleSheet _defaults = null;

  /**
   * The style value for key: from ss or its parents, else from the map's style sheet, else the
   * built-in default. Never null for a key that has a default.
   */
  public Object get(String key, StyleSheet ss) {
    Object o = ss == null ? null : ss.get(key);
    if (o == null && styleSheet != null) o = styleSheet.get(key);
    if (o == null) o = getDefaults().get(key);
    return o;
  }

  private static synchronized StyleSheet getDefaults() {
    if (_defaults == null) {
      _defaults = new StyleSheet();
      GraphicalConceptMap.addAllDefaultStyles(_defaults);
    }
    return _defaults;
  }

  /** The name of the selection that holds ge, or null. The ordinary one is DEFAULT_SELECTION_NAME. */
  public static String findSelectionName(Hashtable htSelected, GraphicalEntity ge) {
    if (htSelected == null) return null;
    for (Enumeration e = htSelected.keys(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      if (((Vector) htSelected.get(name)).contains(ge))
        return DEFAULT_SELECTION_NAME.equals(name) ? DEFAULT_SELECTION_NAME : name;
    }
    return null;
  }

  /** The colour a selection is drawn in: the selection colour for the ordinary one. */
  public static Color getSelectionColor(String name, Hashtable htSelected) {
    if (name == null || DEFAULT_SELECTION_NAME.equals(name)) return CoreGraphicsUtils.SELECTION_COLOR;
    return new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 1f));
  }
}
