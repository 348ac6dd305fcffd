package core.base;

/**
 * A module's window close poll handler: called with the CoreWnd about to close, it answers
 * Boolean.FALSE to keep the window open.
 */
public class WndClosePollInfo extends MenuItemPollInfo {

  public WndClosePollInfo(Module module, Object pollHandlerContainer, String methodName)
      throws NoSuchMethodException {
    super(module, pollHandlerContainer, methodName);
  }
}
