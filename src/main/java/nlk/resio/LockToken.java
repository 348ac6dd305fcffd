package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * An edit lock on a resource, handed to the client that holds it. A restricted lock lets its
 * holder annotate the resource only.
 */
public class LockToken implements Serializable {

    private final ObjectId _tokenId = new ObjectId();
    private final ObjectId _serverId;
    private final ObjectId _resourceId;
    private final LockInfo _lockInfo;
    private boolean _restricted;

    public LockToken(ObjectId serverId, ObjectId resourceId, LockInfo lockInfo) {
        _serverId = serverId;
        _resourceId = resourceId;
        _lockInfo = lockInfo;
    }

    public ObjectId getServerId() {
        return _serverId;
    }

    public ObjectId getResourceId() {
        return _resourceId;
    }

    public LockInfo getLockInfo() {
        return _lockInfo;
    }

    public void setRestricted() {
        _restricted = true;
    }

    /** The same lock: a copy the client sent back equals the server's. */
    public boolean equals(Object o) {
        return o instanceof LockToken && _tokenId.equals(((LockToken) o)._tokenId);
    }

    public int hashCode() {
        return _tokenId.hashCode();
    }

    public String toString() {
        return "LockToken " + _tokenId + " on " + _resourceId + (_restricted ? " (restricted)" : "");
    }

    private static final long serialVersionUID = 1L;
}
