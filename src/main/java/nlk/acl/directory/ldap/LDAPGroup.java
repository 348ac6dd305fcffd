package nlk.acl.directory.ldap;

import java.security.acl.Group;

/**
 * Interface for an LDAP group: a group whose members the directory lists, named like an LDAP
 * principal. LDAPGroupImpl implements it.
 */
public interface LDAPGroup extends LDAPPrincipal, Group
{
}
