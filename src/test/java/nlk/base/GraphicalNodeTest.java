/*
 * Loads a concept map through CXLTest, draws it into a DrawingContext, and checks a graphical
 * node's geometry: hit testing with and without selection, connection points, moving, resize nubs
 * and width from the style sheet. Other tests cover copying for paste, linking-phrase style keys,
 * style-sheet inheritance and string round trips of colours and local style info. The
 * DrawingContext carries the shared state, the selection in htSelected and the graphics that
 * drawing needs.
 */
package nlk.base;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nlk.xml.CXLTest;

/** The geometry the canvas works through: hit tests, moves, the resize nub, connection points. */
public class GraphicalNodeTest {

  @Test
  public void selectMoveResizeAndConnect() throws Exception {
    ConceptMap cm = CXLTest.load();
    DrawingContext dc = new DrawingContext();
    CXLTest.draw(cm, dc);
    GraphicalConceptMap gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
    // The first concept's representation in this map, looked up by the map's id.
    GraphicalNode water = (GraphicalNode) ((Node) cm.getConceptRefs().nextElement()).getGraphicalRepRef(gcm.getId());
    Rectangle r = water.getBounds(dc);
    // The connection points below show 200,40 is the node's centre.
    assertTrue(water.isPtInSelectableArea(dc, 200, 40));
    assertFalse(water.isPtInSelectableArea(dc, r.x - 5, r.y - 5));
    Vector sel = new Vector();
    sel.add(water);
    dc.htSelected.put(DrawingContext.DEFAULT_SELECTION_NAME, sel);
    // The margin outside the bounds counts only once the node is in the default selection.
    assertTrue(water.isPtInSelectableArea(dc, r.x - 5, r.y - 5), "the selected node's margin");

    java.awt.geom.Rectangle2D f = water.getBounds2D(dc);
    assertEquals(new Point(200, (int) f.getY()), water.getConnectionPoint(dc, 1));
    assertEquals(new Point((int) f.getMaxX(), 40), water.getConnectionPoint(dc, 3));

    // Moving by 30,20 takes x from 200 to 230 and the centre to 230,60, with the bounds shifted by
    // the same amounts.
    water.moveBy(dc, 30, 20);
    assertEquals(230, water.getX());
    assertEquals(f.getX() + 30, water.getBounds2D(dc).getX(), 0.001);
    assertEquals(f.getY() + 20, water.getBounds2D(dc).getY(), 0.001);
    assertTrue(water.isPtInSelectableArea(dc, 230, 60));
    assertEquals(Integer.valueOf(230), water.get("_x"));

    // Drawing the nubs needs a graphics; a 10 by 10 image is enough.
    dc.graphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
    water.drawResizeNobs(dc);
    Point nub = water.getResizePoint(dc, 4);
    // Hit testing at nub 4's point reports nub 4.
    assertEquals(4, water.isPtSelectingCtrlPoint(dc, nub.x, nub.y));
    water.getStyleSheet().put("nlk.base.graphicalconcept.width", Integer.valueOf(120));
    // The width key only takes effect once the data is recomputed.
    water.computeGraphicalData(dc);
    assertEquals(120, water.getBounds2D(dc).getWidth(), 1);
  }

  @Test
  public void aCopyForPastingLeavesTheOriginalDrawable() throws Exception {
    ConceptMap cm = CXLTest.load();
    CXLTest.draw(cm, new DrawingContext());
    GraphicalNode gn = (GraphicalNode) ((Node) cm.getConceptRefs().nextElement()).getSelectedGraphicalRepRef();
    // The copy has no draw handler while the original keeps its own.
    GraphicalNode copy = (GraphicalNode) gn.copyForGUICutCopyPaste(null);
    assertNotNull(gn.getDrawHandler());
    assertNull(copy.getDrawHandler());
  }

  @Test
  public void linkingPhraseStyleKeysIncludeTheFontStyle() {
    assertTrue(Arrays.asList(new GraphicalLinkingPhrase(new LinkingPhrase("x")).getStyleSheetKeys())
        .contains(GraphicalLinkingPhrase.LINKINGPHRASE_TEXT_FONT_STYLE));
  }

  @Test
  public void stylesInheritAndLocalStylesAndColoursKeepTheirStringForms() {
    StyleSheet parent = new StyleSheet(), ss = new StyleSheet();
    ss.setParent(parent);
    parent.put("k", "p");
    assertEquals("p", ss.get("k"));
    assertSame(parent, ss.getStyleSheetContainingKey("k"));
    ss.put("k", "own");
    assertEquals("own", ss.get("k"));
    assertTrue(new ExtColor("1255").isTransparent());
    // A colour built from a string equals the colour rebuilt from its toString.
    assertEquals(new ExtColor(new ExtColor("1255").toString()), new ExtColor("1255"));
    LocalStyleInfo lsi = new LocalStyleInfo();
    lsi._attrib = java.awt.font.TextAttribute.FOREGROUND;
    lsi._value = new ExtColor(255, 0, 0);
    lsi._startIndex = 1;
    lsi._endIndex = 3;
    // Parsing the toString form gives back the attribute, value and indexes.
    LocalStyleInfo back = new LocalStyleInfo(lsi.toString());
    assertEquals(lsi._attrib, back._attrib);
    assertEquals(lsi._value, back._value);
    assertEquals(3, back._endIndex);
    // An unknown attribute name leaves the attribute null.
    assertNull(new LocalStyleInfo("1:2:NOSUCH:S:x")._attrib);
  }
}
