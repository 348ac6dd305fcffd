package us.quadenia.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Reads and writes images through the JDK's image readers and writers. */
public class ImageUtils {

  /** The image the stream holds (the stream is closed), or null when it holds none that is known. */
  public static BufferedImage loadImage(InputStream in) {
    try (InputStream is = in) {
      return ImageIO.read(is);
    }
    catch (IOException xcp) {
      xcp.printStackTrace();
      return null;
    }
  }

  /** Writes the image to the file in the format of the extension ("png", "jpg", ...). */
  public void saveImage(String path, BufferedImage image, String ext) throws FileNotFoundException {
    try {
      if (!ImageIO.write(image, ext, new File(path))) throw new IOException("no " + ext + " writer");
    }
    catch (IOException xcp) {
      throw (FileNotFoundException) new FileNotFoundException(path + ": " + xcp.getMessage()).initCause(xcp);
    }
  }
}
