/*
 * Runs the server with directory users, started by LDAPStandIns.start before ServerFixture.start
 * in @BeforeAll, so accounts sign in by email and come back as principals named by their
 * distinguished name. Tests sign in, put a user or a group principal into folder access lists,
 * search principals with SearchFilter, and create, modify, confirm and re-password users, checking
 * the requests the account service recorded. The last test starts bin/server as a separate process
 * with an SSL directory connection and waits for it by pinging. Random emails and names keep users
 * made by one test out of the counts of another.
 */
package nlk.resio;

import static nlk.resio.AccessControlTest.code;
import static nlk.resio.ServerFixture.permissions;
import static org.junit.jupiter.api.Assertions.*;

import edu.uwf.net.HostConnectionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.directory.TooManyResultsXcp;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.directory.ldap.LDAPStandIns;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;

/** Directory users through RawClient, against the server in LDAP mode and the stand-ins. */
@Tag("ldap")
class DirectoryUsersTest {

  /**
   * The distinguished name ann signs in as; uid takes the part between the leading uid= and the
   * first comma.
   */
  static final String ANN = "uid=ann," + LDAPStandIns.PEOPLE;
  static ObjectId sid;
  static RawClient rc;

  @BeforeAll
  static void start() throws Exception {
    LDAPStandIns.start();
    sid = ServerFixture.start();
    rc = ServerFixture.client();
  }

  @Test
  void signInAndDirectoryPrincipalsInAccessLists() throws Exception {
    // Sign-in is by email, and the principal's name is the distinguished name.
    Principal ann = rc.authenticateUser(sid, "ann@example.org", "ann-secret", null, null);
    assertEquals(ANN, ann.getName());
    // A wrong password at sign-in gives 57, a different code from the 55 of an access-list
    // refusal.
    assertEquals(57, code(() -> rc.authenticateUser(sid, "ann@example.org", "bob-secret", null, null)));

    // The first match for the editors group, used below as a principal in an access list.
    Principal editors = (Principal) rc.getPrincipals(sid, filter("group", "editors"), "guest", "guest", null, null)
                                      .nextElement();
    ProjectAclInfo byUser = new ProjectAclInfo(ServerFixture.ADMIN, ServerFixture.ADMIN_PASSWORD, permissions("admin"), false);
    byUser.addEntry(ann, permissions("read"));
    ProjectAclInfo byGroup = new ProjectAclInfo(ServerFixture.ADMIN, ServerFixture.ADMIN_PASSWORD, permissions("admin"), false);
    byGroup.addEntry(editors, permissions("read"));
    // The same checks run for ann listed directly and for ann reached through the editors group;
    // bob is refused in both, and so is ann with a wrong password.
    for (ProjectAclInfo acl : new ProjectAclInfo[] {byUser, byGroup}) {
      // The random suffix keeps the two folder names apart within one run.
      ObjectId id = ServerFixture.folder("for ann " + UUID.randomUUID(), acl).getResourceId();
      assertEquals(0, rc.getFolderTOC(sid, id, null, null, "ann@example.org", "ann-secret", null, null).size());
      assertEquals(55, code(() -> rc.getFolderTOC(sid, id, null, null, "bob@example.org", "bob-secret", null, null)));
      assertEquals(55, code(() -> rc.getFolderTOC(sid, id, null, null, "ann@example.org", "bob-secret", null, null)));
    }
  }

