package core.event;

/** Base of the events about menu items. */
public class MenuItemEvt extends CoreEvt {

  public MenuItemEvt() {
  }
}
