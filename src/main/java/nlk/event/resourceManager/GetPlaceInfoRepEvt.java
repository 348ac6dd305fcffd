package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.PlaceInfo;

/** The reply to a GetPlaceInfoEvt. */
public class GetPlaceInfoRepEvt extends ModuleEvt {

  public PlaceInfo _placeInfo;
  public Exception _xcp;
}
