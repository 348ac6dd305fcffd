/*
 * A DataStructEvt carrying the type and handle of a created data structure.
 */
package core.event;

import core.base.CoreDSHandle;

public class DataStructCreatedEvt extends DataStructEvt {

  public DataStructCreatedEvt(String dsType, CoreDSHandle dsHandle) {
    super(dsType, dsHandle);
  }
}
