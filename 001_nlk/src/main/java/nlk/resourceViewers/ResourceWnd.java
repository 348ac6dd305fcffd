package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;

/** A window that shows a resource of one kind, made by the Core for its window type. */
public abstract class ResourceWnd extends CoreWnd {

  public ResourceWnd(Core core) {
    super(core);
  }
}
