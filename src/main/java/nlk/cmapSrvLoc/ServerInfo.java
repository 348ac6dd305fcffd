package nlk.cmapSrvLoc;

import java.io.Serializable;

/**
 * What a client knows of a server: its id and name, the address and port its requests go to, its
 * web port, the protocol version and the sign-in modes it offers. A ping answers with it.
 */
public class ServerInfo implements Serializable {

  private final String _serverId;
  private final String _serverName;
  private final String _ipAddress;
  private int _portNumber;
  private int _webserverPortNumber;
  private final int _developerVersion;
  private final String _authenticationModes;
  private boolean _preferred;

  public ServerInfo(String serverId, String serverName, String ipAddress, int portNumber,
                    int webserverPortNumber, int developerVersion, String authenticationModes) {
    _serverId = serverId;
    _serverName = serverName;
    _ipAddress = ipAddress;
    _portNumber = portNumber;
    _webserverPortNumber = webserverPortNumber;
    _developerVersion = developerVersion;
    _authenticationModes = authenticationModes;
  }

  public String getServerId() {
    return _serverId;
  }

  public String getServerName() {
    return _serverName;
  }

  public String getIPAddress() {
    return _ipAddress;
  }

  public int getPortNumber() {
    return _portNumber;
  }

  public void setPortNumber(int portNumber) {
    _portNumber = portNumber;
  }

  public int getWebserverPortNumber() {
    return _webserverPortNumber;
  }

  public void setWebserverPortNumber(int webserverPortNumber) {
    _webserverPortNumber = webserverPortNumber;
  }

  /** The server takes plain connections only. */
  public boolean secureModeSupported() {
    return false;
  }

  public void setPreferred(boolean preferred) {
    _preferred = preferred;
  }

  public String getServerURL() {
    return "http://" + _ipAddress + ":" + _webserverPortNumber;
  }

  public int getDeveloperVersion() {
    return _developerVersion;
  }

  /** The sign-in modes, comma separated, as Authentication.getModesAsString() gives them. */
  public String getAuthenticationModes() {
    return _authenticationModes;
  }

  /** "up": a client knows a server from its answer to a ping. */
  public String getStatus() {
    return "up";
  }

  public String toString() {
    return _serverName + " (" + _serverId + ") " + _ipAddress + ":" + _portNumber;
  }

  private static final long serialVersionUID = 1L;
}
