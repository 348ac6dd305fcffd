/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidWndEvtXcp extends Exception {

  public InvalidWndEvtXcp() {
    super();
  }

  public InvalidWndEvtXcp(String message) {
    super(message);
  }
}
