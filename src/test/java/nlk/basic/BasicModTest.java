package nlk.basic;

import static nlk.folderBrowser.FolderBrowserTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import core.base.CoreImp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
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

import nlk.acl.gui.ACLDialog;
import nlk.acl.gui.ACLEntryDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.client.ClientMain;
import nlk.client.ClientMainTest;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.ServerProcess;
import nlk.profile.PreferencesDialog;
import nlk.resio.CMapServerSettings;
import nlk.resio.RawClient;
import nlk.resio.RequestHandler;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The client, against a place in a program of its own: the access list of a folder, the sign-in
 * prompt, the preferences, the first start and the accounts kept past a restart. In order, on one
 * client.
 */
@Tag("client")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class BasicModTest {

  static CMapServerSettings place;
  static ObjectId sid, sharedId;
  static CoreImp core;

  @BeforeAll
  static void start() throws Exception {
    place = ServerProcess.start();
    sid = addPlace(place);
    RawClient rc = new RawClient(CMapSettings.getCMapSettings());
    sharedId = folder(rc, "Shared", null, "carol", "guest");
    ObjectId privateId = folder(rc, "Private", "dave@example.org", "dave");
    write(rc, sid, privateId, new ResourceInfo("Secret", "", "dave", "dave", new MIMEType("text", "plain")),
          "secret".getBytes(), "dave");
    core = ClientMainTest.start();
  }

  /** Pings the place and makes it known to this program; its server id. */
  public static ObjectId addPlace(Properties place) throws Exception {
    ServerInfo si = (ServerInfo) ((Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1",
        Integer.parseInt(place.getProperty("server.port")), 0, "normal"), 5000)).elementAt(0);
    ServerManager.getInstance().addServer(si);
    return new ObjectId(si.getServerId());
  }

  /** A folder at the place's root: the first account (its password is its name) administers it alone, the others read. */
  public static ObjectId folder(RawClient rc, String name, String ownerEmail, String admin, String... readers) throws Exception {
    ProjectAclInfo acl = new ProjectAclInfo(admin, admin, new Vector(List.of("admin")), false);
    for (String reader : readers) acl.addEntry(reader, reader, new Vector(List.of("read")));
    ResourceInfo ri = new ResourceInfo(name, "", "admin", "admin", new MIMEType("x-nlk-project", "x-binary"));
    if (ownerEmail != null) ri.put(ResourceInfo.OWNER_EMAIL_KEY, ownerEmail);
    return rc.createFolder(sid, rc.getRootFolderId(sid, "admin", "admin", null, null), ri, acl, "admin", "admin",
                           null, null, null).getResourceId();
  }

  //--------------------------------------------------------------
  // the user's hands

  /** The folder window of this client, showing the place. */
  public static FolderBrowserWnd atThePlace(CoreImp core) throws Exception {
    FolderBrowserWnd wnd = (FolderBrowserWnd) core.getAllWndInstances("FolderBrowserWnd").nextElement();
    PlaceInfo p = new FolderFetcher(core, core.getModule(BasicMod.class.getName()))
      .getPlaceInfo(ServerList.getServerList().getServerInfo(sid), "guest", "guest", null);
    SwingUtilities.invokeAndWait(() -> {
      wnd.getResourceChooser().showPlacesView();
      wnd.getResourceChooser().enter(new ViewEntry(p));
    });
    return wnd;
  }

  public static void select(FolderBrowserWnd wnd, String name) throws Exception {
    await(() -> names(wnd).contains(name), name);
    SwingUtilities.invokeAndWait(() -> wnd.getResourceChooser().getViewerComponent().setSelectedIndex(names(wnd).indexOf(name)));
  }

  /** The item of the window's menus. */
  public static JMenuItem item(JFrame wnd, String text) {
    for (int i = 0; i < wnd.getJMenuBar().getMenuCount(); i++) {
      JMenuItem item = find(wnd.getJMenuBar().getMenu(i).getPopupMenu(), JMenuItem.class, text);
      if (item != null) return item;
    }
    return null;
  }

  public static <T extends Component> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }

  /** Types into the window's text fields (password fields among them), in their order. */
  public static void type(Container c, String... texts) throws Exception {
    List<JTextField> fields = all(c, JTextField.class);
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < texts.length; i++) if (texts[i] != null) fields.get(i).setText(texts[i]);
    });
  }

  public static void click(Container c, String button) {
    press(find(c, AbstractButton.class, button));
  }

  /** The message of the message box that shows, after typing the input, if any, and pressing its button. */
  public static Object message(String button, String... input) throws Exception {
    JOptionPane[] pane = new JOptionPane[1];
    await(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && (pane[0] = find((Container) w, JOptionPane.class, null)) != null) return true;
      return false;
    }, "a message box");
    Window box = SwingUtilities.getWindowAncestor(pane[0]);
    type(pane[0], input);
    press(find(pane[0], AbstractButton.class, button));
    await(() -> !box.isShowing(), "the box to close");
    return pane[0].getMessage();
  }

  /** Answers the sign-in prompt. */
  public static void signIn(String account, String password) throws Exception {
    AccountPasswordDialog dlg = showing(AccountPasswordDialog.class);
    type(dlg, account, password);
    click(dlg, "OK");
    await(() -> !dlg.isShowing(), "the prompt to close");
  }

  /** The access list's rows: user (or principal) to permissions. */
  public static Map<Object, Object> rows(JTable table) {
    Map<Object, Object> rows = new HashMap<>();
    for (int i = 0; i < table.getRowCount(); i++) rows.put(table.getValueAt(i, 0), table.getValueAt(i, 1));
    return rows;
  }

  static void selectRow(JTable table, Object user) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < table.getRowCount(); i++) if (table.getValueAt(i, 0).equals(user)) table.setRowSelectionInterval(i, i);
    });
  }

  /** Edit... on the user's row: ticks or unticks the permission box. */
  static void toggle(ACLDialog dlg, JTable table, Object user, String permission) throws Exception {
    selectRow(table, user);
    click(dlg, "Edit...");
    ACLEntryDialog entry = showing(ACLEntryDialog.class);
    click(entry, permission);
    click(entry, "OK");
    await(() -> !entry.isShowing(), "the entry dialog to close");
  }

  static ProjectAclInfo stored(String account) {
    try {
      return RawClient.getInstance().getProjectAclInfo(sid, sharedId, account, account, null, null);
    } catch (Exception refused) {
      return null;
    }
  }

  //--------------------------------------------------------------

  /**
   * Access Control on a folder asks its administrator to sign in, shows the three tabs;
   * an account is added, a row edited, one removed; OK is refused while no one administers the
   * folder; the effective permissions show; OK stores the list, which shows again.
   */
  @Test
  @Order(1)
  void theAccessListOfAFolderIsEditedAndStored() throws Exception {
    FolderBrowserWnd wnd = atThePlace(core);
    select(wnd, "Shared");
    press(item(wnd, "Access Control..."));
    signIn("carol", "carol");
    ACLDialog dlg = showing(ACLDialog.class);
    assertEquals(3, find(dlg, JTabbedPane.class, null).getTabCount());
    JTable table = find(dlg, JTable.class, null);
    assertEquals(Set.of("carol", "guest"), rows(table).keySet());

    click(dlg, "Add...");
    ACLEntryDialog entry = showing(ACLEntryDialog.class);
    type(entry, "erin", "erin", "erin");
    click(entry, "OK");
    await(() -> rows(table).containsKey("erin"), "erin's row");
    assertEquals(List.of("read"), rows(table).get("erin"));
    toggle(dlg, table, "guest", "Annotate");
    assertEquals(List.of("read", "annotate"), rows(table).get("guest"));
    selectRow(table, "carol");
    click(dlg, "Remove");
    click(dlg, "OK");
    assertEquals("Each tab needs at least one user with the Administer permission.", message("OK"));
    assertTrue(dlg.isShowing());
    toggle(dlg, table, "erin", "Administer");

    click(dlg, "Effective Permissions...");
    JScrollPane effective = (JScrollPane) message("OK");
    assertTrue(((JTable) effective.getViewport().getView()).getRowCount() > 0, "the effective permissions");
    click(dlg, "OK");
    await(() -> stored("erin") != null && stored("erin").getPermissionsForEntry("erin") != null, "the list stored");
    ProjectAclInfo acl = stored("erin");
    assertEquals(Set.of("erin", "guest"), acl.getPermissions().keySet());
    assertEquals(List.of("read", "annotate"), acl.getPermissionsForEntry("guest"));

    press(item(wnd, "Access Control..."));
    signIn("erin", "erin");
    ACLDialog again = showing(ACLDialog.class);
    assertEquals(List.of("read", "admin"), rows(find(again, JTable.class, null)).get("erin"));
    click(again, "Cancel");
  }

  /**
   * Opening a folder guest may not read asks who signs in; Email Passwords has the place
   * mail the accounts and lists them; a blank account is refused; the right account opens it.
   */
  @Test
  @Order(2)
  void aFolderGuestMayNotReadAsksWhoSignsIn() throws Exception {
    FolderBrowserWnd wnd = atThePlace(core);
    doubleClick(wnd, "Private");
    assertEquals("The place mailed the passwords of these accounts: [dave]", emailPasswords("dave@example.org"));
    AccountPasswordDialog dlg = showing(AccountPasswordDialog.class);
    type(dlg, "", "dave");
    click(dlg, "OK");
    assertEquals("Please type the account.", message("OK"));
    assertTrue(dlg.isShowing());
    signIn("dave", "dave");
    await(() -> names(wnd).contains("Secret"), "the folder's contents");
  }

  /** Email Passwords... of the sign-in prompt that shows, for the email: the message listing the accounts mailed. */
  static Object emailPasswords(String address) throws Exception {
    GreenMail mail = new GreenMail(new ServerSetup(Integer.parseInt(place.getProperty("smtp.port")), "127.0.0.1", "smtp"));
    mail.start();
    try {
      click(showing(AccountPasswordDialog.class), "Email Passwords...");
      JDialog[] email = new JDialog[1];
      await(() -> {
        for (Window w : Window.getWindows())
          if (w.isShowing() && w instanceof JDialog && "Email Passwords".equals(((JDialog) w).getTitle())) email[0] = (JDialog) w;
        return email[0] != null;
      }, "the email dialog");
      type(email[0], null, null, address);
      click(email[0], "OK");
      Object listed = message("OK");
      assertTrue(mail.waitForIncomingEmail(5000, 1));
      return listed;
    }
    finally {
      mail.stop();
    }
  }

  /** Tools/Preferences of the map and folder windows shows the modules' pages; OK keeps their values. */
  @Test
  @Order(3)
  void thePreferencesShowTheModulesPages() throws Exception {
    boolean ignoreCase = false;
    for (String type : new String[] {"CMapWnd", "FolderBrowserWnd"}) {
      press(item((JFrame) core.getAllWndInstances(type).nextElement(), "Preferences..."));
      PreferencesDialog dlg = showing(PreferencesDialog.class);
      JTabbedPane tabs = find(dlg, JTabbedPane.class, null);
      assertEquals(List.of("Spelling", "Directory Account"), List.of(tabs.getTitleAt(0), tabs.getTitleAt(1)));
      ignoreCase = !find(dlg, AbstractButton.class, "Ignore case").isSelected();
      click(dlg, "Ignore case");
      click(dlg, type.equals("CMapWnd") ? "OK" : "Cancel");
      await(() -> !dlg.isShowing(), "the preferences to close");
    }
    assertEquals(String.valueOf(!ignoreCase), new AppSettings(CMapSettings.getCMapSettings().getFile()).get("spellChecker.ignoreCase"));
  }

  /**
   * The first start asks who the user is (a password that differs from its confirmation is
   * refused) and keeps it in the settings; the next start does not ask.
   */
  @Test
  @Order(4)
  void theFirstStartAsksWhoTheUserIsTheNextDoesNot() throws Exception {
    CMapSettings settings = CMapSettings.getCMapSettings();
    settings.remove(UserInfo.SETTINGS_KEY);
    Thread start = new Thread(() -> {
      try {
        ClientMain.start(new String[0]);
      } catch (Exception xcp) {
        xcp.printStackTrace();
      }
    });
    start.start();
    WelcomeDialog dlg = showing(WelcomeDialog.class);
    type(dlg, "Ann Doe", "ACME", "ann@example.org", "ann", "pw1", "pw2");
    click(dlg, "OK");
    assertEquals("The password and its confirmation differ.", message("OK"));
    type(dlg, null, null, null, null, null, "pw1");
    click(dlg, "OK");
    start.join(60000);
    assertFalse(start.isAlive());
    UserInfo kept = (UserInfo) new AppSettings(settings.getFile()).get(UserInfo.SETTINGS_KEY);
    assertEquals(List.of("Ann Doe", "ACME", "ann@example.org", "ann", "pw1"),
                 List.of(kept.getName(), kept.getOrganization(), kept.getEmail(), kept.getAccount(), kept.getPassword()));

    Thread again = new Thread(start.getName()) {
      public void run() {
        try {
          ClientMain.start(new String[0]);
        } catch (Exception xcp) {
          xcp.printStackTrace();
        }
      }
    };
    again.start();
    again.join(60000);
    assertFalse(again.isAlive(), "no question the second time");
  }

  /** ACLDialog without a folder (as for a new folder): Edit opens the entry. */
  @Test
  @Order(5)
  void editWithoutAFolderReference() throws Exception {
    ProjectAclInfo acl = new ProjectAclInfo("carol", "carol", new Vector(List.of("admin")), false);
    new Thread(() -> new ACLDialog("New", acl, null, null, false, true, null).showDlg()).start();
    ACLDialog dlg = showing(ACLDialog.class);
    selectRow(find(dlg, JTable.class, null), "carol");
    click(dlg, "Edit...");
    click(showing(ACLEntryDialog.class), "Cancel");
    click(dlg, "Cancel");
  }

  /**
   * A folder made with New Folder... keeps the user's email as its owner's, so
   * Email Passwords... in the sign-in prompt for it mails its accounts and lists them.
   */
  @Test
  @Order(6)
  void theAccountsOfAFolderMadeInTheClientAreMailed() throws Exception {
    UserInfo.getUserInfo(CMapSettings.getCMapSettings()).setEmail("gina@example.org");
    FolderBrowserWnd wnd = atThePlace(core);
    doubleClick(wnd, "Shared");   // erin, signed in for the access list, administers it
    press(item(wnd, "New Folder..."));
    EditLinkDialog dlg = showing(EditLinkDialog.class);
    type(dlg, "Projects", "gina", "gina", "gina");
    click(dlg, "OK");
    select(wnd, "Projects");
    ObjectId projects = wnd.getSelectedEntry().getResourceInfo().getResourceId();
    new Thread(() -> new ACLXcpHelper("Projects").getAccountPassword(sid, projects)).start();
    assertTrue(emailPasswords("gina@example.org").toString().contains("gina"));
    click(showing(AccountPasswordDialog.class), "Cancel");
  }

  /** Empties a table the program keeps in memory, as its end does. */
  static void forget(Class<?> c, String table) throws Exception {
    Field f = c.getDeclaredField(table);
    f.setAccessible(true);
    ((Map) f.get(null)).clear();
  }

  /**
   * After a restart the account given with the box unticked (dave's, given at the sign-in prompt)
   * opens Private without asking, though a refused password for dave was given since;
   * one given with "Remember for this session only" is asked again.
   */
  @Test
  @Order(7)
  void onlyAnAccountForThisSessionIsAskedForAgainAfterARestart() throws Exception {
    RawClient rc = RawClient.getInstance();
    write(rc, sid, folder(rc, "Closed", null, "frank"), new ResourceInfo("Note", "", "frank", "frank",
          new MIMEType("text", "plain")), "a note".getBytes(), "frank");
    FolderBrowserWnd first = atThePlace(core);
    doubleClick(first, "Closed");
    click(showing(AccountPasswordDialog.class), "Remember for this session only");
    signIn("frank", "frank");
    await(() -> names(first).contains("Note"), "Closed opened");
    folder(rc, "Barred", null, "henry");
    doubleClick(atThePlace(core), "Barred");
    signIn("dave", "mistyped");   // refused: asked again, and the profile keeps dave's password
    click(showing(AccountPasswordDialog.class), "Cancel");
    assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(
        new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "profile.xml").toPath()), "the profile's mode");
    forget(RequestHandler.class, "_accounts");
    forget(XmlProfileHelper.class, "_helpers");
    CoreImp again = ClientMain.start(new String[0]);
    FolderBrowserWnd wnd = atThePlace(again);
    doubleClick(wnd, "Private");
    await(() -> names(wnd).contains("Secret"), "Private opened without asking");
    doubleClick(atThePlace(again), "Closed");
    signIn("frank", "frank");
  }
}
