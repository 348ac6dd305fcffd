package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Asks for the PlaceInfo of a server (a "place"), with the account to ask it as; answered with a
 * GetPlaceInfoRepEvt. The module that answers it belongs to the client's resource manager.
 */
public class GetPlaceInfoEvt extends ModuleEvt {

  public ServerInfo _serverInfo = null;
  public String _userName = null;
  public String _secret = null;
  public ProgressReporter _progressReporter = null;

  public GetPlaceInfoEvt() {
  }

  public GetPlaceInfoEvt(Module module, ServerInfo serverInfo, String userName, String secret,
      ProgressReporter progressReporter) {
    super(module);
    _serverInfo = serverInfo;
    _userName = userName;
    _secret = secret;
    _progressReporter = progressReporter;
  }
}
