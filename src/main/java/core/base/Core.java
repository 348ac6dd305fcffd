/*
 * Declares the contract through which modules reach the framework: registering window, view, popup
 * and data-structure types, building application, window and popup menus, registering and
 * unregistering handlers for module, window, view, popup, menu-item and data-structure events,
 * posting those events, creating and destroying windows and data structures, locking data
 * structures and reporting bugs. Each handler is named by a container object and a method name,
 * together with an execution type. CoreWnd and CorePopup call back into this contract. Their menu
 * items post chosen events through the post...MenuItemEvt methods, a popup posts a PopupEvt before
 * it shows, and a window's close button uses getWndTypes, getAllWndInstances, destroyWnd,
 * canWndBeClosed and terminate.
 */
package core.base;

import core.event.DataStructEvt;
import core.event.DataStructModifiedEvt;
import core.event.MenuItemEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.ViewEvt;
import core.event.WndEvt;
import core.exception.DSCreationXcp;
import core.exception.DSLockFailedXcp;
import core.exception.DSNotWLockedByModuleXcp;
import core.exception.DuplicateModuleNameXcp;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidDSEvtXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidDSOwnerXcp;
import core.exception.InvalidDSTypeXcp;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidEvtXcp;
import core.exception.InvalidMenuItemEvtXcp;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleEvtXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidViewEvtXcp;
import core.exception.InvalidViewTypeXcp;
import core.exception.InvalidViewXcp;
import core.exception.InvalidWndEvtXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.InvalidWndXcp;
import core.exception.KeyNotFoundXcp;
import core.exception.WndCreationXcp;
import edu.uwf.utils.AppSettings;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The application framework as modules see it: every public instance method of CoreImp.
 */
public interface Core {

  /**
   * menuSpec is a slash-separated path as CoreWnd.addMenu splits it: "Tools/SpellChecker" names
   * SpellChecker inside Tools, and Tools is made when it is missing. A menu already there under
   * the same name keeps its place and only takes the new label.
   */
  void addApplicationMenu(Module module, String menuSpec, MenuParams params)
      throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  /**
   * CoreWnd.addMenuItem inserts the item before the lowest-placed sibling item with a larger
   * MenuItemParams position. Items at 10 and 30 take a new 20 between them, and a second 20 goes
   * after the first. Submenus carry no position and are skipped in that search.
   */
  void addApplicationMenuItem(Module module, String menuItemSpec, MenuItemParams params)
      throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  void addWndMenu(Module module, String wndType, String menuSpec, MenuParams params)
      throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  void addWndMenuItem(Module module, String wndType, String menuItemSpec, MenuItemParams params)
      throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  void addPopupMenu(Module module, String popupType, String menuSpec, MenuParams params)
      throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  void addPopupMenuItem(Module module, String popupType, String menuItemSpec, MenuItemParams params)
      throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  void addCoreWndClass(Class wndClass);

  void addModuleClass(Class moduleClass) throws DuplicateModuleNameXcp, Exception;

  void registerPopupType(String popupType);

  void registerForWindowClosePolling(Module module, String wndType, Object pollHandlerContainer, String methodName)
      throws InvalidWndTypeXcp;

  /**
   * Votes are kept per module and item spec. As CoreWnd and CorePopup apply them, an item is
   * enabled only while none of its votes is false, so one module voting no disables it whatever
   * the others vote. An item with no votes is enabled.
   */
  void registerForApplicationMenuItemEnableVoting( Module module, String menuItemSpec, boolean initialVote)
      throws InvalidMenuItemXcp;

  void registerForWndMenuItemEnableVoting(Module module, String wndType, String menuItemSpec, boolean initialVote)
      throws InvalidWndTypeXcp;

  void registerForPopupMenuItemEnableVoting(Module module, String popupType, String menuItemSpec, boolean initialVote)
      throws InvalidWndTypeXcp;

  /**
   * CoreWnd and CorePopup send here any exception from posting a chosen menu item or from closing
   * a window, so it does not escape the Swing listener.
   */
  void printStackTrace(Throwable xcp);

  /**
   * A window's close button calls this with a null module when it is the last window, and it
   * terminates only on true. On false, the window stays open.
   */
  boolean canWndBeClosed( Module module, CoreWnd window );

