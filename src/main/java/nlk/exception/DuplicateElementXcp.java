/*
 * A checked Exception for a duplicate element, with an optional message.
 */
package nlk.exception;

public class DuplicateElementXcp extends Exception {

  public DuplicateElementXcp() {
    super();
  }

  public DuplicateElementXcp(String message) {
    super(message);
  }
}
