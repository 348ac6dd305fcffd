package nlk.event.resourceViewerFactory;

import core.event.ModuleEvt;

/** The reply to a ShowResourceInWnd_ResReaderEvt: why the resource could not be shown, if so. */
public class ResourceWndShownEvt extends ModuleEvt {

  public Exception _xcp;
}
