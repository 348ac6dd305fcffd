package core.base;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Reports a bug in a module: writes the report (module, its author's address, title, message and
 * stack trace) to the error stream and, when a form is wanted, shows it in a window the user can
 * copy it from.
 */
public class BugReportThread extends Thread {

  private String _formTitle;
  private boolean _formNeeded;
  private String _report;

  public BugReportThread(String modName, String authorAddress, String title, String message,
                         String formTitle, Exception xcp, boolean formNeeded) {
    super("Bug report");
    _formTitle = formTitle;
    _formNeeded = formNeeded;
    StringWriter report = new StringWriter();
    PrintWriter out = new PrintWriter(report);
    out.println(title);
    out.println("Module: " + modName);
    out.println("Author: " + (authorAddress == null ? "unknown" : authorAddress));
    out.println("Message: " + message);
    if (xcp != null) xcp.printStackTrace(out);
    out.flush();
    _report = report.toString();
  }

  public void run() {
    System.err.println(_report);
    if (!_formNeeded) return;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JTextArea text = new JTextArea(_report, 15, 60);
        text.setEditable(false);
        JOptionPane.showMessageDialog(null, new JScrollPane(text), _formTitle,
                                      JOptionPane.ERROR_MESSAGE);
      }
    });
  }
}
