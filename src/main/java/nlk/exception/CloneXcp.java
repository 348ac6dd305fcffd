/*
 * A checked Exception for a failed clone, with an optional message.
 */
package nlk.exception;

public class CloneXcp extends Exception {

  public CloneXcp() {
    super();
  }

  public CloneXcp(String message) {
    super(message);
  }
}
