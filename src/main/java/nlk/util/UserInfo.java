package nlk.util;

import java.io.Serializable;

/**
 * Who uses this client: name, organization, email, account and password, kept in the client's
 * settings under SETTINGS_KEY; each is empty until the user has given it (WelcomeDialog at the
 * first start).
 */
public class UserInfo implements Serializable {

  public static final String SETTINGS_KEY = "nlk.util.UserInfo";

  private String _name = "";
  private String _organization = "";
  private String _email = "";
  private String _account = "";
  private String _password = "";

  /** The user info the settings keep; an empty one, kept there from now on, when they keep none. */
  public static synchronized UserInfo getUserInfo(CMapSettings settings) {
    UserInfo userInfo = (UserInfo) settings.get(SETTINGS_KEY);
    if (userInfo == null) {
      userInfo = new UserInfo();
      settings.put(SETTINGS_KEY, userInfo);
    }
    return userInfo;
  }

  /** True for an address of the form name@host.domain, without blanks. */
  public static boolean isEmailAddressValid(String address) {
    int at = address.indexOf('@');
    int dot = address.lastIndexOf('.');
    return at > 0 && at == address.lastIndexOf('@') && dot > at + 1 && dot < address.length() - 1
      && address.indexOf(' ') < 0;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getOrganization() {
    return _organization;
  }

  public void setOrganization(String organization) {
    _organization = organization;
  }

  public String getEmail() {
    return _email;
  }

  public void setEmail(String email) {
    _email = email;
  }

  public String getAccount() {
    return _account;
  }

  public void setAccount(String account) {
    _account = account;
  }

  public String getPassword() {
    return _password;
  }

  public void setPassword(String password) {
    _password = password;
  }

  private static final long serialVersionUID = 1L;
}
