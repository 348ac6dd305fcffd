package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.ItemNotFoundXcp;

/**
 * The icon of a resource group beside its node. Its icon name is "rg:" and a MIME type (or part
 * of one), or "shortcut". The node places it (setBounds); it draws a small tab with the first
 * letter of the kind of resource.
 */
public class GraphicalResourceGroup extends GraphicalEntity {

  public static final int ICON_WIDTH = 16, ICON_HEIGHT = 16;

  private String _iconName = null;

  public GraphicalResourceGroup(ObjectId id) {
    super(id, 0);
  }

  public static String getEntityStyleType() {
    return "nlk.base.graphicalresourcegroup";
  }

  public String getIconName() {
    return _iconName;
  }

  public void setIconName(String name) {
    _iconName = name;
  }

  public ResourceGroup getResourceGroupRef() {
    return (ResourceGroup) getEntityRef();
  }

  /** The type of the group's first resource, or null. */
  public MIMEType getMIMETypeRef() {
    Enumeration e = getResourceGroupRef().getResourceLinkRefs();
    return e.hasMoreElements() ? ((ResourceLink) e.nextElement()).getCachedResourceMIMEType() : null;
  }

  public GraphicalNode getGraphicalNodeRef() {
    try {
      return (GraphicalNode) getResourceGroupRef().getNodeRef().getGraphicalRepRef(getGraphicalContainerId());
    } catch (ItemNotFoundXcp e) {
      return null;
    }
  }

  /** The group's data in the drawing context: its bounds, at the origin until the node places it. */
  public Hashtable computeGraphicalData(DrawingContext dc) {
    Hashtable trans = (Hashtable) getTrans(dc);
    if (trans == null) {
      trans = new Hashtable(3);
      trans.put("bounds", new Rectangle2D.Float(0, 0, ICON_WIDTH, ICON_HEIGHT));
      putTrans(dc, trans);
    }
    return trans;
  }

  public void setBounds(DrawingContext dc, Rectangle2D.Float r) {
    computeGraphicalData(dc).put("bounds", new Rectangle2D.Float(r.x, r.y, ICON_WIDTH, ICON_HEIGHT));
  }

  public Rectangle2D getBounds2D(DrawingContext dc) {
    Hashtable trans = (Hashtable) getTrans(dc);
    return trans == null ? null : (Rectangle2D) trans.get("bounds");
  }

  public void moveBy(DrawingContext dc, int x, int y) {
    Rectangle2D.Float bounds = (Rectangle2D.Float) getBounds2D(dc);
    if (bounds != null) {
      bounds.x += x;
      bounds.y += y;
    }
  }

  public void drawEntity(DrawingContext dc) {
    Rectangle2D.Float bounds = (Rectangle2D.Float) getBounds2D(dc);
    if (bounds == null) return;
    String kind = _iconName == null ? "?" : _iconName.startsWith("rg:") ? _iconName.substring(3) : _iconName;
    RoundRectangle2D.Float tab = new RoundRectangle2D.Float(bounds.x + 1, bounds.y + 1,
        ICON_WIDTH - 2, ICON_HEIGHT - 2, 4, 4);
    dc.graphics.setColor(dc.geRolloverFocus == this ? new Color(255, 204, 102) : new Color(255, 236, 153));
    dc.graphics.fill(tab);
    dc.graphics.setColor(Color.darkGray);
    dc.graphics.draw(tab);
    dc.graphics.setFont(new Font("Dialog", Font.BOLD, 10));
    dc.graphics.drawString(kind.substring(0, 1).toUpperCase(), bounds.x + 5, bounds.y + 12);
  }

  private static final long serialVersionUID = 1L;
}
