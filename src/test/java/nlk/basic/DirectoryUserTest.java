package nlk.basic;

import static nlk.basic.BasicModTest.*;
import static nlk.folderBrowser.FolderBrowserTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.ldap.sdk.Entry;

import core.base.CoreImp;

import java.security.Principal;
import java.security.acl.Group;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import nlk.acl.directory.ldap.LDAPStandIns;
import nlk.acl.gui.ACLDialog;
import nlk.acl.gui.ACLEntryDialog;
import nlk.acl.gui.PrincipalSearchDialog;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.client.ClientMainTest;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.ServerProcess;
import nlk.profile.PreferencesDialog;
import nlk.resio.RawClient;
import nlk.util.CMapSettings;
import nlk.util.DirectoryUserInfoPanel;

/**
 * The client against a place in LDAP mode (the directory stand-in, a
 * place in a program of its own): directory users and groups in an access list, found through
 * PrincipalSearchDialog; the signed-in directory user's page in the preferences.
 */
@Tag("ldap-client")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DirectoryUserTest {

  static final String ANN = "uid=ann," + LDAPStandIns.PEOPLE;
  static ObjectId teamId;
  static CoreImp core;

  @BeforeAll
  static void start() throws Exception {
    LDAPStandIns.start();
    Properties ldap = new Properties();
    for (String key : System.getProperties().stringPropertyNames())
      if (key.startsWith("ldap.") || key.equals("user.authentication")) ldap.setProperty(key, System.getProperty(key));
    sid = addPlace(ServerProcess.start(ldap, "-Djdk.net.hosts.file=stubs/accounts/hosts",
        "-Djavax.net.ssl.trustStore=" + LDAPStandIns.KEY_STORE, "-Djavax.net.ssl.trustStorePassword=" + LDAPStandIns.KEY_STORE_PASSWORD));
    RawClient rc = new RawClient(CMapSettings.getCMapSettings());
    teamId = folder(rc, "Team", null, "frank");
    ProjectAclInfo acl = rc.getProjectAclInfo(sid, teamId, "frank", "frank", null, null);
    acl.addEntry(rc.authenticateUser(sid, "ann@example.org", "ann-secret", null, null), new Vector(List.of("admin")));
    rc.setProjectAclInfo(sid, teamId, acl, "frank", "frank", null, null);
    core = ClientMainTest.start();
  }

  static void search(PrincipalSearchDialog dlg, String name) throws Exception {
    // the button reads Stop until the last search has ended, just after its rows are listed
    await(() -> find(dlg, AbstractButton.class, "Search") != null, "the Search button");
    SwingUtilities.invokeAndWait(() -> find(dlg, JTextField.class, null).setText(name));
    click(dlg, "Search");
  }

  static Object firstResult(JList list) {
    return list.getModel().getSize() == 0 ? null : list.getModel().getElementAt(0);
  }

  /**
   * A directory user who administers the folder signs in; Add, Search... finds no one for an
   * unknown name, warns of too many results, and finds the group editors by name; OK stores it.
   */
  @Test
  @Order(1)
  void aDirectoryUserIsAddedToAnAccessListThroughTheSearch() throws Exception {
    FolderBrowserWnd wnd = atThePlace(core);
    select(wnd, "Team");
    press(item(wnd, "Access Control..."));
    signIn("ann@example.org", "ann-secret");
    ACLDialog dlg = showing(ACLDialog.class);
    click(dlg, "Add...");
    ACLEntryDialog entry = showing(ACLEntryDialog.class);
    click(entry, "Search...");
    PrincipalSearchDialog search = showing(PrincipalSearchDialog.class);
    JList results = find(search, JList.class, null);
    search(search, "Zed*");
    await(() -> "No user or group found.".equals(firstResult(results)), "no one found");
    // one user more than the 2 the place lists
    RawClient.getInstance().createDirectoryUser(sid, "pw", "Fay", "Wu", "fay@example.org", "Org", null, null);
    search(search, "*");
    assertEquals("Only the first 2 users and groups found are listed; narrow the search.", message("OK"));
    await(() -> results.getModel().getSize() == 2 && firstResult(results) instanceof Principal, "the first two");
    search(search, "edit*");
    await(() -> firstResult(results) instanceof Group, "the group");
    SwingUtilities.invokeAndWait(() -> results.setSelectedIndex(0));
    click(search, "OK");
    await(() -> "(editors)".equals(find(entry, JTextField.class, null).getText().trim()), "the group chosen");
    click(entry, "OK");
    JTable table = find(dlg, JTable.class, null);
    await(() -> rows(table).keySet().stream().anyMatch(p -> p instanceof Group), "the group's row");
    click(dlg, "OK");
    await(() -> {
      try {
        return RawClient.getInstance().getProjectAclInfo(sid, teamId, "frank", "frank", null, null).getPermissions()
                 .keySet().stream().anyMatch(p -> p instanceof Group && ((Group) p).getName().startsWith("cn=editors,"));
      } catch (Exception notYet) {
        return false;
      }
    }, "the group stored");
  }

  /**
   * The preferences' directory page shows the signed-in directory user (Ann, who signed in
   * above); new names, organization, email (with the activation warning) and password are stored
   * in the directory, the email and organization each in its place.
   */
  @Test
  @Order(2)
  void theDirectoryUsersPageChangesTheUser() throws Exception {
    assertEquals("ann@example.org", CMapSettings.getCMapSettings().get("cloud.email.address"));
    press(item((FolderBrowserWnd) core.getAllWndInstances("FolderBrowserWnd").nextElement(), "Preferences..."));
    PreferencesDialog dlg = showing(PreferencesDialog.class);
    DirectoryUserInfoPanel page = find(dlg, DirectoryUserInfoPanel.class, null);
    await(() -> "Example".equals(page._orgFld.getText()), "Ann's details");
    assertEquals(List.of("Ann", "Doe"), List.of(page._nameFld.getText(), page._surnameFld.getText()));
    type(page, "Anna", null, "ACME", "ann.doe@example.org", "new-secret", "new-secret");
    click(dlg, "OK");
    assertEquals("A message went to ann.doe@example.org: follow its link to activate the address.", message("OK"));
    message("OK", "ann-secret");   // the present password
    await(() -> !dlg.isShowing(), "the preferences to close");
    Entry ann = LDAPStandIns._directory.getEntry(ANN);
    assertEquals(List.of("Anna", "ACME", "ann.doe@example.org", "new-secret"),
                 List.of(ann.getAttributeValue("givenName"), ann.getAttributeValue("o"), ann.getAttributeValue("mail"),
                         ann.getAttributeValue("userPassword")));
    assertEquals("ann.doe@example.org", CMapSettings.getCMapSettings().get("cloud.email.address"));
  }
}
