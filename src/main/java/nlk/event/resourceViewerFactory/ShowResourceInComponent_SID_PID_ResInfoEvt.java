package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/** Asks for a component that shows the resource of the server, folder and info. */
public class ShowResourceInComponent_SID_PID_ResInfoEvt extends ModuleEvt {

  public ObjectId serverId;
  public ObjectId projectId;
  public ResourceInfo resInfo;

  public ShowResourceInComponent_SID_PID_ResInfoEvt(Module module) {
    super(module);
  }
}
