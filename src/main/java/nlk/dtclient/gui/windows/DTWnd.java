package nlk.dtclient.gui.windows;

import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import nlk.base.ExtImageIcon;
import nlk.base.ResourceInfo;
import nlk.dtclient.DTPreferences;
import nlk.dtclient.ReadMessagesList;
import nlk.dtclient.UserIdPassword;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.panels.MessagePanel;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.event.dt.ChangeUpdateTimeEvt;
import nlk.exception.dt.DTXcp;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.UserInfo;

/**
 * This is the DT Client's main window
 */
public class DTWnd extends ResourceWnd {

	protected static I18N _I18N = null;
	protected static String WINDOW_TITLE = null;

	/**
	 * The Module associated with this window
	 */
	protected Module _module;

	/**
	 * Whether init has already been done
	 */
	private boolean _initialized = false;

	/**
	 * The main panel we add
	 */
	private JPanel _panel = null;
	/**
	 * This is the actual DT panel we add
	 */
	private DTPanel _dtPanel = null;
	/**
	 * This is the split pane in which we lay out the JPanel and the message panel
	 */
	private JSplitPane _internalPane = null;

	/**
	 * This keeps track of this window's update time
	 */
	private long _updateTime = 0L;

	/**
	 * The DT button toolbar
	 */
	private JPanel _dtToolbar = null;
	/**
	 * The new message button
	 */
	private JButton _newButton = null;
	/**
	 * The reply message button
	 */
	private JButton _replyButton = null;
	/**
	 * The update message button
	 */
	private JButton _updateButton = null;
	/**
	 * The close button
	 */
	private JButton _closeDTButton = null;

	/**
	 * The message panel
	 */
	private MessagePanel _msgPanel = null;

	/**
	 * A WnD refers to a Core
	 *
	 * @param coreObj A reference to the Core object
	 */
	public DTWnd(Core coreObj) {
		super(coreObj);
		// The bundle and default title are static, so only the first window loads them and later
		// windows share them. The default title gets an empty resource name until showDT supplies
		// the real one.
		if (_I18N == null) {
			_I18N = new I18N("nlk.dtclient.encodings.DTClientWnd");
			WINDOW_TITLE = _I18N.getString("windowTitle", new String[] {""});
		}

		ExtImageIcon icon = IconMapper.getAssociatedIcon(Utils.DT_MIMETYPE);
		if (icon != null) {
			getFrame().setIconImage(icon.getImage());
		}
	}

	/**
	 * Destroys this window and all associated components
	 */
	public void destroy() {
		// _dtPanel stays null until showDT runs, so a window that never showed a thread skips this
		// step.
		if (_dtPanel != null) _dtPanel.destroy();
		super.destroy();
	}

