package core.base;

/** A module that votes on whether a menu item is enabled, with the vote it starts with. */
public class RegisteredVoterInfo {

  private Module _module;
  private String _menuSpec;
  private boolean _initialVote;

  public RegisteredVoterInfo(Module module, String menuSpec, boolean initialVote) {
    _module = module;
    _menuSpec = menuSpec;
    _initialVote = initialVote;
  }

  public Module getModule() {
    return _module;
  }

  public String getMenuSpec() {
    return _menuSpec;
  }

  public boolean getInitialVote() {
    return _initialVote;
  }
}
