/*
 * Request for one ResourceInfo, answered by a GetResourceInfoRepEvt with the info or an Exception.
 * The server, project and resource ids together locate the item; the account and password say who
 * asks, and the ProgressReporter lets the handler report progress while it works.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/** Asks for the resource info of a resource or folder. */
public class GetResourceInfoEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _projectId;
  public ObjectId _resourceId;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetResourceInfoEvt() {
  }

  public GetResourceInfoEvt(Module module, ObjectId serverId, ObjectId projectId,
                            ObjectId resourceId, String account, String password,
                            ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
