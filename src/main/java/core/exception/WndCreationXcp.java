/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class WndCreationXcp extends Exception {

  public WndCreationXcp() {
    super();
  }

  public WndCreationXcp(String message) {
    super(message);
  }
}
