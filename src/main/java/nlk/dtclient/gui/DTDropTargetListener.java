/*
 * Turns a message's text pane into a copy drop target. A dragged resource is attached to the
 * compose window on a separate thread, and dropped text is inserted at the drop point; anything
 * else is refused.
 */
package nlk.dtclient.gui;

import core.base.Core;
import core.base.Module;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTextPane;

import nlk.base.ResourceInfo;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * Takes what is dropped on a message's text: a resource (dragged from the folder window) is
 * attached to the message, text is put where it is dropped.
 */
public class DTDropTargetListener extends DropTargetAdapter {

  /** The flavor of a resource dragged: its ResourceInfo. */
  private static final DataFlavor RESOURCE_FLAVOR = new DataFlavor(ResourceInfo.class, null);

  private final JTextPane _pane;
  private final ComposeMessageWnd _wnd;

  public DTDropTargetListener(Core core, Module module, JTextPane pane, ComposeMessageWnd wnd) {
    _pane = pane;
    _wnd = wnd;
    // The DropTarget sets itself on the pane and is active from this point, so no field needs to
    // hold it.
    new DropTarget(pane, DnDConstants.ACTION_COPY, this, true);
  }

  public void drop(DropTargetDropEvent e) {
    Transferable t = e.getTransferable();
    try {
      // The resource flavor is checked before text, so a drag that offers both is attached rather
      // than inserted.
      if (t.isDataFlavorSupported(RESOURCE_FLAVOR)) {
        e.acceptDrop(DnDConstants.ACTION_COPY);
        ResourceInfo info = (ResourceInfo) t.getTransferData(RESOURCE_FLAVOR);
        final ResourceIdentity ri = new ResourceIdentity(null, info, info.getResourceName(), null);
        // Attaching runs on its own thread and the frame is validated even when it fails; the drop
        // is reported complete before the attach ends.
        new Thread("DTClient-Attach") {
          public void run() {
            try {
              _wnd.addResourceIdentity(ri);
            }
            catch (Exception xcp) {
              xcp.printStackTrace();
            }
            _wnd.validateFrame();
          }
        }.start();
      }
      else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        e.acceptDrop(DnDConstants.ACTION_COPY);
        // The caret moves to the model position under the drop point first, so replaceSelection
        // inserts the text there.
        _pane.setCaretPosition(_pane.viewToModel2D(e.getLocation()));
        _pane.replaceSelection((String) t.getTransferData(DataFlavor.stringFlavor));
      }
      else {
        e.rejectDrop();
        return;
      }
      e.dropComplete(true);
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
      e.dropComplete(false);
    }
  }
}
