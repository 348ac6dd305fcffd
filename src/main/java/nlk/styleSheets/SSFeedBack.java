/*
 * Paints a small sample node, the word "Abc" in a shape, from a table of style values keyed by
 * short style key. setStyles replaces the table and repaints; paintComponent reads each style
 * through get, which falls back to a fixed default when the key is missing or holds an
 * UndefinedStyle.
 */
package nlk.styleSheets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.ExtColor;

/**
 * A sample node drawn with the styles the selection shares (fill, border, shape, shadow, font and
 * text colour); a style the selection does not share is drawn as the map's default would be.
 */
public class SSFeedBack extends JComponent {

  protected Hashtable _styles = new Hashtable();

  /** The style sheet panel hands this the styles to show (SSPanel.setFeedBack). */
  public SSFeedBack(StyleSheetMod mod, SSPanel ssPanel) {
    setPreferredSize(new Dimension(200, 44));
  }

  public void setStyles(Hashtable styles) {
    _styles = styles == null ? new Hashtable() : styles;
    repaint();
  }

  private Object get(String key, Object dflt) {
    Object o = _styles.get(key);
    return o == null || o instanceof StyleSheetMod.UndefinedStyle ? dflt : o;
  }

  protected void paintComponent(Graphics g) {
    // Painting uses a copy of the graphics, disposed at the end, so the hint, stroke and
    // translation do not leak to the caller.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    int iStyle = ((Integer) get("text.font.style", Integer.valueOf(0))).intValue();
    // Only the low two bits of the style go to the Font (bold and italic); bit 4 is drawn as an
    // underline further down.
    Font f = new Font((String) get("text.font.name", "Verdana"), iStyle & 3, ((Integer) get("text.font.size", Integer.valueOf(12))).intValue());
    FontMetrics fm = g2.getFontMetrics(f);
    String sample = "Abc";
    // The shape pads the text by 12 px a side and 5 px above and below, capped at the component
    // less 4 px a side; at 200x44 a 15 px font height gives h = 25 and y = 9.5.
    int w = Math.min(getWidth() - 8, fm.stringWidth(sample) + 24), h = Math.min(getHeight() - 8, fm.getHeight() + 10);
    float x = (getWidth() - w) / 2f, y = (getHeight() - h) / 2f;
    int iShape = ((Integer) get("border.shape", Integer.valueOf(2))).intValue();
    // Shape code 1 draws a rectangle, 3 an ellipse, and any other code a rounded rectangle.
    Shape s = iShape == 1 ? new Rectangle2D.Float(x, y, w, h)
        : iShape == 3 ? new Ellipse2D.Float(x, y, w, h) : new RoundRectangle2D.Float(x, y, w, h, 15, 15);
    if (Boolean.TRUE.equals(get("border.has.shadow", null))) {
      g2.setColor((Color) get("border.shadow.color", Color.gray));
      // The shadow is filled 3 px down and right before the fill, so the node covers all but its
      // edge.
      g2.translate(3, 3);
      g2.fill(s);
      g2.translate(-3, -3);
    }
    paint(g2, (Color) get("background.color", new Color(237, 244, 246)), s, true);
    g2.setStroke(new BasicStroke(((Integer) get("line.thickness", Integer.valueOf(1))).intValue()));
    paint(g2, (Color) get("line.color", Color.black), s, false);
    g2.setFont(f);
    g2.setColor((Color) get("text.color", Color.black));
    int tx = (int) (x + (w - fm.stringWidth(sample)) / 2), ty = (int) (y + (h + fm.getAscent() - fm.getDescent()) / 2);
    g2.drawString(sample, tx, ty);
    if ((iStyle & 4) != 0) g2.drawLine(tx, ty + 2, tx + fm.stringWidth(sample), ty + 2);
    g2.dispose();
  }

  private static void paint(Graphics2D g2, Color c, Shape s, boolean bFill) {
    if (c instanceof ExtColor && ((ExtColor) c).isTransparent()) return;
    g2.setColor(c);
    if (bFill) g2.fill(s);
    else g2.draw(s);
  }

  private static final long serialVersionUID = 1L;
}
