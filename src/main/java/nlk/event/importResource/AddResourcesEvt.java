package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.Component;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Asks the user to choose resources for use in the folder projectId of the server serverId, where
 * those chosen already (LinkEntries) are given: the reply (AddResourcesRepEvt) holds the whole
 * choice, or null when the user cancels.
 */
public class AddResourcesEvt extends ModuleEvt {

  public Vector _resources;
  public ObjectId _serverId;
  public ObjectId _projectId;
  /** The reply starts with the resources chosen already. */
  public boolean _keepCurrent;
  /** Folders may be chosen too. */
  public boolean _foldersToo;
  /** The chooser starts in the folder projectId. */
  public boolean _startInFolder;
  public Component _parent;

  public AddResourcesEvt() {
  }

  public AddResourcesEvt(Module module, Vector resources, ObjectId serverId, ObjectId projectId,
                         boolean keepCurrent, boolean foldersToo, boolean startInFolder, Component parent) {
    super(module);
    _resources = resources;
    _serverId = serverId;
    _projectId = projectId;
    _keepCurrent = keepCurrent;
    _foldersToo = foldersToo;
    _startInFolder = startInFolder;
    _parent = parent;
  }
}
