package nlk.acl.directory;

import java.security.Principal;
import java.security.acl.Group;

/** A directory of users and groups, such as an LDAP server. */
public interface UserDirectory {

  /**
   * Whether the directory lists the principal as a member of the group, asked with the given
   * credentials.
   */
  boolean isMemberOf(Principal member, Group group, String bindUser, String bindPass)
      throws DirectoryXcp, PrincipalNotFoundXcp;
}
