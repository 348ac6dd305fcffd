package nlk.acl.directory;

/**
 * A failure of a user directory (an LDAP server): it could not be reached, refused the request,
 * or answered with an error.
 */
public class DirectoryXcp extends Exception {

  public DirectoryXcp(String message) {
    super(message);
  }

  private static final long serialVersionUID = 1L;
}
