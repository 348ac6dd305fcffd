/*
 * Calls ResourceHelper and WriteManager directly, in the same JVM as the server that
 * ServerFixture.start brings up, without RawClient. One test saves a concept map and reads it
 * back, uploads a map as raw bytes and has a non-map file refused. The other runs folders, URL
 * links, aliases, copy, move, rename and delete under the server's root folder.
 */
package nlk.resio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nlk.base.AliasResource;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.xml.CXLImporter;

/** ResourceHelper's calls in the program of a running server. */
class ResourceHelperTest {

    static ObjectId sid;

    @BeforeAll
    static void start() throws Exception {
        sid = ServerFixture.start();
    }

    /**
     * Writes a single cmap part owned by tester and typed text/plain; the part may be bytes or an
     * object, as the two calls below pass.
     */
    static ResourceInfo write(ObjectId folderId, String name, Object part) throws Exception {
        WriteToken token = WriteManager.beginWritingResource(folderId,
            new ResourceInfo(name, "", "tester", "tester", new MIMEType("text", "plain")));
        WriteManager.writePart(token, "cmap", "text/plain", part);
        return WriteManager.doneWritingResource(token, new Hashtable());
    }

    @Test
    void saveAndReadBackAMap() throws Exception {
        // Decodes the sample CXL map from the test classpath and gives it a storable-map
        // ResourceInfo before saving.
        ConceptMap map = CXLImporter.getDecodedMap(getClass().getResourceAsStream("/nlk/xml/water.cxl"));
        map.setResourceInfoRef(new ResourceInfo("water", "", "tester", "tester", new MIMEType("x-cmap", "x-storable")));
        ResourceInfo saved = ResourceHelper.saveCmap(PrivServer.getPrivServer().getRootFolderId(), map);
        ConceptMap back = ResourceHelper.getCmap(saved.getResourceId());
        // The saved map reads back with the same number of concepts and its name.
        assertEquals(Collections.list(map.getConceptRefs()).size(), Collections.list(back.getConceptRefs()).size());
        assertEquals("water", back.getResourceInfoRef().getResourceName());

        ObjectId rootId = PrivServer.getPrivServer().getRootFolderId();
        // The map's bytes from WriteManager.toBytes, saved under a .cmap name, read back as a map
        // with the same concepts.
        ObjectId uploaded = ResourceHelper.saveResource(rootId, "sea.cmap", new ByteArrayInputStream(WriteManager.toBytes(map)))
                                          .getResourceId();
        assertEquals(Collections.list(map.getConceptRefs()).size(),
                     Collections.list(ResourceHelper.getCmap(uploaded).getConceptRefs()).size());
        // a file of classes no map holds is not read
        byte[] file = WriteManager.toBytes(new File("sea"));
        assertThrows(InvalidParameterException.class,
            () -> ResourceHelper.saveResource(rootId, "file.cmap", new ByteArrayInputStream(file)));
    }

    @Test
    void foldersLinksAliasesCopyMoveRenameAndDelete() throws Exception {
        ObjectId rootId = PrivServer.getPrivServer().getRootFolderId();
        ObjectId folderId = ResourceHelper.createFolderWithName("Helper", rootId, "tester").getResourceId();
        assertEquals(rootId, ProjectManager.getParentId(folderId));

        // A .url resource's destination is its first line, so the text after the newline is
        // dropped.
        ObjectId link = write(folderId, "site.url", "http://example.org/page\nmore".getBytes()).getResourceId();
        assertEquals("http://example.org/page", ResourceHelper.getDestinationURLFromURLResource(link));
        // The alias points at the link by server, folder and resource id.
        ObjectId alias = write(folderId, "site alias", new AliasResource(new ResourceReference(sid, folderId, link)))
                             .getResourceId();
        assertEquals(link, ResourceHelper.getAliasResource(alias).getTargetRef().getResourceId());

        // The copy keeps the link's content under a new name.
        ResourceInfo copy = ResourceHelper.copyResource(link, folderId, "site copy.url", false);
        assertEquals("http://example.org/page", ResourceHelper.getDestinationURLFromURLResource(copy.getResourceId()));
        ResourceHelper.moveResource(copy.getResourceId(), rootId, false);
        assertEquals(rootId, ProjectManager.getParentId(copy.getResourceId()));

        // setResourceInfo takes both the old and the new info; the clone keeps the id, so only the
        // name changes.
        ResourceInfo renamed = (ResourceInfo) copy.clone();
        renamed.setResourceName("renamed.url");
        ResourceHelper.setResourceInfo(rootId, copy.getResourceId(), copy, renamed, new Hashtable());
        assertEquals("renamed.url", ResourceHelper.getResourceInfo(copy.getResourceId()).getResourceName());
        ResourceHelper.deleteResource(rootId, copy.getResourceId(), false, new Hashtable());
        // After the delete, reading the info throws 39.
        assertEquals(39, assertThrows(ResioXcp.class, () -> ResourceHelper.getResourceInfo(copy.getResourceId())).getCode());
    }
}
