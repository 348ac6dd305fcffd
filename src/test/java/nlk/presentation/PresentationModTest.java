/*
 * Checks the presentation builder of a map window opened on the Water map: its tree is read from
 * the builder panel and changed through the popup the core makes for it. Each step is checked
 * through rows, the text the tree's renderer gives for each visible row. Slides come from the
 * concepts selected on the map, and a drag is imitated by filling the tree's drag contents and
 * calling drop with a made-up drop event. The builder is then hidden and shown again, and the
 * rebuilt tree must show the same slides.
 */
package nlk.presentation;

import static nlk.findTool.FindToolModTest.*;
import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import nlk.base.GraphicalNode;
import nlk.client.ClientMainTest;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/** The presentation builder: slides made, renamed, reordered and thinned out from its popup. */
@Tag("client")
public class PresentationModTest {

  /**
   * Set by the test before popup, rows or select are used; the helpers read them.
   */
  CoreImp core;
  CMapWnd wnd;
  PresentationTree tree;

  /** Chooses the item of the builder's popup, as a right click on the tree shows it. */
  void popup(String text) throws Exception {
    click(find(core.createPopup(wnd, null, "PresentationPopup", tree), JMenuItem.class, text), false);
    // The empty task waits until the event thread has run what was queued before it, including
    // work from the click.
    SwingUtilities.invokeAndWait(() -> {});
  }

  /** The rows as the tree shows them. */
  String rows() throws Exception {
    Vector v = new Vector();
    // Only visible rows are rendered, so collapsed slides hide their concepts; e.g. "1
    // Slide,Water,Ice,2 Slide,Steam".
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < tree.getRowCount(); i++)
        v.add(((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
            tree.getPathForRow(i).getLastPathComponent(), false, true, false, i, false)).getText());
    });
    return String.join(",", v);
  }

  void select(String... labels) throws Exception {
    CMapComponent cmc = wnd.getCMapComponentInFocus();
    Vector v = new Vector();
    // Matching nodes are added in draw order, not in the order of the labels given.
    for (Enumeration e = cmc.getGraphicalConceptMapRef().getDrawOrderListOfGEs(cmc.getDrawingContext()).elements(); e.hasMoreElements(); ) {
      Object o = e.nextElement();
      for (String l : labels) if (o instanceof GraphicalNode && ((GraphicalNode) o).getNodeLabel().equals(l)) v.add(o);
    }
    cmc.setSelection(v);
  }

  @Test
  public void slidesAddedRenamedReorderedAndThinnedOut() throws Exception {
    core = ClientMainTest.start(water().getPath());
    wnd = window(core, 0);
    clickMenuItem(wnd, "Presentation Builder");
    tree = ((PresentationBuilderPanel) find(wnd.getContentPane(), PresentationBuilderPanel.class, null))._tree;
    assertEquals("Empty Presentation", rows());

    select("Water", "Ice");
    popup("New Slide");
    select("Steam");
    popup("New Slide");
    assertEquals("1 Slide,Water,Ice,2 Slide,Steam", rows());

    // Row 3 is "2 Slide", as the rows just checked show.
    SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(3));
    popup("Rename Slide");
    SwingUtilities.invokeAndWait(() -> {
      ((JTextField) find(tree, JTextField.class, null)).setText("Steam");
      tree.stopEditing();
    });
    assertEquals("1 Slide,Water,Ice,2 Steam,Steam", rows());

    // slide 2 dragged onto slide 1 goes before it
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    // Filled by hand with the parent, root, and a Vector of the nodes dragged, here slide 2.
    tree._vDnDContents = new Vector();
    tree._vDnDContents.add(root);
    tree._vDnDContents.add(new Vector(java.util.List.of(root.getChildAt(1))));
    // The drop point is 5 px inside row 0, the first slide.
    Rectangle r = tree.getRowBounds(0);
    SwingUtilities.invokeAndWait(() -> tree.drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
        new Point(r.x + 5, r.y + 5), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
      // The event claims a local transfer, supplies the tree's own transferable and fails the test
      // if the drop is rejected.
      public boolean isLocalTransfer() { return true; }
      public Transferable getTransferable() { return tree.new PresTransferable(); }
      public void rejectDrop() { fail("drop rejected"); }
      public void dropComplete(boolean b) { }
    }));
    // Row 2 is the moved slide, expanded so its concepts are listed.
    SwingUtilities.invokeAndWait(() -> tree.expandRow(2));
    assertEquals("1 Steam,Steam,2 Slide,Water,Ice", rows());

    // Row 4 is Ice, the last concept of slide 2.
    SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(4));
    popup("Remove");
    assertEquals("1 Steam,Steam,2 Slide,Water", rows());
    Slide second = (Slide) ((DefaultMutableTreeNode) root.getChildAt(1)).getUserObject();
    // Slide 2 keeps one concept, Water.
    assertEquals(1, second.size());

    // kept with the map: the builder shown again shows it
    clickMenuItem(wnd, "Presentation Builder");
    // The builder is hidden and shown again, so the tree is read anew from the new panel.
    clickMenuItem(wnd, "Presentation Builder");
    tree = ((PresentationBuilderPanel) find(wnd.getContentPane(), PresentationBuilderPanel.class, null))._tree;
    // Row 1 is expanded before row 0, because expanding row 0 first would move slide 2 from row 1
    // down to row 2.
    SwingUtilities.invokeAndWait(() -> { tree.expandRow(1); tree.expandRow(0); });
    assertEquals("1 Steam,Steam,2 Slide,Water", rows());
    wnd.destroy();
  }
}
