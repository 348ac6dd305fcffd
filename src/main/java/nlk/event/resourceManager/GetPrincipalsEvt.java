package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.acl.directory.SearchFilter;
import nlk.base.ObjectId;

/**
 * Asks a server's user directory for the users and groups the filter finds. A transient
 * "acl.xcp.helper" (ACLXcpHelper) lets the user give another account when access is refused.
 */
public class GetPrincipalsEvt extends ModuleEvt {

  public ObjectId _serverId;
  public SearchFilter _searchFilter;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetPrincipalsEvt() {
  }

  public GetPrincipalsEvt(Module module, ObjectId serverId, SearchFilter searchFilter,
                          String account, String password, ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _searchFilter = searchFilter;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
