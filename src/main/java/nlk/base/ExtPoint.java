package nlk.base;

import java.awt.Point;

/** A point as the model stores it. */
public class ExtPoint extends Point {

  public ExtPoint(int x, int y) {
    super(x, y);
  }

  private static final long serialVersionUID = 1L;
}
