/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidParameterXcp extends Exception {

  public InvalidParameterXcp() {
    super();
  }

  public InvalidParameterXcp(String message) {
    super(message);
  }
}
