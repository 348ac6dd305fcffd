package core.event;

/** A menu item was chosen; menuContainer is the window or popup that holds the item. */
public class MenuItemChosenEvt extends MenuItemEvt {

  public Object menuContainer;

  public MenuItemChosenEvt() {
  }
}
