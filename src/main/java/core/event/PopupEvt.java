package core.event;

import core.base.CorePopup;

/** Base of the events about popup menus. */
public class PopupEvt extends CoreEvt {

  public CorePopup _popup;

  public PopupEvt() {
  }

  public PopupEvt(CorePopup popup) {
    _popup = popup;
  }
}
