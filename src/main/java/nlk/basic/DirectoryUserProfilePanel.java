/*
 * Shows and edits the directory profile of the account stored under "cloud.email.address" in the
 * settings. initializeValues must run before okSelected: it shows either a no-account message or
 * the editable user panel, then starts a background lookup that authenticates through the
 * FolderFetcher and fills in given name, surname and organization on the Swing event thread. If
 * the lookup throws ResioXcp, the content is replaced by an error view whose retry button repeats
 * the lookup with a typed account and password. okSelected compares the entered values with the
 * cached ones, sends a modify request and/or a password change, and returns a
 * DirectoryUserInfoChangedEvt or throws VetoCloseException to keep the dialog open.
 */
package nlk.basic;

import core.base.Core;
import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.event.basic.DirectoryUserInfoChangedEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.profile.ProfilePanel;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.DirectoryUserInfoPanel;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

/**
 * A panel used to modify information about a directory user.
 *
 */
public class DirectoryUserProfilePanel extends ProfilePanel {

    /**
     * Creates a new instance of DirectoryUserProfilePanel.
     */
    public DirectoryUserProfilePanel(Core core, Module module, CMapSettings settings) {
        // The shared user panel is built with empty fields at once, so the component has a child
        // before initializeValues picks which view to show.
        _core = core;
        _module = module;
        _cmapSettings = settings;
        setLayout(new GridBagLayout());
        _userInfoPanel =
            new DirectoryUserInfoPanel("", "", "", "", "");
        showUserInfoPanel();
        // All directory calls below (authenticate, modify, change password, error display) go
        // through this FolderFetcher.
        _ff = new FolderFetcher(core, module);
    }
    
    /**
     * Replaces whatever this panel holds (the no-account label or the error view) with the shared
     * user panel, stretched in both directions with 13-pixel side insets; revalidate is only
     * called when visible, because a hidden panel is laid out when it is first shown.
     */
    private void showUserInfoPanel() {
    	removeAll();
    	GridBagConstraints con = new GridBagConstraints();
    	con.anchor = GridBagConstraints.NORTHWEST;
    	con.insets = new Insets(0, 13, 0, 13);
    	con.weightx = 1.0;
    	con.weighty = 1.0;
    	con.fill = GridBagConstraints.BOTH;
        add(_userInfoPanel, con);
        if (isVisible()) revalidate();
    }         

