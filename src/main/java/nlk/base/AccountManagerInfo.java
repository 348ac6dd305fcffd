package nlk.base;

import java.io.Serializable;

/**
 * The person who manages server accounts: a name, a user id and an email address. It travels as
 * the string toString() gives, one field a line.
 */
public class AccountManagerInfo implements Serializable {

  public String _name;
  public String _account;
  public String _email;

  public AccountManagerInfo(String name, String account, String email) {
    _name = name;
    _account = account;
    _email = email;
  }

  /** Reads the string toString() gives. */
  public AccountManagerInfo(String info) {
    String[] fields = (info + "\n\n\n").split("\n", -1);
    _name = fields[0];
    _account = fields[1];
    _email = fields[2];
  }

  public String toString() {
    return _name + "\n" + _account + "\n" + _email;
  }

  private static final long serialVersionUID = 1L;
}
