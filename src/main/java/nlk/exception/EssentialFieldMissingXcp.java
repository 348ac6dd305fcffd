/*
 * A checked Exception for a missing essential field, with an optional message.
 */
package nlk.exception;

public class EssentialFieldMissingXcp extends Exception {

  public EssentialFieldMissingXcp() {
    super();
  }

  public EssentialFieldMissingXcp(String message) {
    super(message);
  }
}