    /**
     * Implementation of method declared in super class.
     */
    public void initializeValues(CoreDialog parentDlg) {
        // Stored first because every progress dialog and error display below uses it as owner.
        _parent = parentDlg;

        _cloudEmail = (String)_cmapSettings.get("cloud.email.address");
        // With no address, the no-account view is shown and no lookup starts; okSelected then
        // returns null because the user panel is no longer a descendant.
        if (_cloudEmail == null || _cloudEmail.length() == 0) {
        	showNoCloudAccount();
            return; 
        }

        // set up user panel ASAP
        showUserInfoPanel();
    	// Resets every field so values from an earlier call do not linger while the lookup runs.
    	_userInfoPanel.setEmail(_cloudEmail);
    	_userInfoPanel.setPassword("");
    	_userInfoPanel.setFirstName("");
        _userInfoPanel.setLastName("");
    	_userInfoPanel.setOrganization("");
    	// as shown until the lookup below ends, so an early OK changes nothing
    	_firstName = _lastName = _org = "";

        // This server id is passed to every FolderFetcher call, including those in okSelected.
        _cloudServerId = new ObjectId((String)_cmapSettings.get("cloud.server.id"));

        // The lookup runs off the event thread because authentication can block; it uses an empty
        // password, and only ResioXcp is caught, with the error view built later on the event
        // thread since it creates Swing components.
        new Thread() {
            public void run() {
                try { initValuesFromLDAP(_cloudEmail, ""); }
                catch (final ResioXcp resioXcp) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() { showException(resioXcp); }
                    });
                }
            }
        }.start();

    }

    /**
     * @param acct    email address or login name
     * @param pass    password for LDAP
     */
    private void initValuesFromLDAP(String acct, String pass) throws ResioXcp {
    	// Keeps a progress dialog up during authentication and disposes it in the finally block
    	// even when ResioXcp goes to the caller. Fields change only when the principal is an
    	// LDAPPrincipal with non-null extra attributes; otherwise they stay as set before.
    	CoreProgressDialog progdlg = new CoreProgressDialog(
            _i18N.getString("initValuesTitle"), 
            _i18N.getString("initValuesText", new String[]{acct}), 
            null, 1, _parent);
        progdlg.showDialog(1, true, 2);
        try {
            Principal user = _ff.authenticateUser(_cloudServerId, acct, pass, 
                null, true, true);
            if (user instanceof LDAPPrincipal) {
                LDAPPrincipal ldapUser = (LDAPPrincipal)user;
                ExtHashtable ulist = ldapUser.getExtraAttributes();
                if (ulist != null) {
                    final String first = (String) ulist.get("givenName");
                    final String last = (String) ulist.get("sn");
                    final String org = (String) ulist.get("o");
                    // Attribute values are copied into finals and applied on the event thread; a
                    // null attribute sets the cached value to null while the panel keeps showing
                    // its blank text.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _firstName = first;
                            if (_firstName != null) _userInfoPanel.setFirstName(_firstName);
                            _lastName = last;
                            if (_lastName != null) _userInfoPanel.setLastName(_lastName);
                            _org = org;
                            if (_org != null) _userInfoPanel.setOrganization(_org);
                        }
                    });
                }
            }
        }
        finally {
            progdlg.dispose();
        }
    }

    /**
     * Replaces the content with one label in a BorderLayout panel; the panel is added with default
     * constraints.
     */
    private void showNoCloudAccount() {
        JPanel pan = new JPanel(new BorderLayout());
        pan.add(new JLabel(_i18N.getString("noCloudAccount")), BorderLayout.CENTER);

        GridBagConstraints con = new GridBagConstraints();
        con.weightx = 1.0;
        con.weighty = 1.0;
        con.fill = GridBagConstraints.BOTH;

        removeAll();
        add(pan);
        if (isVisible()) revalidate();
    }  // showNoCloudAccount

    /**
     * Builds the error view in a single column: the message at row 0, a second
     * DirectoryUserInfoPanel reduced to account and password fields and prefilled with the current
     * address at row 1, and the retry button at row 2, incrementing gridy between adds.
     */
    private void showException(final ResioXcp resioXcp) {
        JPanel pan = new JPanel(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();
        con.anchor = GridBagConstraints.NORTH;
        con.gridx = con.gridy = 0;
        con.insets = new Insets(10, 10, 0, 10);

        final JLabel errorLabel = new JLabel(_i18N.getString("problemGettingUserInfo", 
            new String[]{ResioXcpHelper.getErrorMsg(resioXcp)}));
        pan.add(errorLabel, con);

        final DirectoryUserInfoPanel userIdPasswordPanel =
            new DirectoryUserInfoPanel("", "", "", _cloudEmail, "");
        userIdPasswordPanel._confirmPassFld.setVisible(false);
        userIdPasswordPanel._confirmPassLbl.setVisible(false);
        userIdPasswordPanel._nameFld.setVisible(false);
        userIdPasswordPanel._nameLbl.setVisible(false);
        userIdPasswordPanel._nameInfoLbl.setVisible(false);
        userIdPasswordPanel._surnameFld.setVisible(false);
        userIdPasswordPanel._surnameInfoLbl.setVisible(false);
        userIdPasswordPanel._orgFld.setVisible(false);
        userIdPasswordPanel._orgLbl.setVisible(false);
        userIdPasswordPanel._orgInfoLbl.setVisible(false);
        userIdPasswordPanel._requiredLbl.setVisible(false);
        con.gridy++; pan.add(userIdPasswordPanel, con);

        JButton retryBtn = new JButton(_i18N.getString("retryBtn"));
        retryBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Account and password are read on the event thread before the worker thread
                // starts.
                final String newAcct = userIdPasswordPanel._emailFld.getText();
                final String newPwd = userIdPasswordPanel._passwordFld.getText();
                new Thread() {
                    public void run() {
                        try {
                            // If the lookup throws, the steps after it are skipped, so the main
                            // view, the settings and the stored principal are only updated for an
                            // account that authenticated; a failure only rewrites the error text
                            // so the user can edit and retry.
                            initValuesFromLDAP(newAcct, newPwd);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    _cloudEmail = newAcct;
                                    _userInfoPanel.setEmail(newAcct);
                                    showUserInfoPanel();
                                }
                            });
                            _cmapSettings.put("cloud.email.address", newAcct);
                            XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory())
                                .addPrincipal(newAcct, newPwd, _cloudServerId);
                        }
                        catch (final ResioXcp innerXcp) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() { 
                                    errorLabel.setText(_i18N.getString("problemGettingUserInfo", 
                                        new String[]{ResioXcpHelper.getErrorMsg(innerXcp)}));
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        con.gridy++; pan.add(retryBtn, con);

        removeAll();
        add(pan);
        if (isVisible()) revalidate();
    }

    /**
     * Implementation of method declared in super class.
     */
    public ModuleEvt okSelected(CoreDialog parentDlg)  throws Exception {
    	// check if it is showing existing cloud user
    	if (!isAncestorOf(_userInfoPanel)) return null;
    	
    	// read the entered user info
        String newFirst;
        String newLast;
        String newEmail;
        String newOrg;
        String newPass;
        // Any exception from the getters, including getPassword(true), is rethrown with a
        // localized message built from the original one.
        try {
	        newFirst = _userInfoPanel.getFirstName();
	        newLast = _userInfoPanel.getLastName();
	        newEmail = _userInfoPanel.getEmail();
	        newOrg = _userInfoPanel.getOrganization();
	        newPass = _userInfoPanel.getPassword(true);
        } catch (Exception ex) {
    		throw new Exception(_i18N.getString("cloudFolderUserInfoProblem", 
    				new String[]{ex.getMessage()}));
        }

        // see if we need to do any updating
        DirectoryUserInfoChangedEvt userInfoEvt = null;
        // Compares against the values cached from the lookup or the last successful save. For
        // example, if only the organization went from "" to "Sales", a modify request is sent; if
        // all four match, this step is skipped and only the password step may run.
        if (!newFirst.equals(_firstName) || !newLast.equals(_lastName) || 
        	!newEmail.equals(_cloudEmail) || !newOrg.equals(_org)) {
        	
	        CoreProgressDialog progdlg = new CoreProgressDialog(
	            _i18N.getString("modifyUserInfoTitle"), 
	            _i18N.getString("modifyUserInfoText",  new String[]{_cloudEmail}), 
	            null, 1, _parent);
	        progdlg.showDialog(1, true, 1);
	        try {
	            // The user is identified by the address held before this change, so a changed
	            // address is applied to the existing entry.
	            _ff.modifyDirectoryUser(_cloudServerId, newFirst, newLast, newEmail, newOrg, _cloudEmail, "guest", progdlg);
	            // A changed address is saved to the settings, triggers an activation warning, and
	            // sets the flag carried by the event.
	            boolean showActivationMsg = !_cloudEmail.equals(newEmail);
	            if (showActivationMsg) _cmapSettings.put("cloud.email.address", newEmail);
	
	            // update our state
	            _cloudEmail = newEmail;
	            _firstName = newFirst;
	            _lastName = newLast;
	            _org = newOrg;
	            
	            progdlg.dispose();
	            if (showActivationMsg) {
		            CoreOptionPane.showMessage(_i18N.getString("activateCloudFolderTitle"),
		                _i18N.getString("activateCloudFolderText", new String[]{newEmail}), 
		                JOptionPane.WARNING_MESSAGE);
	            }
	            
	            userInfoEvt = new DirectoryUserInfoChangedEvt(_module, newEmail, showActivationMsg);
	
	        } catch (Exception ex) {
                // On failure the cached values stay untouched, so the next OK retries the same
                // difference; the veto keeps the dialog open.
                progdlg.dispose();
	            _ff.showException(_i18N.getString("modifyUserInfoProblemTitle"), 
	                              _i18N.getString("modifyUserInfoProblemText", new String[]{_cloudEmail}),
	                              ex, false, false, _parent.getParentWnd());
	            throw new VetoCloseException();
	        }
        }
    
        // update password
        if (newPass != null) {
        	
        	// check if the current password is correct or not
        	JPasswordField oldPassword = new JPasswordField();
        	// A non-null new password means one was entered; the old one is asked for first. If
        	// that prompt is cancelled, any profile change already saved is announced by posting
        	// the pending event directly, since vetoing means it is never returned.
        	if (JOptionPane.showConfirmDialog(_userInfoPanel, oldPassword, 
        		_i18N.getString("enterExistingPassword"), 
        		JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
        		// user did not confirm the existing password
                if (userInfoEvt != null) {
                    try {
                        _core.postModuleEvt(userInfoEvt);
                    } catch (Exception postEx) {
                        postEx.printStackTrace();
                    }
                }
        		throw new VetoCloseException();
        	}

        	// change password
        	String oldPass = new String(oldPassword.getPassword());
        	// The progress dialog is built but not shown here; it is handed to the password change
        	// call.
        	CoreProgressDialog progdlg = new CoreProgressDialog(_i18N.getString("modifyUserInfoTitle"), 
        		_i18N.getString("changePasswordText", new String[]{_cloudEmail}), "", 
        		1, _parent);
        	try {
        		// Uses the new address, since the profile step above may already have changed it.
        		// A successful change with no profile change still yields an event, with the
        		// activation flag false.
        		_ff.changeDirectoryUserPassword(_cloudServerId, newEmail, oldPass, newPass, progdlg);
        		progdlg.dispose();
        		if (userInfoEvt == null) userInfoEvt = new DirectoryUserInfoChangedEvt(
                    _module, newEmail, false);
        	} catch (Exception e) {
                // As in the cancel branch, a pending profile event is posted before vetoing so a
                // saved profile change is still announced.
                progdlg.dispose();
	            _ff.showException(_i18N.getString("modifyUserInfoProblemTitle"), 
	                _i18N.getString("changePasswordProblemText", new String[]{newEmail}),
	                e, false, false, _parent.getParentWnd());
                if (userInfoEvt != null) {
                    try {
                        _core.postModuleEvt(userInfoEvt);
                    } catch (Exception postEx) {
                        postEx.printStackTrace();
                    }
                }
                throw new VetoCloseException();
        	}
        }

    	// Null when no field differed and no new password was entered.
    	return(userInfoEvt);
    }

    /**
     * Also serves as the marker okSelected checks with isAncestorOf to tell whether the editable
     * view is showing.
     */
    private DirectoryUserInfoPanel _userInfoPanel;
    private UserInfo _userInfo;
    private Module _module;
    private final Core _core;
    private final FolderFetcher _ff;
    private CMapSettings _cmapSettings;
    private CoreDialog _parent;
    /**
     * Values last read from or saved to the directory; okSelected uses them as the baseline for
     * change detection.
     */
    private String _cloudEmail, _firstName, _lastName, _org;
    private ObjectId _cloudServerId;
    private I18N _i18N = new I18N("nlk.basic.encodings.DirectoryUserProfilePanel");

}
