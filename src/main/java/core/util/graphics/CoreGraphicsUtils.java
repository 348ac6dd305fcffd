package core.util.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

/** Drawing helpers: outlines in the line types, images in the drawing modes, ovals, nubs. */
public class CoreGraphicsUtils {

  /** The colour selections and selected text are highlighted in. */
  public static final Color SELECTION_COLOR = new Color(153, 204, 255);

  /** The ellipse through the corners of r, with r's centre: √2 times as wide and as high. */
  public static Rectangle2D getBoundingOval(Rectangle2D r) {
    double w = r.getWidth() * Math.sqrt(2), h = r.getHeight() * Math.sqrt(2);
    return new Rectangle2D.Double(r.getCenterX() - w / 2, r.getCenterY() - h / 2, w, h);
  }

  /** The rectangle whose corners lie on the ellipse bounded by r. */
  public static Rectangle2D getInscribedRectOfOval(Rectangle r) {
    double w = r.getWidth() / Math.sqrt(2), h = r.getHeight() / Math.sqrt(2);
    return new Rectangle2D.Double(r.getCenterX() - w / 2, r.getCenterY() - h / 2, w, h);
  }

  /**
   * Draws the outline of s with the given thickness in a line type: 1 none, 2 solid, 3 dotted,
   * 4 dashed, 5 dash-dot, 6 dash-dot-dot.
   */
  public static void drawShape(Graphics2D g, Shape s, int thickness, int type) {
    if (type == 1 || thickness <= 0) return;
    float t = thickness, dot = t, dash = 4 * t, gap = 2 * t;
    float[] pattern = null;
    switch (type) {
      case 3: pattern = new float[] {dot, gap}; break;
      case 4: pattern = new float[] {dash, gap}; break;
      case 5: pattern = new float[] {dash, gap, dot, gap}; break;
      case 6: pattern = new float[] {dash, gap, dot, gap, dot, gap}; break;
      default: break;
    }
    Stroke old = g.getStroke();
    g.setStroke(pattern == null ? new BasicStroke(t)
        : new BasicStroke(t, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, pattern, 0f));
    g.draw(s);
    g.setStroke(old);
  }

  /**
   * Draws an image of size iw by ih into the rectangle x, y, w, h in a mode: 1 not at all,
   * 2 tiled, 3 scaled to the rectangle, 4 at its size and cut to the rectangle, 5 at its size.
   * hAlign 2 puts it at the left, 3 at the right, otherwise in the centre; vAlign 4 at the top,
   * 5 at the bottom, otherwise in the middle. Returns true when the image was drawn complete.
   */
  public static boolean drawImage(Graphics2D g, int x, int y, int w, int h, Image img, int iw, int ih,
                                  int mode, int hAlign, int vAlign, ImageObserver observer) {
    if (img == null || mode == 1 || iw <= 0 || ih <= 0) return true;
    if (mode == 3) return g.drawImage(img, x, y, w, h, observer);
    Shape oldClip = g.getClip();
    boolean done = true;
    if (mode == 2) {
      g.clipRect(x, y, w, h);
      for (int ty = y; ty < y + h; ty += ih)
        for (int tx = x; tx < x + w; tx += iw) done &= g.drawImage(img, tx, ty, observer);
    } else {
      int ix = hAlign == 2 ? x : hAlign == 3 ? x + w - iw : x + (w - iw) / 2;
      int iy = vAlign == 4 ? y : vAlign == 5 ? y + h - ih : y + (h - ih) / 2;
      if (mode == 4) g.clipRect(x, y, w, h);
      done = g.drawImage(img, ix, iy, observer);
    }
    g.setClip(oldClip);
    return done;
  }

  /** A small black-edged white square of the given size centred on x, y. */
  public static void drawNub(Graphics2D g, int size, int x, int y) {
    g.setColor(Color.white);
    g.fillRect(x - size / 2, y - size / 2, size, size);
    g.setColor(Color.black);
    g.drawRect(x - size / 2, y - size / 2, size, size);
  }
}
