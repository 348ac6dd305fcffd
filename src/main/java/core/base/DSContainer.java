/*
 * Keeps one data-structure type's instances. createDSHandle builds an object of the named class by
 * reflection and passes it to addDSInstance, which wraps it in a CoreDSHandle kept in _handles.
 * lockDS, unlockDS and destroyDSHandle first check that _handles holds the handle, then pass the
 * call on to it. A handle from another container or an already destroyed one gets
 * InvalidDSHandleXcp.
 */
package core.base;

import core.exception.DSCreationXcp;
import core.exception.DSLockFailedXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSOwnerXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One registered data-structure type: the class its instances are made of, the handles of the
 * live instances, and the handlers registered for its events.
 */
public class DSContainer {

  private String _dsType;
  private String _className;
  private Vector _handles = new Vector(1);
  private Hashtable _dsEvts = new Hashtable(5);

  public DSContainer(String dsType, String className) {
    _dsType = dsType;
    _className = className;
  }

  public String getClassName() {
    return _className;
  }

  public Hashtable getDSEvtsHashtable() {
    return _dsEvts;
  }

  /** Makes a new instance of the type's class with its no-argument constructor. */
  public CoreDSHandle createDSHandle()
      throws ClassNotFoundException, IllegalAccessException, InstantiationException,
             DSCreationXcp {
    Object ds;
    try {
      ds = Class.forName(_className).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException xcp) {
      // The three checked types the method declares are rethrown unchanged, so callers can catch
      // them as before.
      if (xcp instanceof ClassNotFoundException) throw (ClassNotFoundException) xcp;
      if (xcp instanceof IllegalAccessException) throw (IllegalAccessException) xcp;
      if (xcp instanceof InstantiationException) throw (InstantiationException) xcp;
      // Other reflective failures end here, for example NoSuchMethodException when the class has
      // no no-argument constructor.
      throw new DSCreationXcp("Could not create " + _className + ": " + xcp);
    }
    return addDSInstance(ds);
  }

  public CoreDSHandle addDSInstance(Object ds) {
    CoreDSHandle handle = new CoreDSHandle(_dsType, ds);
    _handles.addElement(handle);
    return handle;
  }

  public Enumeration getDSHandles() {
    // The copy keeps the enumeration unaffected by later adds or destroys.
    return ((Vector) _handles.clone()).elements();
  }

  public void destroyDSHandle(CoreDSHandle handle) throws InvalidDSHandleXcp {
    // When the handle is not in the list, the exception is thrown before handle.destroy, so it is
    // not destroyed.
    if (!_handles.removeElement(handle)) {
      throw new InvalidDSHandleXcp("No such data struct of type " + _dsType);
    }
    handle.destroy();
  }

  public Object lockDS(CoreDSHandle handle, Module module, int lockMode, int timeout)
      throws DSLockFailedXcp, InvalidDSHandleXcp {
    if (!_handles.contains(handle)) {
      throw new InvalidDSHandleXcp("No such data struct of type " + _dsType);
    }
    return handle.lock(module, lockMode, timeout);
  }

  public void unlockDS(CoreDSHandle handle, Module module)
      throws InvalidDSHandleXcp, InvalidDSOwnerXcp {
    if (!_handles.contains(handle)) {
      throw new InvalidDSHandleXcp("No such data struct of type " + _dsType);
    }
    handle.unlock(module);
  }
}
