package nlk.acl.directory;

/** No user or group of the given name is in the directory. */
public class PrincipalNotFoundXcp extends DirectoryXcp {

  public PrincipalNotFoundXcp(String name) {
    super(name);
  }

  private static final long serialVersionUID = 1L;
}
