package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.util.Vector;

/**
 * The reply to a GetPlacesEvt: the PlaceInfos of the servers that answered, and the failures of the
 * others.
 */
public class GetPlacesRepEvt extends ModuleEvt {

  public Vector _places;
  public Vector _exceptions;
}
