package core.util;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The application's message boxes: title first, then message. They may be called from any
 * thread; off the Swing thread the caller waits until the user has answered.
 */
public class CoreOptionPane extends JOptionPane {

  /** Shows a message of the given JOptionPane message type over the parent (null: none). */
  public static void showMessage(final Component parent, final Object title,
                                 final Object message, final int messageType) {
    onSwingThread(new Runnable() {
      public void run() {
        showMessageDialog(parent, message, String.valueOf(title), messageType);
      }
    });
  }

  /** Shows a message of the given JOptionPane message type over no window. */
  public static void showMessage(String title, String message, int messageType) {
    showMessage(null, title, message, messageType);
  }

  /**
   * Asks the user to pick one of the options, the initial one preselected; returns the index of
   * the one chosen, or -1 when the box was closed.
   */
  public static int showMessage(final Component parent, final Object title, final Object message,
                                final Object[] options, final Object initial) {
    final int[] answer = new int[1];
    onSwingThread(new Runnable() {
      public void run() {
        answer[0] = showOptionDialog(parent, message, String.valueOf(title), DEFAULT_OPTION,
                                     QUESTION_MESSAGE, null, options, initial);
      }
    });
    return answer[0];
  }

  /** Runs the work on the Swing thread and waits for it. */
  private static void onSwingThread(Runnable work) {
    if (SwingUtilities.isEventDispatchThread()) {
      work.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(work);
    }
    catch (InterruptedException xcp) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException(xcp);
    }
    catch (InvocationTargetException xcp) {
      throw new IllegalStateException(xcp.getCause());
    }
  }
}
