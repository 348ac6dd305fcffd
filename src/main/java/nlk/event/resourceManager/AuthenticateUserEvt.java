/*
 * Request object with public fields, filled in one step by the full constructor and read by
 * whoever handles it; the answer comes back as an AuthenticateUserRepEvt. The empty constructor
 * leaves every field null or false.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/** Asks a server who the user with this name and password is. */
public class AuthenticateUserEvt extends ModuleEvt {

  public ObjectId _serverId;
  public String _userName;
  public String _password;
  public ProgressReporter _progressReporter;
  /**
   * Both flags are only stored here; what they change is up to the handler of the event.
   */
  public boolean _isQualified;
  public boolean _setSites;

  public AuthenticateUserEvt() {
  }

  public AuthenticateUserEvt(Module module, ObjectId serverId, String userName, String password,
                             ProgressReporter progressReporter, boolean isQualified,
                             boolean setSites) {
    super(module);
    _serverId = serverId;
    _userName = userName;
    _password = password;
    _progressReporter = progressReporter;
    _isQualified = isQualified;
    _setSites = setSites;
  }
}
