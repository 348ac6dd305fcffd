package core.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One registered window type: its CoreWnd class, its live windows, and what every window of the
 * type gets. Like a popup type it keeps the type's own menus, items and enable voters (the
 * application-wide ones stay with the Core); adding or removing one also changes the live windows.
 */
public class CoreWndTypeInfo extends PopupTypeInfo {

  private Class _clazz;
  private Vector _wndInstInfos = new Vector(1);
  private Hashtable _wndEvts = new Hashtable(5);
  private Hashtable _viewTypes = new Hashtable(5);

  public CoreWndTypeInfo(String wndType, Class clazz, CoreImp core) {
    super(wndType, core);
    _clazz = clazz;
  }

  public String getWndType() {
    return _type;
  }

  public Hashtable getWndEvtsHashtable() {
    return _wndEvts;
  }

  /** Adds a view type: 0 when added, 1 when the window type has it already. */
  public int addViewType(String viewType) {
    return ViewTypeInfo.addViewType(_viewTypes, viewType);
  }

  public ViewTypeInfo getViewTypeInfo(String viewType) {
    return (ViewTypeInfo) _viewTypes.get(viewType);
  }

  /** The live windows, over a copy. */
  public Vector getWndInstInfos() {
    return (Vector) _wndInstInfos.clone();
  }

  public WndInstInfo getWndInstInfo(CoreWnd wnd) {
    for (int i = 0; i < _wndInstInfos.size(); i++) {
      WndInstInfo info = (WndInstInfo) _wndInstInfos.elementAt(i);
      if (info.getCoreWnd() == wnd) return info;
    }
    return null;
  }

  /**
   * Makes a window of the type through its (Core) constructor and gives it the application menus
   * and items, then the type's own, then the votes; packs it when asked. The window is not shown:
   * its init(true) does that.
   */
  public CoreWnd createWnd(boolean packit) throws Exception {
    CoreWnd wnd = (CoreWnd) _clazz.getConstructor(new Class[] {Core.class}).
      newInstance(new Object[] {_core});
    Enumeration e = CoreImp.getApplicationMenus();
    while (e.hasMoreElements()) {
      MenuInfo info = (MenuInfo) e.nextElement();
      wnd.addMenu(info.getMenuSpec(), info.getMenuParams());
    }
    e = getMenus();
    while (e.hasMoreElements()) {
      MenuInfo info = (MenuInfo) e.nextElement();
      wnd.addMenu(info.getMenuSpec(), info.getMenuParams());
    }
    e = CoreImp.getApplicationMenuItems();
    while (e.hasMoreElements()) {
      MenuItemInfo info = (MenuItemInfo) e.nextElement();
      wnd.addMenuItem(info.getMenuItemSpec(), info.getMenuItemParams());
    }
    e = getMenuItems();
    while (e.hasMoreElements()) {
      MenuItemInfo info = (MenuItemInfo) e.nextElement();
      wnd.addMenuItem(info.getMenuItemSpec(), info.getMenuItemParams());
    }
    e = getRegisteredVoters();
    while (e.hasMoreElements()) {
      RegisteredVoterInfo voter = (RegisteredVoterInfo) e.nextElement();
      wnd.setMenuItemEnableVote(voter.getModule(), voter.getMenuSpec(), voter.getInitialVote());
    }
    if (packit) wnd.pack();
    _wndInstInfos.addElement(new WndInstInfo(wnd));
    return wnd;
  }

  /** Forgets the window and destroys it. */
  public void deleteWnd(CoreWnd wnd) {
    WndInstInfo info = getWndInstInfo(wnd);
    if (info != null) _wndInstInfos.removeElement(info);
    wnd.destroy();
  }

  public void storeMenuInfo(MenuInfo menuInfo) {
    super.storeMenuInfo(menuInfo);
    addMenuFromMenuInfo(menuInfo);
  }

  public void storeMenuItemInfo(MenuItemInfo menuItemInfo) {
    super.storeMenuItemInfo(menuItemInfo);
    addMenuItemFromMenuItemInfo(menuItemInfo);
  }

  public MenuInfo getMenuInfo(String menuSpec) {
    return (MenuInfo) find(_menus, menuSpec);
  }

  public MenuItemInfo getMenuItemInfo(String menuItemSpec) {
    return (MenuItemInfo) find(_menuItems, menuItemSpec);
  }

  private static MenuInfo find(Vector infos, String spec) {
    for (int i = 0; i < infos.size(); i++) {
      MenuInfo info = (MenuInfo) infos.elementAt(i);
      if (info.getMenuSpec().equals(spec)) return info;
    }
    return null;
  }

  public void removeMenuInfo(String menuSpec) {
    _menus.removeElement(getMenuInfo(menuSpec));
    removeMenuFromCoreWnds(menuSpec);
  }

  public void removeMenuItemInfo(String menuItemSpec) {
    _menuItems.removeElement(getMenuItemInfo(menuItemSpec));
    removeMenuItemFromCoreWnds(menuItemSpec);
  }

  /** Adds a menu to each live window of the type. */
  public void addMenuFromMenuInfo(MenuInfo menuInfo) {
    Enumeration e = getWndInstInfos().elements();
    while (e.hasMoreElements()) {
      ((WndInstInfo) e.nextElement()).getCoreWnd().
        addMenu(menuInfo.getMenuSpec(), menuInfo.getMenuParams());
    }
  }

  /** Adds a menu item to each live window of the type. */
  public void addMenuItemFromMenuItemInfo(MenuItemInfo menuItemInfo) {
    Enumeration e = getWndInstInfos().elements();
    while (e.hasMoreElements()) {
      ((WndInstInfo) e.nextElement()).getCoreWnd().
        addMenuItem(menuItemInfo.getMenuItemSpec(), menuItemInfo.getMenuItemParams());
    }
  }

  public void removeMenuFromCoreWnds(String menuSpec) {
    Enumeration e = getWndInstInfos().elements();
    while (e.hasMoreElements()) {
      ((WndInstInfo) e.nextElement()).getCoreWnd().removeMenu(menuSpec);
    }
  }

  public void removeMenuItemFromCoreWnds(String menuItemSpec) {
    Enumeration e = getWndInstInfos().elements();
    while (e.hasMoreElements()) {
      ((WndInstInfo) e.nextElement()).getCoreWnd().removeMenuItem(menuItemSpec);
    }
  }

  /** Remembers the voter for later windows and gives its vote to the live ones. */
  public void addMenuItemEnableVote(Module module, String menuItemSpec, boolean initialVote) {
    super.addMenuItemEnableVote(module, menuItemSpec, initialVote);
    Enumeration e = getWndInstInfos().elements();
    while (e.hasMoreElements()) {
      ((WndInstInfo) e.nextElement()).getCoreWnd().
        setMenuItemEnableVote(module, menuItemSpec, initialVote);
    }
  }

  /** Adds every handler table of the type and of its live windows to the vector. */
  public void addEvtHierarchies(Vector tables) {
    tables.addElement(_wndEvts);
    tables.addAll(_menuItemEvts.values());
    Enumeration e = _viewTypes.elements();
    while (e.hasMoreElements()) {
      tables.addElement(((ViewTypeInfo) e.nextElement()).getViewEvtsHashtable());
    }
    e = _wndInstInfos.elements();
    while (e.hasMoreElements()) {
      ((WndInstInfo) e.nextElement()).addEvtHierarchies(tables);
    }
  }
}
