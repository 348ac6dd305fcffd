/*
 * Stand-in for the JDK interface java.security.acl.Group, which Java 14 removed.
 * The project compiles against the release-11 API, which still has it; at run time on
 * newer JDKs this copy is put on the boot class path (see README.md).
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {

    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
