package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

/** OpenDialog shows the file system dialog of the available local and remote folders. 
 *  
 *  It can be used as open dialog, browse dialog, etc. See the constructor summary below. Once user has
 *  selected the File System Item (FSI), call getSelectedItem() to get the selected item.
 */
public class OpenDialog extends CoreDialog {

    /**
     * Return values of showDlg().
     */
    public static final int CANCEL_SELECTED = 0;
    public static final int OK_SELECTED = 1;

	// values for _selectionMode:
    private static final int GIVEN_MIMETYPE_SELECTION_MODE = 0;
    public static final int RESOURCE_SELECTION_MODE = 1;
    public static final int FOLDER_SELECTION_MODE = 2;
    public static final int CMAP_SELECTION_MODE = 3;
    public static final int IMAGE_SELECTION_MODE = 4;
    public static final int STYLE_SELECTION_MODE = 5;
    public static final int SOUP_SELECTION_MODE = 6;

    private JButton _cloudViewBtn;

    private ResourceChooser _rc;

    // GUI components
    protected JComboBox _hierarchyNav;
    protected JList _hierarchyViewer;
    private JScrollPane _hierarchyViewerPane;
    private JButton _myView;
    private JButton _placesView;
    private JButton _parentDir;
    private JButton _cancelBtn;
    private JButton _okBtn;

    private int _selection; // CANCEL_SELECTED or OK_SELECTED
    private ViewEntry _lastSelectedEntry; // last selected ViewEntry

    /**
     * Constructs an OpenDialog with the selection mode set to RESOURCE_SELECTION_MODE.
     * 
     * The dialog will start off at the MyView root folder.
     *	 
     * @param  folderFetcher the folder fetcher
     */
    public OpenDialog(FolderFetcher folderFetcher)
    {
	this(folderFetcher, RESOURCE_SELECTION_MODE, true, null, null);
    }

    /**
     * Constructs an OpenDialog with the selection mode set to RESOURCE_SELECTION_MODE.
     * 
     * The dialog will start off at the given entry; if no entry is specified, the
     * dialog will start off at the MyView root folder.
     *	 
     * @param  folderFetcher the folder fetcher
     * @param  entry the initial ViewEntry
     */
    public OpenDialog(FolderFetcher folderFetcher, FolderEntry entry)
    {
	this(folderFetcher, RESOURCE_SELECTION_MODE, true, null, entry);
    }

    /**
     * Constructs an OpenDialog with the specified selection mode.
     * 
     * The dialog will start off at the MyView root folder.
     * 
     * @param  folderFetcher the folder fetcher
     * @param  selectionMode the selection mode
     * @param  parent the parent window
     */
    public OpenDialog(FolderFetcher folderFetcher, int selectionMode, CoreWnd parent)
    {
	this(folderFetcher, selectionMode, true, parent, null);
    }

    /**
     * Constructs an OpenDialog in GIVEN_MIMETYPE_SELECTION_MODE.
     * 
     * The dialog will start off at the MyView root folder.
     * 
     * @param  folderFetcher the folder fetcher
     * @param  type the MIME type
     * @param  parent the parent window
     */
    public OpenDialog(FolderFetcher folderFetcher, MIMEType type, CoreWnd parent)
    {
	this(folderFetcher, type, true, parent, null);
    }

    /**
     * Constructs an OpenDialog with the specified selection mode.
     * 
     * The dialog will start off at the given entry; if no entry is specified, the
     * dialog will start off at the MyView root folder.
     * 
     * @param  folderFetcher the folder fetcher
     * @param  selectionMode the selection mode
     * @param  parent the parent window
     * @param  entry the initial ViewEntry
     */
    public OpenDialog(FolderFetcher folderFetcher, int selectionMode, CoreWnd parent, FolderEntry entry)
    {
	this(folderFetcher, selectionMode, true, parent, entry);
    }

    /**
     * Constructs an OpenDialog in GIVEN_MIMETYPE_SELECTION_MODE.
     * 
     * The dialog will start off at the given entry; if no entry is specified, the
     * dialog will start off at the MyView root folder.
     * 
     * @param  folderFetcher the folder fetcher
     * @param  type the MIME type
     * @param  parent the parent window
     * @param  entry the initial ViewEntry
     */
    public OpenDialog(FolderFetcher folderFetcher, MIMEType type, CoreWnd parent, FolderEntry entry)
    {
	this(folderFetcher, type, true, parent, entry);
    }

