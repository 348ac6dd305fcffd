/*
 * Drives a running server through RawClient as a remote client would: discovery, folder listing
 * and metadata, writing and replacing parts, reading by token and by URL, copy and move across
 * folders, renaming, and polling for change messages. folder makes a folder under the root that
 * ADMIN may change and guest may read, and LockTest reuses it. write stores bytes as the cmap part
 * of a text resource. Most checks write as ADMIN and read back as guest.
 */
package nlk.resio;

import static nlk.resio.ServerFixture.ADMIN;
import static nlk.resio.ServerFixture.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ServerList;

/** A client's calls through RawClient to a running server. */
class ResourceServiceTest {

    static ObjectId sid;
    static RawClient rc;

    @BeforeAll
    static void start() throws Exception {
        sid = ServerFixture.start();
        rc = ServerFixture.client();
    }

    /** A folder the administrator may change and guest may read. */
    static ObjectId folder(String name) throws Exception {
        ProjectAclInfo acl = new ProjectAclInfo(ADMIN, ADMIN_PASSWORD, ServerFixture.permissions("admin"), false);
        acl.addEntry("guest", "guest", ServerFixture.permissions("read"));
        return ServerFixture.folder(name, acl).getResourceId();
    }

    static ResourceInfo write(ObjectId folderId, String name, byte[] bytes) throws Exception {
        ResourceInfo info = new ResourceInfo(name, "", ADMIN, ADMIN, new MIMEType("text", "plain"));
        // Begin, then writePart for each part, then done: the token ties the parts to one
        // resource, and doneWritingResource returns its info.
        WriteToken token = rc.beginWritingResource(sid, folderId, info, false, true, ADMIN, ADMIN_PASSWORD, null, null);
        rc.writePart(sid, token, "cmap", "text/plain", bytes);
        return rc.doneWritingResource(sid, token, new Hashtable(), null);
    }

    static Vector names(Vector toc) {
        Vector names = new Vector();
        // Collects resource names in listing order.
        for (int i = 0; i < toc.size(); i++) names.addElement(((ResourceInfo) toc.elementAt(i)).getResourceName());
        return names;
    }

    @Test
    void discoverTheServerAndItsRoot() throws Exception {
        ServerInfo si = ServerList.getServerList().getServerInfo(sid);
        // The web port answers getport with the resource port in a header; a missing header gives
        // -1 and fails the check.
        HttpURLConnection conn = (HttpURLConnection) new URL(si.getServerURL() + "/?getport=CmapServerPortNumber").openConnection();
        assertEquals(si.getPortNumber(), conn.getHeaderFieldInt("CmapServerPortNumber", -1));
        ResourceInfo root = rc.getRootResourceInfo(sid, "guest", "guest", null, null);
        ObjectId rootId = rc.getRootFolderId(sid, "guest", "guest", null, null);
        assertEquals(rootId, root.getResourceId());
        // The root info carries the server id and its own id as cached server and project.
        assertEquals(sid, root.getCachedServerId());
        assertEquals(rootId, root.getCachedProjectId());
    }

    @Test
    void createListAndDeleteFolders() throws Exception {
        ObjectId rootId = rc.getRootFolderId(sid, "guest", "guest", null, null);
        ObjectId folderId = folder("Listed");
        ObjectId subId = rc.createFolder(sid, folderId, ServerFixture.folderInfo("sub"), null, ADMIN, ADMIN_PASSWORD,
                                         null, null, null).getResourceId();
        assertTrue(names(rc.getRootFolderTOC(sid, null, null, "guest", "guest", null, null)).contains("Listed"));
        // A folder's size counts its entries: one here, for sub.
        assertEquals(1, rc.getResourceInfo(sid, rootId, folderId, "guest", "guest", null, null).getResourceSize());
        // The path starts at the resource and climbs to the root, so sub comes first, then Listed,
        // and the root is last.
        Vector path = rc.getResourceInfoPathToResource(sid, folderId, subId, "guest", "guest", null);
        assertEquals("[sub, Listed]", names(path).subList(0, 2).toString());
        assertEquals(rootId, ((ResourceInfo) path.lastElement()).getResourceId());
        // permissions() with no names serves as an empty list of ids and keys, giving no metadata.
        Vector meta = rc.getMetaData(sid, rootId, ServerFixture.permissions(), ServerFixture.permissions(), "guest", "guest", null, null);
        assertEquals(0, meta.size());
        Vector ids = new Vector();
        ids.addElement(folderId);
        // One folder id and one key give one Hashtable holding that key.
        Hashtable m = (Hashtable) rc.getMetaData(sid, rootId, ids, ServerFixture.permissions("_resourceName"),
                                                 "guest", "guest", null, null).elementAt(0);
        assertEquals("Listed", m.get("_resourceName"));
        rc.deleteResourceFromFolder(sid, rootId, folderId, ADMIN, ADMIN_PASSWORD, null, null, null);
        assertTrue(!names(rc.getRootFolderTOC(sid, null, null, "guest", "guest", null, null)).contains("Listed"));
        // Deleting the folder takes its subfolder with it, so reading sub throws 39.
        assertEquals(39, assertThrows(ResioXcp.class,
            () -> rc.getResourceInfo(sid, null, subId, ADMIN, ADMIN_PASSWORD, null, null)).getCode());
    }

