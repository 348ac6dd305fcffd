package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * A MathML item made of child items. The children's cursor positions follow one another: child i
 * starts _iIndices[i] positions after this item, and this item has _iLength positions in all. A
 * child is drawn at _ptLocations[i], which layoutItem sets. Editing goes to the child holding
 * the position; inserting MathML into a text splits the text around the new items. The default
 * editing treats the children as a row; items with fixed children override remove.
 */
public abstract class AbstractMLNItemContainer implements AbstractMLItem {

  protected Vector _vMLItems = new Vector(3);
  protected int[] _iIndices = new int[0];
  protected Point2D.Double[] _ptLocations = new Point2D.Double[0];
  protected int _iLength = 0;
  protected Rectangle2D.Double _bounds = new Rectangle2D.Double();
  protected double _baseline = 0.0;
  protected double _decent = 0.0;
  protected DrawHandler _parent = null;
  protected int _iSelStart = -1;
  protected int _iSelEnd = -1;
  protected int _iHorAlign = 1;
  protected int _iCursorPos = 0;
  protected boolean _bDrawnAsScript = false;
  protected Vector _vStyles = null;

  /** Makes room for n children. */
  public void setSize(int n) {
    _iIndices = new int[n];
    _ptLocations = new Point2D.Double[n];
    for (int i = 0; i < n; i++) _ptLocations[i] = new Point2D.Double();
  }

  /** Takes the Vector of child items and the item this one lies within. */
  public boolean initialize(Object oItems, DrawHandler parent) {
    _vMLItems = (Vector) oItems;
    if (_iIndices.length != _vMLItems.size()) setSize(_vMLItems.size());
    _parent = parent;
    computeIndices();
    return true;
  }

  /** Counts the positions of the children, of nested items first. */
  protected void computeIndices() {
    int pos = 0;
    for (int i = 0; i < _vMLItems.size(); i++) {
      Object o = _vMLItems.elementAt(i);
      if (o instanceof AbstractMLNItemContainer) ((AbstractMLNItemContainer) o).computeIndices();
      _iIndices[i] = pos;
      pos += ((AbstractMLItem) o).getNumCursorPositions();
    }
    _iLength = pos;
  }

  /** An empty text item, to stand where an item was removed. */
  protected AbstractMLItem createMText() {
    MLText t = new MLText();
    t.initialize("", this);
    return t;
  }

  protected AbstractMLItem item(int i) {
    return (AbstractMLItem) _vMLItems.elementAt(i);
  }

  private int start() {
    return _parent == null ? 0 : _parent.getIndexOfChild(this);
  }

  /** The child holding a position (a text's last one included), or -1. */
  protected int childAt(int iPos) {
    int rel = iPos - start(), found = -1;
    for (int i = 0; i < _vMLItems.size(); i++)
      if (item(i).getNumCursorPositions() > 0 && rel >= _iIndices[i]
          && rel < _iIndices[i] + item(i).getNumCursorPositions()) found = i;
    return found;
  }

  public int getIndexOfChild(DrawHandler child) {
    int i = _vMLItems.indexOf(child);
    return i < 0 ? -1 : start() + _iIndices[i];
  }

  public Point2D.Double getLocationOfChild(DrawHandler child) {
    int i = _vMLItems.indexOf(child);
    if (i < 0) return null;
    Point2D.Double p = _parent == null ? null : _parent.getLocationOfChild(this);
    if (p == null) p = new Point2D.Double();
    return new Point2D.Double(p.x + _ptLocations[i].x, p.y + _ptLocations[i].y);
  }

  public DrawHandler getParent() {
    return _parent;
  }

  public int getNumCursorPositions() {
    return _iLength;
  }

  /** Lays out the children; subclasses then place them. */
  public void layoutItem(Vector vLocalStyles) {
    _vStyles = vLocalStyles;
    for (int i = 0; i < _vMLItems.size(); i++) item(i).layoutItem(vLocalStyles);
  }

  public Vector getStyles() {
    return _vStyles;
  }

  public void draw(Graphics2D g2d) {
    for (int i = 0; i < _vMLItems.size(); i++) {
      g2d.translate(_ptLocations[i].x, _ptLocations[i].y);
      item(i).draw(g2d);
      g2d.translate(-_ptLocations[i].x, -_ptLocations[i].y);
    }
  }

  public void drawCursor(Graphics2D g2d) {
    for (int i = 0; i < _vMLItems.size(); i++) {
      g2d.translate(_ptLocations[i].x, _ptLocations[i].y);
      item(i).drawCursor(g2d);
      g2d.translate(-_ptLocations[i].x, -_ptLocations[i].y);
    }
  }

  public void setDrawAsTextEdit(boolean b) {
    for (int i = 0; i < _vMLItems.size(); i++) item(i).setDrawAsTextEdit(b);
  }

  public void setDrawCursor(boolean b) {
    for (int i = 0; i < _vMLItems.size(); i++) item(i).setDrawCursor(b);
  }

