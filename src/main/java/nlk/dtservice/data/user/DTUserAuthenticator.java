package nlk.dtservice.data.user;

/**
 * The user a client posts as: user id and password (the account the server knows, or
 * "anonymous"), the full name shown with the messages and the e-mail address.
 */
public class DTUserAuthenticator {

  private final String _userId;
  private final String _password;
  private final String _fullName;
  private final String _email;

  public DTUserAuthenticator(String userId, String password, String fullName, String email) {
    _userId = userId;
    _password = password;
    _fullName = fullName;
    _email = email;
  }

  public String getUserId() {
    return _userId;
  }

  public String getPassword() {
    return _password;
  }

  public String getFullName() {
    return _fullName;
  }

  public String getEmail() {
    return _email;
  }
}
