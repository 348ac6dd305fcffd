/*
 * Implements a user directory over LDAP through JNDI. It creates, deletes and modifies user
 * entries, sets passwords with an extended operation, authenticates users by binding as them, and
 * searches users and groups to build principal objects. Operations that act with a caller's
 * credentials open a context through the private bind method and close it in a finally block. Bind
 * turns a plain user name into a DN through getUserDN, which may run an anonymous search first,
 * and it remembers across calls whether plain-name binds work. Naming failures are mapped to
 * AccessDeniedXcp, PrincipalNotFoundXcp or a DirectoryXcp that carries the exception text.
 */
package nlk.acl.directory.ldap;

import edu.uwf.exception.GenericXcp;

import java.security.Principal;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CommunicationException;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.spi.InitialContextFactory;

import nlk.acl.PrincipalImpl;
import nlk.acl.directory.AccessDeniedXcp;
import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.PrincipalNotFoundXcp;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.directory.TooManyResultsXcp;
import nlk.acl.directory.UserDirectory;

import us.quadenia.directory.ldap.ModifyPasswordRequest;
import us.quadenia.net.ssl.PKIParams;
import us.quadenia.net.ssl.SSLInitialContextFactory;

public class LDAPUserDirectory implements UserDirectory
{
   /**
    * Pairs the full DN found by lookupUser with the attributes the search returned for it. Because
    * this is a non-static inner class, each instance holds a reference to the enclosing directory.
    */
   public class LDAPUser
   {
      public String userDN;
      public Attributes attribs;

      public LDAPUser(String udn, Attributes atts)
      {
         this.userDN = udn;
         this.attribs = atts;
      }
   }
   /**
    * These mirror the JNDI SearchControls scope values, so a caller can pass one as the
    * searchScope constructor argument without using JNDI directly.
    */
   public static final int SUBTREE_SCOPE = SearchControls.SUBTREE_SCOPE;
   public static final int ONELEVEL_SCOPE = SearchControls.ONELEVEL_SCOPE;
   public static final int OBJECT_SCOPE = SearchControls.OBJECT_SCOPE;

   /**
    * Naming attribute and parent DN that createUser uses to form a new entry's DN. When either is
    * null, the constructor falls back to the user attribute and the users base DN.
    */
   private String _createUserAttr, _createUserBaseDN;
   /**
    * Extra attribute names that authenticateUser requests and copies onto the returned principal.
    * This may be null.
    */
   private Set<String> _extraAttribs;
   /**
    * Attribute whose value becomes a principal's display name in authenticateUser and
    * getIndividuals. When it is null, the user attribute is used instead.
    */
   private String _displayUserAttr;

   public LDAPUserDirectory(String direHost, int direPort, String securityProtocol,
         String keyStore, String keyStorePass, String keyStoreType,
         String usersBaseDN, String groupsBaseDN, int searchScope,
         String userAttr, String groupAttr, int maxResults)
   {
      // Delegates with the four creation and display settings set to null. Entries are then
      // created under the users base DN with the user attribute, and names are shown from the user
      // attribute.
      this(direHost,direPort,securityProtocol,keyStore,keyStorePass,keyStoreType,
            usersBaseDN,groupsBaseDN,searchScope,userAttr,groupAttr,maxResults,
            null,null,null,null);
   }

