/*
 * Adds discussion threads to the client's module framework. addMenus puts one item in the folder
 * window's File menu and four in each DTWnd's Thread menu, and addEvtHandlers routes those items
 * and two module events to the handle methods, which are named as strings. The Thread items only
 * forward to the DTWnd they were chosen in. handleNewThread creates and shows a thread on a
 * background thread, and showThread builds its window on the Swing thread. initialize must run
 * first, because it sets the core, the I18N bundle and the FolderFetcher that the other methods
 * use.
 */
package nlk.dtclient;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nlk.base.ResourceInfo;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.event.dt.ChangeUpdateTimeEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.exception.dt.DTXcp;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.OpenMultipleDialog;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The discussion threads of the client. The folder window's File menu makes a new thread in the
 * folder shown and opens it; a thread opened from a folder (ResourceViewerFactoryMod) is shown
 * here too, in a DTWnd, whose Thread menu posts, answers, reads the thread again and edits its
 * properties. It also lets the user choose the resources attached to a message
 * (AddResourcesEvt, through OpenMultipleDialog), and passes a new update time (ChangeUpdateTimeEvt) to the open threads.
 */
public class DTClientMod implements Module {

  /**
   * Each path both adds its item in addMenus and registers its handler in addEvtHandlers, so one
   * constant keeps the two in step.
   */
  public static final String NEW_THREAD_ITEM = "File/New Discussion Thread";
  public static final String NEW_ITEM = "Thread/New";
  public static final String REPLY_ITEM = "Thread/Reply";
  public static final String UPDATE_ITEM = "Thread/Update";
  public static final String PROPERTIES_ITEM = "Thread/Properties";

  protected Core _core;
  private I18N _i18N;
  private FolderFetcher _ff;

