package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

import java.net.URL;

import nlk.base.MIMEType;

/** Asks for a component that shows what the URL holds, of the MIME type. */
public class ShowResourceInComponent_URL_MIMETypeEvt extends ModuleEvt {

  public URL url;
  public MIMEType mt;

  public ShowResourceInComponent_URL_MIMETypeEvt(Module module) {
    super(module);
  }
}
