package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.ACLXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;

/**
 * Browses the folders through a FolderFetcher. The navigator (a JComboBox of FolderEntries) holds
 * the levels from the top, My Cmaps or the places (TopEntry), down to the folder shown; the viewer
 * (a JList of ViewEntries) holds what that level holds: the places, or the resources and folders
 * of a folder, folders first. A double-click on a folder or place in the viewer opens it, choosing
 * a level in the navigator goes back to it, and the buttons go to the level above, to My Cmaps and
 * to the places. The entries are fetched on a thread of their own. A chooser may show only folders,
 * or only folders and the resources of one major MIME type, and may be kept inside a root folder.
 */
public class ResourceChooser {

  private static I18N _i18N = null;

  private final FolderFetcher _ff;
  private final CoreDialog _dialog;
  private final DefaultComboBoxModel _levels = new DefaultComboBoxModel();
  private final JComboBox _navigator = new JComboBox(_levels);
  private final DefaultListModel _entries = new DefaultListModel();
  private final JList _viewer = new JList(_entries);
  private final JButton _parentDirBtn;
  private final JButton _myViewBtn;
  private final JButton _placesViewBtn;
  private final JButton _cloudViewBtn = new JButton();
  /** The major type of the resources shown besides the folders, or null for all. */
  private final String _majorType;
  private boolean _onlyFolders = false;
  /** The folder the chooser does not go above, or null. */
  private ObjectId _rootFolderId = null;
  /** True while the chooser itself changes the navigator. */
  private boolean _navigating = false;
  /** Counts the listings begun; only the latest one fills the viewer. */
  private int _listings = 0;

  /** A chooser for the dialog, which may be null. */
  public ResourceChooser(FolderFetcher ff, CoreDialog dialog) {
    this(ff, dialog, null, false, null);
  }

  /** A chooser for the dialog that starts at the entry (a TopEntry or a folder's ViewEntry), if any. */
  public ResourceChooser(FolderFetcher ff, CoreDialog dialog, FolderEntry entry) {
    this(ff, dialog, null, false, entry);
  }

