package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.util.Vector;

/** The reply to a GetResourceInfoPathToResourceEvt: the infos, the resource's first. */
public class GetResourceInfoPathToResourceRepEvt extends ModuleEvt {

  public Exception _exception;
  public Vector _folderPath;
}
