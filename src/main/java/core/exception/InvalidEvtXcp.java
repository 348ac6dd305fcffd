/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidEvtXcp extends Exception {

  public InvalidEvtXcp() {
    super();
  }

  public InvalidEvtXcp(String message) {
    super(message);
  }
}
