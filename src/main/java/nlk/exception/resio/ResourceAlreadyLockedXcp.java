package nlk.exception.resio;

import nlk.resio.LockInfo;

/** Another client holds the edit lock on the resource (code 50); its LockInfo tells which client. */
public class ResourceAlreadyLockedXcp extends ResioXcp {

  private final LockInfo _lockInfo;

  public ResourceAlreadyLockedXcp(String resourceId, LockInfo lockInfo) {
    super(50, resourceId + " is locked");
    _lockInfo = lockInfo;
  }

  public LockInfo getLockInfo() {
    return _lockInfo;
  }

  private static final long serialVersionUID = 1L;
}
