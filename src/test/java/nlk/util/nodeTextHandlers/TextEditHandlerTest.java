package nlk.util.nodeTextHandlers;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.text.AttributedCharacterIterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.LocalStyleInfo;
import nlk.base.Node;
import nlk.util.CMapComponent;
import nlk.xml.CXLTest;

/** Editing a node's text, and the text positions the editing rests on. */
public class TextEditHandlerTest {

  public static CMapComponent _cmc;

  /** A handler editing the first concept of the sample map ("Water", red "Wa"). */
  public static TextEditHandler edit() {
    ConceptMap cm = CXLTest.load();
    _cmc = new CMapComponent((nlk.base.GraphicalConceptMap) cm.getSelectedGraphicalRepRef());
    GraphicalNode gn = (GraphicalNode) ((Node) cm.getConceptRefs().nextElement()).getSelectedGraphicalRepRef();
    _cmc.startTextEdit(gn);
    return _cmc.getTextEditHandler();
  }

  public static void type(TextEditHandler teh, String s) throws Exception {
    for (int i = 0; i < s.length(); i++)
      teh.keyTyped(new KeyEvent(_cmc, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, s.charAt(i)));
    SwingUtilities.invokeAndWait(() -> { });
  }

  static void press(TextEditHandler teh, int key, int modifiers) throws Exception {
    teh.keyPressed(new KeyEvent(_cmc, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
    SwingUtilities.invokeAndWait(() -> { });
  }

  static String label(TextEditHandler teh) {
    return teh._ge.getNodeLabel();
  }

  @Test
  public void typeMoveSelectUndoCopyAndPaste() throws Exception {
    TextEditHandler teh = edit();
    GraphicalNode gn = teh._ge;
    assertTrue(teh.isAllSelected());
    press(teh, KeyEvent.VK_HOME, 0);
    type(teh, "Hot ");
    assertEquals("Hot Water", label(teh));
    LocalStyleInfo red = (LocalStyleInfo) gn.getLocalStyles().nextElement();
    assertEquals(4, red._startIndex, "the local style follows its text");
    assertEquals(6, red._endIndex);
    press(teh, KeyEvent.VK_END, 0);
    press(teh, KeyEvent.VK_ENTER, 0);
    type(teh, "a");
    press(teh, KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK);
    type(teh, "b");
    assertEquals("Hot Water\na\u000Bb", label(teh));
    press(teh, KeyEvent.VK_BACK_SPACE, 0);
    press(teh, KeyEvent.VK_BACK_SPACE, 0);
    press(teh, KeyEvent.VK_BACK_SPACE, 0);
    press(teh, KeyEvent.VK_BACK_SPACE, 0);
    assertEquals("Hot Water", label(teh));
    press(teh, KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
    assertEquals(4, teh.getCursorPos());
    press(teh, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
    assertEquals("Water", teh.getSelectedText());
    teh.copySelection();
    press(teh, KeyEvent.VK_DELETE, 0);
    assertEquals("Hot ", label(teh));
    teh.undo();
    assertEquals("Hot Water", label(teh));
    press(teh, KeyEvent.VK_END, 0);
    press(teh, KeyEvent.VK_DELETE, 0);   // removes nothing, so the redo stays
    teh.redo();
    assertEquals("Hot ", label(teh));
    press(teh, KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK);
    teh.paste();
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals("WaterHot ", label(teh));
    _cmc.endTextEdit();
    assertFalse(_cmc.isInTextEditMode());
  }

  static TextDrawHandler laidOut(String text, LocalStyleInfo... extra) {
    Vector v = new Vector();
    Font f = new Font("Dialog", Font.PLAIN, 12);
    for (Object k : f.getAttributes().keySet()) {
      if (f.getAttributes().get(k) == null) continue;
      LocalStyleInfo l = new LocalStyleInfo();
      l._attrib = (AttributedCharacterIterator.Attribute) k;
      l._value = f.getAttributes().get(k);
      v.add(l);
    }
    for (LocalStyleInfo l : extra) v.add(l._attrib == ExtraTextAttributes.MAX_WIDTH ? 0 : v.size(), l);
    TextDrawHandler t = new TextDrawHandler();
    t.initialize(text, null);
    t.layoutItem(v);
    return t;
  }

  static LocalStyleInfo style(AttributedCharacterIterator.Attribute a, Object v, int s, int e) {
    LocalStyleInfo l = new LocalStyleInfo();
    l._attrib = a;
    l._value = v;
    l._startIndex = s;
    l._endIndex = e;
    return l;
  }

  @Test
  public void wordAndLineMovesCountEveryCharacter() {
    assertEquals(3, laidOut("ab c").getIndexOfPrevElement(4));
    assertEquals(1 + ("x" + TextDrawHandler.TAB + "y").length(), laidOut("ab").add("x\ty", 1, true)[0],
                 "the cursor after a pasted tab");
    TextDrawHandler t = laidOut("one two three", style(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, 4, 7));
    assertEquals(0, t.getIndexOfLineStart(10));
    assertEquals(13, t.getIndexOfLineEnd(1));
    t = laidOut("hello world foo bar", style(ExtraTextAttributes.MAX_WIDTH, Float.valueOf(40f), -99, -99));
    assertEquals(4, t._vLineInfos.size());
    assertEquals(5, t.getIndexOfLineEnd(0));
    TextDrawHandler.TextLineInfo third = (TextDrawHandler.TextLineInfo) t._vLineInfos.elementAt(2);
    assertEquals(12, t.getIndexAtPoint(new Point2D.Double(third.x + 0.5, third.lineBounds.getCenterY())));
    t = laidOut("abcdefghijklmnopqrstuvwxyz", style(ExtraTextAttributes.MAX_WIDTH, Float.valueOf(40f), -99, -99));
    StringBuilder drawn = new StringBuilder();
    for (Object line : t._vLineInfos)
      for (Object run : ((TextDrawHandler.TextLineInfo) line).vRunInfos) drawn.append(((TextDrawHandler.TextRunInfo) run).s);
    assertEquals("abcdefghijklmnopqrstuvwxyz", drawn.toString(), "a word broken at the width keeps every letter");
  }
}
