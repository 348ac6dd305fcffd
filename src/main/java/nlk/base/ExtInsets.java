package nlk.base;

import java.awt.Insets;

/** Margins as the model stores them. */
public class ExtInsets extends Insets {

  public ExtInsets(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }

  private static final long serialVersionUID = 1L;
}
