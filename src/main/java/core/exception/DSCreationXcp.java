/*
 * Checked exception that createDSHandle throws for reflective failures it does not rethrow.
 */
package core.exception;

public class DSCreationXcp extends Exception {

  public DSCreationXcp() {
    super();
  }

  public DSCreationXcp(String message) {
    super(message);
  }
}
