package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A square root (msqrt): its content, a row that keeps the msqrt tag, under MLRoot's sign, with an
 * empty item in the place of the index.
 */
public class MLSqrt extends MLRoot {

  public String getMLTag() {
    return "msqrt";
  }

  public AbstractMLItem parse(String sMLTag, StringTokenizer st, AbstractMLItem parent) {
    MLSqrt root = new MLSqrt();
    AbstractMLItem content = new MLRow().parse(sMLTag, st, root);
    Vector v = new Vector(2);
    v.addElement(new MLNone().parse(null, st, root));
    v.addElement(content);
    return content != null && root.initialize(v, parent) ? root : null;
  }

  /** The content row writes the msqrt element; content that took its place is wrapped in one. */
  public String getText() {
    String s = item(1).getText();
    return s.startsWith("<msqrt") ? s : "<msqrt> " + s + " </msqrt>";
  }
}
