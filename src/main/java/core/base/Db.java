package core.base;

/** Switches the Core's debugging output on or off. */
public class Db {

  private boolean _on;

  public Db(boolean on) {
    _on = on;
  }

  /** True when debugging output is wanted. */
  public boolean on() {
    return _on;
  }
}
