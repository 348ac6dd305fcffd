/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class DuplicateModuleNameXcp extends Exception {

  public DuplicateModuleNameXcp() {
    super();
  }

  public DuplicateModuleNameXcp(String message) {
    super(message);
  }
}
