package core.util;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * A window that tells the user a long task is running: two lines of text the task may update and,
 * when asked, a busy bar. It shows only after a delay, so quick tasks show nothing, and while
 * delayed dialogs are disabled (an option pane is up) it waits. Once shown it stays up for a
 * minimum time, so it does not flash. Every call returns at once, from any thread.
 */
public class CoreProgressDialog extends CoreDialog implements ProgressReporter {

  private static boolean _delayedDialogsEnabled = true;

  private ExtendedJWrappingLabel _upper = new ExtendedJWrappingLabel();
  private ExtendedJWrappingLabel _lower = new ExtendedJWrappingLabel();
  private JProgressBar _bar = new JProgressBar();
  private int _minSeconds;
  private Timer _showTimer;
  private long _shownAt;
  private boolean _disposed;

  /** A dialog over a window that stays up at least minSeconds once shown. */
  public CoreProgressDialog(String title, String upperMessage, String lowerMessage,
                            int minSeconds, CoreWnd parent, boolean modal) {
    super(parent, title, modal);
    build(upperMessage, lowerMessage, minSeconds);
  }

  /** A modeless dialog over another dialog that stays up at least minSeconds once shown. */
  public CoreProgressDialog(String title, String upperMessage, String lowerMessage,
                            int minSeconds, CoreDialog parent) {
    super(parent, title, false);
    build(upperMessage, lowerMessage, minSeconds);
  }

  private void build(String upperMessage, String lowerMessage, int minSeconds) {
    _minSeconds = minSeconds;
    _upper.setText(upperMessage);
    _upper.setFont(_upper.getFont().deriveFont(Font.BOLD));
    _lower.setText(lowerMessage);
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    panel.add(_upper, BorderLayout.NORTH);
    panel.add(_lower, BorderLayout.CENTER);
    panel.add(_bar, BorderLayout.SOUTH);
    panel.setPreferredSize(new Dimension(360, 130));
    setContentPane(panel);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    pack();
  }

  /** Turns the showing of delayed dialogs off (while an option pane is up) or back on. */
  public static synchronized void setEnableDelayedDialogs(boolean enable) {
    _delayedDialogsEnabled = enable;
  }

  private static synchronized boolean delayedDialogsEnabled() {
    return _delayedDialogsEnabled;
  }

  /** Shows the dialog after delaySeconds (with a busy bar when busy is true). */
  public void showDialog(int delaySeconds, boolean busy) {
    showDialog(delaySeconds, busy, _minSeconds);
  }

  /** Shows the dialog after delaySeconds, to stay up at least minSeconds. */
  public void showDialog(final int delaySeconds, final boolean busy, final int minSeconds) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        _minSeconds = minSeconds;
        _bar.setIndeterminate(busy);
        _bar.setVisible(busy);
        _showTimer = new Timer(Math.max(1, delaySeconds * 1000), new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (_disposed) {
              _showTimer.stop();
            }
            else if (delayedDialogsEnabled()) {
              _showTimer.stop();
              _shownAt = System.currentTimeMillis();
              centerOnCoreWnd();
              setVisible(true);
            }
          }
        });
        _showTimer.start();
      }
    });
  }

  public void updateUpperMessage(String message) {
    setText(_upper, message);
  }

  public void updateLowerMessage(String message) {
    setText(_lower, message);
  }

  private void setText(final ExtendedJWrappingLabel label, final String message) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        label.setText(message);
      }
    });
  }

  /**
   * Ends the dialog: one not yet shown never shows; one shown closes when its minimum time is
   * up.
   */
  public void dispose() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        _disposed = true;
        long left = _shownAt + _minSeconds * 1000L - System.currentTimeMillis();
        if (_shownAt == 0 || left <= 0) {
          CoreProgressDialog.super.dispose();
          return;
        }
        Timer timer = new Timer((int) left, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            CoreProgressDialog.super.dispose();
          }
        });
        timer.setRepeats(false);
        timer.start();
      }
    });
  }

  /**
   * A label whose text wraps at word ends to the width it is given; laid out at its preferred
   * size, it is 30 columns wide.
   */
  public static class ExtendedJWrappingLabel extends JTextArea {

    public ExtendedJWrappingLabel() {
      setColumns(30);
      setLineWrap(true);
      setWrapStyleWord(true);
      setEditable(false);
      setFocusable(false);
      setOpaque(false);
      setBorder(null);
      setFont(UIManager.getFont("Label.font"));
    }
  }
}
