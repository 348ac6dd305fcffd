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
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;
import nlk.util.ACLXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Opens the folder window (FolderBrowserWnd) at start-up, beside the map window, on My Cmaps. Its
 * File menu adds a place, a server named by the address of its web port, which is asked for its
 * ports and pinged, then shown; the places are kept in the settings under PLACES_KEY. It also
 * deletes the resource or folder selected, after asking.
 */
public class FolderBrowserMod implements Module {

  /** The settings key of the places: a Vector of their ServerInfos. */
  public static final String PLACES_KEY = "nlk.folderBrowser.places";
  public static final String ADD_PLACE_ITEM = "File/Add Place";
  public static final String DELETE_ITEM = "File/Delete";

  protected Core _core;
  private I18N _i18N;
  private FolderFetcher _ff;

  /** The icon of a place whose server's status is "up", or of one that is not. */
  public static Icon getPlaceIconForStatus(String status) {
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
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), ADD_PLACE_ITEM,
                                    new MenuItemChosenEvt(), this, "handleAddPlace", 8);
    _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), DELETE_ITEM,
                                    new MenuItemChosenEvt(), this, "handleDelete", 8);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  /**
   * Opens the folder window at the right of the screen; Delete is enabled while a resource or
   * folder is selected.
   */
  public void initCompleted() {
    try {
      final FolderBrowserWnd wnd = (FolderBrowserWnd) _core.createWnd(FolderBrowserWnd.getStaticWndType());
      wnd.setTitle(_i18N.getString("title"));
      wnd.setFolderFetcher(_ff);
      wnd.setMenuItemEnableVote(this, DELETE_ITEM, false);
      wnd.getResourceChooser().getViewerComponent().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          ViewEntry entry = wnd.getSelectedEntry();
          wnd.setMenuItemEnableVote(FolderBrowserMod.this, DELETE_ITEM,
                                    entry != null && entry.getPlaceInfo() == null);
        }
      });
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      wnd.setSize(320, Math.min(560, screen.height));
      wnd.setLocation(screen.width - 320, 0);
      wnd.init(true);
    }
    catch (Exception xcp) {
      _core.printStackTrace(xcp);
    }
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
    if (address == null || address.trim().length() == 0) return;
    final String url = address.indexOf("://") < 0 ? "http://" + address.trim() : address.trim();
    new Thread("Add place " + url) {
      public void run() {
        CoreProgressDialog progress =
          new CoreProgressDialog(_i18N.getString("addPlace"),
                                 _i18N.getString("addPlaceProgress", new String[] {url}), "", 1, wnd, false);
        progress.showDialog(FolderFetcher.PROGRESS_DIALOG_DELAY, true, 1);
        try {
          ServerInfo si = ServerList.getServerList().getServerInfo(_ff.getServerId(url));
          final PlaceInfo place = _ff.getPlaceInfo(si, "guest", "guest", progress);
          savePlaces();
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
          progress.dispose();
        }
      }
    }.start();
  }

  /** Deletes the resource or folder selected, when the user says so; then lists the folder again. */
  public void handleDelete(MenuItemChosenEvt evt) {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    ViewEntry entry = wnd.getSelectedEntry();
    if (entry == null || entry.getPlaceInfo() != null) return;
    final ResourceInfo ri = entry.getResourceInfo();
    String[] options = {_i18N.getString("yes"), _i18N.getString("no")};
    if (CoreOptionPane.showMessage(wnd, _i18N.getString("delete"),
                                   _i18N.getString("deleteText", new String[] {ri.getResourceName()}),
                                   options, options[1]) != 0) {
      return;
    }
    new Thread("Delete " + ri.getResourceName()) {
      public void run() {
        try {
          _ff.removeResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),
                             "guest", "guest", null, null, null,
                             new ACLXcpHelper(_i18N.getString("deleteAccess")));
        }
        catch (Exception xcp) {
          showError(wnd, "deleteErrorTitle", "deleteErrorText", ri.getResourceName(), xcp);
        }
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            wnd.getResourceChooser().refresh();
          }
        });
      }
    }.start();
  }

  /** Keeps the servers this client knows in the settings, as the places. */
  private void savePlaces() throws IOException {
    Vector places = new Vector();
    for (Enumeration en = ServerList.getServerList().getServerInfos(); en.hasMoreElements();) {
      places.addElement(en.nextElement());
    }
    AppSettings settings = _core.getAppSettings();
    settings.put(PLACES_KEY, places);
    settings.save();
  }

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
