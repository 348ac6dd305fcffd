/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidDSEvtXcp extends Exception {

  public InvalidDSEvtXcp() {
    super();
  }

  public InvalidDSEvtXcp(String message) {
    super(message);
  }
}
