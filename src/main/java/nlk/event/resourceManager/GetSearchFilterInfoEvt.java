package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/** Asks a server what its user directory can be searched by. */
public class GetSearchFilterInfoEvt extends ModuleEvt {

  public ObjectId _serverId;

  public GetSearchFilterInfoEvt() {
  }

  public GetSearchFilterInfoEvt(Module module, ObjectId serverId) {
    super(module);
    _serverId = serverId;
  }
}
