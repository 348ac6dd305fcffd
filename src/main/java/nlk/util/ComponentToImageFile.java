package nlk.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Saves what a component paints, at its preferred size, as an image file. */
public class ComponentToImageFile {

  public static final int PNG = 0, JPEG = 1, GIF = 2, BMP = 3;
  private static final String[] FORMATS = {"png", "jpg", "gif", "bmp"};

  /** Writes the image in the type (PNG, JPEG, GIF, BMP). */
  public static void save(Component c, String fileName, int imageType) throws IOException {
    Dimension d = c.getPreferredSize();
    c.setSize(d);
    BufferedImage bi = new BufferedImage(Math.max(1, d.width), Math.max(1, d.height), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = bi.createGraphics();
    c.paint(g);
    g.dispose();
    String format = imageType >= 0 && imageType < FORMATS.length ? FORMATS[imageType] : FORMATS[0];
    if (!ImageIO.write(bi, format, new File(fileName))) throw new IOException("cannot write " + format);
  }
}
