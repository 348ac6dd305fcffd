/*
 * Starts one in-process CMap server shared by every test in the run and hands out a RawClient that
 * talks to it over the loopback network. The first start() builds CMapServerSettings on free ports
 * with a fresh temporary root folder and passes them to ServerMain. It then pings the server and
 * registers the reply with ServerManager before building the client. Later start() calls return
 * the remembered id, so helpers such as folder() may call it in any order. settings() and client()
 * return null until start() has run once.
 */
package nlk.resio;

import edu.uwf.net.HostConnectionInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;

/**
 * One server for all the tests of this program, started in it as ServerMain starts it, on free
 * ports of this machine and an empty root folder; the client knows it from a ping. Client
 * calls go through RawClient and the network.
 */
public class ServerFixture {

    /**
     * Account that owns both the root folder and the home folders directory; the tests log in with
     * it and ADMIN_PASSWORD.
     */
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "secret";

    /**
     * Null until the first start() completes; it doubles as the "already started" flag, so a
     * start() that throws leaves it null and the next call tries again.
     */
    private static ObjectId _serverId;
    private static CMapServerSettings _settings;
    private static RawClient _client;

    /** Starts the server once; returns its id. */
    public static synchronized ObjectId start() throws Exception {
        // Returning here makes start() idempotent; synchronized keeps two test threads from
        // starting two servers.
        if (_serverId != null) return _serverId;
        // A new temporary directory on each run, so the root folder is always empty when the
        // server first sees it.
        File dir = Files.createTempDirectory("cmapserver").toFile();
        _settings = new CMapServerSettings();
        _settings.setProperty("server.name", "test server");
        _settings.setProperty("server.ip.address", "127.0.0.1");
        _settings.setProperty("server.port", String.valueOf(freePort()));
        _settings.setProperty("webserver.port", String.valueOf(freePort()));
        _settings.setProperty("root.folder.path", new File(dir, "root").getPath());
        _settings.setProperty("root.folder.account", ADMIN);
        _settings.setProperty("root.folder.password", ADMIN_PASSWORD);
        _settings.setProperty("home.folders.directory", new File(dir, "root/Home Folders").getPath());
        _settings.setProperty("home.folders.admin.user", ADMIN);
        _settings.setProperty("home.folders.admin.password", ADMIN_PASSWORD);
        _settings.setProperty("home.folders.owner.permissions", "read,add_modify_delete_resources,add_folder");
        _settings.setProperty("home.folders.directory.guest.permissions", "read,add_folder");
        _settings.setProperty("home.folder.guest.permissions", "read");
        // A one-unit lock timeout keeps locks left by one test from holding up the next for long.
        _settings.setProperty("lock.client.timeout", "1");
        _settings.setProperty("smtp.host", "127.0.0.1");
        _settings.setProperty("smtp.port", String.valueOf(freePort()));
        _settings.setProperty("user.authentication", "authentication.standard");
        // The server must be listening before the ping below, which reaches it on server.port.
        ServerMain.start(_settings);
        // The first element of the ping reply is the ServerInfo that carries the id the client
        // uses to name this server.
        Vector reply = (Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1",
            Integer.parseInt(_settings.getProperty("server.port")), 0, "normal"), 5000);
        ServerInfo si = (ServerInfo) reply.elementAt(0);
        // Registered before any RawClient call names this server's id.
        ServerManager.getInstance().addServer(si);
        _serverId = new ObjectId(si.getServerId());
        _client = new RawClient(CMapSettings.getCMapSettings());
        return _serverId;
    }

    public static CMapServerSettings settings() {
        return _settings;
    }

    public static RawClient client() {
        return _client;
    }

    /**
     * Asks the OS for an ephemeral port by binding port 0, then closes the socket so the server
     * can bind the same number.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A new folder in the root folder, made by the root's administrator, with the access list. */
    public static ResourceInfo folder(String name, ProjectAclInfo acl) throws Exception {
        // Calling start() here lets a test create folders without starting the fixture first; the
        // root folder id is looked up as the administrator on each call.
        ObjectId rootId = _client.getRootFolderId(start(), ADMIN, ADMIN_PASSWORD, null, null);
        return _client.createFolder(_serverId, rootId, folderInfo(name), acl, ADMIN, ADMIN_PASSWORD,
                                    null, null, null);
    }

    public static ResourceInfo folderInfo(String name) {
        // Name, empty description and the administrator as author and owner, with the
        // x-nlk-project MIME type the fixture gives every folder.
        return new ResourceInfo(name, "", ADMIN, ADMIN, new MIMEType("x-nlk-project", "x-binary"));
    }

    /**
     * Keeps the names in the order given, duplicates included; no names gives an empty Vector.
     */
    public static Vector permissions(String... names) {
        Vector permissions = new Vector();
        for (int i = 0; i < names.length; i++) permissions.addElement(names[i]);
        return permissions;
    }
}
