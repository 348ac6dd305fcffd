/*
 * A DataStructEvt carrying the type and handle of an unlocked data structure.
 */
package core.event;

import core.base.CoreDSHandle;

public class DataStructUnlockedEvt extends DataStructEvt {

  public DataStructUnlockedEvt(String dsType, CoreDSHandle dsHandle) {
    super(dsType, dsHandle);
  }
}
