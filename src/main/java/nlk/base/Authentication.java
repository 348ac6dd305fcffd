/*
 * Reads the user-authentication settings from JVM system properties once, in a static initializer,
 * and offers them through static methods. The value of user.authentication decides which modes are
 * marked in a bit set, with standard mode as the fallback. The marked modes decide which
 * authenticators go into a shared list. When LDAP mode is on and the directory address and users
 * base DN are given, one LDAP user directory is built, and every lookup, login, search, account
 * creation, profile change and password change goes through it. Directory exceptions are turned
 * into ResioXcp with numeric codes. New accounts and changed email addresses also trigger an HTTPS
 * POST to an account service. The class also keeps uid and password pairs per connection object
 * and builds default ACL settings.
 */
package nlk.base;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.net.ssl.HttpsURLConnection;

import nlk.acl.directory.AccessDeniedXcp;
import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.PrincipalNotFoundXcp;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.directory.ldap.LDAPPrincipalImpl;
import nlk.acl.directory.ldap.LDAPUserDirectory;
import nlk.exception.resio.ResioXcp;

/**
 * All members are static, so the whole program shares one authentication setup, fixed when the
 * class is first loaded.
 */
public class Authentication {

    /**
     * Attribute and base DN for new accounts, passed straight to the LDAP directory constructor.
     */
    private static String _ldapUserDirectoryCreateUserAttr;
    private static String _ldapUserDirectoryCreateBaseDN;
    /**
     * Object classes given to every created entry; this stays empty unless the objectClasses
     * property is present while user creation is being set up.
     */
    private static String[] _createUserObjectClasses = new String[0];
    private static  String _ldapUserDirectoryDisplayUserAttr;
    /**
     * The single standard authenticator instance. It is added to the list when standard mode is
     * on, and getStandardAuthenticator returns it whatever the mode.
     */
    private static StandardAuthenticator _standardAuthenticator = new StandardAuthenticator();
    /**
     * Authenticators in the order the initializer adds them: standard first, then LDAP. Callers
     * only ever get a copy of this list.
     */
    private static Vector _authenticators = new Vector();
    /**
     * Stays null unless LDAP mode is on and both the IP and the users base DN were given; every
     * directory method except getUserDN checks it first.
     */
    public static LDAPUserDirectory _ud;

    private static String _ldapUserDirectoryAddress;

    // Set of enabled authentication modes, indexed by mode number.
    private transient static BitSet _bitset = new BitSet();;

    public static String _ldapUserDirectoryIP;
    /**
     * Parsed from the port string only when the directory is built; otherwise it keeps the int
     * default of 0.
     */
    public static int _ldapUserDirectoryPort;
    /**
     * Defaults to "389" when the port property is absent.
     */
    public static String _ldapUserDirectoryPortStr;
    public static String _ldapUserDirectoryUserAttr;
    public static String _ldapUserDirectoryGroupAttr;
    public static String _ldapUserDirectoryGroupsBaseDN;
    public static String _ldapUserDirectoryUsersBaseDN;
    /**
     * Kept as text and turned into an int only when the directory is constructed.
     */
    public static String _ldapUserDirectoryMaxResults;
    public static String _ldapUserDirectoryConnectionMode;
    public static String _ldapUserDirectoryKeystore;
    public static String _ldapUserDirectoryKeystorePassword;
    public static String _ldapUserDirectoryCaCert;
    /**
     * Bind DN and password used for the duplicate-mail lookup, entry creation and entry
     * modification, so those steps do not use the end user's credentials.
     */
    public static String _ldapUserDirectoryAuthId;
    public static String _ldapUserDirectoryAuthPwd;
    /**
     * Starts false and is set only from the createUsers.enable property; the initializer can clear
     * it again if a required setting is missing.
     */
    public static boolean _ldapUserDirectoryEnableCreateUsers = false;

