/*
 * Request that writes a ProjectAclInfo to a folder, answered by a SetProjectAclInfoRepEvt whose
 * ResioXcp tells of a failure. It pairs with GetProjectAclInfoEvt, which reads the list; the
 * account and password say who asks.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/** Asks a server to keep a new access list for a folder. */
public class SetProjectAclInfoEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _folderId;
  /**
   * The list to be kept in place of the folder's current one.
   */
  public ProjectAclInfo _projectAclInfo;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public SetProjectAclInfoEvt() {
  }

  public SetProjectAclInfoEvt(Module module, ObjectId serverId, ObjectId folderId,
                              ProjectAclInfo projectAclInfo, String account, String password,
                              ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _folderId = folderId;
    _projectAclInfo = projectAclInfo;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
