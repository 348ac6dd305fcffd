/*
 * A checked exception, optionally with a message; it adds no fields.
 */
package core.exception;

public class ImageNotFoundXcp extends Exception {

  public ImageNotFoundXcp() {
    super();
  }

  public ImageNotFoundXcp(String message) {
    super(message);
  }
}
