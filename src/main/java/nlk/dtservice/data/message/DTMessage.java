package nlk.dtservice.data.message;

import java.io.Serializable;

/**
 * A posted message: its header, its text and its attachments (a Hashtable of MIMEType or group
 * name to the ResourceGroup of the resources attached), which may be null.
 */
public class DTMessage implements Serializable {

  private final MessageHeader _header;
  private final String _message;
  private final Serializable _attachments;

  public DTMessage(MessageHeader header, String message, Serializable attachments) {
    _header = header;
    _message = message;
    _attachments = attachments;
  }

  public MessageHeader getHeader() {
    return _header;
  }

  public String getMessage() {
    return _message;
  }

  public Serializable getAttachments() {
    return _attachments;
  }

  private static final long serialVersionUID = 1L;
}
