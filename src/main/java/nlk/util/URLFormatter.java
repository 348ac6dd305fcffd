package nlk.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import nlk.base.ObjectId;
import nlk.base.ResourceLink;

/** The web addresses of resources on the servers the client knows (FolderFetcher's base URLs). */
public class URLFormatter {

  /** The address of a resource on a known server, its file name added; null if not known. */
  public static String generateURLIfKnown(ObjectId serverId, ObjectId resourceId, Object fileName) {
    String base = serverId == null || resourceId == null ? "" : FolderFetcher.getServerBaseURL(serverId);
    if (base.length() == 0) return null;
    return base + resourceId
        + (fileName == null ? "" : "&name=" + URLEncoder.encode(fileName.toString(), StandardCharsets.UTF_8));
  }

  /** The file name the linked resource had, else the link's name. */
  public static String getResourceFilenameFromResourceLink(ResourceLink rl) {
    return rl.getCachedResourceName() != null ? rl.getCachedResourceName() : rl.getResourceName();
  }
}
