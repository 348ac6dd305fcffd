package nlk.util;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

import nlk.base.DrawingContext;
import nlk.base.GraphicalEntity;

/** Small helpers shared by the dialogs and panels. */
public class GeneralUtils {

  public static final Font FONT_TAHOMA_11 = new Font("Tahoma", Font.PLAIN, 11);

  public static void setFontTahoma11(JComponent c) {
    c.setFont(FONT_TAHOMA_11);
  }

  /**
   * A copy of the entities sorted by the top (bVertical) or the left of their bounds, ascending
   * for an order of 1 or more, else descending.
   */
  public static Vector sortEntitysByCoords(Vector v, final boolean bVertical, int iOrder, final DrawingContext dc) {
    Vector sorted = new Vector(v);
    Comparator c = new Comparator() {
      public int compare(Object a, Object b) {
        Rectangle ra = ((GraphicalEntity) a).getBounds(dc), rb = ((GraphicalEntity) b).getBounds(dc);
        return bVertical ? ra.y - rb.y : ra.x - rb.x;
      }
    };
    Collections.sort(sorted, iOrder >= 1 ? c : Collections.reverseOrder(c));
    return sorted;
  }
}