    /**
     * Authentication modes and the property keys used to configure them.
     */
    public static transient int AUTHENTICATION_STANDARD = 0;
    /**
     * Mode numbers serve directly as bit indexes in _bitset and as the order in which
     * getModesAsString lists names.
     */
    public static transient int AUTHENTICATION_LDAP = 1;
    /**
     * Copied from AUTHENTICATION_STANDARD when the class initializes, so the fallback mode is 0.
     */
    public static transient int AUTHENTICATION_DEFAULT = AUTHENTICATION_STANDARD;
    public static transient String AUTHENTICATION_STANDARD_STR = "authentication.standard";
    public static transient String AUTHENTICATION_LDAP_STR = "authentication.ldap";
    public static transient String LDAP_USER_DIRECTORY_IP_KEY = "ldap.user.directory.ip";
    public static transient String LDAP_USER_DIRECTORY_PORT_KEY = "ldap.user.directory.port";
    public static transient String USER_AUTHENTICATION_KEY = "user.authentication";
    public static transient String LDAP_USER_DIRECTORY_USERS_BASE_DN_KEY = "ldap.user.directory.usersBaseDN";
    public static transient String LDAP_USER_DIRECTORY_GROUPS_BASE_DN_KEY = "ldap.user.directory.groupsBaseDN";
    public static transient String LDAP_USER_DIRECTORY_USER_ATTR_KEY = "ldap.user.directory.userAttr";
    public static transient String LDAP_USER_DIRECTORY_GROUP_ATTR_KEY = "ldap.user.directory.groupAttr";
    public static transient String LDAP_USER_DIRECTORY_MAX_RESULTS_KEY = "ldap.user.directory.maxResults";
    public static transient String LDAP_USER_DIRECTORY_CONNECTION_MODE_KEY = "ldap.user.directory.connection.mode";


