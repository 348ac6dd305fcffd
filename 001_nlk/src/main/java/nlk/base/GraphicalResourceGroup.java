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
  private transient Rectangle2D.Float _bounds = null;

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

  public Hashtable computeGraphicalData(DrawingContext dc) {
    if (_bounds == null) _bounds = new Rectangle2D.Float(0, 0, ICON_WIDTH, ICON_HEIGHT);
    Hashtable trans = new Hashtable(3);
    putTrans(dc, trans);
    return trans;
  }

  public void setBounds(DrawingContext dc, Rectangle2D.Float r) {
    _bounds = new Rectangle2D.Float(r.x, r.y, ICON_WIDTH, ICON_HEIGHT);
  }

  public Rectangle2D getBounds2D(DrawingContext dc) {
    return _bounds;
  }

  public void moveBy(DrawingContext dc, int x, int y) {
    if (_bounds != null) {
      _bounds.x += x;
      _bounds.y += y;
    }
  }

  public void drawEntity(DrawingContext dc) {
    if (_bounds == null) return;
    String kind = _iconName == null ? "?" : _iconName.startsWith("rg:") ? _iconName.substring(3) : _iconName;
    RoundRectangle2D.Float tab = new RoundRectangle2D.Float(_bounds.x + 1, _bounds.y + 1,
        ICON_WIDTH - 2, ICON_HEIGHT - 2, 4, 4);
    dc.graphics.setColor(dc.geRolloverFocus == this ? new Color(255, 204, 102) : new Color(255, 236, 153));
    dc.graphics.fill(tab);
    dc.graphics.setColor(Color.darkGray);
    dc.graphics.draw(tab);
    dc.graphics.setFont(new Font("Dialog", Font.BOLD, 10));
    dc.graphics.drawString(kind.substring(0, 1).toUpperCase(), _bounds.x + 5, _bounds.y + 12);
  }

  public void clearComputedData(DrawingContext dc) {
    _bounds = null;
    super.clearComputedData(dc);
  }

  private static final long serialVersionUID = 1L;
}
