package nlk.resio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import nlk.base.ObjectId;

/** An open part of a stored resource: its file, and where the next read or write starts. */
public class ResourceToken {

    private final ObjectId _tokenId = new ObjectId();
    private final File _file;
    private final ObjectId _folderId;
    private final ObjectId _resourceId;
    private final String _partName;
    private long _position;

    public ResourceToken(File file, ObjectId folderId, ObjectId resourceId, String partName) {
        _file = file;
        _folderId = folderId;
        _resourceId = resourceId;
        _partName = partName;
    }

    public ObjectId getTokenId() {
        return _tokenId;
    }

    public ObjectId getFolderId() {
        return _folderId;
    }

    public ObjectId getResourceId() {
        return _resourceId;
    }

    public String getPartName() {
        return _partName;
    }

    /** The next bytes, at most len of them (all that are left for len < 0); none at the end. */
    public synchronized byte[] read(int len) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(_file, "r")) {
            long left = Math.max(0, file.length() - _position);
            byte[] bytes = new byte[(int) (len < 0 ? left : Math.min(len, left))];
            file.seek(_position);
            file.readFully(bytes);
            _position += bytes.length;
            return bytes;
        }
    }

    public synchronized void write(byte[] bytes, int offset, int len) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(_file, "rw")) {
            file.seek(_position);
            file.write(bytes, offset, len);
            _position += len;
        }
    }

    public long length() {
        return _file.length();
    }
}
