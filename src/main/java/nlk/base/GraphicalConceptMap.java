package nlk.base;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * How a concept map looks: the graphical representations of its entities (found through the
 * entities, under this map's id), its style sheets and its background. Its own style sheet holds
 * every default; a node's or a connection's sheet takes what it does not set from there.
 */
public class GraphicalConceptMap extends GraphicalEntity {

  public static Font _defaultHeaderFont = new Font("Verdana", Font.BOLD, 14);

  public static final String MAP_SS_PREFIX = "nlk.base.graphicalconceptmap.";

  private StyleSheet _latestChanges = new StyleSheet();
  private StyleSheet _defaultNamed = null;
  private Vector _vStyleSheetGroups = new Vector(1);

  /** Shows cm: this becomes its selected graphical representation. */
  public GraphicalConceptMap(ConceptMap cm) {
    super(new ObjectId(), 0);
    StyleSheet ss = new StyleSheet();
    addAllDefaultStyles(ss);
    setStyleSheet(ss);
    _latestChanges.setParent(ss);
    try {
      cm.addGraphicalRepRef(this, this);
    } catch (DuplicateElementXcp e) {
      throw new IllegalStateException(e);
    }
  }

  public static String getEntityStyleType() {
    return "nlk.base.graphicalconceptmap";
  }

  public static void addDefaultStyles(StyleSheet ss) {
    ss.put(MAP_SS_PREFIX + "background.color", new ExtColor(255, 255, 255));
    ss.put(MAP_SS_PREFIX + "background.bitmap.draw_mode", Integer.valueOf(5));
  }

  /** The defaults of the map and of everything drawn on it. */
  static void addAllDefaultStyles(StyleSheet ss) {
    addDefaultStyles(ss);
    GraphicalConcept.addDefaultStyles(ss);
    GraphicalLinkingPhrase.addDefaultStyles(ss);
    GraphicalConnection.addDefaultStyles(ss);
  }

  public ConceptMap getConceptMapRef() {
    return (ConceptMap) getEntityRef();
  }

  /** The sheet new entities are styled with: the last styles chosen. */
  public StyleSheet getLatestChangesStyleSheet() {
    return _latestChanges;
  }

  public StyleSheet getDefaultNamedStyleSheet() {
    return _defaultNamed;
  }

  public void setDefaultNamedStyleSheet(StyleSheet ss) {
    _defaultNamed = ss;
  }

  public Enumeration getAllStyleSheetGroups() {
    return _vStyleSheetGroups.elements();
  }

  public void addStyleSheetGroup(StyleSheetGroup ssg) {
    _vStyleSheetGroups.addElement(ssg);
  }

  /**
   * The graphical entities in the order they are drawn, the topmost last: the big nodes, outer
   * ones first, then the connections, then the other nodes. Resource groups are drawn by their
   * nodes.
   */
  public Vector getDrawOrderListOfGEs(DrawingContext dc) {
    Vector vCons = new Vector(11), vBig = new Vector(2), vNodes = new Vector(11);
    ConceptMap cm = getConceptMapRef();
    Enumeration[] lists = {cm.getConnectionRefs(), cm.getConceptRefs(), cm.getLinkingPhraseRefs()};
    for (int i = 0; i < lists.length; i++) {
      while (lists[i].hasMoreElements()) {
        Entity e = (Entity) lists[i].nextElement();
        try {
          GraphicalEntity ge = e.getGraphicalRepRef(getId());
          if (ge instanceof GraphicalConnection) vCons.addElement(ge);
          else if (((Node) e).isBigNode()) {
            int j = 0;
            while (j < vBig.size() && depth(((GraphicalNode) vBig.elementAt(j)).getNodeRef()) <= depth((Node) e)) j++;
            vBig.insertElementAt(ge, j);
          } else vNodes.addElement(ge);
        } catch (ItemNotFoundXcp x) {
          // not shown on this map
        }
      }
    }
    vBig.addAll(vCons);
    vBig.addAll(vNodes);
    return vBig;
  }

  /** How many big nodes a node lies within. */
  private static int depth(Node n) {
    int i = 0;
    for (Node p = n.getParentBigNodeRef(); p != null; p = p.getParentBigNodeRef()) i++;
    return i;
  }

  /** Decodes the background images of the map and of its nodes ahead of drawing. */
  public void prepareImages() {
    Vector v = getDrawOrderListOfGEs(null);
    v.addElement(this);
    for (int i = 0; i < v.size(); i++) {
      StyleSheet ss = ((GraphicalEntity) v.elementAt(i)).getStyleSheet();
      for (Enumeration e = ss == null ? null : ss.elements(); e != null && e.hasMoreElements(); ) {
        Object o = e.nextElement();
        if (o instanceof ExtIcon) ((ExtIcon) o).getImage();
      }
    }
  }

  public void prepareImagesForRendering(DrawingContext dc) {
    Graphics2D g = dc.graphics;
    if (g == null) dc.graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    Vector v = getDrawOrderListOfGEs(dc);
    for (int i = 0; i < v.size(); i++)
      ((GraphicalEntity) v.elementAt(i)).prepareImagesForRendering(dc);
    dc.graphics = g;
  }

  /**
   * Computes every entity: the nodes on a first pass, children before the big nodes they lie in,
   * the big nodes again once their children are known, then the connections between them.
   */
  public Hashtable computeGraphicalData(DrawingContext dc) {
    Vector v = getDrawOrderListOfGEs(dc);
    boolean bFirstPass = dc.bFirstPass;
    dc.bFirstPass = true;
    for (int i = v.size() - 1; i >= 0; i--)
      if (v.elementAt(i) instanceof GraphicalNode) ((GraphicalNode) v.elementAt(i)).computeGraphicalData(dc);
    dc.bFirstPass = false;
    for (int i = v.size() - 1; i >= 0; i--) {
      GraphicalEntity ge = (GraphicalEntity) v.elementAt(i);
      if (ge instanceof GraphicalNode && ((GraphicalNode) ge).getNodeRef().isBigNode())
        ge.computeGraphicalData(dc);
    }
    for (int i = 0; i < v.size(); i++)
      if (v.elementAt(i) instanceof GraphicalConnection) ((GraphicalEntity) v.elementAt(i)).computeGraphicalData(dc);
    dc.bFirstPass = bFirstPass;
    Hashtable trans = new Hashtable(3);
    putTrans(dc, trans);
    return trans;
  }

  /** Draws the background image, then every entity in draw order. */
  public void drawEntity(DrawingContext dc) {
    StyleSheet ss = getStyleSheet();
    Icon bk = (Icon) dc.get(MAP_SS_PREFIX + "background.bitmap", ss);
    int iMode = ((Integer) dc.get(MAP_SS_PREFIX + "background.bitmap.draw_mode", ss)).intValue();
    if (bk != null && iMode != 1) {
      Image img = bk instanceof ExtIcon ? ((ExtIcon) bk).getImage() : ((javax.swing.ImageIcon) bk).getImage();
      Rectangle2D r = getPrintBounds2D(dc);
      Integer x1 = (Integer) dc.get(MAP_SS_PREFIX + "background.bitmap.x1", ss);
      Integer y1 = (Integer) dc.get(MAP_SS_PREFIX + "background.bitmap.y1", ss);
      int x = x1 == null ? 0 : x1.intValue(), y = y1 == null ? 0 : y1.intValue();
      CoreGraphicsUtils.drawImage(dc.graphics, x, y, (int) Math.max(r.getMaxX(), bk.getIconWidth()) - x,
          (int) Math.max(r.getMaxY(), bk.getIconHeight()) - y, img, bk.getIconWidth(), bk.getIconHeight(),
          iMode, 2, 4, dc.imgObserver);
    }
    Vector v = getDrawOrderListOfGEs(dc);
    for (int i = 0; i < v.size(); i++)
      ((GraphicalEntity) v.elementAt(i)).drawEntity(dc);
  }

  public void clearComputedData(DrawingContext dc) {
    Vector v = getDrawOrderListOfGEs(dc);
    for (int i = 0; i < v.size(); i++)
      ((GraphicalEntity) v.elementAt(i)).clearComputedData(dc);
    super.clearComputedData(dc);
  }

  /** The union of what the visible entities draw; 10 by 10 at the origin for an empty map. */
  public Rectangle2D getPrintBounds2D(DrawingContext dc) {
    Rectangle2D r = null;
    Vector v = getDrawOrderListOfGEs(dc);
    for (int i = 0; i < v.size(); i++) {
      Rectangle2D b = ((GraphicalEntity) v.elementAt(i)).getPrintBounds2D(dc);
      if (b == null) continue;
      if (r == null) r = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
      else Rectangle2D.union(r, b, r);
    }
    return r == null ? new Rectangle2D.Double(0, 0, 10, 10) : r;
  }

  /** The area to edit the map in: from the origin to 200 beyond what is drawn. */
  public Rectangle2D getEditBounds2D(DrawingContext dc) {
    Rectangle2D r = getPrintBounds2D(dc);
    return new Rectangle2D.Double(0, 0, Math.max(0, r.getMaxX()) + 200, Math.max(0, r.getMaxY()) + 200);
  }

  public Rectangle2D getBounds2D(DrawingContext dc) {
    return getPrintBounds2D(dc);
  }

  private static final long serialVersionUID = 1L;
}
