package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

/** Asks for the places: every server this client knows, with its root folder. */
public class GetPlacesEvt extends ModuleEvt {

  public String _userName;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetPlacesEvt() {
  }

  public GetPlacesEvt(Module module, String userName, String password,
                      ProgressReporter progressReporter) {
    super(module);
    _userName = userName;
    _password = password;
    _progressReporter = progressReporter;
  }
}
