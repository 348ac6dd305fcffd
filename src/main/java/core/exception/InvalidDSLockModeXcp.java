/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidDSLockModeXcp extends Exception {

  public InvalidDSLockModeXcp() {
    super();
  }

  public InvalidDSLockModeXcp(String message) {
    super(message);
  }
}
