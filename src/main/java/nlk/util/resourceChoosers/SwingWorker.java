package nlk.util.resourceChoosers;

import javax.swing.SwingUtilities;

/**
 * Work done on a thread of its own, away from the Swing thread: start() runs construct(), whose
 * value getValue() then gives, and finished() after it on the Swing thread.
 */
public abstract class SwingWorker {

  private Object _value;

  public abstract Object construct();

  /** Runs on the Swing thread once construct() has returned. */
  public void finished() {
  }

  /** What construct() returned; null before it has. */
  public synchronized Object getValue() {
    return _value;
  }

  public void start() {
    new Thread("SwingWorker") {
      public void run() {
        Object value = construct();
        synchronized (SwingWorker.this) {
          _value = value;
        }
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            finished();
          }
        });
      }
    }.start();
  }
}
