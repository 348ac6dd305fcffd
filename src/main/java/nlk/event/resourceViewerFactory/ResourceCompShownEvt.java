package nlk.event.resourceViewerFactory;

import core.event.ModuleEvt;

import java.awt.Component;

/** The reply to a ShowResourceInComponent event: the component that shows the resource. */
public class ResourceCompShownEvt extends ModuleEvt {

  public Component component;
}
