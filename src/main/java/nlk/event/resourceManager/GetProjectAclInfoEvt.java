/*
 * Request for a folder's ProjectAclInfo, answered by a GetProjectAclInfoRepEvt holding it or a
 * ResioXcp. The list read this way is of the type SetProjectAclInfoEvt writes back and
 * GetEffectivePermissionsEvt judges against.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/** Asks for the access list of a folder. */
public class GetProjectAclInfoEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _folderId;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetProjectAclInfoEvt() {
  }

  public GetProjectAclInfoEvt(Module module, ObjectId serverId, ObjectId folderId, String account,
                              String password, ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _folderId = folderId;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
