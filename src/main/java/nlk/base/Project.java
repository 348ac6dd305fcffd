package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A folder as the server keeps it: its own info, its access list, and the infos of the resources
 * and folders it holds, each with its name on disk.
 */
public class Project implements Serializable {

  protected ResourceInfo _info;
  protected ProjectAclInfo _aclInfo;
  /** The infos of the resources and folders held, in the order they came. */
  protected Vector _resources = new Vector();
  /** Resource id to the name of its file (or directory) in the folder. */
  protected Hashtable _fileNames = new Hashtable();

  public Project(ResourceInfo info, ProjectAclInfo aclInfo) {
    _info = info;
    _aclInfo = aclInfo;
  }

  public ObjectId getId() {
    return _info.getResourceId();
  }

  /** The number of resources and folders held. */
  public int getSize() {
    return _resources.size();
  }

  public ProjectAclInfo getProjectAclInfo() {
    return _aclInfo;
  }

  public Enumeration getResourceInfoRefs() {
    return ((Vector) _resources.clone()).elements();
  }

  private static final long serialVersionUID = 1L;
}
