/*
 * A checked Exception for an incompatible version, with an optional message.
 */
package nlk.exception;

public class IncompatibleVersionXcp extends Exception {

  public IncompatibleVersionXcp() {
    super();
  }

  public IncompatibleVersionXcp(String message) {
    super(message);
  }
}
