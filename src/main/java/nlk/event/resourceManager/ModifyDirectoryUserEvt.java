package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
 * Asks a server to change a directory user's name, email and organization (in the server's order);
 * the account and password say who asks.
 */
public class ModifyDirectoryUserEvt extends ModuleEvt {

  public ObjectId _serverId;
  public String _firstName;
  public String _lastName;
  public String _email;
  public String _organization;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public ModifyDirectoryUserEvt() {
  }

  public ModifyDirectoryUserEvt(Module module, ObjectId serverId, String firstName,
                                String lastName, String email, String organization, String account,
                                String password, ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _firstName = firstName;
    _lastName = lastName;
    _email = email;
    _organization = organization;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
