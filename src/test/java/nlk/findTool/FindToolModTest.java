package nlk.findTool;

import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import nlk.base.GraphicalNode;
import nlk.client.ClientMainTest;
import nlk.cmap.CMapWnd;
import nlk.folderBrowser.FolderBrowserTest;
import nlk.util.CMapComponent;

/** Find Next, Find All and no match, from the map window's Edit/Find item; GUI helpers for the other tests. */
@Tag("client")
public class FindToolModTest {

  public static File water() throws Exception {
    return new File(FindToolModTest.class.getResource("/nlk/xml/water.cxl").toURI());
  }

  public static CMapWnd window(CoreImp core, int i) throws Exception {
    Enumeration e = core.getAllWndInstances("CMapWnd");
    while (i-- > 0) e.nextElement();
    return (CMapWnd) e.nextElement();
  }

  /** The first component of the class, under c, whose text (if it has one) is the given one. */
  public static Component find(Component c, Class cls, String text) {
    if (cls.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return c;
    if (c instanceof javax.swing.JMenu) c = ((javax.swing.JMenu) c).getPopupMenu();
    for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
      Component f = find(((Container) c).getComponent(i), cls, text);
      if (f != null) return f;
    }
    return null;
  }

  /** Clicks the button on the Swing thread; later: without waiting (a modal dialog will show). */
  public static void click(Component b, boolean later) throws Exception {
    if (later) SwingUtilities.invokeLater(() -> ((AbstractButton) b).doClick());
    else SwingUtilities.invokeAndWait(() -> ((AbstractButton) b).doClick());
  }

  public static void clickMenuItem(CMapWnd wnd, String text) throws Exception {
    JMenuBar mb = wnd.getJMenuBar();
    click(find(mb, javax.swing.JMenuItem.class, text), false);
  }

  /** Waits for a message box, answers it and returns its message. */
  public static String answer(Object value) throws Exception {
    for (int n = 0; n < 100; n++) {
      for (Window w : Window.getWindows()) {
        JOptionPane p = w instanceof JDialog && w.isShowing() ? (JOptionPane) find(w, JOptionPane.class, null) : null;
        if (p != null) {
          SwingUtilities.invokeAndWait(() -> p.setValue(value));
          SwingUtilities.invokeAndWait(() -> {});
          return String.valueOf(p.getMessage());
        }
      }
      Thread.sleep(50);
    }
    fail("no message box");
    return null;
  }

  static String selected(CMapComponent cmc) {
    Vector v = new Vector();
    for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
      v.add(((GraphicalNode) e.nextElement()).getNodeLabel());
    return String.join(",", v);
  }

  @Test
  public void findNextWrapsFindAllSelectsAllNoMatchSaysSo() throws Exception {
    CoreImp core = ClientMainTest.start(water().getPath());
    CMapWnd wnd = window(core, 0);
    clickMenuItem(wnd, "Find...");
    FindToolMod mod = (FindToolMod) core.getModule(FindToolMod.class.getName());
    FindToolDlg dlg = mod._dlg;
    assertTrue(dlg.isShowing());
    CMapComponent cmc = wnd.getCMapComponentInFocus();

    // in reading order; the MathML node's markup (xmlns ...) is no text of it
    dlg.setSearchText("S");
    String[] next = {"freezes to", "boils to", "has density", "Steam", "freezes to"};
    for (int i = 0; i < next.length; i++) {
      click(dlg._findNextButton, false);
      assertEquals(next[i], selected(cmc));
    }
    click(dlg._findAllButton, false);
    assertEquals("freezes to,boils to,has density,Steam", selected(cmc));

    dlg.setSearchText("zzz");
    click(dlg._findNextButton, true);
    assertTrue(answer(JOptionPane.OK_OPTION).contains("\"zzz\""));
    assertEquals("freezes to,boils to,has density,Steam", selected(cmc));
    dlg.dispose();
    wnd.destroy();

    // a plain label that starts with a tag is searched as it is shown; only MathML loses its tags
    core = ClientMainTest.start(new File(water().getParentFile(), "tags.cxl").getPath());
    wnd = window(core, 0);
    clickMenuItem(wnd, "Find...");
    dlg = ((FindToolMod) core.getModule(FindToolMod.class.getName()))._dlg;
    CMapComponent shown = wnd.getCMapComponentInFocus();
    String[][] finds = {{"note", "<note> hi"}, {"<b>", "<b>bold"}, {"area", "<math"}};
    for (String[] f : finds) {
      dlg.setSearchText(f[0]);
      click(dlg._findAllButton, true);   // no match would show a message box
      FolderBrowserTest.await(() -> selected(shown).startsWith(f[1]), f[0]);
    }
    dlg.dispose();
    wnd.destroy();
  }
}
