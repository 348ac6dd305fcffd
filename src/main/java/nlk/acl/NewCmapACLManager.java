package nlk.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Authentication;
import nlk.base.LDAPAuthenticator;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ProjectManager;

/**
 * Decides whether a caller may do something in a folder. The caller's credentials ([account,
 * password] Vectors, the caller's own first, then those its client was let in with before, and
 * last guest/guest, the anonymous caller) are tried against the folder's access list, then, while
 * a list says inherit, against its parent's. A server account matches its entry by password, a
 * directory user matches an entry of the same principal or of a group holding it. An entry grants
 * its permissions, and "admin" grants all.
 */
public class NewCmapACLManager {

  /**
   * The principal granted the permission on the folder; ResioXcp 55 when none is, 39 for an
   * unknown id, 6 for a resource that is not a folder.
   */
  public static Principal checkPermission(Vector credentials, String permission, ObjectId folderId)
      throws ResioXcp {
    ProjectManager.getProject(folderId);
    Vector guest = new Vector();
    guest.addElement("guest");
    guest.addElement("guest");
    Vector tried = credentials == null ? new Vector() : new Vector(credentials);
    if (!tried.contains(guest)) tried.addElement(guest);
    for (ObjectId f = folderId; f != null; f = ProjectManager.getParentId(f)) {
      ProjectAclInfo aclInfo = ProjectManager.getProject(f).getProjectAclInfo();
      for (int i = 0; i < tried.size(); i++) {
        Vector credential = (Vector) tried.elementAt(i);
        Principal p = grant(aclInfo, (String) credential.elementAt(0), (String) credential.elementAt(1),
                            permission);
        if (p != null) return p;
      }
      if (!aclInfo.getInherit()) break;
    }
    throw new ResioXcp(55, "no " + permission + " permission on " + folderId);
  }

  public static Principal checkAdministrator(Vector credentials, ObjectId folderId) throws ResioXcp {
    return checkPermission(credentials, "admin", folderId);
  }

  /** True when the permissions hold the permission or admin. */
  public static boolean allows(Vector permissions, String permission) {
    return permissions != null && (permissions.contains(permission) || permissions.contains("admin"));
  }

  private static Principal grant(ProjectAclInfo aclInfo, String account, String password,
                                 String permission) throws ResioXcp {
    boolean isGuest = account.equals("guest") && password.equals("guest");
    if (isGuest || Authentication.modeSupported(Authentication.AUTHENTICATION_STANDARD)) {
      Principal p = Authentication.getStandardAuthenticator().authenticate(aclInfo, account, password);
      if (p != null && allows(aclInfo.getPermissionsForEntry(account), permission)) return p;
    }
    if (isGuest || aclInfo.getNumberOfLDAPPrincipals() == 0) return null;
    Principal user = null;
    Vector authenticators = Authentication.getEnabledAuthenticators();
    for (int i = 0; i < authenticators.size(); i++) {
      if (user == null && authenticators.elementAt(i) instanceof LDAPAuthenticator) {
        user = ((LDAPAuthenticator) authenticators.elementAt(i)).authenticate(account, password);
      }
    }
    if (user == null) return null;
    Authentication.addUidsPwds(Thread.currentThread(), user, account, password);
    try {
      for (Enumeration en = aclInfo.getPermissions().keys(); en.hasMoreElements();) {
        Object entry = en.nextElement();
        if (entry instanceof String || !allows(aclInfo.getPermissionsForEntry((Principal) entry), permission)) {
          continue;
        }
        if (((Principal) entry).getName().equals(user.getName())
            || (entry instanceof Group && ((Group) entry).isMember(user))) {
          return user;
        }
      }
      return null;
    }
    finally {
      Authentication.deleteUidsPwds(Thread.currentThread());
    }
  }
}
