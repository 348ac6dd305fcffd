package nlk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

import nlk.base.ExtImageIcon;

/**
 * The icons and names of the kinds of resources, by MIME type: an icon named for the whole type,
 * else for its major type, else the plain resource icon. The kinds are the types of folders
 * ("x-nlk-project/..."), of resources, and of resource groups ("rg:" and a type or major type,
 * shown with the icon of that type). The images lie in nlk/util/images.
 */
public class IconMapper {

  /** MIME type or major type, the name of its image, and the name the user sees (if it is offered). */
  private static final String[][] ICONS = {
    {"x-nlk-project/x-binary", "folder.gif", "Folder"},
    {"x-nlk-project/x-nlk-knowledgemodel", "km.gif", "Knowledge Model"},
    {"x-nlk-project", "folder.gif", null}, {"x-cmap", "cmap.gif", null}, {"image", "image.gif", null},
    {"x-cmap/x-storable", "cmap.gif", "Concept Map"},
    {"text/x-url", "url.gif", "Web Address"},
    {"image/jpeg", "image.gif", "JPEG Image"},
    {"image/x-png", "image.gif", "PNG Image"},
    {"image/gif", "image.gif", "GIF Image"},
    {"text/plain", "resource.gif", "Text"},
    {"text/html", "resource.gif", "Web Page"},
    {"x-cdt/x-mbx", "dt.gif", "Discussion Thread"},
    {"x-unknown/x-unknown", "resource.gif", "Other"},
    {"rg:x-cmap/x-storable", null, "Concept Maps"},
    {"rg:text/x-url", null, "Web Addresses"},
    {"rg:image", null, "Images"},
    {"rg:text/plain", null, "Text"},
    {"rg:text/html", null, "Text and Images"},
    {"rg:audio", null, "Audio"},
    {"rg:video", null, "Video"},
    {"rg:x-cdt/x-mbx", null, "Discussion Threads"},
    {"rg:x-unknown/x-unknown", null, "Other"}
  };

  /** Image name to its icon, once loaded. */
  private static final Hashtable _icons = new Hashtable();

  /** The icon of a resource of the MIME type (a MIMEType, or its text), or of a resource group. */
  public static synchronized ExtImageIcon getAssociatedIcon(Object key) {
    String type = key.toString();
    if (type.startsWith("rg:")) type = type.substring(3);
    String major = type.indexOf('/') < 0 ? type : type.substring(0, type.indexOf('/'));
    String name = findImage(type);
    if (name == null) name = findImage(major);
    return loadIcon(name == null ? "resource.gif" : name);
  }

  public static Icon getAssociatedIcon(String majorType, String minorType) {
    return getAssociatedIcon(majorType + "/" + minorType);
  }

  public static Icon getHomeFolderIcon() {
    return loadIcon("homefolder.gif");
  }

  public static Icon getRootMapIcon() {
    return loadIcon("rootmap.gif");
  }

  /** The types a folder may have. */
  public static Enumeration getFolderKeys() {
    return keys("x-nlk-project/");
  }

  /** The types a resource (not a folder) may have. */
  public static Enumeration getRegularKeys() {
    return keys(null);
  }

  /** The kinds of resource groups ("rg:" keys). */
  public static Enumeration getResourceGroupKeys() {
    return keys("rg:");
  }

  /** The name the user sees for the key; the key itself when it has none. */
  public static String getUserFriendlyName(String key) {
    for (int i = 0; i < ICONS.length; i++) {
      if (ICONS[i][0].equals(key) && ICONS[i][2] != null) return ICONS[i][2];
    }
    return key;
  }

  /** The keys offered to the user that begin with the prefix; with none, those of resources. */
  private static Enumeration keys(String prefix) {
    Vector keys = new Vector();
    for (int i = 0; i < ICONS.length; i++) {
      String key = ICONS[i][0];
      boolean resource = !key.startsWith("x-nlk-project/") && !key.startsWith("rg:");
      if (ICONS[i][2] != null && (prefix == null ? resource : key.startsWith(prefix))) keys.addElement(key);
    }
    return keys.elements();
  }

  private static synchronized ExtImageIcon loadIcon(String name) {
    ExtImageIcon icon = (ExtImageIcon) _icons.get(name);
    if (icon == null) {
      try (InputStream in = IconMapper.class.getResourceAsStream("images/" + name)) {
        icon = new ExtImageIcon(in.readAllBytes());
      }
      catch (IOException xcp) {
        throw new IllegalStateException("cannot read the icon " + name, xcp);
      }
      _icons.put(name, icon);
    }
    return icon;
  }

  private static String findImage(String type) {
    for (int i = 0; i < ICONS.length; i++) {
      if (ICONS[i][0].equals(type)) return ICONS[i][1];
    }
    return null;
  }
}