    /**
     * Constructs an OpenDialog with the specified selection mode.
     * 
     * The dialog will start off at the MyView root folder.
     * 
     * @param  folderFetcher the folder fetcher
     * @param  selectionMode the selection mode
     * @param  showViewButtons whether the view buttons should be made visible
     * @param  parent the parent window
     */
    public OpenDialog(FolderFetcher folderFetcher, int selectionMode, boolean showViewButtons,
		      CoreWnd parent)
    {
	this(folderFetcher, selectionMode, showViewButtons, parent, null);
    }

    /**
     * Constructs an OpenDialog in GIVEN_MIMETYPE_SELECTION_MODE.
     * 
     * The dialog will start off at the MyView root folder.
     * 
     * @param  folderFetcher the folder fetcher
     * @param  type the MIME type
     * @param  showViewButtons whether the view buttons should be made visible
     * @param  parent the parent window
     */
    public OpenDialog(FolderFetcher folderFetcher, MIMEType type, boolean showViewButtons, CoreWnd parent)
    {
	this(folderFetcher, GIVEN_MIMETYPE_SELECTION_MODE, showViewButtons, parent, null, type);
    }

    /**
     * Constructs an OpenDialog with the specified selection mode.
     * 
     * The dialog will start off at the given entry; if no entry is specified, the
     * dialog will start off at the MyView root folder.
     * 
     * @param  folderFetcher the folder fetcher
     * @param  selectionMode the selection mode
     * @param  showViewButtons whether the view buttons should be made visible
     * @param  parent the parent window
     * @param  entry the initial ViewEntry
     */
    public OpenDialog(FolderFetcher folderFetcher, int selectionMode, boolean showViewButtons,
		      CoreWnd parent, FolderEntry entry)
    {
	this(folderFetcher, selectionMode, showViewButtons, parent, entry, null);
    }

    /**
     * Constructs an OpenDialog in GIVEN_MIMETYPE_SELECTION_MODE.
     * 
     * The dialog will start off at the given entry; if no entry is specified, the
     * dialog will start off at the MyView root folder.
     * 
     * @param  folderFetcher the folder fetcher
     * @param  type the MIME type
     * @param  showViewButtons whether the view buttons should be made visible
     * @param  parent the parent window
     * @param  entry the initial ViewEntry
     */
    public OpenDialog(FolderFetcher folderFetcher, MIMEType type, boolean showViewButtons,
		      CoreWnd parent, FolderEntry entry)
    {
	this(folderFetcher, GIVEN_MIMETYPE_SELECTION_MODE, showViewButtons, parent, entry, type);
    }

