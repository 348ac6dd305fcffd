/*
 * Computes and draws a connection between the graphical representations of its two nodes in the
 * same graphical map. computeGraphicalData builds the path from the first node's connection point,
 * through the control points, to the second node's connection point. It picks arrowheads from the
 * direction style and caches the path, the arrows and the bounds in transient fields. drawEntity
 * computes these first when the path is unset, draws any selection halo, strokes the line with
 * both node shapes clipped out, then fills the arrows. Style values are looked up through the
 * DrawingContext, which falls back to the map's sheet and then to the defaults set in
 * addDefaultStyles.
 */
package nlk.base;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.ItemNotFoundXcp;

/**
 * How a connection looks: a line from its first node to its second, through its control points,
 * with a type (solid, dotted ...), thickness, colour, curve style and arrowheads from its style
 * sheet. The line leaves and reaches each node at a connection point (0 the centre, 1 to 8
 * clockwise from the top) and is not drawn inside the nodes.
 */
public class GraphicalConnection extends GraphicalEntity {

  public static final String CONNECTION_SS_PREFIX = "nlk.base.graphicalconnection.";
  public static final String CONNECTION_LINE_COLOR = CONNECTION_SS_PREFIX + "line.color";
  public static final String CONNECTION_LINE_TYPE = CONNECTION_SS_PREFIX + "line.type";
  public static final String CONNECTION_LINE_THICKNESS = CONNECTION_SS_PREFIX + "line.thickness";
  public static final String CONNECTION_LINE_STYLE = CONNECTION_SS_PREFIX + "line.style";
  /** 1 arrow at the second node, 2 at the first, 3 both, 4 none, 5 if the second node is a
   * concept, any other if it is a concept and the line goes up. */
  public static final String CONNECTION_DIRECTION = CONNECTION_SS_PREFIX + "direction";

  private int _iFirstPos = 0;
  private int _iSecondPos = 0;
  private Vector _vControlPoints = new Vector(0);

  private transient Shape _path = null;
  private transient Shape[] _arrows = null;
  private transient Rectangle2D _bounds = null;

  public GraphicalConnection(Connection c) {
    // The id is built from the connection's own id with a "ge:" prefix.
    super(new ObjectId("ge:" + c.getId()), 0);
    setEntityRef(c);
  }

  public static String getEntityStyleType() {
    return "nlk.base.graphicalconnection";
  }

  public static void addDefaultStyles(StyleSheet ss) {
    ss.put(CONNECTION_LINE_COLOR, new ExtColor(Color.black));
    ss.put(CONNECTION_LINE_TYPE, Integer.valueOf(2));
    ss.put(CONNECTION_LINE_THICKNESS, Integer.valueOf(1));
    ss.put(CONNECTION_LINE_STYLE, Integer.valueOf(1));
    ss.put(CONNECTION_DIRECTION, Integer.valueOf(5));
  }

  public Connection getConnectionRef() {
    return (Connection) getEntityRef();
  }

  public GraphicalNode getFirstGraphicalNodeRef() {
    return repOf(getConnectionRef().getFirstNodeRef());
  }

  public GraphicalNode getSecondGraphicalNodeRef() {
    return repOf(getConnectionRef().getSecondNodeRef());
  }

  private GraphicalNode repOf(Node n) {
    try {
      ObjectId oid = getGraphicalContainerId();
      // Without a container id, the node's selected representation is used. A node that is not
      // shown in this map gives null, which empties computeGraphicalData and makes isVisible
      // false.
      return (GraphicalNode) (oid == null ? n.getSelectedGraphicalRepRef() : n.getGraphicalRepRef(oid));
    } catch (ItemNotFoundXcp e) {
      return null;
    }
  }

  public int getFirstNodeConnectionPointPos() {
    return _iFirstPos;
  }

  public int getSecondNodeConnectionPointPos() {
    return _iSecondPos;
  }

  public void setConnectionPointPos(int iFirstPos, int iSecondPos) {
    _iFirstPos = iFirstPos;
    _iSecondPos = iSecondPos;
  }

