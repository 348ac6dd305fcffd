package nlk.util;

import core.base.Core;
import core.base.Module;

import nlk.acl.gui.ACLDialog;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.basic.AccountPasswordDialog;

/**
 * Handed with a request by a caller that may ask the user for another account when the server
 * refuses access (ResioXcp 55); RequestHandler then sends the request again with that account.
 * The message says what the account is for. The client's BasicMod hands over the framework
 * (setCore) at start; without it no one is asked and the refusal stands. An email address given
 * for a place with a user directory becomes the client's directory account (settings
 * "cloud.email.address" and "cloud.server.id", which the preferences' directory page shows). An
 * account given with "Remember for this session only" unticked is kept in the profile
 * (XmlProfileHelper), which sends it to the place again after a restart, once a request sent with
 * it goes through (RequestHandler); a refused one leaves the profile as it was.
 */
public class ACLXcpHelper {

  private static Core _core;
  private static Module _module;

  private final String _message;

  public ACLXcpHelper(String message) {
    _message = message;
  }

  /** The framework and the module that the sign-in prompt posts its requests for. */
  public static void setCore(Core core, Module module) {
    _core = core;
    _module = module;
  }

  public String getMessage() {
    return _message;
  }

  /**
   * Asks the user (AccountPasswordDialog) for an account for the folder on the server: the
   * account given, or null when the user cancels.
   */
  public AccountPassword getAccountPassword(ObjectId serverId, ObjectId folderId) {
    if (_core == null) return null;
    CMapSettings settings = CMapSettings.getCMapSettings();
    UserInfo userInfo = UserInfo.getUserInfo(settings);
    AccountPasswordDialog dlg = new AccountPasswordDialog(getMessage(), null, _core, _module, userInfo,
                                                          serverId, folderId);
    dlg.setAccount(userInfo.getAccount());
    dlg.centerOnScreen();
    AccountPassword ap = dlg.showDlg() == AccountPasswordDialog.OK_SELECTED ? dlg.getAccountPassword() : null;
    dlg.dispose();
    if (ap != null && ServerList.getServerList().getServerInfo(serverId) != null
        && ACLDialog.supportsUserDirectory(serverId) && UserInfo.isEmailAddressValid(ap._account)) {
      settings.put("cloud.email.address", ap._account);
      settings.put("cloud.server.id", serverId.toString());
      try {
        settings.save();
      }
      catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
    return ap;
  }
}
