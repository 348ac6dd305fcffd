package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

/**
 * The reply to a GetLocalInfoEvt: the root folder's info, with its server and its own id cached.
 */
public class GetLocalInfoRepEvt extends ModuleEvt {

  public Exception _exception;
  public ResourceInfo _resourceInfo;
}
