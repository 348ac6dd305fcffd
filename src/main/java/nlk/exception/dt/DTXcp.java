package nlk.exception.dt;

import edu.uwf.exception.GenericXcp;

/**
 * A failure of a discussion thread operation, with the number that tells what went wrong:
 * 1 the server failed, 7 the thread takes posts from registered users only, 8 the server refused
 * the credentials given, 9 the thread has expired.
 */
public class DTXcp extends GenericXcp {

  public static final int SERVER_FAILED = 1;
  public static final int REGISTRATION_REQUIRED = 7;
  public static final int CREDENTIALS_REFUSED = 8;
  public static final int EXPIRED = 9;

  private final int _code;

  public DTXcp(int code, String message) {
    super(message);
    _code = code;
  }

  public DTXcp(int code, Exception cause) {
    super(cause.getMessage(), cause);
    _code = code;
  }

  public int getCode() {
    return _code;
  }

  private static final long serialVersionUID = 1L;
}
