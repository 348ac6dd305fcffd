/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidEvtHandlerXcp extends Exception {

  public InvalidEvtHandlerXcp() {
    super();
  }

  public InvalidEvtHandlerXcp(String message) {
    super(message);
  }
}
