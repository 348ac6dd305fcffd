/*
 * A checked Exception for an item not found, with an optional message.
 */
package nlk.exception;

public class ItemNotFoundXcp extends Exception {

  public ItemNotFoundXcp() {
    super();
  }

  public ItemNotFoundXcp(String message) {
    super(message);
  }
}
