package nlk.base;

import java.io.Serializable;

/** Where a resource lies: its server, the folder (project) that holds it, and its own id. */
public class ResourceReference implements Serializable {

  private final ObjectId _serverId;
  private final ObjectId _projectId;
  private final ObjectId _resourceId;

  public ResourceReference(ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
  }

  public ObjectId getServerId() {
    return _serverId;
  }

  public ObjectId getProjectId() {
    return _projectId;
  }

  public ObjectId getResourceId() {
    return _resourceId;
  }

  public String toString() {
    return _serverId + "/" + _projectId + "/" + _resourceId;
  }

  private static final long serialVersionUID = 1L;
}
