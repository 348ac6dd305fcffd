package core.base;

import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import us.quadenia.swing.SafeJFrame;

/**
 * A top-level window of the application. The Core makes it through its (Core) constructor and
 * fills its menu bar with the menus and items modules add for its window type and for the whole
 * application. A menu spec is a path such as "Tools/SpellChecker": the last part names the menu or
 * item, the parts before it the menus it sits in, made when missing. Choosing an item posts a
 * MenuItemChosenEvt, whose menuContainer is this window, to the item's handlers. An item is
 * enabled only while every module that votes on it votes yes. The close button asks the Core to
 * destroy the window; closing the last window terminates the application.
 * Subclasses give their type with getContainerType() and a static getStaticWndType(), and may
 * declare view types in a static registerViewTypes(Core).
 */
public abstract class CoreWnd extends SafeJFrame {

  /** Client property of the menus made only because an item or menu lies inside them. */
  static final String MADE_FOR_PATH = "core.base.madeForPath";

  protected Core _core;
  private JMenuBar _menuBar = new JMenuBar();
  /** Per menu item spec, each voting module's vote (Module -> Boolean). */
  private Hashtable _votes = new Hashtable(5);

  public CoreWnd(Core core) {
    _core = core;
    setJMenuBar(_menuBar);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
  }

  /** The window type, the same string as the subclass's static getStaticWndType(). */
  public abstract String getContainerType();

  /** Declares the view types of the window type; this one has none. */
  public static void registerViewTypes(Core core) throws Exception {
  }

  public JFrame getFrame() {
    return this;
  }

  /** Finishes the window; shows it and brings it to the front when show is true. */
  public void init(boolean show) {
    if (show) {
      setVisible(true);
      toFront();
    }
  }

  /** Hides the window and frees it; the Core calls this once it has forgotten the window. */
  public void destroy() {
    setVisible(false);
    dispose();
  }

  /**
   * What the close button does. The last window asks the close pollers and then terminates the
   * application (a module may refuse, and the window stays); any other window is destroyed
   * through the Core, whose pollers may keep it.
   */
  private void close() {
    try {
      if (!isLastWnd()) {
        _core.destroyWnd(this);
      }
      else if (_core.canWndBeClosed(null, this)) {
        _core.terminate();
      }
    }
    catch (Exception xcp) {
      _core.printStackTrace(xcp);
    }
  }

  /** True when the Core knows no other window. */
  private boolean isLastWnd() throws Exception {
    String[] wndTypes = _core.getWndTypes();
    for (int i = 0; wndTypes != null && i < wndTypes.length; i++) {
      Enumeration e = _core.getAllWndInstances(wndTypes[i]);
      while (e.hasMoreElements()) {
        if (e.nextElement() != this) return false;
      }
    }
    return true;
  }

  public void addMenu(String menuSpec, MenuParams params) {
    addMenu(_menuBar, menuSpec, params);
    _menuBar.revalidate();
  }

