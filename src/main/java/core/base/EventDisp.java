package core.base;

import core.event.ModuleEvt;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import us.quadenia.swing.SafeJFrame;

/** A window that lists, one line each, the events the Core posts and the messages it notes. */
public class EventDisp extends SafeJFrame {

  private JTextArea _text = new JTextArea();

  public EventDisp(String title) {
    super(title);
    _text.setEditable(false);
    _text.setFont(new Font("Monospaced", Font.PLAIN, 12));
    getContentPane().add(new JScrollPane(_text));
    setSize(500, 400);
    setVisible(true);
  }

  public void printModuleEvt(ModuleEvt evt) {
    Module module = evt.getModule();
    printMsg("ModuleEvt " + evt + (module == null ? "" : " from " + module.getName()));
  }

  public void printEvt(BaseEvt evt) {
    printMsg("Evt " + evt);
  }

  /** Appends the line on the Swing thread, from whatever thread it comes. */
  public void printMsg(final String msg) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        _text.append(msg + "\n");
      }
    });
  }
}
