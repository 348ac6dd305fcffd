package core.event;

/** Posted with unlockDS by the module that changed a data structure; unlockDS fills in which. */
public class DataStructModifiedEvt extends DataStructEvt {

  public DataStructModifiedEvt() {
  }
}
