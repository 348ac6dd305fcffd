package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Implements a modal dialog for the selection of one or more resources. The user
 * can change the hierarchy view at any time : entries can be viewed in
 * <b>Places</b> view, in <b>Personal view</b>, in cloud view, and the parent
 * directory of the current node can be viewed using the parent directory button
 * at the top of the viewer pane.
 * <p>
 * Depending on the selection mode, selecting a resource, a folder, a colormap or
 * an image enables the OK button. The <CODE>showDlg</CODE> method returns
 * <CODE>OK_SELECTED</CODE> if the OK button was pressed and
 * <CODE>CANCEL_SELECTED</CODE> otherwise. The selected entries can be retrieved
 * using the <CODE>getSelectedItems</CODE> method.
 */
public class OpenMultipleDialog extends CoreDialog
{
	/**
	 * Cancel selected.
	 */
	public final static int CANCEL_SELECTED = 0;

	/**
	 * Ok selected.
	 */
	public final static int OK_SELECTED = 1;

	/**
	 * Resource selection mode.
	 */
	public static final int RESOURCE_SELECTION_MODE = 1;

	/**
	 * Folder selection mode.
	 */
	public static final int FOLDER_SELECTION_MODE = 2;

	/**
	 * Color map mode.
	 */
	public final static int CMAP_SELECTION_MODE = 3;

	/**
	 * Image selection mode.
	 */
	public final static int IMAGE_SELECTION_MODE = 4;

	private JButton _cloudViewBtn;
	private ResourceChooser _rc;
	private JComboBox _hierarchyNav;
	private JList _hierarchyViewer;
	private JScrollPane _hierarchyViewerPane;
	private JButton _myView;
	private JButton _placesView;
	private JButton _parentDir;
	private JButton _cancelBtn;
	private JButton _okBtn;
	private int _selection;
	private int _selectionMode;
	private ViewEntry _lastSelectedEntry;
	private Vector _selectedEntries;

	/**
	 * Constructor. The dialog is created in RESOURCE_SELECTION_MODE, without a
	 * parent, showing not only folders.
	 * @param fetcher - the folder fetcher
	 */
	public OpenMultipleDialog(FolderFetcher fetcher)
	{
		this(fetcher, OpenMultipleDialog.RESOURCE_SELECTION_MODE, null, false);
	}

