package nlk.event.cmap;

import core.base.Module;

/**
 * Posted after a map was changed: its styles, or where its nodes are. The originating module is
 * the one that made the change, null when the user did on the map itself (a drag).
 */
public class CMapChangedEvt extends CMapEvt {

  public CMapChangedEvt() {
  }

  public CMapChangedEvt(Module originatingModule) {
    super(originatingModule);
  }

  public Module getOriginatingModule() {
    return getModule();
  }
}
