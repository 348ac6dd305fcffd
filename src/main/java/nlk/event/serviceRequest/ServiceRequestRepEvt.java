package nlk.event.serviceRequest;

import java.io.Serializable;

/** The reply to a ServiceRequestEvt: the failure, if any. */
public class ServiceRequestRepEvt implements Serializable {

  public Exception _exception;

  private static final long serialVersionUID = 1L;
}
