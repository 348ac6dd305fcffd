package core.base;

import core.event.MenuItemChosenEvt;
import core.event.PopupEvt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup menu of a registered popup type, made by the Core with the type's menus, items and
 * voters, for a component of a window (window and view may be null). Its menu specs work as in
 * CoreWnd. Choosing an item posts a MenuItemChosenEvt, whose menuContainer is this popup, to the
 * item's handlers; just before it shows, a PopupEvt goes to the type's popup handlers.
 */
public class CorePopup extends JPopupMenu {

  private Core _core;
  private CoreWnd _wnd;
  private String _popupType;
  /** Per menu item spec, each voting module's vote (Module -> Boolean). */
  private Hashtable _votes = new Hashtable(5);

  public CorePopup(Core core, CoreWnd wnd, CoreView view, String popupType,
                   Component component) {
    _core = core;
    _wnd = wnd;
    _popupType = popupType;
    setInvoker(component);
  }

  /** The popup type. */
  public String getContainerType() {
    return _popupType;
  }

  /** The window the popup was made for, or null. */
  public CoreWnd getCoreWnd() {
    return _wnd;
  }

  public void addMenu(String menuSpec, MenuParams params) {
    CoreWnd.addMenu(this, menuSpec, params);
  }

  public void addMenuItem(final String menuItemSpec, MenuItemParams params) {
    JMenuItem item = CoreWnd.addMenuItem(this, menuItemSpec, params, _votes);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MenuItemChosenEvt evt = new MenuItemChosenEvt();
        evt.menuContainer = CorePopup.this;
        try {
          _core.postPopupMenuItemEvt(CorePopup.this, menuItemSpec, evt);
        }
        catch (Exception xcp) {
          _core.printStackTrace(xcp);
        }
      }
    });
  }

  /** Records the module's vote on the item, which is enabled only while every vote is yes. */
  public void registerForMenuItemEnableVoting(Module module, String menuItemSpec, boolean vote) {
    CoreWnd.setMenuItemEnableVote(this, _votes, module, menuItemSpec, vote);
  }

  /** Lets the type's popup handlers (voters among them) see the popup, then shows it. */
  public void show(Component invoker, int x, int y) {
    _core.postPopupEvt(this, new PopupEvt(this));
    super.show(invoker, x, y);
  }
}
