/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidModuleXcp extends Exception {

  public InvalidModuleXcp() {
    super();
  }

  public InvalidModuleXcp(String message) {
    super(message);
  }
}
