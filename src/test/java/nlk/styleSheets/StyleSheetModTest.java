/*
 * Tests the style palette and the Edit Styles dialog on the client's plants.cxl map, driving Swing
 * as a user does. start() opens the map and finds the window and StyleSheetMod. Helpers pick nodes
 * by label, set the selection, and open Format menu items. Others locate buttons, swatches and
 * popups by type, tooltip or action command. Since the palette and dialogs update through queued
 * Swing tasks, each action is followed by flush() or by waitFor() polling. Assertions read the
 * changed style keys from the node style sheets, the rendered bounds or pixels, and the CXL text
 * the window saves.
 */
package nlk.styleSheets;

import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LocalStyleInfo;
import nlk.base.Node;
import nlk.client.ClientMainTest;
import nlk.cmap.CMapEditStylesDLG;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.ColorPickerButton;
import nlk.util.IconPickerButton;
import nlk.util.SimpleColorChooser;

/** The style palette and the edit-styles dialog, from the map window's Format menu. */
@Tag("client")
public class StyleSheetModTest {

  /**
   * Style-key prefixes: C for concept keys and X for connection keys, joined with names such as
   * "text.font.size".
   */
  static final String C = "nlk.base.graphicalconcept.", X = "nlk.base.graphicalconnection.";

  CoreImp _core;
  CMapWnd _wnd;
  StyleSheetMod _mod;

  /** The client on plants.cxl (Plants, Leaves, Roots in italic, Sunlight; have, absorb). */
  void start() throws Exception {
    // Loads plants.cxl from the test resources beside this class; the first CMapWnd is the one
    // showing it.
    _core = ClientMainTest.start(new File(getClass().getResource("plants.cxl").toURI()).getPath());
    _wnd = (CMapWnd) _core.getAllWndInstances("CMapWnd").nextElement();
    _mod = (StyleSheetMod) _core.getModule(StyleSheetMod.class.getName());
  }

  @AfterEach
  void close() throws Exception {
    // Disposes the palette and the window on the Swing thread after each test, so every test opens
    // its own client state.
    SwingUtilities.invokeAndWait(() -> {
      if (_mod._palette != null) _mod._palette.dispose();
      _wnd.destroy();
    });
  }

  CMapComponent cmc() {
    return _wnd.getCMapComponentInFocus();
  }

  GraphicalNode node(String label) {
    // Concepts are searched before linking phrases, and the first node whose label matches returns
    // its selected graphical representation. The outer loop runs its body once, so null means no
    // label matched.
    for (Enumeration[] e = {_wnd.getConceptMap().getConceptRefs(), _wnd.getConceptMap().getLinkingPhraseRefs()}; ; ) {
      for (int i = 0; i < 2; i++)
        while (e[i].hasMoreElements()) {
          Node n = (Node) e[i].nextElement();
          if (n.getLabel().equals(label)) return (GraphicalNode) n.getSelectedGraphicalRepRef();
        }
      return null;
    }
  }

  void select(Object... ges) throws Exception {
    // An empty argument list clears the selection, which the map-level tests use to target the map
    // itself.
    SwingUtilities.invokeAndWait(() -> cmc().setSelection(new Vector(Arrays.asList(ges))));
    flush();
  }

  /** Runs what the Swing thread has queued (the palette updates itself in steps). */
  static void flush() throws Exception {
    // Each empty invokeAndWait returns only after everything queued before it has run; four rounds
    // also let tasks queued by those tasks run.
    for (int i = 0; i < 4; i++) SwingUtilities.invokeAndWait(() -> { });
  }

  static void waitFor(BooleanSupplier b, String what) throws Exception {
    // Up to 100 rounds of flush plus 50 ms, about five seconds, then the condition is asserted
    // once more with the given message.
    for (int i = 0; i < 100 && !b.getAsBoolean(); i++) {
      flush();
      Thread.sleep(50);
    }
    assertTrue(b.getAsBoolean(), what);
  }

  static void click(AbstractButton b) throws Exception {
    SwingUtilities.invokeAndWait(b::doClick);
    flush();
  }

