/*
 * A DataStructEvt carrying the type and handle of a destroyed data structure.
 */
package core.event;

import core.base.CoreDSHandle;

public class DataStructDestroyedEvt extends DataStructEvt {

  public DataStructDestroyedEvt(String dsType, CoreDSHandle dsHandle) {
    super(dsType, dsHandle);
  }
}
