/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidWndXcp extends Exception {

  public InvalidWndXcp() {
    super();
  }

  public InvalidWndXcp(String message) {
    super(message);
  }
}