  /** The map window's menu item with that text, chosen (later, when it opens a modal dialog). */
  void menu(String text, boolean later) throws Exception {
    // m stays the last menu titled Format; the item search below runs only on it.
    JMenu m = null;
    for (int i = 0; i < _wnd.getJMenuBar().getMenuCount(); i++)
      if ("Format".equals(_wnd.getJMenuBar().getMenu(i).getText())) m = _wnd.getJMenuBar().getMenu(i);
    for (int i = 0; i < m.getItemCount(); i++)
      if (m.getItem(i) != null && text.equals(m.getItem(i).getText())) {
        JMenuItem mi = m.getItem(i);
        // A modal dialog would block invokeAndWait until it closed, so those items are clicked
        // later and the caller waits for the dialog with showing().
        if (later) SwingUtilities.invokeLater(mi::doClick);
        else click(mi);
        return;
      }
    fail("no menu item " + text);
  }

  /** The palette, shown from the Format menu, on its tab i (Font, Object, Stroke, Map). */
  StylePalette palette(int i) throws Exception {
    menu("Style Palette", false);
    assertTrue(_mod._palette.isShowing());
    // Tabs by index: 0 Font, 1 Object, 2 Stroke, 3 Map.
    SwingUtilities.invokeAndWait(() -> _mod._palette._jtp.setSelectedIndex(i));
    return _mod._palette;
  }

