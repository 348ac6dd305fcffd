package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.LocalStyleInfo;
import nlk.util.nodeTextHandlers.DrawHandler;
import nlk.util.nodeTextHandlers.ExtraTextAttributes;

/** The handler of a whole MathML label: the &lt;math&gt; element, a row of items. */
public class MLMath extends MLRow {

  public MLMath() {
    _tag = "math";
  }

  public DrawHandler getNewInstance() {
    return new MLMath();
  }

  public boolean canHandleText(String s) {
    return MathMLUtils.isMathML(s);
  }

  /** Reads a label that starts with &lt;math ...&gt; (or takes a Vector of items). */
  public boolean initialize(Object oSource, DrawHandler parent) {
    if (!(oSource instanceof String)) return super.initialize(oSource, parent);
    StringTokenizer st = new StringTokenizer((String) oSource, "<");
    String first = "";
    while (st.hasMoreTokens() && (first = st.nextToken()).trim().length() == 0);
    if (!"math".equals(MathMLUtils.getTagName(first))) return false;
    _mlArgs = MathMLUtils.getTagArgs(first);
    Vector v = MathMLUtils.parseMLItemList("/math>", st, this);
    return v != null && super.initialize(v, parent);
  }

  /** Takes the leading wrap width, leading and blank-line height off the styles (unused here),
   * then lays the row out. */
  public void layoutItem(Vector vLocalStyles) {
    while (vLocalStyles != null && !vLocalStyles.isEmpty()
        && ((LocalStyleInfo) vLocalStyles.firstElement())._attrib instanceof ExtraTextAttributes)
      vLocalStyles.removeElementAt(0);
    super.layoutItem(vLocalStyles);
  }

  /** Keeps the cursor within the expression. */
  public void setCursorPos(int iCursorPos) {
    super.setCursorPos(Math.max(0, Math.min(iCursorPos, getNumCursorPositions() - 1)));
  }
}
