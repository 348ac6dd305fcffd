package nlk.util;

import java.io.File;
import java.net.URLConnection;

import nlk.base.MIMEType;

/** The type and the resource name of a file, from its name. */
public class MIMETypeFileInfoMapper {

  /** "application/cmap+xml" for .cxl, "x-cmap/x-storable" for .cmap, else as the JDK guesses. */
  public static MIMEType getMIMEType(File file) {
    String name = file.getName().toLowerCase();
    if (name.endsWith(".cxl")) return new MIMEType("application", "cmap+xml");
    if (name.endsWith(".cmap")) return new MIMEType("x-cmap", "x-storable");
    String type = URLConnection.guessContentTypeFromName(name);
    if (type == null) return new MIMEType("application", "octet-stream");
    int slash = type.indexOf('/');
    return new MIMEType(type.substring(0, slash), type.substring(slash + 1));
  }

  /** The file's name without its folders, and without the extension for a map. */
  public static String getResourceName(String filename, MIMEType mimeType) {
    String name = new File(filename).getName();
    int dot = name.lastIndexOf('.');
    if (dot > 0 && (mimeType.getMajorType().equals("x-cmap") || mimeType.getMinorType().equals("cmap+xml"))) {
      name = name.substring(0, dot);
    }
    return name;
  }
}
