/*
 * Starts one shared server and RawClient in @BeforeAll, then each test builds folders with their
 * own access lists through ServerFixture. It calls RawClient as different accounts and checks
 * which calls succeed and which throw ResioXcp with a given code. The code helper turns an
 * expected failure into its numeric code so that the assertions compare plain integers. The tests
 * cover create rights by permission, reading and writing access lists in both forms, default lists
 * handed to new subfolders, reading a child through a parent that grants nothing, and the
 * home-folder calls that bind a credential to a folder and later move or drop it.
 */
package nlk.resio;

import static nlk.resio.ServerFixture.ADMIN;
import static nlk.resio.ServerFixture.ADMIN_PASSWORD;
import static nlk.resio.ServerFixture.folderInfo;
import static nlk.resio.ServerFixture.permissions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;

/** Folder access lists and home folders, through RawClient. */
class AccessControlTest {

    /**
     * Server id passed first to every RawClient call; set once in start and shared by all tests.
     */
    static ObjectId sid;
    static RawClient rc;

    @BeforeAll
    static void start() throws Exception {
        sid = ServerFixture.start();
        rc = ServerFixture.client();
    }

    /**
     * Runs the call, fails the test unless it throws ResioXcp, and returns that exception's code;
     * DirectoryUsersTest imports this helper as well.
     */
    static int code(Executable call) {
        return assertThrows(ResioXcp.class, call::run).getCode();
    }

    /**
     * A local functional interface so the lambdas may throw checked exceptions; code adapts it to
     * assertThrows through the method reference call::run.
     */
    interface Executable {
        void run() throws Throwable;
    }

    @Test
    void guestReadsButOnlyAdministratorsAndFolderMakersCreate() throws Exception {
        // guest may only read; the three added entries give boss every right and give maker and
        // asked folder making only.
        ProjectAclInfo acl = new ProjectAclInfo("guest", "guest", permissions("read"), false);
        acl.addEntry("boss", "boss-pw", permissions("admin"));
        acl.addEntry("maker", "maker-pw", permissions("add_folder"));
        acl.addEntry("asked", "asked-pw", permissions("add_folder"));
        ObjectId id = ServerFixture.folder("Guest reads", acl).getResourceId();
        // guest can list the new folder, which starts empty.
        assertEquals(0, rc.getFolderTOC(sid, id, null, null, "guest", "guest", null, null).size());
        // Read alone does not allow creating, so the guest's call throws 55.
        assertEquals(55, code(() -> rc.createFolder(sid, id, folderInfo("by guest"), null, "guest", "guest", null, null, null)));
        // A listed account with a wrong password gets the same code 55 as an account without the
        // right.
        assertEquals(55, code(() -> rc.createFolder(sid, id, folderInfo("wrong"), null, "boss", "nope", null, null, null)));
        rc.createFolder(sid, id, folderInfo("by boss"), null, "boss", "boss-pw", null, null, null);
        rc.createFolder(sid, id, folderInfo("by maker"), null, "maker", "maker-pw", null, null, null);
        // When the signed-in account is refused, RawClient can ask this helper for another
        // account; it answers with asked, which holds add_folder, and the count of three below
        // shows the create as guest then went through.
        ACLXcpHelper asker = new ACLXcpHelper("sign in") {
            public AccountPassword getAccountPassword(ObjectId serverId, ObjectId folderId) {
                return new AccountPassword("asked", "asked-pw");
            }
        };
        rc.createFolder(sid, id, folderInfo("after asking"), null, "guest", "guest", asker, null, null);
        // Three folders: by boss, by maker and after asking; the two refused creates added none.
        assertEquals(3, rc.getFolderTOC(sid, id, null, null, "guest", "guest", null, null).size());
    }

