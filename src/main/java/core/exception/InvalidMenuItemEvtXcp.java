/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidMenuItemEvtXcp extends Exception {

  public InvalidMenuItemEvtXcp() {
    super();
  }

  public InvalidMenuItemEvtXcp(String message) {
    super(message);
  }
}
