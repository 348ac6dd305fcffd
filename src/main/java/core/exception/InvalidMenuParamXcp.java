/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidMenuParamXcp extends Exception {

  public InvalidMenuParamXcp() {
    super();
  }

  public InvalidMenuParamXcp(String message) {
    super(message);
  }
}
