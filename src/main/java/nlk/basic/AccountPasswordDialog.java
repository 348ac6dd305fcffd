/*
 * Prompts modally for an account and password, then returns which button closed the dialog and an
 * AccountPassword built from the trimmed fields. The constructor first checks the ServerInfo for
 * the given server to decide whether the email-password button is enabled. It then loads the
 * shared I18N bundle and builds the layout, so that flag must be set before buildDlg runs. The
 * email button opens a nested modal dialog for name, user id and email, then a SwingWorker posts a
 * RequestPasswordsViaEmailEvt through an EventSynchronizer off the event thread and reports the
 * reply in message boxes. Callers construct the dialog, optionally call setAccount, call showDlg,
 * then read getAccountPassword.
 */
package nlk.basic;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.RequestPasswordsViaEmailEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailRepEvt;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.SwingWorker;

/**
 * Keeps the caller's Core, Module, UserInfo and server and folder ids only to build the email
 * request; OK_SELECTED and CANCEL_SELECTED are the values showDlg returns, and the nested dialog
 * reuses them.
 */
public class AccountPasswordDialog extends CoreDialog {

    public static final int OK_SELECTED     = 1;
    public static final int CANCEL_SELECTED = 0;
    /**
     * Starts as CANCEL_SELECTED and becomes OK_SELECTED only once the OK handler's checks pass, so
     * any other way of hiding the dialog reports cancel.
     */
    private int _selection = CANCEL_SELECTED;
    /**
     * Static and created lazily by the first constructor, so every instance and the nested dialog
     * share one bundle; it must exist before buildDlg or the nested dialog read any strings.
     */
    private static I18N _i18N = null;
    /**
     * Refers to the outer dialog and owns validation message boxes, including those raised from
     * the nested email dialog.
     */
    private CoreDialog _thisDlg;
    private   Vector      _windowsToRestore;
    private   String      _message;
    private JTextField      _accountFld;
    private JPasswordField  _passwordFld;

    private JCheckBox _cacheBox;
    private Core _core;
    private Module _module;
    private UserInfo _userInfo;
    private ObjectId    _serverId;
    private ObjectId    _folderId;

    // used for email password request
    private boolean _enableEmailPassword = false;
        
    /**
     * msg may be null, in which case the bundle's defaultMessage is shown; serverID may be null,
     * which leaves the email button disabled.
     */
    public AccountPasswordDialog(
        String msg, 
        CoreWnd parent, 
        Core c, 
        Module m, 
        UserInfo uInfo, 
        ObjectId serverID, 
        ObjectId folderID) {
        super(parent);
        _core = c;
        _module = m;
        _userInfo = uInfo;
        _serverId = serverID;
        _folderId = folderID;

        // check if email password request is possible
        if ( serverID != null ) {
            // A server that the list does not know yields null and leaves the feature off.
            ServerInfo si = ServerList.getServerList().getServerInfo( serverID );
            // Enabling needs both a developer version above zero and standard authentication among
            // the server's modes; a NumberFormatException while reading these leaves the flag
            // false.
            try {
                if ( si != null ) {
                    // enable email password feature if developer version > 0
                    // and if standard authentication is available
                    _enableEmailPassword = 
                        ( si.getDeveloperVersion() > 0 ) &&
                        ( Authentication.modeSupported( si.getAuthenticationModes(),
                                                        Authentication.AUTHENTICATION_STANDARD_STR ) );
                }
            }
            catch ( NumberFormatException e ) {
                // leave password feature disabled
                e.printStackTrace();
            }
        }

        // Modal, so setVisible(true) in showDlg blocks until OK or Cancel hides the dialog.
        setModal( true );
        if (_i18N == null) {
            _i18N = new I18N( "nlk.basic.encodings.AccountPasswordDialog" );
        }

        _message = msg;

        if (_message == null) {
            _message = _i18N.getString( "defaultMessage" );
        }

        setTitle( _i18N.getString( "title" ) );

        // Saved so the anonymous listeners can name the outer dialog, since inside them this is
        // the listener.
        _thisDlg = this;
        
        // buildDlg reads _message, _i18N and _enableEmailPassword, so it must run after all three
        // are set.
        buildDlg();
        pack();
    }

    /**
     * Blocks until the dialog is hidden, then returns OK_SELECTED or CANCEL_SELECTED.
     */
    public int showDlg() {
        setVisible( true );
        return _selection;
    }

    /**
     * Trims both fields, so " user1 " becomes "user1"; _isPersisted is the inverse of the cache
     * box, so ticking the box yields a password that is not persisted. The fields always exist
     * because buildDlg runs in the constructor.
     */
    public AccountPassword getAccountPassword() {
           AccountPassword ap = new AccountPassword(
        _accountFld.getText().trim(), _passwordFld.getText().trim());
        ap._isPersisted = !_cacheBox.isSelected(); 
        return ap;
    }

