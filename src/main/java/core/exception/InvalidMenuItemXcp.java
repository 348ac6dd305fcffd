/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidMenuItemXcp extends Exception {

  public InvalidMenuItemXcp() {
    super();
  }

  public InvalidMenuItemXcp(String message) {
    super(message);
  }
}