   public LDAPUserDirectory(String direHost, int direPort, String securityProtocol,
         String keyStore, String keyStorePass, String keyStoreType,
         String usersBaseDN, String groupsBaseDN, int searchScope,
         String userAttr, String groupAttr, int maxResults,
         String createUserAttr, String createUserBaseDN, Set<String> extraAttribs,
         String displayUserAttr)
   {
      // The URL always uses the ldap scheme, whatever securityProtocol is; the protocol only
      // reaches the context factory built below.
      _ldapUrl = "ldap://"+direHost+":"+direPort;
      _usersBaseDN = usersBaseDN;
      _groupsBaseDN = groupsBaseDN;
      _searchScope = searchScope;
      _userAttr = userAttr;

      //sird attrs
      if( _userAttr == null )
         _userAttr = "uid";

      _createUserAttr = createUserAttr;
      if( _createUserAttr == null )
         _createUserAttr = _userAttr;

      _createUserBaseDN = createUserBaseDN;
      if( _createUserBaseDN == null )
         _createUserBaseDN = _usersBaseDN;

      _groupAttr = groupAttr;

      //sird attrs
      if( _groupAttr == null)
         _groupAttr = "cn";
      _maxResults = maxResults;

      // These attributes are fetched and matched for people. With the defaults the set holds uid,
      // cn and sn; if userAttr is cn, duplicates collapse and it holds just cn and sn.
      // _userNameAttr is already cn at this point because field initializers run before the
      // constructor body.
      _userNameAttribs = new HashSet(3);
      _userNameAttribs.add(_userAttr);
      _userNameAttribs.add(_userNameAttr);
      _userNameAttribs.add("sn");

      // With the defaults both entries are cn, so the set holds a single name.
      _groupNameAttribs = new HashSet(3);
      _groupNameAttribs.add(_groupAttr);
      _groupNameAttribs.add(_groupNameAttr);

      _displayUserAttr = displayUserAttr;
      _extraAttribs = extraAttribs;

      _searchFilterInfo = new LDAPSearchFilterInfo();

      //create the SSLInitialContextFactory to make SSL binds later
      try
      {
         // Any exception here, including one from a null securityProtocol in the comparison below,
         // is only logged. If the factory constructor throws, _contextFactory stays null, and that
         // null is what later LDAPHelper.bind calls receive.
         _contextFactory = new SSLInitialContextFactory(keyStore,PKIParams.decryptPassword(keyStorePass),keyStoreType,securityProtocol);

         if(securityProtocol.equals("ssl") || securityProtocol.equals("tls"))
            ((SSLInitialContextFactory)_contextFactory).addProviderURL(_ldapUrl);
      }
      catch(Exception e)
      {
         System.err.println("LDAPUserDirectory: Warning -- unable to initialize SSLInitialContextFactory, will try to connect without SSL");
         e.printStackTrace();
      }
   }

   public String createUser(
         String user,
         String password,
         Attributes attribs,
         String bindUser,
         String bindPass)
         throws DirectoryXcp
   {
      // Example: user jdoe with create attribute uid and base ou=people,dc=example,dc=com gives
      // uid=jdoe,ou=people,dc=example,dc=com.
      String newUserDN = _createUserAttr + "=" + user + "," + _createUserBaseDN;
      createUserDN(newUserDN, password, attribs, bindUser, bindPass);
      return newUserDN;
   }

   public void createUserDN(
         String userDN,
         String password,
         Attributes attribs,
         String bindUserDN,
         String bindPass)
         throws DirectoryXcp
   {
      DirContext dc = bind(bindUserDN, bindPass);
      try
      {
         // The entry must exist before its password is set, because the password extended
         // operation targets userDN. setUserPasswordDN opens its own second bind with the same
         // credentials.
         dc.createSubcontext(userDN, attribs);
         setUserPasswordDN(userDN, password, bindUserDN, bindPass);
      }
      catch(NamingException e)
      {
         e.printStackTrace();
         throw new DirectoryXcp(getMessageForNamingException(e));
      }
      finally
      {
         try
         {
            if (dc != null)
               dc.close();
         }
         catch(NamingException e)
         {
            e.printStackTrace();
         }
      }
   }

