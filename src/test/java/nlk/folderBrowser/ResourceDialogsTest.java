/*
 * Tests the client's resource dialogs against a document server started in its own process, seeded
 * once through RawClient as admin with folders Drafts and Public, which share one ACL, and a
 * plain-text Note in Drafts. The tests run in sequence and rely on each other's state. Water,
 * saved in test 1, is opened in test 2, described in test 3, linked in test 4 and published in
 * test 6, and folder U, made in test 3, is a publish target in test 6. Helpers change Swing
 * components through SwingUtilities, and each result is checked on the server itself through rc as
 * admin.
 */
package nlk.folderBrowser;

import static nlk.basic.BasicModTest.addPlace;
import static nlk.basic.BasicModTest.all;
import static nlk.basic.BasicModTest.item;
import static nlk.folderBrowser.FolderBrowserTest.*;
import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import edu.uwf.utils.AppSettings;

import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.client.ClientMainTest;
import nlk.importResource.URLDialog;
import nlk.resio.CMapServerSettings;
import nlk.resio.RawClient;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.OpenMultipleDialog;
import nlk.util.resourceChoosers.SaveDialog;
import nlk.util.resourceChoosers.ViewEntry;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

/**
 * The resource dialogs as the folder window and the map window use them, against a
 * place (a server in a program of its own) whose folders Drafts and Public guest may change. The
 * tests run in order on one client.
 */
