package edu.uwf.net;

/** Where to reach a server: its host, its port, its web port and the protocol ("normal", "ssl", "pki"). */
public class HostConnectionInfo {

  private final String _host;
  private final int _port;
  private final int _webPort;
  private final String _protocol;

  public HostConnectionInfo(String host, int port, int webPort, String protocol) {
    _host = host;
    _port = port;
    _webPort = webPort;
    _protocol = protocol;
  }

  public String getHost() {
    return _host;
  }

  public int getPort() {
    return _port;
  }

  public String getProtocol() {
    return _protocol;
  }
}
