package nlk.dtclient;

import java.io.Serializable;

/** The account a user posts to discussion threads with, kept in the settings under SETTINGS_KEY. */
public class UserIdPassword implements Serializable {

  public static final String SETTINGS_KEY = "nlk.dtclient.UserIdPassword";

  private String _userId = "";
  private String _password = "";

  public UserIdPassword() {
  }

  public UserIdPassword(String userId, String password) {
    _userId = userId;
    _password = password;
  }

  public String getUserId() {
    return _userId;
  }

  public void setUserId(String userId) {
    _userId = userId;
  }

  public String getPassword() {
    return _password;
  }

  public void setPassword(String password) {
    _password = password;
  }

  private static final long serialVersionUID = 1L;
}
