/*
 * Request for one server's place, answered by a GetPlaceInfoRepEvt holding a PlaceInfo or an
 * Exception in _xcp; the user name and password say who asks.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.cmapSrvLoc.ServerInfo;

/** Asks a server for its root folder, to show it as a place. */
public class GetPlaceInfoEvt extends ModuleEvt {

  /**
   * The server is given by its ServerInfo, not by an ObjectId as most other requests in this
   * package do.
   */
  public ServerInfo _serverInfo;
  public String _userName;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetPlaceInfoEvt() {
  }

  public GetPlaceInfoEvt(Module module, ServerInfo serverInfo, String userName, String password,
                         ProgressReporter progressReporter) {
    super(module);
    _serverInfo = serverInfo;
    _userName = userName;
    _password = password;
    _progressReporter = progressReporter;
  }
}
