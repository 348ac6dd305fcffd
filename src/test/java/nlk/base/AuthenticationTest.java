package nlk.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Principal;
import java.util.Enumeration;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.TooManyResultsXcp;
import nlk.acl.directory.ldap.LDAPGroupImpl;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.directory.ldap.LDAPStandIns;
import nlk.acl.directory.ldap.LDAPUserDirectory;
import nlk.exception.resio.ResioXcp;

/** Directory users through Authentication, against the in-memory LDAP stand-in. */
@Tag("ldap")
class AuthenticationTest {

  @BeforeAll
  static void startStandIns() throws Exception {
    LDAPStandIns.start();
  }

  @Test
  void signsInByEmailAndRefusesAWrongPassword() throws Exception {
    LDAPPrincipal ann = (LDAPPrincipal) Authentication.authenticateUser("ann@example.org", "ann-secret");
    assertEquals("uid=ann," + LDAPStandIns.PEOPLE, ann.getName());
    assertEquals("Ann Doe", ann.getFullName());
    assertEquals("TRUE", ann.getExtraAttributes().get("activated"));

    ResioXcp x = assertThrows(ResioXcp.class,
        () -> Authentication.authenticateUser("ann@example.org", "bob-secret"));
    assertEquals(55, x.getCode());
  }

  @Test
  void aGroupKeptAndReadBackAsksTheDirectoryForItsMembers() throws Exception {
    Enumeration groups = Authentication.getPrincipals(filter("group", "editors"), "guest", "guest");
    LDAPGroupImpl editors = (LDAPGroupImpl) copy(groups.nextElement());
    assertFalse(groups.hasMoreElements());
    assertEquals("cn=editors,ou=groups,dc=example,dc=org", editors.getName());

    Principal ann = (Principal) copy(Authentication.authenticateUser("ann@example.org", "ann-secret"));
    Principal bob = Authentication.authenticateUser("bob@example.org", "bob-secret");
    Authentication.addUidsPwds(Thread.currentThread(), ann, "ann@example.org", "ann-secret");
    try {
      assertTrue(editors.isMember(ann));
      assertFalse(editors.isMember(bob));
    } finally {
      Authentication.deleteUidsPwds(Thread.currentThread());
    }
  }

  @Test
  void searchesPrincipalsByNameAndTypeAndReportsTooManyResults() throws Exception {
    Enumeration found = Authentication.getPrincipals(filter("all", "Ann*"), "guest", "guest");
    assertEquals("uid=ann," + LDAPStandIns.PEOPLE, ((Principal) found.nextElement()).getName());
    assertFalse(found.hasMoreElements());
    assertFalse(Authentication.getPrincipals(filter("individual", "editors"), "guest", "guest").hasMoreElements());

    // maxResults is 2, and ann, bob and this one match: the first two come with the report
    String uid = UUID.randomUUID().toString();
    Authentication.createUser(uid, "pw-1", "Fay", "Wu", uid + "@example.org", null);
    ResioXcp x = assertThrows(ResioXcp.class,
        () -> Authentication.getPrincipals(filter("individual", "*"), "guest", "guest"));
    assertEquals(56, x.getCode());
    assertEquals(2, ((TooManyResultsXcp) x.getCause())._partialResults.size());
  }

  @Test
  void createsAUserAndAsksForConfirmation() throws Exception {
    String uid = UUID.randomUUID().toString();
    String mail = uid + "@example.org";
    Principal created = Authentication.createUser(uid, "pw-1", "Cy", "Poe", mail, "Org");
    assertEquals("uid=" + uid + "," + LDAPStandIns.PEOPLE, created.getName());
    assertEquals(created, Authentication.authenticateUser(mail, "pw-1"));
    assertTrue(LDAPStandIns.accountServiceGot("POST /ums/rest/users/" + uid + "/validate/new"));

    ResioXcp x = assertThrows(ResioXcp.class,
        () -> Authentication.createUser("other", "pw-2", "Cy", "Poe", mail, null));
    assertEquals(119, x.getCode());
  }

  @Test
  void aChangedEmailDeactivatesTheAccountAndAsksForConfirmation() throws Exception {
    String uid = UUID.randomUUID().toString();
    Authentication.createUser(uid, "pw-1", "Di", "Lo", uid + "@example.org", null);
    Authentication.modifyUser(uid + "@example.org", "pw-1", "Di", "Lo", uid + "@example.org", "Org");
    LDAPPrincipal same = (LDAPPrincipal) Authentication.authenticateUser(uid + "@example.org", "pw-1");
    assertEquals("Org", same.getExtraAttributes().get("o"));
    assertNull(same.getExtraAttributes().get("activated"));

    Authentication.modifyUser(uid + "@example.org", "pw-1", "Dee", "Lo", uid + "@example.net", "Org");
    LDAPPrincipal moved = (LDAPPrincipal) Authentication.authenticateUser(uid + "@example.net", "pw-1");
    assertEquals("Dee Lo", moved.getFullName());
    assertEquals("FALSE", moved.getExtraAttributes().get("activated"));
    assertTrue(LDAPStandIns.accountServiceGot("POST /ums/rest/users/" + uid + "/validate/update"));

    Authentication.confirmUserEmail(uid + "@example.net", "pw-1");
    assertTrue(LDAPStandIns.accountServiceGot("POST /ums/rest/users/" + uid + "/validate/new"));
  }

  @Test
  void changesAPassword() throws Exception {
    String mail = UUID.randomUUID() + "@example.org";
    Authentication.createUser(UUID.randomUUID().toString(), "old-pw", "Ed", "Ko", mail, null);
    Authentication.changeUserPassword(mail, "old-pw", "new-pw");
    assertEquals(55, assertThrows(ResioXcp.class,
        () -> Authentication.authenticateUser(mail, "old-pw")).getCode());
    assertNotNull(Authentication.authenticateUser(mail, "new-pw"));
  }

  @Test
  void theSslModeReachesTheLdapsListener() throws Exception {
    int ldaps = LDAPStandIns._directory.getListenPort("ldaps");
    assertEquals("uid=ann," + LDAPStandIns.PEOPLE,
        directory(ldaps, "ssl").authenticateUser("ann@example.org", "ann-secret").getName());
    assertThrows(DirectoryXcp.class,
        () -> directory(ldaps, "normal").authenticateUser("ann@example.org", "ann-secret"));
  }

  private static LDAPUserDirectory directory(int port, String mode) {
    return new LDAPUserDirectory("localhost", port, mode, LDAPStandIns.KEY_STORE,
        LDAPStandIns.KEY_STORE_PASSWORD, null, LDAPStandIns.PEOPLE, null, 2, "mail", null, 10);
  }

  private static SearchFilter filter(String userType, String userId) {
    SearchFilter f = new SearchFilter();
    f.put("userType", userType);
    f.put("userId", userId);
    return f;
  }

  private static Object copy(Object o) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(o);
    return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }
}
