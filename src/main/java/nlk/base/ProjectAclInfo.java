package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A folder's access list. Each entry gives permissions ("read", "annotate",
 * "add_modify_delete_resources", "add_folder", "modify_delete_folder", "admin") either to a server
 * account, which has a password, or to a directory Principal. When inherit is on, the entries of
 * the parent folder apply too. A folder's access list may also hold the defaults for new folders:
 * level 1 for its child folders, level 2 for the folders below those.
 */
public class ProjectAclInfo implements Serializable, Cloneable {

  /** Entry (an account String or a Principal) to its Vector of permissions. */
  private Hashtable _permissions = new Hashtable();
  /** Account to password. */
  private Hashtable _passwords = new Hashtable();
  private boolean _inherit = true;
  /** Level (Integer 1 or 2) to the default access list of new folders at that level. */
  private Hashtable _defaults = new Hashtable();

  public ProjectAclInfo() {
  }

  public ProjectAclInfo(String account, String password, Vector permissions, boolean inherit) {
    addEntry(account, password, permissions);
    _inherit = inherit;
  }

  public void addEntry(String account, String password, Vector permissions) {
    _permissions.put(account, permissions);
    _passwords.put(account, password);
  }

  public void addEntry(Principal principal, Vector permissions) {
    _permissions.put(principal, permissions);
  }

  public Vector removeEntry(String account) {
    _passwords.remove(account);
    return (Vector) _permissions.remove(account);
  }

  public Vector removeEntry(Principal principal) {
    return (Vector) _permissions.remove(principal);
  }

  /** Entry (an account String or a Principal) to its Vector of permissions. */
  public Hashtable getPermissions() {
    return _permissions;
  }

  public Vector getPermissionsForEntry(String account) {
    return (Vector) _permissions.get(account);
  }

  public Vector getPermissionsForEntry(Principal principal) {
    return (Vector) _permissions.get(principal);
  }

  public void setPermissionsForEntry(String account, Vector permissions) {
    _permissions.put(account, permissions);
  }

  public void setPermissionsForEntry(Principal principal, Vector permissions) {
    _permissions.put(principal, permissions);
  }

  public void setPasswordForEntry(String account, String password) {
    _passwords.put(account, password);
  }

  /** The account and its password, null when the list has no such account. */
  public AccountPassword getAccountPasswordForEntry(String account) {
    String password = (String) _passwords.get(account);
    return password == null ? null : new AccountPassword(account, password);
  }

  /** The entries holding the permission, with their permissions. */
  public Hashtable getAllEntriesContainingPermission(String permission) {
    Hashtable entries = new Hashtable();
    for (Iterator it = _permissions.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      if (((Vector) entry.getValue()).contains(permission)) {
        entries.put(entry.getKey(), entry.getValue());
      }
    }
    return entries;
  }

  /** The administrators: an AccountPassword for each account, else the Principal. */
  public Vector getAdminAccountsPasswords() {
    Vector admins = new Vector();
    for (Enumeration en = getAllEntriesContainingPermission("admin").keys(); en.hasMoreElements();) {
      Object entry = en.nextElement();
      admins.addElement(entry instanceof String ? getAccountPasswordForEntry((String) entry) : entry);
    }
    return admins;
  }

  public int getNumberOfAdminPrincipals() {
    return getAllEntriesContainingPermission("admin").size();
  }

  /** The number of entries for directory principals rather than server accounts. */
  public int getNumberOfLDAPPrincipals() {
    int n = 0;
    for (Enumeration en = _permissions.keys(); en.hasMoreElements();) {
      if (!(en.nextElement() instanceof String)) n++;
    }
    return n;
  }

  /**
   * Fits the list to a client of the given version: clients older than the directory (LDAP)
   * version, 5, know server accounts only, so the Principal entries are dropped for them.
   */
  public void cleansePermissionsKeys(int clientVersion) {
    if (clientVersion >= 5) return;
    for (Iterator it = _permissions.keySet().iterator(); it.hasNext();) {
      if (!(it.next() instanceof String)) it.remove();
    }
    for (Enumeration en = _defaults.elements(); en.hasMoreElements();) {
      ((ProjectAclInfo) en.nextElement()).cleansePermissionsKeys(clientVersion);
    }
  }

  public boolean getInherit() {
    return _inherit;
  }

  public void setInherit(boolean inherit) {
    _inherit = inherit;
  }

  /** The default access list for new folders at the level (1 or 2), or null. */
  public ProjectAclInfo getDefaultProjectAclInfo(int level) {
    return (ProjectAclInfo) _defaults.get(Integer.valueOf(level));
  }

  /** Sets the default for new folders at the level (1 or 2); null removes it. */
  public void setDefaultProjectAclInfo(int level, ProjectAclInfo info) {
    if (info == null) _defaults.remove(Integer.valueOf(level));
    else _defaults.put(Integer.valueOf(level), info);
  }

  /** A copy whose tables, permission lists and defaults can change without changing this one. */
  public Object clone() {
    ProjectAclInfo copy;
    try {
      copy = (ProjectAclInfo) super.clone();
    }
    catch (CloneNotSupportedException xcp) {
      throw new InternalError(xcp.toString());
    }
    copy._permissions = new Hashtable();
    for (Iterator it = _permissions.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      copy._permissions.put(entry.getKey(), new Vector((Vector) entry.getValue()));
    }
    copy._passwords = new Hashtable(_passwords);
    copy._defaults = new Hashtable();
    for (Iterator it = _defaults.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      copy._defaults.put(entry.getKey(), ((ProjectAclInfo) entry.getValue()).clone());
    }
    return copy;
  }

  public String toString() {
    return "inherit " + _inherit + ", " + _permissions;
  }

  private static final long serialVersionUID = 1L;
}
