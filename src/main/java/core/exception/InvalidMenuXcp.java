/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidMenuXcp extends Exception {

  public InvalidMenuXcp() {
    super();
  }

  public InvalidMenuXcp(String message) {
    super(message);
  }
}
