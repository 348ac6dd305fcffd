package edu.uwf.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/** A failure that may cross the wire between a client and a server. */
public class GenericXcp extends Exception {

  public GenericXcp(String message) {
    super(message);
  }

  public GenericXcp(String message, Throwable cause) {
    super(message, cause);
  }

  /** The stack trace of a throwable as text. */
  public static String getGenericStackTrace(Throwable t) {
    StringWriter out = new StringWriter();
    t.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  private static final long serialVersionUID = 1L;
}
