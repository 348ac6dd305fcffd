package nlk.base;

import nlk.exception.ItemNotFoundXcp;

/** A resource link as shown in its group's popup: a button that opens the resource. */
public class GraphicalResourceLink extends GraphicalEntity implements ButtonTypeEntity {

  private final MIMEType _mimeType;

  public GraphicalResourceLink(ResourceLink rl, MIMEType mimeType) {
    super(new ObjectId(), 0);
    setEntityRef(rl);
    _mimeType = mimeType;
  }

  public static String getEntityStyleType() {
    return "nlk.base.graphicalresourcelink";
  }

  public ResourceLink getResourceLinkRef() {
    return (ResourceLink) getEntityRef();
  }

  public void setResourceLinkRef(ResourceLink rl) {
    setEntityRef(rl);
  }

  public MIMEType getMIMETypeRef() {
    return _mimeType;
  }

  /** The icon, on the same map, of the group the link belongs to. */
  public GraphicalResourceGroup getGraphicalResourceGroupRef() throws ItemNotFoundXcp {
    ResourceGroup rg = getResourceLinkRef()._groupRef;
    if (rg == null) throw new ItemNotFoundXcp("link in no group");
    return (GraphicalResourceGroup) rg.getGraphicalRepRef(getGraphicalContainerId());
  }

  private static final long serialVersionUID = 1L;
}