  public static <T> T find(Component c, Class<T> type, Predicate<T> p) {
    // Depth-first search that tests the component itself before its children and returns the first
    // match, or null.
    if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) {
        T t = find(k, type, p);
        if (t != null) return t;
      }
    return null;
  }

  /** A component of that type on a window that shows (a popup, a dialog). */
  static <T extends Component> T showing(Class<T> type, Predicate<T> p) throws Exception {
    for (int i = 0; i < 100; i++) {
      flush();
      for (Window w : Window.getWindows()) {
        // Only components that are showing count, so hidden copies in closed popups are passed
        // over; each round flushes the queue first.
        T t = find(w, type, x -> x.isShowing() && p.test(x));
        if (t != null) return t;
      }
      Thread.sleep(50);
    }
    // fail always throws, so its generic return only satisfies the compiler.
    return fail("nothing showing: " + type);
  }

  /** Picks a colour with a colour button: a swatch of the chooser it pops up, or No Fill (null). */
  static void pick(ColorPickerButton b, Color c) throws Exception {
    click(b);
    // A null colour chooses the chooser's No Fill button, found by its "NoFill" action command;
    // any other colour clicks the swatch equal to it.
    if (c == null) click(showing(JButton.class, x -> "NoFill".equals(x.getActionCommand())));
    else click(showing(SimpleColorChooser.Swatch.class, s -> c.equals(s.getColor())));
  }

  /** Picks choice i of an IconPickerButton. */
  static void pick(IconPickerButton b, int i) throws Exception {
    click(b);
    // The popup is the one whose invoker is this button, and item i is its i-th child component.
    click((JMenuItem) showing(JPopupMenu.class, p -> p.getInvoker() == b).getComponent(i));
  }

  static <T extends Component> T inPanel(Container panel, Class<T> type, String tip) {
    // Matches by tooltip text, which is how the palette's unlabelled buttons are told apart.
    return find(panel, type, x -> x instanceof javax.swing.JComponent && tip.equals(((javax.swing.JComponent) x).getToolTipText()));
  }

  String saved() throws Exception {
    // Saves into a new temporary directory each time and reads the CXL back as UTF-8 text.
    File f = new File(Files.createTempDirectory("styles").toFile(), "plants.cxl");
    _wnd.saveFile(f);
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  @Test
  public void boldSizeAndColourOfAConcept() throws Exception {
    start();
    StylePalette p = palette(0);
    GraphicalNode plants = node("Plants");
    // Width before the change, compared after bold and size 18 to prove the node was redrawn.
    int w = plants.getBounds(cmc().getDrawingContext()).width;
    select(plants);
    TextPanel tp = p._textPanel;
    click(tp._boldBtn);
    // The font size combo takes the size as a string; it is stored as the Integer 18.
    SwingUtilities.invokeAndWait(() -> tp._fontSizeCb.setSelectedItem("18"));
    flush();
    pick(tp._txtColorBtn, new Color(255, 0, 0));
    assertEquals(Font.BOLD, plants.getStyleSheet().get(C + "text.font.style"));
    assertEquals(18, plants.getStyleSheet().get(C + "text.font.size"));
    assertEquals(new ExtColor(255, 0, 0), plants.getStyleSheet().get(C + "text.color"));
    assertTrue(plants.getBounds(cmc().getDrawingContext()).width > w, "redrawn larger");
    assertTrue(tp._boldBtn.isSelected(), "the palette shows the node's style");
    String cxl = saved();
    // Cuts out the saved attributes of concept c1, from its opening tag to the first "/>", so the
    // checks cannot match another node.
    String plantsLine = cxl.substring(cxl.indexOf("<concept-appearance id=\"c1\""));
    plantsLine = plantsLine.substring(0, plantsLine.indexOf("/>"));
    // Colours are saved as red,green,blue,alpha.
    assertTrue(plantsLine.contains("font-style=\"bold\"") && plantsLine.contains("font-size=\"18\"")
        && plantsLine.contains("font-color=\"255,0,0,255\""), plantsLine);
  }

  @Test
  public void aFontStyleButtonChangesItsOwnBitOnly() throws Exception {
    start();
    TextPanel tp = palette(0)._textPanel;
    GraphicalNode roots = node("Roots"), leaves = node("Leaves");
    select(roots, leaves);
    click(tp._boldBtn);
    // Roots starts italic, so bold gives BOLD|ITALIC (1|2 = 3) on it and plain BOLD (1) on Leaves.
    assertEquals(Font.BOLD | Font.ITALIC, roots.getStyleSheet().get(C + "text.font.style"), "italic kept");
    assertEquals(Font.BOLD, leaves.getStyleSheet().get(C + "text.font.style"));
    click(tp._underlineBtn);
    click(tp._italicBtn);
    // The underline button sets bit 4, so Roots holds 1|4|2 = 7; the second italic click below
    // clears only bit 2, leaving 5 on both nodes.
    assertEquals(Font.BOLD | 4 | Font.ITALIC, roots.getStyleSheet().get(C + "text.font.style"));
    click(tp._italicBtn);
    assertEquals(Font.BOLD | 4, roots.getStyleSheet().get(C + "text.font.style"));
    assertEquals(Font.BOLD | 4, leaves.getStyleSheet().get(C + "text.font.style"));
  }

  @Test
  public void fillShadowShapeWidthAlignSpaceAndStretch() throws Exception {
    start();
    StylePalette p = palette(1);
    BoxPanel bp = p._boxPanel;
    GraphicalNode plants = node("Plants");
    select(plants);
    pick(inPanel(bp, ColorPickerButton.class, "Fill colour"), new Color(255, 255, 0));
    // Palette changes reach the style sheet asynchronously here, so each check polls.
    waitFor(() -> new ExtColor(255, 255, 0).equals(plants.getStyleSheet().get(C + "background.color")), "yellow");
    pick(inPanel(bp, ColorPickerButton.class, "Fill colour"), null);
    // No Fill stores a transparent colour, not a null value.
    waitFor(() -> ((ExtColor) plants.getStyleSheet().get(C + "background.color")).isTransparent(), "no fill");
    // For the shadow button No Fill means no shadow, which the tooltip says; a colour turns it on.
    ColorPickerButton shadow = inPanel(bp, ColorPickerButton.class, "Shadow colour (No Fill: no shadow)");
    pick(shadow, new Color(128, 128, 128));
    waitFor(() -> Boolean.TRUE.equals(plants.getStyleSheet().get(C + "border.has.shadow")), "shadow");
    pick(shadow, null);
    waitFor(() -> Boolean.FALSE.equals(plants.getStyleSheet().get(C + "border.has.shadow")), "no shadow");
    pick(inPanel(bp, IconPickerButton.class, "Shape"), 2);
    // The third shape choice (index 2) is stored as shape 3, oval.
    waitFor(() -> Integer.valueOf(3).equals(plants.getStyleSheet().get(C + "border.shape")), "oval");
    // The width field is the empty text field whose maximum height is 20.
    JTextField width = find(bp, JTextField.class, t -> t.getText().equals("") && t.getMaximumSize().height == 20);
    SwingUtilities.invokeAndWait(() -> {
      width.setText("150");
      // postActionEvent fires the field's action as Enter would.
      width.postActionEvent();
    });
    waitFor(() -> Integer.valueOf(150).equals(plants.getStyleSheet().get(C + "width")), "width");
    // Setting the width also sets the text wrap width, stored as a Float.
    assertEquals(150f, plants.getStyleSheet().get(C + "text.max.width"));

    // Align Left with Space evenly, a fixed gap: the topmost node stays, the others go under it
    GraphicalNode[] three = {node("Leaves"), node("Roots"), node("Sunlight")};
    select((Object[]) three);
    // Space evenly with Fixed gap, then Align Left (choice 0), lines the three nodes up on one x.
    click(find(bp, JCheckBox.class, b -> b.getText().equals("Space evenly")));
    click(find(bp, JCheckBox.class, b -> b.getText().equals("Fixed gap")));
    pick(inPanel(bp, IconPickerButton.class, "Align the selected nodes"), 0);
    waitFor(() -> bounds(three[0]).x == bounds(three[1]).x && bounds(three[1]).x == bounds(three[2]).x, "aligned left");
    Arrays.sort(three, (m, n) -> m.getY() - n.getY());
    assertEquals(190, three[0].getY(), "Roots stays");
    // Sorted by y, each node starts 22 pixels below the bottom of the one above it.
    for (int i = 1; i < 3; i++) assertEquals(22, bounds(three[i]).y - bounds(three[i - 1]).y - bounds(three[i - 1]).height);
    int spread = three[2].getY() - three[0].getY();
    // Spread the selected nodes apart widens the top-to-bottom distance by 10%; for a spread of
    // 100 the result must be 110 within 2 pixels.
    click(inPanel(bp, JButton.class, "Spread the selected nodes apart"));
    waitFor(() -> three[2].getY() - three[0].getY() > spread, "stretched");
    assertEquals(spread * 1.1, three[2].getY() - three[0].getY(), 2);
  }

  java.awt.Rectangle bounds(GraphicalNode gn) {
    return gn.getBounds(cmc().getDrawingContext());
  }

  @Test
  public void lineOfAConnectionAndTheMapBackground() throws Exception {
    start();
    StylePalette p = palette(2);
    LinePanel lp = p._linePanel;
    GraphicalEntity have = null;
    for (Enumeration e = _wnd.getConceptMap().getConnectionRefs(); e.hasMoreElements(); ) {
      Connection c = (Connection) e.nextElement();
      // The connection whose second node is Leaves.
      if (c.getSecondNodeRef().getLabel().equals("Leaves")) have = c.getSelectedGraphicalRepRef();
    }
    select(have);
    pick(lp._colorBtn, new Color(0, 0, 255));
    SwingUtilities.invokeAndWait(() -> {
      lp._thicknessCb.setSelectedItem("4");
      // Line type choice 2 is stored as 4, dashed, and direction choice 4 as 4, no arrowhead.
      lp._typeCb.setSelectedIndex(2);
      lp._directionCb.setSelectedIndex(4);
    });
    flush();
    assertEquals(new ExtColor(0, 0, 255), have.getStyleSheet().get(X + "line.color"));
    assertEquals(4, have.getStyleSheet().get(X + "line.thickness"));
    assertEquals(4, have.getStyleSheet().get(X + "line.type"), "dashed");
    assertEquals(4, have.getStyleSheet().get(X + "direction"), "no arrowhead");
    // With nothing selected, the Map tab's background button styles the map itself.
    select();
    SwingUtilities.invokeAndWait(() -> p._jtp.setSelectedIndex(3));
    pick(p._mapPanel._backColorBtn, new Color(200, 255, 200));
    assertEquals(new ExtColor(200, 255, 200),
        cmc().getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.color"));
    String cxl = saved();
    // One saved connection-appearance element lists colour, style, thickness and arrowhead in that
    // order.
    assertTrue(cxl.contains("color=\"0,0,255,255\" style=\"dashed\" thickness=\"4\" arrowhead=\"no\""), cxl);
    assertTrue(cxl.contains("<map-style background-color=\"200,255,200,255\""), cxl);
  }

  /**
   * The Font tab panel kept by editSunlight for the text-edit tests.
   */
  TextPanel _tp;

  /** Starts the client with the palette on its Font tab, and edits the text of Sunlight. */
  GraphicalNode editSunlight() throws Exception {
    start();
    _tp = palette(0)._textPanel;
    GraphicalNode sun = node("Sunlight");
    select(sun);
    // Starts text editing on Sunlight so the palette acts on the edited text.
    SwingUtilities.invokeAndWait(() -> cmc().startTextEdit(sun));
    return sun;
  }

  @Test
  public void boldForTheSelectedWordOfEditedText() throws Exception {
    GraphicalNode sun = editSunlight();
    SwingUtilities.invokeAndWait(() -> {
      // Selects characters 3 to 8 of "Sunlight" so bold becomes a local style on those characters
      // only.
      cmc().getTextEditHandler().setSelectionStart(3);
      cmc().getTextEditHandler().setSelectionEnd(8);
    });
    flush();
    click(_tp._boldBtn);
    Vector v = new Vector();
    for (Enumeration e = sun.getLocalStyles(); e.hasMoreElements(); ) v.add(e.nextElement());
    assertEquals(1, v.size());
    LocalStyleInfo lsi = (LocalStyleInfo) v.firstElement();
    assertEquals(TextAttribute.WEIGHT, lsi._attrib);
    assertEquals(TextAttribute.WEIGHT_BOLD, lsi._value);
    assertEquals(3, lsi._startIndex);
    assertEquals(8, lsi._endIndex);
    // The node's own style sheet must not gain the font-style key; it is still found in another
    // sheet.
    assertNotSame(sun.getStyleSheet(), sun.getStyleSheet().getStyleSheetContainingKey(C + "text.font.style"),
        "the node's own style is left");
    // The local style is saved as a localized-style element with the same bounds.
    assertTrue(saved().contains("<localized-style begin=\"3\" end=\"8\" font-style=\"bold\"/>"));
  }

  @Test
  public void aSquareRootFromTheMathSetMakesTheLabelMathMLAndIsSavedAndReopened() throws Exception {
    GraphicalNode sun = editSunlight();
    SwingUtilities.invokeAndWait(() -> {
      // Clears the selection and sets the cursor at 8, the end of "Sunlight", so the square root
      // is inserted after the text.
      cmc().getTextEditHandler().setSelectionStart(-1);
      cmc().getTextEditHandler().setCursorPos(8);
      _tp.actionPerformed(new ActionEvent(_tp, 0, "SumInt:" + TextPanel.MathSumInt[0][1]));
      // The typed y goes inside the new square root, as the expected MathML shows.
      cmc().getTextEditHandler().keyTyped(new KeyEvent(cmc(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'y'));
    });
    String label = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"> <mrow> <mtext>Sunlight</mtext> "
        + "<msqrt> <mtext>y</mtext> </msqrt> <mtext></mtext> </mrow> </math>";
    assertEquals(label, sun.getNodeLabel());
    File f = new File(Files.createTempDirectory("sqrt").toFile(), "plants.cxl");
    _wnd.saveFile(f);
    // Reopening the saved file on the Swing thread must not throw, and the reopened map must hold
    // a node with the same MathML label.
    SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> _wnd.openFile(f)));
    assertNotNull(node(label), "the label read back from the CXL file");
  }

  /** Opens the dialog on the selection and returns it with its table. */
  CMapEditStylesDLG editStyles() throws Exception {
    menu("Edit Styles...", true);
    // The menu item was clicked later, so the modal dialog is waited for here.
    return showing(CMapEditStylesDLG.class, d -> true);
  }

  static int row(JTable t, String key) {
    for (int i = 0; i < t.getRowCount(); i++) if (key.equals(t.getValueAt(i, 0))) return i;
    // Looks up the row whose first column holds the key, failing the test if there is none.
    return fail(key);
  }

  @Test
  public void editStylesOkWritesTheChangesCancelNothing() throws Exception {
    start();
    GraphicalNode plants = node("Plants");
    select(plants);
    CMapEditStylesDLG dlg = editStyles();
    JTable t = find(dlg, JTable.class, x -> true);
    // Rows are found by style key, so the table's row order does not matter.
    int shape = row(t, C + "border.shape"), arc = row(t, C + "border.shape.rrarc");
    SwingUtilities.invokeAndWait(() -> {
      // a combo opens on the stored value's label; leaving it keeps the value
      t.editCellAt(shape, 1);
      // Shape 2 opens on the label Rounded, and stopping the edit stores the number 2 again.
      assertEquals("Rounded", ((JComboBox) t.getEditorComponent()).getSelectedItem());
      t.getCellEditor().stopCellEditing();
      assertEquals(2, t.getValueAt(shape, 1));
      t.editCellAt(shape, 1);
      ((JComboBox) t.getEditorComponent()).setSelectedItem("Oval");
      // Starting another edit stops the shape combo edit and commits Oval.
      t.editCellAt(arc, 1);
      ((JTextField) t.getEditorComponent()).setText("20");
      t.getCellEditor().stopCellEditing();
    });
    click(find(dlg, JButton.class, b -> b.getText().equals("Ok")));
    waitFor(() -> !dlg.isShowing(), "closed");
    flush();
    assertEquals(3, plants.getStyleSheet().get(C + "border.shape"));
    // The rrarc value typed as "20" is stored as 20f.
    assertEquals(20f, plants.getStyleSheet().get(C + "border.shape.rrarc"), "a Float stays a Float");
    assertNotSame(plants.getStyleSheet(), plants.getStyleSheet().getStyleSheetContainingKey(C + "text.font.size"),
        "unchanged styles are not copied in");

    CMapEditStylesDLG dlg2 = editStyles();
    JTable t2 = find(dlg2, JTable.class, x -> true);
    SwingUtilities.invokeAndWait(() -> {
      t2.editCellAt(row(t2, C + "border.shape"), 1);
      ((JComboBox) t2.getEditorComponent()).setSelectedItem("Rectangle");
    });
    click(find(dlg2, JButton.class, b -> b.getText().equals("Cancel")));
    waitFor(() -> !dlg2.isShowing(), "closed");
    flush();
    // Cancel discards the Rectangle choice, so the shape stays 3.
    assertEquals(3, plants.getStyleSheet().get(C + "border.shape"));

    // a cell left as it was keeps its value, though its number field shows -1 for a Float
    CMapEditStylesDLG dlg3 = editStyles();
    JTable t3 = find(dlg3, JTable.class, x -> true);
    SwingUtilities.invokeAndWait(() -> {
      t3.editCellAt(row(t3, C + "border.shape.rrarc"), 1);
      t3.getCellEditor().stopCellEditing();
    });
    click(find(dlg3, JButton.class, b -> b.getText().equals("Ok")));
    waitFor(() -> !dlg3.isShowing(), "closed");
    flush();
    // Re-entering and stopping the rrarc edit must keep 20f.
    assertEquals(20f, plants.getStyleSheet().get(C + "border.shape.rrarc"));
  }

  @Test
  public void editStylesSetsTheMapBackgroundColour() throws Exception {
    start();
    // No selection, so the dialog lists the map's own background key.
    select();
    CMapEditStylesDLG dlg = editStyles();
    JTable t = find(dlg, JTable.class, x -> true);
    SwingUtilities.invokeAndWait(() -> t.editCellAt(row(t, "nlk.base.graphicalconceptmap.background.color"), 1));
    // The colour cell's editor is a button that opens a modal JColorChooser, hence invokeLater.
    SwingUtilities.invokeLater(((JButton) t.getEditorComponent())::doClick);
    JColorChooser chooser = showing(JColorChooser.class, x -> true);
    SwingUtilities.invokeAndWait(() -> chooser.setColor(new Color(255, 200, 0)));
    // OK is searched in the chooser's own dialog window, not in the edit-styles dialog.
    click(find(SwingUtilities.getWindowAncestor(chooser), JButton.class, b -> "OK".equals(b.getText())));
    click(find(dlg, JButton.class, b -> b.getText().equals("Ok")));
    waitFor(() -> !dlg.isShowing(), "closed");
    // Paints the map component into an image; pixel (2,2) near the corner shows the background
    // colour.
    BufferedImage img = new BufferedImage(cmc().getWidth(), cmc().getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> cmc().paint(img.getGraphics()));
    assertEquals(new Color(255, 200, 0).getRGB(), img.getRGB(2, 2));
    assertTrue(saved().contains("<map-style background-color=\"255,200,0,255\""));
  }

  @Test
  public void theUnderlineButtonIsDisabledWithItsPanel() throws Exception {
    start();
    TextPanel tp = palette(0)._textPanel;
    select(node("Plants"));
    assertTrue(tp._underlineBtn.isEnabled());
    // Disabling the text panel must disable its style buttons, underline included, and enabling it
    // again restores them.
    tp.setEnabled(false);
    flush();
    assertFalse(tp._underlineBtn.isEnabled());
    assertFalse(tp._boldBtn.isEnabled());
    tp.setEnabled(true);
    flush();
    assertTrue(tp._underlineBtn.isEnabled());
  }
}
