package nlk.styleSheets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider that springs back to the middle (0) when let go. Dragging its knob tells the action
 * listeners each new position ("slider_dragged"), letting go after a drag tells "slider_finished";
 * a click on its track, which moves it one step, tells "slider_clicked". getSliderPos is the
 * position told.
 */
public class StretchSlider extends JSlider {

  private final java.util.Vector _vListeners = new java.util.Vector(1);
  private boolean _bDragged = false;
  private int _iPos = 0;

  public StretchSlider() {
    super(-50, 50, 0);
    setMajorTickSpacing(10);
    setFocusable(false);
    addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (!getValueIsAdjusting() || getValue() == _iPos) return;
        _bDragged = true;
        tell("slider_dragged");
      }
    });
    addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        if (!isEnabled()) return;
        tell(_bDragged ? "slider_finished" : "slider_clicked");
        _bDragged = false;
        _iPos = 0;
        setValue(0);
      }
    });
  }

  public int getSliderPos() {
    return _iPos;
  }

  public void addActionListener(ActionListener l) {
    _vListeners.addElement(l);
  }

  private void tell(String command) {
    _iPos = getValue();
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
    for (int i = 0; i < _vListeners.size(); i++) ((ActionListener) _vListeners.elementAt(i)).actionPerformed(e);
  }

  private static final long serialVersionUID = 1L;
}