  /** The ExtPoints the line passes through, in order. */
  public Enumeration getControlPointRefs() {
    return _vControlPoints.elements();
  }

  public void addControlPoint(ExtPoint p) {
    _vControlPoints.addElement(p);
  }

  public Hashtable computeGraphicalData(DrawingContext dc) {
    GraphicalNode gn1 = getFirstGraphicalNodeRef(), gn2 = getSecondGraphicalNodeRef();
    // Nothing is cached here, so _path stays null and drawEntity will try again on every draw.
    if (gn1 == null || gn2 == null) return new Hashtable(0);
    StyleSheet ss = getStyleSheet();
    Vector pts = new Vector(4);
    pts.addElement(gn1.getConnectionPoint(dc, _iFirstPos));
    pts.addAll(_vControlPoints);
    pts.addElement(gn2.getConnectionPoint(dc, _iSecondPos));
    Point p1 = (Point) pts.firstElement(), p2 = (Point) pts.lastElement();
    // pts always holds at least two points. With no control points, c1 is p2 and c2 is p1, so each
    // arrowhead points along the straight line between the nodes.
    Point c1 = (Point) pts.elementAt(1), c2 = (Point) pts.elementAt(pts.size() - 2);

    GeneralPath path = new GeneralPath();
    path.moveTo(p1.x, p1.y);
    int iStyle = ((Integer) dc.get(CONNECTION_LINE_STYLE, ss)).intValue();
    // Style 2 makes a quadratic curve only with exactly one control point, and style 3 a cubic
    // only with exactly two. Any other style or count falls back to straight segments through
    // every point.
    if (iStyle == 2 && pts.size() == 3) {
      path.quadTo(c1.x, c1.y, p2.x, p2.y);
    } else if (iStyle == 3 && pts.size() == 4) {
      path.curveTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
    } else {
      for (int i = 1; i < pts.size(); i++) path.lineTo(((Point) pts.elementAt(i)).x, ((Point) pts.elementAt(i)).y);
    }

    int iDir = ((Integer) dc.get(CONNECTION_DIRECTION, ss)).intValue();
    boolean bToConcept = gn2 instanceof GraphicalConcept;
    // Screen y grows downward. For example, direction 6, a concept as second node, p1.y 100 and
    // p2.y 40 gives an arrow at the second node because the line goes up. The same line with
    // direction 5 gets the arrow whatever its slope.
    boolean bAtSecond = iDir == 1 || iDir == 3 || (iDir == 5 && bToConcept)
        || (iDir != 2 && iDir != 4 && iDir != 5 && bToConcept && p2.y < p1.y);
    boolean bAtFirst = iDir == 2 || iDir == 3;
    int iThick = ((Integer) dc.get(CONNECTION_LINE_THICKNESS, ss)).intValue();
    _arrows = new Shape[] {
        bAtFirst ? arrowhead(c1, p1, gn1.getShape(dc), iThick) : null,
        bAtSecond ? arrowhead(c2, p2, gn2.getShape(dc), iThick) : null};
    _path = path;
    // The bounds pad the path by a stroke of thickness plus 8, so thickness 1 reaches 4.5 beyond
    // the centre line on each side. The arrow triangles are then added in.
    Rectangle2D b = new BasicStroke(iThick + 8).createStrokedShape(path).getBounds2D();
    for (int i = 0; i < 2; i++) if (_arrows[i] != null) Rectangle2D.union(b, _arrows[i].getBounds2D(), b);
    _bounds = b;
    Hashtable trans = new Hashtable(3);
    putTrans(dc, trans);
    return trans;
  }

