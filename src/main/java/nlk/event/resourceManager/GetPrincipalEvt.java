/*
 * Request for one principal by name, answered by a GetPrincipalRepEvt holding a
 * java.security.Principal or a ResioXcp; GetPrincipalsEvt does the same for a search filter.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/** Asks a server's user directory for the user or group of that name. */
public class GetPrincipalEvt extends ModuleEvt {

  public ObjectId _serverId;
  /**
   * _name is what is looked up; _account and _password say who is asking.
   */
  public String _name;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetPrincipalEvt() {
  }

  public GetPrincipalEvt(Module module, ObjectId serverId, String name, String account,
                         String password, ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _name = name;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
