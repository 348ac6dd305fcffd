package core.base;

/**
 * How a menu item looks: its label, its position among the items of its menu (items with a
 * smaller position come first) and its mnemonic key code (0 for none).
 */
public class MenuItemParams extends MenuParams {

  private int _position;
  private int _mnemonic;

  public MenuItemParams(String label, int position, int mnemonic) {
    super(label);
    _position = position;
    _mnemonic = mnemonic;
  }

  public int getPosition() {
    return _position;
  }

  public int getMnemonic() {
    return _mnemonic;
  }

  public boolean equals(Object other) {
    return super.equals(other) && _position == ((MenuItemParams) other)._position
        && _mnemonic == ((MenuItemParams) other)._mnemonic;
  }

  public String toString() {
    return getClass().getName() + "[" + _label + "," + _position + "," + _mnemonic + "]";
  }
}