	/**
	 * Constructor.
	 * @param fetcher - the folder fetcher
	 * @param mode - selection mode : RESOURCE_SELECTION_MODE, FOLDER_SELECTION_MODE,
	 * CMAP_SELECTION_MODE or IMAGE_SELECTION_MODE
	 * @param parent - the parent window
	 * @param onlyFolders - True in order to fetch only folders
	 */
	public OpenMultipleDialog(FolderFetcher fetcher, int mode, CoreWnd parent, boolean onlyFolders)
	{
   		super(parent);
		_rc = new ResourceChooser(fetcher, this);
		if (onlyFolders == true)
		{
			_rc.setOnlyShowFolders(true);
		}

		_selectedEntries = new Vector();

		// The bundle is static, so it is loaded by the first dialog and shared by all later ones.
		if (_i18N == null)
		{
			_i18N = new I18N("nlk.util.resourceChoosers.encodings.OpenDialog");
		}

		_selectionMode = mode;
		setModal(true);

		_hierarchyViewer = _rc.getViewerComponent();
		_hierarchyViewer.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
   		_hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
   		_hierarchyNav = _rc.getNavigatorComponent();
		_rc.showMyView();

		_cancelBtn = new JButton(_i18N.getString("cancel"));
		_okBtn = new JButton(_i18N.getString("ok"));
		// OK stays disabled until an entry matching the selection mode is selected.
		_okBtn.setEnabled(false);
		// CANCEL is the default, so closing the window any other way makes showDlg return
		// CANCEL_SELECTED.
		_selection = CANCEL_SELECTED;

		_placesView = _rc.getPlacesViewBtn();
		_myView = _rc.getMyViewBtn();
		_parentDir = _rc.getParentDirBtn();
		_cloudViewBtn = _rc.getCloudViewBtn();

		// listeners
		_hierarchyViewer.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Ignoring adjusting events means the mode check runs once, when a mouse drag
					// or keyboard selection has settled.
					if (e.getValueIsAdjusting() == true)
					{
						return;
					}

					// JList returns only the lowest-index selected value here, so the mode check
					// below applies to that one entry, not to the whole multiple selection.
					_okBtn.setEnabled(false);
					ViewEntry entry = (ViewEntry) _hierarchyViewer.getSelectedValue();
					if (entry != null)
					{
						switch (_selectionMode)
						{
							case RESOURCE_SELECTION_MODE:
								// In resource mode a directory never enables OK, even when it is
								// part of a multiple selection.
								if (entry.isDir() == true)
								{
									break;
								}
								else
									updateEntries(entry);
								break;
							case FOLDER_SELECTION_MODE:
								if (entry.isDir(true) == true)
									updateEntries(entry);
								break;
							case CMAP_SELECTION_MODE:
								// Colormaps and images are recognised only by the major part of
								// the resource MIME type.
								if (entry.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-cmap") == true)
									updateEntries(entry);
								break;
							case IMAGE_SELECTION_MODE:
								if (entry.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("image") == true)
									updateEntries(entry);
								break;
						}
					}
				}
			});

		_hierarchyNav.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// changing the navigator selection disables the OK button

					_okBtn.setEnabled(false);
				}
			});

		_okBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					_selection = OK_SELECTED;
					_okBtn.setEnabled(false);
					_selectedEntries.clear();
					// Every selected value is added to the result, whatever its type; the mode
					// only decides whether OK was enabled.
					Object sel[] = _hierarchyViewer.getSelectedValues();
					for (int n = 0; n < sel.length; n++)
					{
						ViewEntry entry = (ViewEntry) sel[n];
						System.out.println("Adding entry " + entry.getName());

						_selectedEntries.add(entry);
						_lastSelectedEntry = entry;
					}

					// perform the get info for each ViewEntry
					// and resolve any shortcut directories
					SwingWorker worker = new SwingWorker()
				 		{
							public Object construct()
							{
								CoreProgressDialog pd = new CoreProgressDialog(_i18N.getString("getPlaceInfoTitle"), _i18N.getString("getPlaceInfoText"), "", 1, _parent, true);
						 		pd.showDialog(0, true, 1);
								for (int i = 0; i < _selectedEntries.size(); i++)
						      	{
									ViewEntry v = (ViewEntry) _selectedEntries.elementAt(i);
									_rc.getResourceInfo(v, pd);
									if (_selectionMode == FOLDER_SELECTION_MODE)
									{
										if (v.isShortcutDir() == true)
									 	{
								 			ViewEntry resolved = _rc.resolveShortcut(v);
								 			if (resolved != null)
											{
												// Replacing at the same index keeps the order of the
												// selection and lets the loop continue with the next
												// element.
												_selectedEntries.remove(i);
								 				_selectedEntries.insertElementAt(resolved, i);
											}
								 		 }
									}
						      	}
								pd.dispose();
								return null;
							}

							public void finished()
							{
								// Hiding the modal dialog is what lets showDlg return, so the
								// result is not ready until the worker has fetched info for every
								// entry.
								_okBtn.setEnabled(true);
								setVisible(false);
							}
						};
						worker.start();
				}
			});

		_cancelBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					_selection = CANCEL_SELECTED;
					setVisible(false);
				}
			});

		// layout
		layoutNormal();
	}

	/**
	 * Process entries.
	 * <p>This method is called when an entry is selected.</p>
	 */
	public void updateEntries(ViewEntry entry)
	{
		System.out.println("Processing entry " + entry.getName());
		_okBtn.setEnabled(true);
	}

	/**
	 * Prepares the dialog to display objects
	 */
	public void go(ObjectId startingId, ObjectId currentObjectId, ObjectId pathId)
	{
		_rc.go(startingId, currentObjectId, pathId);
	}

	/**
	 * Returns the resource info of the last selected item.
	 */
	public ResourceInfo getSelectedItem()
	{
		// _lastSelectedEntry is set only when OK is pressed with a selection, and it is null
		// before that.
		return _lastSelectedEntry.getResourceInfo();
	}

	/**
	 * Returns the selected items.
	 */
	public Vector getSelectedItems()
	{
		// This is the live vector the dialog fills, and shortcut folders in it are replaced by
		// their resolved entries in FOLDER_SELECTION_MODE.
		return _selectedEntries;
	}

	/**
	 * Displays the dialog.
	 */
	public int showDlg()
 	{
   		// The dialog is modal, so this call blocks until OK finishes its worker or Cancel is
   		// pressed.
   		_selection = CANCEL_SELECTED;
   		setVisible(true);
		return _selection;
	}

	/**
	 * Renders the dialog.
	 */
	private void layoutNormal()
	{
		// This key is kept as the title when the mode is none of the four known values.
		String title = "title";
		switch (_selectionMode)
		{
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
		}
		setTitle(title);

		GridBagLayout gbl = new GridBagLayout();
		getContentPane().setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		// folder combo box part
		_hierarchyNav.setPreferredSize(new Dimension(250, 24));
		_hierarchyNav.setMinimumSize(new Dimension(250, 24));
		gbc.insets = new Insets(13, 13, 5, 5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		add(_hierarchyNav, gbc, 0, 0, 1, 1);

		// view buttons part
		JPanel p = new JPanel();
		_parentDir.setMargin(new Insets(0, 0, 0, 0));
		_myView.setMargin(new Insets(0, 0, 0, 0));
		_placesView.setMargin(new Insets(0, 0, 0, 0));

		_parentDir.setBorderPainted(false);
		_parentDir.setContentAreaFilled(false);
		_myView.setBorderPainted(false);
		_myView.setContentAreaFilled(false);
		_placesView.setBorderPainted(false);
		_placesView.setContentAreaFilled(false);

		p.add(_parentDir);
		p.add(_myView);
		p.add(_cloudViewBtn);
		p.add(_placesView);
		// The fill NONE and NORTHWEST anchor from the combo box are still set on the shared
		// constraints, so only the insets change here.
		gbc.insets = new Insets(11, 9, 5, 5);
		// The buttons take row 0 from column 1, beside the combo box in column 0.
		add(p, gbc, 1, 0, 3, 1);

		// directory viewer part
		_hierarchyViewerPane.setPreferredSize(new Dimension(350, 150));
		gbc.insets = new Insets(2, 13, 2, 13);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		// Only the viewer gets weight, so it takes all extra space when the dialog is resized.
		add(_hierarchyViewerPane, gbc, 0, 1, 2, 1);

		// Button part
		JPanel buttonArea = new JPanel(new GridBagLayout());
		GridBagConstraints dui = new GridBagConstraints();

		dui.insets = new Insets(0, 0, 0, 5);
		buttonArea.add(_okBtn, dui);
		dui.gridx = 1;

		// Together with the 5 px right inset on OK, this leaves a 10 px gap between the two
		// buttons.
		dui.insets = new Insets(0, 5, 0, 0);
		buttonArea.add(_cancelBtn, dui);

		GridBagConstraints con = new GridBagConstraints();
		con.anchor = GridBagConstraints.SOUTHEAST;
		con.insets = new Insets(5, 5, 13, 13);
		add(buttonArea, con, 0, 2, 2, 1);

		pack();
	}

	/**
	 * Adds a component to the content pane.
	 * @param comp - the component to add
	 * @param cons - the GridBag constraints
	 * @param x - X position
	 * @param y - Y position
	 * @param width - width in cells
	 * @param height - height in cells
	 */
	private void add(Component comp, GridBagConstraints cons, int x, int y, int width, int height)
	{
		// The constraints object is changed in place, so callers that reuse it keep these cell
		// values for their next call.
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = width;
		cons.gridheight = height;
		getContentPane().add(comp, cons);
	}

	private static I18N _i18N = null;
}
