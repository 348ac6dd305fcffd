package nlk.event.serviceRequest;

import java.io.Serializable;

/** A request to a service that names its function, sent in place of a parameter table. */
public class ServiceRequestEvt implements Serializable {

  private final String _serviceFunction;

  public ServiceRequestEvt(String serviceFunction) {
    _serviceFunction = serviceFunction;
  }

  public String getServiceFunction() {
    return _serviceFunction;
  }

  private static final long serialVersionUID = 1L;
}
