package nlk.util.resourceChoosers;

import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.util.CMapSettings;

/**
 * The user's home folders on the servers: the HomeFolderInfos the client's settings keep under
 * SETTINGS_KEY (a Vector).
 */
public class HomeFoldersHelper {

  public static final String SETTINGS_KEY = "nlk.util.resourceChoosers.homeFolders";

  private static final HomeFoldersHelper _instance = new HomeFoldersHelper();

  public static HomeFoldersHelper getInstance() {
    return _instance;
  }

  public HomeFolderInfo[] getHomeFolders() {
    Vector homeFolders = (Vector) CMapSettings.getCMapSettings().get(SETTINGS_KEY);
    if (homeFolders == null) return new HomeFolderInfo[0];
    return (HomeFolderInfo[]) homeFolders.toArray(new HomeFolderInfo[homeFolders.size()]);
  }

  /** A home folder: its server and its id. */
  public static class HomeFolderInfo implements Serializable {

    public ObjectId serverId;
    public ObjectId folderId;

    public String toString() {
      return "home folder " + folderId + " on " + serverId;
    }

    private static final long serialVersionUID = 1L;
  }
}
