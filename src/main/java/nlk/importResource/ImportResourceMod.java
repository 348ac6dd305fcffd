/*
 * Brings resources in through two menu items and a listener on map windows. Add Web Address, in
 * the folder window, reads a title, address and details from URLDialog, then writes the address as
 * a small resource into the folder shown, on a worker thread, and refreshes the list on the Swing
 * thread. Add Resources, in the map window, needs exactly one node selected; it collects a
 * ResourceIdentity for each file the user picks and confirms, then adds each to the node's
 * resource group keyed by icon name. After a map is shown, a click on a group's icon opens its
 * link or a menu of its links, again on a worker thread through the shared FolderFetcher.
 */
package nlk.importResource;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.exception.ItemNotFoundXcp;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.OpenMultipleDialog;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Brings resources in: the folder window's File/Add Web Address writes a web address (URLDialog)
 * into the folder shown; the map window's Edit/Add Resources links resources chosen in folders
 * (OpenMultipleDialog, then EditLinkDialog for each) to the concept selected, as resource groups of
 * the node, one for each kind. A click on a resource group's icon opens its resource.
 */
public class ImportResourceMod implements Module {

  /**
   * Each path names both the menu item added in addMenus and the item whose events addEvtHandlers
   * registers for, so one constant keeps the two matched.
   */
  public static final String ADD_WEB_ADDRESS_ITEM = "File/Add Web Address";
  public static final String ADD_RESOURCES_ITEM = "Edit/Add Resources";

  protected Core _core;
  private I18N _i18N;
  /**
   * Made in initialize with this module as its owner. The chooser dialog, folder-path lookups and
   * every resource opened here all go through it, so initialize must run before any handler.
   */
  private FolderFetcher _ff;

