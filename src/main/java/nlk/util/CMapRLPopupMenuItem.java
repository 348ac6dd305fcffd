package nlk.util;

import javax.swing.JMenuItem;

import nlk.base.DrawingContext;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ResourceLink;

/** A resource link in the popup of its group: its name, and its type as a tooltip. */
public class CMapRLPopupMenuItem extends JMenuItem {

  private final GraphicalResourceLink _grl;

  public CMapRLPopupMenuItem(GraphicalResourceLink grl, DrawingContext dc) {
    super(grl.getResourceLinkRef().getResourceName());
    _grl = grl;
    ResourceLink rl = grl.getResourceLinkRef();
    MIMEType mt = rl.getCachedResourceMIMEType();
    setToolTipText(mt == null ? rl.getResourceDescription() : mt.toString());
  }

  public GraphicalResourceLink getGraphicalResourceLinkRef() {
    return _grl;
  }

  private static final long serialVersionUID = 1L;
}
