package nlk.util.nodeTextHandlers;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Lays out, draws and edits the text of a node: plain text with local styles, or MathML. Text
 * positions are cursor positions counted from the start of the whole text; a handler inside
 * another (a MathML item) finds its own start with its parent's getIndexOfChild.
 */
public interface DrawHandler {

  /** A new, empty handler of the same kind. */
  DrawHandler getNewInstance();

  boolean canHandleText(String s);

  /** Takes the text (or items) to handle and the handler this one lies within, if any. */
  boolean initialize(Object oSource, DrawHandler parent);

  /** Lays the text out with the given local styles. */
  void layoutItem(Vector vLocalStyles);

  String getText();

  String getSelectedText();

  Rectangle2D.Double getBounds2D();

  void draw(Graphics2D g2d);

  void drawCursor(Graphics2D g2d);

  void setDrawAsTextEdit(boolean bAsTextEdit);

  void setDrawCursor(boolean bDrawCursor);

  void setCursorPos(int iCursorPos);

  int getCursorPos();

  void setSelection(int iStart, int iEnd);

  void setHorizontalAlignment(int iAlign);

  Vector getStyles();

  /** Inserts (or, with bInsert false, overwrites with) sIns at iOffset; returns the new cursor
   * position, where the text went in and its length, or null. */
  int[] add(String sIns, int iOffset, boolean bInsert);

  /** Removes the text between two positions; returns what was removed, or null. */
  String remove(int iStart, int iEnd);

  int getNumCursorPositions();

  int getIndexOfLineStart(int iTextPos);

  int getIndexOfLineEnd(int iTextPos);

  int getIndexOfNextElement(int iTextPos);

  int getIndexOfPrevElement(int iTextPos);

  int getIndexOfLineAbove(int iTextPos, double dLineX);

  int getIndexOfLineBelow(int iTextPos, double dLineX);

  /** The position nearest a point; negative when the point lies outside this handler. */
  int getIndexAtPoint(Point2D p2d);

  Rectangle2D.Double getBoundsOfTextPos(int iTextPos);

  /** The first (x) and last (y) position of the word or space at a position. */
  Point getCursorBoundsAt(int iTextPos);

  /** Where a child handler starts, in positions of the whole text. */
  int getIndexOfChild(DrawHandler child);

  /** Where a child handler lies, relative to the whole text's origin. */
  Point2D.Double getLocationOfChild(DrawHandler child);

  DrawHandler getParent();

  /** 0 if the selection leaves this handler out, 1 if it takes part of it, 2 if all of it. */
  int getSelectionType(int iTextStart, int iTextEnd);

  double getBaseline();

  double getDecent();

  void setDrawAsScript(boolean bDrawAsScript);

  boolean isDrawnAsScript();

  boolean isEditable();

  void setOverrideBlankLineHeight(double dH);

  void setOverrideLeading(double dLd);
}
