package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ResourceReference;

/**
 * Asks to delete a resource or folder from its folder. The reference and its text, when given, say
 * what the deletion is about. A transient "acl.xcp.helper" (ACLXcpHelper) lets the user give
 * another account when access is refused.
 */
public class RemoveResourceEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _projectId;
  public ObjectId _resourceId;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;
  public ResourceReference _reference;
  public String _referenceText;

  public RemoveResourceEvt() {
  }

  public RemoveResourceEvt(Module module, ObjectId serverId, ObjectId projectId,
                           ObjectId resourceId, String account, String password,
                           ProgressReporter progressReporter, ResourceReference reference,
                           String referenceText) {
    super(module);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
    _reference = reference;
    _referenceText = referenceText;
  }
}
