package nlk.history;

import static nlk.findTool.FindToolModTest.*;
import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.client.ClientMainTest;
import nlk.cmap.CMapWnd;
import nlk.resio.PrivServer;
import nlk.resio.ResourceHelper;
import nlk.xml.CXLImporter;

/** The Go menu: maps shown, newest first with the current one ticked; reopening; clearing. */
@Tag("client")
@Timeout(60)
public class HistoryModTest {

  /** The Go menu the window's Go item pops up. */
  static GoMenu goMenu(CMapWnd wnd) throws Exception {
    clickMenuItem(wnd, "Go Menu...");
    for (Window w : Window.getWindows()) {
      GoMenu m = w.isShowing() ? (GoMenu) find(w, GoMenu.class, null) : null;
      if (m != null) return m;
    }
    return null;
  }

  /** Its entries as "name" or "name*" (ticked), up to the separator. */
  static String entries(GoMenu m) throws Exception {
    Vector v = new Vector();
    for (int i = 0; m.getComponent(i) instanceof JCheckBoxMenuItem; i++) {
      JCheckBoxMenuItem mi = (JCheckBoxMenuItem) m.getComponent(i);
      v.add(mi.getText() + (mi.isSelected() ? "*" : ""));
    }
    SwingUtilities.invokeAndWait(() -> m.setVisible(false));
    return String.join(",", v);
  }

  static Component item(GoMenu m, String text) {
    return find(m, JCheckBoxMenuItem.class, text);
  }

  @Test
  public void goMenuListsNewestFirstReopensAndClears() throws Exception {
    File sun = new File(Files.createTempDirectory("go").toFile(), "sun.cxl");
    Files.write(sun.toPath(), ("<cmap xmlns=\"http://cmap.quadenia.us/xml/cmap/\"><map><concept-list><concept id=\"c1\" label=\"Sun\"/>"
        + "</concept-list><concept-appearance-list><concept-appearance id=\"c1\" x=\"60\" y=\"40\"/></concept-appearance-list></map></cmap>").getBytes());
    CoreImp core = ClientMainTest.start(water().getPath());
    CMapWnd first = window(core, 0);
    first.openFile(sun);
    assertEquals("sun.cxl*,Water", entries(goMenu(first)));

    // Water is in no window now: a new one reads it again, and it stays one entry
    GoMenu m = goMenu(first);
    click(item(m, "Water"), false);
    CMapWnd second = window(core, 1);
    assertEquals("Water", second.getTitle());
    assertEquals("sun.cxl,Water*", entries(goMenu(second)));
    // sun.cxl is shown: its window comes to the front
    m = goMenu(second);
    click(item(m, "sun.cxl"), false);
    assertEquals("sun.cxl*,Water", entries(goMenu(second)));

    // asked first: No keeps the menu, Yes leaves the current map only
    m = goMenu(first);
    click(item(m, "Clear History"), true);
    answer(Integer.valueOf(JOptionPane.NO_OPTION));
    m = goMenu(first);
    click(item(m, "Clear This Go Menu"), true);
    answer(Integer.valueOf(JOptionPane.YES_OPTION));
    assertEquals("sun.cxl*", entries(goMenu(first)));
    // a map shown again after the clearing is listed again
    second.openFile(water());
    assertEquals("Water*,sun.cxl", entries(goMenu(second)));

    // a file gone: said so, and no window is left over
    core.destroyWnd(first);
    sun.delete();
    click(item(goMenu(second), "sun.cxl"), true);
    assertTrue(answer(JOptionPane.OK_OPTION).contains("sun.cxl"));
    assertEquals(1, Collections.list(core.getAllWndInstances("CMapWnd")).size());
    second.destroy();
  }

  @Test
  public void aMapOfMyCmapsIsReadFromItAgain() throws Exception {
    CoreImp core = ClientMainTest.start();
    ConceptMap cm = CXLImporter.getDecodedMap(new FileInputStream(water()));
    cm.setResourceInfoRef(new ResourceInfo("Water", "", "tester", "tester", new MIMEType("x-cmap", "x-storable")));
    ObjectId rootId = PrivServer.getPrivServer().getRootFolderId();
    ResourceInfo ri = ResourceHelper.saveCmap(rootId, cm);
    ri.cacheServerId(PrivServer.getPrivServer().getServerId());
    ri.cacheProjectId(rootId);
    HistoryMod mod = (HistoryMod) core.getModule(HistoryMod.class.getName());
    SwingUtilities.invokeAndWait(() -> mod._windowOpener.open(new ContextObject(ri)));
    CMapWnd wnd = window(core, 1);
    assertEquals(ri.getResourceId(), wnd.getConceptMap().getResourceInfoRef().getResourceId());
    assertEquals("Water*", entries(goMenu(wnd)));
    window(core, 0).destroy();
    wnd.destroy();
  }
}
