/*
 * A ModuleEvt carrying what changing one resource's info needs: server, project and resource ids,
 * the new ResourceInfo, an account and password, and a progress reporter. The full constructor
 * passes the module to ModuleEvt and copies each argument into its field; the empty constructor
 * leaves every field null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/** Asks to change a resource's info. */
public class SetResourceInfoEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _projectId;
  public ObjectId _resourceId;
  public ResourceInfo _resourceInfo;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public SetResourceInfoEvt() {
  }

  public SetResourceInfoEvt(Module module, ObjectId serverId, ObjectId projectId,
                            ObjectId resourceId, ResourceInfo resourceInfo, String account,
                            String password, ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
    _resourceInfo = resourceInfo;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
