package nlk.base;

import java.awt.Color;

/**
 * A colour that can also be marked transparent ("no fill"). Its string form is the transparent
 * flag ('1' or '0') followed by the RGB value as a decimal number, so "1255" is a transparent
 * blue and "016711680" an opaque red.
 */
public class ExtColor extends Color {

  private boolean _bTransparent = false;

  public ExtColor(int r, int g, int b) {
    super(r, g, b);
  }

  public ExtColor(Color c) {
    super(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
    if (c instanceof ExtColor) _bTransparent = ((ExtColor) c).isTransparent();
  }

  public ExtColor(String s) {
    super(Integer.parseInt(s.substring(1)));
    _bTransparent = s.charAt(0) == '1';
  }

  public boolean isTransparent() {
    return _bTransparent;
  }

  public void setTransparent(boolean b) {
    _bTransparent = b;
  }

  public boolean equals(Object o) {
    return super.equals(o) && o instanceof ExtColor && ((ExtColor) o)._bTransparent == _bTransparent;
  }

  public int hashCode() {
    return super.hashCode() ^ (_bTransparent ? 1 : 0);
  }

  public String toString() {
    return (_bTransparent ? "1" : "0") + (getRGB() & 0xFFFFFF);
  }

  private static final long serialVersionUID = 1L;
}
