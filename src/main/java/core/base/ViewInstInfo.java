package core.base;

import java.util.Hashtable;

/** The handlers registered for the events of one view in one window. */
public class ViewInstInfo {

  private Hashtable _viewEvts = new Hashtable(5);

  public Hashtable getViewEvtsHashtable() {
    return _viewEvts;
  }
}
