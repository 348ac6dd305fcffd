package nlk.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that pops up a menu of choices (IconButtonInfo) when clicked. Picking one makes it the
 * selected value and tells the button's action listeners; the click itself tells them nothing.
 * The button shows the selected choice's icon, or its own icon while none is selected.
 */
public class IconPickerButton extends JButton {

  protected IconButtonInfo[] _options;
  protected ImageIcon _buttonIcon;
  protected int _iSelected = -1;
  private boolean _bChosen = false;

  public IconPickerButton(IconButtonInfo[] options, int iSelected, ImageIcon buttonIcon) {
    super(buttonIcon);
    _options = options;
    _buttonIcon = buttonIcon;
    select(iSelected);
  }

  /** The value of the selected choice, null when none is selected. */
  public Object getSelectedValue() {
    return _iSelected < 0 ? null : _options[_iSelected].value;
  }

  /** Selects the choice with this value; null, or a value no choice has, selects none. */
  public void setSelectedValue(Integer value) {
    int iSel = -1;
    for (int i = 0; value != null && i < _options.length; i++)
      if (value.equals(_options[i].value)) iSel = i;
    select(iSel);
  }

  protected void select(int i) {
    _iSelected = i;
    setIcon(i >= 0 && _options[i].buttonIcon != null ? _options[i].buttonIcon : _buttonIcon);
  }

  protected void fireActionPerformed(ActionEvent e) {
    if (_bChosen) {
      super.fireActionPerformed(e);
      return;
    }
    JPopupMenu popup = new JPopupMenu();
    for (int i = 0; i < _options.length; i++) {
      final int iChoice = i;
      JMenuItem mi = new JMenuItem(_options[i].text, _options[i].buttonIcon);
      mi.setToolTipText(_options[i].toolTip);
      mi.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          select(iChoice);
          _bChosen = true;
          try {
            fireActionPerformed(new ActionEvent(IconPickerButton.this, ActionEvent.ACTION_PERFORMED, "chosen"));
          } finally {
            _bChosen = false;
          }
        }
      });
      popup.add(mi);
    }
    popup.show(this, 0, getHeight());
  }

  private static final long serialVersionUID = 1L;
}