    static {
        // These constants are declared above this block, so they already hold their values here,
        // because Java runs static initializers in textual order.
        System.out.println("Project static initializer: Checking for command line property of the form:\n" +
                "   -D" + USER_AUTHENTICATION_KEY + "=" + AUTHENTICATION_LDAP_STR + "\n" +
                "   -D" + USER_AUTHENTICATION_KEY + "=" + AUTHENTICATION_STANDARD_STR + "\n" +
                "   -D" + USER_AUTHENTICATION_KEY + "=" + AUTHENTICATION_STANDARD_STR + "," + AUTHENTICATION_LDAP_STR + "\n" +
                "   etc.");

        // The value may name several modes, e.g. "authentication.standard,authentication.ldap",
        // and each one is found by a substring search.
        String authenticationKey = System.getProperties().getProperty(USER_AUTHENTICATION_KEY);
        System.out.println("System.getProperties().getProperty (\"" + USER_AUTHENTICATION_KEY + "\") returned " + authenticationKey);

        // If a property has been supplied for this application,
        // then go ahead and
        if ((authenticationKey != null) && (!authenticationKey.equals(""))) {
            // Check which authenticator may have been requested.

            // Does the user want standard authentication?
            if (authenticationKey.indexOf(AUTHENTICATION_STANDARD_STR) >= 0) {

                System.out.println("Static initializer setting " + USER_AUTHENTICATION_KEY + " to " + modeString(AUTHENTICATION_STANDARD));
                // Because the test is indexOf, any value that contains the mode name sets the bit;
                // separators and other text are not checked.
                _bitset.set(AUTHENTICATION_STANDARD);
            }

            // Does the user want LDAP authentication?
            if (authenticationKey.indexOf(AUTHENTICATION_LDAP_STR) >= 0) {

                System.out.println("Static initializer setting " + USER_AUTHENTICATION_KEY + " to " + modeString(AUTHENTICATION_LDAP));
                // With the combined example value, both bit 0 and bit 1 end up set.
                _bitset.set(AUTHENTICATION_LDAP);

            }

        }
        // Retrieve required system properties, if present, or
        // the default properties, if the system properties are not
        // present.
        _ldapUserDirectoryIP = System.getProperties().getProperty(LDAP_USER_DIRECTORY_IP_KEY);

        // When only some LDAP properties are given, the defaults here fill in port 389, user
        // attribute uid, group attribute cn, 500 results and connection mode "normal".
        _ldapUserDirectoryPortStr = System.getProperties().getProperty(LDAP_USER_DIRECTORY_PORT_KEY, "389");

        _ldapUserDirectoryUsersBaseDN = System.getProperties().getProperty(LDAP_USER_DIRECTORY_USERS_BASE_DN_KEY);
        _ldapUserDirectoryGroupsBaseDN = System.getProperties().getProperty(LDAP_USER_DIRECTORY_GROUPS_BASE_DN_KEY);
        _ldapUserDirectoryUserAttr = System.getProperties().getProperty(LDAP_USER_DIRECTORY_USER_ATTR_KEY, "uid");
        _ldapUserDirectoryGroupAttr = System.getProperties().getProperty(LDAP_USER_DIRECTORY_GROUP_ATTR_KEY, "cn");
        _ldapUserDirectoryMaxResults = System.getProperties().getProperty(LDAP_USER_DIRECTORY_MAX_RESULTS_KEY, "500");
        _ldapUserDirectoryConnectionMode = System.getProperties().getProperty(LDAP_USER_DIRECTORY_CONNECTION_MODE_KEY, "normal");

        // Keystore and CA settings are read under pki.* keys and given only to the directory
        // constructor.
        _ldapUserDirectoryKeystore = System.getProperties().getProperty("pki.keystore");
        _ldapUserDirectoryKeystorePassword = System.getProperties().getProperty("pki.keystore.password");
        _ldapUserDirectoryCaCert = System.getProperties().getProperty("pki.ca.certificate");


        // Boolean.getBoolean is true only when the property equals "true", ignoring case; absent
        // or other values give false.
        _ldapUserDirectoryEnableCreateUsers = Boolean.getBoolean("ldap.user.directory.createUsers.enable");
        _ldapUserDirectoryAuthId = System.getProperties().getProperty("ldap.user.directory.authUserDN");
        _ldapUserDirectoryAuthPwd = System.getProperties().getProperty("ldap.user.directory.authUserPwd");

        _ldapUserDirectoryDisplayUserAttr =  System.getProperties().getProperty("ldap.user.directory.displayUserAttr");

        _ldapUserDirectoryCreateUserAttr = System.getProperties().getProperty("ldap.user.directory.createUsers.userAttr");
        _ldapUserDirectoryCreateBaseDN = System.getProperties().getProperty("ldap.user.directory.createUsers.usersBaseDN");

        // A comma-separated list, read here but used only in the user-creation checks below.
        String userClasses = System.getProperties().getProperty("ldap.user.directory.createUsers.objectClasses");

        // No recognized mode was requested; fall back to the default.
        if (_bitset.cardinality() == 0) {
            // When user.authentication was never set, authenticationKey is null and the message
            // prints "null".
            System.out.println("Since " + authenticationKey +
                    " is not a valid value, " +
                    "we will set " + USER_AUTHENTICATION_KEY + " to the default value of " +
                    modeString(AUTHENTICATION_DEFAULT));

            // After this at least one bit is set, so cardinality is never zero for the checks
            // below.
            _bitset.set(AUTHENTICATION_DEFAULT);

        }

        // The standard authenticator is added before the LDAP one, which fixes the list order.
        if (Authentication.modeSupported(AUTHENTICATION_STANDARD)) {
            _authenticators.addElement(_standardAuthenticator);
        }

        if (Authentication.modeSupported(AUTHENTICATION_LDAP)) {

            // The LDAP bit stays set even when the directory cannot be built, so
            // modeSupported(AUTHENTICATION_LDAP) can be true while _ud is still null.
            if (_ldapUserDirectoryIP == null) {

                System.out.println("Cannot start LDAP authentication because the field " + LDAP_USER_DIRECTORY_IP_KEY + " was not specified.");


            } else if (_ldapUserDirectoryUsersBaseDN == null) {

                System.out.println("Cannot start LDAP authentication because the field " + LDAP_USER_DIRECTORY_USERS_BASE_DN_KEY + " was not specified.");

            } else {

                // A port value that is not numeric throws NumberFormatException here, which fails
                // the class's initialization.
                _ldapUserDirectoryPort = new Integer(_ldapUserDirectoryPortStr).intValue();

                System.out.println("The CmapServer will attempt to authenticate LDAP users at ip address " +
                        _ldapUserDirectoryIP + " on port " + _ldapUserDirectoryPort);

                // Depth of the search below the base DNs for users and groups.
                int searchDepth = 2;

                // Default list of attributes returned by user searches.
                HashSet attrs = new HashSet();
                // These names form the attribute set handed to the directory, beside the
                // configured user and group attributes.
                attrs.add("givenName");
                attrs.add("sn");
                attrs.add("cn");
                attrs.add("mail");
                attrs.add("o");
                attrs.add("activated");
                attrs.add("skunkTestNonExistantAttrib");

                // maxResults is parsed inline; for example, the default "500" becomes 500.
                _ud = new LDAPUserDirectory(_ldapUserDirectoryIP,
                        _ldapUserDirectoryPort,
                        _ldapUserDirectoryConnectionMode,
                        _ldapUserDirectoryKeystore,
                        _ldapUserDirectoryKeystorePassword,
                        _ldapUserDirectoryCaCert,
                        _ldapUserDirectoryUsersBaseDN,
                        _ldapUserDirectoryGroupsBaseDN,
                        searchDepth,
                        _ldapUserDirectoryUserAttr,
                        _ldapUserDirectoryGroupAttr,
                        Integer.valueOf(_ldapUserDirectoryMaxResults).intValue(),
                        _ldapUserDirectoryCreateUserAttr,
                        _ldapUserDirectoryCreateBaseDN,
                        attrs,
                        _ldapUserDirectoryDisplayUserAttr);

                System.out.println("The LDAPUserDirectory object is " + _ud);

                // The LDAP authenticator wraps the same directory object that the static methods
                // below use.
                _authenticators.addElement(new LDAPAuthenticator(_ud));
            }

            // These checks also run when the directory was not built; in that case createUser
            // still stops at its _ud check.
            if (_ldapUserDirectoryEnableCreateUsers) {
                // Each missing setting is reported and clears the flag on its own, so all gaps are
                // printed, not just the first.
                if (_ldapUserDirectoryAuthId == null || _ldapUserDirectoryAuthId.trim().length() == 0) {
                    System.out.println("LDAP user creation is disabled becauses the field ldap.user.directory.authUserDN was not specified.");
                    _ldapUserDirectoryEnableCreateUsers = false;
                }
                if (_ldapUserDirectoryAuthPwd == null || _ldapUserDirectoryAuthPwd.trim().length() == 0) {
                    System.out.println("LDAP user creation is disabled becauses the field ldap.user.directory.authUserPwd was not specified.");
                    _ldapUserDirectoryEnableCreateUsers = false;
                }
                // The list is split only on commas; createUser trims each entry, so "top, person"
                // becomes "top" and "person".
                if (userClasses == null) {
                    System.out.println("LDAP user creation is disabled becauses the field ldap.user.directory.createUsers.objectClasses was not specified.");
                    _ldapUserDirectoryEnableCreateUsers = false;
                } else
                    _createUserObjectClasses = userClasses.split(",");

            }
        }
    }

