package nlk.base;

import java.security.Principal;

import nlk.acl.directory.AccessDeniedXcp;
import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.ldap.LDAPUserDirectory;
import nlk.exception.resio.ResioXcp;

/**
 * Checks accounts against the LDAP user directory. Authentication lists it among the enabled
 * authenticators when LDAP mode is on; the access-list checks use it to turn a request's account
 * and password into the directory's principal.
 */
public class LDAPAuthenticator {

    private LDAPUserDirectory _ud;

    public LDAPAuthenticator(LDAPUserDirectory ud) {
        _ud = ud;
    }

    /**
     * The directory's principal (an LDAPPrincipal named by its DN) for an account (the value of
     * the directory's user attribute, e.g. an email address) and its password, or null when the
     * directory does not accept them. Any other directory failure is code 56.
     */
    public Principal authenticate(String account, String password) throws ResioXcp {
        try {
            return _ud.authenticateUser(account, password);
        } catch (AccessDeniedXcp ade) {
            return null;
        } catch (DirectoryXcp de) {
            throw new ResioXcp(56, de);
        }
    }
}
