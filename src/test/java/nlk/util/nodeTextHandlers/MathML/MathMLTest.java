/*
 * Builds labels through DrawHandlerFactory and checks that MathML text gives MLMath handlers whose
 * getText reads back unchanged, whose bounds and drawn pixels follow the layout, and that
 * malformed MathML falls back to a TextDrawHandler. The helper dark draws a handler in black onto
 * a 200x120 white image and counts the dark pixels as a rough measure of how much was drawn. The
 * editing test relies on TextEditHandlerTest's helpers, which share its static _cmc, so edit()
 * must run before redrawEntity or type.
 */
package nlk.util.nodeTextHandlers.MathML;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nlk.base.GraphicalNode;
import nlk.util.nodeTextHandlers.DrawHandler;
import nlk.util.nodeTextHandlers.DrawHandlerFactory;
import nlk.util.nodeTextHandlers.TextEditHandler;
import nlk.util.nodeTextHandlers.TextEditHandlerTest;

/** MathML labels: layout, drawing and editing. */
public class MathMLTest {

  /**
   * Covers a fraction, a root, multiscripts with prescripts and none, a newline mspace, an
   * underover with a sum, and an escaped ampersand.
   */
  static final String LABEL = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"> <mrow> <mtext>x=</mtext> "
      + "<mfrac> <mtext>a</mtext> <mtext>b</mtext> </mfrac> <mroot> <mtext>c</mtext> <mtext>3</mtext> </mroot> "
      + "<mmultiscripts> <mi>F</mi> <mn>1</mn> <none/> <mprescripts/> <none/> <mn>2</mn> </mmultiscripts> "
      + "<mspace linebreak=\"newline\"/> <munderover> <sum/> <mtext>i</mtext> <mtext>n</mtext> </munderover> "
      + "<msqrt> <mtext>d &amp; e</mtext> </msqrt> </mrow> </math>";

  @Test
  public void labelLaysOutAndDraws() {
    DrawHandler dh = DrawHandlerFactory.getDrawHandler(LABEL, new Vector(), 1);
    assertTrue(dh instanceof MLMath);
    // Parsing the handler's own text again must give the same text, so writing the label back is
    // stable.
    DrawHandler again = DrawHandlerFactory.getDrawHandler(dh.getText(), new Vector(), 1);
    assertEquals(dh.getText(), again.getText());
    assertTrue(dh.getText().contains("<mmultiscripts> <mi>F</mi> <mn>1</mn> <none/> <mprescripts/> <none/> <mn>2</mn> </mmultiscripts>"));
    DrawHandler line = DrawHandlerFactory.getDrawHandler("x=", new Vector(), 1);
    // The newline splits the label into two lines and the fraction stacks a over b, so it must be
    // more than 2.5 times the height of the one-line "x=".
    assertTrue(dh.getBounds2D().height > 2.5 * line.getBounds2D().height, "a fraction over a second line");
    assertTrue(dark(dh) > 200);
    // An mfrac with only one child is malformed, so the factory shows the label as plain text
    // instead.
    assertTrue(DrawHandlerFactory.getDrawHandler("<math> <mfrac> <mtext>a</mtext> </mfrac> </math>", new Vector(), 1)
        instanceof nlk.util.nodeTextHandlers.TextDrawHandler, "a broken label shows as text");
  }

  /** The dark pixels of the drawing. */
  static int dark(DrawHandler dh) {
    BufferedImage bi = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = bi.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 200, 120);
    g.setColor(Color.black);
    dh.draw(g);
    int dark = 0;
    for (int x = 0; x < 200; x++)
      for (int y = 0; y < 120; y++) if ((bi.getRGB(x, y) & 0xff) < 128) dark++;
    return dark;
  }

  @Test
  public void aSquareRootIsDrawnUnderItsSignAndWrittenBack() {
    String sqrt = "<math> <msqrt> <mi>x</mi> <mo>+</mo> <mn>1</mn> </msqrt> </math>";
    MLMath dh = (MLMath) DrawHandlerFactory.getDrawHandler(sqrt, new Vector(), 1);
    assertEquals(sqrt, dh.getText());
    assertTrue(dh.item(0) instanceof MLSqrt);
    // The same content inside an mrow differs only by the radical sign, which must add more than
    // 20 dark pixels.
    assertTrue(dark(dh) > dark(DrawHandlerFactory.getDrawHandler(sqrt.replace("msqrt", "mrow"), new Vector(), 1)) + 20,
        "the radical sign over x+1");
  }

  @Test
  public void editingKeepsTheLabelMathML() throws Exception {
    TextEditHandler teh = TextEditHandlerTest.edit();
    GraphicalNode gn = teh._ge;
    gn.getNodeRef().setLabel("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"> <mfrac> <mtext>a</mtext> <mtext>b</mtext> </mfrac> </math>");
    // The label is set on the node directly, so the node is redrawn before editing.
    TextEditHandlerTest._cmc.redrawEntity(gn);
    // A selection start of -1 clears the selection, so the typing that follows inserts at the
    // cursor instead of replacing text.
    teh.setSelectionStart(-1);
    // Position 1 falls after "a" in the numerator, so typing "x" gives "ax".
    teh.setCursorPos(1);
    TextEditHandlerTest.type(teh, "x");
    assertTrue(gn.getNodeLabel().contains("<mtext>ax</mtext>"), gn.getNodeLabel());
    teh.setCursorPos(3);
    // The inserted root's blank mtexts are written back as empty mtext elements, and the
    // denominator becomes an mrow around them, as the next assertion shows.
    teh.addText("<mroot> <mtext> </mtext> <mtext> </mtext> </mroot>", true);
    TextEditHandlerTest._cmc.redrawEntity(gn);
    // Two places back lands in the root's second slot, which is where the typed "2" ends up.
    teh.setCursorPos(teh.getCursorPos() - 2);
    TextEditHandlerTest.type(teh, "2");
    assertTrue(gn.getNodeLabel().contains("<mfrac> <mtext>ax</mtext> <mrow> <mtext></mtext> <mroot> <mtext></mtext> "
        + "<mtext>2</mtext> </mroot> <mtext>b</mtext> </mrow> </mfrac>"), gn.getNodeLabel());
    assertTrue(gn.getDrawHandler() instanceof MLMath);
    teh.setSelectionStart(0);
    teh.setSelectionEnd(1);
    // Removing the span from 0 to 1 deletes the "a", leaving "x" in the numerator while the label
    // stays MathML.
    teh.removeSelectedText();
    TextEditHandlerTest._cmc.redrawEntity(gn);
    assertTrue(gn.getNodeLabel().startsWith("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"> <mfrac> <mtext>x</mtext>"), gn.getNodeLabel());
    assertTrue(gn.getDrawHandler() instanceof MLMath);
  }
}
