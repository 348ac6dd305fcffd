package nlk.styleSheets;

import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The foot of the style palette: says what the palette changes (the selection, the text being
 * edited, or the map alone) and hands the selection's styles to the feedback sample.
 */
public class SSPanel extends JPanel {

  protected SSFeedBack _feedBack = null;
  protected JLabel _label = new JLabel(" ");

  public SSPanel(StyleSheetMod mod) {
    super(new FlowLayout(FlowLayout.LEFT, 4, 2));
    _label.setFont(new Font("Dialog", Font.PLAIN, 10));
    add(_label);
  }

  public void setFeedBack(SSFeedBack feedBack) {
    _feedBack = feedBack;
  }

  /** Shows what the palette works on; styles are the selection's shared styles (short keys). */
  public void setSelection(String what, Hashtable styles) {
    _label.setText(what);
    if (_feedBack != null) _feedBack.setStyles(styles);
  }

  private static final long serialVersionUID = 1L;
}