    /**
     * Prefills the account field; call it before showDlg, since that call blocks.
     */
    public void setAccount(String account) {
        _accountFld.setText(account);
    }


    /**
     * Lays out a two-column grid with the message in row 0 across both columns and labels and
     * fields in columns 0 and 1 on rows 2 and 3. The cache box spans row 4, and the email button
     * and the OK/Cancel panel share row 5, anchored to opposite corners. One GridBagConstraints is
     * reused, so each add inherits every value not reset before it.
     */
    private void buildDlg() {

        // set up content pane layout
        getContentPane().setLayout( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();

        // set up components
        CoreProgressDialog.ExtendedJWrappingLabel l1 = new CoreProgressDialog.ExtendedJWrappingLabel();
        l1.setText( _message );

        JLabel l2 = new JLabel( _i18N.getString( "account" ) );
        JLabel l3 = new JLabel( _i18N.getString( "password" ) );

        _accountFld  = new JTextField();
        _passwordFld = new JPasswordField();
        _cacheBox = new  JCheckBox(_i18N.getString("cache"));
        
        // add message
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 2;
        gbc.insets = new Insets ( 13, 13, 0, 13 ); // top, left, bottom, right
        getContentPane().add( l1, gbc );
        
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets ( 10, 13, 0, 0 ); // top, left, bottom, right
        getContentPane().add( l2, gbc );
        
        gbc.gridy = 3;
        getContentPane().add( l3, gbc );

        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth= 2;
        gbc.insets = new Insets ( 10, 13, 0, 13 ); // top, left, bottom, right
        getContentPane().add(_cacheBox,gbc);
        
        // A weightx of 1 with horizontal fill lets only the text fields grow when the dialog
        // widens.
        gbc.gridy = 2;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets ( 10, 10, 0, 13 ); // top, left, bottom, right
        getContentPane().add( _accountFld, gbc );

        gbc.gridy = 3;
        getContentPane().add( _passwordFld, gbc );

        JButton okButton  = new JButton( _i18N.getString( "ok"     ) );
        JButton canButton = new JButton( _i18N.getString( "cancel" ) );
        
        okButton.setDefaultCapable( true );
        getRootPane().setDefaultButton( okButton );

        // Rejects an account or password that is empty after trimming, for example three spaces,
        // by showing a message and leaving the dialog open with _selection unchanged.
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {

                // check input
                if ( _accountFld.getText().trim().length() == 0 ) {
                    CoreOptionPane.showMessage(_thisDlg, 
                                               _i18N.getString( "invalidInputTitle" ),
                                               _i18N.getString( "invalidAccount"    ),
                                               CoreOptionPane.INFORMATION_MESSAGE );
                    return;
                }

                if ( _passwordFld.getText().trim().length() == 0 ) {

                    CoreOptionPane.showMessage(_thisDlg,
                                               _i18N.getString( "invalidInputTitle" ),
                                               _i18N.getString( "invalidPassword"   ),
                                               CoreOptionPane.INFORMATION_MESSAGE );
                    return ;
                }
                // Set before hiding so that showDlg, which resumes once the dialog is hidden,
                // returns OK.
                _selection = OK_SELECTED;

                setVisible( false );
            }
        });

