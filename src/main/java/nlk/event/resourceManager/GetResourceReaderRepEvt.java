package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceReader;

/** The reply to a GetResourceReaderEvt. */
public class GetResourceReaderRepEvt extends ModuleEvt {

  public Exception _exception;
  public ResourceReader _resourceReader;
}
