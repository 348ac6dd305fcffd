/*
 * Builds and runs a compose window for posting a message, or a reply, to the DT shown in a
 * DTPanel. The window has sender fields, an anonymous option, a spell-checkable body and a bar of
 * resource attachments. initialize must run before showWnd, because showWnd reads the DT window,
 * properties and widgets that initialize sets up; showWnd then resolves the sender into _dtUser
 * from stored settings or a credentials dialog. OK checks the subject and hands message, subject,
 * attachments and reply id to a DeliverRequest thread, which merges edited sender fields into
 * _dtUser, posts, announces the new message with a module event and refreshes the DT window.
 * Choosing attachments and spell checking also run on threads of their own and reach other modules
 * through posted events.
 */
package nlk.dtclient.gui.windows;

import core.base.Core;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.dtclient.HumanReadableErrorMessage;
import nlk.dtclient.UserIdPassword;
import nlk.dtclient.gui.DTDropTargetListener;
import nlk.dtclient.gui.components.AttachmentsMenuBar;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.panels.SpchkableTextPane;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.event.dt.NewMsgAddedToDTEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.spellChecker.SpellCheckReqEvt;
import nlk.exception.dt.DTXcp;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * Both OK and Cancel end in doClose, which hides the window and asks the core to destroy it. Any
 * posting continues afterwards on a DeliverRequest thread that still reads this window's sender
 * fields and shares _dtUser with it.
 */
public class ComposeMessageWnd extends CoreWnd {
    
    /**
     * Background poster started once for each confirmed OK. It runs after the window has been
     * hidden and destroyed, so the message, subject, attachments and parent id are captured at
     * construction, while the sender user id and name are read from the text fields inside run.
     */
    private class DeliverRequest extends Thread {
        
        private String _msg;
        private String _subject;
        /**
         * Holds the attachments Hashtable taken from the attachments bar, passed to postMessage as
         * it is.
         */
        private Serializable _attachments;
        /**
         * Message id of the message being replied to, or null for a new message, since getReplyId
         * stays null unless setReplyId ran.
         */
        private String _parentId;
        