  @Test
  void searchPrincipals() throws Exception {
    SearchFilterInfo info = rc.getSearchFilterInfo(sid, "guest", "guest", null, null);
    // The filter info lists the userType values the server accepts, among them group.
    assertTrue(((Vector) info.get("userType")).contains("group"));
    // Ann* matches ann alone, so exactly one principal comes back.
    Enumeration found = rc.getPrincipals(sid, filter("all", "Ann*"), "guest", "guest", null, null);
    assertEquals(ANN, ((Principal) found.nextElement()).getName());
    assertFalse(found.hasMoreElements());
    // A group search returns a Group principal.
    assertTrue(rc.getPrincipals(sid, filter("group", "editors"), "guest", "guest", null, null).nextElement()
               instanceof Group);
    // A signed-in user searching for an individual named editors gets an empty result rather than
    // an error.
    assertFalse(rc.getPrincipals(sid, filter("individual", "editors"), "bob@example.org", "bob-secret", null, null)
                  .hasMoreElements());
    // guest finding nothing is refused, so that the client asks who signs in
    assertEquals(55, code(() -> rc.getPrincipals(sid, filter("individual", "editors"), "guest", "guest", null, null)));

    // as many matches as maxResults are all listed
    String twin = "Twin" + UUID.randomUUID().toString().substring(0, 8);
    // Both users share a random last name, so users made earlier cannot raise the count of two.
    for (String first : new String[] {"Al", "Bo"})
      rc.createDirectoryUser(sid, "pw", first, twin, UUID.randomUUID() + "@example.org", "Org", null, null);
    assertEquals(2, Collections.list(rc.getPrincipals(sid, filter("individual", twin), "guest", "guest", null, null)).size());

    // maxResults is 2: ann, bob and a new user match "*"
    rc.createDirectoryUser(sid, "pw", "Fay", "Wu", UUID.randomUUID() + "@example.org", "Org", null, null);
    // Three or more matches for * exceed maxResults; the call throws 56 and its cause carries the
    // two matches found.
    ResioXcp x = assertThrows(ResioXcp.class,
        () -> rc.getPrincipals(sid, filter("individual", "*"), "guest", "guest", null, null));
    assertEquals(56, x.getCode());
    assertEquals(2, ((TooManyResultsXcp) x.getCause())._partialResults.size());
  }

  @Test
  void createAUser() throws Exception {
    // A random email so each run creates a new user.
    String mail = UUID.randomUUID() + "@example.org";
    Principal created = rc.createDirectoryUser(sid, "pw-1", "Cy", "Poe", mail, "Org", null, null);
    // The principal from creation equals the one from signing in with the new password.
    assertEquals(created, rc.authenticateUser(sid, mail, "pw-1", null, null));
    // Creating a user posts a new-account validation for its uid to the account service.
    assertTrue(LDAPStandIns.accountServiceGot("POST /ums/rest/users/" + uid(created) + "/validate/new"));
    // A second user with the same email is refused with 119.
    assertEquals(119, code(() -> rc.createDirectoryUser(sid, "pw-2", "Cy", "Poe", mail, "Org", null, null)));
  }

  @Test
  void aChangedEmailDeactivatesTheUserUntilConfirmed() throws Exception {
    String mail = UUID.randomUUID() + "@example.org", moved = UUID.randomUUID() + "@example.net";
    String uid = uid(rc.createDirectoryUser(sid, "pw-1", "Di", "Lo", mail, "Org", null, null));
    // RawClient's order is ResourceServiceComm's: first, last, email, organization, account, password
    assertEquals("Dee Lo", ((LDAPPrincipal) rc.modifyDirectoryUser(sid, "Dee", "Lo", mail, "New Org", mail, "pw-1",
                                                                   null, null)).getFullName());
    // With the email unchanged, the user keeps signing in: o holds the new organisation and there
    // is no activated attribute.
    LDAPPrincipal same = (LDAPPrincipal) rc.authenticateUser(sid, mail, "pw-1", null, null);
    assertEquals("New Org", same.getExtraAttributes().get("o"));
    assertNull(same.getExtraAttributes().get("activated"));

    // A new email sets activated to FALSE and posts an update validation, yet the user still signs
    // in with the new email and the old password.
    rc.modifyDirectoryUser(sid, "Dee", "Lo", moved, "New Org", mail, "pw-1", null, null);
    LDAPPrincipal signedIn = (LDAPPrincipal) rc.authenticateUser(sid, moved, "pw-1", null, null);
    assertEquals("FALSE", signedIn.getExtraAttributes().get("activated"));
    assertTrue(LDAPStandIns.accountServiceGot("POST /ums/rest/users/" + uid + "/validate/update"));

    // Confirming posts a new-account validation for the same uid.
    rc.confirmDirectoryUserEmail(sid, moved, "pw-1", null, null);
    assertTrue(LDAPStandIns.accountServiceGot("POST /ums/rest/users/" + uid + "/validate/new"));
  }

