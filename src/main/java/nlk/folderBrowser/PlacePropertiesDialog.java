/*
 * Shows a modal, read-only view of a place (name, purpose, news, address, version, start time) and
 * lets the user open the project ACL editor from it. Project ACL data is fetched only the first
 * time the ACL button is pressed, on a SwingWorker, while a progress dialog is shown. After that,
 * later presses reuse the held copy. OK copies the field values and the current ACL info into a
 * Properties object that getInput returns, and Cancel records only the choice. The I18N bundle is
 * static and shared by every instance.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import nlk.acl.gui.ACLDialog;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.SwingWorker;

/**
 * Dialog showing the properties of the place object. 
 */

public class PlacePropertiesDialog extends CoreDialog
{

	/**
	 * Passed to the progress dialog shown while the project ACL data is being fetched.
	 */
	public static final int PROGRESS_DIALOG_DELAY  = 1;

	/**
	 * Return values of showDlg.
	 */
	public static final int OK_SELECTED     = 1;
	public static final int CANCEL_SELECTED = 0;

	/**
	 * Creates the dialog.
	 * @param name initial place name (cannot be null)
	 * @param purpose initial value of purpose (cannot be null)
	 * @param ipAddr ipAddress of the place to show
	 * @param serverPort the serverPort of the place to show
	 * @param webAddr the webAddr of the place to show
	 * @param version the version of the place to show
	 * @param runningSince the runningSince of the place to show
	 * @param news the news of the place to show
	 * @param serverRri the serverRri to fetch the project ACL information
	 * @param resourceRri the resourceRri to fetch the project ACL information
	 * @param ff the folderfetcher to get the project acl information
	 * @param parent parent window (cannot be null)
	 */

