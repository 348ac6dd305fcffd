package nlk.dtclient;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import nlk.base.ResourceInfo;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.event.dt.ChangeUpdateTimeEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.exception.dt.DTXcp;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resio.PrivServer;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceChooser;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.TopEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The discussion threads of the client. The folder window's File menu makes a new thread in the
 * folder shown and opens it; a thread opened from a folder (ResourceViewerFactoryMod) is shown
 * here too, in a DTWnd, whose Thread menu posts, answers, reads the thread again and edits its
 * properties. It also lets the user choose the resources attached to a message
 * (AddResourcesEvt), and passes a new update time (ChangeUpdateTimeEvt) to the open threads.
 */
public class DTClientMod implements Module {

  public static final String NEW_THREAD_ITEM = "File/New Discussion Thread";
  public static final String NEW_ITEM = "Thread/New";
  public static final String REPLY_ITEM = "Thread/Reply";
  public static final String UPDATE_ITEM = "Thread/Update";
  public static final String PROPERTIES_ITEM = "Thread/Properties";

  protected Core _core;
  private I18N _i18N;
  private FolderFetcher _ff;

  public void initialize(Core core) throws Exception {
    _core = core;
    _i18N = new I18N("nlk.dtclient.encodings.DTClientWnd");
    _ff = new FolderFetcher(core, this);
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, FolderBrowserWnd.getStaticWndType(), NEW_THREAD_ITEM,
                         new MenuItemParams(_i18N.getString("newThread"), 150, 0));
    _core.addWndMenuItem(this, DTWnd.getStaticWndType(), NEW_ITEM, new MenuItemParams(_i18N.getString("newMessage"), 100, 0));
    _core.addWndMenuItem(this, DTWnd.getStaticWndType(), REPLY_ITEM, new MenuItemParams(_i18N.getString("replyMessage"), 200, 0));
    _core.addWndMenuItem(this, DTWnd.getStaticWndType(), UPDATE_ITEM, new MenuItemParams(_i18N.getString("updateMessages"), 300, 0));
    _core.addWndMenuItem(this, DTWnd.getStaticWndType(), PROPERTIES_ITEM, new MenuItemParams(_i18N.getString("properties"), 400, 0));
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), NEW_THREAD_ITEM,
                                    new MenuItemChosenEvt(), this, "handleNewThread", 8);
    _core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), NEW_ITEM, new MenuItemChosenEvt(), this, "handleNew", 8);
    _core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), REPLY_ITEM, new MenuItemChosenEvt(), this, "handleReply", 8);
    _core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), UPDATE_ITEM, new MenuItemChosenEvt(), this, "handleUpdate", 8);
    _core.registerForWndMenuItemEvt(this, DTWnd.getStaticWndType(), PROPERTIES_ITEM, new MenuItemChosenEvt(), this,
                                    "handleProperties", 8);
    _core.registerForModuleEvt(this, new ChangeUpdateTimeEvt(), this, "handleChangeUpdateTimeEvt", 8);
    _core.registerForModuleEvt(this, new AddResourcesEvt(), this, "handleAddResourcesEvt", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public String getName() {
    return "DTClientMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Discussion threads";
  }

  public String getAuthorAddress() {
    return "dtclient@mail.example";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  /**
   * Shows the thread of the resource (its server and folder cached) in a new window; throws when
   * the thread cannot be read. Not on the Swing thread.
   */
  public void showThread(ResourceInfo info, ProgressReporter progress) throws Exception {
    DiscussionThread dt = new DiscussionThread(info, new ACLXcpHelper(_i18N.getString("readAccess")));
    dt.getProperties();
    final DTWnd[] wnd = new DTWnd[1];
    final Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          wnd[0] = (DTWnd) _core.createWnd(DTWnd.getStaticWndType());
          wnd[0].setModule(DTClientMod.this);
          wnd[0].init(false);
        }
        catch (Exception xcp) {
          failure[0] = xcp;
        }
      }
    });
    if (failure[0] != null) throw failure[0];
    CMapSettings settings = (CMapSettings) _core.getAppSettings();
    ReadMessagesList read = (ReadMessagesList) settings.get(ReadMessagesList.SETTINGS_KEY);
    if (read == null) {
      read = new ReadMessagesList();
      settings.put(ReadMessagesList.SETTINGS_KEY, read);
    }
    wnd[0].showDT(dt, info, read, progress);
  }

  /** Asks the new thread's name, makes it in the folder the folder window shows and opens it. */
  public void handleNewThread(MenuItemChosenEvt evt) throws Exception {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    FolderEntry level = wnd.getResourceChooser().getCurrentFolder();
    final ResourceInfo folder = level instanceof ViewEntry ? ((ViewEntry) level).getResourceInfo()
      : level instanceof TopEntry && ((TopEntry) level).getType() == TopEntry.MY_CMAPS ? _ff.getLocalInfo() : null;
    if (folder == null) {
      CoreOptionPane.showMessage(wnd, _i18N.getString("newThread"), _i18N.getString("newThreadNoFolder"),
                                 JOptionPane.WARNING_MESSAGE);
      return;
    }
    final String name = JOptionPane.showInputDialog(wnd, _i18N.getString("newThreadText"), _i18N.getString("newThread"),
                                                    JOptionPane.QUESTION_MESSAGE);
    if (name == null || name.trim().length() == 0) return;
    new Thread("New thread " + name) {
      public void run() {
        try {
          DiscussionThread dt = DiscussionThread.create(folder.getCachedServerId(), folder.getResourceId(), name.trim(),
                                                        "guest", "guest",
                                                        new ACLXcpHelper(_i18N.getString("writeAccess")));
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              wnd.getResourceChooser().refresh();
            }
          });
          showThread(dt.getResourceInfo(), null);
        }
        catch (Exception xcp) {
          showError(wnd, "newThread", name, xcp);
        }
      }
    }.start();
  }

  public void handleNew(MenuItemChosenEvt evt) throws Exception {
    ((DTWnd) evt.menuContainer).hndlNew(evt);
  }

  public void handleReply(MenuItemChosenEvt evt) throws Exception {
    ((DTWnd) evt.menuContainer).hndlReply(evt);
  }

  public void handleUpdate(MenuItemChosenEvt evt) throws Exception {
    ((DTWnd) evt.menuContainer).hndlUpdate(evt);
  }

  public void handleProperties(MenuItemChosenEvt evt) {
    DTWnd wnd = (DTWnd) evt.menuContainer;
    try {
      wnd.hndlProperties(evt);
    }
    catch (Exception xcp) {
      showError(wnd, "properties", wnd.getTitle(), xcp);
    }
  }

  /** Keeps the new update time in the preferences and hands it to the open threads. */
  public void handleChangeUpdateTimeEvt(ChangeUpdateTimeEvt evt) throws Exception {
    _core.getAppSettings().put(DTPreferences.SETTINGS_KEY, new DTPreferences(evt._newUpdateTime));
    for (Enumeration en = _core.getAllWndInstances(DTWnd.getStaticWndType()); en.hasMoreElements();) {
      ((DTWnd) en.nextElement()).hndlChangeUpdateTimeEvt(evt);
    }
  }

  /**
   * Lets the user add resources to those chosen already (and take these away); replies with
   * them all, or with null when the user cancels.
   */
  public void handleAddResourcesEvt(AddResourcesEvt evt) throws Exception {
    final DefaultListModel chosen = new DefaultListModel();
    for (int i = 0; evt._resources != null && i < evt._resources.size(); i++) chosen.addElement(evt._resources.elementAt(i));
    final ResourceChooser rc = new ResourceChooser(_ff, null);
    final JList viewer = rc.getViewerComponent();
    viewer.setSelectionMode(evt._multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                            : ListSelectionModel.SINGLE_SELECTION);
    if (PrivServer.getPrivServer() != null && PrivServer.getPrivServer().getServerId().equals(evt._serverId)) rc.showMyView();
    else rc.showPlacesView();
    final JList chosenList = new JList(chosen);
    chosenList.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
        super.getListCellRendererComponent(list, value, index, sel, focus);
        setText(((FolderEntry) value).getName());
        setIcon(((FolderEntry) value).getIcon());
        return this;
      }
    });
    final boolean foldersToo = evt._foldersToo;
    JButton add = new JButton(_i18N.getString("addAttachment"));
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object[] selected = viewer.getSelectedValues();
        for (int i = 0; i < selected.length; i++) {
          ViewEntry entry = (ViewEntry) selected[i];
          if ((foldersToo || !entry.isDir()) && entry.getPlaceInfo() == null) chosen.addElement(entry);
        }
      }
    });
    JButton remove = new JButton(_i18N.getString("removeAttachment"));
    remove.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object[] selected = chosenList.getSelectedValues();
        for (int i = 0; i < selected.length; i++) chosen.removeElement(selected[i]);
      }
    });
    JPanel top = new JPanel(new BorderLayout(2, 2));
    JPanel navigation = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    navigation.add(rc.getParentDirBtn());
    navigation.add(rc.getMyViewBtn());
    navigation.add(rc.getPlacesViewBtn());
    top.add(rc.getNavigatorComponent(), BorderLayout.CENTER);
    top.add(navigation, BorderLayout.EAST);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(add);
    if (evt._allowRemove) buttons.add(remove);
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.add(top, BorderLayout.NORTH);
    panel.add(new JScrollPane(viewer), BorderLayout.CENTER);
    JPanel bottom = new JPanel(new BorderLayout());
    bottom.add(buttons, BorderLayout.NORTH);
    bottom.add(new JScrollPane(chosenList), BorderLayout.CENTER);
    panel.add(bottom, BorderLayout.SOUTH);

    AddResourcesRepEvt rep = new AddResourcesRepEvt();
    String[] options = {_i18N.getString("ok"), _i18N.getString("cancel")};
    if (CoreOptionPane.showMessage(evt._parent, _i18N.getString("attachments"), panel, options, options[0]) == 0) {
      rep._resourceIdentities = new Vector();
      for (int i = 0; i < chosen.size(); i++) {
        ResourceIdentity ri = new ResourceIdentity();
        if (chosen.elementAt(i) instanceof LinkEntry) {
          ri._link = ((LinkEntry) chosen.elementAt(i))._link;
          ri._rgStr = ((LinkEntry) chosen.elementAt(i))._resourceGroup;
        }
        else {
          ri._resourceInfo = ((ViewEntry) chosen.elementAt(i)).getResourceInfo();
          ri._label = ri._resourceInfo.getResourceName();
        }
        rep._resourceIdentities.addElement(ri);
      }
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  private void showError(Component parent, String titleKey, String name, Exception xcp) {
    String reason = xcp instanceof DTXcp ? HumanReadableErrorMessage.getHumanReadableMessage((DTXcp) xcp)
      : String.valueOf(xcp.getMessage());
    CoreOptionPane.showMessage(parent, _i18N.getString(titleKey),
                               _i18N.getString(titleKey + "ErrorText", new String[] {name, reason}),
                               JOptionPane.WARNING_MESSAGE);
  }
}
