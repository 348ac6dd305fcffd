package nlk.base;

import javax.swing.ImageIcon;

/** An image as the model stores it, read from its encoded bytes. */
public class ExtImageIcon extends ImageIcon {

  public ExtImageIcon(byte[] bytes) {
    super(bytes);
  }

  private static final long serialVersionUID = 1L;
}