    /**
     * All other constructors end here. The mode must be one of the *_SELECTION_MODE constants,
     * because the switch below is the only place _rc is set and every later step uses it.
     * GIVEN_MIMETYPE_SELECTION_MODE also needs a non-null type, since its major type is read here
     * and its full name is read for the title.
     */
    public OpenDialog(FolderFetcher folderFetcher, int selectionMode,
                      boolean showViewButtons, CoreWnd parent,
                      FolderEntry entry, MIMEType type) {
	super(parent);

	_folderFetcher = folderFetcher;

	_showViewButtons = showViewButtons;

	_selectionMode = selectionMode;
	_mimetype = type;

	switch(_selectionMode)
	    {
	    case GIVEN_MIMETYPE_SELECTION_MODE:
		_rc = new ResourceChooser(folderFetcher, this, _mimetype.getMajorType(), true, entry);
		break;
	    case RESOURCE_SELECTION_MODE:
		_rc = new ResourceChooser(folderFetcher, this, entry);
		break;
	    case FOLDER_SELECTION_MODE:
		_rc = new ResourceChooser(folderFetcher, this, entry);
		break;
	    case CMAP_SELECTION_MODE:
		_rc = new ResourceChooser(folderFetcher, this, entry);
		break;
	    case IMAGE_SELECTION_MODE:
		_rc = new ResourceChooser(folderFetcher, this, "image", true, entry);
		break;
	    case STYLE_SELECTION_MODE:
		_rc = new ResourceChooser(folderFetcher, this, "x-cmapstylesheet", true, entry);
		break;
	    case SOUP_SELECTION_MODE:
		_rc = new ResourceChooser(folderFetcher, this, "x-soup", true, entry);
		break;
	    }
	// The I18N bundle is static, created once and shared by all dialogs. It must exist before the
	// buttons and the title are built.
	if(_i18N == null)
	    _i18N = new I18N("nlk.util.resourceChoosers.encodings.OpenDialog");

	// setup the dialog window
	setModal(true);
	
	// create GUI components
	// this is the resource folder view maintained by the ResourceChooser
	_hierarchyViewer =
	    _rc.getViewerComponent();
	// need to put in a scroller
	_hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
	_hierarchyNav =   _rc.getNavigatorComponent();

	// Given an entry, the chooser already starts there. Only without one is it sent to the MyView
	// root.
	if(entry == null)
        _rc.showMyView();
	_cancelBtn = new JButton(_i18N.getString("cancel"));
	_okBtn = new JButton(_i18N.getString("ok"));
	_okBtn.setEnabled(false);
	// This stays the result if the window is closed by any means other than OK.
	_selection = CANCEL_SELECTED; // assume that user cancelled
	// initialize GUI components for the views opened as file system dialog
	_placesView = _rc.getPlacesViewBtn();
	_myView = _rc.getMyViewBtn();
	_parentDir = _rc.getParentDirBtn();
	_cloudViewBtn = _rc.getCloudViewBtn();
	
        // setup listener for the _hierarchyViewer
        // manage the enable/disable state of okbtn
	_hierarchyViewer.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    _okBtn.setEnabled(isSelectionValid());
		}
	    });
	// In folder mode a double-click does not accept the selection; only the OK button does.
	if (_selectionMode != FOLDER_SELECTION_MODE) {
	    _hierarchyViewer.addMouseListener(new MyMouseListener());
	}

	// setup the listeners for _hierarchyNav
	// manage the enable/disable state of okBtn
 	_hierarchyNav.getModel().addListDataListener(new ListDataListener() {
 		public void intervalAdded(ListDataEvent e) {
 		    _okBtn.setEnabled(isSelectionValid());
 		}
 		public void contentsChanged(ListDataEvent e) {
 		    _okBtn.setEnabled(isSelectionValid());
 		}	
 		public void intervalRemoved(ListDataEvent e) {
 		    _okBtn.setEnabled(isSelectionValid());
 		}
	    });
       	
	// add action listeners for OK and cancel buttons
	_okBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    doOKSelected();	    
		}
	    });
	// enable it only if the current selection is valid
	_okBtn.setEnabled(isSelectionValid());
	
	_cancelBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    _selection = CANCEL_SELECTED;
		    setVisible(false);
		}
	    });

	// layout normal version for different modes.
	layoutNormal();
    } // OpenDialog constructor

    /**
     * Shared by the OK button and by double-click. _selection is set to OK before the worker
     * starts. The dialog is hidden only in finished(), after construct() has stored _selectedItem,
     * so showDlg() returns with the result already in place.
     */
    private void doOKSelected()
    {
	// remember the last selected entry
	_lastSelectedEntry = (ViewEntry) _hierarchyViewer.getSelectedValue(); 
	_selection = OK_SELECTED;
	// resolve the selection in the background, then close the dialog
	SwingWorker worker = new SwingWorker() {
		public Object construct() {
		    _selectedItem = resolveSelectedItem();
		    return null;
		}
		public void finished() {
		    setVisible(false);
		}
	    };
	worker.start();
	
    }

    /**
     * Lets the OpenDialog know that the given folder is its starting location.
     * 
     * @param  serverId the server id of the folder
     * @param  projectId the project id of the folder
     * @param  resourceId the resource id of the folder
     */
    public void go(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
    {
	_rc.go(serverId, projectId, resourceId);
    }
    
    public void setRootFolder(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
    {
	_rc.setRootFolder(serverId, projectId, resourceId);
    }
    
    /**
     * Checks if the currently selected FSI is a valid item to return from the dialog.
     */
    private boolean isSelectionValid() {
	// first check if anything is selected in the _hierarchyViewer
	ViewEntry newItem = (ViewEntry) _hierarchyViewer.getSelectedValue();
	// if something is selected in the viewer, we want to:
	// 1. make sure that the mime type of the selected item is what we want, and
	// 2. if we want a folder, make sure the selected item is a folder
	// else check if something is selected in the top nav icons (this is
	// used for the "folder mode")
	if (newItem != null) {
	    switch (_selectionMode) {
	    case GIVEN_MIMETYPE_SELECTION_MODE:
		// entries without resource info never match
		if (newItem.getResourceInfo() == null)
		    return false;
		// Only the major types are compared, so any subtype of the wanted type is accepted.
		return (newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals(_mimetype.getMajorType()));
	    case RESOURCE_SELECTION_MODE:
		return !newItem.isDir();
	    case FOLDER_SELECTION_MODE:
		// Uses isDir(true), while resolveSelectedItem() tests isDir() and then isShortcutDir().
		// The two checks must agree on what counts as a folder.
		return newItem.isDir(true);
	    case CMAP_SELECTION_MODE:
		// entries without resource info never match
		if (newItem.getResourceInfo() == null)
		    return false;
		return newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-cmap");
	    case IMAGE_SELECTION_MODE:
		// entries without resource info never match
		if (newItem.getResourceInfo() == null)
		    return false;
		return newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("image");
	    case STYLE_SELECTION_MODE:
		// entries without resource info never match
		if (newItem.getResourceInfo() == null)
		    return false;
		return newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-cmapstylesheet");
	    case SOUP_SELECTION_MODE:
		if (newItem.getResourceInfo() == null)
		    return false;
		return newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-soup");
	    default:
		break;
	    }
	    return false;
	} else if (_selectionMode == FOLDER_SELECTION_MODE) {
	    // Folder mode also accepts the folder currently shown in the navigator, so OK can be used
	    // without selecting anything in the list.
	    int index = _hierarchyNav.getSelectedIndex();
	    if (index >= 0) {
		FolderEntry fe = (FolderEntry) _hierarchyNav.getItemAt(index);
		if (fe instanceof ViewEntry)
		    return true;
		else if (fe instanceof TopEntry) {
		    // local root (1) or cloud (4) top entries
		    if ((((TopEntry) fe).getType() == 1) ||
			(((TopEntry) fe).getType() == 4))
			return true;
		}
	    }
	}
	return false;
    }
    
    public ResourceInfo getSelectedItem() {
	return _selectedItem;
    }

    // resolve the resource info from _hierarchyViewer selection. If nothing is
    // selected in _hierarchyViewer, then the top nav selection
    // is checked (this is for "folder mode")
    private ResourceInfo resolveSelectedItem()
    {
	// Resolve the selected FSI. Assumes the selected file is valid.
	ViewEntry newItem = (ViewEntry) _hierarchyViewer.getSelectedValue();
	if (newItem != null) {
	    // The return value is not used. The branches below read the info back from newItem through
	    // getResourceInfo().
	    _rc.getResourceInfo(newItem, null);
	    switch (_selectionMode) {
	    case GIVEN_MIMETYPE_SELECTION_MODE:
		if (newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals(_mimetype.getMajorType()))
		    return newItem.getResourceInfo();
		break;
	    case RESOURCE_SELECTION_MODE:
		if (!newItem.isDir())
		    return newItem.getResourceInfo();
		break;
	    // A folder shortcut passes isSelectionValid() through isDir(true). Here it is resolved to
	    // its target, and null is returned if the target cannot be found.
	    case FOLDER_SELECTION_MODE:
		if (newItem.isDir()) {
		    return newItem.getResourceInfo();
		} else if (newItem.isShortcutDir()) {
		    ViewEntry targetEntry = _rc.resolveShortcut(newItem);
		    if (targetEntry != null)
			return targetEntry.getResourceInfo();
		    else
			break;
		} else
		    break;
	    case CMAP_SELECTION_MODE:
		if (newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
		    return newItem.getResourceInfo();
		break;
	    case IMAGE_SELECTION_MODE:
		if (newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("image"))
		    return newItem.getResourceInfo();
		break;
	    case STYLE_SELECTION_MODE:
		if (newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-cmapstylesheet"))
		    return newItem.getResourceInfo();
		break;
	    case SOUP_SELECTION_MODE:
		if (newItem.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-soup"))
		    return newItem.getResourceInfo();
		break;
	    }
	} else if (_selectionMode == FOLDER_SELECTION_MODE) {
	    // With nothing selected in the viewer, folder mode returns the folder picked in the
	    // navigator. These TopEntry types (1 and 4) must stay the same as the ones
	    // isSelectionValid() accepts.
	    FolderEntry fe = (FolderEntry) _hierarchyNav.getSelectedItem();
	    if (fe instanceof ViewEntry) {
		_rc.getResourceInfo((ViewEntry) fe, null);
		return ((ViewEntry) fe).getResourceInfo();
	    } else if (fe instanceof TopEntry) {
		if (((TopEntry) fe).getType() == 1) {
		    // get the root folder's info
		    if (_localRootResourceInfo == null) {
			try {
			    _localRootResourceInfo = _folderFetcher.getLocalInfo();
			} catch (Exception e) {
			    e.printStackTrace();
			    _selection = CANCEL_SELECTED;
			}
		    }
		    return _localRootResourceInfo;
		} else if (((TopEntry) fe).getType() == 4) {
		    // Cloud root info is not cached and is fetched on every OK. On failure the dialog reports
		    // Cancel.
		    try {
			return _folderFetcher.getResourceInfo(_rc.getCloudFolderRef().getServerId(), _rc.getCloudFolderRef().getProjectId(), _rc.getCloudFolderRef().getResourceId(), "guest", "guest", null);
		    } catch (Exception e) {
			e.printStackTrace();
			_selection = CANCEL_SELECTED;
		    }
		}
	    }
	}
	// Reached when nothing matches the mode, so getSelectedItem() can be null even after
	// OK_SELECTED.
	return null;
    }

    /**
     * Displays this dialog and does not return until:
     * 
     * 1. The Ok button is pressed or a valid item is double clicked.
     * 2. The dialog is cancelled.
     * 
     * @return CANCEL_SELECTED or OK_SELECTED
     */
    public int showDlg()
    {
	// The dialog is modal, so this blocks until it is hidden by OK, Cancel or a double-click.
	_selection = CANCEL_SELECTED; // assume that user cancelled
	setVisible(true);
	return _selection;
    }

    // lay out GUI components for view mode -- file system dialog
    // using GridBagLayout
    private void layoutNormal() {
	// will be overwritten by switch later
	String title = "title";
	
	switch(_selectionMode) 
	    {
	    case GIVEN_MIMETYPE_SELECTION_MODE:
		title = _i18N.getString("titleMIMETypeMode", 
					new String [] {IconMapper.getUserFriendlyName(_mimetype.toString())});
		break;
	    case RESOURCE_SELECTION_MODE:
		title = _i18N.getString("titleResourceMode");
		break;
	    case FOLDER_SELECTION_MODE:
		title = _i18N.getString("titleFolderMode");
		break;
	    case CMAP_SELECTION_MODE:
		title = _i18N.getString("titleCMapMode");
		break;
	    case IMAGE_SELECTION_MODE:
		title = _i18N.getString("titleImageMode");
		break;
	    case STYLE_SELECTION_MODE:
		title = _i18N.getString("titleStyleMode");
		break;
	    case SOUP_SELECTION_MODE:
		title = _i18N.getString("titleSoupMode");
		break;
	    }

	setTitle(title);
	GridBagLayout gbl = new GridBagLayout();
	Container dialogPane = this.getContentPane();
	dialogPane.setLayout(gbl);
	GridBagConstraints constraints = new GridBagConstraints();

	// add _hierarchyNav and icon bar for "go to parent"
	_hierarchyNav.setPreferredSize(new Dimension(250, 24));
	// Minimum size equals preferred size, so the layout will not shrink the navigator below 250x24
	// when space is short.
	_hierarchyNav.setMinimumSize(new Dimension(250, 24));
	constraints.insets = new Insets(13, 13, 5, 5);
	constraints.fill = GridBagConstraints.NONE;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.weightx = 0.0;
	constraints.weighty = 0.0;
	add(_hierarchyNav, constraints, 0, 0, 1, 1);

	// construct iconBar
	JPanel iconBar = new JPanel();
	// Zero margins with no border or fill make these buttons show as bare icons in the icon bar.
	_parentDir.setMargin(new Insets(0, 0, 0, 0));
	_myView.setMargin(new Insets(0, 0, 0, 0));
	_placesView.setMargin(new Insets(0, 0, 0, 0));
	
	_parentDir.setBorderPainted(false);
	_parentDir.setContentAreaFilled(false);
	_myView.setBorderPainted(false);
	_myView.setContentAreaFilled(false);
	_placesView.setBorderPainted(false);
	_placesView.setContentAreaFilled(false);
	
	// add buttons into the icon bar
	iconBar.add(_parentDir);
	// The parent-folder button is always shown. MyView, cloud and places buttons appear only when
	// view buttons were asked for.
	if (_showViewButtons) {
	    iconBar.add(_myView);
        iconBar.add(_cloudViewBtn);
	    iconBar.add(_placesView);
	}

	// add iconBar
	constraints.insets = new Insets(11, 9, 5, 5);
	add(iconBar, constraints, 1, 0, 3, 1);

	// create a ScrollPane because we really do need scrolling for the
	// HierarchyViewer
	_hierarchyViewerPane.setPreferredSize(new Dimension(350, 150));
	constraints.insets = new Insets(2, 13, 2, 13);
	constraints.fill = GridBagConstraints.BOTH;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	// Only the viewer has non-zero weights, so it takes all extra space when the dialog is
	// resized.
	constraints.weightx = 1.0;
	constraints.weighty = 1.0;
	add(_hierarchyViewerPane, constraints, 0, 1, 2, 1);
	JPanel subpane = new JPanel(new GridBagLayout());
	GridBagConstraints subpane_constraints =
	    new GridBagConstraints();
	subpane_constraints.insets = new Insets(0, 0, 0, 5);
	subpane.add(_okBtn, subpane_constraints);
	subpane_constraints.gridx = 1;
	subpane_constraints.insets = new Insets(0, 5, 0, 0);
	subpane.add(_cancelBtn, subpane_constraints);
	// A fresh constraints object, so the button panel does not inherit BOTH fill or the 1.0
	// weights set for the viewer.
	constraints = new GridBagConstraints();
	constraints.anchor =
	    GridBagConstraints.SOUTHEAST;
	constraints.insets = new Insets(5, 5, 13, 13);
	// Row 100 keeps the OK/Cancel panel below any rows that layoutCustomComponents() adds between
	// rows 2 and 99.
	add(subpane, constraints, 0, 100, 2, 1);
	// Hook for subclasses. It runs before pack() so that added components count toward the dialog
	// size.
	layoutCustomComponents();
	pack();
    }
    
    /**
     * Empty by default. Subclasses add components here, using rows 2 to 99.
     */
    protected void layoutCustomComponents()
    {
    }
    
    public ResourceChooser getResourceChooser()
    {
	return _rc;
    }

    // utility function for adding components using gridbag
    protected void add(Component c, GridBagConstraints constraints, 
		     int x, int y, int width, int height) {
	constraints.gridx = x;
	constraints.gridy = y;
	constraints.gridwidth = width;
	constraints.gridheight = height;	
	getContentPane().add(c, constraints);
    }

    /**
     * Static and shared by every instance. It is set lazily by the first constructor.
     */
    private static I18N _i18N = null;
    private int _selectionMode;
    private MIMEType _mimetype;
    private boolean _showViewButtons;
    protected FolderFetcher _folderFetcher;
    // Root folder resource info to be used in Folder Selection Mode when LOCAL ROOT folder is selected
    protected ResourceInfo _localRootResourceInfo;

    /**
     * Written by the background resolve in doOKSelected().
     */
    private ResourceInfo _selectedItem = null; // stores the last selected item valid for "return"

    // accepts the selection on a double click
    private class MyMouseListener extends MouseAdapter {
	public void mouseClicked(MouseEvent evt) {
	    // only interested in double click on an item
	    if (evt.getClickCount() >= 2) {
		if (isSelectionValid()) {
		    doOKSelected();
		}
	    }   
	}
    }
    
} // class OpenDialog
