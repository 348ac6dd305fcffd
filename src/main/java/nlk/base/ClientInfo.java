package nlk.base;

import java.io.Serializable;

/** What a client says of itself in its requests: its program, version and system. */
public class ClientInfo implements Serializable {

  private final String _info;

  public ClientInfo(String info) {
    _info = info;
  }

  public String toString() {
    return _info;
  }

  private static final long serialVersionUID = 1L;
}
