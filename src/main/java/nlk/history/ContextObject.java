package nlk.history;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/** One map of the history, known by its resource info; its id is the map's resource id. */
public class ContextObject {

    public ContextObject(ResourceInfo ri) {
	_resourceInfo = ri;
    }

    public ResourceInfo getResourceInfo() {
	return _resourceInfo;
    }

    public ObjectId getId() {
	return _resourceInfo.getResourceId();
    }

    private ResourceInfo _resourceInfo;
}