	/**
	 * This method does the necessary init to display the window
	 */
	public synchronized void init(boolean hide) {
		// Init happens at most once, and only after setModule has supplied a module. Called
		// earlier, it does nothing at all, not even super.init, and the later calls below then hit
		// null fields.
		if (!_initialized && _module != null) {
			// This assumes the app settings are a CMapSettings, otherwise the cast throws. Without
			// saved preferences the update time stays 0.
			DTPreferences prefs = (DTPreferences) ((CMapSettings) (_core.getAppSettings())).get("nlk.dtclient.preferences");
			if (prefs != null) {
				// get the object's global update time
				_updateTime = prefs.getUpdateTime() * 60 * 1000;
			}

			// Instantiate our main panel
			_panel = new JPanel();
			_panel.setLayout(new BorderLayout(0,0));

			// instantiate our message panel
			_msgPanel = new MessagePanel(_core, _module);

			// add the JPanel and messagepanel to the split pane
			_internalPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _panel, _msgPanel);

			_internalPane.setOneTouchExpandable(false);
			_internalPane.setDividerSize(5);

			getContentPane().setBorder(new EmptyBorder(13, 13, 13, 13));
			getContentPane().setLayout(new BorderLayout(0,0));
			getContentPane().add(_internalPane, BorderLayout.CENTER);

			// Create the thread viewer toolbar
			_dtToolbar = new JPanel();
			_dtToolbar.setLayout(new GridBagLayout());
			_dtToolbar.setBorder(new EmptyBorder(5, 0, 0, 0));
			Font font = new Font("Dialog", Font.PLAIN, 12);
			GridBagConstraints constraints = null;

			_updateButton = new JButton(new UpdateMessagesAction(null, _I18N.getString("updateMessages")));
			_updateButton.setFont(font);
			_updateButton.setToolTipText(_I18N.getString("updateMessagesToolTip"));
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.WEST;
			// The update button is anchored west and new is anchored east, and both take weight
			// 1.0. The spare width therefore falls between them, while reply and close sit packed
			// at the right edge.
			constraints.weightx = 1.0;
			constraints.insets = new java.awt.Insets(0,0,0,0);
			_dtToolbar.add(_updateButton, constraints);

			_newButton = new JButton(new NewMessageAction(null, _I18N.getString("newMessage")));
			_newButton.setFont(font);
			_newButton.setToolTipText(_I18N.getString("addMessageToolTip"));
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.EAST;
			constraints.weightx = 1.0;
			constraints.insets = new java.awt.Insets(0,12,0,0);
			_dtToolbar.add(_newButton, constraints);

			_replyButton = new JButton(new ReplyMessageAction(null, _I18N.getString("replyMessage")));
			_replyButton.setFont(font);
			_replyButton.setToolTipText(_I18N.getString("replyMessageToolTip"));
			// Reply starts disabled and is turned on only through setEnabledReply.
			_replyButton.setEnabled(false);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = new java.awt.Insets(0,12,0,0);
			_dtToolbar.add(_replyButton, constraints);

			_closeDTButton = new JButton(new CloseDTAction(null, _I18N.getString("closeDT")));
			_closeDTButton.setFont(font);
			_closeDTButton.setToolTipText(_I18N.getString("closeDTToolTip"));
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = new java.awt.Insets(0,12,0,0);
			_dtToolbar.add(_closeDTButton, constraints);

			getContentPane().add(_dtToolbar, BorderLayout.SOUTH);

			this.setTitle(WINDOW_TITLE);
			this.setSize(600, 500);

			_initialized = true;
			super.init(hide); // init the superclass too
		}
	}

	/**
	 * Kicks off the show DT procedure
	 *
	 * @param dtObj The discussion thread to show
	 * @param info The resource info of the discussion thread
	 * @param rml The list of read messages
	 * @param progress The progress reporter, may be null
	 */
	public void showDT(final DiscussionThread dtObj, final ResourceInfo info, final ReadMessagesList rml, final ProgressReporter progress) throws DTXcp {
		// This needs init to have run, since _panel and the buttons are still null before it.
		String wndTitle = _I18N.getString("windowTitle", new String[] {info.getResourceName()});

		// now instiantiate the dt panel
		_dtPanel = new DTPanel(wndTitle, dtObj, info, this, progress, _updateTime, rml, _module);

		// Add this panel to the window
		_panel.add(_dtPanel);

		// Enable our buttons
		_newButton.setEnabled(true);
		_updateButton.setEnabled(true);

		// set the title of this window
		this.setTitle(_dtPanel.getWindowTitle());

		// The divider is placed only after the frame becomes visible, because a proportional
		// divider location has no effect until the split pane has a size. Windows that are already
		// showing keep their current divider.
		if (!this.isShowing()) {
			if (progress != null) {
				progress.updateUpperMessage(_I18N.getString("progressShowingDTWindow"));
				progress.updateLowerMessage("");
			}
			this.getFrame().setVisible(true);
			// 0.5 gives the thread list and the message panel equal heights.
			_internalPane.setDividerLocation(0.5d);
		}
	}

	/**
	 * Returns the String representing the type of this container
	 *
	 * @return The String representing the type of this container
	 */
	public String getContainerType() {
		return DTWnd.getStaticWndType();
	}

	/**
	 * Returns the static String representing the type of this container
	 *
	 * @return the String representing the type of this container
	 */
	public static String getStaticWndType() {
		return "DTWnd";
	}

	/**
	 * Sets the Module associated with this Wnd
	 *
	 * @param mod The Module associated with this Wnd
	 */
	public void setModule(Module mod) {
		// Only the first module set is kept, and later calls are ignored.
		if (_module == null) _module = mod;
	}

	/**
	 * Get method for the core
	 *
	 * @return The Core reference this Module was created with
	 */
	public Core getCoreRef() {
		return _core;
	}

	/**
	 * Get method for the module
	 *
	 * @return The Module reference this wnd was created with
	 */
	public Module getModuleRef() {
		return _module;
	}

	/**
	 * This method allows modules to set enability of the reply key
	 *
	 * @param value Should it be enabled?
	 */
	public void setEnabledReply(boolean value) {
		// This needs init to have run, since _replyButton is null before it.
		_replyButton.setEnabled(value);
		try {
			setMenuItemEnableVote(_module, "Thread/Reply", value);
		} catch (Exception ex) {ex.printStackTrace();}
	}

	/**
	 * Sets the message displayed when a MessageViewEvt is recvd
	 *
	 * @param msg The message to display
	 */
	public void setMessage(DTMessage msg) {
		_msgPanel.setMessage(msg);
	}

	/**
	 * Sets the message displayed when a MessageViewEvt is recvd
	 *
	 * @param msg The message to display
	 */
	public void setMessage(String msg) {
		_msgPanel.setMessage(msg);
	}

	/**
	 * This refreshes all messages from the server
	 */
	public void updateDT() {
		// Off the event thread the fetch runs inline and blocks the caller until it finishes. On
		// the event thread it is moved to its own thread so the UI does not freeze while the
		// server answers.
		if (!SwingUtilities.isEventDispatchThread()) {
			_dtPanel.getNewMessages(null, true);
		} else {
			// it is being accessed from the AWT
			UpdateRequest updateRequest = new UpdateRequest(_dtPanel);
			updateRequest.start();
		}
	}

	/**
	 * This shows the properties dialog and applies any changes made in it
	 */
	public synchronized void hndlProperties(MenuItemChosenEvt evt) throws Exception {
		DTProperties props = _dtPanel.getDT().getProperties();

		// look up the user's e-mail notification setting if logged in
		int value = -1;
		DTUserAuthenticator login = null;
		CMapSettings settings = (CMapSettings) _core.getAppSettings();
		UserInfo userInfo = UserInfo.getUserInfo(settings);
		Object o = settings.get("nlk.dtclient.UserIdPassword");
		UserIdPassword userIdPassword = null;
		if (o != null && o instanceof UserIdPassword) {
			userIdPassword = (UserIdPassword) o;
		}
		if (userIdPassword != null && userInfo != null) {
			login = new DTUserAuthenticator(userIdPassword.getUserId(), userIdPassword.getPassword(), userInfo.getName(), userInfo.getEmail());
			value = _dtPanel.getDT().getUserEmailNotification(login);
		}

		// instantiate a dialog box
		DTPropertiesDialog propsDialog = new DTPropertiesDialog(this, true);
		propsDialog.init(props, value);
		propsDialog.setLocation(this.getLocation().x + 30, this.getLocation().y + 30);
		propsDialog.setVisible(true);

		int retVal = propsDialog.getReturnStatus();
		// Only RET_OK applies the dialog's values. Any other status drops them.
		if (retVal == DTPropertiesDialog.RET_OK) {
			// get the new properties and transfer them to the dts
			DTProperties newProps = propsDialog.getProperties();

			// compare
			if (newProps.getExpiration() != props.getExpiration()
				|| newProps.getMessageExpiration() != props.getMessageExpiration()
				|| newProps.isRegistrationRequired() != props.isRegistrationRequired()) {
				// re-do the props
				_dtPanel.getDT().setProperties(newProps);
			}
			// The notification setting is sent only when logged in, when the old value was read,
			// and when the user changed it.
			if (login != null && value != -1 && value != propsDialog.getEMailNotification()) {
				// update the e-mail notification setting
				_dtPanel.getDT().setUserEMailNotification(login, propsDialog.getEMailNotification());
			}
		}
	}

	/**
	 * This loads a new message compose window
	 */
	public synchronized void hndlNew(MenuItemChosenEvt evt) throws Exception {
		_dtPanel.composeNewMessage();
	}

	/**
	 * This loads a reply message compose window
	 */
	public synchronized void hndlReply(MenuItemChosenEvt evt) throws Exception {
		_dtPanel.composeReplyMessage();
	}

	/**
	 * This reloads all the messages from the server
	 */
	public synchronized void hndlUpdate(MenuItemChosenEvt evt) throws Exception {
		// This always starts a new thread, whichever thread calls it. If no panel is shown yet,
		// that thread finds a null panel and does nothing.
		new UpdateRequest(_dtPanel).start();
	}


	/**
	 * This tells us to update the time of this update
	 */
	public synchronized void hndlChangeUpdateTimeEvt(ModuleEvt evt) throws Exception {
		// The event carries minutes and the panel expects milliseconds, so 5 becomes 5 * 60 * 1000
		// = 300000. The cast fails with ClassCastException for any other ModuleEvt type.
		_updateTime = ((ChangeUpdateTimeEvt) evt)._newUpdateTime * 60 * 1000;

		// Tell the dt panel to take it in
		_dtPanel.changeUpdateTime(_updateTime);
	}

