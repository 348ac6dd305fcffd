package nlk.base;

import java.security.Principal;

import nlk.acl.PrincipalImpl;

/**
 * Checks the server's own (standard) accounts: the account names and passwords that folder access
 * lists hold. Authentication lists it among the enabled authenticators when standard accounts are
 * on; the access-list checks use it.
 */
public class StandardAuthenticator {

  public StandardAuthenticator() {
  }

  /** The account's principal when the access list holds the account with this password, else null. */
  public Principal authenticate(ProjectAclInfo aclInfo, String account, String password) {
    AccountPassword entry = aclInfo.getAccountPasswordForEntry(account);
    if (entry == null || !entry._password.equals(password)) return null;
    return new PrincipalImpl(account);
  }
}
