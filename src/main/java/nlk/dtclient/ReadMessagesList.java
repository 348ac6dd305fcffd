package nlk.dtclient;

import java.io.Serializable;
import java.util.Vector;

/** The ids of the messages the user has read, kept in the settings under SETTINGS_KEY. */
public class ReadMessagesList implements Serializable {

  public static final String SETTINGS_KEY = "nlk.dtclient.ReadMessagesList";

  private final Vector _msgIds = new Vector();

  public synchronized boolean isRead(String msgId) {
    return _msgIds.contains(msgId);
  }

  public synchronized void setRead(String msgId) {
    if (!_msgIds.contains(msgId)) _msgIds.addElement(msgId);
  }

  private static final long serialVersionUID = 1L;
}
