package nlk.dtservice;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.exception.dt.DTXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.RawClient;
import nlk.resio.WriteToken;
import nlk.util.ACLXcpHelper;

/**
 * A discussion thread, kept in a resource of the type Utils.DT_MIMETYPE through the server's
 * resource reading and writing: the principal part holds the thread's DTProperties (written by
 * those who may change the folder's resources), each message a part of its own, "msg.<id>", and
 * each user's e-mail notification setting a part "notify.<user id>" (both written by those who
 * may annotate). Every question reads the thread again.
 */
public class DiscussionThread {

  private static final String MESSAGE_PART = "msg.";
  private static final String NOTIFICATION_PART = "notify.";
  private static final long DAY = 24L * 60 * 60 * 1000;

  /** The thread's resource, with its server and folder cached. */
  private final ResourceInfo _info;
  private final ACLXcpHelper _helper;
  private DTProperties _properties;
  /** The DTMessages, oldest first. */
  private Vector _messages;
  /** Notification part name to its setting (an Integer). */
  private Hashtable _notifications;

  /** The helper is asked for an account when the server refuses to read or set the properties. */
  public DiscussionThread(ResourceInfo info, ACLXcpHelper helper) {
    _info = info;
    _helper = helper;
  }

  /** Writes a new thread without messages, named name, into the folder. */
  public static DiscussionThread create(ObjectId serverId, ObjectId folderId, String name,
                                        String account, String password, ACLXcpHelper helper)
    throws DTXcp {
    try {
      ResourceInfo info = new ResourceInfo(name, "", account, account, new MIMEType(Utils.DT_MIMETYPE));
      RawClient rc = RawClient.getInstance();
      WriteToken token = rc.beginWritingResource(serverId, folderId, info, false, true, account, password,
                                                 helper, null);
      rc.writePart(serverId, token, "cmap", Utils.DT_MIMETYPE, new DTProperties());
      info = rc.doneWritingResource(serverId, token, new Hashtable(), null);
      info.cacheServerId(serverId);
      info.cacheProjectId(folderId);
      return new DiscussionThread(info, helper);
    }
    catch (Exception xcp) {
      throw convert(xcp);
    }
  }

  public ResourceInfo getResourceInfo() {
    return _info;
  }

  public synchronized DTProperties getProperties() throws DTXcp {
    read();
    return _properties;
  }

  public synchronized void setProperties(DTProperties properties) throws DTXcp {
    write("cmap", properties, true, "guest", "guest", _helper);
  }

  /** The user's e-mail notification setting: 1 to be told of new messages, else 0. */
  public synchronized int getUserEmailNotification(DTUserAuthenticator user) throws DTXcp {
    read();
    Integer setting = (Integer) _notifications.get(notificationPart(user));
    return setting == null ? 0 : setting.intValue();
  }

  public synchronized void setUserEMailNotification(DTUserAuthenticator user, int setting) throws DTXcp {
    write(notificationPart(user), Integer.valueOf(setting), false, user.getUserId(), user.getPassword(), null);
  }

  /**
   * Posts a message, an answer to the message parentId when that is not null. Anonymous users
   * may not post where the thread requires registration (7), nobody after the thread expired
   * (9); the user's own account must let the post through where the server's does not (8).
   */
  public synchronized void postMessage(String subject, String message, Serializable attachments,
                                       DTUserAuthenticator user, String parentId) throws DTXcp {
    read();
    String userId = user.getUserId();
    boolean anonymous = userId == null || userId.length() == 0 || userId.equalsIgnoreCase("anonymous");
    if (anonymous && _properties.isRegistrationRequired()) {
      throw new DTXcp(DTXcp.REGISTRATION_REQUIRED, _info.getResourceName() + " takes messages of registered users only");
    }
    if (_properties.getExpiration() != 0 && System.currentTimeMillis() > _properties.getExpiration()) {
      throw new DTXcp(DTXcp.EXPIRED, _info.getResourceName() + " has expired");
    }
    String msgId = new ObjectId().toString();
    MessageHeader header = new MessageHeader(msgId, parentId, subject,
                                             new DTUser(anonymous ? "anonymous" : userId, user.getFullName()),
                                             System.currentTimeMillis());
    write(MESSAGE_PART + msgId, new DTMessage(header, message, attachments), false,
          anonymous ? "guest" : userId, anonymous ? "guest" : user.getPassword(), null);
  }

