package nlk.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import nlk.base.ExtColor;

/**
 * A button with a bar of its current colour under its icon. A click pops up a SimpleColorChooser
 * that shows the colour in force (the client property "style"; none when it is null); a colour
 * chosen there becomes the current colour ("No Fill" gives a transparent one) and is told to the
 * button's action listeners. The click itself tells them nothing.
 */
public class ColorPickerButton extends JButton implements ActionListener {

  public ExtColor _currentColor = null;
  private boolean _bChosen = false;

  public ColorPickerButton(ImageIcon icon) {
    super(icon);
  }

  public void setColor(ExtColor color) {
    _currentColor = color;
    repaint();
  }

  protected void fireActionPerformed(ActionEvent e) {
    if (_bChosen) {
      super.fireActionPerformed(e);
      return;
    }
    Object style = getClientProperty("style");
    SimpleColorChooser scc = new SimpleColorChooser(style instanceof Color ? (Color) style : null);
    scc.addActionListener(this);
    scc.showInPopup(this, 0, getHeight());
  }

  /** A choice made in the chooser. */
  public void actionPerformed(ActionEvent e) {
    Color c = ((SimpleColorChooser) e.getSource()).getSelectedColor();
    if (SimpleColorChooser.NO_FILL_CHOSEN.equals(e.getActionCommand()) || c == null) {
      _currentColor = new ExtColor(_currentColor != null ? _currentColor : Color.white);
      _currentColor.setTransparent(true);
    } else {
      _currentColor = new ExtColor(c);
    }
    repaint();
    _bChosen = true;
    try {
      fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
    } finally {
      _bChosen = false;
    }
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    int h = 4, y = getHeight() - h - 2;
    if (_currentColor == null || _currentColor.isTransparent()) {
      g.setColor(Color.gray);
      g.drawRect(3, y, getWidth() - 7, h - 1);
      g.drawLine(3, y + h - 1, getWidth() - 4, y);
    } else {
      g.setColor(_currentColor);
      g.fillRect(3, y, getWidth() - 6, h);
    }
  }

  private static final long serialVersionUID = 1L;
}
