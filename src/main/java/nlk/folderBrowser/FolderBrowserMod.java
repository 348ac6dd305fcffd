/*
 * Wires a module into the Core in the order the Core calls it. initialize loads the saved places
 * and builds the one FolderFetcher that every handler shares, addMenus and addEvtHandlers pair
 * each menu path with a handler named by text, and initCompleted opens the folder window. Each
 * handler reads the selection and asks the user on the event thread, then does the server work on
 * a new thread, sending window changes back through SwingUtilities.invokeLater and failures to
 * showError. The application settings hold the only state kept between runs: the places and the
 * publish lists, written and saved at once. Publishing and saving both go through writeResource,
 * which chooses between writing a new resource and replacing an existing one.
 */
package nlk.folderBrowser;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ImageLoader;

import edu.uwf.utils.AppSettings;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.AccountPassword;
import nlk.base.ConceptMap;
import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.RawClient;
import nlk.resio.RequestHandler;
import nlk.resio.WriteToken;
import nlk.serverManager.ServerManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.SaveDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Opens the folder window (FolderBrowserWnd) at start-up, beside the map window, on My Cmaps. Its
 * File menu adds a place, a server named by the address of its web port, which is asked for its
 * ports and pinged, then shown; the places are kept in the settings under PLACES_KEY. It also
 * makes a folder, deletes the resource or folder selected (after asking), edits its properties
 * (EditLinkDialog) or a place's (PlacePropertiesDialog), and publishes a resource to folders
 * (PublishDlg; where it went is kept under PUBLISHED_KEY). The map window's File menu opens a map
 * from a folder (OpenDialog) and saves the map to one (SaveDialog).
 */
public class FolderBrowserMod implements Module {

  /** The settings key of the places: a Vector of their ServerInfos. */
  public static final String PLACES_KEY = "nlk.folderBrowser.places";
  /**
   * Menu paths of the folder window; each is used both to add its item and to register its
   * handler, so the two always name the same item.
   */
  public static final String ADD_PLACE_ITEM = "File/Add Place";
  public static final String DELETE_ITEM = "File/Delete";
  public static final String NEW_FOLDER_ITEM = "File/New Folder";
  public static final String PROPERTIES_ITEM = "File/Properties";
  public static final String PLACE_PROPERTIES_ITEM = "File/Place Properties";
  public static final String PUBLISH_ITEM = "File/Publish";
  /** Items of the map window. */
  public static final String OPEN_FROM_FOLDER_ITEM = "File/Open from a Folder";
  public static final String SAVE_TO_FOLDER_ITEM = "File/Save to a Folder";
  /**
   * The settings key of where resources were published: a Hashtable of the resource's id (as
   * text) to the Vector of its PublishInfos.
   */
  public static final String PUBLISHED_KEY = "nlk.folderBrowser.published";
  /**
   * MIME type text given to EditLinkDialog for a new folder; handleNewFolder turns what the dialog
   * returns into the folder's MIMEType.
   */
  public static final String FOLDER_TYPE = "x-nlk-project/x-binary";

  /**
   * Set in initialize; every other method assumes it is already there.
   */
  protected Core _core;
  private I18N _i18N;
  /**
   * The one FolderFetcher shared by the folder window and all handlers, so folder reads, writes
   * and error dialogs go through the same object.
   */
  private FolderFetcher _ff;

  /** The icon of a place whose server's status is "up", or of one that is not. */
  public static Icon getPlaceIconForStatus(String status) {
    // Only the exact text "up" gives the up icon; null or any other status gives the down icon. A
    // missing image is printed and null is returned, so callers must accept a null icon.
    try {
      return ImageLoader.getImageAsImageIcon(FolderBrowserMod.class,
                                             "up".equals(status) ? "place_up.gif" : "place_down.gif");
    }
    catch (ImageNotFoundXcp xcp) {
      xcp.printStackTrace();
      return null;
    }
  }

