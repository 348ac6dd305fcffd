package edu.uwf.server.exception;

import edu.uwf.exception.GenericXcp;

/** A failure of a server's service: an unknown service or function. */
public class ServiceXcp extends GenericXcp {

  private final int _code;

  public ServiceXcp(int code, String message) {
    super(message);
    _code = code;
  }

  public int getCode() {
    return _code;
  }

  private static final long serialVersionUID = 1L;
}
