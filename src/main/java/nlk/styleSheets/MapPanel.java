package nlk.styleSheets;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nlk.base.ExtColor;
import nlk.util.ColorPickerButton;

/**
 * The palette's Map tab: the background colour of the map the palette works on. ("No Fill" leaves
 * the map transparent: white on screen, none in an exported image's own background.)
 */
public class MapPanel extends StylePanel {

  protected ColorPickerButton _backColorBtn;

  public MapPanel(StyleSheetMod mod) {
    super(mod);
    _backColorBtn = createColorButton("fillColor.gif", _i18n.getString("mapColorTip"));
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
    p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    JLabel l = new JLabel(_i18n.getString("mapColorLabel"));
    l.setFont(_dlgFont);
    p.add(l);
    p.add(_backColorBtn);
    setLayout(new java.awt.BorderLayout());
    add(p, java.awt.BorderLayout.NORTH);
  }

  /**
   * Shows the map's background. The image, its draw mode and where it lies are the map's too;
   * this tab changes only the colour.
   */
  public void setAttributes(final ExtColor backColor, Icon image, Integer drawMode, int left, int top, int right, int bottom) {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          setAttributes(backColor, null, null, 0, 0, 0, 0);
        }
      });
      return;
    }
    _backColorBtn.putClientProperty("style", backColor);
    _backColorBtn.setColor(backColor);
  }

  public void commitStyleChange(Object obj, int selection) {
    if (isEnabled() && obj == _backColorBtn)
      _styleMod.setMapAttribute("background.color", _backColorBtn._currentColor);
  }

  private static final long serialVersionUID = 1L;
}