//////////////// UPDATE CLASS ///////////////////////

	/**
	 * This is a class that makes update requests to the server via new Threads
	 * so that Swing doesn't lock up...
	 */
	private class UpdateRequest extends Thread {

		private DTPanel _panel = null;

		public UpdateRequest(DTPanel dtPanel) {
			_panel = dtPanel;
		}

		/**
		 * Start thread to make the call
		 */
		public void run() {
			// The panel is null when an update is requested before any thread was shown.
			if (_panel != null) {
				_panel.getNewMessages(null, true);
			}
		}
	}


//////////////// ON SCREEN BUTTON ACTIONS ////////////////////

	/**
	 * Update all messages from the server
	 */
	private class UpdateMessagesAction extends AbstractAction {

		public UpdateMessagesAction(javax.swing.ImageIcon icon, String buttonName) {
			super(buttonName, icon);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				hndlUpdate(null);
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}

	/**
	 * User wants to make a new message
	 */
	private class NewMessageAction extends AbstractAction {

		public NewMessageAction(javax.swing.ImageIcon icon, String buttonName) {
			super(buttonName, icon);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				hndlNew(null);
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}

	/**
	 * User wants to make a reply message
	 */
	private class ReplyMessageAction extends AbstractAction {

		public ReplyMessageAction(javax.swing.ImageIcon icon, String buttonName) {
			super(buttonName, icon);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				hndlReply(null);
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}

	/**
	 * User wants to exit
	 */
	private class CloseDTAction extends AbstractAction {

		public CloseDTAction(javax.swing.ImageIcon icon, String buttonName) {
			super(buttonName, icon);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Closing goes through the core so it can run its own teardown, which includes
				// this window's destroy.
				_core.destroyWnd(DTWnd.this);
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}


}
