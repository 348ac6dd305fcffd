/*
 * A checked exception that holds nothing beyond an optional message.
 */
package core.exception;

public class UnregisteredLanguageXcp extends Exception {

  public UnregisteredLanguageXcp() {
    super();
  }

  public UnregisteredLanguageXcp(String message) {
    super(message);
  }
}