	public PlacePropertiesDialog(String name, 
	                             String purpose,
	                             String ipAddr,
	                             int serverPort,
	                             String webAddr,
	                             String version,
	                             Date runningSince,
	                             String news,
	                             ObjectId serverRri,
	                             ObjectId resourceRri,
	                             FolderFetcher ff,
	                             CoreWnd parent)
	{
		super(parent);
		setModal(true);
		// The bundle is created by the first instance and reused by all later ones.
		if (_i18N==null){
			_i18N = new I18N("nlk.folderBrowser.encodings.PlacePropertiesDialog");
		}
		setTitle(_i18N.getString("title"));
		_ff=ff;
		_serverId=serverRri;
		_resourceId=resourceRri;

		JLabel nameLbl       = new JLabel(_i18N.getString("name"));
		JLabel purposeLbl    = new JLabel(_i18N.getString("purpose"));
		JLabel ipAddrLbl     = new JLabel(_i18N.getString("address")); 
		JLabel webAddrLbl    = new JLabel(_i18N.getString("webAddress")); 
		JLabel versionLbl    = new JLabel(_i18N.getString("version")); 
		JLabel runningSinceLbl = new JLabel(_i18N.getString("runningSince")); 
		JLabel newsLbl       = new JLabel(_i18N.getString("news"));       
		
		JLabel nameInfoLbl    = new JLabel(_i18N.getString("nameInfo"));
		JLabel purposeInfoLbl = new JLabel(_i18N.getString("purposeInfo"));
		JLabel newsInfoLbl    = new JLabel(_i18N.getString("newsInfo"));
		
		Font defF = nameInfoLbl.getFont();
		
		// Help labels use the Dialog font two points smaller than the default label font, e.g.
		// size 12 gives 10.
		Font f = new Font("Dialog", Font.PLAIN, defF.getSize() - 2);
		
		nameInfoLbl.setFont(f);
		purposeInfoLbl.setFont(f);
		newsInfoLbl.setFont(f);

		_nameFld = new JTextField(name);                 
		_purposeArea = new JTextArea(purpose);     
		// Shown as "host:port", joining the address and port with a colon.
		JLabel ipAddrFld = new JLabel(ipAddr + ":" + serverPort);
		JLabel webAddrFld = new JLabel(webAddr);
		JLabel versionFld = new JLabel(version);
		// runningSince must be non-null, because toLocaleString is called on it directly.
		JLabel runningSinceFld = new JLabel(runningSince.toLocaleString());
		_newsArea = new JTextArea(news);                 
		
		JScrollPane purposeScroll = new JScrollPane(_purposeArea);
		// Keeps the preferred width but fixes the height at 50 pixels, so long text scrolls
		// instead of growing the dialog.
		purposeScroll.setPreferredSize(new Dimension(purposeScroll.getPreferredSize().width, 50));
		
		JScrollPane newsScroll = new JScrollPane(_newsArea);
		newsScroll.setPreferredSize(new Dimension(newsScroll.getPreferredSize().width, 50));

		// Every field is read-only, so OK returns the values passed in, except that the name is
		// trimmed.
		_nameFld.setEditable(false);                 
		_purposeArea.setEditable(false); 
		// A null background lets the text areas take on the container's background instead of the
		// usual edit colour.
		_purposeArea.setBackground(null);    
		_newsArea.setEditable(false);                   
		_newsArea.setBackground(null);

		JButton aclBtn = new JButton(_i18N.getString("aclBtn"));                        

		JPanel btnPnl = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JButton okBtn = new JButton(_i18N.getString("ok"));
		JButton cancelBtn = new JButton(_i18N.getString("cancel"));

		// Buttons go in a small grid of their own: OK in column 0, Cancel in column 1 with a
		// 10-pixel left gap.
		btnPnl.add(okBtn,gbc);
		gbc.gridx=1;
		gbc.insets = new Insets(0,10,0,0);
		btnPnl.add(cancelBtn,gbc);

		okBtn.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				okClicked();
			}
		} );
		cancelBtn.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				cancelClicked();
			}
		} );
		aclBtn.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				aclClicked();
			}
		} );

		getContentPane().setLayout(new GridBagLayout());
		// New constraints for the main grid. Rows are ordered by gridy value alone, so the gaps in
		// the numbers do not matter.
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.insets = new Insets(13,13,5,5);
		getContentPane().add(nameLbl,gbc);
		gbc.gridy = 10;
		gbc.insets = new Insets(5,13,5,5);
		getContentPane().add(purposeLbl,gbc);
		
		gbc.gridy = 20;
		getContentPane().add(ipAddrLbl,gbc);
		gbc.gridy = 21;
		getContentPane().add(webAddrLbl,gbc);
		gbc.gridy = 22;
		getContentPane().add(versionLbl,gbc);
		gbc.gridy = 30;
		getContentPane().add(runningSinceLbl,gbc);
		// News uses row 15, so it is shown between purpose (10) and the separator (19), even
		// though it is added after the rows below them.
		gbc.gridy = 15;
		getContentPane().add(newsLbl,gbc);

		gbc.insets = new Insets(13,5,0,13);
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.weightx=1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		getContentPane().add(_nameFld,gbc);
		
		gbc.insets = new Insets(10,13,10,13);
		// The separator at row 19 spans both columns and splits the text areas from the server
		// details in rows 20 to 30.
		gbc.gridx = 0; gbc.gridwidth=2; gbc.gridy = 19;
		getContentPane().add(new JSeparator(),gbc);

		gbc.gridx = 1; gbc.gridwidth=2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty=1;
		gbc.gridy = 10;
		gbc.insets = new Insets(5,5,0,13);
		// Purpose and news both take weighty 1, so extra height is shared between the two text
		// areas.
		getContentPane().add(purposeScroll,gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5,5,5,13);
		gbc.weightx=0;gbc.weighty=0;
		
		gbc.gridy = 20;
		getContentPane().add(ipAddrFld,gbc);
		gbc.gridy = 21;
		getContentPane().add(webAddrFld,gbc);
		gbc.gridy = 22;
		getContentPane().add(versionFld,gbc);
		gbc.gridy = 30;
		getContentPane().add(runningSinceFld,gbc);
		gbc.gridy = 15;
		gbc.weightx=1;gbc.weighty=1; gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5,5,0,13);
		getContentPane().add(newsScroll,gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx=0;gbc.weighty=0;
		
		// help labels
		gbc.gridy = 1; gbc.insets = new Insets(1,5,3,13);
		// Help labels sit in the row just under the field they describe: 1 under 0, 11 under 10,
		// 16 under 15.
		getContentPane().add(nameInfoLbl,gbc);
		gbc.gridy = 11;	
		getContentPane().add(purposeInfoLbl,gbc);
		gbc.gridy = 16;	
		getContentPane().add(newsInfoLbl,gbc);

		gbc.gridy = 50;
		gbc.gridx = 0;
		gbc.weightx=0; gbc.weighty=0; gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(17,13,13,0); gbc.gridwidth=2;
		
		// Row 50 is the last row: the ACL button at the left, with the OK/Cancel panel added to
		// the same row at the bottom right.
		getContentPane().add(aclBtn,gbc);

		gbc.gridx = 1; gbc.gridwidth = 1; gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.insets = new Insets(17,5,13,13);
		getContentPane().add(btnPnl,gbc);
		pack();
	}

	/**
	 * Shows the dialog.
	 * @return OK_SELECTED or CANCEL_SELECTED
	 */
	public int showDlg()
	{
		// The dialog is modal, so this blocks until OK or Cancel hides it. Closing the window any
		// other way returns the default CANCEL_SELECTED.
		setVisible(true);
		return _selected;
	}

	/**
	 * Returns the Properties object containing user input after
	 * showDlg is called.
	 */
	public Properties getInput()
	{
		// Fields are filled only by OK, except _origProjectAclInfo, which is set once a fetch
		// returns data. After Cancel, the other fields stay null unless OK was pressed earlier.
		return _props;
	}

	private void okClicked()
	{
		_selected=OK_SELECTED;
		// Only the name is trimmed; purpose and news are copied as they are.
		_props._name = _nameFld.getText().trim();
		_props._purpose = _purposeArea.getText();       
		_props._news = _newsArea.getText();       
		// Null if the ACL button was never used or the fetch failed.
		_props._projectAclInfo = _projectAclInfo;
		setVisible(false);
	}
	private void cancelClicked()
	{
		// Records the choice only; _props is left unchanged.
		_selected=CANCEL_SELECTED;
		setVisible(false);
	}
	private void aclClicked()
	{
		// check if project ACL info has been fetched
		if ( _projectAclInfo == null) {
			// show busy dialog and start the thread
			CoreProgressDialog busy = new CoreProgressDialog(
				_i18N.getString("getACLTitle"),
				_i18N.getString("getACLText"),
				"",
				PROGRESS_DIALOG_DELAY, 
				_parent,
				true);
			busy.showDialog(0,true,1);
			// The worker's finished step disposes of the busy dialog and, if data came back, opens
			// the ACL editor.
			new GetProjectAclThread(busy).start();
		} else {
			showACLDialog();
		}
	}
	
	/**
	 * Opens the ACL editor on the held ACL copy. Only a return value of 1 replaces _projectAclInfo
	 * with the editor's result, so edits can pile up across repeated opens.
	 */
	private void showACLDialog(){
		ACLDialog aclDlg = new ACLDialog(
				_nameFld.getText(), // name                        
				_projectAclInfo, // project ACL info
				_ff, // folderfetcher 
				new ResourceReference(_serverId, _resourceId, _resourceId) , // resource rri
				true,
				false,
				_parent);

		aclDlg.centerOnScreen();
		int sel = aclDlg.showDlg();                   

		if (sel == 1){
			_projectAclInfo = aclDlg.getResult(); 
		}
	}

	/**
	 * Fetches project ACL info off the calling thread. construct does the fetch, and finished uses
	 * its return value.
	 */
	private class GetProjectAclThread extends SwingWorker  
	{
		private CoreProgressDialog _dlg;

		public GetProjectAclThread(CoreProgressDialog dlg)
		{
			_dlg = dlg;
		}

		public Object construct()
		{
			try{
				// The progress dialog is passed to the fetch call along with the server and
				// resource ids.
				return _ff.getProjectAclInfo(_serverId,_resourceId,_dlg);
			} catch(ResioXcp e){
				// Error code 55 returns null without a message. Any other code shows an
				// information box, with delayed progress dialogs turned off while it is open and
				// turned back on after.
				if (e.getCode() != 55)
				{
					CoreProgressDialog.setEnableDelayedDialogs(false);
					CoreOptionPane.showMessage(_dlg, _i18N.getString("projectAclErrorTitle"),
						_i18N.getString("projectAclErrorText") + ": " + ResioXcpHelper.getErrorMsg(e),
						CoreOptionPane.INFORMATION_MESSAGE);
					CoreProgressDialog.setEnableDelayedDialogs(true);
				}
				return null;
			}
		}
		/**
		 * A null result, after a failed or empty fetch, leaves _projectAclInfo null, so the next
		 * button press fetches again.
		 */
		public void finished()
		{
			_dlg.dispose();

			ProjectAclInfo pai = (ProjectAclInfo)this.getValue();
			if (pai != null) {
				// The editor works on a clone, while _origProjectAclInfo keeps the fetched object
				// itself, so the caller gets both.
				_projectAclInfo = (ProjectAclInfo)pai.clone();
				_props._origProjectAclInfo = pai;
				showACLDialog();
			} 
		}
	}

	/**
	 * Holds the result read by getInput. It is an inner class, so each instance belongs to one
	 * dialog.
	 */
	public class Properties
	{
		public String _name;
		public String _purpose;
		public String _news;
		public ProjectAclInfo _projectAclInfo;
		public ProjectAclInfo _origProjectAclInfo;

	}

	/**
	 * Static and shared by every instance; it is set once by the first constructor call.
	 */
	private static I18N               _i18N = null;
	private JTextField                _nameFld;
	private JTextArea                 _purposeArea;
	private JTextArea                 _newsArea;
	private FolderFetcher             _ff; //folderFetcher
	/**
	 * Stays CANCEL_SELECTED unless OK is clicked.
	 */
	private int                       _selected = CANCEL_SELECTED;
	/**
	 * Null until a fetch succeeds. After that it holds the copy that the ACL editor changes.
	 */
	private ProjectAclInfo            _projectAclInfo;
	private ObjectId                  _serverId; // RRI to server
	private ObjectId                  _resourceId;

	private Properties                _props = new Properties();

}
