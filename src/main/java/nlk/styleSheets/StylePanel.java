package nlk.styleSheets;

import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

import nlk.util.ColorPickerButton;

/**
 * Base of the style palette's tab panels. A change the user makes in one of the panel's controls
 * goes to commitStyleChange, unless bIgnoreChanges is set (while the panel sets its controls to
 * show the selection's styles).
 */
public abstract class StylePanel extends JPanel {

  protected I18N _i18n;
  protected StyleSheetMod _styleMod;
  protected Font _dlgFont = new Font("Dialog", Font.PLAIN, 10);
  public boolean bIgnoreChanges = false;

  protected ActionListener _actionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (!bIgnoreChanges) commitStyleChange(e.getSource(), 0);
    }
  };

  protected ItemListener _itemListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      if (!bIgnoreChanges && e.getStateChange() == ItemEvent.SELECTED) commitStyleChange(e.getSource(), 0);
    }
  };

  public StylePanel(StyleSheetMod mod) {
    _styleMod = mod;
    _i18n = StyleSheetMod._i18n;
  }

  /** Sends the change the control obj made to the selected entities. */
  public abstract void commitStyleChange(Object obj, int selection);

  /** A small flat button with a tip, whose clicks are committed. */
  public void fixUpButton(AbstractButton btn, String toolTip) {
    btn.setToolTipText(toolTip);
    btn.setMargin(new Insets(2, 2, 2, 2));
    btn.setFocusable(false);
    btn.setBorder(BorderFactory.createLoweredBevelBorder());
    btn.setBorderPainted(false);
    btn.addActionListener(_actionListener);
  }

  /** A colour button with an icon of the palette's images, fixed up with the tip. */
  protected ColorPickerButton createColorButton(String iconName, String toolTip) {
    ColorPickerButton btn = null;
    try {
      btn = new ColorPickerButton(ImageLoader.getImageAsImageIcon(this, _i18n.getString("icons") + iconName));
    } catch (ImageNotFoundXcp e) {
      e.printStackTrace();
      btn = new ColorPickerButton(null);
    }
    fixUpButton(btn, toolTip);
    return btn;
  }

  /** Shows whether a button stands for a style in force: a selected button looks pressed. */
  public void updateToggleBtn(AbstractButton btn) {
    btn.setBorderPainted(btn.isSelected());
  }

  public void setCompDisabled(JComponent comp) {
    comp.setEnabled(false);
  }

  public void superSetEnabled(boolean b) {
    super.setEnabled(b);
  }

  public static Component createExpandingHorizontalSpace() {
    return Box.createHorizontalGlue();
  }

  public static Component createExpandingVerticalSpace() {
    return Box.createVerticalGlue();
  }

  public static Component createStaticHorizontalSpace(int width) {
    return Box.createHorizontalStrut(width);
  }

  private static final long serialVersionUID = 1L;
}
