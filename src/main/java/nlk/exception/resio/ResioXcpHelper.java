/*
 * Turns a failure into a line for the user: a ResioXcp's code picks a fixed text, and its message
 * follows after a colon when one is set.
 */
package nlk.exception.resio;

/** Says what went wrong in a resource operation, for a message to the user. */
public class ResioXcpHelper {

  public static String getErrorMsg(Throwable t) {
    // Anything that is not a ResioXcp comes back as its toString text, and null comes back as
    // "null".
    if (!(t instanceof ResioXcp)) return String.valueOf(t);
    ResioXcp xcp = (ResioXcp) t;
    String text;
    switch (xcp.getCode()) {
      case 26: text = "It already exists"; break;
      case 37: case 39: text = "It was not found"; break;
      case 50: text = "Someone else is editing it"; break;
      case 55: text = "Access denied"; break;
      case 56: text = "The user directory failed"; break;
      case 57: text = "Wrong account or password"; break;
      case 58: text = "This server needs a newer client"; break;
      case 59: text = "No such user"; break;
      case 60: text = "The user directory is not available"; break;
      case 113: text = "The server has no home folders directory"; break;
      default: text = "The operation failed"; break;
    }
    // For example, code 55 with message "x" gives "Access denied: x"; with no message it gives
    // "Access denied.".
    return xcp.getMessage() == null ? text + "." : text + ": " + xcp.getMessage();
  }
}
