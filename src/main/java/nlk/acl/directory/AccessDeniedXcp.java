package nlk.acl.directory;

/** The directory refused the credentials, or they give no right to what was asked. */
public class AccessDeniedXcp extends DirectoryXcp {

  public AccessDeniedXcp() {
    super("access denied");
  }

  public AccessDeniedXcp(String message) {
    super(message);
  }

  private static final long serialVersionUID = 1L;
}
