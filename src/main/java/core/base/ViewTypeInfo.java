package core.base;

import java.util.Hashtable;

/** The handlers registered for the events of one view type. */
public class ViewTypeInfo {

  private Hashtable _viewEvts = new Hashtable(5);

  public Hashtable getViewEvtsHashtable() {
    return _viewEvts;
  }

  /** Adds a view type to the table: 0 when added, 1 when the table has it already. */
  static synchronized int addViewType(Hashtable viewTypes, String viewType) {
    if (viewTypes.get(viewType) != null) return 1;
    viewTypes.put(viewType, new ViewTypeInfo());
    return 0;
  }
}
