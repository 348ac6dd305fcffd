package nlk.resio;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One request to a server: the name of the service it is for, the service's parameter (a
 * Hashtable of named values for the "Resource" service), and what the server must know of the
 * caller (user.id, password, accounts.list, client.id) and of its protocol version. A ping is a
 * request for the service PING whose parameter is the service type asked for.
 */
public class ServiceRequest implements Serializable {

  public static final String PING = "ping";
  /** The protocol version of this program: above 5, so it knows directory principals. */
  public static final int DEVELOPER_VERSION = 6;

  private final String _serviceName;
  private final Object _serviceParam;
  private final Hashtable _properties = new Hashtable();

  public ServiceRequest(String serviceName, Object serviceParam) {
    _serviceName = serviceName;
    _serviceParam = serviceParam;
  }

  public String getServiceName() {
    return _serviceName;
  }

  public Object getServiceParam() {
    return _serviceParam;
  }

  public Object get(String key) {
    return _properties.get(key);
  }

  /** Sets what the server must know of the caller; null removes it. */
  public void put(String key, Object value) {
    if (value == null) _properties.remove(key);
    else _properties.put(key, value);
  }

  public int getDeveloperVersion() {
    return DEVELOPER_VERSION;
  }

  private static final long serialVersionUID = 1L;
}
