/*
 * Acts as two clients, A and B, against one server by switching client.id in CMapSettings before
 * each call, and checks full locks on one resource. It covers refusal while another client holds
 * the lock, release, transfer with the poll that delivers it, taking the lock again after a wait,
 * and that a token taken before that no longer frees the lock. lock asks for the lock as ADMIN, so
 * only the client id differs between the two sides.
 */
package nlk.resio;

import static nlk.resio.ServerFixture.ADMIN;
import static nlk.resio.ServerFixture.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.util.CMapSettings;

/** Edit locks of two clients (their ids switched in the client's settings). */
class LockTest {

    static ObjectId sid;
    static RawClient rc;
    /**
     * Two fixed client ids, compared with the holder named in refused lock requests.
     */
    static final ObjectId A = new ObjectId();
    static final ObjectId B = new ObjectId();

    @BeforeAll
    static void start() throws Exception {
        sid = ServerFixture.start();
        rc = ServerFixture.client();
    }

    /** Acts as the client from now on. */
    static void as(ObjectId client) {
        // The setting stays in effect for every later call until as is called again.
        CMapSettings.getCMapSettings().put("client.id", client);
    }

    static LockToken lock(ObjectId folderId, ObjectId id) throws Exception {
        // Asks for a FULL_LOCK with a fresh LockInfo; a refusal throws ResourceAlreadyLockedXcp
        // naming the holder.
        return rc.getResourceLock(sid, folderId, id, 0L, new LockInfo(), ADMIN, ADMIN_PASSWORD, "FULL_LOCK", null, null);
    }

    @Test
    void lockReleaseTransferAndTakeOver() throws Exception {
        ObjectId folderId = ResourceServiceTest.folder("Locks");
        ResourceInfo info = new ResourceInfo("locked.txt", "", ADMIN, ADMIN, new MIMEType("text", "plain"));
        as(A);
        // Creating with a lock returns a token for the new resource's id, and no file for the
        // resource exists yet.
        LockToken lockA = rc.createResourceAndGetLock(sid, folderId, info, new LockInfo(), ADMIN, ADMIN_PASSWORD, null, null);
        ObjectId id = lockA.getResourceId();
        assertEquals(info.getResourceId(), id);
        assertFalse(ProjectManager.resourceFileExists(id));

        as(B);
        assertEquals(A, assertThrows(ResourceAlreadyLockedXcp.class, () -> lock(folderId, id)).getLockInfo().getClientId());
        as(A);
        rc.releaseResourceLock(sid, lockA, null);
        as(B);
        LockToken lockB = lock(folderId, id);
        // B hands its lock to A; A's poll takes up the transfer, after which B is refused and sees
        // A as holder.
        rc.transferResourceLock(sid, lockB, A);
        as(A);
        rc.pollForMessages(sid, null);
        as(B);
        assertEquals(A, assertThrows(ResourceAlreadyLockedXcp.class, () -> lock(folderId, id)).getLockInfo().getClientId());
        Thread.sleep(1500);
        // After the wait, B gets the lock again and is named as its holder.
        LockToken lockB2 = lock(folderId, id);
        assertEquals(B, lockB2.getLockInfo().getClientId());

        // B's copy no longer releases the lock that A took over after the time-out
        Thread.sleep(1500);
        as(A);
        LockToken lockA2 = lock(folderId, id);
        as(B);
        rc.releaseResourceLock(sid, lockB2, null);
        // A third client id checks who holds the lock.
        as(new ObjectId());
        assertEquals(A, assertThrows(ResourceAlreadyLockedXcp.class, () -> lock(folderId, id)).getLockInfo().getClientId());
        as(A);
        rc.releaseResourceLock(sid, lockA2, null);
        // After A's own release a new client can lock.
        as(new ObjectId());
        lock(folderId, id);
    }
}
