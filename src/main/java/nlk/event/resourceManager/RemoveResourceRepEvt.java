package nlk.event.resourceManager;

import core.event.ModuleEvt;

/** The reply to a RemoveResourceEvt: the failure, if any. */
public class RemoveResourceRepEvt extends ModuleEvt {

  public Exception _exception;
}
