package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.util.CMapComponent;

/**
 * Base of the events about a map shown on a CMapComponent. The action id names the user action an
 * event belongs to: null starts a new one, ignoreActionId continues the one before (a drag of the
 * stretch slider is one action made of many events).
 */
public class CMapEvt extends ModuleEvt {

  public static final Object ignoreActionId = new Object();

  public Object _actionId = null;
  public CMapComponent _cmapComp = null;

  public CMapEvt() {
  }

  public CMapEvt(Module module) {
    super(module);
  }
}
