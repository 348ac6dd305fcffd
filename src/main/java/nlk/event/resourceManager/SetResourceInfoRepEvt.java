package nlk.event.resourceManager;

import core.event.ModuleEvt;

/** The reply to a SetResourceInfoEvt: the failure, if any. */
public class SetResourceInfoRepEvt extends ModuleEvt {

  public Exception _exception;
}
