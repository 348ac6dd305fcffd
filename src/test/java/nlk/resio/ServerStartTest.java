/*
 * Runs the real bin/server launcher as a child process on a properties file written by the test,
 * then restarts it on the same files. The first run checks that the server builds its root folder
 * and home folders directory, each with a project index. A client then asks for the three ids
 * through ping and RawClient. The second run must report the same ids, so a restart reuses the
 * folders that already exist rather than making them again.
 */
package nlk.resio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.uwf.net.HostConnectionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;

/** bin/server on an empty root folder, then again on the same root. */
class ServerStartTest {

    /** Starts bin/server with the settings and waits until it listens. */
    static Process startServer(File settings) throws Exception {
        // Standard error is merged into standard output so the single reader below sees every line
        // and the child cannot block on a full error pipe.
        Process server = new ProcessBuilder("bin/server", settings.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Reads line by line until the server announces it is listening; a null line means the
        // process closed its output first.
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.contains(" listens; web port ")) return server;
        }
        throw new AssertionError("bin/server ended without listening");
    }

    /** The server's id, root folder id and home folders directory id, as a client asks for them. */
    static String ids(int port) throws Exception {
        // Same handshake as ServerFixture.start: ping the port, take the ServerInfo from element 0
        // and register it so RawClient can reach the server by id.
        Vector reply = (Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", port, 0, "normal"), 5000);
        ServerInfo si = (ServerInfo) reply.elementAt(0);
        ServerManager.getInstance().addServer(si);
        ObjectId sid = new ObjectId(si.getServerId());
        RawClient rc = new RawClient(CMapSettings.getCMapSettings());
        // Joins the server id, root folder id and home folders directory id with single spaces,
        // all asked for as guest, so two runs can be compared with one string equality.
        return sid + " " + rc.getRootFolderId(sid, "guest", "guest", null, null) + " "
            + rc.getServerDefaultHomeFoldersDirectoryId(sid, "guest", "guest", null, null);
    }

    @Test
    void startOnAnEmptyRootAndAgain() throws Exception {
        File dir = Files.createTempDirectory("cmapserver-start").toFile();
        File settings = new File(dir, "server.properties");
        // The server port is kept because ids() must reach the same port on both runs.
        int port = ServerFixture.freePort();
        try (FileWriter out = new FileWriter(settings)) {
            // The home folders directory lies inside the root folder, and both ports are picked
            // fresh before the first start.
            out.write("server.ip.address=127.0.0.1\nserver.port=" + port + "\nwebserver.port=" + ServerFixture.freePort()
                      + "\nroot.folder.path=" + dir + "/root\nroot.folder.account=admin\nroot.folder.password=pw\n"
                      + "home.folders.directory=" + dir + "/root/Homes\nhome.folders.admin.user=admin\n"
                      + "home.folders.admin.password=pw\nuser.authentication=authentication.standard\n");
        }
        Process server = startServer(settings);
        String ids;
        try {
            // The two index checks run after startServer returns, so the folders must already
            // exist by the time the server prints its listening line.
            assertTrue(InitUtils.projectIdxExists(dir + "/root"));
            assertTrue(InitUtils.projectIdxExists(dir + "/root/Homes"));
            ids = ids(port);
            // The home folders directory id is asserted by its suffix; the whole string is kept
            // for the restart comparison.
            assertTrue(ids.endsWith(" home-folders-directory"), ids);
        }
        finally {
            // destroy then waitFor ensures the first process has exited and released its ports
            // before the second start on the same port.
            server.destroy();
            server.waitFor();
        }
        server = startServer(settings);
        try {
            // An unchanged string proves the restart kept the server, root and home folders
            // directory ids.
            assertEquals(ids, ids(port));
        }
        finally {
            server.destroy();
            server.waitFor();
        }
    }
}
