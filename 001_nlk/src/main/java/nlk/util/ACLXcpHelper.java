package nlk.util;

import nlk.base.AccountPassword;
import nlk.base.ObjectId;

/**
 * Handed with a request by a caller that may ask the user for another account when the server
 * refuses access (ResioXcp 55); RequestHandler then sends the request again with that account.
 * The message says what the account is for.
 */
public class ACLXcpHelper {

  private final String _message;

  public ACLXcpHelper(String message) {
    _message = message;
  }

  public String getMessage() {
    return _message;
  }

  /**
   * The account the user gives for the folder on the server, or null when the user gives none.
   * The sign-in prompt (AccountPasswordDialog) is not in the build yet, so no one is asked and
   * the refusal stands.
   */
  public AccountPassword getAccountPassword(ObjectId serverId, ObjectId folderId) {
    return null;
  }
}
