package core.base;

/**
 * A registered interceptor: a handler that runs first for its event and cuts off the handlers
 * after it. It is expected to post the event on with a BypassInterceptors post.
 */
public class EvtInterceptorInfo extends EvtHandlerInfo {

  public EvtInterceptorInfo(Module module, Object evtHandlerContainer, String methodName,
                            int executionType) throws Exception {
    super(module, evtHandlerContainer, methodName, executionType);
  }
}
