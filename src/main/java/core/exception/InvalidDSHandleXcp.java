/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidDSHandleXcp extends Exception {

  public InvalidDSHandleXcp() {
    super();
  }

  public InvalidDSHandleXcp(String message) {
    super(message);
  }
}