    @Test
    void setAccessListsSeeEffectivePermissionsAndDefaults() throws Exception {
        // Only boss2 is listed, so guest has no entry in this folder's own list.
        ProjectAclInfo acl = new ProjectAclInfo("boss2", "pw", permissions("admin"), false);
        ObjectId id = ServerFixture.folder("ACL info", acl).getResourceId();
        // Reading the list needs more than guest has here, so this throws 55.
        assertEquals(55, code(() -> rc.getProjectAclInfo(sid, id, "guest", "guest", null, null)));
        ProjectAclInfo read = rc.getProjectAclInfo(sid, id, "boss2", "pw", null, null);
        // Before inherit is set, the effective list has no guest entry at all.
        assertNull(rc.getEffectivePermissions(sid, id, null, "boss2", "pw", null, null)
                       ._projectAclInfo.getPermissionsForEntry("guest"));

        read.addEntry("reader", "r-pw", permissions("read"));
        // Once inherit is set, the effective list gains entries this folder's own list lacks:
        // guest with read and ADMIN with admin, as the assertions below show.
        read.setInherit(true);
        // A default list for folders later created inside this one; it grants only kid, as admin.
        read.setDefaultProjectAclInfo(1, new ProjectAclInfo("kid", "k-pw", permissions("admin"), false));
        rc.setProjectAclInfo(sid, id, read, "boss2", "pw", null, null);
        assertEquals(permissions("read"), rc.getProjectAclInfo(sid, id, "boss2", "pw", null, null)
                                              .getPermissionsForEntry("reader"));
        ProjectAclInfo effective = rc.getEffectivePermissions(sid, id, null, "boss2", "pw", null, null)._projectAclInfo;
        assertEquals(permissions("read"), effective.getPermissionsForEntry("guest"));
        assertEquals(permissions("admin"), effective.getPermissionsForEntry(ADMIN));

        // guest may read the default list even though it was refused this folder's own list above.
        assertEquals(permissions("admin"), rc.getDefaultProjectAclInfo(sid, id, "guest", "guest", null, null)
                                               .getPermissionsForEntry("kid"));
        // The effective permissions for a new folder come from the default list, so kid has admin
        // there.
        assertEquals(permissions("admin"), rc.getEffectivePermissionsForNewFolder(sid, id, null, "boss2", "pw", null, null)
                                               ._projectAclInfo.getPermissionsForEntry("kid"));
        // Created without a list of its own, the child takes the default one.
        ObjectId child = rc.createFolder(sid, id, folderInfo("child"), null, "boss2", "pw", null, null, null).getResourceId();
        // boss2 is not in the default list, so it cannot read the child's list, while kid can.
        assertEquals(55, code(() -> rc.getProjectAclInfo(sid, child, "boss2", "pw", null, null)));
        assertEquals(permissions("admin"), rc.getProjectAclInfo(sid, child, "kid", "k-pw", null, null)
                                               .getPermissionsForEntry("kid"));
    }

    @Test
    void setTheOlderFormOfAnAccessList() throws Exception {
        ObjectId id = ServerFixture.folder("Old ACL", new ProjectAclInfo("boss3", "pw", permissions("admin"), false))
                                   .getResourceId();
        // getProjectACL wraps its result; getReturnValue gives the ProjectACL, keyed by account
        // name as the put below shows.
        ProjectACL acl = (ProjectACL) rc.getProjectACL(sid, id, "boss3", "pw", null, null).getReturnValue();
        acl.put("newcomer", permissions("read"));
        // In the older form the passwords travel apart from the list, as AccountPassword elements
        // of a raw Vector.
        Vector passwords = new Vector();
        passwords.addElement(new AccountPassword("newcomer", "n-pw"));
        rc.setProjectACL(sid, id, acl, "boss3", "pw", null, passwords, null);
        // No assertion: the listing passing without an exception shows that newcomer can read with
        // n-pw.
        rc.getFolderTOC(sid, id, null, null, "newcomer", "n-pw", null, null);
        // Saving the older form keeps the existing boss3 entry with its admin right.
        assertEquals(permissions("admin"), rc.getProjectAclInfo(sid, id, "boss3", "pw", null, null)
                                               .getPermissionsForEntry("boss3"));
    }

    @Test
    void readASubfolderThatTheParentHidesFromTheCaller() throws Exception {
        ObjectId parent = ServerFixture.folder("Hidden parent", new ProjectAclInfo("boss4", "pw", permissions("admin"), false))
                                       .getResourceId();
        ProjectAclInfo acl = new ProjectAclInfo("boss4", "pw", permissions("admin"), false);
        acl.addEntry("only-child", "c-pw", permissions("read"));
        // The child's list, given at creation, adds only-child, whom the parent does not list.
        ObjectId child = rc.createFolder(sid, parent, folderInfo("open child"), acl, "boss4", "pw", null, null, null)
                           .getResourceId();
        // only-child reads the child's info through the parent's id even though the parent grants
        // it nothing.
        assertEquals("open child", rc.getResourceInfo(sid, parent, child, "only-child", "c-pw", null, null).getResourceName());
    }