        // Only hides the dialog, so _selection stays CANCEL_SELECTED.
        canButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                setVisible( false );
            }
        });

        // Always created, but enabled only when the constructor found a suitable server.
        JButton bEmailPwd = new JButton( _i18N.getString( "emailPasswordBtn" ) );
        bEmailPwd.addActionListener( new ActionListener() {

                public void actionPerformed( ActionEvent evt ) {
                    
                    // Prefilled from the caller's UserInfo; its owner is the inherited _parent,
                    // not this dialog.
                    final EmailPasswordDialog emailDlg = 
                        new EmailPasswordDialog( new AccountManagerInfo( _userInfo.getName(),
                                                                         _userInfo.getAccount(),
                                                                         _userInfo.getEmail() ),
                                                 _parent );

                    emailDlg.centerOnScreen();

                    // The nested dialog is modal, so this call blocks; its info is read before the
                    // dialog is disposed.
                    if ( emailDlg.showDlg() == OK_SELECTED ) {

                        final AccountManagerInfo ami = 
                            emailDlg.getAccountManagerInfo();

                        emailDlg.dispose();
                        System.out.println( "EmailPassword: got info:\n" + ami );

                        // worker thread requesting the passwords via email

                        SwingWorker w = new SwingWorker() {

                                // Runs off the event thread. It shows a modal progress dialog,
                                // posts the request and waits for one
                                // RequestPasswordsViaEmailRepEvt reply. Any exception is printed
                                // and leaves the result null, and the progress dialog, which is
                                // also handed to the event, is disposed either way.
                                public Object construct() {
			        
			        CoreProgressDialog dlg = new CoreProgressDialog( _i18N.getString( "gettingEmailTitle" ),
                                                                                 _i18N.getString( "gettingEmailText"  ),
                                                                                 "",
                                                                                 1,
                                                                                 AccountPasswordDialog.this );
                                        dlg.setModal( true );
                                        dlg.showDialog( 1, true );
                            
                                        ModuleEvt result = null;
                                        try {

                                            // creating password request event
                                            ModuleEvt initEvt = 
                                                new RequestPasswordsViaEmailEvt( _module,
                                                                                 _serverId,
                                                                                 _folderId,
                                                                                 ami,
                                                                                 "guest",
                                                                                 "guest",
                                                                                 dlg );

                                            // The synchronizer is given the event to post and the
                                            // reply type to expect; the reply is read with
                                            // getReplyEvent after go returns.
                                            EventSynchronizer es = new EventSynchronizer( _core, _module );
                                            es.addEventToPost( initEvt );
                                            es.addExpectedReplyEvent( new RequestPasswordsViaEmailRepEvt() );
                                            es.setNrExpectedReplies( 1 );
                                            es.setTimeout( -1 );
                                            es.go( 0L, 17 );

                                            result = es.getReplyEvent();
                                        }
                                        catch ( Exception e ) {
                                            e.printStackTrace();
                                        }

                                        dlg.dispose();
                                        return result;
                                }

                                // Reads the value construct returned via getValue and reports one
                                // of four outcomes: no reply, a reply carrying an exception, an
                                // empty result map or a non-empty one.
                                public void finished() {
                                    
			            // checking if the request failed with an exception
                                    RequestPasswordsViaEmailRepEvt evt = (RequestPasswordsViaEmailRepEvt) getValue();
		                
                                    if ( evt == null ) {
                                        CoreOptionPane.showMessage( AccountPasswordDialog.this,
                                                                    _i18N.getString( "requestEmailErrorTitle" ),
                                                                    _i18N.getString( "requestEmailErrorText" ),
                                                                    CoreOptionPane.ERROR_MESSAGE );
                                        return;
                                    }

                                    if ( evt._exception != null ) {
                                
                                        // The helper's text for the exception is appended directly
                                        // after the generic error text.
                                        String msg = _i18N.getString( "requestEmailErrorText" ) + 
                                            ResioXcpHelper.getErrorMsg( evt._exception );
                                        
                                        CoreOptionPane.showMessage( AccountPasswordDialog.this,
                                                                    _i18N.getString( "requestEmailErrorTitle" ),
                                                                    msg,
                                                                    CoreOptionPane.ERROR_MESSAGE );
                                        return;
                                    }
                                    // An empty _h means no account matched the details that were
                                    // given.
                                    if ( evt._h.isEmpty() ) {
                                        CoreOptionPane.showMessage( AccountPasswordDialog.this,
                                                                    _i18N.getString( "noEmailMatchTitle" ),
                                                                    _i18N.getString( "noEmailMatchText"  ),
                                                                    CoreOptionPane.ERROR_MESSAGE );
                                    }
                                    else {
                                        // The map's keys are formatted by keySet().toString(), for
                                        // example [acct1, acct2], and passed as the message's
                                        // single parameter.
                                        CoreOptionPane.showMessage( AccountPasswordDialog.this,
                                                                    _i18N.getString( "emailResultTitle" ),
                                                                    _i18N.getString( "emailResultText", new String[] { evt._h.keySet().toString() } ),
                                                                    CoreOptionPane.WARNING_MESSAGE );

                                    }
                                }
                            };
    
                        // Starts the worker and lets this listener return at once, while construct
                        // does the waiting on its own thread.
                        w.start();

                    }
                }
            } );

        // add buttons
        JPanel p = new JPanel( new GridBagLayout() );
        GridBagConstraints pgbc = new GridBagConstraints();

        p.add( okButton, pgbc );

        pgbc.insets = new Insets ( 0, 10, 0, 0 ); // top, left, bottom, right
        pgbc.gridx = 1;
        p.add( canButton, pgbc );

        // Row 5 holds the email button at the southwest and the button panel at the southeast;
        // fill and weight are reset so that neither button stretches.
        gbc.gridy = 5;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.insets = new Insets ( 10, 13, 13, 0 ); // top, left, bottom, right

        // set enabled state
        bEmailPwd.setEnabled( _enableEmailPassword );
        getContentPane().add( bEmailPwd, gbc );

        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.insets = new Insets ( 10, 10, 13, 13 ); // top, left, bottom, right
        getContentPane().add( p, gbc );

        pack();
    }

    // dialog to request passwords via email
    private class EmailPasswordDialog extends CoreDialog {

        /**
         * Shadows the outer _selection; only this dialog's OK handler sets it.
         */
        private int _selection = CANCEL_SELECTED;

        private JTextField _nameFld;
        private JTextField _userIdFld;
        private JTextField _emailFld;

        /**
         * The three fields start with the name, account and email from the given
         * AccountManagerInfo.
         */
        public EmailPasswordDialog( AccountManagerInfo ami, CoreWnd parent ) {

            super( parent );

            setModal( true );
            setTitle( _i18N.getString( "emailPasswordTitle" ) );

            getContentPane().setLayout( new GridBagLayout() );

            JLabel nLbl = new JLabel( _i18N.getString( "name"   ) );
            JLabel uLbl = new JLabel( _i18N.getString( "userId" ) );
            JLabel eLbl = new JLabel( _i18N.getString( "email"  ) );

            _nameFld   = new JTextField( ami._name    );
            _userIdFld = new JTextField( ami._account );
            _emailFld  = new JTextField( ami._email   );

            CoreProgressDialog.ExtendedJWrappingLabel txtLbl = new CoreProgressDialog.ExtendedJWrappingLabel();
            txtLbl.setText( _i18N.getString( "emailPasswordTxt" ) );

            JButton okBtn = new JButton( _i18N.getString( "ok" ) );
            JButton cnBtn = new JButton( _i18N.getString( "cancel" ) );

            okBtn.setDefaultCapable( true );
            getRootPane().setDefaultButton( okBtn );

            okBtn.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent evt ) {
                        // Rejects input only when all three fields are blank after trimming, so
                        // one filled field, such as just an email, is enough.
                        if ( _nameFld.getText().trim().length() == 0 &&
                             _userIdFld.getText().trim().length() == 0 &&
                             _emailFld.getText().trim().length() == 0 ) {
                            // _thisDlg is the outer dialog, so this message box is owned by it
                            // rather than by the nested dialog.
                            CoreOptionPane.showMessage( _thisDlg, 
                                                        _i18N.getString( "invalidInputTitle" ),
                                                        _i18N.getString( "acctMgrInfoEmpty"  ),
                                                        CoreOptionPane.INFORMATION_MESSAGE );
                            return;
                        }
                        _selection = OK_SELECTED;
                        setVisible( false );
                    }
                } );

            cnBtn.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent evt ) {
                            setVisible( false );
                    }
                } );


            // Uses the same two-column grid as the outer dialog, with label and field pairs on
            // rows 2 to 4 and the button panel at row 5 anchored southeast.
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = 2;
            gbc.insets = new Insets ( 13, 13, 0, 13 ); // top, left, bottom, right
            getContentPane().add( txtLbl, gbc );
        
            gbc.gridy = 2;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.gridwidth = 1;
            gbc.insets = new Insets ( 10, 13, 0, 0 ); // top, left, bottom, right
            getContentPane().add( nLbl, gbc );
        
            gbc.gridy = 3;
            getContentPane().add( uLbl, gbc );

            gbc.gridy = 4;
            getContentPane().add( eLbl, gbc );

            gbc.gridy = 2;
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets ( 10, 10, 0, 13 ); // top, left, bottom, right
            getContentPane().add( _nameFld, gbc );

            gbc.gridy = 3;
            getContentPane().add( _userIdFld, gbc );

            gbc.gridy = 4;
            getContentPane().add( _emailFld, gbc );

            // add buttons
            JPanel p = new JPanel( new GridBagLayout() );
            GridBagConstraints pgbc = new GridBagConstraints();

            p.add( okBtn, pgbc );

            pgbc.insets = new Insets ( 0, 10, 0, 0 ); // top, left, bottom, right
            pgbc.gridx = 1;
            p.add( cnBtn, pgbc );

            gbc.gridy = 5;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.SOUTHEAST;
            gbc.insets = new Insets ( 10, 13, 13, 13 ); // top, left, bottom, right
            getContentPane().add( p, gbc );

            pack();
        }

        /**
         * Builds a new AccountManagerInfo from the trimmed current field values; the caller reads
         * it after showDlg returns OK.
         */
        public AccountManagerInfo getAccountManagerInfo() {
            return new AccountManagerInfo( _nameFld.getText().trim(),
                                           _userIdFld.getText().trim(),
                                           _emailFld.getText().trim() );
        }

        /**
         * Blocks until OK or Cancel hides the dialog, then returns this dialog's own selection.
         */
        public int showDlg() {
            setVisible( true );
            return _selection;
        }
    }
}
