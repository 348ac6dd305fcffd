package nlk.resio;

import java.io.Serializable;
import java.security.Principal;

/** A reply that also names the principal the server let the caller in as. */
public class ServiceResponse implements Serializable {

  private Principal _principal;
  private Object _returnValue;

  public Principal getPrincipal() {
    return _principal;
  }

  public void setPrincipal(Principal principal) {
    _principal = principal;
  }

  public Object getReturnValue() {
    return _returnValue;
  }

  public void setReturnValue(Object returnValue) {
    _returnValue = returnValue;
  }

  private static final long serialVersionUID = 1L;
}
