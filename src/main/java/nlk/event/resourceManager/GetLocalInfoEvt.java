package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/** Asks for the resource info of the root folder of the user's own folders (My Cmaps). */
public class GetLocalInfoEvt extends ModuleEvt {

  public GetLocalInfoEvt() {
  }

  public GetLocalInfoEvt(Module module) {
    super(module);
  }
}
