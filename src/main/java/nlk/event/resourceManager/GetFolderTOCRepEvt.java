package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.util.Vector;

/** The reply to a GetFolderTOCEvt. */
public class GetFolderTOCRepEvt extends ModuleEvt {

  public Exception _exception;
  public Vector _folderTOC;
}
