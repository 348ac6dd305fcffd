/*
 * A checked Exception for a version mismatch, with an optional message.
 */
package nlk.exception;

public class VersionMismatchXcp extends Exception {

  public VersionMismatchXcp() {
    super();
  }

  public VersionMismatchXcp(String message) {
    super(message);
  }
}
