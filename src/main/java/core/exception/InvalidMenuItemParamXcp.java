/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidMenuItemParamXcp extends Exception {

  public InvalidMenuItemParamXcp() {
    super();
  }

  public InvalidMenuItemParamXcp(String message) {
    super(message);
  }
}
