package nlk.base;

import java.io.Serializable;

/** A server account with its password, as the user typed it or a folder's access list holds it. */
public class AccountPassword implements Serializable {

  public String _account;
  public String _password;
  /** True when the user did not ask to keep it for this session only. */
  public boolean _isPersisted;

  public AccountPassword(String account, String password) {
    _account = account;
    _password = password;
  }

  public String toString() {
    return _account;
  }

  private static final long serialVersionUID = 1L;
}
