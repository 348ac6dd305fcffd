/*
 * Shows the selection's line styles in a colour button and four combos, and sends the user's
 * changes to the style module. setAttributes fills the controls under bIgnoreChanges so their
 * events are not committed back; commitStyleChange turns the chosen index into its code and calls
 * setSelectedEntitiesAttribute. Each codes array must match its combo's items in length and order.
 */
package nlk.styleSheets;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nlk.base.ExtColor;
import nlk.util.ColorPickerButton;

/**
 * The palette's Stroke tab: the colour, thickness, dash pattern and shape of the lines of the
 * selection (node borders and connections), and the arrowheads of connections. Each combo's items
 * stand, in order, for the codes in its codes array.
 */
public class LinePanel extends StylePanel {

  protected ColorPickerButton _colorBtn;
  protected JComboBox _thicknessCb, _typeCb, _styleCb, _directionCb;

  /**
   * Index i of a combo stands for codes[i]: thickness item "8" is index 6, code 8.
   */
  protected static final int[] THICKNESS_CODES = {1, 2, 3, 4, 5, 6, 8, 10};
  /**
   * Type code 1 belongs to the last item, index 5, and code 2 to the first.
   */
  protected static final int[] TYPE_CODES = {2, 3, 4, 5, 6, 1};
  protected static final int[] STYLE_CODES = {1, 2, 3, 4};
  /**
   * Direction code 5 is item 0; codes 1 to 4 are items 1 to 4.
   */
  protected static final int[] DIRECTION_CODES = {5, 1, 2, 3, 4};

  public LinePanel(StyleSheetMod mod) {
    super(mod);
    _colorBtn = createColorButton("lineColor.gif", _i18n.getString("lineColorTip"));
    _thicknessCb = combo(new String[] {"1", "2", "3", "4", "5", "6", "8", "10"});
    _typeCb = combo(new String[] {_i18n.getString("lineSolid"), _i18n.getString("lineDotted"), _i18n.getString("lineDashed"),
        _i18n.getString("lineDashDot"), _i18n.getString("lineDashDotDot"), _i18n.getString("lineNone")});
    _styleCb = combo(new String[] {_i18n.getString("lineStraight"), _i18n.getString("lineCurved"),
        _i18n.getString("lineCurved4"), _i18n.getString("lineVector")});
    _directionCb = combo(new String[] {_i18n.getString("arrowAuto"), _i18n.getString("arrowTo"),
        _i18n.getString("arrowFrom"), _i18n.getString("arrowBoth"), _i18n.getString("arrowNone")});

    JPanel p = new JPanel(new GridLayout(5, 2, 4, 2));
    p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    JPanel colorP = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
    colorP.add(_colorBtn);
    p.add(label("lineColorLabel"));
    p.add(colorP);
    p.add(label("lineThicknessLabel"));
    p.add(_thicknessCb);
    p.add(label("lineTypeLabel"));
    p.add(_typeCb);
    p.add(label("lineStyleLabel"));
    p.add(_styleCb);
    p.add(label("arrowLabel"));
    p.add(_directionCb);
    setLayout(new java.awt.BorderLayout());
    add(p, java.awt.BorderLayout.NORTH);
  }

  private JComboBox combo(String[] items) {
    JComboBox cb = new JComboBox(items);
    cb.setFont(_dlgFont);
    // The shared item listener commits only selections, not deselections, and only while
    // bIgnoreChanges is false.
    cb.addItemListener(_itemListener);
    return cb;
  }

  private JLabel label(String key) {
    JLabel l = new JLabel(_i18n.getString(key));
    l.setFont(_dlgFont);
    return l;
  }

  /** Shows the selection's line styles; a null value (not shared, or not there) shows nothing. */
  public void setAttributes(final ExtColor color, final Integer lineStyle, final Integer lineType,
      final Integer thickness, final Integer direction) {
    // Swing controls are touched only on the event thread; a call from another thread is re-posted
    // there with the same values and returns at once.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          setAttributes(color, lineStyle, lineType, thickness, direction);
        }
      });
      return;
    }
    // Without this flag each setSelectedIndex below would fire the item listener and write the
    // shown value back to the selection.
    bIgnoreChanges = true;
    // The client property keeps the raw value, null included, while the button shows the panel's
    // background when there is no colour.
    _colorBtn.putClientProperty("style", color);
    _colorBtn.setColor(color == null ? new ExtColor(getBackground()) : color);
    show(_thicknessCb, THICKNESS_CODES, thickness);
    show(_typeCb, TYPE_CODES, lineType);
    show(_styleCb, STYLE_CODES, lineStyle);
    show(_directionCb, DIRECTION_CODES, direction);
    bIgnoreChanges = false;
  }

  private static void show(JComboBox cb, int[] codes, Integer value) {
    // Clearing first leaves the combo blank when value is null or matches no code; a thickness of
    // 7, say, finds no entry and stays blank.
    cb.setSelectedIndex(-1);
    for (int i = 0; value != null && i < codes.length; i++)
      if (codes[i] == value.intValue()) cb.setSelectedIndex(i);
  }

  public void commitStyleChange(Object obj, int selection) {
    if (!isEnabled()) return;
    if (obj == _colorBtn) _styleMod.setSelectedEntitiesAttribute("line.color", _colorBtn._currentColor);
    else if (obj == _thicknessCb) commit("line.thickness", _thicknessCb, THICKNESS_CODES);
    else if (obj == _typeCb) commit("line.type", _typeCb, TYPE_CODES);
    else if (obj == _styleCb) commit("line.style", _styleCb, STYLE_CODES);
    else if (obj == _directionCb) commit("direction", _directionCb, DIRECTION_CODES);
  }

  private void commit(String shortKey, JComboBox cb, int[] codes) {
    int i = cb.getSelectedIndex();
    // A blank combo (index -1) sends nothing; otherwise the code at the chosen index goes out as
    // an Integer.
    if (i >= 0) _styleMod.setSelectedEntitiesAttribute(shortKey, Integer.valueOf(codes[i]));
  }

  private static final long serialVersionUID = 1L;
}
