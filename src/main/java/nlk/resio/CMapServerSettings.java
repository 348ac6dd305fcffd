package nlk.resio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * The server's settings: a properties file (see conf/cmapserver.properties) with the root folder,
 * ports, server id and name, home folders directory, permission lists and mail settings.
 */
public class CMapServerSettings extends Properties {

  public CMapServerSettings() {
  }

  public CMapServerSettings(String fileName) throws IOException {
    try (InputStream in = new FileInputStream(fileName)) {
      load(in);
    }
  }

  /** The value as an int, or the default when it is not set. */
  public int getInt(String key, int defaultValue) {
    String value = getProperty(key);
    return value == null || value.trim().length() == 0 ? defaultValue : Integer.parseInt(value.trim());
  }

  /** A comma separated list, e.g. of permissions; empty when not set. */
  public Vector getList(String key) {
    Vector list = new Vector();
    String[] items = getProperty(key, "").split(",");
    for (int i = 0; i < items.length; i++) {
      if (items[i].trim().length() > 0) list.addElement(items[i].trim());
    }
    return list;
  }

  private static final long serialVersionUID = 1L;
}
