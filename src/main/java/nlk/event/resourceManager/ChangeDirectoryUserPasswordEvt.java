/*
 * Request to change a password, carrying the server, the user, the old and new passwords and a
 * progress reporter. The answer is a ChangeDirectoryUserPasswordRepEvt whose _exception tells of a
 * failure.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/** Asks a server to change a directory user's password. */
public class ChangeDirectoryUserPasswordEvt extends ModuleEvt {

  public ObjectId _serverId;
  public String _userName;
  /**
   * Both passwords are held as plain Strings in public fields for as long as the event lives.
   */
  public String _oldPassword;
  public String _newPassword;
  public ProgressReporter _progressReporter;

  public ChangeDirectoryUserPasswordEvt() {
  }

  public ChangeDirectoryUserPasswordEvt(Module module, ObjectId serverId, String userName,
                                        String oldPassword, String newPassword,
                                        ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _userName = userName;
    _oldPassword = oldPassword;
    _newPassword = newPassword;
    _progressReporter = progressReporter;
  }
}
