package nlk.util.resourceChoosers;

import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;

/**
 * A resource chosen to be linked: its link, or its info (from which the link is made), with the
 * label the user gave it and the resource group it goes in (null for the group of its type).
 */
public class ResourceIdentity {

  public ResourceLink _link;
  public ResourceInfo _resourceInfo;
  public String _label;
  public String _rgStr;

  public ResourceIdentity(ResourceLink link, ResourceInfo resourceInfo, String label, String rgStr) {
    _link = link;
    _resourceInfo = resourceInfo;
    _label = label;
    _rgStr = rgStr;
  }
}
