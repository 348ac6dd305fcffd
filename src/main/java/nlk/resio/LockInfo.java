package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/** Who holds an edit lock (the client's id) and the locked resource's info when it was locked. */
public class LockInfo implements Serializable {

    private ObjectId _clientId;
    private ResourceInfo _resourceInfo;

    public ObjectId getClientId() {
        return _clientId;
    }

    public void setClientId(ObjectId clientId) {
        _clientId = clientId;
    }

    public ResourceInfo getResourceInfo() {
        return _resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        _resourceInfo = resourceInfo;
    }

    private static final long serialVersionUID = 1L;
}
