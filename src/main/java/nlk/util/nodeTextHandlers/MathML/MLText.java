package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;
import nlk.util.nodeTextHandlers.TextDrawHandler;

/**
 * A run of text in a MathML expression (mtext, mi, mn, mo), or one of the big operators written
 * as an empty element (&lt;sum/&gt;, &lt;int/&gt; ...), which cannot be edited. Its positions are
 * counted from the start of the whole expression.
 */
public class MLText extends TextDrawHandler implements AbstractMLItem {

  protected String _tag = "mtext";
  protected boolean _bSymbol = false;

  public String getMLTag() {
    return _tag;
  }

  public AbstractMLItem parse(String sMLTag, StringTokenizer st, AbstractMLItem parent) {
    MLText t = new MLText();
    t._tag = MathMLUtils.getTagName(sMLTag);
    String text = MathMLUtils.getSymbol(t._tag);
    t._bSymbol = text != null;
    if (text == null && sMLTag.trim().endsWith("/>")) {
      text = "";
    } else if (text == null) {
      text = MathMLUtils.decodeSpecialCharacters(sMLTag.substring(sMLTag.indexOf('>') + 1).trim());
      if (!st.hasMoreTokens() || !st.nextToken().trim().equals("/" + t._tag + ">")) return null;
    }
    t.initialize(text, parent);
    return t;
  }

  public String getText() {
    if (_bSymbol) return "<" + _tag + "/>";
    return "<" + _tag + ">" + MathMLUtils.encodeSpecialCharacters(_sText) + "</" + _tag + ">";
  }

  /** The text itself, without tags. */
  String getContent() {
    return _sText;
  }

  public DrawHandler getParent() {
    return _parent;
  }

  public boolean isEditable() {
    return !_bSymbol;
  }

  /** Keeps the position as given: only the item holding it draws the cursor. */
  public void setCursorPos(int iCursorPos) {
    _iCursorPos = iCursorPos;
  }

  /** Inserts text, returning positions counted from the start of the whole expression. */
  public int[] add(String sIns, int iOffset, boolean bInsert) {
    if (_bSymbol) return null;
    int[] r = super.add(sIns, iOffset, bInsert);
    if (r != null) {
      r[0] += offset();
      r[1] += offset();
    }
    return r;
  }

  protected int shrinkStyles(Vector vStyles, int iStart, int iEnd) {
    return super.shrinkStyles(vStyles, iStart + offset(), iEnd + offset());
  }

  protected int expandStyles(Vector vStyles, int iStart, int iEnd) {
    return super.expandStyles(vStyles, iStart + offset(), iEnd + offset());
  }

  private int offset() {
    return _parent == null ? 0 : _parent.getIndexOfChild(this);
  }
}