  /**
   * A chooser that, when filter is set, shows only the folders and the resources of the major
   * MIME type, and starts at the entry, if any.
   */
  public ResourceChooser(FolderFetcher ff, CoreDialog dialog, String majorType, boolean filter,
                         FolderEntry entry) {
    if (_i18N == null) _i18N = new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser");
    _ff = ff;
    _dialog = dialog;
    EntryRenderer renderer = new EntryRenderer();
    _viewer.setCellRenderer(renderer);
    _navigator.setRenderer(renderer);
    _viewer.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        ViewEntry entry = (ViewEntry) _viewer.getSelectedValue();
        if (e.getClickCount() == 2 && entry != null && entry.isDir()) enter(entry);
      }
    });
    _navigator.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!_navigating && _navigator.getSelectedIndex() >= 0) showLevel(_navigator.getSelectedIndex());
      }
    });
    _parentDirBtn = button("parent.gif", "parentDir");
    _parentDirBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (_levels.getSize() > 1) showLevel(_levels.getSize() - 2);
      }
    });
    _myViewBtn = button("myview.gif", "myView");
    _myViewBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showMyView();
      }
    });
    _placesViewBtn = button("places.gif", "placesView");
    _placesViewBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showPlacesView();
      }
    });
    _majorType = filter ? majorType : null;
    // no cloud folder is known to this client, so its button is never shown
    _cloudViewBtn.setVisible(false);
    if (entry instanceof TopEntry) showTop((TopEntry) entry);
    else if (entry instanceof ViewEntry) {
      ResourceInfo ri = ((ViewEntry) entry).getResourceInfo();
      go(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
    }
  }

  public JList getViewerComponent() {
    return _viewer;
  }

  public JComboBox getNavigatorComponent() {
    return _navigator;
  }

  public JButton getParentDirBtn() {
    return _parentDirBtn;
  }

  public JButton getMyViewBtn() {
    return _myViewBtn;
  }

  public JButton getPlacesViewBtn() {
    return _placesViewBtn;
  }

  public JButton getCloudViewBtn() {
    return _cloudViewBtn;
  }

  /** The cloud folder: none is known to this client. */
  public ResourceReference getCloudFolderRef() {
    return null;
  }

  /** Shows only folders (and places). */
  public void setOnlyShowFolders(boolean onlyFolders) {
    _onlyFolders = onlyFolders;
  }

  /** Keeps the chooser inside the folder: it shows no level above it. */
  public void setRootFolder(ObjectId serverId, ObjectId projectId, ObjectId folderId) {
    _rootFolderId = folderId;
  }

  /** Shows the folder of the server; My Cmaps when there is none. */
  public void go(ObjectId serverId, ObjectId folderId) {
    go(serverId, null, folderId);
  }

  /**
   * Shows the folder (in the project) of the server, with the folders above it in the navigator;
   * My Cmaps when there is none or it cannot be reached.
   */
  public void go(final ObjectId serverId, final ObjectId projectId, final ObjectId folderId) {
    if (serverId == null || folderId == null) {
      showMyView();
      return;
    }
    new SwingWorker() {
      public Object construct() {
        try {
          return _ff.getParentResourceInfos(serverId, projectId, folderId);
        }
        catch (Exception xcp) {
          return xcp;
        }
      }

      public void finished() {
        if (getValue() instanceof Exception) {
          ((Exception) getValue()).printStackTrace();
          showMyView();
          return;
        }
        // the folder first, the place's root folder last (My Cmaps' root is left out)
        Vector path = (Vector) getValue();
        for (int i = 0; i < path.size(); i++) {
          ResourceInfo ri = (ResourceInfo) path.elementAt(i);
          ri.cacheServerId(serverId);
          if (i + 1 < path.size()) ri.cacheProjectId(((ResourceInfo) path.elementAt(i + 1)).getResourceId());
        }
        Vector levels = new Vector();
        int i = path.size() - 1;
        ServerInfo si = ServerList.getServerList().getPlace(serverId);
        if (si == null) levels.addElement(new TopEntry(TopEntry.MY_CMAPS));
        else {
          levels.addElement(new TopEntry(TopEntry.PLACES_VIEW));
          levels.addElement(new ViewEntry(new PlaceInfo(si, (ResourceInfo) path.elementAt(i--))));
        }
        for (; i >= 0; i--) levels.addElement(new ViewEntry((ResourceInfo) path.elementAt(i)));
        for (int j = 0; _rootFolderId != null && j < levels.size(); j++) {
          if (levels.elementAt(j) instanceof ViewEntry
              && _rootFolderId.equals(((ViewEntry) levels.elementAt(j)).getResourceInfo().getResourceId())) {
            levels.subList(0, j).clear();
            break;
          }
        }
        showLevels(levels);
      }
    }.start();
  }

  /** Fetches the entry's resource info from its server again, and keeps it in the entry. */
  public ResourceInfo getResourceInfo(ViewEntry entry, ProgressReporter progress) {
    ResourceInfo ri = entry.getResourceInfo();
    if (entry.getPlaceInfo() != null) return ri;
    try {
      ri = _ff.getResourceInfo(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),
                               "guest", "guest", progress);
      entry.setResourceInfo(ri);
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
    }
    return ri;
  }

  /** The entry of the folder a folder shortcut points to, or null when it cannot be reached. */
  public ViewEntry resolveShortcut(ViewEntry shortcut) {
    ResourceInfo ri = shortcut.getResourceInfo();
    try {
      ResourceReference target = _ff.getAliasResource(ri.getCachedServerId(), ri.getCachedProjectId(),
                                                      ri.getResourceId()).getTargetRef();
      return new ViewEntry(_ff.getResourceInfo(target.getServerId(), target.getProjectId(),
                                               target.getResourceId(), "guest", "guest", null));
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
      return null;
    }
  }

  /** Shows the root folder of My Cmaps. */
  public void showMyView() {
    showTop(new TopEntry(TopEntry.MY_CMAPS));
  }

  /** Shows the places. */
  public void showPlacesView() {
    showTop(new TopEntry(TopEntry.PLACES_VIEW));
  }

  /** Opens the folder or place, a level below the one shown. */
  public void enter(ViewEntry folder) {
    _navigating = true;
    _levels.addElement(folder);
    _levels.setSelectedItem(folder);
    _navigating = false;
    list();
  }

  /** The level shown: a TopEntry or a ViewEntry; null before any. */
  public FolderEntry getCurrentFolder() {
    return _levels.getSize() == 0 ? null : (FolderEntry) _levels.getElementAt(_levels.getSize() - 1);
  }

  /** Fetches what the level shown holds again. */
  public void refresh() {
    list();
  }

  private void showTop(TopEntry top) {
    Vector levels = new Vector();
    levels.addElement(top);
    showLevels(levels);
  }

  /** Shows the last of the levels, with all of them in the navigator. */
  private void showLevels(Vector levels) {
    _navigating = true;
    _levels.removeAllElements();
    for (int i = 0; i < levels.size(); i++) _levels.addElement(levels.elementAt(i));
    _levels.setSelectedItem(levels.lastElement());
    _navigating = false;
    list();
  }

  /** Goes back to the level at the index of the navigator. */
  private void showLevel(int index) {
    _navigating = true;
    while (_levels.getSize() > index + 1) _levels.removeElementAt(_levels.getSize() - 1);
    _levels.setSelectedItem(_levels.getElementAt(index));
    _navigating = false;
    list();
  }

  /** Empties the viewer and fills it with what the level shown holds, once that is fetched. */
  private void list() {
    final FolderEntry level = getCurrentFolder();
    final int listing = ++_listings;
    _parentDirBtn.setEnabled(_levels.getSize() > 1);
    _entries.removeAllElements();
    new SwingWorker() {
      public Object construct() {
        try {
          return getEntries(level);
        }
        catch (Exception xcp) {
          return xcp;
        }
      }

      public void finished() {
        if (listing != _listings) return;
        if (getValue() instanceof Exception) {
          try {
            FolderFetcher.showException(_i18N.getString("folderErrorTitle"),
                                        _i18N.getString("folderErrorText", new String[] {level.getName()}),
                                        (Exception) getValue(), false, false, getParentWnd());
          }
          catch (Exception xcp) {
            xcp.printStackTrace();
          }
          return;
        }
        Vector entries = (Vector) getValue();
        for (int i = 0; i < entries.size(); i++) _entries.addElement(entries.elementAt(i));
      }
    }.start();
  }

  /** The ViewEntries of what the level holds, folders first, then by name. */
  private Vector getEntries(FolderEntry level) throws Exception {
    Vector entries = new Vector();
    if (level instanceof TopEntry && ((TopEntry) level).getType() == TopEntry.PLACES_VIEW) {
      Vector places = _ff.getPlaces("guest", "guest", null);
      for (int i = 0; i < places.size(); i++) entries.addElement(new ViewEntry((PlaceInfo) places.elementAt(i)));
    }
    else {
      ResourceInfo folder = level instanceof ViewEntry ? ((ViewEntry) level).getResourceInfo()
        : _ff.getLocalInfo();
      Vector toc = _ff.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(), "guest",
                                    "guest", null, new ACLXcpHelper(_i18N.getString("accessFolder")));
      for (int i = 0; i < toc.size(); i++) {
        ViewEntry entry = new ViewEntry((ResourceInfo) toc.elementAt(i));
        if (entry.isDir(true) || !_onlyFolders && (_majorType == null
            || _majorType.equals(entry.getResourceInfo().getResourceMIMETypeRef().getMajorType()))) {
          entries.addElement(entry);
        }
      }
    }
    Collections.sort(entries, new Comparator() {
      public int compare(Object o1, Object o2) {
        ViewEntry e1 = (ViewEntry) o1, e2 = (ViewEntry) o2;
        if (e1.isDir() != e2.isDir()) return e1.isDir() ? -1 : 1;
        return e1.getName().compareToIgnoreCase(e2.getName());
      }
    });
    return entries;
  }

  /** The window errors are shown over: the dialog's, else the window holding the viewer. */
  private CoreWnd getParentWnd() {
    if (_dialog != null) return _dialog.getParentWnd();
    Window window = SwingUtilities.getWindowAncestor(_viewer);
    return window instanceof CoreWnd ? (CoreWnd) window : null;
  }

  private JButton button(String image, String toolTipKey) {
    JButton button = new JButton();
    try {
      button.setIcon(ImageLoader.getImageAsImageIcon(this, image));
    }
    catch (ImageNotFoundXcp xcp) {
      xcp.printStackTrace();
    }
    button.setToolTipText(_i18N.getString(toolTipKey));
    return button;
  }

  /** Shows a FolderEntry by its icon and name. */
  private static class EntryRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof FolderEntry) {
        setText(((FolderEntry) value).getName());
        setIcon(((FolderEntry) value).getIcon());
      }
      return this;
    }
  }
}
