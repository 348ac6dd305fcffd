package nlk.folderBrowser;

import java.io.Serializable;

import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;

/**
 * A place a resource is published to: the folder (its server and id), its path as the user sees
 * it, when the resource was last published there (time 0: never), and what the publishing keeps
 * (under COPY_ID_KEY, the id of the copy written there).
 */
public class PublishInfo implements Serializable {

  /** The key of the id of the copy last published to the folder. */
  public static final String COPY_ID_KEY = "copy.id";

  public ObjectId _serverId;
  public ObjectId _folderId;
  public String _path;
  public ExtDate _lastPublished;
  public ExtHashtable _properties;

  public PublishInfo(ObjectId serverId, ObjectId folderId, String path, ExtDate lastPublished,
                     ExtHashtable properties) {
    _serverId = serverId;
    _folderId = folderId;
    _path = path;
    _lastPublished = lastPublished;
    _properties = properties;
  }

  private static final long serialVersionUID = 1L;
}
