package core.base;

import java.lang.reflect.Method;

/**
 * A module's poll handler: a public one-argument method, found by name on its container, that the
 * Core calls and that answers with a Boolean.
 */
public class MenuItemPollInfo {

  private Object _pollHandlerContainer;
  private Method _pollHandlerMethod;

  public MenuItemPollInfo(Module module, Object pollHandlerContainer, String methodName)
      throws NoSuchMethodException {
    _pollHandlerContainer = pollHandlerContainer;
    _pollHandlerMethod = EvtHandlerInfo.findMethod(pollHandlerContainer, methodName);
  }

  public Object getPollHandlerContainer() {
    return _pollHandlerContainer;
  }

  public Method getPollHandlerMethod() {
    return _pollHandlerMethod;
  }
}
