package nlk.base;

import java.util.Date;

/** A moment in time as the model stores it. */
public class ExtDate extends Date {

  public ExtDate() {
  }

  public ExtDate(long time) {
    super(time);
  }

  private static final long serialVersionUID = 1L;
}
