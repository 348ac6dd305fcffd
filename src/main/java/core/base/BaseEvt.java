package core.base;

/**
 * Root of every event the framework carries. Each event family (module, window, view, popup,
 * menu item and data-structure events) descends from it.
 */
public class BaseEvt {

  protected static Core _core;

  public BaseEvt() {
  }

  public static void setCore(Core core) {
    _core = core;
  }

  public String toString() {
    return getClass().getName();
  }
}
