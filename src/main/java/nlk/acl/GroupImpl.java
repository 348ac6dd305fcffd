package nlk.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A group principal over another group, which it asks about its members. That group is not
 * stored or sent with it: a copy that was read back has no members of its own, and subclasses
 * ask their directory instead.
 */
public class GroupImpl extends PrincipalImpl implements Group {

  public GroupImpl(Group grp) {
    super(grp.getName());
    _group = grp;
  }

  public boolean isMember(Principal member) {
    return _group != null && _group.isMember(member);
  }

  public Enumeration members() {
    return _group != null ? _group.members() : new Vector().elements();
  }

  public boolean addMember(Principal user) {
    return _group != null && _group.addMember(user);
  }

  public boolean removeMember(Principal user) {
    return _group != null && _group.removeMember(user);
  }

  private transient Group _group;
  private static final long serialVersionUID = 1L;
}
