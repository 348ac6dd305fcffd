package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;

import nlk.base.ResourceReader;

/**
 * Asks for the resource the reader reads to be shown in a window of its own kind. The view hints
 * say who asks; the progress dialog, when given, tells the user what is happening.
 */
public class ShowResourceInWnd_ResReaderEvt extends ModuleEvt {

  public ResourceReader resReader;
  public String viewHints;
  public CoreProgressDialog progressReporter;

  public ShowResourceInWnd_ResReaderEvt() {
  }

  public ShowResourceInWnd_ResReaderEvt(Module module) {
    super(module);
  }
}
