/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidViewEvtXcp extends Exception {

  public InvalidViewEvtXcp() {
    super();
  }

  public InvalidViewEvtXcp(String message) {
    super(message);
  }
}
