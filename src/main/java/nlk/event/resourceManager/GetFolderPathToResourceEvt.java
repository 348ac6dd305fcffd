/*
 * Request for a resource's folder path, answered by a GetFolderPathToResourceRepEvt with the names
 * in a Vector or an Exception. The project id gives the folder the resource is looked up in, and
 * the account and password say who asks.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks for the names of the folders that lead to a resource, the resource first; with resolveAlias,
 * an alias's target's.
 */
public class GetFolderPathToResourceEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _projectId;
  public ObjectId _resourceId;
  public String _account;
  public String _password;
  public boolean _resolveAlias;

  public GetFolderPathToResourceEvt() {
  }

  public GetFolderPathToResourceEvt(Module module, ObjectId serverId, ObjectId projectId,
                                    ObjectId resourceId, String account, String password) {
    // Without a flag the alias is not resolved: _resolveAlias stays false, so an alias's own path
    // comes back, not its target's.
    this(module, serverId, projectId, resourceId, account, password, false);
  }

  public GetFolderPathToResourceEvt(Module module, ObjectId serverId, ObjectId projectId,
                                    ObjectId resourceId, String account, String password,
                                    boolean resolveAlias) {
    super(module);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
    _account = account;
    _password = password;
    _resolveAlias = resolveAlias;
  }
}
