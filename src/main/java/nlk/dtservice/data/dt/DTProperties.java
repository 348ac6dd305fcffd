package nlk.dtservice.data.dt;

import java.io.Serializable;

/**
 * What a discussion thread's owner sets: when the thread expires (a time in milliseconds, 0 for
 * never), for how many days a message is shown (0 for ever), and whether only registered users
 * may post.
 */
public class DTProperties implements Serializable {

  private long _expiration = 0L;
  private long _messageExpiration = 0L;
  private boolean _registrationRequired = false;

  public long getExpiration() {
    return _expiration;
  }

  public void setExpiration(long expiration) {
    _expiration = expiration;
  }

  public long getMessageExpiration() {
    return _messageExpiration;
  }

  public void setMessageExpiration(long days) {
    _messageExpiration = days;
  }

  public boolean isRegistrationRequired() {
    return _registrationRequired;
  }

  public void setRegistrationRequired(boolean required) {
    _registrationRequired = required;
  }

  private static final long serialVersionUID = 1L;
}
