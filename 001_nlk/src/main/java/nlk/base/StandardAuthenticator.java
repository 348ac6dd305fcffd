package nlk.base;

/**
 * Checks the server's own (standard) accounts: the account names and passwords that folder access
 * lists hold. Authentication lists it among the enabled authenticators when standard accounts are
 * on; the access-list checks use it.
 */
public class StandardAuthenticator {

  public StandardAuthenticator() {
  }
}
