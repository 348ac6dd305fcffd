package edu.uwf.server;

import edu.uwf.io.CommHelper;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A service a server offers under a name: it answers each request object with a reply object,
 * which is a Throwable when the request failed.
 */
public abstract class Service {

  public abstract Serializable requestToService(Serializable request, boolean fromRemote);

  public abstract String getServiceName();

  /** The kind of service, which a ping names to find the servers that offer it. */
  public abstract String getServiceType();

  public abstract boolean initService();

  public abstract void restartService();

  public abstract boolean okToStopService();

  public abstract void handleRequest(CommHelper commHelper, boolean fromRemoteContext);

  public abstract Hashtable getAttributes();
}