  /** The headers of the messages shown that the filter accepts, oldest first. */
  public synchronized MessageHeader[] getHeaders(Filter filter) throws DTXcp {
    DTMessage[] messages = getMessages(filter);
    MessageHeader[] headers = new MessageHeader[messages.length];
    for (int i = 0; i < messages.length; i++) headers[i] = messages[i].getHeader();
    return headers;
  }

  /** The messages the filter accepts, oldest first, but for those older than the properties allow. */
  public synchronized DTMessage[] getMessages(Filter filter) throws DTXcp {
    read();
    long days = _properties.getMessageExpiration();
    long oldest = days == 0 ? 0L : System.currentTimeMillis() - days * DAY;
    Vector shown = new Vector();
    for (int i = 0; i < _messages.size(); i++) {
      MessageHeader header = ((DTMessage) _messages.elementAt(i)).getHeader();
      if (header.getTime() >= oldest && filter.accepts(header)) shown.addElement(_messages.elementAt(i));
    }
    return (DTMessage[]) shown.toArray(new DTMessage[shown.size()]);
  }

  /** Reads the thread's parts. */
  private void read() throws DTXcp {
    try {
      ResourceReader reader = RawClient.getInstance()
        .getResourceReader(_info.getCachedServerId(), _info.getCachedProjectId(), _info.getResourceId(), null,
                           "guest", "guest", _helper, null);
      _properties = (DTProperties) reader.readResource();
      _messages = new Vector();
      _notifications = new Hashtable();
      Hashtable parts = reader.getSecondaryResourceReaders();
      for (Enumeration en = parts == null ? null : parts.keys(); en != null && en.hasMoreElements();) {
        String name = (String) en.nextElement();
        Object part = ((ResourceReader) parts.get(name)).readResource();
        if (name.startsWith(MESSAGE_PART)) _messages.addElement(part);
        else if (name.startsWith(NOTIFICATION_PART)) _notifications.put(name, part);
      }
      Collections.sort(_messages, new Comparator() {
        public int compare(Object o1, Object o2) {
          return Long.compare(((DTMessage) o1).getHeader().getTime(), ((DTMessage) o2).getHeader().getTime());
        }
      });
    }
    catch (Exception xcp) {
      throw convert(xcp);
    }
  }

  /** Writes one part into the thread's resource, which keeps its other parts. */
  private void write(String partName, Serializable part, boolean principal, String account,
                     String password, ACLXcpHelper helper) throws DTXcp {
    try {
      RawClient rc = RawClient.getInstance();
      ObjectId serverId = _info.getCachedServerId();
      WriteToken token = rc.beginReplacingResource(serverId, _info.getCachedProjectId(), _info, false, principal,
                                                   _info.getResourceId(), account, password, helper, null);
      rc.writePart(serverId, token, partName, Utils.DT_MIMETYPE, part);
      rc.doneReplacingResource(serverId, token, new Hashtable(), null);
    }
    catch (Exception xcp) {
      throw convert(xcp);
    }
  }

  private static String notificationPart(DTUserAuthenticator user) throws DTXcp {
    try {
      return NOTIFICATION_PART + URLEncoder.encode(user.getUserId(), "UTF-8");
    }
    catch (Exception xcp) {
      throw convert(xcp);
    }
  }

  /** A refusal of the server (ResioXcp 55) is 8, any other failure 1. */
  private static DTXcp convert(Exception xcp) {
    if (xcp instanceof DTXcp) return (DTXcp) xcp;
    boolean refused = xcp instanceof ResioXcp && ((ResioXcp) xcp).getCode() == 55;
    return new DTXcp(refused ? DTXcp.CREDENTIALS_REFUSED : DTXcp.SERVER_FAILED, xcp);
  }
}