  /**
   * A triangle whose tip is where the line from "from" to "to" meets the edge of the node shape;
   * null when "from" lies within the shape.
   */
  private static Shape arrowhead(Point from, Point to, Shape target, int iThick) {
    Point2D.Double out = new Point2D.Double(from.x, from.y);
    Point2D.Double in = new Point2D.Double(to.x, to.y);
    // With no arrow, the tip would otherwise be searched for from inside the shape or along a
    // segment shorter than one unit.
    if (target.contains(out) || out.distance(in) < 1) return null;
    // Twenty halvings shrink the segment by a factor of about a million, so a 100-unit segment
    // narrows to under 0.0001. Because out always stays outside the shape, the tip lies just
    // outside the node's edge.
    for (int i = 0; i < 20; i++) {
      Point2D.Double mid = new Point2D.Double((out.x + in.x) / 2, (out.y + in.y) / 2);
      if (target.contains(mid)) in = mid;
      else out = mid;
    }
    double a = Math.atan2(out.y - from.y, out.x - from.x);
    // The two base corners lie len back from the tip, at 0.4 radians on each side of the line's
    // direction. For example, thickness 1 gives a length of 10.
    double len = 8 + 2 * iThick, half = 0.4;
    GeneralPath p = new GeneralPath();
    p.moveTo((float) out.x, (float) out.y);
    p.lineTo((float) (out.x - len * Math.cos(a - half)), (float) (out.y - len * Math.sin(a - half)));
    p.lineTo((float) (out.x - len * Math.cos(a + half)), (float) (out.y - len * Math.sin(a + half)));
    p.closePath();
    return p;
  }

  public void drawEntity(DrawingContext dc) {
    // Recomputes after clearComputedData. If a node representation is missing, the path stays
    // unset and isVisible stops the drawing.
    if (_path == null) computeGraphicalData(dc);
    if (!isVisible()) return;
    StyleSheet ss = getStyleSheet();
    int iThick = ((Integer) dc.get(CONNECTION_LINE_THICKNESS, ss)).intValue();
    int iType = ((Integer) dc.get(CONNECTION_LINE_TYPE, ss)).intValue();
    ExtColor c = (ExtColor) dc.get(CONNECTION_LINE_COLOR, ss);

    String sel = DrawingContext.findSelectionName(dc.htSelected, this);
    if (sel != null && !dc.bDrawSimple) {
      dc.graphics.setColor(DrawingContext.getSelectionColor(sel, dc.htSelected));
      // The halo is 6 wider than the line and is drawn before the transparency check, so a
      // transparent connection still shows when selected.
      dc.graphics.fill(new BasicStroke(iThick + 6).createStrokedShape(_path));
    }
    if (c.isTransparent()) return;

    Shape oldClip = dc.graphics.getClip();
    // Starting from the current clip, or else the cached bounds, and removing both node shapes
    // keeps the line out of the nodes.
    Area clip = new Area(oldClip != null ? oldClip : _bounds);
    GraphicalNode gn1 = getFirstGraphicalNodeRef(), gn2 = getSecondGraphicalNodeRef();
    clip.subtract(new Area(gn1.getShape(dc)));
    clip.subtract(new Area(gn2.getShape(dc)));
    dc.graphics.setClip(clip);
    dc.graphics.setColor(c);
    CoreGraphicsUtils.drawShape(dc.graphics, _path, iThick, iType);
    // The old clip is restored before the arrows are filled, so the arrows are not clipped and
    // later entities draw normally.
    dc.graphics.setClip(oldClip);
    for (int i = 0; i < 2; i++) if (_arrows[i] != null) dc.graphics.fill(_arrows[i]);
  }

  public void clearComputedData(DrawingContext dc) {
    // Clearing the path is enough to make the next drawEntity recompute the path, the arrows and
    // the bounds.
    _path = null;
    super.clearComputedData(dc);
  }

  public Rectangle2D getBounds2D(DrawingContext dc) {
    return _bounds;
  }

  public boolean isPtInSelectableArea(DrawingContext dc, int x, int y) {
    // The hit area is a stroke 8 wide, whatever the line's thickness. It is false until the path
    // has been computed.
    return _path != null && new BasicStroke(8).createStrokedShape(_path).contains(x, y);
  }

  public boolean isVisible() {
    GraphicalNode gn1 = getFirstGraphicalNodeRef(), gn2 = getSecondGraphicalNodeRef();
    return gn1 != null && gn2 != null && gn1.isVisible() && gn2.isVisible();
  }

  private static final long serialVersionUID = 1L;
}
