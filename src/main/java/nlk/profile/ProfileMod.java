/*
 * Collects the preference pages that other modules post as AddProfilePanelEvt and keeps them
 * sorted by _index in _pages. It adds Tools/Preferences to both window types in WND_TYPES and
 * routes that item to handlePreferences, which hands the same _pages Vector to a new
 * PreferencesDialog each time.
 */
package nlk.profile;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.util.Vector;

import nlk.event.profile.AddProfilePanelEvt;

/**
 * The preferences: the pages (ProfilePanel) that modules post with AddProfilePanelEvt, ordered
 * by their index, shown in PreferencesDialog from Tools/Preferences of the map and folder windows.
 */
public class ProfileMod implements Module {

  public static final String PREFERENCES_ITEM = "Tools/Preferences";
  /**
   * Both addMenus and addEvtHandlers loop over this list, so a type added here gets both the item
   * and its handler.
   */
  private static final String[] WND_TYPES = {"CMapWnd", "FolderBrowserWnd"};

  protected Core _core;
  private I18N _i18N;
  private final Vector _pages = new Vector();

  public void initialize(Core core) throws Exception {
    _core = core;
    _i18N = new I18N("nlk.profile.encodings.ProfileMod");
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    for (int i = 0; i < WND_TYPES.length; i++) {
      _core.addWndMenuItem(this, WND_TYPES[i], PREFERENCES_ITEM,
                           new MenuItemParams(_i18N.getString("preferences"), 5000, 0));
    }
  }

  public void addEvtHandlers() throws Exception {
    for (int i = 0; i < WND_TYPES.length; i++) {
      _core.registerForWndMenuItemEvt(this, WND_TYPES[i], PREFERENCES_ITEM, new MenuItemChosenEvt(),
                                      this, "handlePreferences", 8);
    }
    _core.registerForModuleEvt(this, new AddProfilePanelEvt(), this, "handleAddProfilePanelEvt", 5);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public String getName() {
    return "ProfileMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "The preferences";
  }

  public String getAuthorAddress() {
    return "profile@mail.example";
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  /** Takes the page in among the others, after those of a lower or the same index. */
  public synchronized void handleAddProfilePanelEvt(AddProfilePanelEvt evt) {
    // Scans to the first page whose _index is greater, so ties keep arrival order; for indexes 10,
    // 20, 20, 30 a new 20 stops at position 3, before 30.
    int at = 0;
    while (at < _pages.size() && ((AddProfilePanelEvt) _pages.elementAt(at))._index <= evt._index) at++;
    _pages.insertElementAt(evt, at);
  }

  public void handlePreferences(MenuItemChosenEvt evt) {
    // Passes the live list; the dialog reads it in its constructor.
    PreferencesDialog dlg = new PreferencesDialog((CoreWnd) evt.menuContainer, _core, _pages);
    dlg.centerOnScreen();
    dlg.setVisible(true);
    // Runs after the dialog is hidden; a fresh dialog is built on each choice, so every page fills
    // itself in again.
    dlg.dispose();
  }
}
