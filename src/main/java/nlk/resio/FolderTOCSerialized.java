package nlk.resio;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/** A folder's listing made anew, not from the cache: copies of its infos, filtered. */
public class FolderTOCSerialized extends Vector {

    public FolderTOCSerialized(ObjectId folderId, Vector filter, int capacityIncrement, boolean filtered)
        throws ResioXcp {
        super(10, capacityIncrement);
        addAll(ProjectManager.getFolderTOC(folderId, filtered ? filter : null));
    }

    private static final long serialVersionUID = 1L;
}
