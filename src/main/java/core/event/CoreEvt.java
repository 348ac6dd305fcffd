package core.event;

import core.base.BaseEvt;

/** Base of the events the framework itself posts: windows, views, popups, menus, data structures. */
public class CoreEvt extends BaseEvt {

  public CoreEvt() {
  }
}
