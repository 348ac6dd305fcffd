package core.event;

import core.base.BaseEvt;
import core.base.Module;

import java.util.Hashtable;

/**
 * Base of the events modules post to each other. An event can carry transient properties for
 * whoever handles it (putTrans/getTrans).
 */
public class ModuleEvt extends BaseEvt {

  protected Module _module;

  private Hashtable _trans = new Hashtable(1);

  public ModuleEvt() {
  }

  public ModuleEvt(Module module) {
    _module = module;
  }

  public Module getModule() {
    return _module;
  }

  public void putTrans(Object key, Object value) {
    _trans.put(key, value);
  }

  public Object getTrans(Object key) {
    return _trans.get(key);
  }
}
