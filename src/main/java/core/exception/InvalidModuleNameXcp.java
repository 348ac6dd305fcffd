/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class InvalidModuleNameXcp extends Exception {

  public InvalidModuleNameXcp() {
    super();
  }

  public InvalidModuleNameXcp(String message) {
    super(message);
  }
}