  public void initialize(Core core) throws Exception {
    _core = core;
    _i18N = new I18N("nlk.dtclient.encodings.DTClientWnd");
    // The FolderFetcher is built with this module, and the chooser in handleAddResourcesEvt
    // browses through it.
    _ff = new FolderFetcher(core, this);
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, FolderBrowserWnd.getStaticWndType(), NEW_THREAD_ITEM,
                         new MenuItemParams(_i18N.getString("newThread"), 170, 0));
    _core.addWndMenuItem(this, DTWnd.getStaticWndType(), NEW_ITEM, new MenuItemParams(_i18N.getString("newMessage"), 100, 0));
    _core.addWndMenuItem(this, DTWnd.getStaticWndType(), REPLY_ITEM, new MenuItemParams(_i18N.getString("replyMessage"), 200, 0));
    _core.addWndMenuItem(this, DTWnd.getStaticWndType(), UPDATE_ITEM, new MenuItemParams(_i18N.getString("updateMessages"), 300, 0));
    _core.addWndMenuItem(this, DTWnd.getStaticWndType(), PROPERTIES_ITEM, new MenuItemParams(_i18N.getString("properties"), 400, 0));
  }

  public void addEvtHandlers() throws Exception {
    // Handlers are named by string, so renaming a handle method also means changing its name here.
    _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), NEW_THREAD_ITEM,
                                    new MenuItemChosenEvt(), this, "handleNewThread", 8);
    _core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), NEW_ITEM, new MenuItemChosenEvt(), this, "handleNew", 8);
    _core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), REPLY_ITEM, new MenuItemChosenEvt(), this, "handleReply", 8);
    _core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), UPDATE_ITEM, new MenuItemChosenEvt(), this, "handleUpdate", 8);
    _core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), PROPERTIES_ITEM, new MenuItemChosenEvt(), this,
                                    "handleProperties", 8);
    _core.registerForModuleEvt(this, new ChangeUpdateTimeEvt(), this, "handleChangeUpdateTimeEvt", 8);
    _core.registerForModuleEvt(this, new AddResourcesEvt(), this, "handleAddResourcesEvt", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public String getName() {
    return "DTClientMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Discussion threads";
  }

  public String getAuthorAddress() {
    return "dtclient@mail.example";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  /**
   * Shows the thread of the resource (its server and folder cached) in a new window; throws when
   * the thread cannot be read. Not on the Swing thread.
   */
  public void showThread(ResourceInfo info, ProgressReporter progress) throws Exception {
    // Reading the properties first makes an unreadable thread fail here, before any window is
    // created.
    DiscussionThread dt = new DiscussionThread(info, new ACLXcpHelper(_i18N.getString("readAccess")));
    dt.getProperties();
    // One-element arrays carry the window and any failure out of the Runnable, which can only use
    // final locals.
    final DTWnd[] wnd = new DTWnd[1];
    final Exception[] failure = new Exception[1];
    // invokeAndWait blocks until the window exists, and it throws when called on the Swing thread,
    // so callers must be on another thread.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          wnd[0] = (DTWnd) _core.createWnd(DTWnd.getStaticWndType());
          wnd[0].setModule(DTClientMod.this);
          wnd[0].init(false);
        }
        catch (Exception xcp) {
          failure[0] = xcp;
        }
      }
    });
    // A failure in window creation is rethrown on the calling thread.
    if (failure[0] != null) throw failure[0];
    CMapSettings settings = (CMapSettings) _core.getAppSettings();
    // All thread windows share the read-message list through the app settings; the first call
    // creates and stores it, so later windows and the settings save all see the same object.
    ReadMessagesList read = (ReadMessagesList) settings.get(ReadMessagesList.SETTINGS_KEY);
    if (read == null) {
      read = new ReadMessagesList();
      settings.put(ReadMessagesList.SETTINGS_KEY, read);
    }
    wnd[0].showDT(dt, info, read, progress);
  }

  /** Asks the new thread's name, makes it in the folder the folder window shows and opens it. */
  public void handleNewThread(MenuItemChosenEvt evt) throws Exception {
    // The item exists only in FolderBrowserWnd menus, so the container is always that folder
    // window.
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    final ResourceInfo folder = wnd.getCurrentFolderInfo();
    if (folder == null) {
      CoreOptionPane.showMessage(wnd, _i18N.getString("newThread"), _i18N.getString("newThreadNoFolder"),
                                 JOptionPane.WARNING_MESSAGE);
      return;
    }
    // showInputDialog returns null on cancel; a cancel or a blank name ends here without creating
    // anything.
    final String name = JOptionPane.showInputDialog(wnd, _i18N.getString("newThreadText"), _i18N.getString("newThread"),
                                                    JOptionPane.QUESTION_MESSAGE);
    if (name == null || name.trim().length() == 0) return;
    // Creation talks to the server and showThread uses invokeAndWait, so both run on a new thread.
    // The thread is created under the trimmed name, while the label and any error show the name as
    // typed.
    new Thread("New thread " + name) {
      public void run() {
        try {
          DiscussionThread dt = DiscussionThread.create(folder.getCachedServerId(), folder.getResourceId(), name.trim(),
                                                        "guest", "guest",
                                                        new ACLXcpHelper(_i18N.getString("writeAccess")));
          // The refresh is queued on the Swing thread so the listing shows the new thread while
          // showThread goes on.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              wnd.getResourceChooser().refresh();
            }
          });
          showThread(dt.getResourceInfo(), null);
        }
        catch (Exception xcp) {
          // A failure in either creation or showing becomes a warning that names the thread.
          showError(wnd, "newThread", name, xcp);
        }
      }
    }.start();
  }

  /**
   * Only DTWnd menus hold this item, so the work is done by the window it was chosen in.
   */
  public void handleNew(MenuItemChosenEvt evt) throws Exception {
    ((DTWnd) evt.menuContainer).hndlNew(evt);
  }

  public void handleReply(MenuItemChosenEvt evt) throws Exception {
    ((DTWnd) evt.menuContainer).hndlReply(evt);
  }

  public void handleUpdate(MenuItemChosenEvt evt) throws Exception {
    ((DTWnd) evt.menuContainer).hndlUpdate(evt);
  }

  /**
   * Unlike the other Thread items, a failure here is caught and shown, with the window's title as
   * the name.
   */
  public void handleProperties(MenuItemChosenEvt evt) {
    DTWnd wnd = (DTWnd) evt.menuContainer;
    try {
      wnd.hndlProperties(evt);
    }
    catch (Exception xcp) {
      showError(wnd, "properties", wnd.getTitle(), xcp);
    }
  }

  /** Keeps the new update time in the preferences and hands it to the open threads. */
  public void handleChangeUpdateTimeEvt(ChangeUpdateTimeEvt evt) throws Exception {
    // The setting is stored as a new DTPreferences so it outlives the windows; then each open
    // thread window gets the same event.
    _core.getAppSettings().put(DTPreferences.SETTINGS_KEY, new DTPreferences(evt._newUpdateTime));
    for (Enumeration en = _core.getAllWndInstances(DTWnd.getStaticWndType()); en.hasMoreElements();) {
      ((DTWnd) en.nextElement()).hndlChangeUpdateTimeEvt(evt);
    }
  }

  /**
   * Lets the user choose resources (OpenMultipleDialog); replies with them, after those chosen
   * already when the request keeps them, or with null when the user cancels.
   */
  public void handleAddResourcesEvt(AddResourcesEvt evt) throws Exception {
    // The reply is sent on every path; on cancel its identities are not filled in.
    AddResourcesRepEvt rep = new AddResourcesRepEvt();
    // The parent is used only when it is a CoreWnd; any other parent gives the dialog none.
    OpenMultipleDialog chooser = new OpenMultipleDialog(_ff, OpenMultipleDialog.RESOURCE_SELECTION_MODE,
                                                        evt._parent instanceof CoreWnd ? (CoreWnd) evt._parent : null,
                                                        false);
    if (evt._startInFolder) chooser.go(evt._serverId, null, evt._projectId);
    chooser.centerOnCoreWnd();
    if (chooser.showDlg() == OpenMultipleDialog.OK_SELECTED) {
      rep._resourceIdentities = new Vector();
      // Kept entries come first, as links with their group, followed by the new choices. For
      // example, two kept links and three chosen files give five identities.
      for (int i = 0; evt._keepCurrent && evt._resources != null && i < evt._resources.size(); i++) {
        LinkEntry entry = (LinkEntry) evt._resources.elementAt(i);
        rep._resourceIdentities.addElement(new ResourceIdentity(entry._link, null, null, entry._resourceGroup));
      }
      Vector chosen = chooser.getSelectedItems();
      for (int i = 0; i < chosen.size(); i++) {
        ViewEntry entry = (ViewEntry) chosen.elementAt(i);
        // Folders are skipped unless _foldersToo is set; with it false, choosing one folder and
        // two files adds two.
        if (evt._foldersToo || !entry.isDir()) {
          ResourceInfo ri = entry.getResourceInfo();
          rep._resourceIdentities.addElement(new ResourceIdentity(null, ri, ri.getResourceName(), null));
        }
      }
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  private void showError(Component parent, String titleKey, String name, Exception xcp) {
    // A DTXcp gets the localized text for its code; any other exception gives its message, or
    // "null" when it has none.
    String reason = xcp instanceof DTXcp ? HumanReadableErrorMessage.getHumanReadableMessage((DTXcp) xcp)
      : String.valueOf(xcp.getMessage());
    // The text key is titleKey plus "ErrorText", filled with the name and the reason; for example,
    // "newThread" uses newThreadErrorText.
    CoreOptionPane.showMessage(parent, _i18N.getString(titleKey),
                               _i18N.getString(titleKey + "ErrorText", new String[] {name, reason}),
                               JOptionPane.WARNING_MESSAGE);
  }
}