  void registerForWndMenuItemEvt(Module module, String wndType, String menuItemSpec, MenuItemEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidMenuItemXcp, InvalidWndTypeXcp;

  void registerForPopupMenuItemEvt(Module module, String popupType, String menuItemSpec, MenuItemEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidMenuItemXcp, InvalidWndTypeXcp;

  void unregisterForPopupMenuItemEvt(Module module, String popupType, String menuItemSpec, MenuItemEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidEvtHandlerXcp, InvalidEvtXcp, InvalidMenuItemXcp, InvalidWndTypeXcp;

  void registerForViewEvt(Module module, String wndType, String viewType, ViewEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidViewTypeXcp, InvalidWndTypeXcp;

  void registerForViewEvt(Module module, CoreWnd wnd, String viewType, ViewEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidViewTypeXcp, InvalidWndTypeXcp, InvalidWndXcp;

  void registerForViewEvt(Module module, CoreWnd wnd, CoreView view, ViewEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidViewXcp, InvalidWndTypeXcp, InvalidWndXcp;

  /**
   * CoreWnd.isLastWnd treats a null result as no window types, which makes the calling window
   * count as the last.
   */
  String[] getWndTypes();

  void registerForWndEvt(Module module, String wndType, WndEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidWndTypeXcp;

  void registerForWndEvt(Module module, CoreWnd wnd, WndEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidWndXcp;

  void registerWndType(String wndType, String className)
      throws InvalidWndTypeXcp, ClassNotFoundException;

  /**
   * CoreWnd.isLastWnd walks this enumeration for every type and stops at the first window other
   * than itself.
   */
  Enumeration getAllWndInstances(String wndType) throws InvalidWndTypeXcp;

  CoreWnd createWnd(String wndType) throws InvalidWndTypeXcp, WndCreationXcp;

  CoreWnd createWnd(String wndType, boolean packit) throws InvalidWndTypeXcp, WndCreationXcp;

  /**
   * The close button of a window that is not the last calls this. Its boolean result is ignored
   * there.
   */
  boolean destroyWnd(CoreWnd wnd) throws InvalidWndXcp;

  void registerForPopupEvt(Module module, String popupType, PopupEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidWndTypeXcp;

  /**
   * CorePopup accepts a null wnd and view, and it makes component its invoker.
   */
  CorePopup createPopup(CoreWnd wnd, CoreView view, String popupType, Component component);

  void createPopup(CoreWnd wnd, CoreView view, String popupType, Component component, int x, int y);

  void registerComponentForPopup(CoreWnd wnd, CoreView view, Component component, PopupChooser pc);

  void registerViewType(String wndType, String viewType)
      throws InvalidWndTypeXcp, InvalidViewTypeXcp;

  void registerForApplicationMenuItemEvt(Module module, String menuItemSpec, MenuItemEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidMenuItemXcp, InvalidWndTypeXcp, InvalidWndXcp;

  void registerForDataStructEvt(Module module, String dsType, DataStructEvt evt, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidDSTypeXcp;

  String[] getModuleList();

  Module getModule(String name) throws InvalidModuleNameXcp;

  void registerInterceptorForModuleEvt(Module module, ModuleEvt evt, Object evtHandlerContainer, String methodName, int executionType);

  void registerForModuleEvt(Module module, ModuleEvt evt, Object evtHandlerContainer, String methodName, int executionType);

  void unregisterForModuleEvt(ModuleEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidEvtHandlerXcp, InvalidModuleEvtXcp;

  /**
   * The last window's close button calls this only after canWndBeClosed returns true.
   */
  boolean terminate();

  void postModuleEvt(ModuleEvt moduleEvt) throws EvtHandlersFailedXcp, InvalidParameterXcp;

  void postModuleEvtBypassInterceptors(ModuleEvt evt)
      throws EvtHandlersFailedXcp, InvalidParameterXcp;

  void postModuleEvtToModuleBypassInterceptors(Module module, ModuleEvt moduleEvt)
      throws EvtHandlersFailedXcp, InvalidParameterXcp;

  void postModuleEvtToModule(Module module, ModuleEvt moduleEvt)
      throws EvtHandlersFailedXcp, InvalidParameterXcp;

  void postEvtToModuleBypassInterceptors(Module module, BaseEvt evt, Hashtable evtHashTable, String baseEvtName)
      throws EvtHandlersFailedXcp, InvalidParameterXcp;

  void postEvtToModule(Module module, BaseEvt evt, Hashtable evtHashTable, String baseEvtName)
      throws EvtHandlersFailedXcp, InvalidParameterXcp;

  void postDataStructEvt(DataStructEvt evt);

  /**
   * A CoreWnd item's action listener posts here with a fresh MenuItemChosenEvt whose menuContainer
   * is the window. The spec is the full path the item was added with.
   */
  void postWndMenuItemEvt(CoreWnd wnd, String menuItemSpec, MenuItemEvt evt) throws InvalidWndXcp;

  /**
   * A CorePopup item posts here in the same way, with the popup as menuContainer.
   */
  void postPopupMenuItemEvt(CorePopup popup, String menuItemSpec, MenuItemEvt evt)
      throws InvalidWndXcp;

  void postViewEvt(CoreWnd wnd, CoreView view, ViewEvt evt);

  void postWndEvt(CoreWnd wnd, WndEvt evt);

  /**
   * CorePopup.show posts this before the menu appears, so popup handlers can change item votes and
   * states first.
   */
  void postPopupEvt(CorePopup popup, PopupEvt evt);

  void finalizeWndClassRegistration();

  Vector getModuleInitXcps();

  void instantiateModules() throws Exception;

  /**
   * The arguments match BugReportThread's constructor. That class prints "unknown" for a null
   * author address and writes the report to the error stream. It shows a read-only, scrollable
   * dialog on the Swing event thread only when formNeeded is true.
   */
  void reportBug(String modName, String authorAddress, String title, String message, String formTitle, Exception xcp, boolean formNeeded);

  void reportBug(Module module, String message, Exception xcp, boolean formNeeded);

  void reportBug(Module module, String message, Exception xcp);

  void registerForAllBaseEvts(Module module, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidParameterXcp;

  void registerForAllCoreEvts(Module module, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidParameterXcp;

  void registerForAllDSEvts(Module module, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidParameterXcp;

  void registerForAllMenuItemEvts(Module module, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidParameterXcp;

  void registerForAllModuleEvts(Module module, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidParameterXcp;

  void registerForAllViewEvts(Module module, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidParameterXcp;

  void registerForAllWndEvts(Module module, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidParameterXcp;

  void registerForAllPopupEvts(Module module, Object evtHandlerContainer, String methodName, int executionType)
      throws InvalidParameterXcp;

  /**
   * Of the three lookups, only getStringExact declares KeyNotFoundXcp, and only getStringDefault
   * takes a fallback value.
   */
  String getString(Module module, String key) throws InvalidParameterXcp;

  String getStringDefault(Module module, String key, String defaultValue)
      throws InvalidParameterXcp;

  String getStringExact(Module module, String key) throws InvalidParameterXcp, KeyNotFoundXcp;

  EventDisp getEventDisp();

  void setTrace(boolean trace);

  void setAppSettings(AppSettings settings);

  AppSettings getAppSettings();

  void unregisterForWndMenuItemEvt(Module module, String wndType, String menuItemSpec, MenuItemEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp, InvalidModuleXcp, InvalidWndTypeXcp;

  void unregisterForViewEvt(String wndType, String viewType, ViewEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  void unregisterForViewEvt(CoreWnd wnd, String viewType, ViewEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewTypeXcp, InvalidWndXcp;

  void unregisterForViewEvt(CoreWnd wnd, CoreView view, ViewEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewXcp, InvalidWndXcp;

  void unregisterForWndEvt(String wndType, WndEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidWndEvtXcp, InvalidWndTypeXcp, InvalidEvtHandlerXcp;

  void unregisterForWndEvt(CoreWnd wnd, WndEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidWndEvtXcp, InvalidWndXcp, InvalidEvtHandlerXcp;

  void unregisterForApplicationMenuItemEvt(Module module, String menuItemSpec, MenuItemEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp, InvalidModuleXcp, InvalidWndTypeXcp, InvalidWndXcp;

  void unregisterForDataStructEvt(String dsType, DataStructEvt evt, Object evtHandlerContainer, String methodName)
      throws InvalidDSTypeXcp, InvalidDSEvtXcp, InvalidEvtHandlerXcp;

  void removeApplicationMenu(Module module, String menuSpec)
      throws InvalidMenuXcp, InvalidModuleXcp;

  void removeApplicationMenuItem(Module module, String menuItemSpec)
      throws InvalidMenuItemXcp, InvalidModuleXcp;

  void removeWndMenu(Module module, String wndType, String menuSpec)
      throws InvalidMenuXcp, InvalidModuleXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  void removeWndMenuItem(Module module, String wndType, String menuItemSpec)
      throws InvalidMenuItemXcp, InvalidModuleXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

  void registerDSType(String dsType, String className) throws InvalidDSTypeXcp;

  /**
   * The returned CoreDSHandle publicly offers only its type and a write-lock query. The object
   * itself comes back from lockDS.
   */
  CoreDSHandle createDS(String dsType)
      throws ClassNotFoundException, DSCreationXcp, IllegalAccessException, InstantiationException, InvalidDSTypeXcp;

  CoreDSHandle addDSInstance(String dsType, Object dsInstance) throws InvalidDSTypeXcp;

  Enumeration getDSHandles(String dsType) throws InvalidDSTypeXcp;

  /**
   * CoreDSHandle.moduleHasWriteLock tells whether a module holds the write lock. Destroying a
   * handle wakes every module waiting on it, and each of their locks then fails with
   * InvalidDSHandleXcp.
   */
  void destroyDS(Module module, CoreDSHandle handle)
      throws InvalidDSHandleXcp, DSNotWLockedByModuleXcp;

  /**
   * CoreDSHandle locks use mode 0 for read and 1 for write, with a timeout in milliseconds where a
   * negative value waits without limit. Locks belong to modules, so a module that is the only
   * reader may still take the write lock, while any other reader blocks it. For example, with a
   * timeout of 500 and another module writing, the call fails with DSLockFailedXcp after about 500
   * ms unless that module unlocks first.
   */
  Object lockDS(CoreDSHandle handle, Module module, int lockMode, int timeout)
      throws DSLockFailedXcp, InvalidDSHandleXcp, InvalidDSLockModeXcp;

  /**
   * CoreDSHandle.unlock releases the module's write lock if it holds one, else one of its read
   * locks, and throws InvalidDSOwnerXcp when it holds neither. Each release wakes every waiting
   * module so it can retry.
   */
  void unlockDS(CoreDSHandle handle, Object dsObject, Module module, DataStructModifiedEvt evt)
      throws InvalidDSHandleXcp, InvalidDSOwnerXcp;

}