   public void deleteUser(String user, String bindUserDN, String bindPass)
         throws DirectoryXcp
   {
      // getUserDN turns the user name into a DN, which may involve an anonymous search, before the
      // entry is destroyed under the caller's bind.
      DirContext dc = bind(bindUserDN, bindPass);
      try
      {
         dc.destroySubcontext(getUserDN(user));
      }
      catch(NamingException e)
      {
         e.printStackTrace();
         throw new DirectoryXcp(getMessageForNamingException(e));
      }
      finally
      {
         try
         {
            if (dc != null)
               dc.close();
         }
         catch(NamingException e)
         {
            e.printStackTrace();
         }
      }
   }

   public String modifyUser(
         String user,
         String bindUserDN,
         String bindPass,
         ModificationItem[] mods)
         throws DirectoryXcp
   {
      DirContext dc = bind(bindUserDN,bindPass);
      try
      {
         // The resolved DN is returned so callers learn which entry was changed. The whole mods
         // array goes into a single modifyAttributes call.
         String modUserDN = getUserDN(user);
         dc.modifyAttributes(modUserDN, mods);
         return modUserDN;
      }
      catch(NamingException e)
      {
         e.printStackTrace();
         throw new DirectoryXcp(getMessageForNamingException(e));
      }
      finally
      {
         try
         {
            if (dc != null)
               dc.close();
         }
         catch(NamingException e)
         {
            e.printStackTrace();
         }
      }
   }

   public void setUserPassword(
         String user,
         String pass,
         String bindUserDN,
         String bindPass)
         throws DirectoryXcp
   {
      setUserPasswordDN(getUserDN(user), pass, bindUserDN, bindPass);
   }

   public void setUserPasswordDN(
         String userDN,
         String pass,
         String bindUserDN,
         String bindPass)
         throws DirectoryXcp
   {
      // The cast expects the context from LDAPHelper.bind to be an LdapContext, since extended
      // operations exist only on that interface. The password is changed through the
      // ModifyPasswordRequest extended operation rather than by writing an attribute.
      LdapContext l = (LdapContext)bind(bindUserDN, bindPass);
      try
      {
         l.extendedOperation(new ModifyPasswordRequest(userDN, pass));
      }
      catch (NamingException e)
      {
         e.printStackTrace();
         throw new DirectoryXcp(getMessageForNamingException(e));
      }
      finally
      {
         try
         {
            if (l != null)
               l.close();
         }
         catch (NamingException e)
         {
            e.printStackTrace();
         }
      }
   }

   public void changeUserPassword(
         String user,
         String oldPass,
         String newPass)
         throws DirectoryXcp
   {
      // Binds as the user with the old password, so a wrong old password fails in bind with
      // AccessDeniedXcp before anything changes. The new password is then set on the user's own
      // entry.
      setUserPassword(user, newPass, user, oldPass);
   }

