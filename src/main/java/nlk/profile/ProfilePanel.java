package nlk.profile;

import core.base.CoreDialog;
import core.event.ModuleEvt;

import javax.swing.JPanel;

/**
 * A page of the preferences: initializeValues fills it in when the preferences open, and
 * okSelected takes its values on OK (returning an event to post, or null); a page whose values
 * cannot be taken throws VetoCloseException to keep the preferences open.
 */
public abstract class ProfilePanel extends JPanel {

  public abstract void initializeValues(CoreDialog parentDlg);

  public abstract ModuleEvt okSelected(CoreDialog parentDlg) throws Exception;

  public static class VetoCloseException extends Exception {
  }
}
