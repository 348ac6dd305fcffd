/*
 * Builds a modal Swing dialog for viewing and editing a resource's properties: a resource link, a
 * plain file, a CMap, an alias, a folder or a knowledge model. The public constructors all
 * delegate to one private constructor, whose flags decide which controls are created and which
 * grid rows they occupy. The caller then invokes showDlg, which blocks until doOKBtnPressed
 * validates the input, fills the shared _result Properties, sets _selected and hides the dialog;
 * getInput then returns _result. The static editResourceProperties picks a constructor from an
 * existing ResourceInfo's MIME major type and writes the changed values back. The ACL button first
 * fetches project ACL info through GetProjectAclThread when none was supplied, and then opens
 * showACLDialog.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nlk.acl.gui.ACLDialog;
import nlk.acl.gui.ACLEntryDialog;
import nlk.acl.gui.PrincipalSearchDialog;
import nlk.base.AccountPassword;
import nlk.base.ExtVector;
import nlk.base.LocaleList;
import nlk.base.MIMEType;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.ImageEditorComponent;
import nlk.util.UserInfo;

import us.quadenia.util.ImageUtils;

/**
 * This dialog can be used to edit the label of a resource, as well
 * as edit  the information displayed about the resource (i.e. effective metadata).
 * <p><p>
 * If the information is displayed about a folder, the dialog provides an
 * "access control" button allowing the user to change the security
 * settings on that folder.
 * <p><p>
 * The <code>showDlg()</code> method returns one of 2 values: <code>OK_SELECTED</code>
 * or <code>CANCEL_SELECTED</code>.  If <code>OK_SELECTED</code> was returned, the user may get
 * the modified effective metadata from the <code>getInput()</code> method.
 */
public class EditLinkDialog extends CoreDialog {

    /**
     * Set only through setResourceInfo, never by a constructor. editImageResource reads this
     * object's transient "FILE_URL" entry and its resource name, and returns -1 while the field is
     * null, so crop/resize does nothing unless the field is set before the dialog is shown.
     */
    protected ResourceInfo _resInfo = null;
    public void setResourceInfo(ResourceInfo resInfo){ _resInfo = resInfo; }

	/**
	 * Options used in the .showDlg() return value for this dialog.<P>
     * @see #showDlg()
	 */
	public static final int CANCEL_SELECTED = 0;

    /**
	 * Options used in the .showDlg() return value for this dialog.<P>
     * @see #showDlg()
	 */
	public static final int OK_SELECTED = 1;

    /**
     * If "OK_SELECTED" was returned, should the image be used as the background
     * image for the page?
     */
    public static final int USE_AS_BACKGROUND = 2;

    /**
     * Delay passed to the progress dialog.
     */
    public static final int PROGRESS_DIALOG_DELAY = 1;