   public PrincipalImpl authenticateUser(String username, String pass)
         throws DirectoryXcp
   {
      // The bind itself checks the credentials. The search that follows only builds the principal,
      // and it runs under the user's own bind.
      DirContext dc = bind(username, pass);
      try
      {
         SearchControls sc = new SearchControls();
         sc.setSearchScope(_searchScope);
         // Requested attributes are the user attribute, the full-name attribute, and the optional
         // display and extra attributes; the set drops duplicates.
         HashSet retAttAL = new HashSet();
         retAttAL.add(_userAttr);
         retAttAL.add(_userNameAttr);

         if(_displayUserAttr != null)
            retAttAL.add(_displayUserAttr);

         if(_extraAttribs != null)
            retAttAL.addAll(_extraAttribs);

         sc.setReturningAttributes((String[]) retAttAL.toArray(new String[0]));
         // The name is escaped so that characters such as * or ( in it match literally instead of
         // changing the filter.
         String filter = "(" + _userAttr + "=" + escapeFilterValue(username) + ")";
         NamingEnumeration results = dc.search(_usersBaseDN, filter, sc);

         // Only the first match is used. If nothing matches, the bind succeeded but the entry is
         // not visible, and this is reported as invalid credentials.
         if (results.hasMore())
         {
            SearchResult res = (SearchResult)results.next();
            results.close();
            // The search result name is relative to the search base, so the base is appended to
            // get the full DN.
            String userDN = res.getName() + "," + _usersBaseDN;
            Attributes atts = res.getAttributes();

            String displayAtt = _userAttr;
            if(_displayUserAttr != null)
               displayAtt = _displayUserAttr;

            Attribute a = atts.get(displayAtt);
            String displayName = "";

            if(a != null)
               displayName = (String) a.get();

            a = atts.get(_userNameAttr);
            String fullName = "";
            if(a != null)
               fullName = (String) a.get();

            // The context is closed and set to null here so that the finally block does not close
            // it a second time.
            dc.close();
            dc = null;

            LDAPPrincipalImpl newUser = new LDAPPrincipalImpl(userDN, displayName, fullName);
            // Every returned attribute, extra ones included, is carried on the principal.
            newUser.setExtraAttributes(atts);
            return newUser;
         }
         else
         {
            results.close();
            throw new AccessDeniedXcp("invalid credentials");
         }
      }
      catch (NoPermissionException e)
      {
         throw new AccessDeniedXcp("no permission");
      }
      catch(NamingException e)
      {
         throw getDirectoryXcpForNamingException(e);
      }
      finally
      {
         try
         {
            if(dc != null)
               dc.close();
         }
         catch(NamingException e)
         {
            e.printStackTrace();
         }
      }
   }

   public DirectoryXcp getDirectoryXcpForNamingException(NamingException e)
   {
      // these diagnostic ids in the explanation mean the access was denied
      String explanation = e.getExplanation();
      if (explanation != null)
      {
         if (explanation.indexOf("DSID-0C090627") >= 0)
            return new AccessDeniedXcp("no permission");
         if (explanation.indexOf("DSID-0C0906DD") >= 0)
            return new AccessDeniedXcp("no permission");
      }
      // Any other failure becomes a plain DirectoryXcp whose message is the text built by
      // getMessageForNamingException.
      return new DirectoryXcp(getMessageForNamingException(e));
   }

   public PrincipalImpl getPrincipal(String name, String user, String pass)
         throws DirectoryXcp, PrincipalNotFoundXcp
   {
      SearchFilter ldapSF = new SearchFilter();
      // userType all makes getPrincipals search both individuals and groups. More than one hit
      // across them is an error, and no hit raises PrincipalNotFoundXcp.
      ldapSF.put("userType", "all");
      ldapSF.put("userId", name);
      Enumeration es = getPrincipals(ldapSF, user, pass);
      if (es.hasMoreElements())
      {
         PrincipalImpl prin = (PrincipalImpl) es.nextElement();
         if (es.hasMoreElements())
            throw new DirectoryXcp("found two or more Principals with the same "
                  + "name: " + name);
         else
            return prin;
      }
      else
         throw new PrincipalNotFoundXcp(name);
   }

   public Enumeration getPrincipals(SearchFilter sf, String user, String pass)
         throws DirectoryXcp
   {
      DirContext dc = bind(user, pass);
      Vector retval = new Vector();
      String userType = null;
      // A filter without a userType entry is treated as all.
      if (sf.containsKey("userType"))
         userType = (String) sf.get("userType");
      else
         userType = "all";

      try
      {
         if (userType.equals("all") || userType.equals("individual"))
         {
            Vector r = getIndividuals(dc, sf);
            // Each search is capped at _maxResults + 1 entries, so a size above _maxResults means
            // more existed. With 500, a run that reads 501 entries throws TooManyResultsXcp
            // holding the first 500. Individuals and groups are checked separately, so the
            // combined result can reach twice the limit.
            if (r.size() > _maxResults)
               throw new TooManyResultsXcp(new Vector(r.subList(0, _maxResults)));
            retval.addAll(r);
         }

         if (userType.equals("all") || userType.equals("group"))
         {
            Vector r = getGroups(dc, sf);
            if (r.size() > _maxResults)
               throw new TooManyResultsXcp(new Vector(r.subList(0, _maxResults)));
            retval.addAll(r);
         }
      }
      catch (NoPermissionException e)
      {
         throw new AccessDeniedXcp("no permission");
      }
      catch (NamingException e)
      {
         throw getDirectoryXcpForNamingException(e);
      }
      finally
      {
         try
         {
            if (dc != null)
               dc.close();
         }
         catch(NamingException e)
         {
            e.printStackTrace();
         }
      }
      // The enumeration runs over a Vector filled before the context was closed, so it stays
      // usable after return.
      return retval.elements();
   }

