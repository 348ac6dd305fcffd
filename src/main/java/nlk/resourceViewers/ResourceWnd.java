package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;

import javax.swing.JComponent;

/** A window that shows a resource of one kind, made by the Core for its window type. */
public abstract class ResourceWnd extends CoreWnd {

  public ResourceWnd(Core core) {
    super(core);
  }

  /** The content pane, a Swing component (a frame's own one), so that it can have a border. */
  public JComponent getContentPane() {
    return (JComponent) super.getContentPane();
  }
}
