package nlk.acl.directory.ldap;

import java.util.Vector;

import nlk.acl.directory.SearchFilterInfo;

/**
 * The search keys of an LDAP directory: "userType" (all, individual or group) and "userId",
 * free text matched against the names of the entries ('*' matches any run of characters).
 */
public class LDAPSearchFilterInfo extends SearchFilterInfo
{
   public LDAPSearchFilterInfo()
   {
      Vector types = new Vector();
      types.add("all");
      types.add("individual");
      types.add("group");
      put("userType", types);
      put("userId", "string");
   }

   private static final long serialVersionUID = 1L;
}
