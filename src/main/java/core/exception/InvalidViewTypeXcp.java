/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidViewTypeXcp extends Exception {

  public InvalidViewTypeXcp() {
    super();
  }

  public InvalidViewTypeXcp(String message) {
    super(message);
  }
}
