/*
 * Request whose answer comes back as a GetEffectivePermissionsRepEvt holding EffectivePermissions
 * or a ResioXcp. The full constructor copies every argument into a public field; the empty one
 * leaves them all null for a caller to set one by one.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/** Asks what a caller with the access list may do with a resource. */
public class GetEffectivePermissionsEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _resourceId;
  /**
   * The access list that the permissions are worked out against travels with the request, beside
   * the account and password that say who asks.
   */
  public ProjectAclInfo _projectAclInfo;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetEffectivePermissionsEvt() {
  }

  public GetEffectivePermissionsEvt(Module module, ObjectId serverId, ObjectId resourceId,
                                    ProjectAclInfo projectAclInfo, String account, String password,
                                    ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _resourceId = resourceId;
    _projectAclInfo = projectAclInfo;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
