package core.base;

import core.exception.DSLockFailedXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSOwnerXcp;

import java.util.Vector;

/**
 * A data structure registered with the Core, and its locks. Locks belong to modules, not
 * threads: any number of modules may read it at once, or one module may write it (that module
 * may read it too); a module may unlock from any thread.
 */
public class CoreDSHandle {

  private String _dsType;
  private Object _ds;
  private Vector _readers = new Vector(1);
  private Module _writer;
  private boolean _destroyed;

  public CoreDSHandle(String dsType, Object ds) {
    _dsType = dsType;
    _ds = ds;
  }

  public String getDSType() {
    return _dsType;
  }

  public synchronized boolean moduleHasWriteLock(Module module) {
    return _writer != null && _writer == module;
  }

  /**
   * Waits until the module may have the lock (mode 0 read, 1 write), then takes it and returns
   * the data structure. timeout is in milliseconds; a negative one waits for ever.
   */
  synchronized Object lock(Module module, int mode, long timeout)
      throws DSLockFailedXcp, InvalidDSHandleXcp {
    long end = System.currentTimeMillis() + timeout;
    while (!_destroyed && !free(module, mode)) {
      long wait = timeout < 0 ? 0 : end - System.currentTimeMillis();
      if (timeout >= 0 && wait <= 0) {
        throw new DSLockFailedXcp
          ("Module " + module.getName() + " could not lock data struct of type " + _dsType +
           " within " + timeout + " ms.");
      }
      try {
        wait(wait);
      }
      catch (InterruptedException xcp) {
        throw new DSLockFailedXcp("Interrupted while locking data struct of type " + _dsType);
      }
    }
    if (_destroyed) {
      throw new InvalidDSHandleXcp("The data struct of type " + _dsType + " was destroyed.");
    }
    if (mode == 1) {
      _writer = module;
    }
    else {
      _readers.addElement(module);
    }
    return _ds;
  }

  /** Whether the module can take a lock of that mode now. */
  private boolean free(Module module, int mode) {
    if (_writer != null && _writer != module) return false;
    if (mode == 0) return true;
    for (int i = 0; i < _readers.size(); i++) {
      if (_readers.elementAt(i) != module) return false;
    }
    return true;
  }

  /** Gives up the module's write lock, or else one of its read locks. */
  synchronized void unlock(Module module) throws InvalidDSOwnerXcp {
    if (_writer != null && _writer == module) {
      _writer = null;
    }
    else if (!_readers.removeElement(module)) {
      throw new InvalidDSOwnerXcp
        ("Module " + (module == null ? null : module.getName()) +
         " holds no lock on data struct of type " + _dsType);
    }
    notifyAll();
  }

  /** Marks the handle destroyed and wakes the modules that wait for its lock. */
  synchronized void destroy() {
    _destroyed = true;
    notifyAll();
  }
}
