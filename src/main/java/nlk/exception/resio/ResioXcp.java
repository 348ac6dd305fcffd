package nlk.exception.resio;

import edu.uwf.exception.GenericXcp;

/**
 * A failure of a resource (server) operation, with the number that tells what went wrong, e.g.
 * 39 unknown id, 49 unknown function, 55 access denied, 56 directory error.
 */
public class ResioXcp extends GenericXcp {

  /** The code of a failure that has no code of its own (any other exception). */
  public static final int UNEXPECTED = 1;

  private final int _code;

  public ResioXcp(int code, String message) {
    super(message);
    _code = code;
  }

  public ResioXcp(int code, Exception cause) {
    super(cause == null ? null : cause.getMessage(), cause);
    _code = code;
  }

  public ResioXcp(int code, Exception cause, String message) {
    super(message, cause);
    _code = code;
  }

  public int getCode() {
    return _code;
  }

  /** The throwable itself when it is a ResioXcp, else a ResioXcp that carries it. */
  public static ResioXcp convertToResio(Throwable t) {
    if (t instanceof ResioXcp) return (ResioXcp) t;
    ResioXcp xcp = new ResioXcp(UNEXPECTED, String.valueOf(t));
    xcp.initCause(t);
    return xcp;
  }

  public String toString() {
    return getClass().getName() + " (" + _code + "): " + getMessage();
  }

  private static final long serialVersionUID = 1L;
}
