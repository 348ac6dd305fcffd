package nlk.util;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPopupMenu;

/** A popup menu no taller than a maximum height; past it, its items scroll with the wheel. */
public class ScrollingPopupMenu extends JPopupMenu {

  private int _iMaxHeight = Integer.MAX_VALUE;
  private int _iFirst = 0;

  public ScrollingPopupMenu() {
    addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        scrollBy(e.getWheelRotation());
      }
    });
  }

  /** A popup shown over the window's area. */
  public ScrollingPopupMenu(Window owner) {
    this();
    setInvoker(owner);
  }

  public void setMaxHeight(int h) {
    _iMaxHeight = h;
  }

  private void scrollBy(int n) {
    _iFirst = Math.max(0, Math.min(getComponentCount() - 1, _iFirst + n));
    for (int i = 0; i < getComponentCount(); i++) getComponent(i).setVisible(i >= _iFirst);
    revalidate();
    pack();
  }

  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    return new Dimension(d.width, Math.min(d.height, _iMaxHeight));
  }

  private static final long serialVersionUID = 1L;
}