  public void addMenuItem(final String menuItemSpec, MenuItemParams params) {
    JMenuItem item = addMenuItem(_menuBar, menuItemSpec, params, _votes);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MenuItemChosenEvt evt = new MenuItemChosenEvt();
        evt.menuContainer = CoreWnd.this;
        try {
          _core.postWndMenuItemEvt(CoreWnd.this, menuItemSpec, evt);
        }
        catch (Exception xcp) {
          _core.printStackTrace(xcp);
        }
      }
    });
    _menuBar.revalidate();
  }

  public void removeMenu(String menuSpec) {
    removeMenuElement(_menuBar, menuSpec, true);
    _menuBar.revalidate();
  }

  public void removeMenuItem(String menuItemSpec) {
    removeMenuElement(_menuBar, menuItemSpec, false);
    _menuBar.revalidate();
  }

  /** Records the module's vote on the item, which is enabled only while every vote is yes. */
  public void setMenuItemEnableVote(Module module, String menuItemSpec, boolean vote) {
    setMenuItemEnableVote(_menuBar, _votes, module, menuItemSpec, vote);
  }

  //=========================================================================
  // Menu building, shared with CorePopup. A container is a menu bar or a popup menu; a JMenu's
  // children live in its own popup menu.
  //=========================================================================

  /**
   * The container that holds the last part of the spec: the root, or the popup menu of the menu
   * the parts before it name. Missing menus are made when make is true, else null is returned.
   */
  static JComponent getContainer(JComponent root, String[] path, boolean make) {
    JComponent container = root;
    for (int i = 0; i < path.length - 1; i++) {
      JMenu menu = (JMenu) getChild(container, path[i], true);
      if (menu == null) {
        if (!make) return null;
        menu = new JMenu(path[i]);
        menu.setName(path[i]);
        menu.putClientProperty(MADE_FOR_PATH, Boolean.TRUE);
        container.add(menu);
      }
      container = menu.getPopupMenu();
    }
    return container;
  }

  /** The child menu (or, when menu is false, the child item that is no menu) of that name. */
  static JMenuItem getChild(JComponent container, String name, boolean menu) {
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (name.equals(children[i].getName()) && children[i] instanceof JMenuItem &&
          (children[i] instanceof JMenu) == menu) {
        return (JMenuItem) children[i];
      }
    }
    return null;
  }

  static void addMenu(JComponent root, String menuSpec, MenuParams params) {
    String[] path = menuSpec.split("/");
    JComponent container = getContainer(root, path, true);
    String name = path[path.length - 1];
    JMenuItem menu = getChild(container, name, true);
    if (menu == null) {
      menu = new JMenu();
      menu.setName(name);
      container.add(menu);
    }
    menu.setText(params.getLabel() == null ? name : params.getLabel());
    menu.putClientProperty(MADE_FOR_PATH, null);
  }

  /**
   * Adds an item before the first item of its menu that has a larger position, enabled as the
   * votes on its spec say, and returns it.
   */
  static JMenuItem addMenuItem(JComponent root, String menuItemSpec, MenuItemParams params,
                               Hashtable votes) {
    String[] path = menuItemSpec.split("/");
    JComponent container = getContainer(root, path, true);
    JMenuItem item = new JMenuItem(params.getLabel());
    item.setName(path[path.length - 1]);
    if (params.getMnemonic() != 0) item.setMnemonic(params.getMnemonic());
    item.putClientProperty(MenuItemParams.class, params);
    int index = container.getComponentCount();
    for (int i = index - 1; i >= 0; i--) {
      Object other = ((JComponent) container.getComponent(i)).
        getClientProperty(MenuItemParams.class);
      if (other != null && ((MenuItemParams) other).getPosition() > params.getPosition()) {
        index = i;
      }
    }
    container.add(item, index);
    item.setEnabled(allYes((Hashtable) votes.get(menuItemSpec)));
    return item;
  }

  /** Removes the menu or item, and the menus made for its path that it leaves empty. */
  static void removeMenuElement(JComponent root, String spec, boolean menu) {
    String[] path = spec.split("/");
    JComponent container = getContainer(root, path, false);
    if (container == null) return;
    JMenuItem element = getChild(container, path[path.length - 1], menu);
    if (element == null) return;
    container.remove(element);
    while (container != root && container.getComponentCount() == 0) {
      JMenu parent = (JMenu) ((JPopupMenu) container).getInvoker();
      if (parent.getClientProperty(MADE_FOR_PATH) == null) return;
      container = (JComponent) parent.getParent();
      container.remove(parent);
    }
  }

  static void setMenuItemEnableVote(JComponent root, Hashtable votes, Module module,
                                    String menuItemSpec, boolean vote) {
    Hashtable itemVotes = (Hashtable) votes.get(menuItemSpec);
    if (itemVotes == null) {
      itemVotes = new Hashtable(2);
      votes.put(menuItemSpec, itemVotes);
    }
    itemVotes.put(module, Boolean.valueOf(vote));
    String[] path = menuItemSpec.split("/");
    JComponent container = getContainer(root, path, false);
    JMenuItem item = container == null ? null : getChild(container, path[path.length - 1], false);
    if (item != null) item.setEnabled(allYes(itemVotes));
  }

  private static boolean allYes(Hashtable itemVotes) {
    return itemVotes == null || !itemVotes.contains(Boolean.FALSE);
  }
}
