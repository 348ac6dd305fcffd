/*
 * Drives the concept-map client end to end, through its own entry point and through mouse and key
 * events built by hand. start prepares the settings (a root folder and an account) before calling
 * ClientMain.start; window, mouse and key then act on the map window, dispatching each event on
 * the event thread so the component handles it as it would real input. One test opens the water
 * map, makes a concept on a blank map, moves, resizes and retypes a node, and checks the saved CXL
 * text and the exported PNG. The other puts a browsable read-only component in a frame of its own
 * and checks that a click on a resource icon reaches its listener.
 */
package nlk.client;

import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.cmap.CMapWnd;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.SimpleCMapComp;
import nlk.util.UserInfo;
import nlk.xml.CXLTest;

/** The client: its start, the map window, editing with the mouse and keys, export. */
@Tag("client")
public class ClientMainTest {

  /** Starts the client; My Cmaps in a new folder when the settings name none, a user when they know none. */
  public static CoreImp start(String... args) throws Exception {
    CMapSettings settings = CMapSettings.getCMapSettings();
    // A root folder is set only when none is stored, so one set earlier in the same settings is
    // kept; otherwise a new temporary directory is used on each start.
    if (settings.get(ResourceManagerMod.ROOT_FOLDER_KEY) == null) {
      settings.put(ResourceManagerMod.ROOT_FOLDER_KEY, Files.createTempDirectory("mycmaps").toString());
    }
    UserInfo user = UserInfo.getUserInfo(settings);
    // Only an empty account name is replaced with tester; any other account stays.
    if (user.getAccount().length() == 0) user.setAccount("tester");
    return ClientMain.start(args);
  }

  static File water() throws Exception {
    // The URI is turned into a File, which needs the resource to sit in a directory on the test
    // classpath rather than inside a jar.
    return new File(ClientMainTest.class.getResource("/nlk/xml/water.cxl").toURI());
  }

  static CMapWnd window(CoreImp core) throws Exception {
    return (CMapWnd) core.getAllWndInstances("CMapWnd").nextElement();
  }

