/*
 * Shows a grid of choices in a popup menu below this button and hides it once a cell is chosen.
 * The button listens both to itself and to the grid, and actionPerformed tells the two apart by
 * the event's source.
 */
package nlk.styleSheets;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/** A button that pops up an ImageGridButton under itself; a choice there closes the popup. */
public class PopupButton extends JButton implements ActionListener {

  protected ImageGridButton _grid;
  protected JPopupMenu _popup = new JPopupMenu();

  public PopupButton(ImageIcon icon, ImageGridButton grid) {
    super(icon);
    _grid = grid;
    setMargin(new Insets(1, 1, 1, 1));
    setFocusable(false);
    _popup.add(grid);
    // Any other listeners of the grid still get the chosen cell.
    grid.addActionListener(this);
    addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this) _popup.show(this, 0, getHeight());
    else _popup.setVisible(false);
  }

  private static final long serialVersionUID = 1L;
}
