package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

/** Sets how often, in minutes, the discussion thread windows read their threads again (0: never). */
public class ChangeUpdateTimeEvt extends ModuleEvt {

  public int _newUpdateTime;

  public ChangeUpdateTimeEvt() {
  }

  public ChangeUpdateTimeEvt(Module module, int newUpdateTime) {
    super(module);
    _newUpdateTime = newUpdateTime;
  }
}
