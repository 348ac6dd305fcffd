package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Asks that the entities of _vEntities (PositionalEntity) be moved on _cmapComp, each to the
 * ExtPoint at the same index of _vExtPointValues.
 */
public class CMapModifyVectorOfEntitiesLocationEvt extends CMapEvt {

  public Vector _vEntities = null;
  public Vector _vExtPointValues = null;

  public CMapModifyVectorOfEntitiesLocationEvt() {
  }

  public CMapModifyVectorOfEntitiesLocationEvt(Module module) {
    super(module);
  }
}
