package nlk.resio;

import java.util.Hashtable;
import java.util.Objects;

import nlk.base.ObjectId;
import nlk.exception.DuplicateElementXcp;

/**
 * The edit locks a server has handed out, one at most a resource, and the last time each client
 * polled. A client that has not polled for the time-out may lose its locks to another client.
 */
public class ResourceLockManager {

    private final long _timeout;
    /** "serverId resourceId" to its LockToken. */
    private final Hashtable _locks = new Hashtable();
    /** Client id to the time (Long, ms) it last polled or locked. */
    private final Hashtable _pollTimes = new Hashtable();

    /** timeout: the milliseconds after its last poll that a client's locks may be taken over. */
    public ResourceLockManager(long timeout) {
        _timeout = timeout;
    }

    public synchronized LockToken getLock(ObjectId serverId, ObjectId resourceId) {
        return (LockToken) _locks.get(serverId + " " + resourceId);
    }

    public synchronized LockToken createLock(ObjectId serverId, ObjectId resourceId, LockInfo lockInfo)
        throws DuplicateElementXcp {
        if (getLock(serverId, resourceId) != null) throw new DuplicateElementXcp(resourceId.toString());
        LockToken lock = new LockToken(serverId, resourceId, lockInfo);
        _locks.put(serverId + " " + resourceId, lock);
        updatePollTime(lockInfo.getClientId());
        return lock;
    }

    /** Gives the lock to another client. */
    public synchronized void transferLock(LockToken lock, ObjectId clientId) {
        lock.getLockInfo().setClientId(clientId);
        updatePollTime(clientId);
    }

    /**
     * Removes the lock when the copy comes from its present holder; returns it, or null when it
     * was gone already or has gone to another client since.
     */
    public synchronized LockToken removeLock(LockToken lock) {
        LockToken held = getLock(lock.getServerId(), lock.getResourceId());
        if (!lock.equals(held)
            || !Objects.equals(lock.getLockInfo().getClientId(), held.getLockInfo().getClientId())) return null;
        return (LockToken) _locks.remove(lock.getServerId() + " " + lock.getResourceId());
    }

    /** True when the client has not polled within the time-out. */
    public synchronized boolean timedOut(ObjectId clientId) {
        Long time = clientId == null ? null : (Long) _pollTimes.get(clientId);
        return time == null || System.currentTimeMillis() - time.longValue() > _timeout;
    }

    public synchronized void updatePollTime(ObjectId clientId) {
        if (clientId != null) _pollTimes.put(clientId, Long.valueOf(System.currentTimeMillis()));
    }
}
