package nlk.util.nodeTextHandlers;

import java.util.Vector;

import nlk.util.nodeTextHandlers.MathML.MLMath;

/** Picks the handler for a node's text: MathML for a label that is MathML, else plain text. */
public class DrawHandlerFactory {

  private static final DrawHandler[] _prototypes = {new MLMath(), new TextDrawHandler()};

  /**
   * A handler holding the label, aligned and laid out with the styles (which may begin with the
   * ExtraTextAttributes). A label the chosen handler cannot read is shown as plain text.
   */
  public static DrawHandler getDrawHandler(String label, Vector vStyles, int iHorAlign) {
    DrawHandler dh = null;
    for (int i = 0; i < _prototypes.length && dh == null; i++) {
      if (!_prototypes[i].canHandleText(label)) continue;
      try {
        dh = _prototypes[i].getNewInstance();
        if (!dh.initialize(label, null)) dh = null;
      } catch (RuntimeException e) {
        e.printStackTrace();
        dh = null;
      }
    }
    if (dh != null) {
      try {
        dh.setHorizontalAlignment(iHorAlign);
        dh.layoutItem(vStyles);
        return dh;
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
    dh = new TextDrawHandler();
    dh.initialize(label, null);
    dh.setHorizontalAlignment(iHorAlign);
    dh.layoutItem(vStyles);
    return dh;
  }
}