    /**
    * Used to edit existing resource properties. If you wish show a dialog which allows the user to 
    * edit a link that has not been created yet, use one of the other constructors.
    */
    public static boolean editResourceProperties(ResourceInfo rInfo, boolean allowExternalLink, boolean externalLink, boolean[] externalLinkResult, CoreWnd parent){
        // A creator of "undefined" becomes null. The private constructor treats a null creator as
        // "no creator panel" and, for folders, as a new folder. It also shows the external-link
        // checkbox only when creator is null.
        String resCreator = rInfo.getResourceCreator();
        if (resCreator.equals("undefined"))
            resCreator = null;

        // The method has three branches keyed on the MIME major type: "x-cmap" adds the author
        // fields, "x-nlk-alias" uses the alias constructor with the target data, and everything
        // else uses the plain file constructor. Each branch returns true only when the user
        // confirmed with OK. Every other path falls through to the final return false.
        if (rInfo.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
            String resAuthor, resAuthorOrg, resAuthorEmail; // Find out who the original resource author was (for later)...
            Locale loc = rInfo.getLocale();
            resAuthor = rInfo.getResourceAuthor();
            resAuthorOrg= rInfo.getResourceAuthorOrganization();
            resAuthorEmail= rInfo.getResourceAuthorEmail();
            // With no author on record, all three author values become "", so the CMap constructor
            // still builds the author panel (it checks author != null). The equality checks after
            // OK then compare against "" rather than null.
            if (resAuthor == null) {
                resAuthor = resAuthorOrg = resAuthorEmail = "";
            }

            // CMap form: there is no link label, the detail fields are shown, and the
            // external-link flags pass through so the checkbox can appear for resources that have
            // no creator.
            EditLinkDialog dlg = new EditLinkDialog(rInfo.getResourceName(), rInfo.getResourceMIMETypeRef().toString(),
                                     rInfo.getResourceOtherTypeInfo(), rInfo.getResourceDescription(), rInfo.getKeywords(),
                                     resCreator, rInfo.getTimeResourceAddedRef(), rInfo.getTimeResourceModifiedRef(),
                                     rInfo.getResourceSize(), resAuthor, resAuthorOrg, resAuthorEmail, loc, allowExternalLink,externalLink, parent);

            // This must happen before showDlg, because the crop/resize button reads the file URL
            // and the name from this ResourceInfo.
            dlg.setResourceInfo(rInfo);
            dlg.centerOnCoreWnd();
            // showDlg blocks, because the dialog is modal. It returns OK_SELECTED only if
            // doOKBtnPressed finished every validation step and set _selected.
            int result = dlg.showDlg();
            if (result == EditLinkDialog.OK_SELECTED) {
                // After OK, name, description and keywords come from text fields and the MIME type
                // from the selector, so these values are filled in before they are compared below.
                EditLinkDialog.Properties properties = dlg.getInput();
                // See if we need to update.
                if (!properties._resourceName.equals(rInfo.getResourceName()) ||
                        !properties._resourceMIMEType.equals(rInfo.getResourceMIMETypeRef().toString()) ||
                        !properties._description.equals(rInfo.getResourceDescription()) ||
                        !properties._keywords.equals(rInfo.getKeywords()) ||
                        !properties._author.equals(resAuthor) ||
                        !properties._organization.equals(resAuthorOrg) ||
                        !properties._email.equals(resAuthorEmail) ||
                        !java.util.Objects.equals(properties._locale, loc) ||
                        properties._externalLink != externalLink){

                    // Any single difference, even just the external-link flag, rewrites every
                    // field. Locale is compared with Objects.equals because _locale stays null
                    // when the locale selector is disabled. Note that setResourceAuthorInfo takes
                    // author, email and organization in that order.
                    rInfo.setResourceName(properties._resourceName);
                    try {
                        // If the MIMEType constructor throws, the stack trace is printed and the
                        // old MIME type is kept, while the other fields are still updated.
                        rInfo.setResourceMIMETypeRef(new MIMEType(properties._resourceMIMEType));
                    } catch (Exception e){ e.printStackTrace(); }
                    rInfo.setResourceDescription(properties._description);
                    rInfo.setKeywords(properties._keywords);
                    rInfo.setResourceAuthorInfo(properties._author, properties._email, properties._organization);
                    rInfo.setLocale(properties._locale);
                }
                // externalLinkResult is an optional out-parameter. Only element 0 is written, and
                // only on OK.
                if (externalLinkResult != null)
                    externalLinkResult[0] = properties._externalLink;
                return true;
            }

        } else if (rInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
            // The alias target location is stored as an ExtVector. It is copied element by element
            // into a plain Vector in the same order, because the alias constructor takes a Vector
            // and builds the path label from it.
            ExtVector target =(ExtVector)rInfo.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
            Vector targetPath= new Vector(target.size());
            Enumeration enu = target.elements();
            while(enu.hasMoreElements()) targetPath.addElement(enu.nextElement());

            // Alias form: the alias name goes in as the label, and the target's name, MIME type
            // and other-type info describe the resource that the alias points to.
            EditLinkDialog dlg = new EditLinkDialog(rInfo.getResourceName(), rInfo.getResourceDescription(),
                                         rInfo.getKeywords(), resCreator, rInfo.getTimeResourceAddedRef(),
                                         rInfo.getTimeResourceModifiedRef(), rInfo.getResourceSize(),
                                         (String) rInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY),
                                         ((MIMEType)rInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY)).toString(),
                                         (String)rInfo.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY), targetPath, parent );

            dlg.setResourceInfo(rInfo);
            dlg.centerOnCoreWnd();
            int result = dlg.showDlg();
            if (result == EditLinkDialog.OK_SELECTED) {
                EditLinkDialog.Properties properties = dlg.getInput();

            // See if we need to update.
            if (!properties._resourceName.equals(rInfo.getResourceName()) ||
                !properties._description.equals(rInfo.getResourceDescription()) ||
                !properties._keywords.equals(rInfo.getKeywords()) ||
                properties._externalLink != externalLink){

                // Aliases write back only name, description and keywords. Because the alias form
                // has no MIME, other-type or locale controls, nothing else is copied.
                rInfo.setResourceName(properties._resourceName);
                rInfo.setResourceDescription(properties._description);
                rInfo.setKeywords(properties._keywords);
            }
            if (externalLinkResult != null)
                externalLinkResult[0] = properties._externalLink;
                return true;
            }
        } else {
            // Generic form for any other MIME type. It has no author fields, but it has the locale
            // and external-link options.
            EditLinkDialog dlg = new EditLinkDialog(rInfo.getResourceName(), rInfo.getResourceMIMETypeRef().toString(),
                                     rInfo.getResourceOtherTypeInfo(), rInfo.getResourceDescription(), rInfo.getKeywords(),
                                     resCreator, rInfo.getTimeResourceAddedRef(), rInfo.getTimeResourceModifiedRef(),
                                     rInfo.getResourceSize(), rInfo.getLocale(), allowExternalLink, externalLink, parent);

            dlg.setResourceInfo(rInfo);
            dlg.centerOnCoreWnd();
            int result = dlg.showDlg();
            if (result == EditLinkDialog.OK_SELECTED) {

                EditLinkDialog.Properties properties = dlg.getInput();

                // See if we need to update.
                if (!properties._resourceName.equals(rInfo.getResourceName()) ||
                    !properties._resourceMIMEType.equals(rInfo.getResourceMIMETypeRef().toString()) ||
                    0 != SysUtils.compareStrings(rInfo.getResourceOtherTypeInfo(), properties._resourceOtherTypeInfo) ||
                    !properties._description.equals(rInfo.getResourceDescription()) ||
                    !properties._keywords.equals(rInfo.getKeywords()) ||
                    properties._externalLink != externalLink||
                    !java.util.Objects.equals(properties._locale, rInfo.getLocale())){

                    // This branch also compares the rebuilt other-type string, which
                    // doOKBtnPressed assembles from the split pieces with CLIP_ART placed last.
                    // compareStrings returning 0 counts as unchanged.
                    rInfo.setResourceName(properties._resourceName);
                    try {
                        rInfo.setResourceMIMETypeRef(new MIMEType(properties._resourceMIMEType));
                    } catch (Exception e){ e.printStackTrace(); }
                    // The rebuilt other-type info carries the clip-art choice back into the
                    // resource, for example "img-dim_640_480|CLIP_ART".
                    rInfo.setResourceOtherTypeInfo(properties._resourceOtherTypeInfo);
                    rInfo.setResourceDescription(properties._description);
                    rInfo.setKeywords(properties._keywords);
                    rInfo.setLocale(properties._locale);
                }
                if (externalLinkResult != null)
                    externalLinkResult[0] = properties._externalLink;
                return true;
            }
        }

        // Reached on Cancel, on closing the window, or when OK never passed validation. In none of
        // these cases is the ResourceInfo modified.
        return false;
    }

	/**
	* Creates new dialog to edit link properties.
	*/
	public EditLinkDialog(String label, String resourceName, String mime, String otherTypeInfo,  Vector targetPath, String resourceGroup, String description, Locale loc, CoreWnd parent){
		// Resource-link form without details: the label field and resource-group selector are
		// shown, and the resource appears only as an icon label, with the target path under it
		// when one is given.
		this(label, resourceName, mime, otherTypeInfo,  description, null, null, null, null, 0, targetPath, resourceGroup, true, false, null, null, null, loc, null, null, null, false, false, null, null, null, parent, false, false, false, false, false);
	}

    public EditLinkDialog(String label, String resourceName, String mime, String otherTypeInfo,  Vector targetPath, String resourceGroup, String description, Locale loc, CoreWnd parent, boolean showBackgroundChoice, boolean showCopyToServer, boolean copyToServer){
        // Same as the resource-link form, plus the optional "use as background" radio choice and
        // the copy-to-server checkbox with its initial state.
        this(label, resourceName, mime, otherTypeInfo,  description, null, null, null, null, 0, targetPath, resourceGroup, true, false, null, null, null, loc, null, null, null, false, false, null, null, null, parent, showBackgroundChoice, false, false, showCopyToServer, copyToServer);
    }

	/**
	* Creates new dialog to edit link properties.
	*/
	public EditLinkDialog(String label, String resourceName, String mime, String otherTypeInfo, String resourceGroup, String description, Vector keywords, String creator, Date added, Date modified, long size, Locale loc, CoreWnd parent){
		// Resource-link form with details: it adds name, type, keywords and the creator panel to
		// the label and group controls.
		this(label, resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, null, resourceGroup, true, true, null, null, null, loc, null, null, null, false, false, null, null, null, parent, false, false, false, false, false);
	}

    /**
     * Creates new dialog to edit link properties.
     */
    public EditLinkDialog(String label, String resourceName, String mime, String otherTypeInfo, String resourceGroup, String description, Vector keywords, String creator, Date added, Date modified, long size, Locale loc, CoreWnd parent, boolean showBackgroundChoice, boolean allowExternalLink, boolean externalLink){
        // Like the previous form, but it also controls the background choice and whether the
        // external-link checkbox may appear.
        this(label, resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, null, resourceGroup, true, true, null, null, null, loc, null, null, null, false, false, null, null, null, parent, showBackgroundChoice, allowExternalLink, externalLink, false, false);
    }

	/**
	* Creates new dialog for displaying file information.
	*/
	public EditLinkDialog(String resourceName, String mime, String otherTypeInfo, String description, Vector keywords, String creator, Date added, Date modified, long size, Locale loc, CoreWnd parent){
        // Delegates with the external-link option turned off and unchecked.
        this(resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, loc, false, false, parent);
	}

	/**
	* Creates new dialog for displaying file information.
	*/
	public EditLinkDialog(String resourceName, String mime, String otherTypeInfo, String description, Vector keywords, String creator, Date added, Date modified, long size, Locale loc, boolean allowExternalLink, boolean externalLink, CoreWnd parent){
        // File-information form: there is no link label (isResourceLink false), and
        // showResourceDetails is true, so the name, type, keyword and creator rows appear.
        this(null, resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, null, null, false, true, null, null, null, loc, null, null, null, false, false, null, null, null, parent, false, allowExternalLink, externalLink, false, false);
    }

	/**
	* Creates new dialog for displaying CMap information.
	*/
	public EditLinkDialog(String resourceName, String mime, String otherTypeInfo, String description,
                          Vector keywords, String creator, Date added, Date modified, long size,
                          String author, String organization, String email, Locale locale, CoreWnd parent){
		// CMap form without the external-link option. A non-null author makes the author,
		// organization and email fields appear.
		this(resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, author, organization, email, locale, false, false, parent);
	}

	/**
	* Creates new dialog for displaying CMap information.
	*/
	public EditLinkDialog(String resourceName, String mime, String otherTypeInfo, String description,
                          Vector keywords, String creator, Date added, Date modified, long size,
                          String author, String organization, String email, Locale locale,
                          String header, String footer,
                          CoreWnd parent){

		// A non-null header or footer adds the header/footer button. Both values seed _result, so
		// they come back unchanged unless edited.
		this(null, resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, null, null, false, true, author, organization, email, locale, null, null, null, false, false, null, header, footer, parent, false, false, false, false, false);
	}

    public EditLinkDialog(String resourceName, String mime, String otherTypeInfo, String description,
                          Vector keywords, String creator, Date added, Date modified, long size,
                          String author, String organization, String email, Locale locale,
                          boolean allowExternalLink, boolean externalLink,
                          CoreWnd parent){

        // CMap form that also passes the external-link flags through.
        this(null, resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, null, null, false, true, author, organization, email, locale, null, null, null, false, false, null, null, null, parent, false, allowExternalLink, externalLink, false, false);
    }

	/**
	* Constructor for dialog used if MIME type is a folder or if you want to change an ACL only. If folderRef is null
    * then only the project ACL will be allowed to be edited.
	*/
	public EditLinkDialog(String resourceName, String mime, String otherTypeInfo, String description,
			Vector keywords, String creator, Date added, Date modified, long size,
			FolderFetcher ff, ProjectAclInfo projectAclInfo, ResourceReference folderRef,
			boolean isHomeFolder,
                          CoreWnd parent){
		// Folder/ACL form: the FolderFetcher enables the ACL button, and locale is null, so the
		// language row is hidden and its selector disabled.
		this(null, resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, null, null, false, true, null, null, null, null, ff, folderRef, null, false, isHomeFolder, projectAclInfo, null, null, parent, false, false, false, false, false);
	}

    /**
     * Constructor for dialog used if MIME type is a folder or if you want to change an ACL only. If folderRef is null
     * then only the project ACL will be allowed to be edited.
     */
    public EditLinkDialog(String resourceName, String mime, String otherTypeInfo, String description,
                          Vector keywords, String creator, Date added, Date modified, long size,
                          FolderFetcher ff, ProjectAclInfo projectAclInfo, ResourceReference folderRef,
                                      CoreWnd parent, boolean showBackgroundChoice){
        // Same folder/ACL form with the background choice exposed. isHomeFolder is fixed to false
        // here.
        this(null, resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, null, null, false, true, null, null, null, null, ff, folderRef, null, false, false, projectAclInfo, null, null, parent, showBackgroundChoice, false, false, false, false);
    }


    /**
	* Constructor for dialog used if MIME type is a knowledge model.
	*/
	public EditLinkDialog(String resourceName, String mime, String otherTypeInfo, String description,
			Vector keywords, String creator, Date added, Date modified, long size,
			FolderFetcher ff, ResourceReference folderRef,
			ResourceReference rootMapRef,
			boolean isHomeFolder,
                          CoreWnd parent){
		// Knowledge-model form: a non-null rootMapRef starts a background lookup of the root map's
		// name. There is no ProjectAclInfo, so the ACL button first fetches one.
		this(null, resourceName, mime, otherTypeInfo, description, keywords, creator, added, modified, size, null, null, false, true, null, null, null, null, ff, folderRef, rootMapRef, false, isHomeFolder, null, null, null, parent, false, false, false, false, false);
	}

    /**
     * Creates new dialog for displaying alias information.
     */
    public EditLinkDialog(String aliasName, String description, Vector keywords, String creator, Date added,
                          Date modified, long size, String targetName, String targetMime, String targetOtherTypeInfo,
                          Vector targetPath, CoreWnd wnd) {

        // Alias form: aliasFlag forces the folder and knowledge-model flags off, hides the type
        // rows and the language row, and shows the target with its path.
        this(aliasName, targetName, targetMime, targetOtherTypeInfo, description, keywords, creator, added, modified, size, targetPath, null, false, true, null, null, null, null, null, null, null, true, false, null, null, null, wnd, false, false, false, false, false);
    }


    /**
	* Constructs the dialog.
	*/
	private EditLinkDialog(String label, String resourceName, String mime, String otherTypeInfo, String description,
                           Vector keywords, String creator, Date added, Date modified, long size,
                           Vector targetPath, String resourceGroup,
                           boolean isResourceLink, boolean showResourceDetails, String author, String organization,
                           String email, Locale loc, FolderFetcher ff, ResourceReference folderRef,
                           ResourceReference rootMapRef, boolean aliasFlag, boolean isHomeFolder,
                           ProjectAclInfo projectAclInfo, String header, String footer, CoreWnd parent,
                           boolean showBackgroundChoice, boolean allowExternalLink, boolean externalLink,
                           boolean showCopyToServer, boolean copyToServer){

        // CoreDialog is constructed first. Field initializers such as _result, _jlImageDim and the
        // placeholder resize button run next, so they already exist when the body below uses them.
        super(parent);
        // Fills the static header/footer strings once per class load (guarded by bi18NDone),
        // before the header/footer button reads sHF_BtnLabel.
        i18NTextStrings();
        // Anonymous listeners and background threads use _thisDlg as the parent for message boxes,
        // because inside them "this" is the inner object.
        _thisDlg = this; // set dlg before it's used
        _ff = ff;
        _folderRef = folderRef;
        _rootMapRef = rootMapRef;
        _parent = parent;
        _projectAclInfo = projectAclInfo;
        // The header and footer go straight into _result. The header/footer dialog updates them in
        // place, and OK leaves them as they are.
        _result._header = header;
        _result._footer = footer;

        // The pipe is escaped because split takes a regular expression. For example,
        // "img-dim_640_480|CLIP_ART" yields {"img-dim_640_480", "CLIP_ART"}. A null value leaves
        // the array null.
        if (otherTypeInfo != null)
            _OtherTypeInfo = otherTypeInfo.split("\\|");

        _isResourceLink = isResourceLink; // if true this dialog is for displaying a resource link
        // mime must be non-null here. Folders are detected by the "x-nlk-project" prefix, and
        // knowledge models by the substring anywhere in the string. Both flags are forced false
        // for aliases.
        boolean folderFlag = mime.startsWith("x-nlk-project") && !aliasFlag;
        boolean knowledgeModelFlag = mime.indexOf("x-nlk-knowledgemodel") > -1 &&
                                     !aliasFlag; // check for knowledge model

        // labels
        JLabel label1 = new JLabel(_i18N.getString("label"));
        // The name label's wording depends on the kind: folder, alias, or general resource.
        JLabel label2 = new JLabel();
        if (folderFlag) label2.setText(_i18N.getString("folderName"));
        else if (aliasFlag) label2.setText(_i18N.getString("aliasName"));
        else label2.setText(_i18N.getString("resourceName"));
        JLabel label2a = new JLabel(_i18N.getString("resourceType"));
        JLabel label2b = new JLabel(_i18N.getString("resourceOtherInfo"));
        JLabel label4 = new JLabel(_i18N.getString("resource"));
        JLabel label3 = new JLabel(_i18N.getString("group"));
        JLabel label5 = new JLabel(_i18N.getString("description"));
        JLabel label6 = new JLabel(_i18N.getString("keywords"));
        JLabel label6b = new JLabel(_i18N.getString("language"));
        JLabel kmLabel = new JLabel(_i18N.getString("knowledgeModel"), IconMapper.getAssociatedIcon("x-nlk-project", "x-nlk-knowledgemodel"), JLabel.LEFT);
        JLabel homeFolderLabel = new JLabel(_i18N.getString("homeFolderLbl"),IconMapper.getHomeFolderIcon(), JLabel.LEFT);

        // checkboxes
        _knowledgeModelCheckBox = new JCheckBox();
        // The knowledge-model box starts checked for knowledge models. Its item listener, added
        // later, flips the type selector between its first two entries.
        _knowledgeModelCheckBox.setSelected(knowledgeModelFlag);

        _homeFolderCheckBox = new JCheckBox();
        // Shows only whether the folder is a home folder. For home folders the box is disabled
        // further down, so the user cannot change it.
        _homeFolderCheckBox.setSelected(isHomeFolder);

        // Link checkbox
        _linkToExternalFileBox = new JCheckBox( _i18N.getString("externalLink") );
        _linkToExternalFileBox.setSelected( externalLink );
        // Toggling "external link" re-enables crop/resize only when the link is not external and
        // image dimensions are known. The resize button always exists, because a placeholder is
        // created at field initialization.
        _linkToExternalFileBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt){
                _jbResizeImage.setEnabled(!_linkToExternalFileBox.isSelected() && _dimImage != null);
            }
        });

        // Should resource be copied to resource server
        _copyResourceToServerBox = new JCheckBox( _i18N.getString("copyResourceToServer") );
        // The copy-to-server box is always created, so doOKBtnPressed can read it even when it is
        // never laid out.
        _copyResourceToServerBox.setSelected( copyToServer );

        // informative labels
        Font smallFont = new Font ("Dialog", Font.PLAIN, 9);
        JLabel kmLabel2 = new JLabel(_i18N.getString("knowledgeModelInfo"));
        kmLabel2.setFont(smallFont);
        JLabel homeFolderEmailLabel = new JLabel(_i18N.getString("homeFolderEmailInfo"));
        homeFolderEmailLabel.setFont(smallFont);

        JLabel labelTextLabel = new JLabel(_i18N.getString("labelInfo"));
        labelTextLabel.setFont(smallFont);
        JLabel labelGroupLabel = new JLabel(_i18N.getString("groupInfo"));
        labelGroupLabel.setFont(smallFont);
        JLabel resourceNameLabel = new JLabel(_i18N.getString("resourceNameInfo"));
        resourceNameLabel.setFont(smallFont);
        JLabel targetLabel = null;
        // Builds the target path text from the last element to the first, and adds one extra
        // separator after the first element written. For example, {"c","b","a"} with "/" gives
        // "a//b/c".
        if(targetPath!=null){
            String targetText = "";
            for (int i = targetPath.size() - 1; i >= 0; i--) {
               targetText += (String)targetPath.elementAt(i);
               if ((i - 1) >= 0) {
                  targetText += File.separator;
                  if (i == targetPath.size() - 1) {
                      targetText += File.separator;
                  }
               }
            }
            targetLabel = new JLabel();
            targetLabel.setFont(smallFont);
            String[] args = {targetText};
            targetLabel.setText(_i18N.getString("targetInfo", args));
        }
        JLabel mimeLabel = new JLabel(_i18N.getString("mimeTypeInfo"));
        mimeLabel.setFont(smallFont);
        JLabel keywordsLabel = new JLabel(_i18N.getString("keywordsInfo"));
        keywordsLabel.setFont(smallFont);
        JLabel languageLabel = new JLabel(_i18N.getString("languageInfo"));
        languageLabel.setFont(smallFont);
        // The hint under the description depends on the kind, and the checks run in a fixed order:
        // folder, resource link, alias, then MIME prefixes image, video and x-cmap, with a general
        // fallback.
        _descriptionInfo = new JLabel();
        _descriptionInfo.setFont(smallFont);
        if (folderFlag) _descriptionInfo.setText(_i18N.getString("folderDescriptionInfo"));
        else if (isResourceLink) _descriptionInfo.setText(_i18N.getString("resourceLinkDescriptionInfo"));
        else if (aliasFlag) _descriptionInfo.setText(_i18N.getString("aliasDescriptionInfo"));
        else if (mime.startsWith("image")) _descriptionInfo.setText(_i18N.getString("imageDescriptionInfo"));
        else if (mime.startsWith("video")) _descriptionInfo.setText(_i18N.getString("videoDescriptionInfo"));
        else if( mime.startsWith( "x-cmap" ) )
        {
            // CMaps also get their own wording for the description label itself, not just the
            // hint.
            label5.setText(_i18N.getString("cmapDescriptionLbl"));
            _descriptionInfo.setText(_i18N.getString("cmapDescriptionInfo"));
        }
        else _descriptionInfo.setText(_i18N.getString("resourceDescriptionInfo"));

        // root map controls
        _rootMapLbl = new JLabel(_i18N.getString("rootMapLbl"), IconMapper.getRootMapIcon(), JLabel.TRAILING);
        _rootMapSelectBtn = new JButton(_i18N.getString("rootMapSelectBtn"));
        _rootMapResetBtn = new JButton(_i18N.getString("rootMapResetBtn"));
        _rootMapValueFld = new JTextField();
        _rootMapValueFld.setEditable(false);
        // With a root map reference, the field shows a waiting text while a separate thread
        // fetches the map's name as "guest"/"guest". On failure it shows the "unknown" text, which
        // the select button later checks to decide where to start browsing.
        if (_rootMapRef != null) {
        	_rootMapValueFld.setText(_i18N.getString("rootMapWait"));
            new Thread("EditLinkDialog-GetResourceInfo") {
                public void run(){
                	try {
	                    ResourceInfo ri = _ff.getResourceInfo(_rootMapRef.getServerId(), _rootMapRef.getProjectId(), _rootMapRef.getResourceId(), "guest", "guest", null);
		            	_rootMapValueFld.setText(ri.getResourceName());
                	} catch (Exception ex) {
		            	_rootMapValueFld.setText(_i18N.getString("rootMapUnknown"));
                        ex.printStackTrace();
                	}
                }
            }.start();
        } else {
            _rootMapValueFld.setText(_i18N.getString("rootMapNone"));
        }
        // Root map controls start enabled only for knowledge models. The type selector's listener
        // updates them when the type changes.
        _rootMapLbl.setEnabled(knowledgeModelFlag);
        _rootMapValueFld.setEnabled(knowledgeModelFlag);
        _rootMapSelectBtn.setEnabled(knowledgeModelFlag);
        _rootMapResetBtn.setEnabled(knowledgeModelFlag);

        // buttons
        JButton cancel = new JButton(_i18N.getString("cancel"));
        JButton ok = new JButton(_i18N.getString("ok"));

        // "access control list" button
        JButton acl = new JButton(_i18N.getString("accessControlButton"));
        // The ACL button needs a FolderFetcher, either to fetch ACL info or to open the ACL
        // dialog. It is laid out only for folders.
        acl.setEnabled( _ff != null );

        // labels and information
        if (isResourceLink)
            _labelFld = new JTextField(label);
        // Aliases show their own name (passed as label) in the name field. All other kinds show
        // resourceName. _labelFld exists only for resource links and stays null otherwise.
        if (aliasFlag)
        	_resourceNameFld = new JTextField(label);
        else
            _resourceNameFld = new JTextField(resourceName);

        // Description and keywords use wrapping text areas with the name field's font, so all
        // three editable fields look alike.
        _descriptionArea = new JTextArea(description);
        _descriptionArea.setColumns(20);
        _descriptionArea.setLineWrap(true);
        _descriptionArea.setWrapStyleWord(true);
        _descriptionArea.setFont(_resourceNameFld.getFont());
        JScrollPane descScroll = new JScrollPane(_descriptionArea);
        // Keywords are shown as one comma-separated string and parsed back into a Vector on OK by
        // getKeywords.
        String kwText = getKeywordsStr(keywords);
        _keywordsArea = new JTextArea(kwText);
        _keywordsArea.setLineWrap(true);
        _keywordsArea.setWrapStyleWord(true);
        _keywordsArea.setFont(_resourceNameFld.getFont());
        JScrollPane kwScroll = new JScrollPane(_keywordsArea);

        Vector mimeSelections = new Vector();

        // Finds the type label matching the resource's MIME type and remembers the JPEG and PNG labels.
        _currentMimeType = new TypeLabel(); // default
        // Folders offer folder type keys and everything else the regular keys. If no key equals
        // mime exactly, _currentMimeType stays an empty TypeLabel whose type string is null.
        Enumeration enu;
        if (folderFlag) enu = IconMapper.getFolderKeys();
        else enu = IconMapper.getRegularKeys();
        while (enu.hasMoreElements()) {
            String key = (String)(enu.nextElement());
            String name = IconMapper.getUserFriendlyName(key);

            TypeLabel label7 = new TypeLabel(name, IconMapper.getAssociatedIcon(key), JLabel.LEFT, key);
            mimeSelections.addElement(label7);

            if (key.equals(mime)) _currentMimeType = label7;
            
            // The JPEG and PNG labels are remembered so editImageResource can select the matching
            // type after it saves an edited image. The continue statements end the iteration early
            // and have no other effect.
            if( key.toLowerCase().startsWith( "image/jpeg" ) ) {
            	//Save a pointer to labels with these specific MIME types
            	_JPegMimeType = label7;
            	continue;
            }   
            else if( key.toLowerCase().startsWith( "image/x-png" ) ) {
            	//Save a pointer to labels with these specific MIME types
            	_PNGMimeType = label7;
            	continue;
            }
        }
        // Sorts by displayed text through TypeLabel.compareTo, so the list order follows the
        // user-facing names, not the keys.
        Collections.sort(mimeSelections);
        _mimeTypeSelector = new JComboBox(mimeSelections);

        // The detail controls (clip art, image size and type listeners) are built only for
        // non-alias forms with details. Otherwise _clipArtCheckBox stays null and the selector
        // gets no renderer or listeners.
        if (showResourceDetails && !aliasFlag) {
            // Sets CLIP_ART and image dimensions.
            _clipArtCheckBox = new JCheckBox(_i18N.getString("clipArtImage"));
            // The check is a substring search on the raw string, so "img-dim_1_1|CLIP_ART" counts
            // as clip art.
            _clipArtCheckBox.setSelected(otherTypeInfo != null && -1 != otherTypeInfo.indexOf("CLIP_ART"));
            // The loop stops at the first valid "img-dim_" entry, matched case-insensitively. For
            // example, "img-dim_640_480" splits on "_" into {"img-dim","640","480"}, giving
            // 640x480. A malformed entry such as "img-dim_x" leaves _dimImage null, and the search
            // goes on.
            for (int i = 0; _OtherTypeInfo != null && i < _OtherTypeInfo.length && _dimImage == null; i++) {
                if (_OtherTypeInfo[i].trim().toLowerCase().startsWith("img-dim_")) {
                    String[] args = _OtherTypeInfo[i].trim().split("_");
                    try {
                        int iWidth = Integer.parseInt(args[1]);
                        int iHeight = Integer.parseInt(args[2]);
                        _dimImage = new Dimension(iWidth, iHeight);
                    } catch (Exception ex) {
                        _dimImage = null;
                    }
                }
            }
            // The dimension label gets text only when a size was found. Otherwise it stays empty
            // but is still laid out.
            if (_dimImage != null) {
                _jlImageDim.setFont(smallFont);
                String[] args = new String[2];
                args[0] = "" + _dimImage.width;
                args[1] = "" + _dimImage.height;
                _jlImageDim.setText(_i18N.getString("Image_Dimension_Text", args));
            }
            // button for cropping/resizing the image
	        _jbResizeImage = new JButton(_i18N.getString("Crop_Resize_Btn_Text"));
            // Crop/resize starts enabled unless the link is external, and the check just below
            // disables it again when no image size is known.
            _jbResizeImage.setEnabled(!_linkToExternalFileBox.isSelected());
	        _jbResizeImage.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
                    editImageResource();
	            }
	        });
            if (_dimImage == null) _jbResizeImage.setEnabled(false);

            // When the type changes, this listener updates the description hint, the dimension
            // text, the root map controls, and whether clip art and crop/resize are available.
            // Only image types keep those two enabled.
            _mimeTypeSelector.addItemListener(new ItemListener()
            {
                public void itemStateChanged( ItemEvent evt )
                {
                    TypeLabel tl = (TypeLabel)(_mimeTypeSelector.getSelectedItem());
                    String mimeType = tl.getTypeString();

                    boolean imgMimeType = false;
                    if( mimeType.startsWith("x-nlk-project") )
                    {
                        _descriptionInfo.setText(_i18N.getString("folderDescriptionInfo"));
                        _jlImageDim.setText("");
                    }
                    else if( mimeType.startsWith("image") )
                    {
                        _descriptionInfo.setText(_i18N.getString("imageDescriptionInfo"));
                            imgMimeType = true;
                        if (!_clipArtCheckBox.isSelected());
                        if (_dimImage != null) {
                            String[] args = new String[2];
                            args[0] = "" + _dimImage.width;
                            args[1] = "" + _dimImage.height;
                            _jlImageDim.setText(_i18N.getString("Image_Dimension_Text", args));
                        }
                    }
                    else if( mimeType.startsWith("video") )
                    {
                        _descriptionInfo.setText(_i18N.getString("videoDescriptionInfo"));
                        _jlImageDim.setText("");
                    }
                    else if( mimeType.startsWith( "x-cmap" ) )
                    {
                        _descriptionInfo.setText(_i18N.getString("cmapDescriptionInfo"));
                        _jlImageDim.setText("");
                    }
                    else
                    {
                        _descriptionInfo.setText(_i18N.getString("resourceDescriptionInfo"));
                        _jlImageDim.setText("");
                    }

                    // Here the knowledge-model test uses endsWith, while the constructor uses a
                    // substring test.
                    boolean kmFlag = mimeType.endsWith("x-nlk-knowledgemodel");
                    _rootMapLbl.setEnabled(kmFlag);
                    _rootMapValueFld.setEnabled(kmFlag);
                    // For a new folder, selecting a root map stays disabled even when the type is
                    // a knowledge model, because the folder does not exist yet to browse from.
                    _rootMapSelectBtn.setEnabled(kmFlag && !_isNewFolder);
                    _rootMapResetBtn.setEnabled(kmFlag);
                    _clipArtCheckBox.setEnabled(imgMimeType);
                    _jbResizeImage.setEnabled(_dimImage != null ? imgMimeType : false);
                }
            });
            // Rows in the type list are 18 pixels high. The resource-group list uses 20.
            _mimeTypeSelector.setRenderer(new MyCellRenderer(18));
            // The initial type is selected after the item listener is attached, so the hint and
            // enablement match it. The warning listener is added only afterwards, so this initial
            // selection raises no warning.
            _mimeTypeSelector.setSelectedItem(_currentMimeType);
            _mimeTypeSelector.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The warning appears for any non-folder type that differs from the resource's
                    // current type. Folder types never warn.
                    if (!((TypeLabel)_mimeTypeSelector.getSelectedItem()).getTypeString().startsWith("x-nlk-project")) {
                        if (_mimeTypeSelector.getSelectedItem() != _currentMimeType)
                            CoreOptionPane.showMessage(_thisDlg, _i18N.getString("mimeChangeWarningTitle"),
                                    _i18N.getString("mimeChangeWarningMsg"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        }

        // Create the language list...
        if (_localeList == null) {
        	// The locale list is static, built on first use and shared by every dialog instance.
        	// Each item holds a Locale and its display name with the first letter upper-cased, for
        	// example "français" becoming "Français".
        	int sel = 0;
        	Vector locList = LocaleList.getLocaleList();
            _localeList = new Vector(locList.size());
            LocaleListItem item = null;
            for (int i=0 ; i<locList.size() ; i++) {
                item = new LocaleListItem();
                item._locale = (Locale)locList.elementAt(i);
                item._displayName = item._locale.getDisplayName();
                item._displayName = item._displayName.substring(0,1).toUpperCase() + 
                		item._displayName.substring(1, item._displayName.length());
                _localeList.add(item);
            }
            // Sort languages alphabetically
            Collections.sort(_localeList);
        }

        // The combo box reads the shared static Vector directly.
        _localeSelector = new JComboBox(_localeList);
        _localeSelector.setEditable(false);
        // The item whose Locale equals loc is selected. With no match, the combo keeps its default
        // first item. A disabled selector leaves _result._locale null, because doOKBtnPressed
        // reads the locale only when the selector is enabled.
        if (loc != null) {
            // Find the standard locale in the list
        	LocaleListItem item = null;
            for (int i=0 ; i<_localeList.size() ; i++) {
                item = (LocaleListItem)_localeList.elementAt(i);
                if (item._locale.equals(loc)) {
                    _localeSelector.setSelectedItem(item);
                    break;
                }
            }
            if (!showResourceDetails || aliasFlag || folderFlag)
            	_localeSelector.setEnabled(false);
        } else {
        	// Disable the selector
        	_localeSelector.setEnabled(false);
        }

        // Resource-group keys whose display name is one character or shorter are skipped. If none
        // matches resourceGroup, the empty placeholder label is not in the list, so the
        // non-editable combo keeps its first entry.
        if (isResourceLink) {
            // The user can select what resource group the resource icon is
            // associated with when it's shown in the resource list...
            Vector resourceSelections = new Vector();
            JLabel currentRG = new JLabel();
            Enumeration rgEnu = IconMapper.getResourceGroupKeys();
            while (rgEnu.hasMoreElements()) {
                String key = (String)(rgEnu.nextElement());
                String name = IconMapper.getUserFriendlyName(key);
                if (name.length() > 1) {
                    TypeLabel label8 = new TypeLabel(name, IconMapper.getAssociatedIcon(key), JLabel.LEFT, key);
                    resourceSelections.addElement(label8);
                    if (key.equals(resourceGroup)) {
                        currentRG = label8;
                    }
                }
            }
            _rgSelector = new JComboBox(resourceSelections);
            _rgSelector.setRenderer(new MyCellRenderer(20));
            _rgSelector.setSelectedItem(currentRG);
        }

        // Author fields exist only for the CMap forms. doOKBtnPressed checks _authorFld against
        // null before reading all three.
        if (author != null) {
            _authorFld = new JTextField(author);
            _organizationFld = new JTextField(organization);
            _emailFld = new JTextField(email);
        }

        // title
        if (isResourceLink) setTitle(_i18N.getString("editResourceLink"));
        else if (folderFlag) setTitle(_i18N.getString("editFolderProperties"));
        else if (aliasFlag) setTitle(_i18N.getString("editAliasProperties"));
        else setTitle(_i18N.getString("editResourceProperties"));

        // The null layout is temporary. The content pane is switched to BorderLayout once every
        // panel is built.
        getContentPane().setLayout(null);
        setVisible(false);
        setResizable(false);
        // Modal, so setVisible(true) in showDlg blocks until doOKBtnPressed or Cancel hides the
        // dialog.
        setModal(true);

        // ACL dialog
        acl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt){
                // get the ACL list
                if (_projectAclInfo == null)
                    new GetProjectAclThread().start();
                else
                    showACLDialog();
            }
        });

        // Check / uncheck the folder icon in the combo...
        _knowledgeModelCheckBox.addItemListener(new ItemListener() {
            // Checking or unchecking the box flips the type selector between its first two
            // entries. It chooses by index, not by type string, and the selector's item listener
            // then updates the dependent controls.
            public void itemStateChanged(ItemEvent evt){
                //check/uncheck the folder icon in the combo
                if (_mimeTypeSelector.getSelectedIndex() == 1) _mimeTypeSelector.setSelectedIndex(0);
                else _mimeTypeSelector.setSelectedIndex(1);
            }
        });

        // select button for root map
        _rootMapSelectBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt){
                OpenDialog dlg = null;
                // Root map browsing opens a CMap selection dialog rooted at this folder.
                dlg = new OpenDialog(_ff, OpenDialog.CMAP_SELECTION_MODE, false, _parent);
                dlg.setRootFolder(_folderRef.getServerId(), _folderRef.getProjectId(), _folderRef.getResourceId());
                // Browsing starts at the folder when there is no root map or its name lookup
                // failed. Otherwise it starts at the current root map's location.
                if (_rootMapRef == null || _rootMapValueFld.getText().equals(_i18N.getString("rootMapUnknown")))
                	dlg.go(_folderRef.getServerId(), _folderRef.getProjectId(), _folderRef.getResourceId());
                else
                	dlg.go(_rootMapRef.getServerId(), null, _rootMapRef.getProjectId());
                dlg.centerOnScreen();
                if (dlg.showDlg() == OpenDialog.OK_SELECTED) {
                    ResourceInfo ri = dlg.getSelectedItem();
                    // The chosen map is recorded by its cached server and project ids plus its
                    // resource id. The result keeps it only while the knowledge-model box is
                    // checked.
                    _rootMapRef = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
		            _rootMapValueFld.setText(ri.getResourceName());
                }
            }
        });

        // reset button for root map
        _rootMapResetBtn.addActionListener(new ActionListener() {
            // Resetting clears the reference, so the result's _rootMapRef becomes null.
            public void actionPerformed(ActionEvent evt){
                _rootMapRef = null;
                _rootMapValueFld.setText(_i18N.getString("rootMapNone"));
            }
        });

        // ok button
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt){
                doOKBtnPressed();
            }
        });

        // cancel button
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt){
                // Cancel only hides the dialog. _selected keeps the CANCEL_SELECTED value that
                // showDlg set, and _result is not filled.
                setVisible(false);
            }
        });

        // The layout uses two columns: captions in column 0 anchored northeast, editors in column
        // 1. Row numbers are spaced (0, 5, 10, 20, 40 and so on) so that optional rows can be left
        // out without renumbering the others.
        GridBagConstraints grid = new GridBagConstraints();
        JPanel center = new JPanel(new GridBagLayout());
        JPanel topPanel = new JPanel(new GridBagLayout());
        // The constraints object is reused. Each add call sets the position and size, and the
        // insets, fill and weights are changed between groups.
        grid.insets = new Insets(13,13,0,5);
        grid.fill = GridBagConstraints.NONE;
        grid.anchor = GridBagConstraints.NORTHEAST;
        grid.weightx = 0;
        grid.weighty = 0;

        if (isResourceLink) {
            add(label1, grid, 0, 0, 1, 1, topPanel);
            grid.insets = new Insets(5,13,0,5);
            add(label3, grid, 0, 5, 1, 1, topPanel);
        }

        if (showResourceDetails) {
            add(label2, grid, 0, 10, 1, 1, topPanel);
            grid.insets = new Insets(5,13,0,5);
            if (!folderFlag && !aliasFlag) {
                add(label2a, grid, 0, 20, 1, 1, topPanel);
                add(label2b, grid, 0, 22, 1, 1, topPanel);
            }
        }

        // The plain "resource" caption replaces the name caption when details are hidden, and
        // aliases also use it.
        if (!showResourceDetails || aliasFlag)
            add(label4, grid, 0, 15, 1, 1, topPanel);

        add(label5, grid, 0, 40, 1, 1, topPanel);

        if (showResourceDetails)
            add(label6, grid, 0, 60, 1, 1, topPanel);

        // The language caption uses the same condition as the selector row further down, so
        // caption and control appear together.
        if (loc != null && !folderFlag && !aliasFlag)
            add(label6b, grid, 0, 65, 1, 1, topPanel);

        grid.insets = new Insets(13,5,0,13);
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.weightx = 1.0;

        // _labelFld and _rgSelector were created under the same isResourceLink condition, so both
        // are non-null here.
        if (isResourceLink) {
            add(_labelFld, grid, 1, 0, 1, 1, topPanel);
            grid.insets = new Insets(1,5,3,13);
            add(labelTextLabel, grid, 1, 1, 1, 1, topPanel);
            grid.insets = new Insets(5,5,0,13);
            add(_rgSelector, grid, 1, 5, 1, 1, topPanel);
            grid.insets = new Insets(1,5,3,13);
            add(labelGroupLabel, grid, 1, 6, 1, 1, topPanel);
            grid.insets = new Insets(5,5,0,13);
        }

        if (showResourceDetails) {
            add(_resourceNameFld, grid, 1, 10, 1, 1, topPanel);
            grid.insets = new Insets(1,5,3,13);
            add(resourceNameLabel, grid, 1, 11, 1, 1, topPanel);
            grid.insets = new Insets(5,5,0,13);
            // MimeType & Scale image
            if (!folderFlag && !aliasFlag) {
                // _clipArtCheckBox and the real resize button exist here, because this block
                // shares the showResourceDetails and non-alias condition with their creation.
                add(_mimeTypeSelector, grid, 1, 20, 1, 1, topPanel);
                grid.insets = new Insets(1,5,3,13);
                add(mimeLabel, grid, 1, 21, 1, 1, topPanel);
                Box buttons = Box.createHorizontalBox();
                buttons.add(_clipArtCheckBox);
                buttons.add(Box.createHorizontalGlue());
                buttons.add(_jbResizeImage);
                grid.insets = new Insets(3,5,0,13);
                add(buttons, grid, 1, 22, 1, 1, topPanel);
                grid.insets = new Insets(3,5,0,13);
                add(_jlImageDim, grid, 1, 23, 1, 1, topPanel);
                grid.insets = new Insets(5,5,0,13);
            }
        }

        // Link forms without details, and aliases, show the resource read-only as an icon and
        // name, with the target path text under it when one was given.
        if ( (isResourceLink && !showResourceDetails) || aliasFlag) {
            JLabel resName = new JLabel(resourceName, IconMapper.getAssociatedIcon(mime), JLabel.LEFT);
            add(resName, grid, 1, 15, 1, 1, topPanel);
            // Target
            if (targetLabel != null) {
                grid.insets = new Insets(1,5,3,13);
                add(targetLabel, grid, 1, 16, 1, 1, topPanel);
                grid.insets = new Insets(5,5,0,13);
            }
        }

        grid.weighty = 1;
        grid.fill = GridBagConstraints.BOTH;
        // Fixed preferred height of 50 pixels. weighty 1 lets the description area take extra
        // vertical space when the dialog grows.
        descScroll.setPreferredSize(new Dimension(descScroll.getPreferredSize().width, 50));
        add(descScroll, grid, 1, 40, 1, 1, topPanel);
        grid.insets = new Insets(1,5,3,13);
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.weighty = 0;
        add(_descriptionInfo, grid, 1, 41, 1, 1, topPanel);
        grid.insets = new Insets(5,5,0,13);
        grid.weighty = 1;
        grid.fill = GridBagConstraints.BOTH;
        if (showResourceDetails) {
            kwScroll.setPreferredSize(new Dimension(kwScroll.getPreferredSize().width, 50));
            add(kwScroll, grid, 1, 60, 1, 1, topPanel);
            grid.insets = new Insets(1,5,3,13);
            grid.weighty = 0;
            grid.fill = GridBagConstraints.HORIZONTAL;
            add(keywordsLabel, grid, 1, 61, 1, 1, topPanel);
            grid.weighty = 1;
            grid.insets = new Insets(5,5,0,13);
        }
        
        if (loc != null && !folderFlag && !aliasFlag) {
        	add(_localeSelector, grid, 1, 65, 1, 1, topPanel);
            grid.insets = new Insets(1,5,3,13);
            grid.weighty = 0;
            add(languageLabel, grid, 1, 66, 1, 1, topPanel);
            grid.weighty = 1;
            grid.insets = new Insets(5,5,0,13);
        }
        
        // A folder with no creator is treated as new. This hides the root map controls, fills the
        // home folder email from the user's settings, and allows the administrator panel.
        _isNewFolder = folderFlag && creator == null;

        if (folderFlag) {
            // Ordinary folders get the knowledge-model and root map panel. Home folders get a
            // panel with a read-only home-folder box and an email field instead.
            if (!isHomeFolder) {
                // create new panel
                JSeparator line = new JSeparator();
                grid.anchor = GridBagConstraints.NORTHEAST;
                grid.weighty = 0;
                grid.weightx = 1;
                grid.fill = GridBagConstraints.HORIZONTAL;
                grid.insets = new Insets(5,13,5,13);
                add(line, grid, 0, 64, 2, 1, topPanel);

                JPanel km = new JPanel(new GridBagLayout());
                GridBagConstraints innerGrid = new GridBagConstraints();
                innerGrid.anchor = GridBagConstraints.NORTHWEST;
                innerGrid.insets = new Insets(0,0,0,0);
                km.add(_knowledgeModelCheckBox, innerGrid);
                innerGrid.gridx = 1;
                innerGrid.insets = new Insets(0,5,0,0);
                km.add(kmLabel, innerGrid);
                innerGrid.insets = new Insets(0,5,0,0);
                innerGrid.gridy = 1;
                km.add(kmLabel2, innerGrid);

                // Root map controls appear only for existing folders that have a FolderFetcher.
                if (_ff != null && !_isNewFolder) {
                    innerGrid.gridy = 2;
                    innerGrid.insets = new Insets(10,5,0,0);
                    km.add(_rootMapLbl, innerGrid);
                    innerGrid.gridy = 3;
                    innerGrid.insets = new Insets(5,5,0,0);
                    innerGrid.weightx = 1;
                    innerGrid.fill = GridBagConstraints.HORIZONTAL;
                    km.add(_rootMapValueFld, innerGrid);

                    // panel for the select and reset buttons
                    JPanel rootMapBtns = new JPanel(new GridBagLayout());

                    innerGrid.gridx = 0;
                    innerGrid.insets = new Insets(0,0,0,5);
                    innerGrid.weightx = 0;
                    innerGrid.fill = GridBagConstraints.NONE;
                    rootMapBtns.add(_rootMapSelectBtn, innerGrid);
                    innerGrid.gridx = 1;
                    innerGrid.insets = new Insets(0,5,0,0);
                    rootMapBtns.add(_rootMapResetBtn, innerGrid);

                    // A fresh constraints object centers the button panel under the root map field
                    // in column 1.
                    innerGrid = new GridBagConstraints();
                    innerGrid.anchor = GridBagConstraints.CENTER;
                    innerGrid.insets = new Insets(10,0,0,0);
                    innerGrid.gridx = 1;
                    innerGrid.gridy = 4;
                    km.add(rootMapBtns, innerGrid);
                }
                innerGrid.insets = new Insets(5,13,5,13);
                innerGrid.anchor = GridBagConstraints.NORTHWEST;
                innerGrid.fill = GridBagConstraints.HORIZONTAL;
                // The knowledge-model panel spans both columns at row 65. The add helper overrides
                // whatever grid position innerGrid still holds.
                add(km, innerGrid, 0, 65, 2, 1, topPanel);
            } else {
                grid.anchor = GridBagConstraints.NORTHEAST;
                grid.weighty = 0;
                grid.weightx = 1;
                grid.insets = new Insets(5,13,5,13);
                JSeparator line = new JSeparator();
                add(line, grid, 0, 66, 2, 1, topPanel);
                JPanel homeFolderPane = new JPanel(new GridBagLayout());
                GridBagConstraints innerGrid = new GridBagConstraints();
                innerGrid.anchor = GridBagConstraints.NORTHWEST;
                innerGrid.insets = new Insets(0,0,0,0);
                homeFolderPane.add(_homeFolderCheckBox, innerGrid);
                _homeFolderCheckBox.setEnabled(false);
                innerGrid.gridx = 1;
                innerGrid.insets = new Insets(0,5,0,0);
                homeFolderPane.add(homeFolderLabel, innerGrid);

                //second row
                innerGrid.insets = new Insets(0,5,0,0);
                innerGrid.gridy = 1;
                // For a new home folder, the email is prefilled from the stored user info when
                // available. For an existing one, the field is read-only and shows the folder's
                // resource id as text.
                UserInfo ui = UserInfo.getUserInfo(CMapSettings.getCMapSettings());
                _homeFolderEmail = new JTextField();
                if (_isNewFolder) {
                    if (ui.getEmail() != null)
                        _homeFolderEmail.setText(ui.getEmail());
                } else {
                    _homeFolderEmail.setEditable(false);
                    _homeFolderEmail.setText(_folderRef.getResourceId().toString());
                }
                innerGrid.weightx = 1;
                innerGrid.fill = GridBagConstraints.HORIZONTAL;
                homeFolderPane.add(_homeFolderEmail, innerGrid);
                innerGrid.gridy++;
                homeFolderPane.add(homeFolderEmailLabel, innerGrid);

                innerGrid.insets = new Insets(5,13,5,13);
                innerGrid.anchor = GridBagConstraints.NORTHWEST;
                innerGrid.fill = GridBagConstraints.HORIZONTAL;
                add(homeFolderPane, innerGrid, 0, 67, 2, 1, topPanel);
            }

            // access control button
            grid = new GridBagConstraints();
            grid.anchor = GridBagConstraints.SOUTHWEST;
            grid.insets = new Insets(17,13,13,5);
            add(acl, grid, 0, 100, 2, 1, topPanel);

        }

        // Button for header...
        if( header != null || footer != null ) {
            // The header/footer button appears when either value is non-null.
            _btnChangeHeaderFooter = new JButton( sHF_BtnLabel );
            JSeparator line = new JSeparator();
            grid.anchor = GridBagConstraints.NORTHEAST;
            grid.weighty = 0;
            grid.weightx = 1;
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.insets = new Insets(5,13,0,13);
            add(line, grid, 0, 68, 2, 1, topPanel);
            grid.insets = new Insets(5,5,0,13);
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.NORTHWEST;
            grid.weightx = 1;
            add(_btnChangeHeaderFooter, grid, 1, 69, 1, 1, topPanel);
            _btnChangeHeaderFooter.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The header/footer dialog starts from the values currently in _result and
                    // writes back only when it returns BTN_OK.
                    HeaderFooterDLG dlg = new HeaderFooterDLG(_parent, _result._header, _result._footer);
                    if( dlg.showDLG() == HeaderFooterDLG.BTN_OK ) {
                        _result._header = dlg.getHeader();
                        _result._footer = dlg.getFooter();
                    }
                }
            });
        }

        Font smallSmallFont = new Font ("Dialog", Font.PLAIN, 10);

        // The author panel uses rows 70 to 73, below a separator, in a smaller font.
        if (showResourceDetails && author != null) {
            // "author" panel
            JSeparator line = new JSeparator();
            grid.anchor = GridBagConstraints.NORTHEAST;
            grid.weighty = 0;
            grid.weightx = 1;
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.insets = new Insets(5,13,5,13);
            add(line, grid, 0, 70, 2, 1, topPanel);

            grid.insets = new Insets(5,13,0,5);
            grid.fill = GridBagConstraints.NONE;
            grid.weightx = 0;

            JLabel authorLabel = new JLabel(_i18N.getString("author"));
            authorLabel.setFont(smallSmallFont);
            _authorFld.setFont(smallSmallFont);
            JLabel orgLabel = new JLabel(_i18N.getString("organization"));
            orgLabel.setFont(smallSmallFont);
            _organizationFld.setFont(smallSmallFont);
            JLabel emailLabel = new JLabel(_i18N.getString("email"));
            emailLabel.setFont(smallSmallFont);
            _emailFld.setFont(smallSmallFont);
            add(authorLabel, grid, 0, 71, 1, 1, topPanel);
            add(orgLabel, grid, 0, 72, 1, 1, topPanel);
            add(emailLabel, grid, 0, 73, 1, 1, topPanel);

            grid.insets = new Insets(5,5,0,13);
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.NORTHWEST;
            grid.weightx = 1;

            add(_authorFld, grid, 1, 71, 1, 1, topPanel);
            add(_organizationFld, grid, 1, 72, 1, 1, topPanel);
            grid.insets = new Insets(5,5,5,13);
            add(_emailFld, grid, 1, 73, 1, 1, topPanel);
        }

        // The creator panel uses rows 74 to 78. Dates show in the locale format when present. A
        // negative size shows blank, and folders omit the size row.
        if (showResourceDetails && creator != null) {
            // "creator" panel
            JSeparator line = new JSeparator();
            grid.anchor = GridBagConstraints.NORTHEAST;
            grid.weighty = 0;
            grid.weightx = 1;
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.insets = new Insets(5,13,5,13);
            add(line, grid, 0, 74, 2, 1, topPanel);

            grid.insets = new Insets(5,13,0,5);
            grid.fill = GridBagConstraints.NONE;
            grid.weightx = 0;

            JLabel creatorLabel = new JLabel(_i18N.getString("creator"));
            creatorLabel.setFont(smallSmallFont);
            JLabel creatorLabelValue = new JLabel(creator);
            creatorLabelValue.setFont(smallSmallFont);
            JLabel timeCreatedLabel = new JLabel(_i18N.getString("timeCreated"));
            timeCreatedLabel.setFont(smallSmallFont);
            JLabel timeCreatedLabelValue = new JLabel();
            if (added != null) timeCreatedLabelValue.setText(added.toLocaleString());
            timeCreatedLabelValue.setFont(smallSmallFont);
            JLabel timeModifiedLabel = new JLabel(_i18N.getString("timeModified"));
            timeModifiedLabel.setFont(smallSmallFont);
            JLabel timeModifiedLabelValue = new JLabel();
            if (modified != null) timeModifiedLabelValue.setText(modified.toLocaleString());
            timeModifiedLabelValue.setFont(smallSmallFont);
            JLabel sizeLabel = new JLabel(_i18N.getString("size"));
            sizeLabel.setFont(smallSmallFont);
            JLabel sizeLabelValue;
            if (size >= 0) sizeLabelValue = new JLabel(""+size);
            else sizeLabelValue = new JLabel("");
            sizeLabelValue.setFont(smallSmallFont);
            add(creatorLabel, grid, 0, 75, 1, 1, topPanel);
            add(timeCreatedLabel, grid, 0, 76, 1, 1, topPanel);
            add(timeModifiedLabel, grid, 0, 77, 1, 1, topPanel);
            if (!folderFlag) add(sizeLabel, grid, 0, 78, 1, 1, topPanel);

            grid.insets = new Insets(5,5,0,13);
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.NORTHWEST;
            grid.weightx = 1;

            add(creatorLabelValue, grid, 1, 75, 1, 1, topPanel);
            add(timeCreatedLabelValue, grid, 1, 76, 1, 1, topPanel);
            add(timeModifiedLabelValue, grid, 1, 77, 1, 1, topPanel);
            if (!folderFlag) add(sizeLabelValue, grid, 1, 78, 1, 1, topPanel);
        }

        // plug in directory bits
        if (_folderRef != null)
            _directoryEnabled = ACLDialog.supportsUserDirectory(_folderRef.getServerId());

        // The administrator panel appears only for a new folder that has ACL info. It reuses rows
        // 74 to 78, which the creator panel does not use here, since a new folder has no creator.
        if (_isNewFolder && _projectAclInfo != null) {
            // "administrator" panel

            JSeparator line = new JSeparator();
            grid.anchor = GridBagConstraints.EAST;
            grid.weighty = 0;
            grid.weightx = 1;
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.insets = new Insets(5,13,5,13);
            add(line, grid, 0, 74, 2, 1, topPanel);

            grid.insets = new Insets(5,13,0,5);
            grid.fill = GridBagConstraints.NONE;
            grid.weightx = 0;

            JLabel adminLabel = new JLabel(_i18N.getString("administrator"));
            _passwordLbl = new JLabel(_i18N.getString("password"));
            _confirmPassLbl = new JLabel(_i18N.getString("confirmPassword"));
            _adminFld = new JTextField(12);
            _passwordFld = new JPasswordField();
            _confirmPassFld = new JPasswordField();
            _cacheAdminBox = new JCheckBox(_i18N.getString("cacheAdmin"));
            // The cache-admin box starts checked but disabled. The document listener below enables
            // it on the first edit of the admin or password fields.
            _cacheAdminBox.setSelected(true);
            _cacheAdminBox.setEnabled(false);
            _cacheAdminBox.setFocusable(false);

            add(adminLabel, grid, 0, 75, 1, 1, topPanel);
            add(_passwordLbl, grid, 0, 76, 1, 1, topPanel);
            add(_confirmPassLbl, grid, 0, 77, 1, 1, topPanel);

            grid.anchor = GridBagConstraints.WEST;
            grid.insets = new Insets(1,13,0,13);
            add(_cacheAdminBox, grid, 0, 78, 2, 1, topPanel);

            grid.anchor = GridBagConstraints.WEST;
            grid.insets = new Insets(5,5,0,13);
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.weightx = 1;

            JComponent comp1 = _adminFld;
            // When the server supports a user directory, a select button next to the admin field
            // lets the user pick a directory principal instead of typing an account.
            if (_directoryEnabled) {
                _selectAdminBtn = new JButton(_i18N.getString("selectAdminBtn"));
                _selectAdminBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt){
                        PrincipalSearchDialog dlg;
                        try {
	                        // If the search dialog cannot be created, the user gets the error text
	                        // and the ACL stays untouched.
	                        dlg = new PrincipalSearchDialog(_folderRef.getServerId(), _ff, EditLinkDialog.this);
                        } catch (ResioXcp ex) {
                            CoreOptionPane.showMessage(EditLinkDialog.this,
                                                    _i18N.getString("principalSearchErrorTitle"),
                                                    _i18N.getString("principalSearchErrorText") + " " +
                                                    ResioXcpHelper.getErrorMsg(ex), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        dlg.centerOnScreen();
                        if (dlg.showDlg() == PrincipalSearchDialog.OK_SELECTED) {
                            Principal pal = dlg.getSelection();
                            Vector perms;
                            // The chosen principal takes over the permissions of the current
                            // principal entry, or of the "dummy_owner" placeholder when none
                            // exists, so the admin rights move with the choice.
                            if (_existingPrincipal != null) {
                                perms = _projectAclInfo.removeEntry(_existingPrincipal);
                            } else {
                                perms = _projectAclInfo.removeEntry("dummy_owner");
                            }
                            _projectAclInfo.addEntry(pal, perms);
                            setAdmin(pal);
                        }
                    }
                });
                JPanel temp = new JPanel(new GridBagLayout());
                GridBagConstraints tempGrid = new GridBagConstraints();
                tempGrid.gridx = 0;
                tempGrid.fill = GridBagConstraints.HORIZONTAL;
                tempGrid.weightx = 1;
                tempGrid.insets = new Insets(0,0,0,0);
                temp.add(_adminFld, tempGrid);
                tempGrid.fill = GridBagConstraints.NONE;
                tempGrid.weightx = 0;
                tempGrid.gridx = 1;
                tempGrid.insets = new Insets(0,10,0,0);
                temp.add(_selectAdminBtn, tempGrid);
                comp1 = temp;
            }
            add(comp1, grid, 1, 75, 1, 1, topPanel);
            add(_passwordFld, grid, 1, 76, 1, 1, topPanel);
            add(_confirmPassFld, grid, 1, 77, 1, 1, topPanel);

            // take first item from project acl info
            Object item = _projectAclInfo.getAdminAccountsPasswords().firstElement();
            // The first admin entry decides the initial mode. An AccountPassword shows account and
            // password fields, and anything else is treated as a Principal and hides them. This
            // runs before the document listener is attached, so filling the fields here does not
            // enable the cache-admin box.
            if (item instanceof AccountPassword)
                setAdmin((AccountPassword)item);
            else
                setAdmin((Principal)item);

            DocumentListener listener = new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    _cacheAdminBox.setEnabled(true);
                }
                public void insertUpdate(DocumentEvent e) {
                    _cacheAdminBox.setEnabled(true);
                }
                public void removeUpdate(DocumentEvent e) {
                    _cacheAdminBox.setEnabled(true);
                }
            };

            // One listener serves all three fields, so typing in any of them enables the
            // cache-admin choice.
            _adminFld.getDocument().addDocumentListener(listener);
            _passwordFld.getDocument().addDocumentListener(listener);
            _confirmPassFld.getDocument().addDocumentListener(listener);
        }

        // "External link" is offered only for new resources (creator null) shown with details, and
        // only when the caller allows it.
        if( allowExternalLink && showResourceDetails && creator == null ) {
            grid.insets = new Insets( 5, 13, 0, 13 );
            add( _linkToExternalFileBox, grid, 0, 80, 2, 1, topPanel );
        }

        // Copy-to-server uses the same row 80 as the external-link box.
        if(showCopyToServer){
            grid.insets = new Insets( 5, 13, 0, 13 );
            add( _copyResourceToServerBox, grid, 0, 80, 2, 1, topPanel );
        }

        // Optional choice to use the image as the page background
        if( showBackgroundChoice ) {
            JRadioButton rbAsLink = new JRadioButton( "" );
            rbAsLink.setSelected( true );
            rbAsLink.setBorder(new EmptyBorder(0,0,0,0));
            rbAsLink.setFocusPainted(false);
            JLabel labelAsLink = new JLabel( _i18N.getString( "Add_As_ResourceLink" ) );
            labelAsLink.setFont( _resourceNameFld.getFont() );
            labelAsLink.setBorder(new EmptyBorder(0,0,0,0));
            labelAsLink.setVerticalTextPosition( SwingConstants.CENTER );
            // With the background choice, the form built so far is wrapped in an etched border
            // under an "add as link" radio. A new topPanel then holds that radio and the wrapped
            // form.
            JPanel pWrap = new JPanel( new BorderLayout() );
            pWrap.setBorder( BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(),
                    new EmptyBorder(0,0,8,0) ) );
            pWrap.add( topPanel, BorderLayout.CENTER );
            topPanel = new JPanel(new GridBagLayout());

            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.EAST;
            grid.weightx = 0;
            grid.weighty = 0;
            grid.insets = new Insets(5,13,0,5);
            add( rbAsLink, grid, 0, 0, 1, 1, topPanel );
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.WEST;
            grid.insets = new Insets(5,5,0,13);
            grid.weightx = 1;
            add(labelAsLink, grid, 1, 0, 1, 1, topPanel );

            grid.fill = GridBagConstraints.BOTH;
            grid.anchor = GridBagConstraints.NORTHWEST;
            grid.insets = new Insets(3,5,3,13);
            grid.weightx = 1;
            grid.weighty = 1;

            // The wrapped form fills column 1 of the new panel. The OK/Cancel row is added to this
            // new panel further down.
            add( pWrap, grid, 1, 1, 1, 1, topPanel );

            JLabel labelSetAsBackground = new JLabel( _i18N.getString("Set_As_Background" ) );
            labelSetAsBackground.setFont( _resourceNameFld.getFont() );
            labelSetAsBackground.setBorder(new EmptyBorder(0,0,0,0));
            labelSetAsBackground.setVerticalTextPosition( SwingConstants.CENTER );
            JLabel labelInfo = new JLabel(_i18N.getString("Image_will_be_used_as_the_Background"));
            labelInfo.setFont(smallFont);
            labelInfo.setBorder(new EmptyBorder(0,0,0,0));

            _rbBackground = new JRadioButton( "" );
            _rbBackground.setSelected( false );
            _rbBackground.setBorder(new EmptyBorder(0,0,0,0));
            _rbBackground.setFocusPainted(false);

            // Selecting the background radio records the choice for useAsBackground and disables
            // every editing control that exists. Choosing the link radio again enables them all.
            // Each control is checked for null because different forms create different subsets.
            _rbBackground.addChangeListener( new ChangeListener(){
                public void stateChanged( ChangeEvent e ) {
                    _bUseAsBackground = _rbBackground.isSelected();
                    if( _bUseAsBackground ) {
                        if( _labelFld != null ) _labelFld.setEnabled( false );
                        if( _descriptionArea != null ) {
                            _descriptionArea.setEnabled( false );
                            _descriptionArea.setEditable( false );
                        }
                        if( _rgSelector != null ) _rgSelector.setEnabled( false );
                        if( _resourceNameFld != null )_resourceNameFld.setEnabled( false );
                        if( _keywordsArea != null ){
                            _keywordsArea.setEnabled( false );
                            _keywordsArea.setEditable( false );
                        }
                        if( _mimeTypeSelector != null ){
                            _mimeTypeSelector.setEnabled( false );
                        }
                        if( _linkToExternalFileBox != null ) _linkToExternalFileBox.setEnabled( false );
                        if(_copyResourceToServerBox != null) _copyResourceToServerBox.setEnabled(false);
                        if( _clipArtCheckBox != null ) _clipArtCheckBox.setEnabled( false );
                        if( _jbResizeImage != null ) _jbResizeImage.setEnabled( false );
                        if( _localeSelector != null )_localeSelector.setEnabled( false );
                    }
                    else {
                        if( _labelFld != null ) _labelFld.setEnabled( true );
                        if( _descriptionArea != null ){
                            _descriptionArea.setEnabled( true );
                            _descriptionArea.setEditable( true );
                        }
                        if( _rgSelector != null ) _rgSelector.setEnabled( true );
                        if( _resourceNameFld != null ) _resourceNameFld.setEnabled( true );
                        if( _keywordsArea != null ) {
                            _keywordsArea.setEnabled( true );
                            _keywordsArea.setEditable( true );
                        }
                        if( _mimeTypeSelector != null ) {
                            _mimeTypeSelector.setEnabled( true );
                        }
                        if( _linkToExternalFileBox != null ) _linkToExternalFileBox.setEnabled( true );
                        if(_copyResourceToServerBox != null) _copyResourceToServerBox.setEnabled(true);
                        if( _clipArtCheckBox != null ) _clipArtCheckBox.setEnabled( true );
                        if( _jbResizeImage != null ) _jbResizeImage.setEnabled( true );
                        if( _localeSelector != null ) _localeSelector.setEnabled( true );
                    }
                }
            } );
            // The button group keeps the two radios exclusive. The link radio starts selected, so
            // _bUseAsBackground starts false.
            ButtonGroup bg = new ButtonGroup();
            bg.add( rbAsLink );
            bg.add( _rbBackground );
            JPanel imgPanel = new JPanel( new GridBagLayout() );
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.NORTHEAST;
            grid.weightx = 0;
            grid.weighty = 0;
            grid.insets = new Insets(13,13,0,5);
            add(_rbBackground, grid, 0, 0, 1, 1, imgPanel);

            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.NORTHWEST;
            grid.weightx = 1;
            grid.insets = new Insets(13,5,0,13);
            add( labelSetAsBackground, grid, 1, 0, 1, 1, imgPanel );
            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.NORTHWEST;
            grid.weightx = 1;
            grid.insets = new Insets(0,5,0,13);
            add( labelInfo, grid, 1, 1, 1, 1, imgPanel );

            grid.fill = GridBagConstraints.HORIZONTAL;
            grid.anchor = GridBagConstraints.WEST;
            grid.insets = new Insets(0,0,0,0);
            // The background choice goes in row 20 of the outer panel, above the main form at row
            // 50.
            add( imgPanel, grid, 0, 20, 1, 1, center );
        }

        GridBagConstraints sGrid = new GridBagConstraints();
        JPanel btnPanel = new JPanel(new GridBagLayout());
        sGrid.insets = new Insets(0,0,0,5);
        btnPanel.add(ok, sGrid);
        sGrid.insets = new Insets(0,5,0,0);
        sGrid.gridx = 1;
        btnPanel.add(cancel, sGrid);

        sGrid.insets = new Insets(17,5,13,13);
        sGrid.anchor = GridBagConstraints.SOUTHEAST;
        // OK sits left of Cancel inside a small panel anchored southeast across both columns.
        add(btnPanel, sGrid, 0, 100, 2, 1, topPanel);

        sGrid.fill = GridBagConstraints.BOTH;
        sGrid.anchor = GridBagConstraints.CENTER;
        sGrid.insets = new Insets(0,0,0,0);
        sGrid.weightx = 1;
        sGrid.weighty = 1;
        add(topPanel, sGrid, 0, 50, 1, 1, center);

        // The outer panel replaces the temporary null layout and fills the content pane.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(center, BorderLayout.CENTER);
        setResizable(true);
        // Password fields that start hidden are shown briefly so the preferred size includes them.
        // The dialog is sized and packed with them, then hidden again, so switching to account
        // mode later does not need a larger window.
        boolean visible = _passwordFld != null && _passwordFld.isVisible();
        if (_passwordFld != null && !visible) {
             _passwordFld.setVisible(true);
             _confirmPassFld.setVisible(true);
        }
        _minHeight = getContentPane().getPreferredSize().height;
        _minWidth = getContentPane().getPreferredSize().width;
        setSize(_minWidth, _minHeight);
        pack();

        if (_passwordFld != null && !visible) {
             _passwordFld.setVisible(false);
             _confirmPassFld.setVisible(false);
        }
    }

    /**
     * Lets the user crop or resize the resource's image, writes the result to a PNG file in the
     * temp directory, and points the transient "FILE_URL" entry at it. Return values: -1 no
     * ResourceInfo, -2 no URL, -3 stream not opened, -6 image not loaded, -5 file not created, -4
     * save failed, -7 URL failed, 0 for cancel or success.
     */
    protected int editImageResource(){
        if( _resInfo == null ) return -1;

        // The source image is read from the transient "FILE_URL" entry, so this works only for
        // resources that have a local or reachable file URL.
        URL url = ( URL )_resInfo.getTrans( "FILE_URL" );
        if( url == null ) return -2;

        System.out.println( "EIR - Processing FILE_URL = " + url );
        InputStream in = null;
        try{
            in = url.openStream();
        }catch( IOException e ){
            e.printStackTrace();
            return -3;
        }
        BufferedImage imgIn = ImageUtils.loadImage( in );
        if( imgIn == null ) return -6;

        // A modal CoreDialog hosts the editor component. setVisible(true) below blocks until the
        // editor's OK or Cancel closes it.
        final CoreDialog dlg = new CoreDialog( this, _i18N.getString( "Crop_Resize_DLG_Title" ), true );
        final ImageEditorComponent comp = new ImageEditorComponent();

        comp.setImage( imgIn );
        comp.showOkayCancelBtns( dlg );
        comp.showBkgndAndClipartButtons( false );

        // Size suggestions come from numbered keys, Crop_Resize_Background_Size_1, _2 and so on,
        // until a key is missing. Each value is a width and height separated by a space; for
        // example, "800 600" becomes 800x600. A bad entry is printed and skipped, but numbering
        // continues past it.
        int iIndex = 1;
        String sText = _i18N.getString( "Crop_Resize_Background_Size_Title" );
        String sPrefix = "Crop_Resize_Background_Size_";
        String sKey = null;
        String[] parts = null;
        Dimension dim = null;
        Vector vSizes = new Vector( 4 );
        // The block is skipped when the title lookup returns the key string itself.
        if( sText != "Crop_Resize_Background_Size_Title" ) {
            while( true ) {
                sKey = sPrefix + iIndex;
                if( _i18N.containsKey( sKey ) == false ) {
                    if( !vSizes.isEmpty() )
                        comp.showSuggestions( sText, vSizes );
                    break;
                }
                String value = _i18N.getString( sKey );
                iIndex++;
                parts = value.split( " " );
                try{
                    dim = new Dimension(
                                Integer.parseInt( parts[0].trim() ),
                                Integer.parseInt( parts[1].trim() ) );
                    vSizes.add( dim );
                }catch( Exception e ){
                    System.out.println( "Invalid Size for Background Suggestions: [" + value + "]" );
                    e.printStackTrace();
                }
            }
        }

        iIndex = 1;
        sText = _i18N.getString( "Crop_Resize_Clipart_Size_Title" );
        sPrefix = "Crop_Resize_Clipart_Size_";
        sKey = null;
        parts = null;
        dim = null;
        // The same Vector is cleared and reused for the clip-art suggestions, which follow the
        // same numbered-key scheme.
        vSizes.removeAllElements();
        if( sText != "Crop_Resize_Clipart_Size_Title" ) {
            while( true ) {
                sKey = sPrefix + iIndex;
                if( _i18N.containsKey( sKey ) == false ) {
                    if( !vSizes.isEmpty() )
                        comp.showSuggestions( sText, vSizes );
                    break;
                }
                String value = _i18N.getString( sKey );
                iIndex++;
                parts = value.split( " " );
                try{
                    dim = new Dimension(
                                Integer.parseInt( parts[0].trim() ),
                                Integer.parseInt( parts[1].trim() ) );
                    vSizes.add( dim );
                }catch( Exception e ){
                    System.out.println( "Invalid Size for Clipart Suggestions: [" + value + "]" );
                    e.printStackTrace();
                }
            }
        }

        // Error code -1 shows the out-of-memory text. Any other code shows the warning title with
        // an empty message.
        comp.setErrorHandler(new ImageEditorComponent.ImageEditorCompErrorHandler() {
            public void handleError(int iErrCode) {
                String sMsg = "";
                switch (iErrCode) {
                    case -1: sMsg = _i18N.getString("Crop_Resize_DLG_OutOfMemoryWarning");
                        break;
                }
                CoreOptionPane.showMessage(_i18N.getString("Crop_Resize_DLG_Warning_MSG_Title"), sMsg, JOptionPane.INFORMATION_MESSAGE);
            }
        });

        dlg.getContentPane().add( comp, BorderLayout.CENTER );
        dlg.pack();
        dlg.centerOnScreen();
        dlg.setVisible( true );
        // The source image is released once the modal editor has closed. The edited copy comes
        // from the component.
        imgIn.flush(); // make sure we release the resource.
        imgIn = null;
        // Cancel, or an editor with no image, returns 0 and changes nothing, the same value as a
        // successful save.
        BufferedImage imgOut = comp.getImage();
        if( comp.exitedOK() == false || imgOut == null )
            return 0;

        // Transparent images need PNG; PNG is used in every case.
        String ext = "jpg";
        if (imgOut.getColorModel().getTransparency() != BufferedImage.OPAQUE)  ext = "png";  ext = "png";

        String tempDir = System.getProperty("java.io.tmpdir");
        // The temp file is named after the resource plus the extension, so editing the same
        // resource again reuses the file. It is removed when the JVM exits.
        File temp = new File(tempDir + File.separator + _resInfo.getResourceName() + "." + ext);
        temp.deleteOnExit(); // ensure it's deleted when the app closes

        //working with files
        try{
            temp.createNewFile();
        }catch( IOException e ){
            imgOut.flush();
            imgOut = null;
            return -5;
        }

        if( imgOut != null ){
            System.out.println( "EIR - Saving resized image to : " + temp.getAbsolutePath() );
            Dimension dimOut = new Dimension( imgOut.getWidth(), imgOut.getHeight() );
            ImageUtils iu = new ImageUtils();

            // save the image to disk with specified file extension...
            try {
                // ImageUtils writes the image in the format named by ext. Only
                // FileNotFoundException is mapped to -4 here.
                iu.saveImage( temp.getAbsolutePath(), imgOut, ext );
            }catch( FileNotFoundException ex ) {
                imgOut.flush();
                return -4;
            }

            URL newUrl = null;
            try {
                newUrl = SysUtils.toURL( temp );
            }catch( MalformedURLException ex ) {
                ex.printStackTrace(); // this should never happen, it's a local file
                return -7;
            }
            
            // Selecting the PNG or JPEG type label keeps the type selector consistent with the
            // saved file.
            if (ext.equals("jpg")) _currentMimeType = _JPegMimeType;
            else _currentMimeType = _PNGMimeType;
            _mimeTypeSelector.setSelectedItem( _currentMimeType );

            // The new size replaces the parsed one and updates the dimension text.
            _dimImage = dimOut;
            String[] args1 = new String[2];
            args1[0] = "" + _dimImage.width;
            args1[1] = "" + _dimImage.height;
            _jlImageDim.setText( _i18N.getString( "Image_Dimension_Text", args1 ) );
            // Images no larger than _CLIPART_SIZE (128) in both directions are marked as clip art.
            // For example, 100x128 gets checked and 129x50 does not. The box is never unchecked
            // here.
            if (_dimImage.width <= _CLIPART_SIZE && _dimImage.height <= _CLIPART_SIZE)
                _clipArtCheckBox.setSelected(true);
            // The new file URL replaces the old one, so a second edit starts from the already
            // edited image.
            _resInfo.putTrans("FILE_URL",newUrl);
        }

        // Once an edited local copy exists, the external-link choice can no longer be changed.
        _linkToExternalFileBox.setEnabled(false);

        return 0;
    } // end editImageResource


    /**
     * Runs the OK logic on a new thread. The steps are, in order: link label, resource name,
     * administrator, home folder email, then filling _result. Any failure shows a message and
     * returns, leaving the dialog open. Only full success sets OK_SELECTED and hides the dialog,
     * which releases showDlg.
     */
    private void doOKBtnPressed() {
        new Thread() {
            public void run() {
                if (_isResourceLink) {
                    if (_labelFld.getText().trim().length() == 0) {
                        CoreOptionPane.showMessage(_thisDlg, _i18N.getString("noLabel"), _i18N.getString("enterLabel"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // Ensure the resource info is valid...
                String errorMsg = null;
                String name = _resourceNameFld.getText().trim();
                // An empty name and a name with forbidden characters give different messages. The
                // second one quotes the localized list of invalid characters.
                if (name.length() == 0) {
                    errorMsg = _i18N.getString("noName");
                } else if (!isResourceNameValid(name)) {
                    String[] args = {_i18N.getString("invalidCharacters")};
                    errorMsg = _i18N.getString("nameContainsInvalidCharacter", args);

                }
                if (errorMsg != null) {
                    CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidName"), errorMsg, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // check account, if enabled
                if (!checkAdministrator())
                    return;


                // The home folder email is checked only for a new folder whose home-folder box is
                // set. A valid address lands in _result._email, which the author fields overwrite
                // further down when they exist.
                if (_isNewFolder && _homeFolderCheckBox.isSelected()) {
                    if (!UserInfo.isEmailAddressValid(_homeFolderEmail.getText().trim())) {
                        CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidEmailTitle"), _i18N.getString("invalidHomeFolderEmailText"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    _result._email = _homeFolderEmail.getText().trim();
                }

                if (_isResourceLink) {
                    _result._label = _labelFld.getText().trim();
                    _result._resourceGroupType = ((TypeLabel)_rgSelector.getSelectedItem()).getTypeString();
                }
                // Name, description and keywords are trimmed. Keywords are split on commas by
                // getKeywords.
                _result._homeFolder = _homeFolderCheckBox.isSelected();
                _result._resourceName = name;
                _result._description = _descriptionArea.getText().trim();
                _result._keywords = getKeywords(_keywordsArea.getText().trim());
                // The MIME type is always read from the selector's current item, even in forms
                // where the selector is not laid out.
                _result._resourceMIMEType = ((TypeLabel)_mimeTypeSelector.getSelectedItem()).getTypeString();

                // The first piece is kept as it is. Later pieces equal to CLIP_ART are dropped,
                // and CLIP_ART is appended once if the box is checked. For example,
                // "img-dim_640_480|CLIP_ART" stays unchanged when checked and becomes
                // "img-dim_640_480" when unchecked.
                _result._resourceOtherTypeInfo = null;
                if (_OtherTypeInfo != null && _OtherTypeInfo.length > 0) {
                    _result._resourceOtherTypeInfo = _OtherTypeInfo[0];
                    for (int i = 1; i < _OtherTypeInfo.length; i++) {
                        if (!_OtherTypeInfo[i].equalsIgnoreCase("CLIP_ART"))
                            _result._resourceOtherTypeInfo += "|" + _OtherTypeInfo[i];
                    }
                }
                if (_clipArtCheckBox != null && _clipArtCheckBox.isSelected()) {
                    if (_result._resourceOtherTypeInfo != null)
                        _result._resourceOtherTypeInfo += "|CLIP_ART";
                    else
                        _result._resourceOtherTypeInfo = "CLIP_ART";
                }

                // The ACL info is returned as it now stands, including any admin change that
                // checkAdministrator made just before.
                _result._projectAclInfo = _projectAclInfo;
                // The root map survives only while the knowledge-model box is checked, so
                // unchecking it clears the map even if one was chosen.
                _result._rootMapRef = _knowledgeModelCheckBox.isSelected() ? _rootMapRef : null;

                _result._externalLink = _linkToExternalFileBox.isSelected();
                _result._copyResourceToServer = _copyResourceToServerBox.isSelected();
                // The locale is read only from an enabled selector. Otherwise _result._locale
                // keeps its earlier value, initially null.
                if (_localeSelector.isEnabled()) {
                    _result._locale = ((LocaleListItem)_localeSelector.getSelectedItem())._locale;
                }
                if (_cacheAdminBox != null) {
                    // Caching the admin counts only when the box is visible, enabled (after an
                    // edit) and checked. _admin names the account admin and is null for a
                    // directory principal.
                    _result._cacheAdmin = _cacheAdminBox.isVisible() && _cacheAdminBox.isEnabled() && _cacheAdminBox.isSelected();
                    _result._admin = _existingAdmin; // may be null
                }
                if (_authorFld != null) {
                    _result._author = _authorFld.getText().trim();
                    _result._organization = _organizationFld.getText().trim();
                    _result._email = _emailFld.getText().trim();
                }

                _selected = OK_SELECTED;
                setVisible(false);
            }
        }.start();
    }

	/**
	* Displays modal dialog and returns selection.
	*/
	public int showDlg(){
		// Reset before each showing, so a closed window or Cancel reports CANCEL_SELECTED.
		_selected = CANCEL_SELECTED;
		setVisible(true);
		return _selected;
	}

	/**
	* Returns the user modified link properties.
	*/
	public Properties getInput(){
		// Returns the same Properties object on every call. Its fields are meaningful only after
		// showDlg returned OK_SELECTED.
		return _result;
	}

	/**
	* Converts comma delimited keywords text to a vector of Strings.
	*/
	public static Vector getKeywords(String keywords){
		// StringTokenizer skips empty tokens, and each token is trimmed. For example, "a, b,,c "
		// gives {"a","b","c"}, but "a, ,b" gives {"a","","b"}, because a blank token trims to an
		// empty string. An empty input gives an empty Vector.
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(keywords, ",");
		while (st.hasMoreTokens())
			v.addElement(st.nextToken().trim());
   	return v;
  	}

	/**
	* Converts a Vector of keywords (String objects) to a comma delimited string.
	*/
  	public static String getKeywordsStr(Vector keywords){
	    // Joins with ", ", so {"a","b"} becomes "a, b", which getKeywords splits back into the
	    // same two words. Null or empty input gives "".
	    String kwStr = "";
		if (keywords != null) {
		    for (int i = 0; i < keywords.size(); i++) {
		    	kwStr += (String)keywords.elementAt(i);
	            if (i + 1 < keywords.size())
	                kwStr += ", ";
	   		}
		}
	   	return kwStr;
  	}

    // Checks the name against the list of characters that are not allowed in resource names.
    public static boolean isResourceNameValid(String name) {
        // A name fails if it is empty, starts or ends with a dot, or contains any forbidden
        // character. For example, "my.map" passes, while ".map", "map." and "a/b" fail.
        if (name.length() == 0)                                             // blank name not allowed
            return false;
        if (name.startsWith("."))                                           
            return false;
        if (name.endsWith("."))
            return false;
        String invalidChars = _i18N.getString("invalidCharacters");
        // When the localized list text contains its own key name, the built-in set \ / : * ? " < >
        // | # % is used instead.
        if (invalidChars.indexOf("invalidCharacters") != -1) invalidChars = "\\/:*?\"<>|#%";
        char[] charArr = new char[name.length()];
        name.getChars(0, name.length(), charArr, 0);
        for (int i = 0; i < charArr.length; i++) {
            if (-1 != invalidChars.indexOf(charArr[i]))
                return false;
        }

        return true;
    }
    protected static String EMPTY_CLEAN_NAME = "empty";
    /**
     * Produces a usable name instead of rejecting one. Null, empty or all-dot input gives
     * EMPTY_CLEAN_NAME. Leading and trailing dots are stripped, forbidden characters become
     * spaces, and the result is trimmed. For example, "..a:b." becomes "a b".
     */
    public static String cleanupInvalidResourceName(String name) {
        String trim=name;
        if( name == null || name.length()==0) return EMPTY_CLEAN_NAME; // blank name not allowed
        
        while (trim.startsWith( "."))
        {
        	if( trim.length()<=1) return EMPTY_CLEAN_NAME; 
        	trim=trim.substring( 1);
        }
        while (trim.endsWith( "."))
        {
        	if( trim.length()<=1) return EMPTY_CLEAN_NAME; 
        	trim=trim.substring( 0, trim.length()-1);
        }
        
        String invalidChars = _i18N.getString("invalidCharacters");
        if (invalidChars.indexOf("invalidCharacters") != -1) invalidChars = "\\/:*?\"<>|#%";
        char[] charArr = new char[trim.length()];
        trim.getChars(0, trim.length(), charArr, 0);
        for (int i = 0; i < charArr.length; i++) {
            if (-1 != invalidChars.indexOf(charArr[i]))
                charArr[i]=' ';
        }
        trim=new String(charArr).trim();
        // If only forbidden characters and spaces remained, trimming leaves nothing, and the
        // placeholder name is returned.
        if( trim.length()==0) trim=EMPTY_CLEAN_NAME;
        return trim;
    }

    /**
     * Returns the forbidden characters separated by spaces for messages. It applies the same
     * fallback to the built-in set, already spaced, as the two methods above.
     */
    public static String getInvalidCharacterStringForDisplay() {
        String invalidChars = _i18N.getString("invalidCharacters");
        if (invalidChars.indexOf("invalidCharacters") != -1) return "\\ / : * ? \" < > | # %";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < invalidChars.length(); i++) {
              if (i != 0)  sb.append(" ");
            sb.append(invalidChars.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Returns "true" if the user chose to use the image as the background.
     */
    public boolean useAsBackground() { return _bUseAsBackground; }

    /**
    * JavaBean for dialog properties.
    */
    public class Properties {
        /**
         * Filled by doOKBtnPressed. _label and _resourceGroupType are set only for resource links.
         * _header and _footer come from the constructor and the header/footer dialog.
         * _origProjectAclInfo is set only when the ACL info had to be fetched, so callers can
         * compare it with _projectAclInfo.
         */
        public String _label;
        public String _resourceName;
        public String _resourceMIMEType;
        public String _resourceOtherTypeInfo;
        public String _description;
        public Vector _keywords;
        public String _resourceGroupType = null;
        public ProjectAclInfo _projectAclInfo = null;
        public ProjectAclInfo _origProjectAclInfo = null;
        public ResourceReference _rootMapRef = null;
        public String _author;
        public String _organization;
        public String _email;
        public Locale _locale = null;
        public boolean _externalLink;
        public String _header = "";
        public String _footer = "";
        public boolean _cacheAdmin = false;
        public String _admin;
        public boolean _copyResourceToServer = false;
        public boolean _homeFolder = false;
	}
    /**
     * Static, so the static name helpers can use the localized strings before any dialog exists.
     */
    protected static I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.EditLinkDialog");

    /**
     * These setters check for null because each form creates only some of the controls. For
     * example, _labelFld exists only for resource links.
     */
    public void setLabelEnabled(boolean flag){
        if (_labelFld != null) {
            _labelFld.setEnabled(flag);
        }
    }

    public void setResourceNameEnabled(boolean flag){
        if (_resourceNameFld != null) {
            _resourceNameFld.setEnabled(flag);
        }
    }

    public void setMimeTypeEnabled(boolean flag){
        if (_mimeTypeSelector != null) {
            _mimeTypeSelector.setEnabled(flag);
        }
    }
    
    public void setRGSelectorEnabled(boolean flag){
        if (_rgSelector != null) {
            _rgSelector.setEnabled(flag);
        }
    }

    private boolean _directoryEnabled = false;
    private boolean _inherit, _showInherit;
    /**
     * Written by doOKBtnPressed and read by showDlg after the modal dialog has closed.
     */
    private int _selected = CANCEL_SELECTED;
    private JTextField _labelFld;
    private JTextField _resourceNameFld;
    private JTextArea _descriptionArea;
    private JTextArea _keywordsArea;
    private JComboBox _mimeTypeSelector;
    private JComboBox _localeSelector;
    private JComboBox _rgSelector = null;
    private JCheckBox _knowledgeModelCheckBox;
    /**
     * The pieces of the other-type info split on "|". Clip art and image size are read from them,
     * and doOKBtnPressed rebuilds the string from them.
     */
    private String[] _OtherTypeInfo = null;

    // CLIP_ART checkbox
    private JCheckBox _clipArtCheckBox = null;
    /**
     * The parsed image size, later replaced by the edited image's size. A null value keeps
     * crop/resize disabled.
     */
    private Dimension _dimImage = null;
    /**
     * Created at field initialization, so the layout can always add it, even when it never gets
     * text.
     */
    private JLabel _jlImageDim = new JLabel();
    /**
     * A placeholder that exists before the constructor body runs, so the external-link listener
     * can always refer to it. The detail forms replace it with the real button.
     */
    private JButton _jbResizeImage = new JButton( "Resize" );

    private Properties _result = new Properties();
    private String _fileExt;
    private int _minWidth = 0;
    private int _minHeight = 0;
    private ProjectAclInfo _projectAclInfo;
    private boolean _isResourceLink; // for dialog display (i.e. if I need to display a label text field there is a resource link)
    private JLabel _descriptionInfo;
    private FolderFetcher _ff;
    private ResourceReference _folderRef;
    private ResourceReference _rootMapRef;
    private JTextField _rootMapValueFld;
    private JButton _rootMapSelectBtn, _rootMapResetBtn;
    private JLabel _rootMapLbl;
    private JTextField _authorFld = null, _organizationFld, _emailFld;
    private CoreDialog _thisDlg;
    private CoreWnd _parent;
    private boolean _isNewFolder;
    private TypeLabel _currentMimeType = null;
    private TypeLabel _JPegMimeType = null;
    private TypeLabel _PNGMimeType = null;
    /**
     * Threshold in pixels, applied to both width and height, for marking an edited image as clip
     * art.
     */
    public static final int _CLIPART_SIZE = 128;
    private boolean _bUseAsBackground = false;
    private JRadioButton _rbBackground = null;
    private JCheckBox _linkToExternalFileBox = null;
    private JTextField _adminFld;
    private JLabel _passwordLbl, _confirmPassLbl;
    private JPasswordField _passwordFld, _confirmPassFld;
    private String _existingAdmin;
    private Principal _existingPrincipal;
    /**
     * Shared by every instance and built once. Each dialog's language combo displays this same
     * Vector.
     */
    private static Vector _localeList = null;
    private JButton _btnChangeHeaderFooter = null;
    private JCheckBox _cacheAdminBox;
    private JButton _selectAdminBtn;
    private JCheckBox _copyResourceToServerBox = null;

    // Home folder checkbox
    private final JCheckBox _homeFolderCheckBox;
    /**
     * Created only for home folders. doOKBtnPressed reads it only when _isNewFolder is true and
     * the box is checked, which requires the home-folder form.
     */
    private JTextField _homeFolderEmail;

    /**
    * Adds component to container.
    */
	private void add(Component c, GridBagConstraints grid, int gridx, int gridy, int gridwidth, int gridheight, Container pane){
		// This helper changes the caller's constraints object in place. GridBagLayout keeps its
		// own copy on add, so later changes to the same object do not move components that were
		// added earlier.
		grid.gridx = gridx;
		grid.gridy = gridy;
		grid.gridwidth = gridwidth;
		grid.gridheight = gridheight;
		pane.add(c, grid);
	}

    /**
     * Function will check the Administrator and show error messages if the data
     * is invalid.  The following information is stored: _existingAdmin and
     * _existingPrincipal (one may be null depending on the admin type).  The
     * admin can be a user on a directory or an account/password.
     */
    private boolean checkAdministrator() {
        // Returns true when nothing needs saving, or after the project ACL has been updated. It
        // returns false when the user must correct the input. A read-only admin field (the guest
        // case) means there is nothing to change.
        if (_adminFld != null) {
            if (!_adminFld.isEditable()) {
                // text field is not editable so there's no change here
                return true;
            }
            String name = _adminFld.getText().trim();
            // Hidden password fields mean principal mode. The typed name is resolved as a
            // directory user, and the ACL entry is swapped only if the displayed id changed.
            if (!_passwordFld.isVisible()) {
                // new directory admin
                if (_existingPrincipal != null) {
                    String str = ACLDialog.getUserIdForDisplay(_existingPrincipal);
                    if (name.equals(str))
                        return true; // no change
                }
                Principal principal = ACLEntryDialog.getPrincipal(name,
                    _folderRef.getServerId(), _ff, this);
                // When no principal was found, validation stops and the dialog stays open.
                if (principal == null) return false;
                // principal found, update proj acl to reflect new admin
                Vector perms;
                if (_existingPrincipal != null)
                    perms = _projectAclInfo.removeEntry(_existingPrincipal);
                else
                    perms = _projectAclInfo.removeEntry("dummy_owner");

                // The new principal inherits the permissions removed from the old principal or the
                // "dummy_owner" placeholder.
                _projectAclInfo.addEntry(principal, perms);
                _existingPrincipal = principal;
                _existingAdmin = null;
                return true;
            }
            // new account/password admin
            String password = _passwordFld.getText().trim();
            String confirmedPassword = _confirmPassFld.getText().trim();
            // Account mode: ACLDialog checks the name, password and confirmation before the ACL is
            // touched.
            if (!ACLDialog.checkAccountPassword(this, name, password,
                confirmedPassword, "Admin"))
                return false;

            // password ok
            Vector perms = _projectAclInfo.removeEntry(_existingAdmin);
            // The old account entry's permissions are moved to the new name and password, and the
            // name becomes the current admin.
            _projectAclInfo.addEntry(name, password, perms);
            _existingAdmin = name;
        }
        return true;
    }

    /**
    * Shows access control list dialog.
    */
    private void showACLDialog(){
        // Runs on its own thread. A project is a folder reference whose project id equals its
        // server id. A new folder with a blank name is shown under the localized "new folder"
        // text.
        new Thread() {
            public void run() {

                // a project is a folder whose project id equals its server id
                boolean isProject;
                if (_folderRef == null)
                    isProject = false;
                else
                    isProject = _folderRef.getServerId().equals(_folderRef.getProjectId());
                String resourceName = _resourceNameFld.getText().trim();
                if (_isNewFolder && resourceName.length() == 0)
                    resourceName = _i18N.getString("newFolder");

                // check account and editable password, if enabled
                if (!checkAdministrator())
                    return;

                ACLDialog dlg = new ACLDialog(resourceName, _projectAclInfo, _ff, _folderRef, isProject, _isNewFolder, _parent);

                // For home folders the ACL dialog is forced to inherit.
                if (_homeFolderCheckBox.isSelected())
                    dlg.setForceInherit(true);
                dlg.centerOnScreen();
                int result = dlg.showDlg();
                // Only a result of 1 replaces the working ACL info. Any other result keeps the
                // previous info.
                if (result == 1) {
                    _projectAclInfo = dlg.getResult();
                    if (_adminFld != null) {
                        // Make sure a valid admin for the project still exists.
                        boolean adminNotFound = true;
                        // After editing, the displayed admin must still hold "admin" permission.
                        // If it does not, the first key of the permission table is shown instead.
                        // Hashtable key order is unspecified, so which admin that is cannot be
                        // predicted.
                        Hashtable ht = _projectAclInfo.getAllEntriesContainingPermission("admin");
                        if (_existingPrincipal != null)
                            adminNotFound = !ht.containsKey(_existingPrincipal);
                        else if (_existingAdmin != null)
                            adminNotFound = !ht.containsKey(_existingAdmin);
                        if (adminNotFound) {
                            // the admin was not found. Just set the first element that we can find
                            // in the hashtable as the admin
                            Enumeration elem = ht.keys();
                            Object key = elem.nextElement();
                            if (key instanceof Principal)
                                 setAdmin((Principal)key);
                            else
                                 setAdmin(_projectAclInfo.getAccountPasswordForEntry((String)key));
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * Displays principal info and hides password info.
     */
    private void setAdmin(Principal pal) {
        // Principal mode: the directory user id is shown, the password fields and cache box are
        // hidden, and the select button is shown.
        _adminFld.setEditable(true);
        String displayUserId = ACLDialog.getUserIdForDisplay(pal);
        _adminFld.setText(displayUserId);
        _existingAdmin = null;
        _existingPrincipal = pal;
        showAdminComponents(false);
    }

    /**
     * Convenience function will hide (or show) admin password and account
     * components.
     */
    private void showAdminComponents(boolean set) {
        // set true shows the account and password controls and hides the select button. set false
        // does the reverse.
        _passwordLbl.setVisible(set);
        _confirmPassLbl.setVisible(set);
        _passwordFld.setVisible(set);
        _confirmPassFld.setVisible(set);
        _cacheAdminBox.setVisible(set);
        if (_selectAdminBtn != null)
            _selectAdminBtn.setVisible(!set);
    }

    /**
     * Displays account and password info, and hides the principal info.
     */
    private void setAdmin(AccountPassword pas) {
        _adminFld.setEditable(true);
        // The "dummy_owner" placeholder shows an empty admin field in principal layout, and
        // _existingAdmin and _existingPrincipal are left unchanged.
        if (pas._account.equals("dummy_owner")) {
            _adminFld.setText("");
            showAdminComponents(false);
            return;
        }

        _adminFld.setText(ACLDialog.getUserIdForDisplay(pas._account));
        // A "guest" or "directory_guest" account whose password equals its name is shown read-only
        // with all password controls hidden. checkAdministrator then returns early, because the
        // field is not editable.
        if ((pas._account.equals("guest") ||
            pas._account.equals("directory_guest")) &&
            pas._account.equals(pas._password)) {
            _passwordLbl.setVisible(false);
            _confirmPassLbl.setVisible(false);
            _passwordFld.setVisible(false);
            _confirmPassFld.setVisible(false);
            _cacheAdminBox.setVisible(false);
            _adminFld.setEditable(false);
            _passwordFld.setText(pas._password);
            _confirmPassFld.setText(pas._password);
            _existingAdmin = pas._account;
            _existingPrincipal = null;
            return;
        }
        // Any other account shows its password in both fields, records the account as the current
        // admin, and switches to account mode.
        _passwordFld.setText(pas._password);
        _confirmPassFld.setText(pas._password);
        _existingAdmin = pas._account;
        _existingPrincipal = null;
        showAdminComponents(true);
    }

    /**
     * Fetches the project ACL info for _folderRef when the ACL button is pressed without any.
     * construct does the fetch behind a progress dialog, and finished uses the result to open the
     * ACL dialog.
     */
    private class GetProjectAclThread extends SwingWorker {
        public GetProjectAclThread(){
        }

        public Object construct(){
            CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("getACLTitle"), _i18N.getString("getACLText"), "", 1, _parent, true);
            dlg.showDialog(0, true, PROGRESS_DIALOG_DELAY);

            // get project acl info
            try {
                // The folder's server id and resource id identify what to fetch. The progress
                // dialog is passed along and is disposed on both the success and the failure path.
                ProjectAclInfo projectAclInfo = _ff.getProjectAclInfo(_folderRef.getServerId(), _folderRef.getResourceId(), dlg);
                dlg.dispose();
                return projectAclInfo;
            } catch (ResioXcp ex) {
                dlg.dispose();
                // error code 55 is not reported to the user
                if (ex.getCode() != 55)
                    CoreOptionPane.showMessage(_parent, _i18N.getString("projectAclErrorTitle"),
                                                        _i18N.getString("projectAclErrorText") + ": " +
                                                        ResioXcpHelper.getErrorMsg(ex), JOptionPane.INFORMATION_MESSAGE);
                // Null tells finished that there is nothing to show, so the ACL dialog does not
                // open.
                return null;
            }
        }

        public void finished(){
            ProjectAclInfo info = (ProjectAclInfo)getValue();
            if (info != null) {
                // Edits go to the clone in _projectAclInfo. The fetched object is kept untouched
                // in _result for comparison.
                _projectAclInfo = (ProjectAclInfo)info.clone();
                _result._origProjectAclInfo = info; // so we can tell if info changed
                showACLDialog();
            }
        }
    }

    /**
     * A single label renders every row. For each cell it copies the icon and text from the
     * TypeLabel item, sets system highlight or plain colors, and fixes the row height to the value
     * given to the constructor.
     */
    public static class MyCellRenderer extends JLabel implements ListCellRenderer{
        private int _height;
        public MyCellRenderer(int height){
            _height = height;
        }
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
        {
            setOpaque(true);
            JLabel lbl = (JLabel) value;
            setIcon(lbl.getIcon());
            setText(lbl.getText());
            if (isSelected) {
                setBackground(SystemColor.textHighlight);
                setForeground(SystemColor.textHighlightText);
            } else {
                setBackground(SystemColor.text);
                setForeground(SystemColor.textText);
            }
            // Only the height is forced. The width stays at the label's preferred width for the
            // current text and icon.
            Dimension dim = getPreferredSize();
            dim.height = _height;
            setPreferredSize(dim);
            return this;
        }
    }

    /**
    * This class is used in order to keep track of the type string for a particular label in the drop-down.
    */
    public static class TypeLabel extends JLabel implements Comparable{
        /**
         * The MIME or resource-group key behind this label. It is null for the default
         * constructor, which is used as a "no match" placeholder.
         */
        private String _typeStr;

        public TypeLabel(){}

        public TypeLabel(String str, Icon icon, int alignment, String typeStr){
            super(str, icon, alignment);
            _typeStr = typeStr;
        }

        /**
        * Returns the type string for the label.
        */
        public String getTypeString(){
            return _typeStr;
        }

        /**
         * Orders by displayed text. A non-TypeLabel is compared through its toString.
         */
        public int compareTo(Object o) {
            if (o instanceof TypeLabel) {
                TypeLabel label = (TypeLabel)o;
                return getText().compareTo(label.getText());
            }
            return getText().compareTo(o.toString());
        }
    }

    /**
     * Pairs a Locale with its display name. toString provides the combo text, and compareTo sorts
     * by that text.
     */
    private class LocaleListItem implements Comparable {
        public Locale _locale = null;
        public String _displayName = "";

        public String toString() {
        	return _displayName;
        }
        
        public int compareTo(Object obj){
            return _displayName.compareTo(obj.toString());
        }
    }

    // Dialog for editing the header and footer text
    public class HeaderFooterDLG extends CoreDialog implements ActionListener {

        /**
         * Return values of showDLG. iRetVal stays BTN_CANCEL unless the Ok button is used.
         */
        public static final int BTN_CANCEL = 0;
        public static final int BTN_OK = 1;

        public int            iRetVal  = BTN_CANCEL;
        protected String      sHeader  = null;
        protected String      sFooter  = null;
        protected JButton     bOk      = new JButton( "Ok" );

        protected JTextField  jtfHeader = new JTextField( 33 );
        protected JTextField  jtfFooter = new JTextField( 33 );

        /**
         * Modal header/footer editor. Null inputs show as empty fields. When the window opens it
         * is packed, fixed in size, and focuses the header text with everything selected.
         */
        public HeaderFooterDLG( CoreWnd parent, String sH, String sF ) {
            super( parent, true );
            setTitle( sHF_Title );
            sHeader = sH;
            sFooter = sF;
            setSize( 100, 100 );
            initComponents();
            centerOnCoreWnd();
            this.addWindowListener( new WindowAdapter(){
                public void windowOpened( WindowEvent e ) {
                    pack();
                    setResizable(false);
                    if( jtfHeader != null ) {
                        jtfHeader.selectAll();
                        jtfHeader.requestFocus();
                    }
                }
            });
        }

        /**
         * Lays out header and footer captions in column 0, the text fields and their hints
         * spanning three columns from column 1, and the button panel in column 2, row 4.
         */
        protected void initComponents() {
            // Labels
            JLabel jlHeader = new JLabel( sHF_HeaderLabel );
            Font jlHeaderFont  = jlHeader.getFont();
            // Derived fonts: 11 points for the caption and 9 points for the hint lines.
            Font jlHeaderfont = new Font( jlHeaderFont.getName(), jlHeaderFont.getStyle(), 11 );
            Font jlHeaderInfofont = new Font( jlHeaderfont.getName(), jlHeaderfont.getStyle(), 9 );
            jlHeader.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 11 ) );
            jtfHeader.setText( ((sHeader == null) ? "" : sHeader) );
            final JLabel jlHeaderInfo = new JLabel( sHF_HeaderInfo );
            jlHeaderInfo.setBorder( BorderFactory.createEmptyBorder( 5, 0, 10, 0 ) );
            jlHeaderInfo.setFont( jlHeaderInfofont );

            final JLabel    jlFooter    = new JLabel( sHF_FooterLabel );
            jlFooter.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 11 ) );
            jtfFooter.setText( ((sFooter == null) ? "" : sFooter) );
            final JLabel jlFooterInfo   = new JLabel( sHF_FooterInfo );
            jlFooterInfo.setBorder( BorderFactory.createEmptyBorder( 5, 0, 18, 0 ) );
            jlFooterInfo.setFont( jlHeaderInfofont );

            // Fields and labels
            JPanel    pnlCenter = new JPanel( new GridBagLayout() );
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill        = GridBagConstraints.NONE;
            constraints.anchor      = GridBagConstraints.EAST;
            constraints.weightx     = 0.0;
            constraints.weighty     = 1.0;
            constraints.gridwidth   = 1;
            constraints.gridheight  = 1;
            constraints.gridx       = 0;
            constraints.gridy       = 0;
            pnlCenter.add( jlHeader, constraints );
            constraints.gridx    = 0;
            constraints.gridy    = 2;
            pnlCenter.add( jlFooter, constraints );
            constraints.gridwidth   = 3;
            constraints.fill        = GridBagConstraints.HORIZONTAL;
            constraints.weightx     = 1.0;
            constraints.gridx       = 1;
            constraints.gridy       = 0;
            pnlCenter.add( jtfHeader, constraints );
            constraints.gridx    = 1;
            constraints.gridy    = 1;
            pnlCenter.add( jlHeaderInfo, constraints );
            constraints.gridx       = 1;
            constraints.gridy       = 2;
            pnlCenter.add( jtfFooter, constraints );
            constraints.gridx    = 1;
            constraints.gridy    = 3;
            pnlCenter.add( jlFooterInfo, constraints );

            // Cancel and OK Buttons
            final JButton   btnCancel = new JButton( sHF_Cancel );
            btnCancel.setActionCommand( "Cancel" );
            btnCancel.addActionListener( this );

            bOk.setText( sHF_Ok );
            bOk.setDefaultCapable( true );
            bOk.setActionCommand( "Ok" );
            bOk.addActionListener( this );
            bOk.setMinimumSize( new Dimension( 69, 10 ) );

            JPanel    pnlBtns = new JPanel( new BorderLayout() );
            pnlBtns.add( bOk, BorderLayout.WEST );
            pnlBtns.add( new JLabel( "  " ) );
            pnlBtns.add( btnCancel, BorderLayout.EAST );

            // Buttons
            constraints.fill        = GridBagConstraints.NONE;
            constraints.gridwidth   = 1;
            constraints.gridx       = 2;
            constraints.gridy       = 4;
            pnlCenter.add( pnlBtns, constraints );

            // Now add the center panel to this dialog
            JPanel    pnlMain  = new JPanel( new BorderLayout() );
            pnlMain.setBorder( BorderFactory.createEmptyBorder( 13, 13, 13, 13 ) );
            pnlMain.add( pnlCenter );

            getContentPane().setLayout( new BorderLayout() ); // Must do the ol' get content pane...
            getContentPane().add( pnlMain ); // Then add the panel
        }

      /**
       * Blocks because the dialog is modal, then returns BTN_OK or BTN_CANCEL.
       */
      public int showDLG(){
            this.setVisible( true );
            return iRetVal;
         }

      /**
       * The header and footer are the values stored by the last Ok, or the originals after a
       * cancel.
       */
      public String getHeader() { return sHeader; }
      public String getFooter() { return sFooter; }

        /**
         * Every button disposes the dialog. Only "Ok", compared case-insensitively, copies the
         * fields and sets BTN_OK.
         */
        public void actionPerformed( ActionEvent e ) {
            if( e.getActionCommand().equalsIgnoreCase( "Ok" ) ) {
                sHeader = jtfHeader.getText();
                sFooter = jtfFooter.getText();
                // Blank text becomes null, while other text is kept untrimmed. For example, "   "
                // gives null, and " Title " stays " Title ".
                if( sHeader.trim().length() <= 0 ) sHeader = null;
                if( sFooter.trim().length() <= 0 ) sFooter = null;
                iRetVal = BTN_OK;
            }
            this.dispose();
        }
    }

    // For i18N
    protected static boolean bi18NDone = false;
    /**
     * Built-in English defaults, used until i18NTextStrings replaces them with localized strings
     * on the first dialog construction.
     */
    protected static String     sHF_Title                   = "Header and Footer";
    protected static String     sHF_HeaderLabel             = "Header";
    protected static String     sHF_HeaderInfo              = "This text will be displayed at the top of the screen";
    protected static String     sHF_FooterLabel             = "Footer";
    protected static String     sHF_FooterInfo              = "This text will be displayed at the bottom of the screen";
    protected static String     sHF_Cancel                  = "Cancel";
    protected static String     sHF_Ok                      = "Ok";
    protected static String     sHF_BtnLabel                = "Edit Header and Footer";

    /**
     * Static and run once. The first constructed dialog loads the localized strings, and bi18NDone
     * makes every later call return at once.
     */
    protected static void i18NTextStrings() {
        if( bi18NDone ) return;
        sHF_Title                   = _i18N.getString( "DLG_Title" );
        sHF_HeaderLabel             = _i18N.getString( "Header_Label_Text" );
        sHF_HeaderInfo              = _i18N.getString( "Header_Info_Text" );
        sHF_FooterLabel             = _i18N.getString( "Footer_Label_Text" );
        sHF_FooterInfo              = _i18N.getString( "Footer_Info_Text" );
        sHF_Cancel                  = _i18N.getString( "cancel" );
        sHF_Ok                      = _i18N.getString( "ok" );
        sHF_BtnLabel                = _i18N.getString( "editHeaderFooter" );
        bi18NDone = true;
    }
}
