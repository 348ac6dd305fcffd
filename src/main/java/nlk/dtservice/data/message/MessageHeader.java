package nlk.dtservice.data.message;

import java.io.Serializable;

import nlk.dtservice.data.user.DTUser;

/** What a thread's list shows of a message: its id, the one it answers, subject, sender, time. */
public class MessageHeader implements Serializable {

  private final String _msgId;
  private final String _parentId;
  private final String _subject;
  private final DTUser _user;
  private final long _time;

  public MessageHeader(String msgId, String parentId, String subject, DTUser user, long time) {
    _msgId = msgId;
    _parentId = parentId;
    _subject = subject;
    _user = user;
    _time = time;
  }

  public String getMsgId() {
    return _msgId;
  }

  /** The id of the message this one answers, or null. */
  public String getParentId() {
    return _parentId;
  }

  public String getSubject() {
    return _subject;
  }

  public DTUser getUser() {
    return _user;
  }

  /** When it was posted, in milliseconds. */
  public long getTime() {
    return _time;
  }

  private static final long serialVersionUID = 1L;
}
