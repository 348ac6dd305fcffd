package nlk.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.RawClient;

/**
 * Reads one part of a stored resource. The server hands it out with a token that names the open
 * part; its bytes come from the server in this program when it holds the token, else through
 * RawClient from the server the resource info was cached from. Reading the whole part releases
 * the token. The readers of the resource's other parts (thumbnail, html ...) come with it.
 */
public class ResourceReader implements Serializable {

  /** The classes a stored map may hold: this program's and the Java types they are made of. */
  public static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config.createFilter(
      "nlk.**;java.lang.*;java.util.*;java.awt.*;javax.swing.ImageIcon*;!*");

  private final ResourceInfo _info;
  private final ObjectId _tokenId;
  private String _urlString;
  private final Hashtable _secondaryReaders;
  private transient byte[] _bytes;

  public ResourceReader(ResourceInfo info, ObjectId tokenId, String urlString,
                        Hashtable secondaryReaders) {
    _info = info;
    _tokenId = tokenId;
    _urlString = urlString;
    _secondaryReaders = secondaryReaders;
  }

  public ResourceInfo getResourceInfo() {
    return _info;
  }

  public ObjectId getTokenId() {
    return _tokenId;
  }

  /** Part name to the ResourceReader of that part. */
  public Hashtable getSecondaryResourceReaders() throws ResioXcp {
    return _secondaryReaders;
  }

  /** Where a web browser reads the resource. */
  public URL getURLToResource() throws MalformedURLException {
    return new URL(_urlString);
  }

  public void setURLString(String urlString) {
    _urlString = urlString;
  }

  public InputStream getInputStream() throws ResioXcp {
    return new ByteArrayInputStream(getBytes());
  }

  /** The stored object when the part holds a serialized one (a map, an alias ...), else its bytes. */
  public Object readResource() throws ResioXcp, IOException, ClassNotFoundException {
    byte[] bytes = getBytes();
    if (bytes.length < 2 || (bytes[0] & 0xff) != 0xac || (bytes[1] & 0xff) != 0xed) return bytes;
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      in.setObjectInputFilter(CLASS_FILTER);
      return in.readObject();
    }
  }

  private synchronized byte[] getBytes() throws ResioXcp {
    if (_bytes != null) return _bytes;
    PrivServer server = PrivServer.getPrivServer();
    if (server != null && server.getResourceToken(_tokenId) != null) {
      _bytes = server.readResourceBytes(_tokenId);
      server.releaseResourceToken(_tokenId);
    }
    else {
      ObjectId serverId = _info.getCachedServerId();
      _bytes = RawClient.getInstance().readResourceBytes(serverId, _tokenId);
      RawClient.getInstance().releaseResourceToken(serverId, _tokenId);
    }
    return _bytes;
  }

  private static final long serialVersionUID = 1L;
}
