package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

/** The reply to a GetResourceInfoEvt. */
public class GetResourceInfoRepEvt extends ModuleEvt {

  public Exception _exception;
  public ResourceInfo _resourceInfo;
}
