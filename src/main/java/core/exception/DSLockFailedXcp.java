/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class DSLockFailedXcp extends Exception {

  public DSLockFailedXcp() {
    super();
  }

  public DSLockFailedXcp(String message) {
    super(message);
  }
}
