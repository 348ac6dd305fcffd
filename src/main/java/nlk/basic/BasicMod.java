package nlk.basic;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nlk.acl.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resio.PrivServer;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Who uses the client and where they may go: at the first start WelcomeDialog asks who the user
 * is (kept in the settings as the UserInfo); a refused request asks for an account
 * (AccountPasswordDialog, through ACLXcpHelper); the accounts kept in the profile are known to the
 * places from the start; the preferences get the directory account's page
 * (DirectoryUserProfilePanel); and the folder window's File/Access Control edits the access list
 * of a folder or place (ACLDialog) and stores it on the place.
 */
public class BasicMod implements Module {

  public static final String ACCESS_CONTROL_ITEM = "File/Access Control";

  protected Core _core;
  private I18N _i18N;
  private FolderFetcher _ff;

  public void initialize(Core core) throws Exception {
    _core = core;
    _i18N = new I18N("nlk.basic.encodings.BasicMod");
    _ff = new FolderFetcher(core, this);
    ACLXcpHelper.setCore(core, this);
    XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
    CMapSettings settings = (CMapSettings) core.getAppSettings();
    UserInfo userInfo = UserInfo.getUserInfo(settings);
    if (userInfo.getAccount().length() == 0) {
      WelcomeDialog dlg = new WelcomeDialog(null);
      // sized again, now that the wrapped text knows its width, in a new native window: the first
      // one's late answer to the first size would shrink it again
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          dlg.dispose();
          dlg.pack();
        }
      });
      dlg.setLocationRelativeTo(null);
      if (dlg.showDlg() == WelcomeDialog.OK_SELECTED) {
        userInfo.setName(dlg.getName());
        userInfo.setOrganization(dlg.getOrganization());
        userInfo.setEmail(dlg.getEmail());
        userInfo.setAccount(dlg.getAccount());
        userInfo.setPassword(dlg.getPassword());
        settings.save();
      }
      dlg.dispose();
    }
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, FolderBrowserWnd.getStaticWndType(), ACCESS_CONTROL_ITEM,
                         new MenuItemParams(_i18N.getString("accessControl"), 300, 0));
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, FolderBrowserWnd.getStaticWndType(), ACCESS_CONTROL_ITEM,
                                    new MenuItemChosenEvt(), this, "handleAccessControl", 8);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
    try {
      _core.postModuleEvt(new AddProfilePanelEvt(this,
        new DirectoryUserProfilePanel(_core, this, (CMapSettings) _core.getAppSettings()),
        _i18N.getString("directoryAccount"), 1));
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
    }
  }

  public String getName() {
    return "BasicMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "The user, sign-in to places, access lists";
  }

  public String getAuthorAddress() {
    return "basic@mail.example";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  /**
   * Edits the access list of the folder or place selected (else of the folder shown), when it is
   * on a place: the place's administrator is asked to sign in, the list shows in ACLDialog, and
   * OK stores it there.
   */
  public void handleAccessControl(MenuItemChosenEvt evt) {
    final FolderBrowserWnd wnd = (FolderBrowserWnd) evt.menuContainer;
    ViewEntry entry = wnd.getSelectedEntry();
    if ((entry == null || !entry.isDir()) && wnd.getResourceChooser().getCurrentFolder() instanceof ViewEntry) {
      entry = (ViewEntry) wnd.getResourceChooser().getCurrentFolder();
    }
    // My Cmaps keep no access lists
    if (entry == null || !entry.isDir() || ServerList.getServerList().getPlace(entry.getResourceInfo().getCachedServerId()) == null) {
      CoreOptionPane.showMessage(wnd, _i18N.getString("accessControlTitle"), _i18N.getString("selectFolder"),
                                 JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    final ResourceInfo ri = entry.getResourceInfo();
    final ObjectId sid = ri.getCachedServerId();
    final boolean isPlace = entry.getPlaceInfo() != null;
    new Thread("Access control " + ri.getResourceName()) {
      public void run() {
        CoreProgressDialog progress = new CoreProgressDialog(_i18N.getString("accessControlTitle"),
          _i18N.getString("getAclText", new String[] {ri.getResourceName()}), "", 1, wnd, false);
        progress.showDialog(FolderFetcher.PROGRESS_DIALOG_DELAY, true, 1);
        try {
          ProjectAclInfo acl = _ff.getProjectAclInfo(sid, ri.getResourceId(), progress);
          progress.dispose();
          if (acl == null) return;
          ACLDialog dlg = new ACLDialog(ri.getResourceName(), acl, _ff,
            new ResourceReference(sid, ri.getCachedProjectId(), ri.getResourceId()), isPlace, false, wnd);
          dlg.centerOnScreen();
          try {
            if (dlg.showDlg() == ACLDialog.OK_SELECTED) {
              _ff.setProjectAclInfo(sid, ri.getResourceId(), dlg.getResult(), null);
            }
          }
          finally {
            dlg.dispose();
          }
        }
        catch (Exception xcp) {
          progress.dispose();
          try {
            FolderFetcher.showException(_i18N.getString("accessControlTitle"),
              _i18N.getString("accessControlErrorText", new String[] {ri.getResourceName()}), xcp, false, false, wnd);
          }
          catch (Exception ignored) {
            ignored.printStackTrace();
          }
        }
      }
    }.start();
  }
}
