package nlk.serverManager;

import edu.uwf.net.HostConnectionInfo;

import nlk.resio.RequestHandler;
import nlk.resio.ServiceRequest;

/** Asks a host whether a server there offers a service type. */
public class CmapPingClient {

  /**
   * The server's answer, a Vector of the ServerInfo of the servers offering the type, or null when
   * no answer came within the time (milliseconds). Only plain ("normal") connections are made.
   */
  public static Object sendPing(String serviceType, HostConnectionInfo hci, int timeout) {
    if (!"normal".equals(hci.getProtocol())) return null;
    try {
      return RequestHandler.send(hci.getHost(), hci.getPort(), timeout,
                                 new ServiceRequest(ServiceRequest.PING, serviceType));
    }
    catch (Exception xcp) {
      System.out.println("CmapPingClient: no answer from " + hci.getHost() + ":" + hci.getPort()
                         + ": " + xcp);
      return null;
    }
  }
}
