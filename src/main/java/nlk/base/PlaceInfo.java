package nlk.base;

import nlk.cmapSrvLoc.ServerInfo;

/** A place: a server the client reaches, with the info of its root folder. */
public class PlaceInfo {

  private final ServerInfo _serverInfo;
  private final ResourceInfo _rootResourceInfo;

  public PlaceInfo(ServerInfo serverInfo, ResourceInfo rootResourceInfo) {
    _serverInfo = serverInfo;
    _rootResourceInfo = rootResourceInfo;
  }

  public ServerInfo getServerInfoRef() {
    return _serverInfo;
  }

  /** The root folder's info, with the server and the folder's own id cached. */
  public ResourceInfo getRootResourceInfo() {
    return _rootResourceInfo;
  }
}