   public SearchFilterInfo getSearchFilterInfo()
   {
      return _searchFilterInfo;
   }

   public boolean isMemberOf(
         Principal member,
         Group group,
         String bindUser,
         String bindPass)
         throws DirectoryXcp, PrincipalNotFoundXcp
   {
      DirContext ctx = bind(bindUser, bindPass);
      try
      {
         // The lookup relies on the context returning the group entry as a Group object. Any
         // NamingException from the lookup or the membership check is reported as
         // PrincipalNotFoundXcp for the group name.
         Group gactual = (Group) ctx.lookup(group.getName());
         return gactual.isMember(member);
      }
      catch (NamingException e)
      {
         throw new PrincipalNotFoundXcp(group.getName());
      }
      finally
      {
         try
         {
            if(ctx != null)
               ctx.close();
         }
         catch(NamingException e)
         {
            e.printStackTrace();
         }
      }
   }

   public Principal getPrincipalByDN(String dn, String ruser, String rpass)
         throws DirectoryXcp, NamingException
   {
      DirContext ctx = bind(ruser,rpass);
      try
      {
         // Only the name attributes are read. The principal's display name is the user attribute
         // value, not _displayUserAttr as in the searches. A NamingException is not wrapped here
         // and reaches the caller unchanged.
         Attributes matchingAttributes =
            ctx.getAttributes(dn, (String[])_userNameAttribs.toArray(new String[0]));
         Attribute ua = matchingAttributes.get(_userAttr);
         String userAttr = ua == null ? null : (String) ua.get();
         Attribute a = matchingAttributes.get(_userNameAttr);
         String fullName = "";

         if(a != null)
            fullName = (String) a.get();

         if(userAttr == null)
            throw new DirectoryXcp("Could not get attribute " + _userAttr + " for " + dn);

         return new LDAPPrincipalImpl(dn, userAttr, fullName);
      }
      finally
      {
         try
         {
            if(ctx != null)
               ctx.close();
         }
         catch(NamingException e)
         {
            e.printStackTrace();
         }
      }
   }

   public LDAPUser lookupUser(String name, String user, String pass, Set<String> attribs)
         throws PrincipalNotFoundXcp, DirectoryXcp
   {
      DirContext dc = bind(user,pass);
      try
      {
         SearchControls sc = new SearchControls();
         sc.setSearchScope(_searchScope);
         // Only the attributes the caller lists are returned. The DN is the match's relative name
         // plus the users base DN, and only the first match is used.
         sc.setReturningAttributes((String[])new ArrayList(attribs).toArray(new String[0]));
         String filter = "(" + _userAttr + "=" + escapeFilterValue(name) + ")";
         NamingEnumeration results = dc.search(_usersBaseDN, filter, sc);

         if (results.hasMore())
         {
            SearchResult res = (SearchResult)results.next();
            String userDN = res.getName() + "," + _usersBaseDN;
            return new LDAPUser(userDN,res.getAttributes());
         }
         else
         {
            throw new PrincipalNotFoundXcp(name);
         }
      }
      catch(NamingException e)
      {
         e.printStackTrace();
         throw new DirectoryXcp(getMessageForNamingException(e));
      }
      finally
      {
         try
         {
            if (dc != null)
               dc.close();
         }
         catch(NamingException e)
         {
            e.printStackTrace();
         }
      }
   }

