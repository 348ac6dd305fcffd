package nlk.util;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;

/** The servers this client knows, by id: where RequestHandler finds a server's address. */
public class ServerList {

  private static final ServerList _serverList = new ServerList();

  private final Hashtable _servers = new Hashtable();

  public static ServerList getServerList() {
    return _serverList;
  }

  /** The server of the id: a place, or the server of My Cmaps in this program (standard sign-in). */
  public ServerInfo getServerInfo(ObjectId serverId) {
    if (!PrivServer.answersInProcess(serverId)) return getPlace(serverId);
    return new ServerInfo(serverId.toString(), "My Cmaps", null, 0, 0, ServiceRequest.DEVELOPER_VERSION,
                          Authentication.AUTHENTICATION_STANDARD_STR);
  }

  /** The place of the id; null for My Cmaps' server and for servers not known. */
  public ServerInfo getPlace(ObjectId serverId) {
    return serverId == null ? null : (ServerInfo) _servers.get(serverId.toString());
  }

  /** Every server this client knows. */
  public Enumeration getServerInfos() {
    return _servers.elements();
  }

  /** The server whose address and web port the URL names. */
  public ServerInfo getServerInfo(URL url) {
    int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
    for (Enumeration en = _servers.elements(); en.hasMoreElements();) {
      ServerInfo si = (ServerInfo) en.nextElement();
      if (si.getIPAddress().equalsIgnoreCase(url.getHost()) && si.getWebserverPortNumber() == port) {
        return si;
      }
    }
    return null;
  }

  /**
   * Waits until the list stops changing, up to the given seconds. Servers come in only from the
   * pings this client sends itself, so the list is stable at once.
   */
  public void waitTilStable(int seconds) {
  }

  public void addServerInfo(ServerInfo si) {
    _servers.put(si.getServerId(), si);
  }

  public void removeServerInfo(ServerInfo si) {
    _servers.remove(si.getServerId());
  }
}
