package nlk.event.importResource;

import core.event.ModuleEvt;

import java.util.Vector;

/** The reply to an AddResourcesEvt: the ResourceIdentities chosen, or null when cancelled. */
public class AddResourcesRepEvt extends ModuleEvt {

  public Vector _resourceIdentities;
}
