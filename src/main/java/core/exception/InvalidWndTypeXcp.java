/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidWndTypeXcp extends Exception {

  public InvalidWndTypeXcp() {
    super();
  }

  public InvalidWndTypeXcp(String message) {
    super(message);
  }
}
