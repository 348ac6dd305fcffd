package nlk.styleSheets;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A picture of a grid of choices, data[row][column] laid out as the picture shows them. A click
 * on a cell tells the action listeners "name:data[row][column]".
 */
public class ImageGridButton extends JButton {

  protected String _name;
  protected String[][] _data;

  public ImageGridButton(ImageIcon grid, String name, String[][] data) {
    super(grid);
    _name = name;
    _data = data;
    setMargin(new Insets(0, 0, 0, 0));
    setBorder(BorderFactory.createEmptyBorder());
    setFocusable(false);
    addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        cellClicked(e.getX(), e.getY());
      }
    });
  }

  /** Tells the listeners the cell at a point of the picture; outside it, nothing. */
  protected void cellClicked(int x, int y) {
    int w = getIcon().getIconWidth(), h = getIcon().getIconHeight();
    if (x < 0 || y < 0 || x >= w || y >= h) return;
    int iRow = y * _data.length / h;
    int iCol = x * _data[iRow].length / w;
    super.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _name + ":" + _data[iRow][iCol]));
  }

  /** A plain press of the button (no cell) tells nothing. */
  protected void fireActionPerformed(ActionEvent e) {
  }

  private static final long serialVersionUID = 1L;
}
