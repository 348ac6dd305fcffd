package core.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One registered popup type: the menus, items and enable voters that every popup of the type gets,
 * the handlers of its menu items (by spec) and the handlers of its popup events.
 */
public class PopupTypeInfo {

  protected String _type;
  protected CoreImp _core;
  protected Vector _menus = new Vector(1);
  protected Vector _menuItems = new Vector(1);
  protected Vector _voters = new Vector(1);
  protected Hashtable _menuItemEvts = new Hashtable(5);
  private Hashtable _popupEvts = new Hashtable(5);

  public PopupTypeInfo(String popupType, CoreImp core) {
    _type = popupType;
    _core = core;
  }

  public Enumeration getMenus() {
    return ((Vector) _menus.clone()).elements();
  }

  public Enumeration getMenuItems() {
    return ((Vector) _menuItems.clone()).elements();
  }

  public Enumeration getRegisteredVoters() {
    return ((Vector) _voters.clone()).elements();
  }

  public void storeMenuInfo(MenuInfo menuInfo) {
    _menus.addElement(menuInfo);
  }

  public void storeMenuItemInfo(MenuItemInfo menuItemInfo) {
    _menuItems.addElement(menuItemInfo);
  }

  /** Remembers a voter, whose initial vote applies to every popup or window made later. */
  public void addMenuItemEnableVote(Module module, String menuItemSpec, boolean initialVote) {
    _voters.addElement(new RegisteredVoterInfo(module, menuItemSpec, initialVote));
  }

  /** The handlers of one menu item, made on first use. */
  public synchronized Hashtable getMenuItemEvtsHashtable(String menuItemSpec) {
    Hashtable evts = (Hashtable) _menuItemEvts.get(menuItemSpec);
    if (evts == null) {
      evts = new Hashtable(5);
      _menuItemEvts.put(menuItemSpec, evts);
    }
    return evts;
  }

  public Hashtable getPopupEvtsHashtable() {
    return _popupEvts;
  }
}
