/*
 * Request answered by a GetResourceInfoPathToResourceRepEvt whose Vector holds ResourceInfos
 * rather than the names GetFolderPathToResourceEvt returns. Unlike that class it takes no
 * ProgressReporter and has no alias flag.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/** Asks for the resource infos from a resource up to its server's root folder. */
public class GetResourceInfoPathToResourceEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _projectId;
  public ObjectId _resourceId;
  public String _account;
  public String _password;

  public GetResourceInfoPathToResourceEvt() {
  }

  public GetResourceInfoPathToResourceEvt(Module module, ObjectId serverId, ObjectId projectId,
                                          ObjectId resourceId, String account, String password) {
    super(module);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
    _account = account;
    _password = password;
  }
}
