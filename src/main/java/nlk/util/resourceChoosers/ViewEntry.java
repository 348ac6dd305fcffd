package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.MIMEType;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.resio.ProjectManager;
import nlk.util.IconMapper;

/**
 * An entry of a resource chooser that stands for a resource or folder, or for a place: a server,
 * named by its name, whose root folder it opens.
 */
public class ViewEntry implements FolderEntry {

  private ResourceInfo _resourceInfo;
  private final PlaceInfo _placeInfo;

  public ViewEntry(ResourceInfo resourceInfo) {
    _resourceInfo = resourceInfo;
    _placeInfo = null;
  }

  public ViewEntry(PlaceInfo placeInfo) {
    _resourceInfo = placeInfo.getRootResourceInfo();
    _placeInfo = placeInfo;
  }

  public String getName() {
    return _placeInfo != null ? _placeInfo.getServerInfoRef().getServerName()
      : _resourceInfo.getResourceName();
  }

  public Icon getIcon() {
    return _placeInfo != null
      ? FolderBrowserMod.getPlaceIconForStatus(_placeInfo.getServerInfoRef().getStatus())
      : IconMapper.getAssociatedIcon(_resourceInfo.getResourceMIMETypeRef());
  }

  /** The resource's info; a place's root folder's. */
  public ResourceInfo getResourceInfo() {
    return _resourceInfo;
  }

  void setResourceInfo(ResourceInfo resourceInfo) {
    _resourceInfo = resourceInfo;
  }

  /** The place this entry stands for, or null. */
  public PlaceInfo getPlaceInfo() {
    return _placeInfo;
  }

  /** True for a folder or a place. */
  public boolean isDir() {
    return _placeInfo != null
      || _resourceInfo.getResourceMIMETypeRef().getMajorType().equals(ProjectManager.FOLDER_MAJOR_TYPE);
  }

  /** True for a folder or a place, and with resolveShortcut also for a shortcut to a folder. */
  public boolean isDir(boolean resolveShortcut) {
    return isDir() || resolveShortcut && isShortcutDir();
  }

  /** True for a shortcut (an alias) to a folder. */
  public boolean isShortcutDir() {
    Object target = _resourceInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
    return _placeInfo == null && _resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")
      && target instanceof MIMEType && ((MIMEType) target).getMajorType().equals(ProjectManager.FOLDER_MAJOR_TYPE);
  }

  public String toString() {
    return getName();
  }
}
