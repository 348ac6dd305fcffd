/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class KeyNotFoundXcp extends Exception {

  public KeyNotFoundXcp() {
    super();
  }

  public KeyNotFoundXcp(String message) {
    super(message);
  }
}