  public void initialize(Core core) throws Exception {
    _core = core;
    _i18N = new I18N("nlk.importResource.encodings.ImportResourceMod");
    _ff = new FolderFetcher(core, this);
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, FolderBrowserWnd.getStaticWndType(), ADD_WEB_ADDRESS_ITEM,
                         new MenuItemParams(_i18N.getString("addWebAddress"), 160, 0));
    _core.addWndMenuItem(this, CMapWnd.getStaticWndType(), ADD_RESOURCES_ITEM,
                         new MenuItemParams(_i18N.getString("addResources"), 100, 0));
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), ADD_WEB_ADDRESS_ITEM,
                                    new MenuItemChosenEvt(), this, "handleAddWebAddress", 8);
    _core.registerForWndMenuItemEvt(this, CMapWnd.getStaticWndType(), ADD_RESOURCES_ITEM,
                                    new MenuItemChosenEvt(), this, "handleAddResources", 8);
    // Comes for every window event of any map window, not only the first. handleMapShown therefore
    // guards itself against adding its listener twice.
    _core.registerForWndEvt(this, CMapWnd.getStaticWndType(), new WndEvt(null), this, "handleMapShown", 8);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public String getName() {
    return "ImportResourceMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Adds web addresses to folders and resources to concepts";
  }

  public String getAuthorAddress() {
    return "importresource@mail.example";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  /** Asks for a web address (URLDialog) and writes it, as a resource, into the folder shown. */
  public void handleAddWebAddress(MenuItemChosenEvt evt) throws Exception {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    // getCurrentFolderInfo gives null while the places are shown, since nothing can be written
    // there. The user is told so, and no dialog appears.
    final ResourceInfo folder = wnd.getCurrentFolderInfo();
    if (folder == null) {
      CoreOptionPane.showMessage(wnd, _i18N.getString("addWebAddress"), _i18N.getString("noFolderText"),
                                 JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    URLDialog dlg = new URLDialog(wnd);
    dlg.setModal(true);
    dlg.centerOnCoreWnd();
    // Any result other than OK, such as a cancel, ends the handler with nothing written.
    if (dlg.showDlg() != URLDialog.OK_SELECTED) return;
    String name = UserInfo.getUserInfo((CMapSettings) _core.getAppSettings()).getName();
    // A missing or empty user name becomes "undefined", and that one value is passed twice to the
    // ResourceInfo constructor.
    if (name == null || name.length() == 0) name = "undefined";
    final ResourceInfo ri = new ResourceInfo(dlg.getURLTitle(), dlg.getDescription(), name, name, dlg.getMIMEType());
    ri.setKeywords(dlg.getKeywords());
    final byte[] url = (dlg.getURL() + "\n").getBytes("UTF-8");
    // The write happens off the Swing thread. It uses only the folder, info and bytes captured
    // above, so the dialog is no longer needed.
    new Thread("Add " + ri.getResourceName()) {
      public void run() {
        try {
          FolderBrowserMod.writeResource(folder.getCachedServerId(), folder.getResourceId(), ri, url,
                                         new ACLXcpHelper(_i18N.getString("writeAccess")));
        }
        catch (Exception xcp) {
          // A failed write is reported through showException with the resource's name. If showing
          // the report fails too, that failure is only printed.
          try {
            FolderFetcher.showException(_i18N.getString("addWebAddress"),
                                        _i18N.getString("addErrorText", new String[] {ri.getResourceName()}), xcp,
                                        false, false, wnd);
          }
          catch (Exception ignored) {
            ignored.printStackTrace();
          }
        }
        // Runs after success or failure alike. The list is refreshed back on the Swing thread,
        // since it is a Swing component.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            wnd.getResourceChooser().refresh();
          }
        });
      }
    }.start();
  }

  /**
   * Links resources to the concept selected: the user chooses them (OpenMultipleDialog), then
   * gives each a label and a group (EditLinkDialog); each goes into the node's resource group of
   * that kind.
   */
  public void handleAddResources(MenuItemChosenEvt evt) throws Exception {
    CMapWnd wnd = (CMapWnd) evt.menuContainer;
    CMapComponent cmc = wnd.getCMapComponentInFocus();
    Enumeration selected = cmc.getSelectedGraphicalEntitys();
    Object first = selected.hasMoreElements() ? selected.nextElement() : null;
    // Goes on only when the selection holds exactly one entity and it is a node. An empty
    // selection leaves first null and fails the instanceof test.
    if (!(first instanceof GraphicalNode) || selected.hasMoreElements()) {
      CoreOptionPane.showMessage(wnd, _i18N.getString("addResources"), _i18N.getString("selectNodeText"),
                                 JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    OpenMultipleDialog chooser = new OpenMultipleDialog(_ff, OpenMultipleDialog.RESOURCE_SELECTION_MODE, wnd, false);
    chooser.centerOnCoreWnd();
    if (chooser.showDlg() != OpenMultipleDialog.OK_SELECTED) return;
    Vector entries = chooser.getSelectedItems();
    Vector identities = new Vector();
    for (int i = 0; i < entries.size(); i++) {
      ResourceInfo ri = ((ViewEntry) entries.elementAt(i)).getResourceInfo();
      // Folders chosen in the dialog are skipped; only resources become links.
      if (((ViewEntry) entries.elementAt(i)).isDir()) continue;
      Vector path = _ff.getFolderPathNoXcp(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), false);
      EditLinkDialog dlg = new EditLinkDialog(ri.getResourceName(), ri.getResourceName(),
                                              ri.getResourceMIMETypeRef().toString(), ri.getResourceOtherTypeInfo(),
                                              path, getResourceGroupKey(ri.getResourceMIMETypeRef().toString()),
                                              ri.getResourceDescription(), ri.getLocale(), wnd);
      dlg.centerOnCoreWnd();
      // Cancelling one resource's dialog drops only that resource; the ones confirmed before and
      // after it are still added.
      if (dlg.showDlg() != EditLinkDialog.OK_SELECTED) continue;
      EditLinkDialog.Properties p = dlg.getInput();
      ResourceLink link = new ResourceLink(new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(),
                                                                 ri.getResourceId()),
                                           p._label, p._description, ri.getResourceName(),
                                           ri.getResourceMIMETypeRef(), path);
      identities.addElement(new ResourceIdentity(link, ri, p._label, p._resourceGroupType));
    }
    // Runs even when nothing was confirmed. With an empty vector, no links are added, but the node
    // is still marked modified and redrawn.
    addLinks(cmc, (GraphicalNode) first, identities);
  }

  /** Puts each link into the node's resource group of its kind, made when the node has none. */
  private void addLinks(CMapComponent cmc, GraphicalNode gn, Vector identities) throws Exception {
    GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
    Node node = gn.getNodeRef();
    for (int i = 0; i < identities.size(); i++) {
      ResourceIdentity identity = (ResourceIdentity) identities.elementAt(i);
      ResourceGroup rg = null;
      // Stops at the first group whose icon name in this map equals the link's group key. Links of
      // one kind thus gather in one group.
      for (Enumeration e = node.getResourceGroupRefs(); e.hasMoreElements() && rg == null;) {
        ResourceGroup group = (ResourceGroup) e.nextElement();
        if (identity._rgStr.equals(((GraphicalResourceGroup) group.getGraphicalRepRef(gcm.getId())).getIconName())) {
          rg = group;
        }
      }
      // A group made here gets its own graphical representation carrying the key as its icon name.
      // A later link of the same kind in this loop finds it by that name.
      if (rg == null) {
        rg = new ResourceGroup();
        node.addResourceGroupRef(rg);
        GraphicalResourceGroup grg = new GraphicalResourceGroup(new ObjectId());
        grg.setIconName(identity._rgStr);
        rg.addGraphicalRepRef(gcm, grg);
      }
      rg.addResourceLinkRef(identity._link);
      // Each link also needs its own graphical representation in this map, built from its cached
      // MIME type.
      identity._link.addGraphicalRepRef(gcm, new GraphicalResourceLink(identity._link,
                                                                        identity._link.getCachedResourceMIMEType()));
    }
    // The node is marked modified and redrawn once, after all links are in.
    gn.setModified();
    cmc.redrawEntity(gn);
  }

  /** The resource group of the MIME type: its own, its major type's, else the group of others. */
  private static String getResourceGroupKey(String mimeType) {
    // Example: for "image/png" the major key is "rg:image". If "rg:image/png" is among the known
    // keys it is returned at once; otherwise "rg:image" is used if known, else the fallback for
    // unknown types. A type without a slash, such as "text", gives the same key twice: "rg:text".
    String major = "rg:" + (mimeType.indexOf('/') < 0 ? mimeType : mimeType.substring(0, mimeType.indexOf('/')));
    String key = "rg:x-unknown/x-unknown";
    for (Enumeration e = IconMapper.getResourceGroupKeys(); e.hasMoreElements();) {
      String rg = (String) e.nextElement();
      if (rg.equals("rg:" + mimeType)) return rg;
      if (rg.equals(major)) key = rg;
    }
    return key;
  }

  /** Listens to the map shown in a map window for clicks on resource groups' icons. */
  public void handleMapShown(WndEvt evt) {
    if (!(evt._wnd instanceof CMapWnd)) return;
    final CMapWnd wnd = (CMapWnd) evt._wnd;
    final CMapComponent cmc = wnd.getCMapComponentInFocus();
    // The client property, keyed by this module's name, marks a component that already has the
    // listener. Repeated window events therefore add it only once; a window without a focused
    // component is skipped.
    if (cmc == null || cmc.getClientProperty(getName()) != null) return;
    cmc.putClientProperty(getName(), Boolean.TRUE);
    cmc.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Only single clicks count. The point is turned from component into map coordinates before
        // the hit test.
        ResourceGroup rg = e.getClickCount() == 1 ? getResourceGroupAt(cmc, cmc.ComponentToMap(e.getPoint())) : null;
        if (rg != null) showLinks(wnd, cmc, rg, e);
      }
    });
  }

  /** The resource group of a node whose icon is at the map point; null if none. */
  private static ResourceGroup getResourceGroupAt(CMapComponent cmc, Point p) {
    ObjectId gcmId = cmc.getGraphicalConceptMapRef().getId();
    // Nodes are tested in draw order, and the first group whose bounds hold the point wins when
    // icons overlap.
    Vector ges = cmc.getGraphicalConceptMapRef().getDrawOrderListOfGEs(cmc.getDrawingContext());
    for (int i = 0; i < ges.size(); i++) {
      if (!(ges.elementAt(i) instanceof GraphicalNode)) continue;
      for (Enumeration en = ((GraphicalNode) ges.elementAt(i)).getNodeRef().getResourceGroupRefs(); en.hasMoreElements();) {
        ResourceGroup rg = (ResourceGroup) en.nextElement();
        try {
          // A group whose bounds lookup for this map throws ItemNotFoundXcp is printed and
          // skipped; a null bounds rectangle is skipped too.
          Rectangle2D r = rg.getGraphicalRepRef(gcmId).getBounds2D(cmc.getDrawingContext());
          if (r != null && r.contains(p)) return rg;
        }
        catch (ItemNotFoundXcp xcp) {
          xcp.printStackTrace();
        }
      }
    }
    return null;
  }

  /** Opens the group's resource; when it has several, the one the user picks from a menu. */
  private void showLinks(final CMapWnd wnd, CMapComponent cmc, ResourceGroup rg, MouseEvent e) {
    Vector links = new Vector();
    // The links are copied into a vector so they can be counted and indexed.
    for (Enumeration en = rg.getResourceLinkRefs(); en.hasMoreElements();) links.addElement(en.nextElement());
    // With a single link, the resource opens at once; otherwise a menu appears at the click point,
    // one item per link.
    if (links.size() == 1) {
      open(wnd, (ResourceLink) links.firstElement());
      return;
    }
    JPopupMenu menu = new JPopupMenu();
    for (int i = 0; i < links.size(); i++) {
      final ResourceLink link = (ResourceLink) links.elementAt(i);
      // Each item shows the link's resource name and the icon mapped from its cached MIME type.
      JMenuItem item = new JMenuItem(link.getResourceName(), IconMapper.getAssociatedIcon(link.getCachedResourceMIMEType()));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          open(wnd, link);
        }
      });
      menu.add(item);
    }
    menu.show(cmc, e.getX(), e.getY());
  }

  /**
   * The resource is fetched and opened on its own thread, so the Swing thread is not blocked; the
   * map window is passed as the window it opens from.
   */
  private void open(final CMapWnd wnd, final ResourceLink link) {
    final ResourceReference ref = link.getResourceReferenceRef();
    new Thread("Open " + link.getResourceName()) {
      public void run() {
        // Opens by the link's cached name and the server, project and resource ids of its
        // reference.
        _ff.openResource(link.getCachedResourceName(), ref.getServerId(), ref.getProjectId(), ref.getResourceId(), wnd);
      }
    }.start();
  }
}