  static void mouse(CMapComponent c, int id, int x, int y, int clicks) throws Exception {
    // Each call waits until the event has been handled on the event thread. Only drags carry
    // BUTTON1_DOWN_MASK among the modifiers; presses, releases and clicks name BUTTON1 only as the
    // changed button.
    SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, 0,
        id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, clicks, false, MouseEvent.BUTTON1)));
  }

  static void key(CMapComponent c, int id, int code, char ch) throws Exception {
    SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, id, 0, 0, code, ch)));
  }

  @Test
  public void startOpenEditAndExport() throws Exception {
    CoreImp core = start(water().getPath());
    assertTrue(Arrays.asList(core.getWndTypes()).contains("CMapWnd"));
    Vector wnds = new Vector(), mods = new Vector();
    ClientMain.findClasses(wnds, mods);
    assertTrue(wnds.contains(CMapWnd.class));
    // The core must have loaded as many modules as findClasses reports; a null module list counts
    // as zero.
    assertEquals(mods.size(), core.getModuleList() == null ? 0 : core.getModuleList().length);
    CMapWnd wnd = window(core);
    assertTrue(wnd.isShowing());
    assertEquals("Water", wnd.getTitle());
    wnd.setConceptMap(new ConceptMap());
    assertFalse(wnd.getConceptMap().getConceptRefs().hasMoreElements());
    CMapComponent empty = wnd.getCMapComponentInFocus();
    // On the empty map, a press followed by a two-click at (100,100), then typing A, is expected
    // to create a concept labelled A.
    mouse(empty, MouseEvent.MOUSE_PRESSED, 100, 100, 1);
    mouse(empty, MouseEvent.MOUSE_CLICKED, 100, 100, 2);
    key(empty, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'A');
    assertEquals("A", ((Node) wnd.getConceptMap().getConceptRefs().nextElement()).getLabel(), "a new concept");
    wnd.openFile(water());
    CMapComponent cmc = wnd.getCMapComponentInFocus();
    assertEquals("Water", ((Node) wnd.getConceptMap().getConceptRefs().nextElement()).getLabel());

    // select Water and drag it; the nub resizes it; a double-click edits its text
    mouse(cmc, MouseEvent.MOUSE_PRESSED, 200, 40, 1);
    GraphicalNode gn = (GraphicalNode) cmc.getSelectedGraphicalEntitys().nextElement();
    mouse(cmc, MouseEvent.MOUSE_DRAGGED, 240, 60, 1);
    mouse(cmc, MouseEvent.MOUSE_RELEASED, 240, 60, 1);
    // After the drag the node's x must equal 240, the x where the mouse was released.
    assertEquals(240, gn.getX());
    // The component is painted once into a 600 by 400 off-screen image before the resize point is
    // read from its drawing context.
    SwingUtilities.invokeAndWait(() -> cmc.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics()));
    Point nub = gn.getResizePoint(cmc.getDrawingContext(), 4);
    mouse(cmc, MouseEvent.MOUSE_PRESSED, nub.x, nub.y, 1);
    mouse(cmc, MouseEvent.MOUSE_DRAGGED, 300, 80, 1);
    mouse(cmc, MouseEvent.MOUSE_RELEASED, 300, 80, 1);
    // Dragging resize point 4 to (300,80) must leave a stored width of 120 in the node's style
    // sheet.
    assertEquals(120, ((Integer) gn.getStyleSheet().get("nlk.base.graphicalconcept.width")).intValue());
    // Press and double-click at the node's new place, (240,60), not its old one.
    mouse(cmc, MouseEvent.MOUSE_PRESSED, 240, 60, 1);
    mouse(cmc, MouseEvent.MOUSE_CLICKED, 240, 60, 2);
    assertTrue(cmc.isInTextEditMode());
    for (char ch : "Sea".toCharArray()) key(cmc, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ch);
    key(cmc, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
    assertFalse(cmc.isInTextEditMode());

    File dir = Files.createTempDirectory("cmap").toFile();
    File cxl = new File(dir, "sea.cxl"), png = new File(dir, "sea.png");
    wnd.saveFile(cxl);
    // The saved file must hold all three edits: the label Sea, appearance c1 at 240,60, and
    // min-width 120 from the resize.
    String saved = new String(Files.readAllBytes(cxl.toPath()), "UTF-8");
    assertTrue(saved.contains("label=\"Sea\""));
    assertTrue(saved.contains("<concept-appearance id=\"c1\" x=\"240\" y=\"60\""));
    assertTrue(saved.contains("min-width=\"120\""));
    wnd.exportImage(png);
    BufferedImage bi = ImageIO.read(png);
    GraphicalConceptMap gcm = (GraphicalConceptMap) wnd.getConceptMap().getSelectedGraphicalRepRef();
    SimpleCMapComp scmc = new SimpleCMapComp(gcm);
    // The image width is the print-bounds width rounded half up: a width of 412.5 becomes (int)
    // 413.0, which is 413.
    assertEquals((int) (gcm.getPrintBounds2D(scmc.getDrawingContext()).getWidth() + 0.5), bi.getWidth());
    int yellow = 0;
    for (int x = 0; x < bi.getWidth(); x++)
      for (int y = 0; y < bi.getHeight(); y++) if ((bi.getRGB(x, y) & 0xffffff) == 0xffff00) yellow++;
    assertTrue(yellow > 500, "the Water node");
    wnd.destroy();
  }

  @Test
  public void aReadOnlyMapReportsAResourceIconClick() throws Exception {
    ConceptMap cm = CXLTest.load();
    GraphicalConceptMap gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
    SimpleCMapComp scmc = new SimpleCMapComp(gcm);
    scmc.setBrowsable(true, null, null);
    Vector clicked = new Vector();
    // Each event's graphical entity is kept, so the checks below can test both how many events
    // arrived and of what kind.
    scmc.addSimpleCMapEventListener(e -> clicked.add(e.getGraphicalEntity()));
    JFrame f = new JFrame();
    f.getContentPane().add(scmc);
    f.pack();
    f.setVisible(true);
    // Scale and translation are computed after the frame has been packed and shown, so the
    // map-to-component conversion below matches the laid-out size.
    SwingUtilities.invokeAndWait(scmc::recomputeScaleFactorAndTranslation);
    ResourceGroup rg = (ResourceGroup) ((Node) cm.getConceptRefs().nextElement()).getResourceGroupRefs().nextElement();
    GraphicalEntity grg = rg.getSelectedGraphicalRepRef();
    // The click goes to the centre of the icon's bounds in component space: bounds with x 10 and
    // width 16 give an x of 18.
    Rectangle icon = scmc.convertFromMapToComponentSpace(grg.getBounds(scmc.getDrawingContext()));
    SwingUtilities.invokeAndWait(() -> scmc.dispatchEvent(new MouseEvent(scmc, MouseEvent.MOUSE_CLICKED, 0, 0,
        icon.x + icon.width / 2, icon.y + icon.height / 2, 1, false, MouseEvent.BUTTON1)));
    // Exactly one event is expected, and it names the resource group rather than the concept it
    // belongs to.
    assertEquals(1, clicked.size());
    assertTrue(clicked.firstElement() instanceof GraphicalResourceGroup);
    f.dispose();
  }
}
