package core.event;

import core.base.CoreWnd;

/** Base of the events about windows. */
public class WndEvt extends CoreEvt {

  public CoreWnd _wnd;

  public WndEvt(CoreWnd wnd) {
    _wnd = wnd;
  }
}
