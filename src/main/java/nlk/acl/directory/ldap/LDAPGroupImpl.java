package nlk.acl.directory.ldap;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.GroupImpl;
import nlk.acl.directory.AccessDeniedXcp;
import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.PrincipalNotFoundXcp;
import nlk.acl.directory.UserDirectory;
import nlk.base.Authentication;
import nlk.base.ExtHashtable;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * An implementation of the LDAPGroup interface.
 *
 * This is mainly a GroupImpl with an LDAP userId attribute.
 */

public class LDAPGroupImpl extends GroupImpl implements LDAPGroup
{
   /**
    * Only debugPrintln reads this flag; the System.out messages for a null directory and for other
    * directory errors print regardless.
    */
   private boolean _debug = false;         // set to true to see debug statements

   /**
    * Instantiate an existing LDAPGroupImpl
    *
    * @param grp The underlying group
    * @param userId The LDAP userId of the group
    */
   public LDAPGroupImpl(Group grp, String userId)
   {
      super(grp);
      _userId = userId;
   }

   /**
    * Return the userId of this group.
    */
   public String getUserId()
   {
      return(_userId);
   }

   /**
    * Groups have no full name.
    *
    * @return Always null.
    */
   public String getFullName()
   {
      return(null);
   }

   /**
    * Is a principal a member of the group.
    *
    * Each uid/pwd registered with Authentication for the current thread is
    * tried in turn until the directory answers. If this method is given a
    * non-LDAPPrincipal object, false is returned.
    *
    * @param member The principal we care about.
    */
   public boolean isMember(Principal member)
   {
      String uid = null;
      String pwd = null;
      UserDirectory ud = null;
      if (member == null)
      {
         // A null principal is an error, unlike a principal of another type, which simply is not a
         // member.
         throw new NullPointerException("arg0");
      }
      LDAPPrincipal principal = null;
       try
       {
          // A principal of any other type fails this cast, and the catch below answers false.
          principal = (LDAPPrincipal) member;
       }
       catch (Exception ce)
       {

           debugPrintln("LDAPGroupImpl::isMember: " + member +
                            " IS NOT an LDAPPrincipal, and so is not a member" +
                            " of group " + getUserId());
           return(false);
       }
       boolean isMem = false;

       // Try every uid/pwd of this thread; an access denial moves on to the
       // next pair, any other outcome ends the search.
       Enumeration uidsAndPwds = Authentication.getUidsPwds(Thread.currentThread());
       // With no uid/pwd pairs for this thread, or when every pair is denied, the loop ends and
       // false is returned.
       while(uidsAndPwds.hasMoreElements())
       {
          Vector v = (Vector) uidsAndPwds.nextElement();
          uid = (String) v.elementAt(0);
          pwd = (String) v.elementAt(1);
          try{
             // The directory is read on each pass; if it is null, the answer is false and no
             // further pair is tried.
             ud = Authentication._ud;
             if(ud != null)
             {
                isMem = ud.isMemberOf(principal, this, uid, pwd);
                if(isMem)
                {
                   debugPrintln("LDAPGroupImpl::isMember: " + principal.getUserId() +
                                " is a member of group " + getUserId());
                   return(isMem);
                }
                else
                {
                   debugPrintln("LDAPGroupImpl::isMember: " + principal.getUserId() +
                                " is NOT a member of group " + getUserId());
                   return(isMem);
                }
             }
             else
             {
               System.out.println("LDAPGroupImpl::isMember: Unexpected Error." +
                                 " The Authentication class returned null for the"+
                                  " UserDirectory class representing the LADP server.");
               return(false);
             }
          } // ud.isMemberof throws PrincipalNotFoundXcp if given group is not found
          catch (PrincipalNotFoundXcp pnfx)
          {
             debugPrintln("LDAPGroupImpl::isMember: Since group " + getUserId() +
                                   " could not be found in LDAP, return" +
                              " false for principal " + principal.getUserId());
             // A group missing from the directory has no members, so false is final and no other
             // pair is tried.
             return(isMem);
          }
          catch (AccessDeniedXcp axcp)
          {/* the access is denied while trying to make the determination
            */
             debugPrintln("LDAPGroupImpl::isMember:  When asking LDAP if " +
                              "principal " + principal.getUserId() +
                              " is a member of group " + getUserId() +
                              ", LDAP denied access to uid/pwd + " + uid + "/****" +
                              ", so continue with the next uid/pwd");
          }
          catch (DirectoryXcp axcp)
          {/* Some other, more unexpected, error while trying to make the
            * ismember test
            */
              axcp.printStackTrace();
              System.out.println("LDAPGroupImpl::isMember: Cannot verify whether " +
                                 "principal " + principal.getUserId() +
                                 " is a member of group " + getUserId() +
                                 ", because of the above unexpected error.");
              // Any other directory failure also ends the search with false instead of trying the
              // remaining pairs.
              return(isMem);
          }
       }
       return(isMem);
   }

   /**
    * Updates the group transients from the key-value container
    */
    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
      super.updateTransients();
      // No null check: unlike the principal's userId, a group without this key just gets a null
      // userId.
      _userId = (String) get(USER_ID_KEY);
    }

    /**
    * Updates the original key-value container from the transients.
    */
    public void updateHashtable()
    {
      super.updateHashtable();
      // A null userId is not written, so whatever the container already holds under this key
      // stays.
      if(_userId != null)
         put(USER_ID_KEY, _userId);
    }

    /**
    * Get a hashtable containing additional LDAP attributes associated with this
    * LDAP group. Not used for groups, so always return null.
    *
    * @return Always null.
    */
    public ExtHashtable getExtraAttributes()
    {
        return(null);
    }

    /**
     * print output when debugging is on
     */
    private void debugPrintln(String msg)
    {
      if(_debug){
         System.out.println(msg);
      }
    }

   /**
    * Transient, so default serialization skips it; updateTransients refills it from the container.
    */
   private transient String _userId;
   /**
    * Same key string that LDAPPrincipalImpl uses for its userId.
    */
   private static final String USER_ID_KEY = "_userFriendlyName";
   private static final long serialVersionUID = 5097690985403977669L;

}
