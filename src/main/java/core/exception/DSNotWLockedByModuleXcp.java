/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class DSNotWLockedByModuleXcp extends Exception {

  public DSNotWLockedByModuleXcp() {
    super();
  }

  public DSNotWLockedByModuleXcp(String message) {
    super(message);
  }
}
