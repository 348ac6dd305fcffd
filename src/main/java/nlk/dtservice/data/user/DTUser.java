package nlk.dtservice.data.user;

import java.io.Serializable;

/** Who posted a message: the user id and the name shown. */
public class DTUser implements Serializable {

  private final String _userId;
  private final String _name;

  public DTUser(String userId, String name) {
    _userId = userId;
    _name = name;
  }

  public String getUserId() {
    return _userId;
  }

  public String getName() {
    return _name;
  }

  private static final long serialVersionUID = 1L;
}
