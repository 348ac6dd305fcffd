package nlk.folderBrowser;

import core.base.Core;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;

import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ResourceChooser;
import nlk.util.resourceChoosers.TopEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The window of the user's folders, My Cmaps and the places, shown through a ResourceChooser: its
 * navigator and buttons on top, its list below. A double-click on a resource opens it. Modules add
 * items to its menus for the window type "FolderBrowserWnd" and work on getSelectedEntry(), in the
 * level getResourceChooser() shows. A resource selected may be dragged (as its ResourceInfo).
 */
public class FolderBrowserWnd extends CoreWnd {

  private FolderFetcher _ff;
  private ResourceChooser _rc;

  public FolderBrowserWnd(Core core) {
    super(core);
  }

  public static String getStaticWndType() {
    return "FolderBrowserWnd";
  }

  public String getContainerType() {
    return getStaticWndType();
  }

  /** Fills the window with a chooser that fetches through the fetcher, and shows My Cmaps. */
  public void setFolderFetcher(FolderFetcher ff) {
    _ff = ff;
    _rc = new ResourceChooser(ff, null);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    buttons.add(_rc.getParentDirBtn());
    buttons.add(_rc.getMyViewBtn());
    buttons.add(_rc.getPlacesViewBtn());
    JPanel top = new JPanel(new BorderLayout(2, 2));
    top.add(_rc.getNavigatorComponent(), BorderLayout.CENTER);
    top.add(buttons, BorderLayout.EAST);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(_rc.getViewerComponent()), BorderLayout.CENTER);
    _rc.getViewerComponent().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        ViewEntry entry = getSelectedEntry();
        if (e.getClickCount() == 2 && entry != null && !entry.isDir()) open(entry.getResourceInfo());
      }
    });
    _rc.getViewerComponent().setDragEnabled(true);
    _rc.getViewerComponent().setTransferHandler(new ResourceTransferHandler());
    _rc.showMyView();
  }

  public ResourceChooser getResourceChooser() {
    return _rc;
  }

  /**
   * The info of the folder shown (its server's id cached), the root folder's for My Cmaps; null
   * for the places.
   */
  public ResourceInfo getCurrentFolderInfo() throws Exception {
    FolderEntry level = _rc.getCurrentFolder();
    if (level instanceof ViewEntry) return ((ViewEntry) level).getResourceInfo();
    if (level instanceof TopEntry && ((TopEntry) level).getType() == TopEntry.MY_CMAPS) return _ff.getLocalInfo();
    return null;
  }

  /** The entry selected in the list, or null. */
  public ViewEntry getSelectedEntry() {
    return (ViewEntry) _rc.getViewerComponent().getSelectedValue();
  }

  /** Opens the resource in the window of its kind, away from the Swing thread. */
  private void open(final ResourceInfo ri) {
    new Thread("Open " + ri.getResourceName()) {
      public void run() {
        _ff.openResource(ri.getResourceName(), ri.getCachedServerId(), ri.getCachedProjectId(),
                         ri.getResourceId(), FolderBrowserWnd.this);
      }
    }.start();
  }

  /** Drags the resource selected (not a folder) as its ResourceInfo, e.g. onto a message. */
  private class ResourceTransferHandler extends TransferHandler {

    public int getSourceActions(JComponent c) {
      return COPY;
    }

    protected Transferable createTransferable(JComponent c) {
      ViewEntry entry = getSelectedEntry();
      if (entry == null || entry.isDir()) return null;
      final ResourceInfo ri = entry.getResourceInfo();
      final DataFlavor flavor = new DataFlavor(ResourceInfo.class, null);
      return new Transferable() {
        public DataFlavor[] getTransferDataFlavors() {
          return new DataFlavor[] {flavor};
        }

        public boolean isDataFlavorSupported(DataFlavor f) {
          return flavor.equals(f);
        }

        public Object getTransferData(DataFlavor f) {
          return ri;
        }
      };
    }

    private static final long serialVersionUID = 1L;
  }

  private static final long serialVersionUID = 1L;
}
