package nlk.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ResourceLink;

/**
 * The web addresses of resources on the servers the client knows: a server's resources are read
 * at "&lt;base&gt;servlet/SBReadResourceServlet?rid=&lt;id&gt;", base being "http://host:webport/".
 */
public class URLFormatter {

  private static final Hashtable _htServerURLs = new Hashtable();

  /** Makes a server known by the base address of its web port. */
  public static void registerServer(ObjectId serverId, String baseURL) {
    _htServerURLs.put(serverId, baseURL.endsWith("/") ? baseURL : baseURL + "/");
  }

  /** The address of a resource on a known server, its file name added; null if not known. */
  public static String generateURLIfKnown(ObjectId serverId, ObjectId resourceId, Object fileName) {
    String base = serverId == null || resourceId == null ? null : (String) _htServerURLs.get(serverId);
    if (base == null) return null;
    return base + "servlet/SBReadResourceServlet?rid=" + resourceId
        + (fileName == null ? "" : "&name=" + URLEncoder.encode(fileName.toString(), StandardCharsets.UTF_8));
  }

  /** The file name the linked resource had, else the link's name. */
  public static String getResourceFilenameFromResourceLink(ResourceLink rl) {
    return rl.getCachedResourceName() != null ? rl.getCachedResourceName() : rl.getResourceName();
  }
}
