package core.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A menu added through the Core: its spec (a path such as "Tools/Options"), its params, and the
 * modules that share it, the first registrant first. The menu stays while any of them keeps it.
 */
public class MenuInfo {

  public static final int APPLICATION = 0;
  public static final int WINDOW = 1;
  public static final int POPUP = 2;

  private String _menuSpec;
  private MenuParams _params;
  private int _kind;
  private Vector _modules = new Vector(1);

  public MenuInfo(Module module, String menuSpec, MenuParams params, int kind) {
    _menuSpec = menuSpec;
    _params = params;
    _kind = kind;
    _modules.addElement(module);
  }

  public String getMenuSpec() {
    return _menuSpec;
  }

  public MenuParams getMenuParams() {
    return _params;
  }

  /** The module that added the menu first (null once it has removed it). */
  public Module getModule() {
    return _modules.isEmpty() ? null : (Module) _modules.firstElement();
  }

  /** The modules that share the menu, over a copy so that removing during the walk is safe. */
  public Enumeration getModules() {
    return ((Vector) _modules.clone()).elements();
  }

  public void addModule(Module module) {
    _modules.addElement(module);
  }

  public void removeModule(Module module) {
    _modules.removeElement(module);
  }

  public String toString() {
    return "menu " + _menuSpec + " (" + new String[] {"application", "window", "popup"}[_kind] +
      ") " + _params;
  }
}
