package nlk.base;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/** An image kept as the bytes it was read from (JPEG, PNG, GIF ...), decoded when drawn. */
public class ExtIcon implements Icon, Serializable {

  private final byte[] _bytes;
  private transient Image _image;

  public ExtIcon(byte[] bytes) {
    _bytes = bytes;
  }

  public byte[] getBytes() {
    return _bytes;
  }

  /** The decoded image, or null when Java cannot read this format. */
  public Image getImage() {
    if (_image == null) {
      try {
        _image = ImageIO.read(new ByteArrayInputStream(_bytes));
      } catch (IOException e) {
        _image = null;
      }
    }
    return _image;
  }

  public boolean isImageSupportedByJava() {
    return getImage() != null;
  }

  public int getIconWidth() {
    Image i = getImage();
    return i == null ? 0 : i.getWidth(null);
  }

  public int getIconHeight() {
    Image i = getImage();
    return i == null ? 0 : i.getHeight(null);
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    Image i = getImage();
    if (i != null) g.drawImage(i, x, y, c);
  }

  private static final long serialVersionUID = 1L;
}
