/*
 * Shows a modal "Save As" dialog in which the user picks a destination folder through a
 * ResourceChooser and types a name, then builds the ResourceInfo to save under. The constructor
 * loads localized text, takes the navigator, list and buttons from the chooser, wires the
 * listeners, lays out the window and starts the chooser at the resource's cached server and
 * project. showDlg blocks until handleSave or the Cancel button hides the dialog, then returns
 * SAVE_SELECTED or CANCEL_SELECTED. Only after SAVE_SELECTED does getResultingResourceInfo hold
 * the target, with its server and project ids cached.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

public class SaveDialog extends CoreDialog
{
  public SaveDialog(FolderFetcher fetcher, ResourceInfo ri, CoreWnd owner)
  {
    super(owner,true);

    // Runs first because the static text fields used for the buttons and by layoutNormal only get
    // their localized values here.
    initI18N();
    System.out.println("SD: Id of the five ri " + ri.getCachedProjectId());
    

    _resourceInfo = ri;
    _folderFecher = fetcher;

    _rc = new ResourceChooser(fetcher, this);
    
    _selection = CANCEL_SELECTED;
    _hierarchyViewer = _rc.getViewerComponent();
    _hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
    _hierarchyNav = _rc.getNavigatorComponent();
    _saveBtn = new JButton(_saveBtnTxt);
    _cancelBtn = new JButton(_cancelBtnTxt);
    // The name field starts with the current resource name, so a plain re-save needs no typing.
    _saveNameFld = new JTextField(_resourceInfo.getResourceName());

    // Choosing a non-folder entry copies its name into the name field, which makes it easy to
    // target an existing item. Folder entries and FileSystemEntry roots leave the field alone. A
    // cleared selection (null) matches neither branch and changes nothing.
    _hierarchyViewer.addListSelectionListener( new ListSelectionListener()
                   {
                      public void valueChanged(ListSelectionEvent evt)
                      {
                        FolderEntry val = (FolderEntry) _hierarchyViewer.getSelectedValue();

                        if(val instanceof ViewEntry)
                        {
                          ViewEntry ve = (ViewEntry) val;

                          // we can't save to folders
                          if( ve.isDir(true) == false)
                            _saveNameFld.setText(ve.getName());
                        }
                        else if(val instanceof FileSystemEntry)
                        {
                          FileSystemEntry fse = (FileSystemEntry) val;

                          // we can't save to local folders and we can't save to the desktop
                          if( fse._isRoot == false && fse.isDir() == false )
                            _saveNameFld.setText(fse.getName());
                        }


                      }
                   }
                 );

    _parentDir = _rc.getParentDirBtn();
    _myView = _rc.getMyViewBtn();
    _placesView = _rc.getPlacesViewBtn();

    _cloudViewBtn = _rc.getCloudViewBtn();

    _saveBtn.addActionListener(new ActionListener()
                               {
                                 public void actionPerformed(ActionEvent evt)
                                 {
                                    handleSave();
                                 }
                               }
                              );

    _cancelBtn.addActionListener(new ActionListener()
                                 {
                                   public void actionPerformed(ActionEvent evt)
                                   {
                                      // Hiding the modal dialog makes the blocked setVisible(true)
                                      // in showDlg return, and it then reports CANCEL_SELECTED.
                                      _selection = CANCEL_SELECTED;
                                      setVisible(false);
                                   }
                                 }
                                );

    layoutNormal();

    // Places the dialog 20 pixels right of and 20 pixels below the owner's top-left corner.
    Point location = owner.getLocation();

    setLocation(location.x + 20, location.y + 20);

    // Opens the chooser on the folder where the resource is currently cached.
    _rc.go(ri.getCachedServerId(), ri.getCachedProjectId() );
  }

  /**
   * Validates the name, resolves the target server and project from the chooser's current folder,
   * and checks that folder for a clash on name and MIME type. It then builds or reuses a
   * ResourceInfo, sets SAVE_SELECTED and hides the dialog. Every early return keeps the dialog
   * open with _selection unchanged, so the user can correct the input and try again.
   */
  public void handleSave()
  {
    // Because of the trim, a name of only spaces is treated as empty and gets the no-name message.
    String tmpName = _saveNameFld.getText().trim();
    String errToDisplay = null;

    if ( tmpName == null || tmpName.length() <= 0 )
      errToDisplay = _ErrMsgNoNameEnteredMsgTxt;
    else if ( EditLinkDialog.isResourceNameValid(tmpName) == false )
      errToDisplay = _ErrMsgNameContainsInvalidChar;

    if ( errToDisplay != null )
    {
      CoreOptionPane.showMessage(this, _ErrMsgInvalidName, errToDisplay, CoreOptionPane.ERROR_MESSAGE);
      return;
    }

    FolderEntry currentFolder = _rc.getCurrentFolder();
    ObjectId serverId = null;
    ObjectId projectId = null;

    // ViewEntry saves into the view itself. MY_CMAPS uses the fetcher's local info. CLOUD_FOLDER
    // uses the chooser's cloud folder reference. The other TopEntry types get the bad-folder
    // message. Any other entry kind, such as a FileSystemEntry, leaves both ids null and is
    // stopped by the check below.
    if(currentFolder instanceof ViewEntry)
    {
      ViewEntry view = (ViewEntry) currentFolder;


      serverId = view.getResourceInfo().getCachedServerId();

      // the view itself is used as the target folder
      projectId = view.getResourceInfo().getResourceId();
    }
    else if(currentFolder instanceof TopEntry)
    {
      TopEntry topEntry = (TopEntry) currentFolder;
      if(topEntry.getType() == TopEntry .MY_CMAPS)
      {
        try
        {
          ResourceInfo myCMapsRI = _folderFecher.getLocalInfo();

          serverId = myCMapsRI.getCachedServerId();
          projectId = myCMapsRI.getCachedProjectId();
        }
        catch (Exception ex)
        {
          // If the local info can't be read, the ids stay null and the null check below shows the
          // folder error.
          ex.printStackTrace();
        }
      }
      else if( topEntry.getType() == TopEntry.CLOUD_FOLDER)
      {
        serverId = _rc.getCloudFolderRef().getServerId();
        projectId = _rc.getCloudFolderRef().getResourceId();
      }
      else
      {
        CoreOptionPane.showMessage(this, _ErrMsgBadFolderTitleTxt, _ErrMsgBadFolderMsgTxt, CoreOptionPane.INFORMATION_MESSAGE);
        return;
      }
    }

    // Catches every case where no usable server or project id was found.
    if( serverId == null || projectId == null )
    {
      CoreOptionPane.showMessage(this, _ErrMsgBadFolder2TitleTxt, _ErrMsgBadFolder2MsgTxt, CoreOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // look for an existing resource with the same name and type in the folder
    try
    {
      // The whole lookup and build runs inside this try, so any failure shows the exception text
      // and leaves the dialog open.
      Vector resultVect = _folderFecher.getFolderTOC(serverId, projectId,"guest","guest", null);

      ResourceInfo alreadyThere = null;

      // A clash needs both the name and the MIME type to match, and both comparisons ignore case.
      String ourMIMEtype = _resourceInfo.getResourceMIMETypeRef().toString();

      if(resultVect != null)
        for(int i = 0; i < resultVect.size(); i++)
        {
          ResourceInfo ri = (ResourceInfo) resultVect.elementAt(i);
          // For example, typing "map1" matches an entry named "Map1" of the same type. The loop
          // breaks on the first match, so later matches are never looked at.
          if (SysUtils.compareToIgnoreCase(tmpName, ri.getResourceName()) == 0 &&
              SysUtils.compareToIgnoreCase(ourMIMEtype, ri.getResourceMIMETypeRef().toString()) == 0)
          {
            // we found a match but lets check the ObjectIDs first

            if (_resourceInfo.getResourceId().toString().compareTo(ri.getResourceId().toString()) == 0)
            {
              //They are updating the Same Thing
              alreadyThere = ri;
              break;
            }

            System.out.println("SaveDialog: Trying to replace an existing Resource.");

            String [] options = new String [2];
            options [0] = _OverWriteYesOptionTxt;
            options [1] = _OverWriteNoOptionTxt;

            // The result indexes the options array: 0 is Yes, 1 is No. Any value other than 1 goes
            // on to overwrite.
            int response = CoreOptionPane.showMessage(this, _OverWriteTitleTxt, _OverWriteMsgTxt, options, _OverWriteNoOptionTxt);

            // 1 is the "No" answer
            if(response == 1)
              return;

            alreadyThere = ri;
            break;
          }//end if name in folder
        }//end for

        // With no clash, a new ResourceInfo is built from the typed name and the source's fields.
        // With a clash, the existing entry is updated in place, so it keeps its resource id.
        _resultingResourceInfo = alreadyThere;

        if(alreadyThere == null)
          _resultingResourceInfo = new ResourceInfo(tmpName,
                                                    _resourceInfo.getResourceDescription(),
                                                    _resourceInfo.getResourceOwner(),
                                                    _resourceInfo.getResourceCreator(),
                                                    _resourceInfo.getResourceMIMETypeRef());
        else
        {
          // copy our fields onto the existing resource info

          _resultingResourceInfo.setResourceName(tmpName);
          _resultingResourceInfo.setResourceDescription(_resourceInfo.getResourceDescription());
          _resultingResourceInfo.setResourceOwner(_resourceInfo.getResourceOwner());
          _resultingResourceInfo.setResourceCreator(_resourceInfo.getResourceCreator());

        }
        // Both ids are cached on either path, so the caller learns the destination folder from the
        // result.
        _resultingResourceInfo.cacheProjectId(projectId);
        _resultingResourceInfo.cacheServerId(serverId);

        // Set before hiding so that showDlg, which resumes when the dialog is hidden, returns
        // SAVE_SELECTED.
        _selection = SAVE_SELECTED;
        setVisible(false);
    }

    catch(Exception ex)
    {
      System.out.println("Printing stack trace in FBHelper::updateViews");
      ex.printStackTrace();
      CoreOptionPane.showMessage(this, _ErrMsgBadFolder2TitleTxt, ex.toString(), CoreOptionPane.INFORMATION_MESSAGE);
    }
  }

  public ResourceInfo getResultingResourceInfo()
  {
    return _resultingResourceInfo;
  }

  /**
   * Resets to cancel so that closing the window without either button reports a cancel.
   * setVisible(true) blocks because the dialog was created modal.
   */
  public int showDlg()
  {
    _selection = CANCEL_SELECTED;
    setVisible(true);
    return _selection;
  }

  /**
   * Row 0 holds the navigator combo in column 0 and the button panel spanning columns 1–3. Row 1
   * holds the list pane spanning two columns, stretched horizontally by weightx 100. Row 2 holds
   * the name label, the name field and the Save and Cancel buttons. pack() replaces the setSize
   * dimensions with the preferred size.
   */
  private void layoutNormal()
  {
    setTitle(_SaveAsTitleTxt);

    GridBagLayout      gridbag = new GridBagLayout();
    getContentPane().setLayout(gridbag);
    GridBagConstraints gbc = new GridBagConstraints();


    _hierarchyNav.setPreferredSize(new Dimension(250,24));
    _hierarchyNav.setMinimumSize(new Dimension(250,24));
    gbc.insets = new Insets(13,13,5,5);
    gbc.fill   = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx   = 0;
    gbc.weighty   = 0;

    add( _hierarchyNav, gbc, 0, 0, 1, 1 );

    JPanel buttons = new JPanel();
    buttons.add( _parentDir );

    buttons.add( _myView );
    buttons.add( _cloudViewBtn );
    buttons.add( _placesView );


    gbc.insets = new Insets(11,9,5,5);

    add( buttons, gbc, 1, 0, 3, 1 );
    _hierarchyViewerPane.setPreferredSize(new Dimension(350,150));
    _hierarchyViewerPane.setMinimumSize(new Dimension(200,150));

    gbc.insets = new Insets(2, 13, 2, 13 );
    gbc.fill   = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx   = 100;
    gbc.weighty   = 0;

    add( _hierarchyViewerPane, gbc, 0, 1, 2, 1 );

    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(2, 13, 13, 13 );

    JPanel typePanel = new JPanel();
    JLabel typeLabel = new JLabel(_saveNameLabelTxt);
    _saveNameFld.setPreferredSize(new Dimension(200,24));
    _saveNameFld.setMinimumSize(new Dimension(180,24));

    typePanel.add(typeLabel);
    typePanel.add(_saveNameFld);
    typePanel.add(_saveBtn);
    typePanel.add(_cancelBtn);

    add(typePanel, gbc, 0, 2, 2, 1);

    setSize(454,272);
    pack();
    setResizable(false);
  }

  /**
   * Sets the grid cell on the shared constraints object before adding. GridBagLayout copies the
   * constraints when a component is added, so layoutNormal can keep changing the same gbc for
   * later components.
   */
  private void add( Component comp, GridBagConstraints gbc, int x, int y, int w, int h )
  {
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.gridheight = h;

    getContentPane().add( comp, gbc );
  }

  protected void initI18N()
  {
    // The static flag means the resource bundle is read only once per JVM, and every later dialog
    // reuses the loaded strings.
    if( _bI18NInited == true )
      return;

    _bI18NInited = true;

    I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveDialog");

    _saveBtnTxt = i18n.getString("saveBtn");
    _cancelBtnTxt = i18n.getString("cancelBtn");

    _placesViewIconName = i18n.getString("placesViewIconName");
    _placesViewRolloverIconName = i18n.getString("placesViewRolloverIconName");
    _placesViewPressedIconName = i18n.getString("placesViewPressedIconName");

    _placesViewToolTipTxt = i18n.getString("placesViewToolTip");

    _myViewIconName = i18n.getString("myViewIconName");
    _myViewRolloverIconName = i18n.getString("myViewRolloverIconName");
    _myViewPressedIconName = i18n.getString("myViewPressedIconName");

    _myViewToolTipTxt = i18n.getString("myViewToolTip");

    _parentDirIconName = i18n.getString("parentDirIconName");
    _parentDirRolloverIconName = i18n.getString("parentDirRolloverIconName");
    _parentDirPressedIconName = i18n.getString("parentDirPressedIconName");

    _parentDirToolTipTxt = i18n.getString("parentDirToolTip");

    //ERROR MESSAGES
    _ErrMsgInvalidName = i18n.getString("ErrMsgInvalidName");
    _ErrMsgNameContainsInvalidChar = i18n.getString("ErrMsgNameContainsInvalidChar");
    _ErrMsgNoNameEnteredMsgTxt = i18n.getString("ErrMsgNoNameEnteredMsg");
    _ErrMsgBadFolderTitleTxt = i18n.getString("ErrMsgBadFolderTitle");
    _ErrMsgBadFolderMsgTxt = i18n.getString("ErrMsgBadFolderMsg");
    _ErrMsgBadFolder2TitleTxt = i18n.getString("ErrMsgBadFolder2Title");
    _ErrMsgBadFolder2MsgTxt = i18n.getString("ErrMsgBadFolder2Msg");

    _OverWriteTitleTxt = i18n.getString("OverWriteTitle");
    _OverWriteMsgTxt = i18n.getString("OverWriteMsg");
    _OverWriteYesOptionTxt = i18n.getString("OverWriteYesOption");
    _OverWriteNoOptionTxt = i18n.getString("OverWriteNoOption");

    _SaveAsTitleTxt = i18n.getString("SaveAsTitle");
    _saveNameLabelTxt = i18n.getString("saveNameLabel");
  }

  /**
   * Return values of showDlg.
   */
  public static int SAVE_SELECTED = 0;
  public static int CANCEL_SELECTED = 1;

  //internationalization vars
  private static String _saveBtnTxt = "Save";
  private static String _cancelBtnTxt = "Cancel";

  private static String _placesViewIconName = "places.gif";
  private static String _placesViewRolloverIconName = "places_rollover.gif";
  private static String _placesViewPressedIconName = "places_pressed.gif";
  private static String _placesViewToolTipTxt = "Places";

  private static String _myViewIconName = "myview.gif";
  private static String _myViewRolloverIconName = "myview_rollover.gif";
  private static String _myViewPressedIconName = "myview_pressed.gif";
  private static String _myViewToolTipTxt = "My CMaps";

  private static String _parentDirIconName = "parent.gif";
  private static String _parentDirRolloverIconName = "parent_rollover.gif";
  private static String _parentDirPressedIconName = "parent_pressed.gif";
  private static String _parentDirToolTipTxt = "Up";

  private static String _ErrMsgInvalidName = "Invalid Resource Name" ;
  private static String _ErrMsgNoNameEnteredMsgTxt = "Please enter a name for this resource." ;

  private static String _ErrMsgNameContainsInvalidChar = "The resource name contains invalid characters." ;

  private static String _ErrMsgBadFolderTitleTxt = "Invalid Folder selected" ;
  private static String _ErrMsgBadFolderMsgTxt = "You can't save to the general places view.  You must save to a place." ;
  private static String _ErrMsgBadFolder2TitleTxt = "Invalid Folder selected" ;
  private static String _ErrMsgBadFolder2MsgTxt = "Please select a folder or place in which to save this resource." ;

  private static String _OverWriteTitleTxt = "Overwrite Resource";
  private static String _OverWriteMsgTxt = "A Resource with this name already exists in this folder, do you want to overwrite it?" ;
  private static String _OverWriteYesOptionTxt = "Yes";
  private static String _OverWriteNoOptionTxt = "No";

  private static String _SaveAsTitleTxt = "Save As...";
  private static String _saveNameLabelTxt = "File name:";

  private JButton       _saveBtn;
  private JButton       _cancelBtn;
  private JButton       _parentDir;
  private JButton       _placesView;
  private JButton       _myView;
  private JList         _hierarchyViewer;
  private JScrollPane   _hierarchyViewerPane;
  private JComboBox     _hierarchyNav;
  private JTextField    _saveNameFld;

  private ResourceInfo _resourceInfo;
  /**
   * Null until a save succeeds. It is either a new ResourceInfo or the clashing entry found in the
   * target folder.
   */
  private ResourceInfo _resultingResourceInfo;
  private FolderFetcher _folderFecher;

  private int _selection;
  private static boolean _bI18NInited = false;

  private ResourceChooser _rc;

  private JButton        _cloudViewBtn;
}
