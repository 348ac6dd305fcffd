package nlk.util.resourceChoosers;

import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;

/**
 * A resource chosen to be linked: a link made already, or the info of the resource to link to,
 * with the label the link is to show and the name of its resource group (null for the group of
 * its type).
 */
public class ResourceIdentity {

  public ResourceLink _link;
  public ResourceInfo _resourceInfo;
  public String _label;
  public String _rgStr;
}
