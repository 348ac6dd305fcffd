/*
 * Drives one client through its folder window against the place that ServerProcess starts.
 * seedThePlace first builds two folders, a map and a text resource there through RawClient. The
 * tests then start the client, add the place, open the map, delete resources, query FolderFetcher
 * and manage a folder of My Cmaps. Static fields carry core and the ids from test to test, so the
 * Order values matter: test 1 sets core, and every later test reaches the client's windows and
 * modules through it. The helpers act as a user does: they poll with await, click through
 * invokeLater and look up components by class and button text.
 */
package nlk.folderBrowser;

import static org.junit.jupiter.api.Assertions.*;
import static nlk.basic.BasicModTest.select;
import static nlk.basic.BasicModTest.type;

import core.base.CoreImp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import edu.uwf.net.HostConnectionInfo;
import edu.uwf.utils.AppSettings;

import nlk.base.AccountPassword;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.client.ClientMain;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerSettings;
import nlk.resio.PrivServer;
import nlk.resio.RawClient;
import nlk.resio.WriteToken;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceManager.RootDirDialog;
import nlk.serverManager.CmapPingClient;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.ViewEntry;
import nlk.xml.CXLImporter;

/**
 * The client reaches its folders, My Cmaps and a place (a server in a program of its
 * own), through its folder window, FolderFetcher and ResourceManagerMod. The tests run in order
 * on one client.
 */
