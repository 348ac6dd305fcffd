/*
 * Request answered by a RequestPasswordsViaEmailRepEvt whose Hashtable maps each account mailed to
 * its folder's name, or whose ResioXcp tells of a failure. The account manager's info picks which
 * accounts of the folder are mailed.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;

/** Asks a server to mail the accounts of a folder that belong to the account manager. */
public class RequestPasswordsViaEmailEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _folderId;
  /**
   * Distinct from _account and _password, which say who sends the request.
   */
  public AccountManagerInfo _accountManagerInfo;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public RequestPasswordsViaEmailEvt() {
  }

  public RequestPasswordsViaEmailEvt(Module module, ObjectId serverId, ObjectId folderId,
                                     AccountManagerInfo accountManagerInfo, String account,
                                     String password, ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _folderId = folderId;
    _accountManagerInfo = accountManagerInfo;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
