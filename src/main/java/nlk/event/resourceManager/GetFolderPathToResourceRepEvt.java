package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.util.Vector;

/**
 * The reply to a GetFolderPathToResourceEvt: the names, the resource's first and its place's last.
 */
public class GetFolderPathToResourceRepEvt extends ModuleEvt {

  public Exception _exception;
  public Vector _folderPath;
}
