/*
 * Looks servers up by id, adds them and removes them, each call going straight to the list
 * returned by ServerList.getServerList(); the manager keeps no state of its own.
 */
package nlk.serverManager;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.ServerList;

/** Adds and removes the servers in the client's ServerList. */
public class ServerManager {

  /**
   * Made once when the class loads; getInstance always returns this same object.
   */
  private static final ServerManager _instance = new ServerManager();

  public static ServerManager getInstance() {
    return _instance;
  }

  public ServerInfo getServerInfoById(String serverId) {
    return ServerList.getServerList().getServerInfo(new ObjectId(serverId));
  }

  public void addServer(ServerInfo si) {
    ServerList.getServerList().addServerInfo(si);
  }

  public void removeServer(ServerInfo si) {
    ServerList.getServerList().removeServerInfo(si);
  }
}
