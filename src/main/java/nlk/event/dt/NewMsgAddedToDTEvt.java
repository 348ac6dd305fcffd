package nlk.event.dt;

import core.event.ModuleEvt;

/** Tells that a message was posted to a discussion thread (whose ResourceInfo it carries). */
public class NewMsgAddedToDTEvt extends ModuleEvt {

  public String _msgId;
  public String _subject;
  public String _userId;
  public String _userName;
  public String _messageText;
  public Object _dtResourceInfo;
}
