package nlk.acl.directory.ldap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.Vector;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

/**
 * Starts, once a JVM, the stand-ins of the LDAP tests: UnboundID's in-memory directory (no schema,
 * seeded from stubs/ldap/seed.ldif, a plain and an LDAPS listener on free ports) and the account
 * service stand-in (stubs/accounts/AccountService.java, on port 443), and sets the system
 * properties that Authentication reads when it is first used. The JVM must run with
 * -Djdk.net.hosts.file=stubs/accounts/hosts and the key store as trust store (pom.xml, ldap-test).
 */
public class LDAPStandIns {

  public static final String KEY_STORE = "stubs/ldap/localhost.p12";
  public static final String KEY_STORE_PASSWORD = "changeit";
  public static final String PEOPLE = "ou=people,dc=example,dc=org";

  public static InMemoryDirectoryServer _directory;
  private static final Vector _calls = new Vector();

  public static synchronized void start() throws Exception {
    if (_directory != null) return;
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
    config.setSchema(null);
    config.addAdditionalBindCredentials("cn=admin,dc=example,dc=org", "secret");
    SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(KEY_STORE, KEY_STORE_PASSWORD.toCharArray(), "PKCS12", "localhost"), null);
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0),
        InMemoryListenerConfig.createLDAPSConfig("ldaps", 0, ssl.createSSLServerSocketFactory()));
    _directory = new InMemoryDirectoryServer(config);
    _directory.importFromLDIF(true, "stubs/ldap/seed.ldif");
    _directory.startListening();

    String[] settings = {
        "user.authentication", "authentication.standard,authentication.ldap",
        "ldap.user.directory.ip", "localhost",
        "ldap.user.directory.port", String.valueOf(_directory.getListenPort("ldap")),
        "ldap.user.directory.usersBaseDN", PEOPLE,
        "ldap.user.directory.groupsBaseDN", "ou=groups,dc=example,dc=org",
        "ldap.user.directory.userAttr", "mail",
        "ldap.user.directory.maxResults", "2",
        "ldap.user.directory.createUsers.enable", "true",
        "ldap.user.directory.authUserDN", "cn=admin,dc=example,dc=org",
        "ldap.user.directory.authUserPwd", "secret",
        "ldap.user.directory.createUsers.userAttr", "uid",
        "ldap.user.directory.createUsers.objectClasses", "top,inetOrgPerson"};
    for (int i = 0; i < settings.length; i += 2) System.setProperty(settings[i], settings[i + 1]);

    String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    final Process accounts = new ProcessBuilder(java, "stubs/accounts/AccountService.java",
        KEY_STORE, KEY_STORE_PASSWORD, "443").redirectErrorStream(true).start();
    Runtime.getRuntime().addShutdownHook(new Thread(accounts::destroy));
    final BufferedReader out = new BufferedReader(new InputStreamReader(accounts.getInputStream()));
    String line;
    while ((line = out.readLine()) != null && !line.contains("listening")) System.out.println(line);
    if (line == null) throw new IllegalStateException("the account service stand-in did not start");
    Thread reader = new Thread(() -> {
      try {
        for (String call; (call = out.readLine()) != null; ) _calls.add(call);
      } catch (Exception e) {
      }
    });
    reader.setDaemon(true);
    reader.start();
  }

  /** Whether the account service stand-in logged the call (e.g. "POST /ums/...") within 5 s. */
  public static boolean accountServiceGot(String call) throws InterruptedException {
    for (int i = 0; i < 50 && !_calls.contains(call); i++) Thread.sleep(100);
    return _calls.contains(call);
  }
}
