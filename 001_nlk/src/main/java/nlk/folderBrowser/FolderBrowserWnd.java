package nlk.folderBrowser;

import core.base.Core;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ResourceChooser;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The window of the user's folders, My Cmaps and the places, shown through a ResourceChooser: its
 * navigator and buttons on top, its list below. A double-click on a resource opens it. Modules add
 * items to its menus for the window type "FolderBrowserWnd" and work on getSelectedEntry(), in the
 * level getResourceChooser() shows.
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
    _rc.showMyView();
  }

  public ResourceChooser getResourceChooser() {
    return _rc;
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

  private static final long serialVersionUID = 1L;
}
