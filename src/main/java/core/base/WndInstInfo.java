package core.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One live window known to the Core, with the handlers registered for that window alone: its
 * window events and its view types. Menu item handlers and view handlers are registered per
 * window type and view type only (the Core has no call that registers them per window or per
 * view), so this window has none of its own.
 */
public class WndInstInfo {

  private CoreWnd _wnd;
  private Hashtable _wndEvts = new Hashtable(5);
  private Hashtable _viewTypes = new Hashtable(5);

  public WndInstInfo(CoreWnd wnd) {
    _wnd = wnd;
  }

  public CoreWnd getCoreWnd() {
    return _wnd;
  }

  public Hashtable getWndEvtsHashtable() {
    return _wndEvts;
  }

  /** This window's own handlers of a menu item: none, see the class comment. */
  public Hashtable getMenuItemEvtsHashtable(String menuItemSpec) {
    return null;
  }

  /** The handlers of one view of this window: none, see the class comment. */
  public ViewInstInfo getViewInstInfo(CoreView view) {
    return null;
  }

  /** Adds a view type to this window: 0 when added, 1 when the window has it already. */
  public int addViewType(String viewType) {
    return ViewTypeInfo.addViewType(_viewTypes, viewType);
  }

  public ViewTypeInfo getViewTypeInfo(String viewType) {
    return (ViewTypeInfo) _viewTypes.get(viewType);
  }

  /** Adds every handler table of this window to the vector. */
  void addEvtHierarchies(Vector tables) {
    tables.addElement(_wndEvts);
    Enumeration e = _viewTypes.elements();
    while (e.hasMoreElements()) {
      tables.addElement(((ViewTypeInfo) e.nextElement()).getViewEvtsHashtable());
    }
  }
}
