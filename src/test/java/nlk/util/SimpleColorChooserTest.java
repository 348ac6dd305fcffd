/*
 * Drives a SimpleColorChooser popup on a visible frame through a swatch click, the no-fill button
 * and the More Colors dialog, and checks the action command recorded in _events and the selected
 * colour after each. The helpers popUp, click and moreColors do their Swing work on the event
 * thread and wait for it to finish. Both _events and SimpleColorChooser._myExtraColors are static,
 * so the test clears them first and its later steps depend on the ones before.
 */
package nlk.util;

import static nlk.styleSheets.StyleSheetModTest.find;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The colour chooser the palette's colour buttons pop up. */
public class SimpleColorChooserTest {

  /**
   * Each listener added by popUp appends its action command here, so lastElement is the most
   * recent choice from any chooser.
   */
  static Vector _events = new Vector();

  /** A chooser for the colour, popped up on a shown frame; its events go to _events. */
  static SimpleColorChooser popUp(JFrame f, Color c) throws Exception {
    // A one-element array lets the lambda running on the event thread hand the new chooser back to
    // the test thread.
    SimpleColorChooser[] scc = new SimpleColorChooser[1];
    SwingUtilities.invokeAndWait(() -> {
      scc[0] = new SimpleColorChooser(c);
      scc[0].addActionListener((ActionEvent e) -> _events.add(e.getActionCommand()));
      scc[0].showInPopup(f.getContentPane(), 10, 10);
    });
    return scc[0];
  }

  static void click(AbstractButton b) throws Exception {
    SwingUtilities.invokeAndWait(b::doClick);
  }

  /** More Colors..., then OK in the colour dialog with the colour c. */
  static void moreColors(SimpleColorChooser scc, Color c) throws Exception {
    JButton more = find(scc, JButton.class, b -> "MoreColors".equals(b.getActionCommand()));
    // invokeLater rather than invokeAndWait, so the test thread is not held while the click opens
    // the colour dialog.
    SwingUtilities.invokeLater(more::doClick);
    JDialog dlg = null;
    // Polls up to 100 times at 50 ms, about 5 seconds, for a showing JDialog that contains a
    // JColorChooser; dlg stays null if none appears.
    for (int i = 0; i < 100 && dlg == null; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && find(w, JColorChooser.class, x -> true) != null) dlg = (JDialog) w;
    }
    JDialog d = dlg;
    SwingUtilities.invokeAndWait(() -> find(d, JColorChooser.class, x -> true).setColor(c));
    click(find(d, JButton.class, b -> "OK".equals(b.getText())));
    // An empty invokeAndWait returns only after events queued by the OK click have been handled.
    SwingUtilities.invokeAndWait(() -> { });
  }

  @Test
  public void swatchNoFillAndMoreColorsAreKept() throws Exception {
    JFrame f = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      f.setSize(300, 300);
      f.setVisible(true);
    });
    _events.clear();
    // The extra colours are static and outlive each chooser, so they are cleared for a known
    // start.
    SimpleColorChooser._myExtraColors.clear();
    SimpleColorChooser scc = popUp(f, Color.black);
    Color orange = new Color(255, 150, 0);
    click(find(scc, SimpleColorChooser.Swatch.class, s -> orange.equals(s.getColor())));
    assertEquals(SimpleColorChooser.DEFAULT_COLOR_CHOSEN, _events.lastElement());
    assertEquals(orange, scc.getSelectedColor());
    assertFalse(scc.isShowing(), "the popup closes");

    scc = popUp(f, orange);
    click(find(scc, JButton.class, b -> "NoFill".equals(b.getActionCommand())));
    assertEquals(SimpleColorChooser.NO_FILL_CHOSEN, _events.lastElement());
    assertNull(scc.getSelectedColor());

    // Fills the list to 16 with colours (1,2,0) to (1,2,15); the new colour must go to the front
    // and push out (1,2,15) at the end.
    for (int i = 0; i < 16; i++) SimpleColorChooser._myExtraColors.add(new Color(1, 2, i));
    scc = popUp(f, null);
    moreColors(scc, new Color(9, 8, 7));
    assertEquals(SimpleColorChooser.NEW_COLOR_CHOSEN, _events.lastElement());
    assertEquals(new Color(9, 8, 7), scc.getSelectedColor());
    assertEquals(16, SimpleColorChooser._myExtraColors.size(), "at most 16 kept");
    assertEquals(new Color(9, 8, 7), SimpleColorChooser._myExtraColors.firstElement());
    assertFalse(SimpleColorChooser._myExtraColors.contains(new Color(1, 2, 15)), "the oldest dropped");

    scc = popUp(f, null);
    moreColors(scc, orange);
    // Orange is one of the default swatches, so choosing it reports DEFAULT_COLOR_CHOSEN and
    // leaves the list at 16.
    assertEquals(SimpleColorChooser.DEFAULT_COLOR_CHOSEN, _events.lastElement(), "a known colour is not added");
    assertEquals(16, SimpleColorChooser._myExtraColors.size());
    Color kept = new Color(9, 8, 7);
    scc = popUp(f, null);
    // A fresh popup builds its swatches from _myExtraColors, so the kept colour shows up there.
    assertNotNull(find(scc, SimpleColorChooser.Swatch.class, s -> kept.equals(s.getColor())), "shown among the added colours");
    SwingUtilities.invokeAndWait(f::dispose);
  }
}