@Tag("client")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FolderBrowserTest {

  /**
   * The settings of the place process; the test reads its server.port and webserver.port
   * properties.
   */
  static CMapServerSettings place;
  /**
   * Ids fixed once by seedThePlace and shared by every test that addresses the place.
   */
  static ObjectId sid, mapsId, waterId, lockedId, keptId;
  static CoreImp core;

  /** The place holds Maps (guest may change it) with the map Water, and Locked (guest reads) with Kept. */
  @BeforeAll
  static void seedThePlace() throws Exception {
    // The ping below goes to the place's server port and not its web port; test 2 uses the web
    // port as the address a user types.
    place = ServerProcess.start();
    Vector reply = (Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1",
        Integer.parseInt(place.getProperty("server.port")), 0, "normal"), 5000);
    // The first element of the ping reply is the place's ServerInfo, and its id becomes sid.
    ServerInfo si = (ServerInfo) reply.elementAt(0);
    sid = new ObjectId(si.getServerId());
    // Registered only for the seeding calls below, which name the server by sid alone.
    nlk.serverManager.ServerManager.getInstance().addServer(si);
    RawClient rc = new RawClient(CMapSettings.getCMapSettings());
    ObjectId root = rc.getRootFolderId(sid, "admin", "admin", null, null);
    // Guest may read and change Maps; the Water map goes in here.
    mapsId = folder(rc, root, "Maps", "read", "add_modify_delete_resources");
    ConceptMap map = CXLImporter.getDecodedMap(FolderBrowserTest.class.getResourceAsStream("/nlk/xml/water.cxl"));
    // The name "Water" and the x-cmap/x-storable type are what test 3 relies on when it opens the
    // map by double-click and checks the window title.
    map.setResourceInfoRef(new ResourceInfo("Water", "", "admin", "admin", new MIMEType("x-cmap", "x-storable")));
    waterId = write(rc, sid, mapsId, map.getResourceInfoRef(), map, "admin");
    lockedId = folder(rc, root, "Locked", "read");
    // Kept is placed where guest may only read, so test 4 can provoke a refused delete.
    keptId = write(rc, sid, lockedId, new ResourceInfo("Kept", "", "admin", "admin", new MIMEType("text", "plain")),
                   "kept".getBytes(), "admin");
    nlk.serverManager.ServerManager.getInstance().removeServer(si);   // the client finds it itself
  }

  static ObjectId folder(RawClient rc, ObjectId root, String name, String... guest) throws Exception {
    // The admin entry gets the permission list ["admin"], and guest gets exactly the names passed
    // in.
    ProjectAclInfo acl = new ProjectAclInfo("admin", "admin", new Vector(List.of("admin")), false);
    acl.addEntry("guest", "guest", new Vector(Arrays.asList(guest)));
    // The new folder's id comes from the ResourceInfo that createFolder returns.
    return rc.createFolder(sid, root, new ResourceInfo(name, "", "admin", "admin", new MIMEType("x-nlk-project", "x-binary")),
                           acl, "admin", "admin", null, null, null).getResourceId();
  }

  /**
   * Writes in three steps: begin, one part named "cmap" typed with the resource's MIME string,
   * then done with an empty property table. The account name is also sent as the password, and
   * part must be Serializable or the cast fails.
   */
  public static ObjectId write(RawClient rc, ObjectId server, ObjectId folder, ResourceInfo ri, Object part, String account) throws Exception {
    WriteToken token = rc.beginWritingResource(server, folder, ri, false, false, account, account, null, null);
    rc.writePart(server, token, "cmap", ri.getResourceMIMETypeRef().toString(), (java.io.Serializable) part);
    return rc.doneWritingResource(server, token, new Hashtable(), null).getResourceId();
  }

  //--------------------------------------------------------------
  // the user's hands

  public static void await(BooleanSupplier condition, String what) throws Exception {
    // Evaluates the condition before each 50 ms sleep, so a condition that already holds returns
    // at once. The assertion fails, naming what, once 60 seconds have passed.
    for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(50)) {
      assertTrue(System.currentTimeMillis() < end, "waited for " + what);
    }
  }

  public static <T extends Window> T showing(Class<T> type) throws Exception {
    // A one-element array lets the lambda hand out the window it finds; if several windows match,
    // the last one in getWindows order wins.
    Window[] found = new Window[1];
    await(() -> {
      for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) found[0] = w;
      return found[0] != null;
    }, type.getSimpleName());
    return type.cast(found[0]);
  }

  /**
   * Searches depth first, testing a child before its descendants. Matching on text casts to
   * AbstractButton, so pass text only for button types. The search does not open a JMenu's popup,
   * which is why menuItem starts from the popup menu.
   */
  public static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return type.cast(child);
      if (child instanceof Container) {
        T inner = find((Container) child, type, text);
        if (inner != null) return inner;
      }
    }
    return null;
  }

  public static void press(AbstractButton b) {
    // Does not wait for the click, so a modal dialog opened by it cannot block the test thread.
    SwingUtilities.invokeLater(b::doClick);
  }

  /** Answers the message box that shows: types the input, if any, then presses the button. */
  public static void answer(String input, String button) throws Exception {
    // A showing JDialog that holds a JOptionPane counts as the message box.
    JDialog[] box = new JDialog[1];
    await(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && find((Container) w, JOptionPane.class, null) != null) box[0] = (JDialog) w;
      return box[0] != null;
    }, "a message box");
    // The text goes into the first JTextField found in the box.
    if (input != null) SwingUtilities.invokeAndWait(() -> find(box[0], JTextField.class, null).setText(input));
    press(find(box[0], AbstractButton.class, button));
    // Waiting for the box to close keeps the next answer or showing call from picking up the same
    // dialog.
    await(() -> !box[0].isShowing(), "the box to close");
  }

  public static FolderBrowserWnd window() throws Exception {
    // The client's first FolderBrowserWnd, the one the tests drive.
    return (FolderBrowserWnd) core.getAllWndInstances("FolderBrowserWnd").nextElement();
  }

  /**
   * Returns the names in the order of the list model. It reads the model from the calling thread.
   */
  public static List<String> names(FolderBrowserWnd wnd) {
    JList list = wnd.getResourceChooser().getViewerComponent();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getModel().getSize(); i++) names.add(((ViewEntry) list.getModel().getElementAt(i)).getName());
    return names;
  }

  /**
   * Waits until the list shows the entry of that name anew, in place of the one given: the list
   * is fetched again after a change, and that drops a selection made before.
   */
  public static void relisted(JList list, ViewEntry old, String name) throws Exception {
    await(() -> {
      for (int i = 0; i < list.getModel().getSize(); i++) {
        ViewEntry e = (ViewEntry) list.getModel().getElementAt(i);
        // Compares by identity, because the refetched list holds a new ViewEntry with the same
        // name as the old one.
        if (e != old && e.getName().equals(name)) return true;
      }
      return false;
    }, name + " listed again");
  }

  public static void doubleClick(FolderBrowserWnd wnd, String name) throws Exception {
    // The index is looked up again on the Swing thread, since the list may be refetched between
    // this wait and the click.
    await(() -> names(wnd).contains(name), name);
    JList list = wnd.getResourceChooser().getViewerComponent();
    SwingUtilities.invokeAndWait(() -> {
      int i = names(wnd).indexOf(name);
      list.setSelectedIndex(i);
      Rectangle r = list.getCellBounds(i, i);
      // A synthetic MOUSE_CLICKED with click count 2, 5 pixels inside the cell, so the list
      // handles it as a double-click on that entry.
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
    });
  }

  public static JMenuItem menuItem(JFrame wnd, String text) {
    // Searches the first menu's popup directly, because find does not descend into menus.
    return find(wnd.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, text);
  }

  //--------------------------------------------------------------

  /** The first start asks for the root of My Cmaps (a file will not do), the second does not. */
  @Test
  @Order(1)
  void theFirstStartAsksWhereMyCmapsAreTheSecondDoesNot() throws Exception {
    CMapSettings settings = CMapSettings.getCMapSettings();
    // Without the root folder key, the client has to ask for My Cmaps again.
    settings.remove(ResourceManagerMod.ROOT_FOLDER_KEY);
    UserInfo.getUserInfo(settings).setAccount("tester");   // not the first start of all
    File dir = Files.createTempDirectory("client").toFile();
    // A one-byte plain file, which the dialog must reject as a root folder.
    File notAFolder = new File(dir, "file");
    Files.write(notAFolder.toPath(), new byte[1]);
    CoreImp[] started = new CoreImp[1];
    // Runs on a thread of its own because the start waits on the dialog this test answers. A
    // failed start only prints its stack trace, which leaves core null.
    Thread start = new Thread(() -> {
      try {
        started[0] = ClientMain.start(new String[0]);
      } catch (Exception xcp) {
        xcp.printStackTrace();
      }
    });
    start.start();
    RootDirDialog dlg = showing(RootDirDialog.class);
    SwingUtilities.invokeAndWait(() -> find(dlg, JTextField.class, null).setText(notAFolder.getPath()));
    press(find(dlg, AbstractButton.class, "OK"));
    // Confirms the message box shown for the file; the dialog then has to stay open.
    answer(null, "OK");
    assertTrue(dlg.isShowing(), "a file is no root folder");
    File mine = new File(dir, "My Cmaps");
    SwingUtilities.invokeAndWait(() -> find(dlg, JTextField.class, null).setText(mine.getPath()));
    press(find(dlg, AbstractButton.class, "OK"));
    // Waits up to 60 seconds for the start to finish once a usable folder is given.
    start.join(60000);
    core = started[0];
    assertTrue(new File(mine, ".folder.idx").exists(), "My Cmaps are kept there");
    // A fresh AppSettings reads the settings file, which shows the root folder was written to disk
    // and not just kept in memory.
    assertEquals(mine.getPath(), new AppSettings(settings.getFile()).get(ResourceManagerMod.ROOT_FOLDER_KEY));
    FolderBrowserWnd wnd = window();
    assertTrue(wnd.isShowing());
    assertEquals("My Cmaps", wnd.getResourceChooser().getCurrentFolder().getName());
    // The local folder info is cached with PrivServer's id, so My Cmaps is served by the private
    // server.
    assertEquals(PrivServer.getPrivServer().getServerId(),
                 new FolderFetcher(core, core.getModule(FolderBrowserMod.class.getName())).getLocalInfo().getCachedServerId());

    // Started on the test thread this time, since no dialog should block it; core is replaced by
    // the second client.
    core = ClientMain.start(new String[0]);
    assertTrue(window().isShowing());
    for (Window w : Window.getWindows()) assertFalse(w instanceof RootDirDialog && w.isShowing());
  }

  /** A place added by its address (host:web port) is found, pinged and listed, and kept. */
  @Test
  @Order(2)
  void aPlaceAddedByItsAddressShowsItsRootFolders() throws Exception {
    FolderBrowserWnd wnd = window();
    press(menuItem(wnd, "Add Place..."));
    // The address is host:web port, and no account is typed.
    answer("127.0.0.1:" + place.getProperty("webserver.port"), "OK");
    await(() -> names(wnd).containsAll(List.of("Home Folders", "Locked", "Maps")), "the root folders");
    assertEquals(ServerProcess.NAME, wnd.getResourceChooser().getCurrentFolder().getName());
    // The PLACES_KEY vector is read from the settings file, so the place survives a restart.
    Vector kept = (Vector) new AppSettings(CMapSettings.getCMapSettings().getFile()).get(FolderBrowserMod.PLACES_KEY);
    assertTrue(kept.stream().anyMatch(si -> ((ServerInfo) si).getServerId().equals(sid.toString())));
  }

  /** A double-click goes into a folder, and one on a map shows it in a map window. */
  @Test
  @Order(3)
  void aMapOfThePlaceOpensInAMapWindow() throws Exception {
    FolderBrowserWnd wnd = window();
    doubleClick(wnd, "Maps");
    // Maps must be entered first; doubleClick waits until Water is listed in it.
    doubleClick(wnd, "Water");
    CMapWnd[] shown = new CMapWnd[1];
    await(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof CMapWnd && w.isShowing() && "Water".equals(((CMapWnd) w).getTitle())) shown[0] = (CMapWnd) w;
      return shown[0] != null;
    }, "the map window");
    assertEquals("Water", ((Node) shown[0].getConceptMap().getConceptRefs().nextElement()).getLabel());
    // The opened map's info carries the place's id, not the local one.
    assertEquals(sid, shown[0].getConceptMap().getResourceInfoRef().getCachedServerId());
  }

  /**
   * Delete takes a resource of My Cmaps away and lists the folder again; where guest may not
   * delete, the server refuses, and the account the user gives when asked lets the delete through
   * and is kept for the place.
   */
  @Test
  @Order(4)
  void deleteListsTheFolderAgainAndARefusalAsksForAnAccount() throws Exception {
    FolderFetcher ff = new FolderFetcher(core, core.getModule(FolderBrowserMod.class.getName()));
    ResourceInfo local = ff.getLocalInfo();
    // Writing straight to the local server puts Note into My Cmaps behind the window's back, so
    // the window must pick it up itself.
    write(RawClient.getInstance(), local.getCachedServerId(), local.getResourceId(),
          new ResourceInfo("Note", "", "me", "me", new MIMEType("text", "plain")), "a note".getBytes(), "guest");
    FolderBrowserWnd wnd = window();
    // Switches the chooser to My Cmaps before Delete is looked up.
    press(wnd.getResourceChooser().getMyViewBtn());
    JMenuItem delete = menuItem(wnd, "Delete");
    await(() -> names(wnd).contains("Note"), "Note");
    assertFalse(delete.isEnabled(), "nothing selected");
    SwingUtilities.invokeAndWait(() -> wnd.getResourceChooser().getViewerComponent().setSelectedIndex(names(wnd).indexOf("Note")));
    assertTrue(delete.isEnabled());
    press(delete);
    answer(null, "Yes");
    await(() -> !names(wnd).contains("Note"), "Note gone");

    // The guest delete of Kept fails with code 55. The exception is caught as Exception and then
    // cast, so any other exception type fails the test.
    assertEquals(55, ((ResioXcp) assertThrows(Exception.class,
        () -> ff.removeResource(sid, lockedId, keptId, "guest", "guest", null))).getCode());
    List<ObjectId> asked = Collections.synchronizedList(new ArrayList<>());
    // The helper answers with admin/admin and records each server it is asked about. That account
    // lets the delete through and is kept for the place.
    ff.removeResource(sid, lockedId, keptId, "guest", "guest", null, null, null, new ACLXcpHelper("Locked") {
      public AccountPassword getAccountPassword(ObjectId serverId, ObjectId folderId) {
        asked.add(serverId);
        return new AccountPassword("admin", "admin");
      }
    });
    // Exactly one question, and it is about this place.
    assertEquals(List.of(sid), asked);
    // Code 39 is what test 5 gets for a made-up id, so it shows that Kept is gone.
    assertEquals(39, assertThrows(ResioXcp.class,
                                  () -> ff.getResourceInfo(sid, lockedId, keptId, "guest", "guest", null)).getCode());
  }

  /** FolderFetcher's paths, infos and permissions are the server's. */
  @Test
  @Order(5)
  void theFetchersPathsInfosAndPermissionsAreTheServers() throws Exception {
    FolderFetcher ff = new FolderFetcher(core, core.getModule(FolderBrowserMod.class.getName()));
    // The path runs from the resource up to the place's root, which is named after the place.
    assertEquals(List.of("Water", "Maps", ServerProcess.NAME), ff.getFolderPath(sid, mapsId, waterId, false));
    // Three infos: Water's chain up to the place root, with Maps in the middle.
    Vector parents = ff.getParentResourceInfos(sid, mapsId, waterId);
    assertEquals(3, parents.size(), "a place's path keeps its root folder");
    assertEquals("Maps", ((ResourceInfo) parents.elementAt(1)).getResourceName());
    ResourceInfo water = ff.getResourceInfo(sid, mapsId, waterId, "guest", "guest", null);
    assertEquals("x-cmap/x-storable", water.getResourceMIMETypeRef().toString());
    assertEquals(sid, water.getCachedServerId());
    assertEquals(39, assertThrows(ResioXcp.class,
                                  () -> ff.getResourceInfo(sid, mapsId, new ObjectId(), "guest", "guest", null)).getCode());
    // the administrator's questions, asked with the account kept for the place (given when a delete was refused)
    assertEquals(List.of("read"), ff.getProjectAclInfo(sid, lockedId, null).getPermissionsForEntry("guest"));
    // The effective permissions carry the ACL with guest's right to change Maps.
    assertTrue(ff.getEffectivePermissions(sid, mapsId, null)._projectAclInfo.getPermissionsForEntry("guest")
                 .contains("add_modify_delete_resources"));

    ResourceInfo local = ff.getLocalInfo();
    ObjectId diaryId = write(RawClient.getInstance(), local.getCachedServerId(), local.getResourceId(),
                            new ResourceInfo("Diary", "", "me", "me", new MIMEType("text", "plain")), "a note".getBytes(), "guest");
    // getRIPathStr joins the local chain, and between My Cmaps and Diary the expected text holds
    // two separators in a row.
    assertEquals("My Cmaps" + File.separator + File.separator + "Diary",
                 FolderFetcher.getRIPathStr(ff.getParentResourceInfos(local.getCachedServerId(), local.getResourceId(), diaryId)),
                 "the local root folder is My Cmaps");
    // The local path lists the resource first and ends at My Cmaps.
    assertEquals(List.of("Diary", "My Cmaps"), ff.getFolderPath(local.getCachedServerId(), local.getResourceId(), diaryId, false));
  }

  /** Types the name, if any, into the dialog's first field and presses the button; the name it showed. */
  static String name(EditLinkDialog dlg, String name, String button) throws Exception {
    JTextField field = find(dlg, JTextField.class, null);
    // The text is read before typing, so the caller gets the name the dialog opened with.
    String shown = field.getText();
    if (name != null) SwingUtilities.invokeAndWait(() -> field.setText(name));
    press(find(dlg, AbstractButton.class, button));
    // Waits for the dialog to close, so the next showing call cannot find this one.
    await(() -> !dlg.isShowing(), "the dialog closed");
    return shown;
  }

  /** New Folder makes a folder in My Cmaps, Properties... renames it and shows it again, Delete takes it away. */
  @Test
  @Order(6)
  void aFolderOfMyCmapsIsMadeRenamedAndDeleted() throws Exception {
    FolderBrowserWnd wnd = window();
    // New Folder acts on the folder the chooser shows, here My Cmaps.
    press(wnd.getResourceChooser().getMyViewBtn());
    press(menuItem(wnd, "New Folder..."));
    EditLinkDialog made = showing(EditLinkDialog.class);
    type(made, null, null, "pw", "pw");   // the administrator's password
    name(made, "Trips", "OK");
    select(wnd, "Trips");
    // Keeps the old entry so relisted can tell the refetched list from this one.
    ViewEntry trips = wnd.getSelectedEntry();
    press(menuItem(wnd, "Properties..."));
    name(showing(EditLinkDialog.class), "Voyages", "OK");
    // A rename refetches the list, and that drops the selection, so Voyages is selected again
    // below.
    relisted(wnd.getResourceChooser().getViewerComponent(), trips, "Voyages");
    select(wnd, "Voyages");
    press(menuItem(wnd, "Properties..."));
    // Cancel leaves the name unchanged, and the dialog must have opened with the new name.
    assertEquals("Voyages", name(showing(EditLinkDialog.class), null, "Cancel"));
    press(menuItem(wnd, "Delete"));
    // Confirms the delete in the message box.
    answer(null, "Yes");
    await(() -> !names(wnd).contains("Voyages"), "the folder gone");
  }
}
