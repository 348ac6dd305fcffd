/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidModuleEvtXcp extends Exception {

  public InvalidModuleEvtXcp() {
    super();
  }

  public InvalidModuleEvtXcp(String message) {
    super(message);
  }
}
