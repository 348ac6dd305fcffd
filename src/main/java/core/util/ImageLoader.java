package core.util;

import core.exception.ImageNotFoundXcp;

import java.net.URL;

import javax.swing.ImageIcon;

/** Loads the images that lie beside a class: first in its package folder, then in images/ there. */
public class ImageLoader {

  public static ImageIcon getImageAsImageIcon(Object requester, String path)
      throws ImageNotFoundXcp {
    Class clazz = requester instanceof Class ? (Class) requester : requester.getClass();
    URL url = clazz.getResource(path);
    if (url == null) url = clazz.getResource("images/" + path);
    if (url == null) throw new ImageNotFoundXcp(path + " (beside " + clazz.getName() + ")");
    return new ImageIcon(url);
  }
}
