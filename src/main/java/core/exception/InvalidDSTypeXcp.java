/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidDSTypeXcp extends Exception {

  public InvalidDSTypeXcp() {
    super();
  }

  public InvalidDSTypeXcp(String message) {
    super(message);
  }
}
