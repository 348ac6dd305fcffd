package nlk.acl.directory.ldap;

import java.security.Principal;

import nlk.base.ExtHashtable;

/**
 *
 * Interface for an LDAP principal. 
 * LDAPPrincipalImpl implements a simple version of this interface.
 */
 public interface LDAPPrincipal extends Principal
 {
    /**
     * get the userId. 
     * 
     * The format of the user id depends on the LDAP server that 
     * the principal was derived from.
     */
    public String getUserId();

    /**
     * Get the full name of user
     *
     * @return The full name, or null if it is not known.
     */
    public String getFullName();

    /**
     * Return a hashtable containing additional attributes associated with this
     * LDAP principal. 
     *
     * A null return means no additional attributes were provided by the implementation.
     *
     * @return A hashtable whose keys are the attribute names and values are the
     * attribute values as strings
     *
     */
    public ExtHashtable getExtraAttributes();
 }
