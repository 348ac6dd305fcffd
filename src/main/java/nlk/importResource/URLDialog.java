/*
 * Shows a form for the title, address, MIME type, description and keywords of a URL resource. It
 * can also show a label field, a resource-group choice and read-only creator and time rows. Every
 * public constructor chains into the private one, which builds all components and places them
 * through the grid helper add on one shared constraints object. The OK listener checks the input
 * and the Cancel listener simply closes; only these two set the value that showDlg returns.
 * Callers then read the results through the getters, which take the text straight from the live
 * components.
 */
package nlk.importResource;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nlk.base.MIMEType;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.EditLinkDialog;

public class URLDialog extends CoreDialog
{
    /**
     * Possible results of showDlg: OK_SELECTED only after the OK button passes validation,
     * CANCEL_SELECTED otherwise.
     */
    public static int OK_SELECTED = 1;
    public static int CANCEL_SELECTED = 0;

    /**
     * Refers to the dialog itself so the anonymous listeners can pass it as the parent of their
     * message boxes.
     */
    private CoreDialog _thisDlg;
    private JTextField _urlFld, _urlTitleFld;

    public URLDialog()
    {
        this(null);
    }

    /**
     * Starts with empty texts and an empty keyword vector. A null creator leaves out the creator
     * and time rows, a null rgType leaves out the label and group rows, and the MIME type row is
     * not shown.
     */
    public URLDialog(CoreWnd parent)
    {
        this(null, null, "", "", "", new Vector(), null, null, null,
             parent, false);
    }

    /**
     * Shows the MIME type row but no label or group rows. If creator is non-null, timeCreated and
     * timeModified must be non-null too, since both are formatted with toLocaleString.
     */
    public URLDialog(String urlTitle, String url, String description,
		     Vector keywords, String creator, 
		     Date timeCreated, Date timeModified, CoreWnd parent)
    {
        this(null, null, urlTitle, url, description, keywords, 
	     creator, timeCreated, timeModified, parent, true);
    }

    /**
     * A non-null rgType adds the label field and the resource-group chooser, with rgType
     * preselected when it is among the group keys.
     */
    public URLDialog(String label, String rgType, String urlTitle, 
		     String url, String description, Vector keywords, 
		     String creator, Date timeCreated, Date timeModified, 
		     CoreWnd parent)
    {
        this(label, rgType, urlTitle, url, description, keywords,
	     creator, timeCreated, timeModified, parent, true);
    }