    /**
     *  Does nothing; calling it makes sure the static initializer has run.
     */
    public static void init() {

    }

    /**
     *  Return true if and only if the specified mode is
     *	the only supported mode.
     *
     * @return	true if the parameter is the only supported mode,
     *	false otherwise
     */
    public static boolean onlyModeSupported(int mode) {
        // True only when exactly one bit is set and it is this one; with both modes on, it returns
        // false for either mode.
        return ((_bitset.cardinality() == 1) &&
                modeSupported(mode));
    }

    /**
     *  Return true if and only if the specified mode name is
     *	the only supported mode.
     *
     * @return	true if the parameter is the only supported mode,
     *	false otherwise
     */
    public static boolean onlyModeSupported(String mode) {
        // Compares names, not bits. With only LDAP on, getModesAsString gives
        // "authentication.ldap", so a partial name such as "ldap" also returns true.
        return ((_bitset.cardinality() == 1) &&
                modeSupported(getModesAsString(), mode));
    }


    /**
     *  Return true if the specified mode is supported, false
     *	otherwise.
     *
     * @return	true if the parameter is supported mode,
     *	false otherwise
     */
    public static boolean modeSupported(int mode) {
        // BitSet.get gives false for any index that was never set; a negative mode throws
        // IndexOutOfBoundsException.
        return _bitset.get(mode);
    }


