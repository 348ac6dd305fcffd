package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * A row of items side by side (mrow). Other containers without a layout of their own (mfenced,
 * mtable, mtr, mtd, mstyle ...) are read as rows too, keeping their tag and attributes, as is the
 * content of a square root (msqrt).
 */
public class MLRow extends MLBasicRow {

  protected String _tag = "mrow";

  public String getMLTag() {
    return _tag;
  }

  public AbstractMLItem parse(String sMLTag, StringTokenizer st, AbstractMLItem parent) {
    MLRow row = newRow();
    row._tag = MathMLUtils.getTagName(sMLTag);
    row._mlArgs = MathMLUtils.getTagArgs(sMLTag);
    Vector v = sMLTag.trim().endsWith("/>") ? new Vector(1)
        : MathMLUtils.parseMLItemList("/" + row._tag + ">", st, row);
    if (v == null || !row.initialize(v, parent)) return null;
    return row;
  }

  /** Takes the Vector of items; an empty row gets an empty text to type into. */
  public boolean initialize(Object oItems, DrawHandler parent) {
    Vector v = (Vector) oItems;
    if (v.isEmpty()) v.addElement(createMText());
    return super.initialize(v, parent);
  }

  protected MLRow newRow() {
    return new MLRow();
  }

  /** Lays the row out, then aligns its lines. */
  public void layoutItem(Vector vLocalStyles) {
    super.layoutItem(vLocalStyles);
    recomputeAlignment();
  }
}
