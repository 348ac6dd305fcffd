package nlk.event.basic;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Tells that the user's directory details changed: the email the user now goes by, and whether
 * that address must first be activated.
 */
public class DirectoryUserInfoChangedEvt extends ModuleEvt {

  public String _email;
  public boolean _activationNeeded;

  public DirectoryUserInfoChangedEvt() {
  }

  public DirectoryUserInfoChangedEvt(Module module, String email, boolean activationNeeded) {
    super(module);
    _email = email;
    _activationNeeded = activationNeeded;
  }
}
