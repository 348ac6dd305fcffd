package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.Component;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Asks the user to choose resources, starting from those chosen already (LinkEntries): the reply
 * (AddResourcesRepEvt) holds the whole choice, or null when the user cancels. The resources are
 * to be used in the folder projectId of the server serverId.
 */
public class AddResourcesEvt extends ModuleEvt {

  public Vector _resources;
  public ObjectId _serverId;
  public ObjectId _projectId;
  /** Several resources may be chosen at once. */
  public boolean _multipleSelection;
  /** Those chosen already may be taken away. */
  public boolean _allowRemove;
  /** Folders may be chosen too. */
  public boolean _foldersToo;
  public Component _parent;

  public AddResourcesEvt() {
  }

  public AddResourcesEvt(Module module, Vector resources, ObjectId serverId, ObjectId projectId,
                         boolean multipleSelection, boolean allowRemove, boolean foldersToo, Component parent) {
    super(module);
    _resources = resources;
    _serverId = serverId;
    _projectId = projectId;
    _multipleSelection = multipleSelection;
    _allowRemove = allowRemove;
    _foldersToo = foldersToo;
    _parent = parent;
  }
}