    private URLDialog(String label, String rgType, String urlTitle, String url,
		      String description, Vector keywords, String creator,
		      Date timeCreated, Date timeModified, CoreWnd parent,
		      boolean showMIMEType)
    {
	super(parent);
	// keywords is required because it is turned into text for the keywords area below.
	if (keywords == null) {
	    throw new NullPointerException("keywords");
	}

	_i18N = new I18N("nlk.importResource.encodings.URLDialog");

	_thisDlg = this;
	setTitle(_i18N.getString("dialogTitle"));
	getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
	
	JLabel titleLbl = new JLabel(_i18N.getString("title"));
	JLabel urlLbl = new JLabel(_i18N.getString("url"));
	JLabel descriptionLbl = new JLabel(_i18N.getString("description"));
	JLabel keywordsLbl = new JLabel(_i18N.getString("keywords"));
	JLabel resourceTypeLbl = new JLabel(_i18N.getString("resourceType"));

	Font infoFnt = new Font("Dialog", Font.PLAIN, 9);
	JLabel titleInfoLbl = new JLabel(_i18N.getString("titleInfo"));
	titleInfoLbl.setFont(infoFnt);
	JLabel mimeTypeInfoLbl = new JLabel(_i18N.getString("mimeTypeInfo"));
	mimeTypeInfoLbl.setFont(infoFnt);
	JLabel urlInfoLbl = new JLabel(_i18N.getString("urlInfo"));
	urlInfoLbl.setFont(infoFnt);
	JLabel descriptionInfoLbl = new JLabel(_i18N.getString("descriptionInfo"));
	descriptionInfoLbl.setFont(infoFnt);
	JLabel keywordsInfoLbl = new JLabel(_i18N.getString("keywordsInfo"));
	keywordsInfoLbl.setFont(infoFnt);

	// Start to do buttons & text fields 
	// (so we don't have to keep setting all those attributes again)
	_urlTitleFld = new JTextField(urlTitle);
	_urlFld = new JTextField(url);
	MIMEType urlMIMEType = new MIMEType("text", "x-url");

	Vector v = new Vector();

	// Stays a blank label that is not among the choices unless some regular key matches the
	// text/x-url type string. In that case no selection can ever equal it.
	_urlTypeLabel = new EditLinkDialog.TypeLabel();
	for (Enumeration e = IconMapper.getRegularKeys();
	     e.hasMoreElements();) 
	{
	    String mimeType = (String)e.nextElement();
	    String userFriendlyName = IconMapper.getUserFriendlyName(mimeType);
	    EditLinkDialog.TypeLabel tl = new EditLinkDialog.TypeLabel(userFriendlyName,
					 IconMapper.getAssociatedIcon(mimeType),
					 SwingConstants.LEFT, mimeType);
	    v.addElement(tl);
	    if (mimeType.equals(urlMIMEType.toString())) {
		_urlTypeLabel = tl;
	    }
	}
	_mimeTypeSelector = new JComboBox(v);
	_mimeTypeSelector.setRenderer(new EditLinkDialog.MyCellRenderer(18));
	_mimeTypeSelector.setSelectedItem(_urlTypeLabel);
	// Picking any type other than the URL entry shows a warning and disables the URL field.
	// Picking the URL entry again enables it. The OK handler checks the URL only while the URL
	// entry is selected.
	_mimeTypeSelector.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (_mimeTypeSelector.getSelectedItem() != _urlTypeLabel) {
		    CoreOptionPane.showMessage(_thisDlg, 
					       _i18N.getString("mimeChangeWarningTitle"),
					       _i18N.getString("mimeChangeWarningMsg"),
					       JOptionPane.ERROR_MESSAGE);
		    _urlFld.setEnabled(false);
		}
		else
		    _urlFld.setEnabled(true);
		
	    }
	});

	_descripArea = new JTextArea(description);
	_descripArea.setColumns(20);
	_descripArea.setLineWrap(true);
	_descripArea.setWrapStyleWord(true);
	// Gives both text areas the same font as the one-line fields.
	_descripArea.setFont(_urlFld.getFont());
	
	_keywordsArea = new JTextArea(EditLinkDialog.getKeywordsStr(keywords));
	_keywordsArea.setLineWrap(true);
	_keywordsArea.setWrapStyleWord(true);
	_keywordsArea.setFont(_urlFld.getFont());

	JScrollPane descripSp = new JScrollPane(_descripArea);
	// Keeps the preferred width but fixes the height at 50 pixels; keywordsSp below gets the same
	// treatment.
	descripSp.setPreferredSize(new Dimension((int)descripSp.getPreferredSize().width, 50));

	JScrollPane keywordsSp = new JScrollPane(_keywordsArea);
	keywordsSp.setPreferredSize(new Dimension((int)keywordsSp.getPreferredSize().width, 50));

	JLabel rgLbl = null;
	JLabel labelLbl = null;
	JLabel rgInfoLbl = null;
	JLabel labelInfoLbl = null;
	// Group keys whose friendly name has at most one character are left out. If rgType is not in
	// the list, def stays a bare JLabel that the combo does not hold, so the combo keeps its
	// initial selection.
	if (rgType != null) {
	    v = new Vector();
	    JLabel def = new JLabel();
	    for (Enumeration e = IconMapper.getResourceGroupKeys();
		 e.hasMoreElements();) 
	    {
		String rg = (String)e.nextElement();
		String userFriendlyName = IconMapper.getUserFriendlyName(rg);
		if (userFriendlyName.length() > 1) {
		    EditLinkDialog.TypeLabel tl = new EditLinkDialog.TypeLabel(userFriendlyName,
						 IconMapper.getAssociatedIcon(rg),
						 SwingConstants.LEFT, rg);
		    v.addElement(tl);
		    if (rg.equals(rgType)) {
			def = tl;
		    }
		}
	    }
	    _rgSelector = new JComboBox(v);
	    _rgSelector.setRenderer(new EditLinkDialog.MyCellRenderer(20));
	    _rgSelector.setSelectedItem(def);
	    
	    _labelFld = new JTextField(label);

	    rgLbl = new JLabel(_i18N.getString("rgLbl"));
	    labelLbl = new JLabel(_i18N.getString("labelLbl"));
	    rgInfoLbl = new JLabel(_i18N.getString("rgInfo"));
	    rgInfoLbl.setFont(infoFnt);
	    labelInfoLbl = new JLabel(_i18N.getString("labelInfo"));
	    labelInfoLbl.setFont(infoFnt);
	}

	JButton okButton = new JButton(_i18N.getString("ok"));
	JButton cancelButton = new JButton(_i18N.getString("cancel"));

	JPanel buttonPanel = new JPanel(new GridBagLayout()); // Buttons

	// OK goes in column 0 and Cancel in column 1, each with a 5-pixel inner gap, so 10 pixels
	// separate them.
	c.insets = new Insets(0,0,0,5);
	buttonPanel.add(okButton, c);
	c.gridx = 1;
	c.insets = new Insets(0,5,0,0);
	buttonPanel.add(cancelButton, c);

	// Title
	c.gridx = 0;
	c.insets = new Insets(13,13,0,5);
	c.anchor = GridBagConstraints.NORTHEAST;
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0;
	c.weighty = 0;
	// Captions go in column 0 and inputs in column 1. Rows are numbered with gaps (0, 2, 5, 8, 10,
	// 20, 30) so each hint label can take the row just below its input (1, 3, 6, 9, 11, 21, 31).
	// Empty GridBag rows take no space, so the gaps only set the order.
	if (rgType != null) {
	    add(labelLbl, c, 0,  0, 1,1);
	    c.insets = new Insets(5,13,0,5);
	    add(rgLbl, c, 0, 2, 1,1);
	}
	add(titleLbl, c, 0, 5, 1,1);
	c.insets = new Insets(5,13,0,5);
	if (showMIMEType) {
	    add(resourceTypeLbl, c, 0, 8, 1,1);
	}
	add(urlLbl, c, 0,  10, 1,1);
	add(descriptionLbl, c, 0, 20, 1,1);
	add(keywordsLbl, c, 0, 30, 1,1);

	// Every add uses whatever insets, fill and weights were set last on c. That is why each field
	// and hint pair switches them back and forth, and moving a call changes how that component
	// looks.
	c.anchor = GridBagConstraints.NORTHWEST;
	c.insets = new Insets(13,5, 0,13);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	c.weighty = 0.0;
	if (rgType != null) {
	    add(_labelFld, c, 1,  0, 1,1);
	    c.fill = GridBagConstraints.NONE;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.insets = new Insets(1,5, 3,13);
	    add(labelInfoLbl, c, 1, 1, 1,1);
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 1.0;
	    c.weighty = 0.0;
	    c.insets = new Insets(5,5, 0,13);
	    add(_rgSelector, c, 1,  2, 1,1);
	    c.fill = GridBagConstraints.NONE;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.insets = new Insets(1,5, 3, 13);
	    add(rgInfoLbl, c, 1, 3, 1,1);
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 1.0;
	    c.weighty = 0.0;
	    c.insets = new Insets(5,5, 0,13);
	}
	add(_urlTitleFld, c, 1,  5, 1,1);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.insets = new Insets(1,5, 3,13);
	add(titleInfoLbl, c, 1, 6, 1,1);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	c.weighty = 0.0;
	c.insets = new Insets(5,5, 0,13);
	add(_urlFld, c, 1,  10, 1,1);
	if (showMIMEType) {
	    add(_mimeTypeSelector, c, 1, 8, 1, 1);
	}
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.insets = new Insets(1,5, 3, 13);
	add(urlInfoLbl, c, 1, 11, 1,1);
	if (showMIMEType) {
	    add(mimeTypeInfoLbl, c, 1, 9, 1, 1);
	}
	// Only the two scroll panes get a vertical weight of 1, so extra height is shared between
	// description and keywords.
	c.fill = GridBagConstraints.BOTH;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.insets = new Insets(5,5, 0,13);
	add(descripSp, c, 1, 20, 1,1);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.insets = new Insets(1,5, 3,13);
	add(descriptionInfoLbl, c, 1, 21, 1,1);
	c.fill = GridBagConstraints.BOTH;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.insets = new Insets(5,5, 0,13);
	add(keywordsSp, c, 1, 30, 1,1);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.insets = new Insets(1,5, 3,13);
	add(keywordsInfoLbl, c, 1, 31, 1,1);

	// The creator, creation date, etc. stuff
	if (creator != null) {
	    // Separator
	    JSeparator sep = new JSeparator();
	    // The separator spans both columns at row 40, and the creator and time rows follow at 42,
	    // 44 and 46.
	    c.anchor = GridBagConstraints.NORTHEAST;
	    c.weighty = 0;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(5,13,0,13);
	    add(sep, c, 0, 40, 2, 1);

	    c.insets = new Insets(5,13,0,5);
	    c.fill = GridBagConstraints.NONE;
	    c.weightx = 0;

	    JLabel creatorLbl = new JLabel(_i18N.getString("creator"));
	    creatorLbl.setFont(new Font("Dialog", Font.PLAIN, 10));
	    JLabel creatorData = new JLabel(creator);
	    creatorData.setFont(new Font("Dialog", Font.PLAIN, 10));
	    JLabel timeCreatedLbl = new JLabel(_i18N.getString("timeCreated"));
	    timeCreatedLbl.setFont(new Font("Dialog", Font.PLAIN, 10));
	    JLabel timeCreatedData = 
		new JLabel(timeCreated.toLocaleString());
	    timeCreatedData.setFont(new Font("Dialog", Font.PLAIN, 10));
	    JLabel timeModifiedLbl = new JLabel(_i18N.getString("timeModified"));
	    timeModifiedLbl.setFont(new Font("Dialog", Font.PLAIN, 10));
	    JLabel timeModifiedData = 
		new JLabel(timeModified.toLocaleString());
	    timeModifiedData.setFont(new Font("Dialog", Font.PLAIN, 10));

	    add(creatorLbl, c, 0, 42, 1, 1);
	    add(timeCreatedLbl, c, 0, 44, 1, 1);
	    add(timeModifiedLbl, c, 0, 46, 1, 1);

	    c.insets = new Insets(5,5,0,13);
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    c.weightx = 1.0;
	    add(creatorData, c, 1, 42,1,1);
	    add(timeCreatedData, c, 1, 44,1,1);
	    add(timeModifiedData, c, 1, 46,1,1);

	    sep = new JSeparator();
	    c.weighty = 0;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(5,13,0,13);
	}

	// Buttons 
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0;
	c.weighty = 0;
	c.anchor = GridBagConstraints.SOUTHEAST;
	c.insets = new Insets(17,13,13,13);
	// The button panel sits in row 50, below everything else, pinned to the lower right of the
	// input column.
	add(buttonPanel, c, 1, 50,1,1);

	// Set size etc.
	setSize(this.getContentPane().getPreferredSize());

	okButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		String errorStr;
		String urlTitleVal = _urlTitleFld.getText().trim();
		// Do what needs to be done:
		// make sure the name is valid:
		errorStr = null;
		if (urlTitleVal.length() == 0)
		{
		    errorStr = _i18N.getString("noName");
		}
		else if (!EditLinkDialog.isResourceNameValid(urlTitleVal))
		{
		    errorStr = _i18N.getString("nameContainsInvalidCharacter");
		}		

		if (errorStr == null && 
		    _mimeTypeSelector.getSelectedItem() == _urlTypeLabel &&
		    !isURLOK()) 
		{
		    errorStr = _i18N.getString("invalidURL");
		}

		// If it's not, notify user, 
		if (errorStr != null)
		{
		    CoreOptionPane.showMessage(_thisDlg,
					       _i18N.getString("invalidInput"),
					       errorStr,
					       JOptionPane.ERROR_MESSAGE);
		}
		// if it is, store the values
		else
		{
		    // Nothing is copied here; the getters read the values from the components after the
		    // dialog is hidden.
		    _selection = OK_SELECTED;
		    setVisible(false);		
		}
	    }
	});

	cancelButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		_selection = CANCEL_SELECTED;
		setVisible(false);	    
	    }
	});
    }

    /**
     * pack replaces the size set in the constructor. Resetting to CANCEL_SELECTED means that
     * closing the window without either button reports a cancel, even when the dialog is shown a
     * second time.
     */
    public int showDlg()
    {
	pack();
	_selection = CANCEL_SELECTED;
	setVisible(true);

	return _selection;
    }

    public String getURLTitle()
    {
	return _urlTitleFld.getText().trim();
    }

    public void setURLTitle(String val)
    {
	_urlTitleFld.setText(val);
    }

    public String getURL()
    {
	return _urlFld.getText().trim();
    }

    public void setURL(String val)
    {
	_urlFld.setText(val);
    }

    public String getDescription()
    {
	return _descripArea.getText().trim();
    }

    public void setDescription(String val)
    {
	_descripArea.setText(val);
    }

    public void setKeywords(Vector keywords) {
	_keywordsArea.setText(EditLinkDialog.getKeywordsStr(keywords));
    }

    /**
     * Parses the current keyword text back into a vector with the same EditLinkDialog helper that
     * produced it.
     */
    public Vector getKeywords() {
	return EditLinkDialog.getKeywords(_keywordsArea.getText());
    }

    /**
     * Only usable when the dialog was built with a non-null rgType; otherwise _labelFld is null.
     * getResourceGroupType has the same condition for _rgSelector.
     */
    public String getLabel()
    {
	return _labelFld.getText().trim();
    }
 
    public String getResourceGroupType()
    {
	return ((EditLinkDialog.TypeLabel)_rgSelector.getSelectedItem()).getTypeString();
    }

    /**
     * Builds a new MIMEType from the selected entry's type string. Any exception thrown while
     * building it is printed, and null is returned.
     */
    public MIMEType getMIMEType()
    {
	MIMEType ret = null;
	try {
	    ret = new MIMEType(((EditLinkDialog.TypeLabel)_mimeTypeSelector.getSelectedItem()).
			       getTypeString());
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	return ret;
    }

    // Data
    // Components that we need to refer to:
    private JTextField _labelFld=null;
    private JTextArea _descripArea, _keywordsArea;
    private JComboBox _mimeTypeSelector;
    private EditLinkDialog.TypeLabel _urlTypeLabel;
    private JComboBox _rgSelector=null;
    private int _selection = CANCEL_SELECTED;
    private I18N _i18N;

    //--------
    private void add(Component comp, GridBagConstraints c, 
		     int x, int y, int width, int height)
    {
	// Writes position and span into the caller's constraints object, so these values, along with
	// the insets, fill and weights set earlier, carry over to the next call.
	c.gridx = x;
	c.gridy = y;
	c.gridwidth = width;
	c.gridheight = height;
	getContentPane().add(comp, c);
    }

    /**
     * Does very basic checking on whether the url entered is, well, a URL. 
     * If there's no protocol supplied, http is added in front of it.
     */
    private boolean isURLOK()
    {
	// Returns false only when the trimmed text is empty. Any colon anywhere counts as a protocol,
	// so "abc:8080" is left unchanged, while text without a colon is prefixed and written back
	// into the field.
	boolean ret = true;
	String url = getURL();
	if (url.length() == 0) {
	    ret = false;
	}
	else if (url.indexOf(":") < 0) {
	    String newUrl = "http://" + url;
	    _urlFld.setText(newUrl);
	}

	return ret;
    }

}