  public void setCursorPos(int iCursorPos) {
    _iCursorPos = iCursorPos;
    for (int i = 0; i < _vMLItems.size(); i++) item(i).setCursorPos(iCursorPos);
  }

  public int getCursorPos() {
    return _iCursorPos;
  }

  public void setSelection(int iStart, int iEnd) {
    _iSelStart = Math.min(iStart, iEnd);
    _iSelEnd = Math.max(iStart, iEnd);
    for (int i = 0; i < _vMLItems.size(); i++) item(i).setSelection(_iSelStart, _iSelEnd);
  }

  public void setHorizontalAlignment(int iAlign) {
    _iHorAlign = iAlign;
  }

  public int getSelectionType(int iSelStart, int iSelEnd) {
    int s = Math.min(iSelStart, iSelEnd), e = Math.max(iSelStart, iSelEnd), pos = start();
    if (e <= pos || s >= pos + _iLength - 1) return 0;
    return s <= pos && e >= pos + _iLength - 1 ? 2 : 1;
  }

  /**
   * Inserts text into the text item at a position. MathML (text starting with '<') is read into
   * items that go in at the position, the text being split around them; within an item with
   * fixed children the split text and the items form a new row.
   */
  public int[] add(String sIns, int iOffset, boolean bInsert) {
    int i = childAt(iOffset);
    if (i < 0) return null;
    AbstractMLItem child = item(i);
    if (sIns.trim().startsWith("<") && child instanceof MLText && child.isEditable()) {
      AbstractMLNItemContainer target = this instanceof MLBasicRow ? this : new MLRow();
      Vector v = MathMLUtils.parseMLItemList(null, new StringTokenizer(sIns, "<"), target);
      if (v != null && !v.isEmpty()) {
        int k = iOffset - getIndexOfChild(child), len = 0;
        String text = ((MLText) child).getContent();
        MLText left = (MLText) createMText(), right = (MLText) createMText();
        left._tag = right._tag = ((MLText) child)._tag;
        left.initialize(text.substring(0, k), target);
        right.initialize(text.substring(k), target);
        for (int j = 0; j < v.size(); j++) len += ((AbstractMLItem) v.elementAt(j)).getNumCursorPositions();
        v.insertElementAt(left, 0);
        v.addElement(right);
        _vMLItems.removeElementAt(i);
        if (target == this) {
          _vMLItems.addAll(i, v);
          initialize(_vMLItems, _parent);
        } else {
          target.initialize(v, this);
          _vMLItems.insertElementAt(target, i);
          computeIndices();
        }
        int at = getIndexOfChild(target == this ? left : target) + k + 1;
        return new int[] {at + len, at, len};
      }
    }
    int[] r = child.add(sIns, iOffset, bInsert);
    computeIndices();
    return r;
  }

  /**
   * Removes what lies between two positions from each child; an item other than a text taken
   * whole leaves the row (a text keeps its place, empty).
   * Returns what was removed: a text, one item, or a row of them; null if nothing.
   */
  public String remove(int iStart, int iEnd) {
    int s = Math.min(iStart, iEnd), e = Math.max(iStart, iEnd);
    Vector vRemoved = new Vector(3), vGone = new Vector(2);
    for (int i = 0; i < _vMLItems.size(); i++) {
      AbstractMLItem child = item(i);
      int type = child.getSelectionType(s, e);
      boolean bText = child instanceof MLText && child.isEditable();
      if (type == 2 && !bText) {
        vRemoved.addElement(child.getText());
        vGone.addElement(child);
      } else if (type != 0) {
        String r = child.remove(s, e);
        if (r != null) vRemoved.addElement(bText ? wrap((MLText) child, r) : r);
      }
    }
    _vMLItems.removeAll(vGone);
    initialize(_vMLItems, _parent);
    return join(vRemoved);
  }

  public String getSelectedText() {
    Vector v = new Vector(3);
    for (int i = 0; i < _vMLItems.size(); i++) {
      AbstractMLItem child = item(i);
      int type = child.getSelectionType(_iSelStart, _iSelEnd);
      String r = type == 2 ? child.getText() : type == 1 ? child.getSelectedText() : null;
      if (r != null) v.addElement(type == 1 && child instanceof MLText ? wrap((MLText) child, r) : r);
    }
    return join(v);
  }

  /** A part of a text item as MathML. */
  private static String wrap(MLText t, String s) {
    return "<" + t.getMLTag() + ">" + MathMLUtils.encodeSpecialCharacters(s) + "</" + t.getMLTag() + ">";
  }

  /** Nothing, the one piece (unwrapped if it is plain text), or a row of the pieces. */
  private static String join(Vector v) {
    if (v.isEmpty()) return null;
    String first = (String) v.firstElement();
    if (v.size() == 1) {
      if (first.startsWith("<mtext>") && first.indexOf('<', 1) == first.lastIndexOf('<'))
        return MathMLUtils.decodeSpecialCharacters(first.substring(7, first.lastIndexOf('<')));
      return first;
    }
    StringBuffer sb = new StringBuffer("<mrow> ");
    for (int i = 0; i < v.size(); i++) sb.append(v.elementAt(i)).append(' ');
    return sb.append("</mrow>").toString();
  }

