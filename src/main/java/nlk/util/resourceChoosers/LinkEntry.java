package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.ResourceLink;
import nlk.util.IconMapper;

/**
 * An entry that stands for a resource link, with the name of the resource group it goes in (null
 * for the group of its type).
 */
public class LinkEntry implements FolderEntry {

  public final ResourceLink _link;
  public final String _resourceGroup;

  public LinkEntry(ResourceLink link, String resourceGroup) {
    _link = link;
    _resourceGroup = resourceGroup;
  }

  public String getName() {
    return _link.getResourceName();
  }

  public Icon getIcon() {
    return IconMapper.getAssociatedIcon(_link.getCachedResourceMIMEType());
  }
}
