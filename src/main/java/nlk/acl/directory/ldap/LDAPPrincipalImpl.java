package nlk.acl.directory.ldap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import nlk.acl.PrincipalImpl;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * An implementation of the LDAPPrincipal interface.
 *
 * This is mainly a PrincipalImpl entry with LDAP userId and fullName
 * attributes. It can also come with an extra hashtable of attributes.
 */

public class LDAPPrincipalImpl extends PrincipalImpl implements LDAPPrincipal
{
   /**
    * Instantiate an existing LDAPPrincipalImpl, without fullName
    *
    * @param principalName The PrincipalImpl name
    * @param userId        The LDAP userId attribute
    */
   public LDAPPrincipalImpl(String principalName, String userId)
   {
      // No full name here; getFullName returns null and updateHashtable stores none.
      super(principalName);
      _userId = userId;
   }

   /**
    * Instantiate an existing LDAPPrincipalImpl, with a fullName
    *
    * @param principalName The PrincipalImpl name
    * @param userId        The LDAP userId attribute
    * @param fullName      User's full name
    */
   public LDAPPrincipalImpl(String principalName, String userId, String fullName)
   {
      super(principalName);
      _userId = userId;
      _fullName = fullName;
   }

   /**
    * Instantiate an existing LDAPPrincipalImpl, allocating room for
    * at least <i>extraSpace</i> key-value pairs above and beyond the number
    * required by this class.
    *
    * @param extraSpace The extra space required in the underlying ExtHashtable
    */
   public LDAPPrincipalImpl(int extraSpace)
   {
      // Room for this class's own keys plus the caller's; for example extraSpace 3 asks for 2 + 3
      // = 5 pairs.
      super(TRANSIENT_VARIABLE_COUNT + extraSpace);
   }

   /**
    * Instantiate an existing LDAPPrincipalImpl, using the given ObjectId.
    *
    * @param objId The object id to use in constructing this object
    */
   public LDAPPrincipalImpl(ObjectId objId)
   {
      super(objId, TRANSIENT_VARIABLE_COUNT);
   }

   /**
    * Instantiate an existing LDAPPrincipalImpl, using the given ObjectId,
    * and allocating space for at least <i>extraSpace</i> key-value pairs
    * in the underlying ExtHashtable
    *
    * @param objId  The object id to use in constructing this object
    * @param extraSpace The extra space required in the underlying ExtHashtable
    */
   public LDAPPrincipalImpl(ObjectId objId, int extraSpace)
   {
      super(objId, TRANSIENT_VARIABLE_COUNT + extraSpace);
   }

   /**
    * Returns the userId of the LDAP Principal
    */
   public String getUserId()
   {
      return(_userId);
   }

   /**
    * Returns the full name of the LDAP Principal, or null if it is not
    * known
    */
   public String getFullName()
   {
      return(_fullName);
   }

   /**
     * Set a collection of additional LDAP attributes for this user
     *
     * @param attribs The LDAP attributes to store; multiple values of one
     *                attribute are joined with commas.
     */
   public void setExtraAttributes(javax.naming.directory.Attributes attribs)
                                                    throws javax.naming.NamingException
   {
     ExtHashtable tbl = new ExtHashtable();
     String key;
     StringBuilder sb = null;

     // Each attribute becomes one string: values "a" and "b" give "a,b", a single value stays as
     // is, and an attribute with no values gives an empty string.
     NamingEnumeration nenum = attribs.getIDs();
     while(nenum.hasMore()){
        key = (String) nenum.next();
        javax.naming.directory.Attribute attr0 = attribs.get(key);
        sb = new StringBuilder();
        for(int indx = 0; indx < attr0.size(); ++indx){
           if(indx > 0)
              sb.append(',');
           // Values are appended through their string form, so a null value shows up as "null".
           sb.append(attr0.get(indx));
        }
        tbl.put(key, sb.toString());
     }
     // The new table replaces any earlier one whole; attributes from a previous call are not kept.
     put(EXTRA_ATTRIBS_KEY, tbl);
    }

    /**
     * Return a collection of additional LDAP attributes for this user
     *
     * @return A hashtable whose keys are the attribute names and values are the
     * attribute values as strings
     */
    public ExtHashtable getExtraAttributes()
    {
        // Null when the container holds no table under this key, as before setExtraAttributes is
        // called.
        return((ExtHashtable)get(EXTRA_ATTRIBS_KEY));
    }

   /**
    * Updates the principal transients from the key-value container
    */
    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
      super.updateTransients();
      try {
         _userId = (String) get(USER_ID_KEY);
         // The userId is essential; a container without it cannot yield a principal.
         if(_userId == null)
            throw new EssentialFieldMissingXcp(USER_ID_KEY);

         _fullName = (String) get(FULL_NAME_KEY);
         // _fullName is not verified to be non-null, as it is ok for it to not exist
      } catch(ClassCastException e){
         // A value of the wrong type under either key is reported as a version incompatibility.
         throw new IncompatibleVersionXcp();
      }
    }

    /**
    * Updates the original key-value container from the transients
    */
    public void updateHashtable()
    {
      super.updateHashtable();
      put(USER_ID_KEY, _userId);
      // The userId is written even when null, the full name only when present, matching the reads
      // in updateTransients.
      if(_fullName != null)
      put(FULL_NAME_KEY, _fullName);
    }

    private transient String _userId;
    private transient String _fullName;

    private static final String EXTRA_ATTRIBS_KEY = "extraAttributes";

    private static final String USER_ID_KEY = "_userFriendlyName";
    private static final String FULL_NAME_KEY = "_fullName";

    /**
     * Counts the two transient fields, userId and fullName; the extra attributes key is not
     * included.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 2;
    private static final long serialVersionUID = 5412038942713693747L;
}
