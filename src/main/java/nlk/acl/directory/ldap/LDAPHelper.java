package nlk.acl.directory.ldap;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.spi.DirObjectFactory;
import javax.naming.spi.InitialContextFactory;

import nlk.acl.PrincipalImpl;
import nlk.acl.directory.SearchFilter;

/**
 * Connections to an LDAP server, and search filters for it.
 */
public class LDAPHelper
{
   /**
    * Connects to the directory at url (e.g. "ldap://localhost:389"), bound as dn with the
    * password pw, or anonymously when dn is null. The connection is made by f when one is given,
    * else by the JDK's LDAP provider. It is an LdapContext, and group entries read through it
    * with their object come back as java.security.acl.Group objects (see GroupFactory).
    */
   public static DirContext bind(String url, String dn, String pw, InitialContextFactory f)
         throws NamingException
   {
      Hashtable env = new Hashtable();
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL, url);
      env.put(Context.OBJECT_FACTORIES, GroupFactory.class.getName());
      if (dn == null)
         env.put(Context.SECURITY_AUTHENTICATION, "none");
      else
      {
         env.put(Context.SECURITY_AUTHENTICATION, "simple");
         env.put(Context.SECURITY_PRINCIPAL, dn);
         env.put(Context.SECURITY_CREDENTIALS, pw);
      }
      if (f == null)
         return new InitialLdapContext(env, null);
      return (DirContext) f.getInitialContext(env);
   }

   /**
    * The RFC 2254 filter for the filter's "userId": an entry matches when any of the attributes
    * equals the value, in which '*' stands for any run of characters, e.g. "(|(cn=Ann*)(sn=Ann*))".
    * Empty when no userId is given; the other keys are left to the caller.
    */
   public static String toRFC2254FilterString(SearchFilter sf, Set attrs)
   {
      String value = (String) sf.get("userId");
      if (value == null || value.length() == 0)
         return "";

      StringBuilder v = new StringBuilder();
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         switch (c)
         {
            case '\\': v.append("\\5c"); break;
            case '(': v.append("\\28"); break;
            case ')': v.append("\\29"); break;
            case '\0': v.append("\\00"); break;
            default: v.append(c);
         }
      }

      StringBuilder sb = new StringBuilder("(|");
      for (Iterator it = attrs.iterator(); it.hasNext(); )
         sb.append('(').append(it.next()).append('=').append(v).append(')');
      return sb.append(')').toString();
   }

   /**
    * Makes a Group of each entry of the object class groupOfNames or groupOfUniqueNames, with the
    * members the entry lists. JNDI calls it for the objects that lookups and searches return.
    */
   public static class GroupFactory implements DirObjectFactory
   {
      public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env,
            Attributes attrs) throws Exception
      {
         if (!(obj instanceof Context) || attrs == null || !isGroupEntry(attrs.get("objectClass")))
            return null;

         EntryGroup group = new EntryGroup(((Context) obj).getNameInNamespace());
         group.addDNs(attrs.get("member"));
         group.addDNs(attrs.get("uniqueMember"));
         return group;
      }

      public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env)
      {
         return null;
      }

      private static boolean isGroupEntry(Attribute objectClass) throws NamingException
      {
         for (int i = 0; objectClass != null && i < objectClass.size(); i++)
         {
            String oc = String.valueOf(objectClass.get(i));
            if (oc.equalsIgnoreCase("groupOfNames") || oc.equalsIgnoreCase("groupOfUniqueNames"))
               return true;
         }
         return false;
      }
   }

   /**
    * A group entry as read from the directory: its DN and the DNs of its members. The directory
    * keeps the members, so they are not changed here.
    */
   static class EntryGroup implements Group
   {
      EntryGroup(String dn)
      {
         _dn = dn;
      }

      void addDNs(Attribute dns) throws NamingException
      {
         for (int i = 0; dns != null && i < dns.size(); i++)
            _memberDNs.add(String.valueOf(dns.get(i)));
      }

      public String getName()
      {
         return _dn;
      }

      // DNs are compared as names, so case and spaces around the commas do not matter
      public boolean isMember(Principal member)
      {
         try
         {
            LdapName name = new LdapName(member.getName());
            for (int i = 0; i < _memberDNs.size(); i++)
               if (name.equals(new LdapName((String) _memberDNs.get(i))))
                  return true;
         }
         catch (InvalidNameException e)
         {
         }
         return false;
      }

      public Enumeration members()
      {
         Vector v = new Vector();
         for (int i = 0; i < _memberDNs.size(); i++)
            v.add(new PrincipalImpl((String) _memberDNs.get(i)));
         return v.elements();
      }

      public boolean addMember(Principal user)
      {
         throw new UnsupportedOperationException("the directory keeps the members");
      }

      public boolean removeMember(Principal user)
      {
         throw new UnsupportedOperationException("the directory keeps the members");
      }

      private String _dn;
      private Vector _memberDNs = new Vector();
   }
}