    /**
     *  Return true if and only if the string name
     * of the specified mode is found in <code>stringSet</code>.
     * This method returns true if stringSet.indexOf(mode) >= 0.
     *
     * @return	true if the specified mode is found, false otherwise
     */
    public static boolean modeSupported(String stringSet, String mode) {
        if (stringSet == null) {
            // The exception message names which argument was null.
            throw new NullPointerException("stringSet");
        } else if (mode == null) {
            throw new NullPointerException("modeStr");
        }

        // Plain substring match.
        if (stringSet.indexOf(mode) >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Sets only the bit. The authenticator list built at class load is not changed, so
     * getEnabledAuthenticators does not show the new mode.
     */
    public static void includeMode(int mode) {
        _bitset.set(mode);
    }


    /**
     *  Return the name of the specified mode.
     *
     * @return	the name of the specified mode
     */
    public static String modeString(int mode) {
        if (mode == AUTHENTICATION_STANDARD) {
            return AUTHENTICATION_STANDARD_STR;
        }
        if (mode == AUTHENTICATION_LDAP) {
            return AUTHENTICATION_LDAP_STR;
        } else {
            // Any number other than the two known modes maps to an empty name.
            return "";
        }
    }


    /*
	 *  Return the names of all of the supported modes.
	 *
	 * @return	the names of all of the supported modes, separated by a comma
	 */
    public static String getModesAsString() {
        // Names come out in mode order. With both bits set the result is
        // "authentication.standard,authentication.ldap"; with none set it is empty.
        StringBuffer result = new StringBuffer();

        if (modeSupported(AUTHENTICATION_STANDARD)) {

            if (result.length() > 0) {
                // comma separated
                result.append(",");
            }
            result.append(AUTHENTICATION_STANDARD_STR);
        }

        if (modeSupported(AUTHENTICATION_LDAP)) {

            if (result.length() > 0) {
                // comma separated
                result.append(",");
            }
            result.append(AUTHENTICATION_LDAP_STR);
        }

        return result.toString();
    }


    public static Vector getEnabledAuthenticators() {

        // Vector.clone is a shallow copy: callers can add or remove entries freely, but the
        // authenticator objects inside are shared.
        return (Vector) _authenticators.clone();
    }


    public static StandardAuthenticator getStandardAuthenticator() {

        return _standardAuthenticator;
    }


    /**
     * Create a user in the system.
     *
     * @param uid User id of the new user.
     * @param pwd Password of the new user.
     * @param givenName Given name.
     * @param sn Surname.
     * @param mail E-mail address.
     * @param organization Organization, may be null or empty.
     */
    public static Principal createUser(String uid, String pwd,
                                       String givenName, String sn, String mail, String organization)
            throws ResioXcp {
        // Account creation needs both a built directory and creation enabled; each failure throws
        // code 60 with its own message.
        if (_ud == null) {
            throw new ResioXcp(60, "LDAP directory API not initialized.");
        }

        if (!_ldapUserDirectoryEnableCreateUsers)
            throw new ResioXcp(60, "LDAP user creation is not enabled");


        // Check if user already exists.
        try {
            // The lookup uses the mail value as the principal name. If it returns normally, a
            // matching entry already exists and creation stops with code 119 carrying the mail.
            _ud.getPrincipal(mail, _ldapUserDirectoryAuthId, _ldapUserDirectoryAuthPwd);
            // Found a matching user - throw an exception.
            throw new ResioXcp(119, mail);

        } catch (PrincipalNotFoundXcp pnfe) {
            // Do nothing - this is expected.
        } catch (DirectoryXcp de) {
            // Any other directory failure during the duplicate check becomes code 56, and nothing
            // is created.
            throw new ResioXcp(56, de);
        }


        // Create attributes from specified parameters
        BasicAttributes attrs = new BasicAttributes();

        attrs.put("givenName", givenName);
        attrs.put("sn", sn);
        // The common name is the given name and surname joined by one space, e.g. "A" and "B" give
        // "A B"; it also names the returned principal.
        String cn = givenName + " " + sn;
        attrs.put("cn", cn);
        attrs.put("mail", mail);

        // Organization is left out entirely when null or blank, so no empty "o" attribute is
        // written.
        if (organization != null && organization.trim().length() > 0) {
            attrs.put("o", organization);
        }

        // Set object classes
        BasicAttribute oc = new BasicAttribute("objectClass");

        // Every configured object class goes into one multi-valued objectClass attribute.
        for (int i = 0; i < _createUserObjectClasses.length; i++)
            oc.add(_createUserObjectClasses[i].trim());

        attrs.put(oc);


        try {
            // The entry is written first and the confirmation request is sent after it. If the
            // request fails, the entry already exists and the caller gets code 100.
            String principal =
                    _ud.createUser(uid, pwd, attrs, _ldapUserDirectoryAuthId, _ldapUserDirectoryAuthPwd);

            // Ask the user to confirm the account
            confirmUserEmail(uid, true);

            return new LDAPPrincipalImpl(principal, uid, cn);

        } catch (DirectoryXcp de) {
            // DirectoryXcp is caught first and gives code 56; any other exception, including those
            // from the HTTPS request, gives code 100.
            throw new ResioXcp(56, de);
        } catch (Exception e) {
            throw new ResioXcp(100, e, "Problem confirming email address");
        }

    }

    /**
     * Logs in with the given credentials, then takes the uid from the returned principal name and
     * asks for a new-account confirmation again.
     */
    public static void confirmUserEmail(String caUid, String capwd) throws ResioXcp {
        Principal principal = Authentication.authenticateUser(caUid, capwd);
        String eduPersonPrincipalName = principal.getName();

        if (eduPersonPrincipalName.startsWith("uid=")) {
            // For a name like "uid=abc,ou=people,dc=x" the uid is "abc". A name with no comma
            // makes indexOf return -1, the substring call throws, and this becomes code 100.
            int uidEnd = eduPersonPrincipalName.indexOf(",");
            try {
                String uid = eduPersonPrincipalName.substring("uid=".length(), uidEnd);
                Authentication.confirmUserEmail(uid, true);
            } catch (Exception e) {
                throw new ResioXcp(100, e, "Problem confirming email address");
            }
        } else {
            // A principal name that does not start with "uid=" cannot be parsed and is reported as
            // code 100.
            throw new ResioXcp(100, "problem parsing uid from " + eduPersonPrincipalName);
        }
    }

    //////////////////////////////////////////////
    public static final String CONFIRM_EMAIL_URL_PREFIX = "https://accounts.example/ums/rest/users/";
    /**
     * One of these suffixes is appended after the uid, picking the new-account or changed-email
     * confirmation.
     */
    public static final String CONFIRM_NEW_EMAIL_SUFFIX = "/validate/new";
    public static final String CONFIRM_MODIFY_EMAIL_SUFFIX = "/validate/update";
    //////////////////////////////////////////////

    /*
     * Ask the account service to send the user a confirmation email
     */
    private static void confirmUserEmail(String idpUid, boolean isNew) throws Exception {

        // New accounts use the "/validate/new" path; changed addresses use "/validate/update".
        String actionSuffix = CONFIRM_NEW_EMAIL_SUFFIX;
        if (!isNew)
            actionSuffix = CONFIRM_MODIFY_EMAIL_SUFFIX;

        // The uid is put between prefix and suffix exactly as given; for uid "abc" the path ends
        // in "abc/validate/new".
        URL url = new URL(CONFIRM_EMAIL_URL_PREFIX + idpUid + actionSuffix);
        // The cast holds because the prefix uses the https scheme.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setRequestMethod("POST");

        // No request body is written; calling getInputStream below sends the POST, and an error
        // status makes it throw IOException.
        connection.setDoOutput(true);
        connection.setAllowUserInteraction(false);

        // Each response line is echoed to standard output, and the reader is closed in the finally
        // block even when reading fails.
        BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        try {
            String line = null;
            while ((line = input.readLine()) != null) {
                // Echo the response.
                System.out.println(line);
            }
        } finally {
            input.close();
        }

    }

    /**
     * Changing a profile also needs creation enabled. The caller's own credentials are checked
     * first, so a wrong password fails with code 55 before anything is changed.
     */
    public static Principal modifyUser(String caUid, String capwd,
                                       String givenName, String sn, String mail, String organization)
            throws ResioXcp {
        if (_ud == null) {
            throw new ResioXcp(60, "LDAP directory API not initialized.");
        }

        if (!_ldapUserDirectoryEnableCreateUsers)
            throw new ResioXcp(60, "LDAP user creation is not enabled");

        Principal principal = Authentication.authenticateUser(caUid, capwd);

        boolean isNewEmail = false;
        if (principal instanceof LDAPPrincipal) {
            // The stored mail comes from the principal's extra attributes. A different new value
            // marks the change as a new email; when the old value is missing, the change is
            // treated as no email change.
            String uigemail = (String) ((LDAPPrincipal) principal).getExtraAttributes().get("mail");
            if (uigemail != null) {
                isNewEmail = !mail.equals(uigemail);
            } else {
                System.err.println("modifyUser: unable to determine if email address changed -- old email address is null");
            }
        } else {
            System.err.println("modifyUser: unable to determine if email address changed -- principal is not LDAPPrincipal");
        }

        ArrayList modItems = new ArrayList();
        // Each of the five attributes is replaced outright, not merged, so the call sets every
        // field anew.
        modItems.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("givenName", givenName)));
        modItems.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("sn", sn)));
        String cn = givenName + " " + sn;
        modItems.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("cn", cn)));
        modItems.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("mail", mail)));
        modItems.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("o", organization)));

        if (isNewEmail) {
            // A changed email also sets activated to "FALSE" in the same modification, so the
            // account must confirm the new address again.
            modItems.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("activated", "FALSE")));
        }

        try {
            // The entry is found by caUid and changed with the bind credentials, not the user's
            // own.
            String newPrincipal = _ud.modifyUser(caUid, _ldapUserDirectoryAuthId, _ldapUserDirectoryAuthPwd, (ModificationItem[]) modItems.toArray(new ModificationItem[0]));

            // The confirmation request goes out only after the directory change succeeded, and it
            // uses the uid parsed from the authenticated principal name, not caUid.
            if (isNewEmail) {
                String eduPersonPrincipalName = principal.getName();
                if (eduPersonPrincipalName.startsWith("uid=")) {
                    int uidEnd = eduPersonPrincipalName.indexOf(",");
                    try {
                        String uid = eduPersonPrincipalName.substring("uid=".length(), uidEnd);
                        Authentication.confirmUserEmail(uid, false);
                    } catch (Exception e) {
                        throw new ResioXcp(100, e, "Problem sending confirmation email");
                    }
                } else {
                    // When the uid cannot be parsed, only a message is logged; the modification
                    // stays and no exception is thrown.
                    System.err.println("modifyUser: could not send confirmation email -- problem extrating uid from " + eduPersonPrincipalName);
                }
            }

            // The returned principal uses the name the directory gave back and the new common
            // name.
            return new LDAPPrincipalImpl(newPrincipal, caUid, cn);

        } catch (DirectoryXcp de) {
            throw new ResioXcp(56, de);
        }
    }

    /**
     * Password changes are also gated on the creation flag. The old password is passed to the
     * directory, and directory failures become code 56.
     */
    public static void changeUserPassword(String caUid, String oldPassword, String newPassword) throws ResioXcp {
        if (_ud == null) {
            throw new ResioXcp(60, "LDAP directory API not initialized.");
        }

        if (!_ldapUserDirectoryEnableCreateUsers)
            throw new ResioXcp(60, "LDAP user creation is not enabled");

        try {
            _ud.changeUserPassword(caUid, oldPassword, newPassword);
        } catch (DirectoryXcp de) {
            throw new ResioXcp(56, de);
        }

    }

    /**
     * Get the Principal for a specified user.
     *
     * @param principalName Distringuished name of user to retrieve principal for.
     *	@param authId Distringuished name of user to authenticate.
     *	@param authPwd Credentials of user to authenticate.
     *
     */
    public static Principal getPrincipal(String principalName, String authId, String authPwd)
            throws ResioXcp {
        // Not found becomes code 59, access denied code 55, and any other directory failure code
        // 56.
        if (_ud == null) {
            throw new ResioXcp(60, "LDAP directory API not initialized.");
        }

        try {
            return _ud.getPrincipal(principalName, authId, authPwd);
        } catch (PrincipalNotFoundXcp pnfe) {
            throw new ResioXcp(59, pnfe);
        } catch (AccessDeniedXcp ade) {
            throw new ResioXcp(55, ade);
        } catch (DirectoryXcp de) {
            throw new ResioXcp(56, de);
        }

    }


    /**
     * Authenticate a user.
     *
     * @param authId Distringuished name of user to authenticate.
     *	@param authPwd Credentials of user to authenticate.
     */
    public static Principal authenticateUser(String authId, String authPwd)
            throws ResioXcp {
        // A rejected login gives code 55 and other directory failures code 56, so callers can tell
        // bad credentials from directory trouble.
        if (_ud == null) {
            throw new ResioXcp(60, "LDAP directory API not initialized.");
        }

        try {
            return _ud.authenticateUser(authId, authPwd);
        } catch (AccessDeniedXcp ade) {
            throw new ResioXcp(55, ade);
        } catch (DirectoryXcp de) {
            throw new ResioXcp(56, de);
        }
    }


    /**
     * Search for principals.
     *
     * @param filter For constructing search filter.
     *	@param authId Distringuished name of user to authenticate.
     *	@param authPwd Credentials of user to authenticate.
     */
    public static Enumeration getPrincipals(SearchFilter filter, String authId, String authPwd)
            throws ResioXcp {
        // The SearchFilter is passed on unchanged and the directory's enumeration is returned as
        // is.
        if (_ud == null) {
            throw new ResioXcp(60, "LDAP directory API not initialized.");
        }

        try {
            return _ud.getPrincipals(filter, authId, authPwd);
        } catch (AccessDeniedXcp ade) {
            throw new ResioXcp(55, ade);
        } catch (DirectoryXcp de) {
            throw new ResioXcp(56, de);
        }
    }



    /**
     * Get Filter info.
     */
    public static SearchFilterInfo getSearchFilterInfo() {
        // Returns null instead of throwing when LDAP is not set up, so callers must check for
        // null.
        if (_ud == null) {
            return null;
        }

        return _ud.getSearchFilterInfo();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // Store uids and pwds under a connection object
    // _uidsPwds :
    //  Hashtable to store LDAP uids and passwords.
    //  Key for this Hashtable is Connection object.
    // 	Each entry in the hashtable is a vector of principals.
    //  The actual principal object is a vector of 2 Strings - uid and pwd.
    private static Hashtable _uidsPwds = new Hashtable();
    /**
     * Only LDAP principals are recorded; others are silently ignored. Each call appends one
     * two-element Vector holding uid then password, and repeated calls for the same uid add
     * duplicate entries.
     */
    public static void addUidsPwds(Object connection, Principal principal, String uid, String pwd) {
        if (!(principal instanceof LDAPPrincipal))
            return;

        // The first pair for a connection creates that connection's list.
        Vector v = (Vector) _uidsPwds.get(connection);
        if (v == null) {
            v = new Vector();
            _uidsPwds.put(connection, v);
        }

        Vector v2 = new Vector();
        v2.addElement(uid);
        v2.addElement(pwd);

        v.addElement(v2);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static void deleteUidsPwds(Object connection) {

        // The whole list for the connection is removed at once. Only the uids, element 0 of each
        // pair, are printed; passwords are never printed.
        Vector v = (Vector) _uidsPwds.remove(connection);
        if (v != null) {
            // The size is taken after the removal, so it counts the connections still stored; e.g.
            // 1 prints the "one entry left" message.
            int size = _uidsPwds.size();
            System.out.print("Authentication::deleteUidsPwds: Just removed entry {");
            Enumeration principals = v.elements();
            while (principals.hasMoreElements()) {
                Vector in = (Vector) principals.nextElement();
                System.out.print(in.elementAt(0));
                if (principals.hasMoreElements()) {
                    System.out.print(",");
                }
            }
            System.out.println("} with key " + connection);
            if (size == 1) {

                System.out.println("Authentication::deleteUidsPwds: There is one entry left in the _uidsPwds Hashtable");
            } else {

                System.out.println("Authentication::deleteUidsPwds: There are " + size +
                        " entries left in the _uidsPwds Hashtable");
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static String getUserDN(String uid) {
        // No _ud check is made here, so this needs the LDAP directory to have been built.
        return _ud.getUserDN(uid);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static Enumeration getUidsPwds(Object connection) {

        // An unknown connection yields an empty enumeration rather than null.
        Vector v = (Vector) _uidsPwds.get(connection);
        if (v == null) {
            v = new Vector();
        }

        return v.elements();
    }


    ////////////////////////////////////////////////////////////////
    public static ProjectAclInfo createDefaultRootLevel1ProjectAclInfo() {
        // A fresh Vector is made for each entry, so the admin and read lists are never shared.
        // Level 1 gives the owner admin rights and guest read rights, and does not inherit.
        ProjectAclInfo info = new ProjectAclInfo();

        Vector ucp = new Vector();
        ucp.addElement("admin");
        info.addEntry("dummy_owner", "dummy_owner", ucp);
        ucp = new Vector();
        ucp.addElement("read");
        info.addEntry("guest", "guest", ucp);
        info.setInherit(false);

        return info;
    }
    ////////////////////////////////////////////////////////////////
    public static ProjectAclInfo createDefaultRootLevel2ProjectAclInfo() {
        // Level 2 grants only the owner admin rights and inherits, so any further rights come from
        // the parent level.
        ProjectAclInfo info = new ProjectAclInfo();

        Vector ucp = new Vector();
        ucp.addElement("admin");
        info.addEntry("dummy_owner", "dummy_owner", ucp);
        info.setInherit(true);

        return info;
    }

    /**
     * Launching this class initializes it first, so running it only prints the authentication
     * setup done by the static initializer.
     */
    public static void main(String args[]) {

    }
}
