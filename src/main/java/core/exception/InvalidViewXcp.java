/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidViewXcp extends Exception {

  public InvalidViewXcp() {
    super();
  }

  public InvalidViewXcp(String message) {
    super(message);
  }
}