    @Test
    void writeReadAndReplaceResources() throws Exception {
        ObjectId folderId = folder("Written");
        ResourceInfo info = new ResourceInfo("notes.txt", "", ADMIN, ADMIN, new MIMEType("text", "plain"));
        WriteToken token = rc.beginWritingResource(sid, folderId, info, false, true, ADMIN, ADMIN_PASSWORD, null, null);
        rc.writePart(sid, token, "cmap", "text/plain", "first".getBytes());
        // A second part, thumbnail, becomes a secondary reader of the same resource.
        rc.writePart(sid, token, "thumbnail", "image/png", new byte[] {1, 2, 3});
        ObjectId id = rc.doneWritingResource(sid, token, new Hashtable(), null).getResourceId();
        ResourceReader reader = rc.getResourceReader(sid, folderId, id, null, "guest", "guest", null, null);
        assertArrayEquals("first".getBytes(), (byte[]) reader.readResource());
        ResourceReader thumb = (ResourceReader) reader.getSecondaryResourceReaders().get("thumbnail");
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) thumb.readResource());

        // Replacing keeps the id; the Hashtable given to done names parts to drop, so only the new
        // cmap part is left.
        token = rc.beginReplacingResource(sid, folderId, info, false, true, id, ADMIN, ADMIN_PASSWORD, null, null);
        rc.writePart(sid, token, "cmap", "text/plain", "second version".getBytes());
        Hashtable delete = new Hashtable();
        delete.put("thumbnail", "thumbnail");
        assertEquals(id, rc.doneReplacingResource(sid, token, delete, null).getResourceId());
        assertEquals(1, rc.getResourceParts(sid, id).size());

        ObjectId tokenId = rc.getResourceReader(sid, folderId, id, null, "guest", "guest", null, null).getTokenId();
        // "second version" is 14 bytes; reading 6 gives "second" and the next read the remaining
        // 8.
        assertEquals(14, rc.getResourceLength(sid, tokenId));
        assertArrayEquals("second".getBytes(), rc.readResourceBytes(sid, tokenId, 6));
        assertArrayEquals(" version".getBytes(), rc.readResourceBytes(sid, tokenId));
        rc.releaseResourceToken(sid, tokenId);
        // After release the token is gone and a read throws 39.
        assertEquals(39, assertThrows(ResioXcp.class, () -> rc.readResourceBytes(sid, tokenId)).getCode());
    }

    @Test
    void copyMoveAndDeleteResources() throws Exception {
        ObjectId a = folder("Source");
        ObjectId b = folder("Target");
        ResourceInfo original = write(a, "map.txt", "content".getBytes());
        ResourceInfo target = (ResourceInfo) original.clone();
        target.setResourceName("copy.txt");
        // Source and target each take their own credentials, here both ADMIN.
        ResourceInfo copy = rc.copyResource(sid, a, original.getResourceId(), ADMIN, ADMIN_PASSWORD, b, target,
                                            ADMIN, ADMIN_PASSWORD, false, null, null, null);
        assertNotEquals(original.getResourceId(), copy.getResourceId());
        assertArrayEquals("content".getBytes(), (byte[]) rc.getResourceReader(sid, b, copy.getResourceId(), null,
                                                                             "guest", "guest", null, null).readResource());
        rc.moveResource(sid, a, original.getResourceId(), ADMIN, ADMIN_PASSWORD, b, ADMIN, ADMIN_PASSWORD, false,
                        null, null, null);
        // The move empties a and leaves b with the copy and the moved original.
        assertEquals("[]", names(rc.getFolderTOC(sid, a, null, null, "guest", "guest", null, null)).toString());
        assertEquals(2, names(rc.getFolderTOC(sid, b, null, null, "guest", "guest", null, null)).size());
        ResourceInfo sameName = (ResourceInfo) copy.clone();
        sameName.setResourceName("map.txt");
        // b already holds map.txt, so copying under that name fails with 26.
        assertEquals(26, assertThrows(ResioXcp.class, () -> rc.copyResource(sid, b, copy.getResourceId(), ADMIN,
            ADMIN_PASSWORD, b, sameName, ADMIN, ADMIN_PASSWORD, false, null, null, null)).getCode());
        rc.deleteResourceFromFolder(sid, b, copy.getResourceId(), ADMIN, ADMIN_PASSWORD, null, null, null);
        assertEquals("[map.txt]", names(rc.getFolderTOC(sid, b, null, null, "guest", "guest", null, null)).toString());

        // from a folder deeper down into an empty folder under the root, which the root's listing then shows filled
        ObjectId deep = rc.createFolder(sid, b, ServerFixture.folderInfo("deep"), null, ADMIN, ADMIN_PASSWORD,
                                        null, null, null).getResourceId();
        ObjectId filled = folder("Filled");
        ObjectId movedId = write(deep, "deep.txt", new byte[0]).getResourceId();
        rc.getRootFolderTOC(sid, null, null, "guest", "guest", null, null);
        rc.moveResource(sid, deep, movedId, ADMIN, ADMIN_PASSWORD, filled, ADMIN, ADMIN_PASSWORD, false, null, null, null);
        Vector root = rc.getRootFolderTOC(sid, null, null, "guest", "guest", null, null);
        // Filled's size counts its one entry, the moved file.
        assertEquals(1, ((ResourceInfo) root.elementAt(names(root).indexOf("Filled"))).getResourceSize());
    }

    @Test
    void getAndSetResourceInfo() throws Exception {
        ObjectId folderId = folder("Renamed");
        ObjectId id = write(folderId, "old name", new byte[0]).getResourceId();
        ResourceInfo info = rc.getResourceInfo(sid, folderId, id, "guest", "guest", null, null);
        info.setResourceName("new name");
        // guest may read but not rename, so it is refused with 55.
        assertEquals(55, assertThrows(ResioXcp.class,
            () -> rc.setResourceInfo(sid, folderId, id, info, "guest", "guest", null, null)).getCode());
        rc.setResourceInfo(sid, folderId, id, info, ADMIN, ADMIN_PASSWORD, null, null);
        assertEquals("new name", rc.getResourceInfo(sid, folderId, id, "guest", "guest", null, null).getResourceName());
    }

    @Test
    void readAResourceByItsURL() throws Exception {
        ObjectId folderId = folder("By URL");
        ObjectId id = write(folderId, "page.txt", "on the web".getBytes()).getResourceId();
        URL url = rc.getResourceReader(sid, folderId, id, null, "guest", "guest", null, null).getURLToResource();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        assertEquals("text/plain", conn.getContentType());
        assertArrayEquals("on the web".getBytes(), conn.getInputStream().readAllBytes());
        // A part name with ../ segments is answered with 404 rather than a file.
        conn = (HttpURLConnection) new URL(url + "&part=../../.folder.idx").openConnection();
        assertEquals(404, conn.getResponseCode());
    }

    @Test
    void pollForMessagesAndLogRequests() throws Exception {
        // Drains messages earlier tests left, so the later poll sees this test's own.
        rc.pollForMessages(sid, null);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.out while the folder is created to find the server's request log line;
        // the old stream is restored in finally.
        System.setOut(new PrintStream(log, true));
        ObjectId folderId;
        try {
            folderId = folder("Logged");
        }
        finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("127.0.0.1 RS::handleHashtable: function == createFolder"), log.toString());
        // A resource.added message names the root as folder and the new folder as resource.
        Vector messages = rc.pollForMessages(sid, null);
        Hashtable added = new Hashtable();
        added.put("event", "resource.added");
        added.put("folder.id", rc.getRootFolderId(sid, "guest", "guest", null, null));
        added.put("resource.id", folderId);
        assertTrue(messages.contains(added), messages.toString());
        // A second poll is empty: each message is handed out once.
        assertEquals(0, rc.pollForMessages(sid, null).size());
    }
}
