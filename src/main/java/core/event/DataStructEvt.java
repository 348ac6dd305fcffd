package core.event;

import core.base.CoreDSHandle;

/** Base of the events about a registered data structure. */
public class DataStructEvt extends CoreEvt {

  public String _dsType;

  public CoreDSHandle _dsHandle;

  public DataStructEvt() {
  }

  public DataStructEvt(String dsType, CoreDSHandle dsHandle) {
    _dsType = dsType;
    _dsHandle = dsHandle;
  }
}
