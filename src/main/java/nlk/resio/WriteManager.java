/*
 * Keeps each begun write in a static table keyed by its WriteToken until a done* call takes it out
 * and stores its parts under the resource's id. writePart turns each part into bytes at once and
 * holds them in memory, so nothing reaches the disk before done*. A later writePart with the same
 * part name replaces the earlier bytes. The order of calls must be begin*, any number of
 * writePart, then one done*; the file writes, the part deletions and the info update all run under
 * the ProjectManager class lock, and the timing and byte count go to SharedInfo after the lock is
 * released.
 */
package nlk.resio;

import edu.uwf.utils.SharedInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ExtDate;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Writes resources a part at a time. begin* gives a WriteToken, writePart keeps each part, and
 * done* stores them all at once: the principal part ("cmap", "" or null) as the resource's file,
 * the others beside it. A part's data is stored as its bytes (byte[] or a stream) or serialized.
 */
public class WriteManager {

    /** WriteToken to its PendingWrite. */
    private static final Hashtable _writes = new Hashtable();

    private static class PendingWrite {
        ObjectId _folderId;
        ResourceInfo _info;
        /** The resource replaced, or null for a write. */
        ObjectId _replacedId;
        /** Part name ("" for the principal part) to its bytes. */
        Hashtable _parts = new Hashtable();
        /**
         * Set when begin builds the entry, so the time sent to SharedInfo runs from begin* to the
         * end of done*, including the client's pauses between parts.
         */
        long _start = System.currentTimeMillis();
    }

    public static WriteToken beginWritingResource(ObjectId folderId, ResourceInfo info)
        throws ResioXcp {
        return beginWritingResource(folderId, info, null);
    }

    /** Begins writing the info's resource into the folder; containsEmptyCmap is not needed. */
    public static WriteToken beginWritingResource(ObjectId folderId, ResourceInfo info,
                                                  Boolean containsEmptyCmap) throws ResioXcp {
        // The project itself is not kept; if getProject throws, the begin ends before any token is
        // made or put in the table.
        ProjectManager.getProject(folderId);
        return begin(folderId, info, null);
    }

    /** Begins replacing the resource replacedId, which keeps its id; containsEmptyCmap is not needed. */
    public static WriteToken beginReplacingResource(ResourceInfo info, ObjectId replacedId,
                                                    Boolean containsEmptyCmap) throws ResioXcp {
        // The pending write's folder is the replaced resource's parent, so done can add the info
        // to that folder if it is not already entered there.
        return begin(ProjectManager.getParentId(replacedId), info, replacedId);
    }

    private static WriteToken begin(ObjectId folderId, ResourceInfo info, ObjectId replacedId)
        throws ResioXcp {
        // Rejected here because getResourceId and done both read write._info without a null check.
        if (info == null) throw new ResioXcp(ResioXcp.UNEXPECTED, "no resource info");
        PendingWrite write = new PendingWrite();
        write._folderId = folderId;
        write._info = info;
        write._replacedId = replacedId;
        // Each token gets a fresh ObjectId, and WriteToken's equals and hashCode go by it, so a
        // token that comes back from a client as a serialized copy still finds this entry.
        WriteToken token = new WriteToken();
        _writes.put(token, write);
        return token;
    }

    public static void writePart(WriteToken token, String partName, String mimeType, Object data)
        throws ResioXcp {
        // Every principal name is kept under the single key "", so repeated principal writes
        // overwrite one entry and done can find that part by its empty name. A stream is read to
        // its end during this call, not later.
        pending(token)._parts.put(ProjectManager.isPrincipalPart(partName) ? "" : partName, toBytes(data));
    }

    public static ResourceInfo doneWritingResource(WriteToken token, Hashtable partsToDelete)
        throws ResioXcp {
        return done(token, partsToDelete);
    }

    public static ResourceInfo doneReplacingResource(WriteToken token, Hashtable partsToDelete)
        throws ResioXcp {
        return done(token, partsToDelete);
    }

    /** The id the written resource has, null for an unknown token. */
    public static ObjectId getResourceId(WriteToken token) {
        PendingWrite write = (PendingWrite) _writes.get(token);
        if (write == null) return null;
        return write._replacedId != null ? write._replacedId : write._info.getResourceId();
    }

    private static ResourceInfo done(WriteToken token, Hashtable partsToDelete) throws ResioXcp {
        // pending throws for an unknown token, so the getResourceId call below cannot return null
        // here.
        PendingWrite write = pending(token);
        ObjectId id = getResourceId(token);
        // The entry goes before any file is written, so if a write below fails the token is
        // already gone and a new begin* is needed.
        _writes.remove(token);
        ResourceInfo info = write._info;
        info.setNewResourceId(id);
        int numBytes = 0;
        synchronized (ProjectManager.class) {
            if (ProjectManager.isFolder(id)) throw new ResioXcp(26, id + " is a folder");
            // A new resource has no parent yet and is entered in the pending folder; a replaced
            // one already has a parent and stays where it is.
            if (ProjectManager.getParentIdNoXcp(id) == null) {
                ProjectManager.addResourceInfoToFolder(write._folderId, info);
            }
            try {
                for (Enumeration en = write._parts.keys(); en.hasMoreElements();) {
                    String partName = (String) en.nextElement();
                    byte[] bytes = (byte[]) write._parts.get(partName);
                    File file = ProjectManager.getPartFile(id, partName);
                    // FileOutputStream empties an existing file first, so a part written again
                    // loses all of its old bytes.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    numBytes += bytes.length;
                    // Only the principal part sets the resource size, while numBytes counts every
                    // part: a 1000-byte principal part and a 200-byte other part give size 1000
                    // and 1200 bytes in the stats.
                    if (partName.length() == 0) info.setResourceSize(bytes.length);
                }
            }
            catch (IOException xcp) {
                // Files written before the failure stay on disk; the deletions, the modified time
                // and the info update below are not reached.
                throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot write " + id);
            }
            // Only the keys of partsToDelete are read, and it must not be null. A principal name
            // is skipped, so the resource's own file is never deleted here.
            for (Enumeration en = partsToDelete.keys(); en.hasMoreElements();) {
                String partName = (String) en.nextElement();
                if (!ProjectManager.isPrincipalPart(partName)) ProjectManager.getPartFile(id, partName).delete();
            }
            info.setTimeResourceModified(new ExtDate());
            ProjectManager.setResourceInfo(id, info);
        }
        SharedInfo.setWriteStats(System.currentTimeMillis() - write._start, numBytes);
        return info;
    }

    private static PendingWrite pending(WriteToken token) throws ResioXcp {
        // A null token gets the same error as an unknown one, since Hashtable.get(null) would
        // throw NullPointerException.
        PendingWrite write = token == null ? null : (PendingWrite) _writes.get(token);
        if (write == null) throw new ResioXcp(39, "no write for " + token);
        return write;
    }

    static byte[] toBytes(Object data) throws ResioXcp {
        try {
            // The caller's array itself is stored, so changing it before done* changes what gets
            // written.
            if (data instanceof byte[]) return (byte[]) data;
            if (data instanceof InputStream) return ((InputStream) data).readAllBytes();
            // Anything else, null included, is Java-serialized; an object that is not Serializable
            // makes writeObject throw, which becomes the ResioXcp below.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(data);
            }
            return bytes.toByteArray();
        }
        catch (IOException xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot store the part");
        }
    }
}