@Tag("client")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResourceDialogsTest {

  /**
   * The server process's settings, read again in test 7 for its server and web ports.
   */
  static CMapServerSettings place;
  /**
   * sid is the id addPlace returned and every rc call here addresses; draftsId and publicId are
   * the seeded folders the helpers read from directly.
   */
  static ObjectId sid, draftsId, publicId;
  static RawClient rc;

  @BeforeAll
  static void startTheClientAndSeedThePlace() throws Exception {
    // ServerProcess.start returns the settings it already holds when the server was started
    // before, so a second test class in the same JVM shares this server.
    place = ServerProcess.start();
    sid = addPlace(place);
    // Assigns the core field statically imported from FolderBrowserTest; mapWindow and the tests
    // read it.
    core = ClientMainTest.start();
    rc = RawClient.getInstance();
    // The root folder is read as admin/admin, the root account that ServerProcess writes into the
    // server's settings.
    ObjectId root = rc.getRootFolderId(sid, "admin", "admin", null, null);
    ProjectAclInfo acl = new ProjectAclInfo("admin", "admin", new Vector(List.of("admin")), false);
    // Guest may read, add, change and delete resources and add folders; the same acl object is
    // passed when creating both Drafts and Public.
    acl.addEntry("guest", "guest", new Vector(List.of("read", "add_modify_delete_resources", "add_folder")));
    MIMEType folder = new MIMEType("x-nlk-project", "x-binary");
    draftsId = rc.createFolder(sid, root, new ResourceInfo("Drafts", "", "admin", "admin", folder), acl, "admin", "admin",
                               null, null, null).getResourceId();
    publicId = rc.createFolder(sid, root, new ResourceInfo("Public", "", "admin", "admin", folder), acl, "admin", "admin",
                               null, null, null).getResourceId();
    // Note is plain text, so test 2 can see OpenDialog refuse a non-map and test 4 can link a text
    // next to a map.
    write(rc, sid, draftsId, new ResourceInfo("Note", "", "admin", "admin", new MIMEType("text", "plain")),
          "a note".getBytes(), "admin");
  }

  //--------------------------------------------------------------

  static CMapWnd mapWindow() throws Exception {
    // Takes the first CMapWnd the core lists; with none, Enumeration.nextElement throws
    // NoSuchElementException.
    return (CMapWnd) core.getAllWndInstances("CMapWnd").nextElement();
  }

  static int mapWindows() {
    try {
      return Collections.list(core.getAllWndInstances("CMapWnd")).size();
    } catch (Exception xcp) {
      // A failed lookup gives -1, so a wait comparing with a count plus one keeps waiting instead
      // of throwing.
      return -1;
    }
  }

  /**
   * Depth-first search for the first button whose tool tip equals toolTip; it recurses into every
   * container and returns null when nothing matches. toolTip must not be null, since equals is
   * called on it.
   */
  static AbstractButton tip(Container c, String toolTip) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && toolTip.equals(((AbstractButton) child).getToolTipText())) return (AbstractButton) child;
      if (child instanceof Container) {
        AbstractButton inner = tip((Container) child, toolTip);
        if (inner != null) return inner;
      }
    }
    return null;
  }

  static List<String> names(JList list) {
    List<String> names = new ArrayList<>();
    // Each entry is compared through its toString, so the names are the text the chooser's model
    // yields.
    for (int i = 0; i < list.getModel().getSize(); i++) names.add(list.getModel().getElementAt(i).toString());
    return names;
  }

  static void select(JList list, String... names) throws Exception {
    // The wait needs every name listed before selecting; afterwards each index is the first match,
    // e.g. [Note, Water] with "Water" selects index 1.
    await(() -> names(list).containsAll(Arrays.asList(names)), Arrays.toString(names));
    SwingUtilities.invokeAndWait(() -> {
      int[] indices = new int[names.length];
      for (int i = 0; i < names.length; i++) indices[i] = names(list).indexOf(names[i]);
      list.setSelectedIndices(indices);
    });
  }

  /** A double-click on the entry of the chooser's list. */
  static void open(JList list, String name) throws Exception {
    select(list, name);
    // Posted with invokeLater so the double-click (clickCount 2, 5 px inside the selected cell)
    // runs after the selection and the caller is not held while the click is handled.
    SwingUtilities.invokeLater(() -> {
      Rectangle r = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
    });
  }

  /** Goes, in the dialog's chooser, to the place and down the folders. */
  static JList goTo(Container dlg, String... folders) throws Exception {
    // The place is opened first, then each folder in order; goTo(dlg, "Drafts") leaves the list
    // showing Drafts' contents.
    press(tip(dlg, "Places"));
    JList list = find(dlg, JList.class, null);
    open(list, ServerProcess.NAME);
    for (String folder : folders) open(list, folder);
    return list;
  }

  /** The showing dialog of the type that is not the one given. */
  static JDialog showingOther(Class<? extends JDialog> type, JDialog not) throws Exception {
    // A one-element array lets the lambda record its result; if several windows match, the last
    // one found wins. A window counts only if it is showing and holds a JList, which in test 6
    // tells the folder chooser from the PublishDlg.
    JDialog[] found = new JDialog[1];
    await(() -> {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w != not && w.isShowing() && find((Container) w, JList.class, null) != null) found[0] = (JDialog) w;
      return found[0] != null;
    }, type.getSimpleName());
    return found[0];
  }

  static void type(JTextField field, String text) throws Exception {
    // The field is changed on the event thread.
    SwingUtilities.invokeAndWait(() -> field.setText(text));
  }

  static ResourceInfo inFolder(ObjectId folder, String name) throws Exception {
    // Reads the folder's contents on the server as admin, not as the client lists them, and
    // returns the first entry with that name or null.
    for (Object o : rc.getFolderTOC(sid, folder, null, null, "admin", "admin", null, null))
      if (((ResourceInfo) o).getResourceName().equals(name)) return (ResourceInfo) o;
    return null;
  }

  static Object part(ObjectId folder, String name) throws Exception {
    // The name must be in the folder, since a null from inFolder ends in an exception; callers
    // cast the result to ConceptMap for maps and to byte[] for the web address.
    return rc.getResourceReader(sid, folder, inFolder(folder, name).getResourceId(), null, "admin", "admin", null, null)
      .readResource();
  }

  static void awaitIn(ObjectId folder, String name) throws Exception {
    await(() -> {
      try {
        // A failed read counts as not there yet, so the wait goes on.
        return inFolder(folder, name) != null;
      } catch (Exception xcp) {
        return false;
      }
    }, name + " on the place");
  }

  static String firstLabel(ConceptMap cm) {
    // The label of whichever concept getConceptRefs yields first; the tests relabel that same
    // concept to tell versions apart.
    return ((Node) cm.getConceptRefs().nextElement()).getLabel();
  }

  //--------------------------------------------------------------

  /** A map saved to a folder of the place; another under its name asks first; bad names are refused. */
  @Test
  @Order(1)
  void aMapIsSavedToAFolderAndReplacingItIsAsked() throws Exception {
    CMapWnd wnd = mapWindow();
    ConceptMap water = CXLImporter.getDecodedMap(getClass().getResourceAsStream("/nlk/xml/water.cxl"));
    // Resource info is cleared before the map is put in the window, so it carries none from the
    // file it was read from.
    water.setResourceInfoRef(null);
    SwingUtilities.invokeAndWait(() -> wnd.setConceptMap(water));
    press(item(wnd, "Save to a Folder..."));
    SaveDialog dlg = showing(SaveDialog.class);
    goTo(dlg, "Drafts");
    JTextField name = find(dlg, JTextField.class, null);
    // A blank name and one with a colon are each refused: the message is answered OK and the
    // dialog must still be showing.
    for (String bad : new String[] {" ", "a:b"}) {
      type(name, bad);
      press(find(dlg, AbstractButton.class, "Save"));
      answer(null, "OK");
      assertTrue(dlg.isShowing(), "refused: '" + bad + "'");
    }
    type(name, "Water");
    press(find(dlg, AbstractButton.class, "Save"));
    // Checked on the server: the saved Water map's first concept is labelled Water.
    awaitIn(draftsId, "Water");
    assertEquals("Water", firstLabel((ConceptMap) part(draftsId, "Water")));
    await(() -> "Water".equals(wnd.getTitle()), "the window named for the map");

    ConceptMap sea = CXLImporter.getDecodedMap(getClass().getResourceAsStream("/nlk/xml/water.cxl"));
    sea.setResourceInfoRef(null);
    ((Node) sea.getConceptRefs().nextElement()).setLabel("Sea");
    SwingUtilities.invokeAndWait(() -> wnd.setConceptMap(sea));
    press(item(wnd, "Save to a Folder..."));
    SaveDialog again = showing(SaveDialog.class);
    goTo(again, "Drafts");
    type(find(again, JTextField.class, null), "Water");
    press(find(again, AbstractButton.class, "Save"));
    // No keeps the dialog open with the saved map unchanged; only the following Yes lets Save
    // replace it.
    answer(null, "No");
    assertTrue(again.isShowing(), "not replaced without a yes");
    press(find(again, AbstractButton.class, "Save"));
    answer(null, "Yes");
    await(() -> {
      try {
        return "Sea".equals(firstLabel((ConceptMap) part(draftsId, "Water")));
      } catch (Exception xcp) {
        return false;
      }
    }, "the map replaced");
    // Two entries, Note and Water, show the replacement made no second Water.
    assertEquals(2, rc.getFolderTOC(sid, draftsId, null, null, "admin", "admin", null, null).size(), "Note and Water");
  }

  /** OpenDialog takes only a map, and opens it in a map window. */
  @Test
  @Order(2)
  void openFromAFolderTakesOnlyAMap() throws Exception {
    CMapWnd wnd = mapWindow();
    press(item(wnd, "Open from a Folder..."));
    OpenDialog dlg = showing(OpenDialog.class);
    JList list = goTo(dlg, "Drafts");
    AbstractButton ok = find(dlg, AbstractButton.class, "OK");
    select(list, "Note");
    // Note is text/plain, so OK stays disabled; it is enabled only once Water, a map, is selected.
    assertFalse(ok.isEnabled(), "a text is no map");
    select(list, "Water");
    assertTrue(ok.isEnabled());
    press(ok);
    await(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof CMapWnd && w != wnd && w.isShowing() && "Water".equals(((CMapWnd) w).getTitle())) return true;
      return false;
    }, "the map window");
  }

  /** A resource's description is kept; New Folder makes a folder with the administrator given. */
  @Test
  @Order(3)
  void propertiesAreKeptAndNewFolderMakesAFolder() throws Exception {
    FolderBrowserWnd wnd = window();
    JList list = wnd.getResourceChooser().getViewerComponent();
    // Points the folder window at Drafts; it stays there for test 5, which stores its web address
    // in the folder shown.
    SwingUtilities.invokeAndWait(() -> wnd.getResourceChooser().go(sid, draftsId));
    select(list, "Water");
    ViewEntry water = wnd.getSelectedEntry();
    press(menuItem(wnd, "Properties..."));
    EditLinkDialog dlg = showing(EditLinkDialog.class);
    // The description is written into the dialog's text area; OK must then store it on the server.
    SwingUtilities.invokeAndWait(() -> find(dlg, JTextArea.class, null).setText("hello"));
    press(find(dlg, AbstractButton.class, "OK"));
    await(() -> {
      try {
        return "hello".equals(inFolder(draftsId, "Water").getResourceDescription());
      } catch (Exception xcp) {
        return false;
      }
    }, "the description kept");
    relisted(list, water, "Water");
    select(list, "Water");
    press(menuItem(wnd, "Properties..."));
    EditLinkDialog reopened = showing(EditLinkDialog.class);
    // The reopened dialog shows the stored description.
    assertEquals("hello", find(reopened, JTextArea.class, null).getText());
    press(find(reopened, AbstractButton.class, "Cancel"));
    await(() -> !reopened.isShowing(), "closed");

    press(menuItem(wnd, "New Folder..."));
    EditLinkDialog folder = showing(EditLinkDialog.class);
    List<JTextField> fields = all(folder, JTextField.class);
    // Password fields are dropped, so fields.get(0) and fields.get(1) are taken as the folder name
    // and the administrator name, by the order all returns them.
    fields.removeIf(f -> f instanceof JPasswordField);
    press(find(folder, AbstractButton.class, "OK"));
    answer(null, "OK");
    assertTrue(folder.isShowing(), "a folder needs a name");
    type(fields.get(0), "U");
    type(fields.get(1), "ann");
    // Every password field gets pw1, so they match.
    for (JPasswordField pw : all(folder, JPasswordField.class)) type(pw, "pw1");
    press(find(folder, AbstractButton.class, "OK"));
    awaitIn(draftsId, "U");
    ObjectId u = inFolder(draftsId, "U").getResourceId();
    // The new folder's ACL gives ann the admin permission, read as admin on the server.
    assertTrue(rc.getProjectAclInfo(sid, u, "admin", "admin", null, null).getPermissionsForEntry("ann").contains("admin"));
    await(() -> names(list).contains("U"), "U listed");
  }

  /**
   * Resources chosen for a concept (with OpenMultipleDialog) become its resource groups,
   * kept in the exported CXL; a click on the group's icon opens its resource.
   */
  @Test
  @Order(4)
  void resourcesLinkedToAConceptAreShownExportedAndOpened() throws Exception {
    CMapWnd wnd = mapWindow();
    CMapComponent cmc = wnd.getCMapComponentInFocus();
    // The first concept's selected graphical node; selecting it makes Add Resources apply to that
    // concept.
    GraphicalNode gn = (GraphicalNode) ((Node) wnd.getConceptMap().getConceptRefs().nextElement()).getSelectedGraphicalRepRef();
    SwingUtilities.invokeAndWait(() -> cmc.setSelection(new Vector(List.of(gn))));
    press(item(wnd, "Add Resources..."));
    OpenMultipleDialog chooser = showing(OpenMultipleDialog.class);
    select(goTo(chooser, "Drafts"), "Note", "Water");
    press(find(chooser, AbstractButton.class, "OK"));
    // One link dialog appears for each of the two resources chosen, and each is confirmed in turn.
    for (int i = 0; i < 2; i++) {
      EditLinkDialog link = showing(EditLinkDialog.class);
      press(find(link, AbstractButton.class, "OK"));
      await(() -> !link.isShowing(), "the link dialog closed");
    }
    // Note joins the node's group of texts, Water makes a group of maps
    await(() -> Collections.list(gn.getNodeRef().getResourceGroupRefs()).size() == 2, "two resource groups");
    // The map is exported to CXL text, and the two group types must appear with their resources'
    // names.
    String cxl = CXLExporter.getEncodedMap(wnd.getConceptMap(), false, true);
    assertTrue(cxl.contains("group-type=\"cmap\"") && cxl.contains("resource-name=\"Water\""), cxl);
    assertTrue(cxl.contains("group-type=\"text\"") && cxl.contains("resource-name=\"Note\""), cxl);

    ResourceGroup maps = null;
    // Finds the group whose first link is Water; that group's icon is clicked below.
    for (Object rg : Collections.list(gn.getNodeRef().getResourceGroupRefs()))
      if (((nlk.base.ResourceLink) ((ResourceGroup) rg).getResourceLinkRefs().nextElement()).getResourceName().equals("Water")) maps = (ResourceGroup) rg;
    // The component is painted once onto an 800x600 off-screen image before the icon's bounds are
    // read from its drawing context.
    SwingUtilities.invokeAndWait(() -> cmc.paint(new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics()));
    Rectangle icon = maps.getSelectedGraphicalRepRef().getBounds2D(cmc.getDrawingContext()).getBounds();
    // The number of map windows before the click; one more must appear after it.
    int windows = mapWindows();
    SwingUtilities.invokeAndWait(() -> {
      // Press, release and click, 5 px inside the icon, are sent on the event thread as one single
      // left click.
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
        cmc.dispatchEvent(new MouseEvent(cmc, id, 0, 0, icon.x + 5, icon.y + 5, 1, false, MouseEvent.BUTTON1));
    });
    await(() -> mapWindows() == windows + 1, "the linked map opened");
  }

  /** A web address without a scheme gets http:// and is stored in the folder shown; none is refused. */
  @Test
  @Order(5)
  void aWebAddressIsStoredWithItsScheme() throws Exception {
    FolderBrowserWnd wnd = window();
    press(menuItem(wnd, "Add Web Address..."));
    URLDialog dlg = showing(URLDialog.class);
    List<JTextField> fields = all(dlg, JTextField.class);
    // The first text field holds the name and the second the address; OK with the name alone is
    // refused with a message.
    type(fields.get(0), "Example");
    press(find(dlg, AbstractButton.class, "OK"));
    answer(null, "OK");
    assertTrue(dlg.isShowing(), "no URL");
    type(fields.get(1), "example.org");
    press(find(dlg, AbstractButton.class, "OK"));
    // Stored in Drafts because the folder window has shown Drafts since test 3.
    awaitIn(draftsId, "Example");
    assertEquals("text/x-url", inFolder(draftsId, "Example").getResourceMIMETypeRef().toString());
    await(() -> names(wnd.getResourceChooser().getViewerComponent()).contains("Example"), "Example listed");
    assertEquals("http://example.org\n", new String((byte[]) part(draftsId, "Example"), "UTF-8"));
  }

  /** A map published to two folders of the place; where it went, and when, is kept. */
  @Test
  @Order(6)
  void aMapIsPublishedToEachFolderChosen() throws Exception {
    FolderBrowserWnd wnd = window();
    select(wnd.getResourceChooser().getViewerComponent(), "Water");
    press(menuItem(wnd, "Publish..."));
    PublishDlg dlg = showing(PublishDlg.class);
    // Each target is a path: all names but the last are opened and the last is only selected.
    // {"Drafts", "U"} opens Drafts and selects U; {"Public"} selects Public at the place's root.
    String[][] targets = {{"Drafts", "U"}, {"Public"}};
    for (String[] target : targets) {
      press(find(dlg, AbstractButton.class, "Add..."));
      JDialog chooser = showingOther(core.base.CoreDialog.class, dlg);
      JList list = find(chooser, JList.class, null);
      open(list, ServerProcess.NAME);
      for (int i = 0; i < target.length - 1; i++) open(list, target[i]);
      select(list, target[target.length - 1]);
      press(find(chooser, AbstractButton.class, "OK"));
      await(() -> !chooser.isShowing(), "the folder chosen");
    }
    JTable table = find(dlg, JTable.class, null);
    // Two rows, one per chosen folder; all are selected so Publish sends to both.
    await(() -> table.getRowCount() == 2, "two places");
    SwingUtilities.invokeAndWait(table::selectAll);
    press(find(dlg, AbstractButton.class, "Publish"));
    ObjectId u = inFolder(draftsId, "U").getResourceId();
    awaitIn(u, "Water");
    awaitIn(publicId, "Water");
    // The published copy's first concept is Sea, the map that replaced Water in test 1.
    assertEquals("Sea", firstLabel((ConceptMap) part(publicId, "Water")));
    String water = inFolder(draftsId, "Water").getResourceId().toString();
    await(() -> {
      // The settings are read back from the settings file, so this checks what was saved, keyed by
      // Water's resource id, with a publish time above zero for each of the two folders.
      Hashtable kept = (Hashtable) new AppSettings(CMapSettings.getCMapSettings().getFile()).get(FolderBrowserMod.PUBLISHED_KEY);
      Vector infos = kept == null ? null : (Vector) kept.get(water);
      return infos != null && infos.size() == 2
        && infos.stream().allMatch(pi -> ((PublishInfo) pi)._lastPublished.getTime() > 0);
    }, "the places and dates kept");
  }

  /** A place's name, address and ports; OK keeps the places for the next start. */
  @Test
  @Order(7)
  void placePropertiesShowTheAddressAndAreKept() throws Exception {
    FolderBrowserWnd wnd = window();
    // In the places view the place itself is selectable for Place Properties.
    press(wnd.getResourceChooser().getPlacesViewBtn());
    select(wnd.getResourceChooser().getViewerComponent(), ServerProcess.NAME);
    press(menuItem(wnd, "Place Properties..."));
    PlacePropertiesDialog dlg = showing(PlacePropertiesDialog.class);
    List<String> texts = new ArrayList<>();
    for (JLabel l : all(dlg, JLabel.class)) texts.add(l.getText());
    // The labels show the server as host:port and the web server as an http URL, both from the
    // ports ServerProcess chose.
    assertTrue(texts.contains("127.0.0.1:" + place.getProperty("server.port")), texts.toString());
    assertTrue(texts.contains("http://127.0.0.1:" + place.getProperty("webserver.port")), texts.toString());
    assertEquals(ServerProcess.NAME, find(dlg, JTextField.class, null).getText());
    // The places key is removed and saved before OK, so finding it in the file afterwards shows
    // that OK wrote it.
    CMapSettings.getCMapSettings().remove(FolderBrowserMod.PLACES_KEY);
    CMapSettings.getCMapSettings().save();
    press(find(dlg, AbstractButton.class, "OK"));
    await(() -> {
      Vector kept = (Vector) new AppSettings(CMapSettings.getCMapSettings().getFile()).get(FolderBrowserMod.PLACES_KEY);
      // The place is recognised by its server id and its web server port.
      return kept != null && kept.stream().anyMatch(si -> ((ServerInfo) si).getServerId().equals(sid.toString())
          && ((ServerInfo) si).getWebserverPortNumber() == Integer.parseInt(place.getProperty("webserver.port")));
    }, "the place kept");
  }

  /** A map saved into My Cmaps is listed in the folder window that shows them. */
  @Test
  @Order(8)
  void aMapSavedToMyCmapsIsListedInTheFolderWindow() throws Exception {
    FolderBrowserWnd folders = window();
    // The folder window is switched to My Cmaps, so it lists what the saves below add there.
    press(folders.getResourceChooser().getMyViewBtn());
    CMapWnd wnd = mapWindow();
    // new names, as My Cmaps outlive the tests; the second saved once the window has listed My Cmaps
    for (String name : new String[] {"Lake " + System.currentTimeMillis(), "Pond " + System.currentTimeMillis()}) {
      press(item(wnd, "Save to a Folder..."));
      SaveDialog dlg = showing(SaveDialog.class);
      // the dialog opens in the map's folder once it has fetched its path: My Cmaps chosen after that
      await(() -> find(dlg, JComboBox.class, null).getItemCount() > 0, "the dialog in the map's folder");
      press(tip(dlg, "My Cmaps"));
      type(find(dlg, JTextField.class, null), name);
      press(find(dlg, AbstractButton.class, "Save"));
      // The qualified call picks FolderBrowserTest's names for a folder window, not this class's
      // names for a JList.
      await(() -> FolderBrowserTest.names(folders).contains(name), name + " listed");
    }
  }
}
