package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;

/** The &lt;mprescripts/&gt; marker between the postscripts and prescripts of mmultiscripts. */
public class MLPrescripts extends MLNone {

  public String getMLTag() {
    return "mprescripts";
  }

  public AbstractMLItem parse(String sMLTag, StringTokenizer st, AbstractMLItem parent) {
    MLPrescripts p = new MLPrescripts();
    p.initialize(null, parent);
    return p;
  }

  public String getText() {
    return "<mprescripts/>";
  }
}
