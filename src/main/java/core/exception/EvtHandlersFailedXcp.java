package core.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Thrown after every handler of an event has run when some synchronous handlers failed;
 * carries what each of them threw.
 */
public class EvtHandlersFailedXcp extends Exception {

  private Vector _xcps = new Vector();

  public EvtHandlersFailedXcp(String message) {
    super(message);
  }

  public EvtHandlersFailedXcp(Vector xcps) {
    super(xcps.size() + " event handler(s) failed: " + xcps);
    _xcps = xcps;
  }

  public Vector getXcps() {
    return _xcps;
  }

  public void printStackTrace(PrintStream s) {
    printStackTrace(new PrintWriter(s, true));
  }

  public void printStackTrace(PrintWriter s) {
    super.printStackTrace(s);
    for (Enumeration e = _xcps.elements(); e.hasMoreElements();) {
      Object xcp = e.nextElement();
      if (xcp instanceof Throwable) {
        s.print("Handler failure: ");
        ((Throwable) xcp).printStackTrace(s);
      }
    }
    s.flush();
  }
}
