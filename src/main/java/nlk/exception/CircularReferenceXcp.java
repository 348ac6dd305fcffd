/*
 * A checked Exception for a circular reference, with an optional message.
 */
package nlk.exception;

public class CircularReferenceXcp extends Exception {

  public CircularReferenceXcp() {
    super();
  }

  public CircularReferenceXcp(String message) {
    super(message);
  }
}