  /** Takes the places kept in the settings among the servers this client knows. */
  public void initialize(Core core) throws Exception {
    _core = core;
    _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
    _ff = new FolderFetcher(core, this);
    // The settings hold a Vector of ServerInfo, as savePlaces writes it; it is null on a first
    // run, which the loop condition checks before each size call.
    Vector places = (Vector) core.getAppSettings().get(PLACES_KEY);
    for (int i = 0; places != null && i < places.size(); i++) {
      ServerManager.getInstance().addServer((ServerInfo) places.elementAt(i));
    }
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, FolderBrowserWnd.getStaticWndType(), ADD_PLACE_ITEM,
                         new MenuItemParams(_i18N.getString("addPlace"), 100, 0));
    _core.addWndMenuItem(this, FolderBrowserWnd.getStaticWndType(), DELETE_ITEM,
                         new MenuItemParams(_i18N.getString("delete"), 200, 0));
    // Each row holds a menu path, an I18N key, and the number given as the second MenuItemParams
    // argument, parsed from text. Adding a row here needs a matching row in addEvtHandlers.
    String[][] items = {{NEW_FOLDER_ITEM, "newFolder", "150"}, {PROPERTIES_ITEM, "properties", "250"},
                        {PLACE_PROPERTIES_ITEM, "placeProperties", "260"}, {PUBLISH_ITEM, "publish", "320"}};
    for (int i = 0; i < items.length; i++) {
      _core.addWndMenuItem(this, FolderBrowserWnd.getStaticWndType(), items[i][0],
                           new MenuItemParams(_i18N.getString(items[i][1]), Integer.parseInt(items[i][2]), 0));
    }
    _core.addWndMenuItem(this, CMapWnd.getStaticWndType(), OPEN_FROM_FOLDER_ITEM,
                         new MenuItemParams(_i18N.getString("openFromFolder"), 50, 0));
    _core.addWndMenuItem(this, CMapWnd.getStaticWndType(), SAVE_TO_FOLDER_ITEM,
                         new MenuItemParams(_i18N.getString("saveToFolder"), 60, 0));
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), ADD_PLACE_ITEM,
                                    new MenuItemChosenEvt(), this, "handleAddPlace", 8);
    _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), DELETE_ITEM,
                                    new MenuItemChosenEvt(), this, "handleDelete", 8);
    // Each handler is named by text and must match a public method of this class that takes a
    // MenuItemChosenEvt; renaming a method means changing its string here too.
    String[][] handlers = {{NEW_FOLDER_ITEM, "handleNewFolder"}, {PROPERTIES_ITEM, "handleProperties"},
                           {PLACE_PROPERTIES_ITEM, "handlePlaceProperties"}, {PUBLISH_ITEM, "handlePublish"}};
    for (int i = 0; i < handlers.length; i++) {
      _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), handlers[i][0],
                                      new MenuItemChosenEvt(), this, handlers[i][1], 8);
    }
    _core.registerForWndMenuItemEvt(this, CMapWnd.getStaticWndType(), OPEN_FROM_FOLDER_ITEM,
                                    new MenuItemChosenEvt(), this, "handleOpenFromFolder", 8);
    _core.registerForWndMenuItemEvt(this, CMapWnd.getStaticWndType(), SAVE_TO_FOLDER_ITEM,
                                    new MenuItemChosenEvt(), this, "handleSaveToFolder", 8);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  /**
   * Opens the folder window at the right of the screen; Delete and Properties are enabled while a
   * resource or folder is selected, Publish while a resource is, Place Properties while a place is.
   */
  public void initCompleted() {
    try {
      // Title, fetcher, first vote, selection listener and bounds are all set before init(true),
      // which is called last.
      final FolderBrowserWnd wnd = (FolderBrowserWnd) _core.createWnd(FolderBrowserWnd.getStaticWndType());
      wnd.setTitle(_i18N.getString("title"));
      wnd.setFolderFetcher(_ff);
      voteOnItems(wnd);
      // Each change of the list selection votes again, so the item states follow the selection.
      wnd.getResourceChooser().getViewerComponent().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          voteOnItems(wnd);
        }
      });
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // The width is 320 and the height is 560 unless the screen is shorter. For example, a
      // 1920x1080 screen gives a 320x560 window at x 1600, y 0, so the window's right edge meets
      // the screen's.
      wnd.setSize(320, Math.min(560, screen.height));
      wnd.setLocation(screen.width - 320, 0);
      wnd.init(true);
    }
    catch (Exception xcp) {
      // A failure here is printed, and start-up goes on without the folder window.
      _core.printStackTrace(xcp);
    }
  }

  private void voteOnItems(FolderBrowserWnd wnd) {
    ViewEntry entry = wnd.getSelectedEntry();
    // A selected entry with no PlaceInfo is a resource or folder inside a folder, while a place
    // has one. With no selection, all four items are disabled.
    boolean inFolder = entry != null && entry.getPlaceInfo() == null;
    wnd.setMenuItemEnableVote(this, DELETE_ITEM, inFolder);
    wnd.setMenuItemEnableVote(this, PROPERTIES_ITEM, inFolder);
    // The && stops before isDir when entry is null, so isDir needs no null check of its own.
    wnd.setMenuItemEnableVote(this, PUBLISH_ITEM, inFolder && !entry.isDir());
    wnd.setMenuItemEnableVote(this, PLACE_PROPERTIES_ITEM, entry != null && entry.getPlaceInfo() != null);
  }

  public String getName() {
    return "FolderBrowserMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "The window of My Cmaps and the places";
  }

  public String getAuthorAddress() {
    return "folderbrowser@mail.example";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  /** Asks for the place's address (host:web port), then adds and shows it. */
  public void handleAddPlace(MenuItemChosenEvt evt) {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    String address = JOptionPane.showInputDialog(wnd, _i18N.getString("addPlaceText"),
                                                 _i18N.getString("addPlace"),
                                                 JOptionPane.QUESTION_MESSAGE);
    // Cancel returns null; both that and blank text leave without starting anything.
    if (address == null || address.trim().length() == 0) return;
    final String url = address.indexOf("://") < 0 ? "http://" + address.trim() : address.trim();
    // The lookups talk to the server, so they run off the event thread; wnd and url are final so
    // the inner class can read them.
    new Thread("Add place " + url) {
      public void run() {
        CoreProgressDialog progress =
          new CoreProgressDialog(_i18N.getString("addPlace"),
                                 _i18N.getString("addPlaceProgress", new String[] {url}), "", 1, wnd, false);
        progress.showDialog(FolderFetcher.PROGRESS_DIALOG_DELAY, true, 1);
        try {
          // The url gives a server id, the id gives the ServerInfo from ServerList, and that gives
          // the place, read with the guest account.
          ServerInfo si = ServerList.getServerList().getServerInfo(_ff.getServerId(url));
          final PlaceInfo place = _ff.getPlaceInfo(si, "guest", "guest", progress);
          // This is reached only when both lookups succeed, so a failing address is not written to
          // the settings by this call.
          savePlaces();
          // Window changes go back to the event thread: the places view is shown first, then the
          // new place is entered.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              wnd.getResourceChooser().showPlacesView();
              wnd.getResourceChooser().enter(new ViewEntry(place));
            }
          });
        }
        catch (Exception xcp) {
          showError(wnd, "addPlaceErrorTitle", "addPlaceErrorText", url, xcp);
        }
        finally {
          // The progress dialog is disposed on success and on failure alike.
          progress.dispose();
        }
      }
    }.start();
  }

  /** Deletes the resource or folder selected, when the user says so; then lists the folder again. */
  public void handleDelete(MenuItemChosenEvt evt) {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    ViewEntry entry = wnd.getSelectedEntry();
    // Places are not deleted here; voteOnItems disables the item for them, and this check covers a
    // call that arrives anyway.
    if (entry == null || entry.getPlaceInfo() != null) return;
    final ResourceInfo ri = entry.getResourceInfo();
    String[] options = {_i18N.getString("yes"), _i18N.getString("no")};
    // The default button is "no". Only the first option, "yes", returns 0, so closing the dialog
    // also cancels.
    if (CoreOptionPane.showMessage(wnd, _i18N.getString("delete"),
                                   _i18N.getString("deleteText", new String[] {ri.getResourceName()}),
                                   options, options[1]) != 0) {
      return;
    }
    new Thread("Delete " + ri.getResourceName()) {
      public void run() {
        try {
          // The resource is named by its cached server and project ids together with its own id.
          _ff.removeResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),
                             "guest", "guest", null, null, null,
                             new ACLXcpHelper(_i18N.getString("deleteAccess")));
        }
        catch (Exception xcp) {
          showError(wnd, "deleteErrorTitle", "deleteErrorText", ri.getResourceName(), xcp);
        }
        // The folder is listed again after a failure too, so the window shows what the server
        // holds.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            wnd.getResourceChooser().refresh();
          }
        });
      }
    }.start();
  }

  /** Makes a folder, named and with an administrator as EditLinkDialog asks, in the folder shown. */
  public void handleNewFolder(MenuItemChosenEvt evt) throws Exception {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    // getCurrentFolder has already told the user when it returns null, so nothing more is shown
    // here.
    final ResourceInfo parent = getCurrentFolder(wnd);
    if (parent == null) return;
    UserInfo ui = UserInfo.getUserInfo((CMapSettings) _core.getAppSettings());
    Vector admin = new Vector();
    admin.addElement("admin");
    // The new folder's access list starts from the user's account (or "" when none is set), the
    // user's password, and a list holding "admin". The dialog may change it and returns it as
    // _projectAclInfo.
    ProjectAclInfo acl = new ProjectAclInfo(ui.getAccount() == null ? "" : ui.getAccount(), ui.getPassword(),
                                            admin, true);
    EditLinkDialog dlg = new EditLinkDialog("", FOLDER_TYPE, null, "", new Vector(), null, null, null, 0, _ff,
                                            acl, new ResourceReference(parent.getCachedServerId(),
                                                                       parent.getCachedProjectId(),
                                                                       parent.getResourceId()),
                                            false, wnd);
    dlg.centerOnCoreWnd();
    // Any result but OK leaves before anything is written.
    if (dlg.showDlg() != EditLinkDialog.OK_SELECTED) return;
    final EditLinkDialog.Properties p = dlg.getInput();
    // The name from getCreator is given for both creator arguments, and the user's e-mail is
    // stored under both the owner and the creator keys.
    final ResourceInfo ri = new ResourceInfo(p._resourceName, p._description, getCreator(), getCreator(),
                                             new MIMEType(p._resourceMIMEType));
    ri.setKeywords(p._keywords);
    ri.put(ResourceInfo.OWNER_EMAIL_KEY, ui.getEmail());
    ri.put(ResourceInfo.CREATOR_EMAIL_KEY, ui.getEmail());
    new Thread("New folder " + ri.getResourceName()) {
      public void run() {
        try {
          RawClient.getInstance().createFolder(parent.getCachedServerId(), parent.getResourceId(), ri,
                                               p._projectAclInfo, "guest", "guest",
                                               new ACLXcpHelper(_i18N.getString("writeAccess")), null, null);
          // When the dialog asks to cache the admin, the admin entry's account and password are
          // added for the parent's server; when no account is found for the entry, nothing is
          // added.
          AccountPassword admin = p._cacheAdmin ? p._projectAclInfo.getAccountPasswordForEntry(p._admin) : null;
          if (admin != null) RequestHandler.addAccount(parent.getCachedServerId(), admin._account, admin._password);
        }
        catch (Exception xcp) {
          showError(wnd, "newFolder", "newFolderErrorText", ri.getResourceName(), xcp);
        }
        // This refresh runs after success and after failure alike.
        refresh(wnd);
      }
    }.start();
  }

  /**
   * Shows the properties of the resource or folder selected (EditLinkDialog); on OK keeps them on
   * its server, with the folder's access list when the dialog gives one.
   */
  public void handleProperties(MenuItemChosenEvt evt) throws Exception {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    ViewEntry entry = wnd.getSelectedEntry();
    if (entry == null || entry.getPlaceInfo() != null) return;
    final ResourceInfo ri = entry.getResourceInfo();
    ProjectAclInfo acl = null;
    // Folders use the full EditLinkDialog: its edits are copied into ri by hand and its access
    // list is kept. Other resources are edited in place by editResourceProperties, which returns
    // false on cancel.
    if (entry.isDir()) {
      // A null creator is passed as "", and no access list is given to the dialog.
      EditLinkDialog dlg =
        new EditLinkDialog(ri.getResourceName(), ri.getResourceMIMETypeRef().toString(), ri.getResourceOtherTypeInfo(),
                           ri.getResourceDescription(), ri.getKeywords(),
                           ri.getResourceCreator() == null ? "" : ri.getResourceCreator(),
                           ri.getTimeResourceAddedRef(), ri.getTimeResourceModifiedRef(), ri.getResourceSize(), _ff,
                           (ProjectAclInfo) null, new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(),
                                                       ri.getResourceId()), false, wnd);
      dlg.centerOnCoreWnd();
      if (dlg.showDlg() != EditLinkDialog.OK_SELECTED) return;
      EditLinkDialog.Properties p = dlg.getInput();
      ri.setResourceName(p._resourceName);
      ri.setResourceDescription(p._description);
      ri.setKeywords(p._keywords);
      ri.setResourceMIMETypeRef(new MIMEType(p._resourceMIMEType));
      // acl stays null for non-folders, so only a folder's access list is written back.
      acl = p._projectAclInfo;
    }
    else if (!EditLinkDialog.editResourceProperties(ri, false, false, null, wnd)) {
      return;
    }
    // A final copy of acl is needed because the inner thread class can read only final locals.
    final ProjectAclInfo editedAcl = acl;
    new Thread("Properties of " + ri.getResourceName()) {
      public void run() {
        try {
          _ff.setResourceInfo(ri);
          // The info is written first. The access list is written only when the folder dialog gave
          // one, keyed by the folder's own id.
          if (editedAcl != null) _ff.setProjectAclInfo(ri.getCachedServerId(), ri.getResourceId(), editedAcl, null);
        }
        catch (Exception xcp) {
          showError(wnd, "properties", "propertiesErrorText", ri.getResourceName(), xcp);
        }
        refresh(wnd);
      }
    }.start();
  }

  /**
   * Shows the name, address and ports of the place selected (PlacePropertiesDialog); on OK keeps
   * the places in the settings, and the access list of its root folder on the place when the
   * dialog gives one.
   */
  public void handlePlaceProperties(MenuItemChosenEvt evt) {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    ViewEntry entry = wnd.getSelectedEntry();
    // Only places pass, the reverse of the checks in handleDelete and handleProperties.
    if (entry == null || entry.getPlaceInfo() == null) return;
    final ServerInfo si = entry.getPlaceInfo().getServerInfoRef();
    final ResourceInfo root = entry.getPlaceInfo().getRootResourceInfo();
    // The server id from ServerInfo is wrapped in an ObjectId; the root folder's id and the time
    // it was added come from the place's root info.
    PlacePropertiesDialog dlg =
      new PlacePropertiesDialog(si.getServerName(), "", si.getIPAddress(), si.getPortNumber(), si.getServerURL(),
                                String.valueOf(si.getDeveloperVersion()), root.getTimeResourceAddedRef(), "",
                                new ObjectId(si.getServerId()), root.getResourceId(), _ff, wnd);
    dlg.centerOnCoreWnd();
    if (dlg.showDlg() != PlacePropertiesDialog.OK_SELECTED) return;
    // A null list means the dialog gave none, so only the settings are written.
    final ProjectAclInfo acl = dlg.getInput()._projectAclInfo;
    new Thread("Properties of " + si.getServerName()) {
      public void run() {
        try {
          // The settings are written before the access list, so a failure setting the list still
          // leaves them saved.
          savePlaces();
          if (acl != null) _ff.setProjectAclInfo(new ObjectId(si.getServerId()), root.getResourceId(), acl, null);
        }
        catch (Exception xcp) {
          showError(wnd, "placeProperties", "propertiesErrorText", si.getServerName(), xcp);
        }
      }
    }.start();
  }

  /**
   * Lists where the resource selected was published (PublishDlg); writes a copy of it to each
   * folder chosen there, in place of the copy written there before. The list is kept.
   */
  public void handlePublish(MenuItemChosenEvt evt) {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    ViewEntry entry = wnd.getSelectedEntry();
    if (entry == null || entry.isDir()) return;
    final ResourceInfo ri = entry.getResourceInfo();
    // getPublished may return a fresh table that is not yet in the settings; it reaches them only
    // through the put and save in the thread below.
    final Hashtable published = getPublished();
    // Entries are keyed by the id's text. The value is null when this resource was never
    // published, and the dialog then gets an empty Vector.
    Vector targets = (Vector) published.get(ri.getResourceId().toString());
    String path = ri.getResourceName();
    // The dialog shows the resource's folder path; if that cannot be read, the failure is printed
    // and the plain name is shown instead.
    try {
      path = FolderFetcher.getRIPathStr(_ff.getParentResourceInfos(ri.getCachedServerId(), ri.getCachedProjectId(),
                                                                   ri.getResourceId()));
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
    }
    PublishDlg dlg = new PublishDlg(path, targets == null ? new Vector() : targets, _ff, wnd);
    // The dialog is modal, so showDlg waits for the user before the results are read.
    dlg.setModal(true);
    dlg.centerOnCoreWnd();
    boolean publish = dlg.showDlg() == PublishDlg.PUBLISH_SELECTED;
    // The dialog's list is stored even when the user did not publish, so edits to the list are
    // kept. In that case chosen is empty and nothing is written to any folder, but the settings
    // are still saved.
    published.put(ri.getResourceId().toString(), dlg.getPublishInfos());
    final Vector chosen = publish ? dlg.getSelectedPublishInfos() : new Vector();
    new Thread("Publish " + ri.getResourceName()) {
      public void run() {
        try {
          Serializable part = null;
          for (int i = 0; i < chosen.size(); i++) {
            PublishInfo pi = (PublishInfo) chosen.elementAt(i);
            // The resource is read once, and only when at least one folder was chosen; the same
            // content then goes to every folder.
            if (part == null) {
              part = (Serializable) _ff.getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(),
                                                          ri.getResourceId()).readResource();
            }
            // Each folder gets its own clone. The id stored under COPY_ID_KEY from the last
            // publish is reused, so writeResource finds that copy and replaces it. With no stored
            // id, a new ObjectId makes it write a new resource. For example, on a first publish
            // there is no key, so a new id is used, the probe fails with code 39, a new copy is
            // written and its id is stored; on the next publish that id is found and the copy is
            // replaced.
            ResourceInfo copy = (ResourceInfo) ri.clone();
            copy.setIdToNewId(new ObjectId());
            ObjectId copyId = (ObjectId) pi._properties.get(PublishInfo.COPY_ID_KEY);
            copy.setNewResourceId(copyId == null ? new ObjectId() : copyId);
            copy = writeResource(pi._serverId, pi._folderId, copy, part,
                                 new ACLXcpHelper(_i18N.getString("writeAccess")));
            // The written id and the time of this publish are stored for the next one.
            pi._properties.put(PublishInfo.COPY_ID_KEY, copy.getResourceId());
            pi._lastPublished = new ExtDate();
          }
          // This is reached only when every chosen folder was written.
          AppSettings settings = _core.getAppSettings();
          settings.put(PUBLISHED_KEY, published);
          settings.save();
        }
        catch (Exception xcp) {
          showError(wnd, "publish", "publishErrorText", ri.getResourceName(), xcp);
        }
      }
    }.start();
  }

  /** Asks for a map in a folder (OpenDialog) and shows it in a new map window. */
  public void handleOpenFromFolder(MenuItemChosenEvt evt) {
    final CMapWnd wnd = (CMapWnd) evt.menuContainer;
    OpenDialog dlg = new OpenDialog(_ff, OpenDialog.CMAP_SELECTION_MODE, wnd);
    dlg.centerOnCoreWnd();
    // A null selection counts as a cancel.
    if (dlg.showDlg() != OpenDialog.OK_SELECTED || dlg.getSelectedItem() == null) return;
    final ResourceInfo ri = dlg.getSelectedItem();
    new Thread("Open " + ri.getResourceName()) {
      public void run() {
        // Opening reads from the server, so it runs on a new thread.
        _ff.openResource(ri.getResourceName(), ri.getCachedServerId(), ri.getCachedProjectId(),
                         ri.getResourceId(), wnd);
      }
    }.start();
  }

  /**
   * Asks for a folder and a name (SaveDialog) and writes the map of the window there, in place of
   * the resource of that name when the user says so; then the folder windows that show that
   * folder list it again.
   */
  public void handleSaveToFolder(MenuItemChosenEvt evt) {
    final CMapWnd wnd = (CMapWnd) evt.menuContainer;
    final ConceptMap cm = wnd.getConceptMap();
    ResourceInfo ri = cm.getResourceInfoRef();
    // A map with no info, no MIME type, or a major type other than "x-cmap" gets a fresh info
    // named after the window title. It keeps the old description when there is one and has the
    // type x-cmap/x-storable.
    if (ri == null || ri.getResourceMIMETypeRef() == null || !ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
      ri = new ResourceInfo(wnd.getTitle(), ri == null || ri.getResourceDescription() == null ? ""
                            : ri.getResourceDescription(), getCreator(), getCreator(), new MIMEType("x-cmap", "x-storable"));
    }
    SaveDialog dlg = new SaveDialog(_ff, ri, wnd);
    // The info from SaveDialog carries the target server and folder as cached ids, which the write
    // below uses.
    if (dlg.showDlg() != SaveDialog.SAVE_SELECTED) return;
    final ResourceInfo target = dlg.getResultingResourceInfo();
    new Thread("Save " + target.getResourceName()) {
      public void run() {
        try {
          wnd.prepareSave();
          // The target info is set on the map before the write because the map itself is the part
          // written. It is then replaced by the info the server returns.
          cm.setResourceInfoRef(target);
          final ResourceInfo written = writeResource(target.getCachedServerId(), target.getCachedProjectId(), target,
                                                     cm, new ACLXcpHelper(_i18N.getString("writeAccess")));
          cm.setResourceInfoRef(written);
          for (Enumeration en = _core.getAllWndInstances(FolderBrowserWnd.getStaticWndType()); en.hasMoreElements();) {
            FolderBrowserWnd shown = (FolderBrowserWnd) en.nextElement();
            ResourceInfo folder = shown.getCurrentFolderInfo();
            // Only folder windows whose current folder id equals the target's cached project id
            // are listed again.
            if (folder != null && folder.getResourceId().equals(target.getCachedProjectId())) refresh(shown);
          }
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              wnd.setTitle(written.getResourceName());
            }
          });
        }
        catch (Exception xcp) {
          // No folder window is at hand here, so the error is shown with null as its window.
          showError(null, "saveToFolder", "saveErrorText", target.getResourceName(), xcp);
        }
      }
    }.start();
  }

  /**
   * Writes the resource, its info and its principal part, into the folder of the server: in place
   * of the resource of its id when that is there already, else as a new one. The info written
   * there, its server and folder cached.
   */
  public static ResourceInfo writeResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri, Serializable part,
                                           ACLXcpHelper helper) throws Exception {
    RawClient rc = RawClient.getInstance();
    // replace starts as true and turns false only when the probe fails with code 39, an unknown
    // id. Any other ResioXcp, and any other exception, leaves the method.
    boolean replace = true;
    try {
      rc.getResourceInfo(serverId, folderId, ri.getResourceId(), "guest", "guest", helper, null);
    }
    catch (ResioXcp xcp) {
      if (xcp.getCode() != 39) throw xcp;
      replace = false;
    }
    WriteToken token = replace
      ? rc.beginReplacingResource(serverId, folderId, ri, false, true, ri.getResourceId(), "guest", "guest", helper, null)
      : rc.beginWritingResource(serverId, folderId, ri, false, true, "guest", "guest", helper, null);
    // There is only one part, named "cmap", with the info's MIME type given as text; both publish
    // and save write through here.
    rc.writePart(serverId, token, "cmap", ri.getResourceMIMETypeRef().toString(), part);
    ResourceInfo written = replace ? rc.doneReplacingResource(serverId, token, new Hashtable(), null)
      : rc.doneWritingResource(serverId, token, new Hashtable(), null);
    // The info the server returns is given its server and folder ids here, so later calls such as
    // handleProperties can use them.
    written.cacheServerId(serverId);
    written.cacheProjectId(folderId);
    return written;
  }

  /** The folder the window shows; null, after telling the user, for the places. */
  private ResourceInfo getCurrentFolder(FolderBrowserWnd wnd) {
    try {
      ResourceInfo folder = wnd.getCurrentFolderInfo();
      // In the places view there is no current folder; the user is told, and null is returned.
      if (folder == null) {
        CoreOptionPane.showMessage(wnd, _i18N.getString("noFolderTitle"), _i18N.getString("noFolderText"),
                                   JOptionPane.INFORMATION_MESSAGE);
      }
      return folder;
    }
    catch (Exception xcp) {
      // A failure to read the folder is shown to the user and also gives null.
      showError(wnd, "noFolderTitle", "folderErrorText", "", xcp);
      return null;
    }
  }

  /** Who makes new resources: the user's name, as the settings keep it. */
  private String getCreator() {
    String name = UserInfo.getUserInfo((CMapSettings) _core.getAppSettings()).getName();
    // An unset or empty name becomes "undefined".
    return name == null || name.length() == 0 ? "undefined" : name;
  }

  private Hashtable getPublished() {
    Hashtable published = (Hashtable) _core.getAppSettings().get(PUBLISHED_KEY);
    return published == null ? new Hashtable() : published;
  }

  /**
   * This helper is static and goes through invokeLater so that worker threads can call it.
   */
  private static void refresh(final FolderBrowserWnd wnd) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        wnd.getResourceChooser().refresh();
      }
    });
  }

  /** Keeps the servers this client knows in the settings, as the places. */
  private void savePlaces() throws IOException {
    // Every server that ServerList lists is written, including ones not added through Add Place,
    // and the saved Vector is replaced whole.
    Vector places = new Vector();
    for (Enumeration en = ServerList.getServerList().getServerInfos(); en.hasMoreElements();) {
      places.addElement(en.nextElement());
    }
    AppSettings settings = _core.getAppSettings();
    settings.put(PLACES_KEY, places);
    settings.save();
  }

  /**
   * The title and text come from I18N keys, with the name filled into the text; wnd may be null. A
   * failure while showing the error is only printed.
   */
  private void showError(FolderBrowserWnd wnd, String titleKey, String textKey, String name,
                         Exception xcp) {
    try {
      FolderFetcher.showException(_i18N.getString(titleKey),
                                  _i18N.getString(textKey, new String[] {name}), xcp, false, false, wnd);
    }
    catch (Exception ignored) {
      ignored.printStackTrace();
    }
  }
}