        public DeliverRequest(String msg, String subject, Serializable attachments, String parentId) {
            _msg = msg;
            _subject = subject;
            _attachments = attachments;
            _parentId = parentId;
        }
        
        
        /**
         * Resolves the posting identity first, then posts inside a loop that repeats only when a
         * DTXcp leads to fresh credentials.
         */
        public void run() {
            
            // Anonymous posting is allowed only when the DT properties do not demand registration;
            // the REGISTRATION_REQUIRED case below can narrow this further during a retry.
            boolean allowAnonymous = !_properties.isRegistrationRequired();
            
            // With a known user, the edited From fields override it; a blank field, or one equal
            // to the current value, counts as unchanged and is set to null here.
            if(_dtUser != null) {
                String userId = getFromUserId().trim();
                String fullName = null;
                if (!userId.equals("")  && !(_dtUser.getUserId().equals(userId))) {
                    // A changed user id is stored in the app settings paired with the existing
                    // password, so later lookups through getDefaultUser pick it up.
                    UserIdPassword userIdPassword = new UserIdPassword(userId, _dtUser.getPassword());
                    CMapSettings appSettings = (CMapSettings) _core.getAppSettings();
                    appSettings.put("nlk.dtclient.UserIdPassword", userIdPassword);
                } else {
                    userId = null;
                }
                
                fullName = getFromName().trim();
                if (!fullName.equals("") &&  !(_dtUser.getFullName().equals(fullName))) {
                    // A changed name is written into the shared user info settings as well as used
                    // for this post.
                    UserInfo.getUserInfo((CMapSettings) _core.getAppSettings()).setName(fullName);
                }  else {
                    fullName = null;
                }
                
                // A new authenticator is built only when something changed, with the unchanged
                // part taken from the old user. For example, an unchanged id and the name changed
                // to Ann give the old id, old password, Ann and the old email.
                if (fullName != null || userId != null) {
                    if (userId == null) {
                        userId = _dtUser.getUserId();
                    }
                    
                    if (fullName == null) {
                        fullName = _dtUser.getFullName();
                    }
                    
                    _dtUser = new DTUserAuthenticator(userId, _dtUser.getPassword(), fullName, _dtUser.getEmail());
                }
            } else if (!allowAnonymous) {
                _dtUser = getCredentials(false);
            } else if (_dtUser == null) {
                _dtUser = new DTUserAuthenticator("anonymous", "", "", "");
            } 
            
            // A null message body skips posting entirely.
            if (_msg != null) {
                // retry is cleared at the start of every pass, so the loop ends unless the DTXcp
                // handler sets it again.
                boolean retry = true;
                while (retry) {
                    retry = false;
                    try {
                        
                        // A missing or empty full name is replaced by the user id, so the post
                        // carries a display name. For example, id jdoe with an empty name posts as
                        // jdoe.
                        if (_dtUser.getFullName() == null || _dtUser.getFullName().equalsIgnoreCase("")) {
                            _dtUser = new DTUserAuthenticator(_dtUser.getUserId(),_dtUser.getPassword(),_dtUser.getUserId(),_dtUser.getEmail());
                        }
                        // The checkbox picks a fixed anonymous identity only while anonymous
                        // posting is allowed; otherwise _dtUser is used even if the box is ticked.
                        DTUserAuthenticator user = _sendAsAnonymous.isSelected() && allowAnonymous ? new DTUserAuthenticator("anonymous", "", "anonymous", "") : _dtUser;
                        _dtPanel.getDT().postMessage(_subject, _msg, _attachments, user,_parentId);
                        
                        // This sender identity, built from the poster actually used, serves to
                        // look the posted message back up.
                        DTUser sender = new DTUser(user.getUserId(), user.getFullName());
                        
                        // postMessage gives no message id back, so headers are fetched with a
                        // filter on this sender and the id is taken from those results.
                        MessageHeader mhString[] = _dtPanel.getDT().getHeaders(new Filter(sender,0L));
                        
                        String gotId = "";
                        // Only the last header's id survives the loop; with an empty array gotId
                        // stays the empty string.
                        for(int i = 0 ; i<mhString.length;i++)
                        {
                            gotId = mhString[i].getMsgId();
                        }

                        // Announces the post to other modules. A failure to deliver the event is
                        // printed and does not stop the console output or the DT refresh.
                        NewMsgAddedToDTEvt evt = new NewMsgAddedToDTEvt();
                        evt._msgId = gotId; //MessageId taken from the last header
                        evt._subject = _subject; //Subject of message
                        evt._userId = user.getUserId(); //UserId of the user who posted
                        evt._userName = user.getFullName(); //Name of the user who posted
                        evt._messageText = _msg; //The posted message itself
                        evt._dtResourceInfo = _dtPanel.getDT().getResourceInfo();
                        try {
                            _dtWnd.getCoreRef().postModuleEvt(evt);
                        } catch (EvtHandlersFailedXcp ex) {
                            ex.printStackTrace();
                        } catch (InvalidParameterXcp ex) {
                            ex.printStackTrace();
                        }

                        //Print to the terminal
                        System.out.println("\n%%% DT: New message posted");
                        System.out.println("\tResourceInfo: "+evt._dtResourceInfo);
                        System.out.println("\tMsgId: "+evt._msgId);
                        System.out.println("\tSubject: "+evt._subject);
                        System.out.println("\tUserID: "+evt._userId);
                        System.out.println("\tUserName: "+evt._userName);
                        System.out.println("\tMessage: "+evt._messageText);
                        System.out.println("%%% DT: New message posted finish\n");

                        // Refreshes the DT window so the new message shows there.
                        _dtWnd.updateDT();
                        
                    } catch (DTXcp dTEx) {
                        // The warning text takes the DT resource name and a readable form of the
                        // error as its two arguments.
                        String[] s = new String[2];
                        s[0] = _dtPanel.getResourceInfo().getResourceName();
                        s[1] = HumanReadableErrorMessage.getHumanReadableMessage(dTEx);
                        CoreOptionPane.showMessage(
                                _dtWnd ,
                                _I18N.getString("noAccessDT_title"),
                                _I18N.getString("noAccessDT", s),
                                JOptionPane.WARNING_MESSAGE
                                );
                        try {
                            // After any posting error it is the DT window, not this compose
                            // window, that is destroyed, and this happens before the retry
                            // decision.
                            _dtWnd.getCoreRef().destroyWnd(_dtWnd);
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                        
                        
                        // Only REGISTRATION_REQUIRED and CREDENTIALS_REFUSED lead to a credentials
                        // prompt and another pass of the loop. Every other code ends the thread
                        // after the warning. A cancelled dialog gives null and also ends the
                        // thread without a retry.
                        switch (dTEx.getCode()) {
                            // REGISTRATION_REQUIRED also forbids anonymous posting for the prompt
                            // and for the checkbox test on the retry.
                            case DTXcp.REGISTRATION_REQUIRED:
                                allowAnonymous = false;
                                _dtUser = getCredentials(allowAnonymous);
                                if (_dtUser == null) {
                                    break;
                                }
                                retry = true;
                                break;
                            case DTXcp.CREDENTIALS_REFUSED:
                                _dtUser = getCredentials(allowAnonymous);
                                if (_dtUser == null) {
                                    break;
                                }
                                retry = true;
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Return codes kept in returnStatus by doClose; RET_CANCEL is the value until OK passes the
     * subject check.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    
    public static final String WND_NAME = "ComposeMessageWnd";
    
    private static final boolean debug = false;
    
//GUI Elements    
    private JPanel _messagePanel;
    private JPanel _headerPanel;
    private JPanel _buttonPanel;
    /**
     * When selected, the From fields are disabled and DeliverRequest posts anonymously, provided
     * anonymous posting is allowed.
     */
    private JCheckBox _sendAsAnonymous;
    private JLabel _sendAsAnonymousLabel;
    private JLabel _toLabel;
    private JLabel _to;
    private JLabel _fromUserIdLabel;
    private JTextField _fromUserId;
    private JLabel _fromNameLabel;
    private JTextField _fromName;
    private JLabel _subjectLabel;
    private JTextField _subjectTextField;
    private JButton _attachmentsButton;    
    private AttachmentsMenuBar _attachmentsBar;
    private JScrollPane _messageTextScrollPane;
    private SpchkableTextPane _messageTextPane;
    private JButton _okButton;
    private JButton _cancelButton;
    private JButton _spellCheckButton;

//Other Data    
    private int returnStatus = RET_CANCEL; 
    private DTWnd _dtWnd;
    /**
     * Sender credentials, where null means that no sender has been resolved yet or that anonymous
     * mode is on. It is written by the checkbox listener, showWnd, initializeValues and the
     * DeliverRequest thread.
     */
    private DTUserAuthenticator _dtUser;
    /**
     * Parent message id for replies, handed to postMessage as the parent.
     */
    private String _replyId;
    private DTPanel _dtPanel;
    private DTProperties _properties;
    /**
     * Makes showWnd start in anonymous mode without looking up a user, unless registration is
     * required.
     */
    private boolean _keepAnonymous;
    private boolean _setFocusOnSubject;
    
    /**
     * Shared by every instance and created by the first constructor call from the compose dialog's
     * message bundle.
     */
    protected static I18N _I18N = null;
    public static String getStaticWndType() { return WND_NAME; }

    /**
     * Only loads resources and the window icon; the widgets exist only after initialize has run.
     */
    public ComposeMessageWnd(Core c) {
        super(c);
        
        if(_I18N == null)
            _I18N = new I18N("nlk.dtclient.encodings.ComposeMessageDlg");

        // Uses the icon mapped to the DT MIME type; with no mapping the frame keeps its default
        // icon.
        ExtImageIcon img = IconMapper.getAssociatedIcon(Utils.DT_MIMETYPE);
        if (img != null)
            getFrame().setIconImage(img.getImage());
    }

    public String getContainerType() { return WND_NAME; }

    public int getReturnStatus() {
        return returnStatus;
    }
    
    /**
     * Builds every widget and the layout, fills the reply fields when replyMessage is given and
     * sizes the window. It does not show the window; showWnd does that later.
     */
    public void initialize(DTWnd dtWnd, DTPanel dtPanel, DTMessage replyMessage, DTProperties properties, boolean keepAnonymous, boolean setFocusToSubject) {
        this._dtWnd = dtWnd;
        this._dtPanel = dtPanel;
        _properties = properties;
        _keepAnonymous = keepAnonymous;
        _setFocusOnSubject = setFocusToSubject;
        
        _messagePanel = new JPanel();
        _headerPanel = new JPanel();
        _sendAsAnonymous = new JCheckBox();
        _sendAsAnonymousLabel = new JLabel();
        _toLabel = new JLabel();
        _to = new JLabel();
        _fromUserIdLabel = new JLabel();
        _fromUserId = new JTextField(10);
        _fromNameLabel = new JLabel();
        _fromName = new JTextField(20);
        _subjectLabel = new JLabel();
        _subjectTextField = new JTextField();
        _messageTextScrollPane = new JScrollPane();
        _messageTextPane = new SpchkableTextPane();
        _messageTextPane.setMargin(new Insets(11,11,11,11));
        _buttonPanel = new JPanel();
        _attachmentsButton = new JButton();
        _okButton = new JButton();
        _cancelButton = new JButton();
        _spellCheckButton = new JButton();

        GridBagConstraints gridBagConstraints;
        Font commonFont =  new Font("Dialog", Font.PLAIN, 12);
        // Sub-headers share the same font object as the rest of the window.
        Font subHeaderFont =  commonFont;

        _messagePanel.setLayout(new java.awt.BorderLayout());
        _messagePanel.setBorder(new EmptyBorder(new Insets(13,13,0,13)));

        // Header rows use two columns. A right-aligned label is anchored EAST, then a field with
        // gridwidth REMAINDER ends the row and takes all extra width through weightx 1.0.
        _headerPanel.setLayout(new GridBagLayout());

        _headerPanel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

        _messageTextPane.setFont(commonFont);
        _toLabel.setText(_I18N.getString("to"));
        _toLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        _toLabel.setFont(subHeaderFont);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0,0,0,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;

        _headerPanel.add(_toLabel, gridBagConstraints);

        _to.setFont(commonFont);
        // The To line shows the DT resource name as a label, so it cannot be edited.
        _to.setText(_dtPanel.getResourceInfo().getResourceName());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0,11,0,0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;

        _headerPanel.add(_to, gridBagConstraints);
        
        _fromUserIdLabel.setText(_I18N.getString("userId"));
        _fromUserIdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        _fromUserIdLabel.setFont(subHeaderFont);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5,0,0,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;

        _headerPanel.add(_fromUserIdLabel, gridBagConstraints);

        _fromUserId.setFont(commonFont);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5,11,0,0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;

        _headerPanel.add(_fromUserId, gridBagConstraints);
        
        _fromNameLabel.setText(_I18N.getString("name"));
        _fromNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        _fromNameLabel.setFont(subHeaderFont);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5,0,0,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;

        _headerPanel.add(_fromNameLabel, gridBagConstraints);

        _fromName.setFont(commonFont);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5,11,0,0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;

        _headerPanel.add(_fromName, gridBagConstraints);
        
        _subjectLabel.setText(_I18N.getString("subject"));
        _subjectLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        _subjectLabel.setFont(subHeaderFont);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5,0,0,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;

        _headerPanel.add(_subjectLabel, gridBagConstraints);

        _subjectTextField.setFont(commonFont);
        _subjectTextField.setMargin(new Insets(2,3,2,3));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5,11,0,0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;

        _headerPanel.add(_subjectTextField, gridBagConstraints);

        _sendAsAnonymous.setText("");
        // Unticking the box enables the From fields again. If no user is known yet, a default user
        // is looked up without the create option; a cancelled lookup ticks the box again and
        // disables the fields.
        _sendAsAnonymous.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                boolean enabled = !_sendAsAnonymous.isSelected();
                _fromUserIdLabel.setEnabled(enabled);
                _fromUserId.setEnabled(enabled);
                _fromNameLabel.setEnabled(enabled);
                _fromName.setEnabled(enabled);
                // Only the switch to named posting with no user triggers the lookup; ticking the
                // box leaves _dtUser as it is.
                if (enabled && _dtUser == null) {
                    _dtUser = getDefaultUser(false);
                    if (_dtUser == null) {
                        _sendAsAnonymous.setSelected(true);
                        _fromUserIdLabel.setEnabled(false);
                        _fromUserId.setEnabled(false);
                        _fromNameLabel.setEnabled(false);
                        _fromName.setEnabled(false);
                    } else {
                        initializeValues();
                    }                    
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5,0,5,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        _headerPanel.add(_sendAsAnonymous, gridBagConstraints);

        _sendAsAnonymousLabel.setFont(subHeaderFont);
        _sendAsAnonymousLabel.setText(_I18N.getString("sendAnonymous"));
        gridBagConstraints = new GridBagConstraints();
        // gridwidth and gridheight 0 equal GridBagConstraints.REMAINDER. weighty 1.0 lets this
        // last cell absorb spare height, so the rows above stay at the top.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.insets = new Insets(5,11,5,0);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        
        _headerPanel.add(_sendAsAnonymousLabel, gridBagConstraints);

        // Now add buttons to attachementsPanel
        JPanel attachmentsPanel = new JPanel(new GridBagLayout());
        attachmentsPanel.setBorder(new EmptyBorder(5,0,5,0));
        
        // add spell check and attachments buttons
        
        _spellCheckButton.setText(_I18N.getString("spellCheckButton"));
        _spellCheckButton.setFont(commonFont);
        // The spell-check button passes null as the menu event; hndlSpellCheck builds its request
        // from this window and the message pane.
        _spellCheckButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    hndlSpellCheck(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5,0,0,11);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        attachmentsPanel.add(_spellCheckButton, gridBagConstraints);
        
        
        
        _attachmentsButton.setText(_I18N.getString("attachmentsButton"));
        _attachmentsButton.setFont(commonFont);
        // The button stays disabled until the chooser thread finishes, so no second chooser can
        // start while one is open.
        _attachmentsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               
                _attachmentsButton.setEnabled(false);

                // Choosing attachments blocks, so it runs on its own thread
                Runnable r = new Runnable() {
                    public void run() {
                        
                        attachmentsButtonActionPerformed();
                        _attachmentsButton.setEnabled(true);
                    }
                };

            // The thread enables the button again after attachmentsButtonActionPerformed returns,
            // also after a failure, since that method catches its own exceptions.
            new Thread(r, "DTClient-Attachments").start();
                
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5,0,0,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        attachmentsPanel.add(_attachmentsButton, gridBagConstraints);
        
        
// END BUTTON CODE
        _attachmentsBar = new AttachmentsMenuBar(_dtWnd.getCoreRef(), _dtWnd.getModuleRef(), attachmentsPanel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0,11,0,0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;

        attachmentsPanel.add(_attachmentsBar, gridBagConstraints);


        // The header goes on top, the scrollable body in the center where it takes spare space,
        // and the attachment controls at the bottom.
        _messagePanel.add(_headerPanel, java.awt.BorderLayout.NORTH);
        
        _messageTextScrollPane.setViewportView(_messageTextPane);

        _messagePanel.add(_messageTextScrollPane, java.awt.BorderLayout.CENTER);
        
        _messagePanel.add(attachmentsPanel, java.awt.BorderLayout.SOUTH);
// messagePanel ready
        
        getContentPane().add(_messagePanel, BorderLayout.CENTER);

        _buttonPanel.setLayout(new GridBagLayout());
        _buttonPanel.setBorder(new EmptyBorder(new Insets(0,13,13,13)));

        // The separator spans the whole first row above the buttons.
        JSeparator s = new javax.swing.JSeparator();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0,0,0,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;

        _buttonPanel.add(s, gridBagConstraints);


        _okButton.setText(_I18N.getString("ok"));
        _okButton.setFont(commonFont);
        _okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.insets = new Insets(5,11,0,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // weightx 1.0 with an EAST anchor on OK pushes both OK and Cancel to the right edge.
        gridBagConstraints.weightx = 1.0;

        _buttonPanel.add(_okButton, gridBagConstraints);
        
        _cancelButton.setText(_I18N.getString("cancel"));
        _cancelButton.setFont(commonFont);
        _cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // gridwidth 0 is REMAINDER, ending the row after Cancel.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.insets = new Insets(5,11,0,0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;

        _buttonPanel.add(_cancelButton, gridBagConstraints);

        getContentPane().add(_buttonPanel, BorderLayout.SOUTH);


//Drop Target code
        DTDropTargetListener pt = new DTDropTargetListener(_dtWnd.getCoreRef(), _dtWnd.getModuleRef(), _messageTextPane, this);

// Initialize Values for reply

        if (replyMessage != null) {
            // Reply mode quotes the original body, marks the subject as a reply and records the
            // parent id for DeliverRequest.
            setMessage(getReplyMessage(replyMessage.getMessage()));
            setSubject(getReplySubject(replyMessage.getHeader().getSubject()));
            setReplyId(replyMessage.getHeader().getMsgId());
        }
        
        // setSize after pack replaces the packed size with a fixed 500 by 400.
        pack();
        setSize(500, 400);

    }
    
    // Quotes every line of the original message for a reply
    protected String getReplyMessage(String msg) {
        
        // Puts '> ' before the first line and after each newline, so hi\nthere becomes > hi\n>
        // there, and a trailing newline leaves a final '> '. msg must not be null.
        char[] chars = msg.toCharArray();
        // Twice the input length covers the added prefixes for ordinary text, and the buffer grows
        // when more is needed.
        StringBuffer res = new StringBuffer(2*chars.length);

        res.append('>');
        res.append(' ');
        for (int i=0; i < chars.length; i++) {
            res.append(chars[i]);

            if (chars[i] == '\n') {
                res.append('>');
                res.append(' ');
            }
        }
        
        return res.toString();
        
    }


    /**
     * Server and project ids come from the cached values on the DT panel's resource info.
     */
    public ObjectId getServerId() {
        return _dtPanel.getResourceInfo().getCachedServerId();
    }

    public ObjectId getProjectId() {
        return _dtPanel.getResourceInfo().getCachedProjectId();
    }

    /**
     * Adds the localized reply keyword unless the trimmed subject already has it. The keyword is
     * checked at the start, or at the end when the bundle's isReplySuffix entry reads true, and
     * the check ignores case.
     */
    protected String getReplySubject(String srcSubject) {
        String res = srcSubject.trim();
        // parseBoolean gives false for any value other than true in any case, so a missing or
        // unexpected entry means prefix mode.
        boolean isReplySuffix = Boolean.parseBoolean(_I18N.getString("isReplySuffix"));
        String replyKeyword = _I18N.getString("replyKeyword");

        boolean addReplyKeyword = true;

        // A subject shorter than the keyword cannot contain it, so the keyword is added. For
        // example, with a keyword Re: plus a space in prefix mode, Hi becomes Re: Hi, while re: Hi
        // is kept as it is.
        if (replyKeyword.length() <= res.length()) {
            String subStr;

            if (isReplySuffix)
                subStr = res.substring(res.length() - replyKeyword.length() , res.length());
            else
                subStr = res.substring(0 , replyKeyword.length());

            if (replyKeyword.equalsIgnoreCase(subStr))
                addReplyKeyword = false;
        }

        if (addReplyKeyword) {
            if (isReplySuffix)
                res += replyKeyword;
            else
                res = replyKeyword + res;
        }

        return res;
    }

    /**
     * Posts the spell-check request on a new thread, so the caller returns at once. The request
     * names this window and the message pane as the text to check, and synchronized covers only
     * the start of that thread.
     */
    public synchronized void hndlSpellCheck(MenuItemChosenEvt mice) throws Exception {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    SpellCheckReqEvt evt = new SpellCheckReqEvt(_dtWnd._module);
                    evt._cWnd = ComposeMessageWnd.this;
                    evt._spellCheckable = _messageTextPane;

                    // Delivery failures are printed; no result comes back to this method.
                    _core.postModuleEvt(evt);
                } catch (EvtHandlersFailedXcp e) {
                    e.printStackTrace();
                } catch (InvalidParameterXcp e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(r, "DTClient-Spellcheck").start();
    }


    /**
     * Places the window 20 pixels right of and below the DT window and shows it through init. It
     * then settles the sender mode before filling the From fields and setting focus.
     */
    public void showWnd(){
        Point p = this._dtWnd.getLocation();
        setLocation(p.x+20, p.y+20);
        
        super.init(true);
        // When registration is required, anonymous is locked off and a stored user, or the dialog
        // without the create option, must supply a sender; with none, the window is hidden and
        // destroyed.
        if (this._properties.isRegistrationRequired()) {
            this._sendAsAnonymous.setEnabled(false);
            this._dtUser = this.getDefaultUser(false);
            if (this._dtUser == null) {
                this.setVisible(false);
                destroy();
            } 
        } else if (_keepAnonymous) {
           this._sendAsAnonymous.setSelected(true);
           _fromUserIdLabel.setEnabled(false);
           _fromUserId.setEnabled(false);
           _fromNameLabel.setEnabled(false);
           _fromName.setEnabled(false);
        } else {
            // In the remaining mode the lookup may offer creating an account; cancelling it also
            // closes the window.
            this._dtUser = this.getDefaultUser(true);
            if (this._dtUser == null) {
                this.setVisible(false);
                destroy();
            }
        }
      
        // Runs in every mode; with _dtUser null it changes nothing.
        initializeValues();
            
        toFront();
        
        // Focus goes to the subject or to the body, depending on the flag given to initialize.
        if (_setFocusOnSubject)
            setFocusOnSubject();
        else
            setFocusOnMessage();
    }
    
    /**
     * Copies _dtUser into the From fields. A user whose id is anonymous in any case switches to
     * anonymous mode while the checkbox is usable. When the checkbox is disabled, as under
     * required registration, the id field is left blank and only the name is shown.
     */
    private void initializeValues() {
        if (this._dtUser != null) {
            if (this._dtUser.getUserId().equalsIgnoreCase("anonymous")) {
                if (_sendAsAnonymous.isEnabled()) {
                    // Dropping the user makes DeliverRequest fall back to its anonymous
                    // authenticator or to a prompt.
                    this._dtUser = null;
                    this._sendAsAnonymous.setSelected(true);
                    this._fromUserIdLabel.setEnabled(false);
                    this._fromUserId.setEnabled(false);
                    this._fromNameLabel.setEnabled(false);
                    this._fromName.setEnabled(false);
                } else {
                    _fromUserId.setText(""); 
                    _fromName.setText(this._dtUser.getFullName());
                }
            } else {
                _fromUserId.setText(this._dtUser.getUserId());
                _fromName.setText(this._dtUser.getFullName());
            }
        }
        
    
    }

    /**
     * Runs on the attachments thread. It sends the current attachments to the resource-adding
     * module, blocks until its single reply and rebuilds the bar from the returned identities.
     */
    private void attachmentsButtonActionPerformed() {

        try {
            // Table keys are a MIMEType or a String group name, and each value is a ResourceGroup
            // whose links become LinkEntry items; keys of any other type add nothing.
            Hashtable attTable = _attachmentsBar.getAttachments();
            Vector reqVects = new Vector();

            if (attTable != null && attTable.size() > 0) {
                Enumeration e = attTable.keys();
                Object mtOrString;
                ResourceGroup rg;
                Enumeration resLinks;
                while (e.hasMoreElements()) {
                    mtOrString = e.nextElement();
                    rg = (ResourceGroup) attTable.get(mtOrString);
                    if (rg != null) {
                        resLinks = rg.getResourceLinkRefs();
                        if (resLinks != null) {
                            while (resLinks.hasMoreElements()) {
                                ResourceLink link = (ResourceLink) resLinks.nextElement();
                                LinkEntry nRes = null;

                                // MIME-type groups carry no group name, while String keys pass
                                // their name along so the link can go back into the same group.
                                if (mtOrString instanceof MIMEType) {
                                    nRes = new LinkEntry(link, null);
                                } else if (mtOrString instanceof String) {
                                    nRes = new LinkEntry(link, (String) mtOrString);
                                }

                                if (nRes != null) {
                                    reqVects.addElement(nRes);
                                }
                            }
                        }
                    }
                }
            }

            // The current links are passed with the DT's server and project ids and this window;
            // the three boolean flags are passed as they are.
            AddResourcesEvt evt = new AddResourcesEvt(
                    _dtWnd.getModuleRef(),
                    reqVects,
                    _dtPanel.getResourceInfo().getCachedServerId(),
                    _dtPanel.getResourceInfo().getCachedProjectId(),
                    true,
                    true,
                    true,
                    this);

            // The synchronizer posts the event and waits for exactly one AddResourcesRepEvt with
            // no timeout, so this thread blocks until the other module answers.
            EventSynchronizer synchronizer = new EventSynchronizer(_dtWnd.getCoreRef(), _dtWnd.getModuleRef());
            synchronizer.reset();
            synchronizer.addEventToPost(evt);
            synchronizer.addExpectedReplyEvent(new AddResourcesRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1); // no timeout for execution ...
            synchronizer.go(0L, 17);

            AddResourcesRepEvt r = (AddResourcesRepEvt) synchronizer.getReplyEvent();

            Vector resIdentities;
            // A null identity list leaves the bar untouched. A non-null list, even an empty one,
            // clears the bar first, so an empty reply removes all attachments.
            if (r._resourceIdentities != null) {
                resIdentities = r._resourceIdentities;

                int sz = resIdentities.size();

                _attachmentsBar.removeAll();

                if (sz > 0) { // There are some resources selected
                    for (int i = 0; i < sz; i++) {
                        addResourceIdentity((ResourceIdentity) resIdentities.elementAt(i));
                    }
                }
            }
        } catch (Exception et) {
            et.printStackTrace();
        }

        // Revalidates the frame even after an error, so the attachments panel is laid out again
        // once its contents change.
        validateFrame();
    }

    public void validateFrame() {
        getFrame().validate();
    }

    private void setFocusOnSubject() {
        _subjectTextField.requestFocus();
    }

    private void setFocusOnMessage() {
        _messageTextPane.requestFocus();
    }

    /**
     * Turns one chosen identity into a ResourceLink and adds it to the bar, under its group string
     * when one is set and otherwise under the link's MIME type. An identity with neither a link
     * nor resource info adds nothing.
     */
    public void addResourceIdentity(ResourceIdentity ri) throws Exception {
        ResourceLink link = null;

        link = ri._link;

        ResourceInfo info = ri._resourceInfo;

        // Without a link, the folder path has to be requested for the resource
        if (link == null && info != null) {
            ResourceReference ref = new ResourceReference(info.getCachedServerId(), info.getCachedProjectId(), info.getResourceId());
            // The folder path request carries the resource's server, project and resource ids with
            // fixed guest credentials, and the synchronizer blocks until its single reply arrives.
            GetFolderPathToResourceEvt evt = new GetFolderPathToResourceEvt(_dtWnd.getModuleRef(), info.getCachedServerId(), info.getCachedProjectId(), info.getResourceId(),
                    "guest", "guest");

            EventSynchronizer synchronizer = new EventSynchronizer(_dtWnd.getCoreRef(), _dtWnd.getModuleRef());
            synchronizer.reset();
            synchronizer.addEventToPost(evt);
            synchronizer.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1); // no timeout for execution ...
            synchronizer.go(0L, 17);

            GetFolderPathToResourceRepEvt folderPathRep = (GetFolderPathToResourceRepEvt) synchronizer.getReplyEvent();
            // On an error reply the exception is printed and no link is built, so nothing is added
            // for this identity.
            if (folderPathRep._exception != null) {
                folderPathRep._exception.printStackTrace();
            }else {
                // The new link takes the identity's label, the resource's description, name and
                // MIME type, and the returned folder path.
                link = new ResourceLink(ref, ri._label, info.getResourceDescription(), info.getResourceName(), info.getResourceMIMETypeRef(), folderPathRep._folderPath);
            }
        }
        
        if (link != null){
            if (ri._rgStr != null)
                _attachmentsBar.addResourceLink(ri._rgStr, link);
            else
                _attachmentsBar.addResourceLink(link.getCachedResourceMIMEType(), link);
        }
    }

    /**
     * A subject that is empty after trimming keeps the window open with a warning; only a
     * non-blank subject lets OK close the window and post.
     */
    private void okButtonActionPerformed() {
        if (_subjectTextField.getText().trim().equals("")) {
            CoreOptionPane.showMessage(this, _I18N.getString("noSubject_title"), _I18N.getString("noSubject"), JOptionPane.WARNING_MESSAGE);
        } else {
            doClose(RET_OK);
        }
    }

    private void cancelButtonActionPerformed() {
        doClose(RET_CANCEL);
    }

    /**
     * Shared close path. On RET_OK it starts DeliverRequest, then in every case it hides the
     * window and asks the core to destroy it, so posting goes on after the window is gone and any
     * posting warning is shown over the DT window.
     */
    private void doClose(int retStatus) { 
        returnStatus = retStatus;
        if (returnStatus == RET_OK) {

            try {
                
                Hashtable attTable = _attachmentsBar.getAttachments();

                // Message, subject, attachments and reply id are read here on the calling thread;
                // the From fields are read later by the thread itself.
                new DeliverRequest(getMessage(), getSubject(), attTable, getReplyId()).start();

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        setVisible(false);

        try
        {
            // Destroy failures are printed and do not undo the close.
            _core.destroyWnd(this);
        } catch (Exception tryEx) {
            tryEx.printStackTrace();
        }

    }

    public String getTo() {
        return _to.getText();
    }

    public void setTo(String to) {
        _to.setText(to);
    }

    public String getFromUserId() {
        return _fromUserId.getText();
    }

    public void setFromUserId(String from) {
        _fromUserId.setText(from);
    }
    
    public String getFromName() {
        return _fromName.getText();
    }

    public void setFromName(String name) {
        _fromName.setText(name);
    } 

    public String getReplyId() {
        return _replyId;
    }
    

    public String getSubject() {
        return _subjectTextField.getText();
    }

    public void setSubject(String subject) {
        this._subjectTextField.setText(subject);
    }
    
    public void setReplyId(String id) {
        this._replyId = id;
    }
    
    /**
     * Returns the body text as typed, including any quoted reply lines.
     */
    public String getMessage() {
        return _messageTextPane.getText();
    }

    /**
     * The caret moves to the start, so the beginning of a quoted reply is in view first.
     */
    public void setMessage(String msg) {
        _messageTextPane.setText(msg);
        _messageTextPane.setCaretPosition(0);
    }

    /***
     * Vrakja default vrednost, korisnikot shto ke prati poraki 
*/
    private DTUserAuthenticator getDefaultUser(boolean allowCreate) {
        // Builds a sender from stored settings and uses the dialog only when a value is missing. A
        // stored UserIdPassword gives id and password, and user info gives name and email, with
        // each blank value turned into null.
        DTUserAuthenticator user = null;
        CMapSettings appSettings = (CMapSettings) _core.getAppSettings();
        UserInfo userInfo = UserInfo.getUserInfo(appSettings);
        Object userIdPasswordObj = appSettings.get("nlk.dtclient.UserIdPassword");
        String userId = null;
        String pass = null;
        String userName = null;
        String email = null;
        if (userIdPasswordObj != null && userIdPasswordObj instanceof UserIdPassword) {
            UserIdPassword uiPass =  (UserIdPassword) userIdPasswordObj;  
            userId =  uiPass.getUserId().trim();
            if (userId.equals(""))
                userId = null;

            pass = uiPass.getPassword().trim();
            if (pass.equals(""))
                pass = null;
        }

        if (userInfo != null) {
            userName = userInfo.getName().trim();
            if (userName.equals(""))
                userName = null;

            email = userInfo.getEmail().trim();
            if (email.equals(""))
                email = null;
            
            // Fall back to the account stored in the user info
            if (userId == null || pass == null) {
                // When id or password is missing, both are replaced by the user info account and
                // password. Only when both are present are they saved back as the stored
                // UserIdPassword; for example, a stored id with a blank password switches to the
                // account values.
                userId = userInfo.getAccount().trim();
                if (userId.equals(""))
                    userId = null;

                pass = userInfo.getPassword().trim();
                if (pass.equals(""))
                    pass = null;

                if (userId != null && pass != null) {
                    UserIdPassword uiPass = new UserIdPassword();
                    uiPass.setUserId(userId);
                    uiPass.setPassword(pass);
                    appSettings.put("nlk.dtclient.UserIdPassword", uiPass);
                }

            }
        }

        // All four values are required, so a missing email alone sends the user to the dialog even
        // when id and password are known.
        if (userId != null && pass != null && userName != null && email != null) {
            user = new DTUserAuthenticator(userId, pass, userName, email);
        } else {
            user = getCredentials(allowCreate);
            // A cancelled dialog yields null, and callers handle that case.
            if (user == null)
                return null;
        }
        
        return user;
    }

    /**
     * Shows UserInfoDialog centered on screen, with this window as owner and allowCreate passed
     * on, and reads its result as soon as setVisible returns.
     */
    private DTUserAuthenticator getCredentials(boolean allowCreate) {
        DTUserAuthenticator user = null;
        CMapSettings appSettings = (CMapSettings) _core.getAppSettings();
        UserInfoDialog dlg = new UserInfoDialog(this, true, _dtWnd.getModuleRef(), appSettings, allowCreate, false);
        dlg.centerOnScreen();
        dlg.setVisible(true);

        // Any return status other than RET_OK means the dialog was not confirmed, and null is returned.
        if (dlg.getReturnStatus() != UserInfoDialog.RET_OK)
            return user;

        // An anonymous choice gives id anonymous with empty password, name and email, which is the
        // identity initializeValues treats as anonymous mode.
        boolean isAnonymous = dlg.isAnonymous();
        String userID;
        String password ;
        String fullName;
        String email;

        if (!isAnonymous) {
            userID = dlg.getUserId();
            password = dlg.getPassword();
            fullName = dlg.getUserFullName();
            email = dlg.getEmailAddress();
        } else {
            userID = "anonymous";
            password = "";
            fullName = "";
            email = "";
        }

        user = new DTUserAuthenticator(userID, password, fullName, email);
        return user;
    }

}
