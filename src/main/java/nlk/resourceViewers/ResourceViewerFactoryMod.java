package nlk.resourceViewers;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;

import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceReader;
import nlk.cmap.CMapWnd;
import nlk.dtclient.DTClientMod;
import nlk.dtservice.utils.Utils;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.xml.CXLImporter;

/**
 * Shows the resources others ask it to (ShowResourceInWnd_ResReaderEvt): a concept map in a new
 * map window, whether stored as a map object or as CXL; a web address (text/x-url, the address on
 * its first line) in the desktop's web browser; a discussion thread in a thread window
 * (DTClientMod). The reply says why a resource could not be shown.
 */
public class ResourceViewerFactoryMod implements Module {

  protected Core _core;

  public void initialize(Core core) throws Exception {
    _core = core;
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForModuleEvt(this, new ShowResourceInWnd_ResReaderEvt(), this,
                               "handleShowResourceInWnd_ResReaderEvt", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public String getName() {
    return "ResourceViewerFactoryMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Shows resources in windows of their kind";
  }

  public String getAuthorAddress() {
    return "resourceviewers@mail.example";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public void handleShowResourceInWnd_ResReaderEvt(ShowResourceInWnd_ResReaderEvt evt)
      throws Exception {
    ResourceWndShownEvt rep = new ResourceWndShownEvt();
    try {
      MIMEType type = evt.resReader.getResourceInfo().getResourceMIMETypeRef();
      if (type.getMajorType().equals("x-cmap") || type.getMinorType().equals("cmap+xml")) {
        showMap(evt.resReader);
      }
      else if (type.toString().equals("text/x-url")) {
        browse(evt.resReader);
      }
      else if (type.toString().equals(Utils.DT_MIMETYPE)) {
        ((DTClientMod) _core.getModule(DTClientMod.class.getName()))
          .showThread(evt.resReader.getResourceInfo(), evt.progressReporter);
      }
      else {
        throw new IOException("No window shows resources of the type " + type);
      }
    }
    catch (Exception xcp) {
      rep._xcp = xcp;
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  /** Shows the map in a new map window, which knows the map's resource info. */
  private void showMap(ResourceReader reader) throws Exception {
    Object stored = reader.readResource();
    final ConceptMap cm = stored instanceof ConceptMap ? (ConceptMap) stored
      : CXLImporter.getDecodedMap(new ByteArrayInputStream((byte[]) stored));
    if (cm == null) throw new IOException(reader.getResourceInfo().getResourceName() + " holds no map");
    cm.setResourceInfoRef(reader.getResourceInfo());
    final Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          CMapWnd wnd = (CMapWnd) _core.createWnd(CMapWnd.getStaticWndType());
          wnd.setConceptMap(cm);
          wnd.init(true);
        }
        catch (Exception xcp) {
          failure[0] = xcp;
        }
      }
    });
    if (failure[0] != null) throw failure[0];
  }

  /** Opens the web address in the desktop's browser, where there is one. */
  private void browse(ResourceReader reader) throws Exception {
    Object stored = reader.readResource();
    String text = stored instanceof byte[] ? new String((byte[]) stored, "UTF-8") : stored.toString();
    URI uri = new URI(text.trim().split("\\s")[0]);
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      throw new IOException("No web browser here shows " + uri);
    }
    Desktop.getDesktop().browse(uri);
  }
}
