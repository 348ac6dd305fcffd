package nlk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import nlk.base.ExtImageIcon;

/**
 * The icons of the kinds of resources, by MIME type: an icon named for the whole type, else for
 * its major type, else the plain resource icon. The images lie in nlk/util/images.
 */
public class IconMapper {

  /** MIME type or major type to the name of its image. */
  private static final String[][] ICONS = {
    {"x-nlk-project", "folder.gif"}, {"x-cmap", "cmap.gif"}, {"text/x-url", "url.gif"},
    {"image", "image.gif"}
  };

  /** Image name to its icon, once loaded. */
  private static final Hashtable _icons = new Hashtable();

  /** The icon of a resource of the MIME type (a MIMEType, or its text). */
  public static synchronized ExtImageIcon getAssociatedIcon(Object key) {
    String type = key.toString();
    String major = type.indexOf('/') < 0 ? type : type.substring(0, type.indexOf('/'));
    String name = findImage(type);
    if (name == null) name = findImage(major);
    if (name == null) name = "resource.gif";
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