  public int getIndexOfLineStart(int iTextPos) {
    int i = childAt(iTextPos);
    return i < 0 || !item(i).isEditable() ? iTextPos : item(i).getIndexOfLineStart(iTextPos);
  }

  public int getIndexOfLineEnd(int iTextPos) {
    int i = childAt(iTextPos);
    return i < 0 || !item(i).isEditable() ? iTextPos : item(i).getIndexOfLineEnd(iTextPos);
  }

  /** The next word start within the child, else the next position. */
  public int getIndexOfNextElement(int iTextPos) {
    int i = childAt(iTextPos), r = i < 0 || !item(i).isEditable() ? iTextPos : item(i).getIndexOfNextElement(iTextPos);
    return r > iTextPos ? r : Math.min(iTextPos + 1, start() + _iLength - 1);
  }

  public int getIndexOfPrevElement(int iTextPos) {
    int i = childAt(iTextPos), r = i < 0 || !item(i).isEditable() ? iTextPos : item(i).getIndexOfPrevElement(iTextPos);
    return r < iTextPos ? r : Math.max(iTextPos - 1, start());
  }

  public int getIndexOfLineAbove(int iTextPos, double dLineX) {
    return lineAboveOrBelow(iTextPos, dLineX, true);
  }

  public int getIndexOfLineBelow(int iTextPos, double dLineX) {
    return lineAboveOrBelow(iTextPos, dLineX, false);
  }

  /** Within the child if it has another line there, else the position just above or below. */
  private int lineAboveOrBelow(int iTextPos, double dLineX, boolean bAbove) {
    int i = childAt(iTextPos);
    if (i < 0 || !item(i).isEditable()) return iTextPos;
    int r = bAbove ? item(i).getIndexOfLineAbove(iTextPos, dLineX) : item(i).getIndexOfLineBelow(iTextPos, dLineX);
    Rectangle2D.Double b = getBoundsOfTextPos(iTextPos);
    if (r != iTextPos || b == null || _parent != null) return r;
    r = getIndexAtPoint(new Point2D.Double(dLineX, bAbove ? b.y - 3 : b.y + b.height + 3));
    return r < 0 ? iTextPos : r;
  }

  public Rectangle2D.Double getBoundsOfTextPos(int iTextPos) {
    int i = childAt(iTextPos);
    return i < 0 || !item(i).isEditable() ? null : item(i).getBoundsOfTextPos(iTextPos);
  }

  public Point getCursorBoundsAt(int iTextPos) {
    int i = childAt(iTextPos);
    return i < 0 || !item(i).isEditable() ? new Point(iTextPos, iTextPos) : item(i).getCursorBoundsAt(iTextPos);
  }

  /**
   * The position at a point given relative to the whole expression: from the child under it, or
   * else from the nearest child. Negative if this nested item has no editable child.
   */
  public int getIndexAtPoint(Point2D p2d) {
    int nearest = -1;
    double dist = Double.MAX_VALUE;
    Rectangle2D.Double rNearest = null;
    for (int i = 0; i < _vMLItems.size(); i++) {
      AbstractMLItem child = item(i);
      if (!child.isEditable() || child.getNumCursorPositions() == 0) continue;
      Point2D.Double loc = getLocationOfChild(child);
      Rectangle2D.Double b = child.getBounds2D();
      Rectangle2D.Double r = new Rectangle2D.Double(loc.x, loc.y, Math.max(b.width, 1), Math.max(b.height, 1));
      if (r.contains(p2d)) {
        int j = child.getIndexAtPoint(p2d);
        if (j >= 0) return j;
      }
      double dx = Math.max(0, Math.max(r.x - p2d.getX(), p2d.getX() - r.getMaxX()));
      double dy = Math.max(0, Math.max(r.y - p2d.getY(), p2d.getY() - r.getMaxY()));
      if (dx * dx + dy * dy < dist) {
        dist = dx * dx + dy * dy;
        nearest = i;
        rNearest = r;
      }
    }
    if (nearest < 0) return -1;
    Point2D.Double p = new Point2D.Double(
        Math.max(rNearest.x, Math.min(p2d.getX(), rNearest.getMaxX() - 0.5)),
        Math.max(rNearest.y, Math.min(p2d.getY(), rNearest.getMaxY() - 0.5)));
    return item(nearest).getIndexAtPoint(p);
  }

  public Rectangle2D.Double getBounds2D() {
    return (Rectangle2D.Double) _bounds.clone();
  }

  public double getBaseline() {
    return _baseline;
  }

  public double getDecent() {
    return _decent;
  }

  public void setDrawAsScript(boolean b) {
    _bDrawnAsScript = b;
  }

  public boolean isDrawnAsScript() {
    return _bDrawnAsScript || (_parent != null && _parent.isDrawnAsScript());
  }

  public boolean isEditable() {
    return true;
  }

  public DrawHandler getNewInstance() {
    return null;
  }

  public boolean canHandleText(String s) {
    return false;
  }
}