   private Vector getIndividuals(DirContext dc, SearchFilter sf)
         throws NamingException
   {
      // Runs on the caller's open context; getPrincipals closes it after both searches.
      Vector retval = new Vector();
      SearchControls sc = new SearchControls();
      sc.setSearchScope(_searchScope);
      HashSet ras = new HashSet(_userNameAttribs);

      if(_displayUserAttr != null)
         ras.add(_displayUserAttr);

      sc.setReturningAttributes((String[])ras.toArray(new String[0]));
      // Only entries that have the user attribute qualify. The caller's criteria, as rendered by
      // LDAPHelper.toRFC2254FilterString, are ANDed onto that.
      String filter = "(&(" + _userAttr + "=*)"
            + LDAPHelper.toRFC2254FilterString(sf, _userNameAttribs) + ")";
      // Allowing one entry over the limit lets getPrincipals tell a full result from an overflow.
      // hasMoreWithinLimit ends the loop quietly when the server stops at the count limit.
      sc.setCountLimit(_maxResults + 1);
      NamingEnumeration results = dc.search(_usersBaseDN, filter, sc);

      while (hasMoreWithinLimit(results))
      {
         SearchResult res = (SearchResult)results.next();
         String userDN = res.getName() + "," + _usersBaseDN;
         Attributes atts = res.getAttributes();

         String displayAtt = _userAttr;
         if(_displayUserAttr != null)
            displayAtt = _displayUserAttr;

         Attribute a = atts.get(displayAtt);
         String userId = "";

         if(a != null)
            userId = (String) a.get();

         a = atts.get(_userNameAttr);
         String fullName = "";

         if(a != null)
            fullName = (String) a.get();

         // Missing display or full-name attributes give empty strings rather than null.
         retval.add(new LDAPPrincipalImpl(userDN, userId, fullName));
      }
      results.close();
      return retval;
   }

   private Vector getGroups(DirContext dc, SearchFilter sf)
         throws NamingException
   {
      Vector retval = new Vector();
      if (_groupsBaseDN == null)
         return retval; // if no groups base DN is specified,
                        // then skip the group lookups

      SearchControls sc = new SearchControls();
      sc.setSearchScope(_searchScope);
      // Requesting objects lets the provider hand back each entry as a Group; entries that come
      // back as anything else are skipped.
      sc.setReturningObjFlag(true);
      sc.setReturningAttributes((String[])_groupNameAttribs.toArray(new String[0]));
      sc.setCountLimit(_maxResults + 1);
      String filter = "(&(" + _groupAttr + "=*)"
            + LDAPHelper.toRFC2254FilterString(sf, _groupNameAttribs) + ")";

      try
      {
         // A NameNotFoundException, such as when the groups base DN does not exist, ends the group
         // search with whatever was gathered, usually nothing.
         NamingEnumeration results = dc.search(_groupsBaseDN, filter, sc);
         while (hasMoreWithinLimit(results))
         {
            SearchResult res = (SearchResult)results.next();
            if (res.getObject() != null && res.getObject() instanceof Group)
            {

               // The group's name comes from the _groupAttr attribute, which the filter requires
               // every match to have.
               String groupName = (String) res.getAttributes().get(_groupAttr).get();
               retval.add(new LDAPGroupImpl((Group)res.getObject(), groupName));
            }
         }
         results.close();
      }
      catch (NameNotFoundException e)
      {
         //having no groups in the directory is usually okay, just print message
         //and continue on because search will be terminated
         System.out.println("LDAPUserDirectory.getGroups() : NameNotFoundException "
                + "(this may occur if the LDAP directory has no groups), "
                + "message: " + e.getMessage());
      }

      return retval;
   }

