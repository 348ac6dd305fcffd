package core.base;

import java.lang.reflect.Method;

/**
 * A registered event handler: the module, the object that holds the handler, the handler method
 * (a one-argument method found by name) and the execution-type bits (0x10 off the Swing thread,
 * 8 on it, 2 the poster does not wait).
 */
public class EvtHandlerInfo implements Cloneable {

  private Module _module;
  private Object _container;
  private Method _method;
  private int _executionType;

  public EvtHandlerInfo(Module module, Object evtHandlerContainer, String methodName,
                        int executionType) throws Exception {
    _module = module;
    _container = evtHandlerContainer;
    _method = findMethod(evtHandlerContainer, methodName);
    _executionType = executionType;
  }

  /**
   * The one-argument method of that name on the container's class or its superclasses, the most
   * derived first; made accessible so that handlers of non-public classes can be called.
   */
  static Method findMethod(Object container, String methodName) throws NoSuchMethodException {
    for (Class c = container.getClass(); c != null; c = c.getSuperclass()) {
      Method[] methods = c.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
        if (methods[i].getName().equals(methodName) &&
            methods[i].getParameterTypes().length == 1) {
          methods[i].setAccessible(true);
          return methods[i];
        }
      }
    }
    throw new NoSuchMethodException
      (container.getClass().getName() + " has no one-argument method " + methodName);
  }

  public Module getModule() {
    return _module;
  }

  public Object getEvtHandlerContainer() {
    return _container;
  }

  public Method getEvtHandlerMethod() {
    return _method;
  }

  public int getExecutionType() {
    return _executionType;
  }

  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException xcp) {
      throw new InternalError(xcp.toString());
    }
  }

  public String toString() {
    return _container.getClass().getName() + "." + _method.getName() + " (type " +
      _executionType + ")";
  }
}