  @Test
  void changeAPassword() throws Exception {
    String mail = UUID.randomUUID() + "@example.org";
    rc.createDirectoryUser(sid, "old-pw", "Ed", "Ko", mail, "Org", null, null);
    rc.changeDirectoryUserPassword(sid, mail, "old-pw", "new-pw", null, null);
    // After the change the old password gives 57 and the new one signs in.
    assertEquals(57, code(() -> rc.authenticateUser(sid, mail, "old-pw", null, null)));
    assertNotNull(rc.authenticateUser(sid, mail, "new-pw", null, null));
  }

  @Test
  void binServerWithTheLdapExampleInSslModeSignsInADirectoryUser() throws Exception {
    // Copies conf/cmapserver-ldap.properties with free ports, paths under a temporary directory
    // and the directory's ldaps port, into a file the server process reads.
    File dir = Files.createTempDirectory("ldapserver").toFile(), conf = new File(dir, "ssl.properties");
    CMapServerSettings settings = new CMapServerSettings("conf/cmapserver-ldap.properties");
    settings.setProperty("server.port", String.valueOf(ServerFixture.freePort()));
    settings.setProperty("webserver.port", String.valueOf(ServerFixture.freePort()));
    settings.setProperty("root.folder.path", new File(dir, "root").getPath());
    settings.setProperty("home.folders.directory", new File(dir, "root/Home Folders").getPath());
    settings.setProperty("ldap.user.directory.port", String.valueOf(LDAPStandIns._directory.getListenPort("ldaps")));
    settings.setProperty("ldap.user.directory.connection.mode", "ssl");
    try (FileOutputStream out = new FileOutputStream(conf)) {
      settings.store(out, null);
    }
    // Output and errors go to one log file, which becomes the failure message if no ping reply
    // ever comes.
    Process server = new ProcessBuilder("bin/server", conf.getPath()).redirectErrorStream(true)
                                                                      .redirectOutput(new File(dir, "log")).start();
    try {
      HostConnectionInfo at = new HostConnectionInfo(settings.getProperty("server.ip.address"),
                                                     settings.getInt("server.port", 0), 0, "normal");
      Vector reply = null;
      // Pings after each 200 ms pause, at most 100 times, so about 20 seconds plus ping time, and
      // stops early once a reply comes or the process has exited.
      for (int i = 0; i < 100 && reply == null && server.isAlive(); i++) {
        Thread.sleep(200);
        reply = (Vector) CmapPingClient.sendPing("cmapV3", at, 2000);
      }
      assertNotNull(reply, new String(Files.readAllBytes(new File(dir, "log").toPath())));
      // The reply's first element describes the server; it is registered with ServerManager before
      // the next call addresses the process by its server id.
      ServerInfo si = (ServerInfo) reply.elementAt(0);
      ServerManager.getInstance().addServer(si);
      assertEquals(ANN, rc.authenticateUser(new ObjectId(si.getServerId()), "ann@example.org", "ann-secret", null, null)
                          .getName());
    } finally {
      // In finally, so the process ends even when an assertion fails.
      server.destroy();
    }
  }

  /**
   * For uid=ann followed by a comma and the rest of the name, this gives ann: index 4 skips uid=
   * and the comma ends it.
   */
  static String uid(Principal p) {
    return p.getName().substring(4, p.getName().indexOf(','));
  }

  /**
   * A filter holds the two keys userType and userId; userId may carry a * wildcard, as the
   * searches show.
   */
  static SearchFilter filter(String userType, String userId) {
    SearchFilter f = new SearchFilter();
    f.put("userType", userType);
    f.put("userId", userId);
    return f;
  }
}