   //try to bind without retrying if it is likely that the first bind
   //attempt will definitely fail (we tried to use a DN where it wasn't
   //necessary)
   private DirContext bind(String user, String pass)
         throws DirectoryXcp
   {
      // Optimization: If bindDN is already a DN, don't try to do the lookup,
      // just attempt to bind with the user as the bindDN
      String bindDN = null;
      // True when the name is taken as a full DN. It also blocks the plain-name retry below, since
      // a DN has no other form to try.
      boolean looksLikeDN = false;

      //add a hack for guest-login
      if(user != null && user.equals("guest") && pass != null && pass.equals("guest"))
      {
         // guest with password guest becomes an anonymous bind with no DN and no password, so the
         // empty-password check below is skipped.
         pass = null;
         bindDN = null;
      }
      else
      {
         // Example: uid=jdoe,ou=people has '=' at index 3 and ',' at index 8, so it is used as a
         // DN. jdoe has no '=' and goes through getUserDN, and so does a=b, which has no comma.
         int eqIndex = user == null ? -1 : user.indexOf('=');
         // Treat anything that looks like "XXX=YYY," as a DN.
         looksLikeDN = eqIndex > 0 && user.indexOf(',') > (eqIndex + 1);
         // Once a plain-name bind has worked, _bindPlain makes every later bind skip the DN lookup
         // and send the name unchanged.
         if (_bindPlain || looksLikeDN)
            bindDN = user;
         else if (user != null)
            bindDN = getUserDN(user);

         // a simple bind with a name and no password is an unauthenticated
         // bind, which the server may accept without checking anything
         if (bindDN != null && (pass == null || pass.isEmpty()))
            throw new AccessDeniedXcp("invalid credentials");
      }

      try
      {
         DirContext ctx = LDAPHelper.bind(_ldapUrl, bindDN, pass, _contextFactory);
         // Only named binds count here, so an anonymous guest bind does not disable the retry.
         if (bindDN != null)
            _bindSucceeded = true;
         return ctx;
      }
      catch (AuthenticationException | InvalidNameException e)
      {
         // looksLikeDN - For DN, username and password, the plain username
         // should be tried before we give up.
         if (bindDN != null && !_bindSucceeded && !looksLikeDN)
         {
            // If it didn't work, give up on doing the DN lookup for now
            try
            {
               // Retries with the name as typed. This happens only while no named bind has
               // succeeded on this instance; if it works, later binds use plain names from then
               // on. A failure here is dropped and reported as invalid credentials below.
               DirContext ctx = LDAPHelper.bind(_ldapUrl, user, pass, _contextFactory);
               _bindPlain = true;
               _bindSucceeded = true;
               return ctx;
            }
            catch (NamingException e2)
            {
            }
         }
         throw new AccessDeniedXcp("invalid credentials");
      }
      catch (AuthenticationNotSupportedException e)
      {
         throw new AccessDeniedXcp("anonymous bind is not allowed");
      }
      catch (OperationNotSupportedException e)
      {
         throw new AccessDeniedXcp("unauthenticated bind is not allowed");
      }
      catch (NamingException e)
      {
         // Other naming failures, such as an unreachable server, become a DirectoryXcp carrying
         // the exception text.
         throw new DirectoryXcp(getMessageForNamingException(e));
      }
   }

   // A search with a count limit ends with SizeLimitExceededException after the last entry it
   // may return; the entries read until then are the partial result.
   private static boolean hasMoreWithinLimit(NamingEnumeration results)
         throws NamingException
   {
      try
      {
         return results.hasMore();
      }
      catch (SizeLimitExceededException e)
      {
         return false;
      }
   }

