package nlk.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;

/** Reading a CXL map, drawing it, and writing it back. */
public class CXLTest {

  public static ConceptMap load() {
    return CXLImporter.getDecodedMap(CXLTest.class.getResourceAsStream("/nlk/xml/water.cxl"));
  }

  /** The map computed and drawn, without anti-aliasing, into an image of the map's size. */
  public static BufferedImage draw(ConceptMap cm, DrawingContext dc) {
    GraphicalConceptMap gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
    dc.styleSheet = gcm.getStyleSheet();
    gcm.computeGraphicalData(dc);
    BufferedImage bi = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
    dc.graphics = bi.createGraphics();
    dc.graphics.setColor(Color.white);
    dc.graphics.fillRect(0, 0, 500, 300);
    gcm.drawEntity(dc);
    return bi;
  }

  static GraphicalNode node(ConceptMap cm, String id) throws Exception {
    GraphicalConceptMap gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
    for (Object o : gcm.getDrawOrderListOfGEs(null))
      if (((GraphicalEntity) o).getEntityRef().getId().equals(new ObjectId(id))) return (GraphicalNode) o;
    throw new AssertionError(id);
  }

  static int rgb(BufferedImage bi, int x, int y) {
    return bi.getRGB(x, y) & 0xffffff;
  }

  @Test
  public void mapIsDrawnWithItsStyles() throws Exception {
    ConceptMap cm = load();
    DrawingContext dc = new DrawingContext();
    BufferedImage bi = draw(cm, dc);
    Rectangle water = node(cm, "c1").getBounds(dc), ice = node(cm, "c2").getBounds(dc);
    Rectangle density = node(cm, "c4").getBounds(dc), freezes = node(cm, "l1").getBounds(dc);
    // the node's own sheet (yellow) over the map's; a named sheet's colour; the default fill
    assertEquals(0xffff00, rgb(bi, water.x + 4, water.y + water.height / 2));
    assertEquals(0xc8e6ff, rgb(bi, ice.x + 6, ice.y + ice.height / 2));
    assertEquals(0xedf4f6, rgb(bi, density.x + 3, density.y + density.height / 2));
    assertEquals(0x000000, rgb(bi, density.x + density.width / 2, density.y));
    // a linking phrase: text only, no border or fill
    assertEquals(0xffffff, rgb(bi, freezes.x, freezes.y));
    int dark = 0;
    for (int x = freezes.x; x < freezes.x + freezes.width; x++) if (rgb(bi, x, freezes.y + freezes.height / 2) < 0x404040) dark++;
    assertTrue(dark > 5);
    // the blue arrowhead of x2 just above Ice, and the resource group's icon under Water
    int blue = 0;
    for (int x = ice.x; x < ice.x + ice.width; x++)
      for (int y = ice.y - 12; y < ice.y; y++) if (rgb(bi, x, y) == 0x0000ff) blue++;
    assertTrue(blue > 10, "arrowhead");
    ResourceGroup rg = (ResourceGroup) ((Node) node(cm, "c1").getEntityRef()).getResourceGroupRefs().nextElement();
    Rectangle icon = rg.getSelectedGraphicalRepRef().getBounds(dc);
    assertEquals(0xffec99, rgb(bi, icon.x + 3, icon.y + 3));
  }

  @Test
  public void exportAndImportGiveTheSameDocument() throws Exception {
    ConceptMap cm = load();
    String first = CXLExporter.getEncodedMap(cm, false, true);
    ConceptMap again = CXLImporter.getDecodedMap(new ByteArrayInputStream(first.getBytes(StandardCharsets.UTF_8)));
    assertEquals(first, CXLExporter.getEncodedMap(again, false, true));
    for (String s : new String[] {"label=\"&lt;math", "<localized-style begin=\"0\" end=\"2\" font-color=\"255,0,0,255\"/>",
        "<style-sheet id=\"s1\" name=\"Cold\">", "<control-point x=\"300\" y=\"60\"/>", "arrowhead=\"yes\"",
        "<property key=\"note\" value=\"solid\"/>", "font-style=\"bold\"", "group-type=\"text\""})
      assertTrue(first.contains(s), s);
    // a property that is no text comes back as its value when it is made of value classes, else as its text
    node(cm, "c2").getEntityRef().put("rank", Integer.valueOf(3));
    node(cm, "c2").getEntityRef().put("address", URI.create("http://example.org/"));
    again = CXLImporter.getDecodedMap(new ByteArrayInputStream(CXLExporter.getEncodedMap(cm, false, true).getBytes(StandardCharsets.UTF_8)));
    assertEquals(Integer.valueOf(3), node(again, "c2").getEntityRef().get("rank"));
    assertTrue(((String) node(again, "c2").getEntityRef().get("address")).contains("<object class=\"java.net.URI\">"));
  }
}
