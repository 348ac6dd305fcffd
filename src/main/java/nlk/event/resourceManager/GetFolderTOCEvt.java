package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
 * Asks for the resource infos of what a folder holds (the root folder's when the folder id is
 * null). A transient "acl.xcp.helper" (ACLXcpHelper) lets the user give another account when access
 * is refused.
 */
public class GetFolderTOCEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _folderId;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetFolderTOCEvt() {
  }

  public GetFolderTOCEvt(Module module, ObjectId serverId, ObjectId folderId, String account,
                         String password, ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _folderId = folderId;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
