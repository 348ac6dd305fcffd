package nlk.event.cmap;

import core.event.ModuleEvt;

import nlk.util.CMapComponent;

/** Posted by a map window just before it saves the map its component shows. */
public class CMapSaveMapPreEvt extends ModuleEvt {

  public CMapComponent _cmapComp = null;

  public CMapSaveMapPreEvt() {
  }
}