    @Test
    void homeFolders() throws Exception {
        ObjectId dir = rc.getServerDefaultHomeFoldersDirectoryId(sid, "guest", "guest", null, null);
        assertEquals("home-folders-directory", dir.toString());
        // Creates the default home folder for credential cred-ann as ann; false here, and true in
        // the last test, decide whether an existing home folder for the credential is replaced.
        Vector made = rc.createDefaultUserHomeFolder(sid, dir, folderInfo("ann"), null, "cred-ann", false, "ann", "ann-pw",
                                                     null, null, null);
        // Element 0 of the reply is the new home folder, whose id is the credential string itself.
        ResourceInfo home = (ResourceInfo) made.elementAt(0);
        assertEquals("cred-ann", home.getResourceId().toString());
        ProjectAclInfo acl = rc.getProjectAclInfo(sid, home.getResourceId(), ADMIN, ADMIN_PASSWORD, null, null);
        // A new home folder grants its account read, add_modify_delete_resources and add_folder,
        // and grants guest read.
        assertEquals(permissions("read", "add_modify_delete_resources", "add_folder"), acl.getPermissionsForEntry("ann"));
        assertEquals(permissions("read"), acl.getPermissionsForEntry("guest"));
        Vector path = rc.getUserHomeFolderPath(sid, "cred-ann", "guest", "guest", null, null);
        // Element 1 of the path is the home-folders directory that holds the home folder.
        assertEquals(dir, ((ResourceInfo) path.elementAt(1)).getResourceId());

        // ann holds only add_modify_delete_resources on this other folder, which is enough for the
        // move below.
        ObjectId other = ServerFixture.folder("ann's other", new ProjectAclInfo("ann", "ann-pw",
            permissions("add_modify_delete_resources"), false)).getResourceId();
        // Moves cred-ann onto the other folder: element 0 is that folder, now with the credential
        // as its id, and element 2 is the former home folder under an id that is no longer the
        // credential.
        Vector set = rc.setUserHomeFolder(sid, other, "cred-ann", true, "ann", "ann-pw", null, null);
        assertEquals("ann's other", ((ResourceInfo) set.elementAt(0)).getResourceName());
        assertEquals("cred-ann", ((ResourceInfo) set.elementAt(0)).getResourceId().toString());
        assertNotEquals("cred-ann", ((ResourceInfo) set.elementAt(2)).getResourceId().toString());
        // The new home folder lists only ann, so guest is refused the path with 55.
        assertEquals(55, code(() -> rc.getUserHomeFolderPath(sid, "cred-ann", "guest", "guest", null, null)));
        // Unsetting gives the folder an id other than the credential, after which the path lookup
        // throws 39, the code the other tests get for a deleted resource.
        Vector unset = rc.unsetUserHomeFolder(sid, "cred-ann", "ann", "ann-pw", null, null);
        assertNotEquals("cred-ann", ((ResourceInfo) unset.elementAt(0)).getResourceId().toString());
        assertEquals(39, code(() -> rc.getUserHomeFolderPath(sid, "cred-ann", "guest", "guest", null, null)));
    }

    @Test
    void replaceAHomeFolderWithFolderMakingRightsOnly() throws Exception {
        ObjectId dir = rc.getServerDefaultHomeFoldersDirectoryId(sid, "guest", "guest", null, null);
        ProjectAclInfo dirAcl = rc.getProjectAclInfo(sid, dir, ADMIN, ADMIN_PASSWORD, null, null);
        // keeper gets rights on the home-folders directory itself so it may create home folders
        // there; the directory's list is read and written back as ADMIN.
        dirAcl.addEntry("keeper", "k-pw", permissions("add_modify_delete_resources", "add_folder"));
        rc.setProjectAclInfo(sid, dir, dirAcl, ADMIN, ADMIN_PASSWORD, null, null);
        rc.createDefaultUserHomeFolder(sid, dir, folderInfo("keep 1"), null, "cred-keep", false, "keeper", "k-pw",
                                       null, null, null);
        // Passing true for the same credential replaces keep 1: the reply lists the new folder at
        // element 0 and the replaced one at element 2, as setUserHomeFolder does.
        Vector made = rc.createDefaultUserHomeFolder(sid, dir, folderInfo("keep 2"), null, "cred-keep", true, "keeper",
                                                     "k-pw", null, null, null);
        assertEquals("keep 2", ((ResourceInfo) made.elementAt(0)).getResourceName());
        assertEquals("keep 1", ((ResourceInfo) made.elementAt(2)).getResourceName());
    }
}
