package core.base;

import core.exception.InvalidEvtHandlerXcp;

import java.util.Vector;

/**
 * One node of a handler chain: the handlers registered for one event class, and the node of its
 * superclass (getNext). The list is replaced, never changed in place, so a post that walks it
 * while a handler registers or unregisters sees a consistent list.
 */
public class EvtHierarchy {

  private String _evtName;
  private EvtHierarchy _next;
  private Vector _handlers = new Vector(1);

  public EvtHierarchy(String evtName) {
    _evtName = evtName;
  }

  public String getEvtName() {
    return _evtName;
  }

  public EvtHierarchy getNext() {
    return _next;
  }

  public void setNext(EvtHierarchy next) {
    _next = next;
  }

  public Vector getEvtHandlerList() {
    return _handlers;
  }

  /** Appends a handler: handlers run in the order they registered. */
  public synchronized void addEvtHandlerInfo(EvtHandlerInfo info) {
    Vector handlers = new Vector(_handlers);
    handlers.addElement(info);
    _handlers = handlers;
  }

  /** Puts an interceptor first, so that it runs before, and cuts off, the other handlers. */
  public synchronized void addInterceptorInfo(EvtHandlerInfo info) {
    Vector handlers = new Vector(_handlers);
    handlers.insertElementAt(info, 0);
    _handlers = handlers;
  }

  /** Removes every entry of the container's method; throws when there is none. */
  public synchronized void removeEvtHandlerInfo(Object container, String methodName)
      throws InvalidEvtHandlerXcp {
    Vector handlers = new Vector(_handlers);
    boolean found = false;
    for (int i = handlers.size() - 1; i >= 0; i--) {
      EvtHandlerInfo info = (EvtHandlerInfo) handlers.elementAt(i);
      if (info.getEvtHandlerContainer() == container &&
          info.getEvtHandlerMethod().getName().equals(methodName)) {
        handlers.removeElementAt(i);
        found = true;
      }
    }
    if (!found) {
      throw new InvalidEvtHandlerXcp
        ("No handler " + methodName + " of " + container + " is registered for " + _evtName);
    }
    _handlers = handlers;
  }

  public String toString() {
    return _evtName + " (" + _handlers.size() + " handlers)" + (_next == null ? "" : " -> " + _next);
  }
}