   // escapes the characters that are special in a search filter value
   private static String escapeFilterValue(String value)
   {
      if (value == null)
         return null;
      // Each special character becomes a backslash followed by its two hex digits, as search
      // filters require. For example, a*(b becomes a\2a\28b. Null comes back as null.
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         switch (c)
         {
            case '\\': sb.append("\\5c"); break;
            case '*': sb.append("\\2a"); break;
            case '(': sb.append("\\28"); break;
            case ')': sb.append("\\29"); break;
            case '\0': sb.append("\\00"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public String getUserDN(String un)
   {
      // Example: jdoe with uid and ou=people,dc=example,dc=com gives
      // uid=jdoe,ou=people,dc=example,dc=com. This is returned when no lookup runs or the lookup
      // finds nothing.
      String userDN = _userAttr+"="+un+","+_usersBaseDN;

      // Do an additional lookup to get the real DN, since it may not follow
      // the same format as the primary index attribute, in case the index is
      // not in the DN.  Note we have to do this as anonymous since a real
      // bind hasn't been done yet.
      String bindDN = userDN; // (default in case the lookup below fails)

      // _lookupUserDN = whether or not we can/should do a lookup on the user
      //  to get DN
      if (_lookupUserDN)
      {
         DirContext ctx = null;
         try
         {
            // Binds anonymously with a null DN and password. The search below always uses subtree
            // scope, whatever _searchScope is, and takes the first match.
            ctx = LDAPHelper.bind(_ldapUrl, null, null, _contextFactory);
            String filter = "(&("+_userAttr+"="+escapeFilterValue(un)+"))";
            String baseDN = _usersBaseDN;
            SearchControls sc = new SearchControls();
            sc.setReturningObjFlag(false);
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration results = ctx.search(baseDN,filter,sc);
            if (results.hasMore())
            {
               SearchResult res = (SearchResult)results.next();
               bindDN = res.getName() + "," + baseDN;
            }
         }
         catch (CommunicationException e)
         {
            e.printStackTrace();
            // don't set _lookupUserDN to false in this case because it may
            // be possible to do a real lookup later
         }
         catch (NamingException e)
         {
            // Any other naming failure, such as the server refusing anonymous access, turns the
            // lookup off for the life of this instance, so later calls build the DN directly.
            _lookupUserDN = false;
            System.err.println("LDAPUserDirectory: unable to lookup user DN with anonymous access, will not try again");
            e.printStackTrace();
         }
         finally
         {
            try
            {
               if (ctx != null)
                  ctx.close();
            }
            catch (NamingException e)
            {
               e.printStackTrace();
            }
         }
      }
      return bindDN;
   }

   /**
    * This will default to true.  If for any technical reason we cannot execute
    * the lookup on a user's DN with the name as it appears in the index, then this
    * will be set to false and we will use normal DN construction methods.  If the
    * anonymous connection to the ldap server should be denied, this will be false.
    */
   private boolean _lookupUserDN = true;
   /**
    * Connection URL, search bases, and the attributes that name users and groups, all set once in
    * the constructor.
    */
   private String _ldapUrl, _usersBaseDN, _groupsBaseDN, _userAttr, _groupAttr;
   private int _searchScope;

   public static String getMessageForNamingException(NamingException e)
   {
      // Most DirectoryXcp instances built here use this as their message, so callers receive the
      // exception text rather than a short reason.
      return GenericXcp.getGenericStackTrace(e);
   }

   // right now this is the name attribute given to a person
   private String _userNameAttr = "cn";
   private String _groupNameAttr = "cn";
   private LDAPSearchFilterInfo _searchFilterInfo;
   /**
    * These two flags are shared across all calls on this instance. _bindPlain makes bind send
    * names as given, and once _bindSucceeded is true it stops the plain-name retry after a failed
    * DN bind. Neither is ever reset.
    */
   private boolean _bindPlain = false;
   private boolean _bindSucceeded = false;
   private HashSet _userNameAttribs, _groupNameAttribs;

   /**
    * Null until the constructor builds the factory, and it stays null if that fails.
    */
   private InitialContextFactory _contextFactory = null;

   /**
    * Both constructors overwrite this with their maxResults argument.
    */
   private int _maxResults = 500;
}
