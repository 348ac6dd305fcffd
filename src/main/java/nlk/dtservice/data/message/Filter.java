package nlk.dtservice.data.message;

import nlk.dtservice.data.user.DTUser;

/** Picks the messages of a user (any user when null) posted at or after a time. */
public class Filter {

  private final DTUser _user;
  private final long _since;

  public Filter(DTUser user, long since) {
    _user = user;
    _since = since;
  }

  public boolean accepts(MessageHeader header) {
    return header.getTime() >= _since
      && (_user == null || (_user.getUserId().equals(header.getUser().getUserId())
                            && _user.getName().equals(header.getUser().getName())));
  }
}
