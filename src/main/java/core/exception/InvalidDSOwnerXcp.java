/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidDSOwnerXcp extends Exception {

  public InvalidDSOwnerXcp() {
    super();
  }

  public InvalidDSOwnerXcp(String message) {
    super(message);
  }
}
