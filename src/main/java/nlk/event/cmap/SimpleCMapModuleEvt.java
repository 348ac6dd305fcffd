package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.event.MouseEvent;

import nlk.base.GraphicalEntity;
import nlk.util.SimpleCMapComp;

/** Posted when an entity of a browsable SimpleCMapComp is clicked: which entity, where, how. */
public class SimpleCMapModuleEvt extends ModuleEvt {

  public GraphicalEntity _ge = null;
  public SimpleCMapComp _scmap = null;
  public MouseEvent _mevt = null;

  public SimpleCMapModuleEvt() {
  }

  public SimpleCMapModuleEvt(Module module) {
    super(module);
  }
}
