/*
 * Acts as the central registry and event dispatcher of a module-based Swing application. Module
 * classes are instantiated, and window classes become CoreWndTypeInfo entries. Modules then attach
 * menus, menu items, popups, close pollers, enable votes and event handlers to window types, popup
 * types, data-structure types or the whole application. Handlers live in EvtHierarchy chains keyed
 * by event class name; each chain ends in a shared top node for its event family, and posting
 * walks a chain, collects handlers and runs them by execution-type flags. Window-type lookups
 * succeed only after finalizeWndClassRegistration has filled _wndTypes.
 */
package core.base;

import core.event.CoreEvt;
import core.event.CoreInitCompletedEvt;
import core.event.DataStructCreatedEvt;
import core.event.DataStructDestroyedEvt;
import core.event.DataStructEvt;
import core.event.DataStructModifiedEvt;
import core.event.DataStructUnlockedEvt;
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
import core.exception.UnregisteredLanguageXcp;
import core.exception.WndCreationXcp;

import edu.uwf.utils.AppSettings;
import edu.uwf.utils.Exiting;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import us.quadenia.util.ThreadPool;

/**
 * Registration lookups use Hashtable.get with the spec or type string exactly as given, while
 * several duplicate scans compare with equalsIgnoreCase, so "File" and "file" can collide in one
 * check and be distinct keys in another.
 */
public class CoreImp implements Core {

  /*=========================================================================
   * Module registration methods and application menu registration methods
   * 
   * These methods are called during program initialization.
   *=========================================================================*/



  public void addApplicationMenu(Module  module, 
                                 String  menuSpec,
                                 MenuParams params) 
      throws InvalidMenuXcp, InvalidMenuParamXcp, 
             InvalidViewTypeXcp, InvalidWndTypeXcp {
 
    // An application menu may not reuse a spec that any window type already holds as a
    // window-specific menu; the comparison ignores case, so an existing "Edit" window menu blocks
    // an application menu "edit" with InvalidMenuXcp.
    Enumeration e = _wndTypes.elements();
    while (e.hasMoreElements()) {
      CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
      Enumeration e2 = wndTypeInfo.getMenus();
      while (e2.hasMoreElements()) {
        boolean found = (menuSpec.equalsIgnoreCase
                         (((MenuInfo)e2.nextElement()).
                          getMenuSpec())); 
        if (found) {
          throw new InvalidMenuXcp
            ("Module " + module.getName() + " is trying to add an " +
             "Application menu via the menuSpec " +
             " but this menuSpec has already been added as a window-specific menu to the " +
             wndTypeInfo.getWndType() + " window.");
        }
      }
    }
    
    // A case-insensitive match against existing application menus means this is a later registrant
    // of a shared menu: the stored MenuParams stay as the first registrant gave them, and only the
    // module list grows.
    Enumeration e3 = _applicationMenuContainers.keys();
    while (e3.hasMoreElements()) {
      String key = (String)e3.nextElement();
      boolean found = menuSpec.equalsIgnoreCase(key);
      
      if (found) {
        MenuInfo menuInfo = (MenuInfo)_applicationMenuContainers.get(key);
        
        MenuParams mParams = menuInfo.getMenuParams();
        // Class names are compared first so that equals is not relied on across different
        // MenuParams subclasses; because of the short-circuit OR, a class mismatch prints the
        // warning without calling equals.
        if (!mParams.getClass().getName().equals(params.getClass().getName()) ||
            !mParams.equals(params)) {
          String msg = "Warning: The application menuSpec " + menuSpec +
            " already contains a different MenuParams, namely " +
            menuInfo.getMenuParams().toString();
          msg+="\nThe Module which added this menu spec was " + 
            menuInfo.getModule().getName();
          msg+="\nSo we will continue by ignoring the new MenuParams " +
            mParams.toString();
          System.out.println(msg);
        }
          
        Enumeration e4 = menuInfo.getModules();
        while (e4.hasMoreElements()) {
          Module registeredModule = (Module)e4.nextElement();
          // Identity comparison: the same Module instance registering the same application menu
          // twice is an error, while a different module sharing the menu is allowed.
          if (module == registeredModule) {
            throw new InvalidMenuXcp
              (module.getName() +" tried twice to add the same application menu " + 
               menuSpec + ".");
            
          }
        }
        // Returning here keeps exactly one MenuInfo per application menu spec and skips the
        // per-window-type fan-out below, since the menu already exists everywhere.
        menuInfo.addModule(module);
        return;
      }
    }
    
    // Add the new app menu to the application menu container
    // and construct a menu of type menuSpec in each window
    // type's container--and in each currently existing window
    // of each type.
    // First, add the application menu info to the container.
    MenuInfo menuInfo = new MenuInfo(module, menuSpec, 
                                     (MenuParams)params.clone(),
                                     MenuInfo.APPLICATION);
    // The key is the menuSpec as given, so addWndMenu's exact-key check only catches a window menu
    // spelled with the same case, whereas the scan above ignores case.
    _applicationMenuContainers.put(menuSpec, menuInfo);
    
    // Now go thru each coreWndTypeInfo and add the appmenu to 
    // it (and each of its windows).
    e = _wndTypes.elements();
    // Only window types already in _wndTypes receive the new menu from this loop, each through its
    // own addMenuFromMenuInfo.
    while (e.hasMoreElements()) {
      CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
      wndTypeInfo.addMenuFromMenuInfo(menuInfo);
    }
  }
  




  public void addApplicationMenuItem(Module  module,
                                     String  menuItemSpec,
                                     MenuItemParams params)
    throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, 
           InvalidViewTypeXcp, InvalidWndTypeXcp {
    
    // Mirrors addApplicationMenu for items: any window type already holding this item spec,
    // compared without case, makes the application-wide registration fail with InvalidMenuItemXcp.
    Enumeration e = _wndTypes.elements();
    while (e.hasMoreElements()) {
      CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
      Enumeration e2 = wndTypeInfo.getMenuItems();
      while (e2.hasMoreElements()) {
        boolean found = (menuItemSpec.equalsIgnoreCase
                         (((MenuItemInfo)e2.nextElement()).
                          getMenuItemSpec())); 
        if (found) {
          throw new InvalidMenuItemXcp
            ("The menu item " + menuItemSpec +
             " has already been added to the " +
             wndTypeInfo.getWndType() + " window.");
        }
      }
    }
    
    // An existing application item with a case-insensitive equal spec is shared: its original
    // MenuItemParams are kept, a warning is printed when the new params differ, and the module is
    // appended.
    Enumeration e3 = _applicationMenuItemContainers.keys();
    while (e3.hasMoreElements()) {
      String key = (String)e3.nextElement();
      boolean found = menuItemSpec.equalsIgnoreCase(key);
      
      if (found) {
        MenuItemInfo menuItemInfo = (MenuItemInfo)_applicationMenuItemContainers.get(key);
        
        MenuItemParams mParams = menuItemInfo.getMenuItemParams();
        // Class names are checked before equals so params of two different subclasses are reported
        // as different without asking either class's equals.
        if (!mParams.getClass().getName().equals(params.getClass().getName()) ||
            !mParams.equals(params)) {
          String msg = "Warning: The application menuItemSpec " + menuItemSpec +
            " already contains a different MenuItemParams, namely " +
            menuItemInfo.getMenuItemParams().toString();
          msg+="\nThe Module which added this menu spec was " + 
            menuItemInfo.getModule().getName();
          msg+="\nSo we will continue by ignoring the new MenuItemParams " +
            mParams.toString();
          System.out.println(msg);
        }
          
        Enumeration e4 = menuItemInfo.getModules();
        while (e4.hasMoreElements()) {
          Module registeredModule = (Module)e4.nextElement();
          // Same module instance twice is rejected; a second, different module is simply added to
          // the item's module list.
          if (module == registeredModule) {
            throw new InvalidMenuItemXcp
              (module.getName() +" tried twice to add the same application " +
               "menu item " + menuItemSpec + ".");
          }
        }
        menuItemInfo.addModule(module);
        return;
      }
    }
    
    // Now add the new appMenuItem to the _applicationMenuItemContainers,
    // then go thru the _wndTypes and order them to add it to each.
    // First, add the application menu item info to the container.
    MenuItemInfo menuItemInfo = new MenuItemInfo(module, 
                                                 menuItemSpec, 
                                                 (MenuItemParams)params.clone(),
                                                 MenuInfo.APPLICATION);
    // Stored under the exact spelling given; registerForApplicationMenuItemEvt, the enable-voting
    // call and removeApplicationMenuItem later look it up with that exact key.
    _applicationMenuItemContainers.put(menuItemSpec, menuItemInfo);
    
    // Now go thru each coreWndTypeInfo and add the appMenuItem to 
    // it (and each of its windows).
    e = _wndTypes.elements();
    // Each currently registered window type is told to add the item through
    // addMenuItemFromMenuItemInfo; types absent from _wndTypes at this moment are not reached
    // here.
    while (e.hasMoreElements()) {
      CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
      wndTypeInfo.addMenuItemFromMenuItemInfo(menuItemInfo);
    }
  }
  



  public void addWndMenu(Module  module,
                         String  wndType,
                         String  menuSpec,
                         MenuParams params)
      throws InvalidMenuXcp, InvalidMenuParamXcp, 
             InvalidViewTypeXcp, InvalidWndTypeXcp {
    
    // Exact-key lookup in the application menus: a window menu cannot shadow an application menu
    // of the same spelling.
    MenuInfo checkMi = (MenuInfo)_applicationMenuContainers.get(menuSpec);
    if (checkMi != null) {
      throw new 
          InvalidMenuXcp("The menu " + menuSpec + 
                         " has already been added as an application menu.");
    }

    // The window type must already be in _wndTypes, which finalizeWndClassRegistration fills;
    // calling this before that step throws InvalidWndTypeXcp.
    CoreWndTypeInfo coreWndTypeInfo = 
                        (CoreWndTypeInfo)_wndTypes.get(wndType);

    if (coreWndTypeInfo == null) {
      throw new 
          InvalidWndTypeXcp("The window type " + wndType +
                           " is not registered with the Core.");
    }

    //---------------------------------------------------------------------- 
    // Check, in the coreWndTypeInfo, that the menu has indeed not 
    // already been added.  If it has already been added, add this module 
    // and warn if the params differ.  If the menu has not yet 
    // been added to this wndType, take care of that below.
    //----------------------------------------------------------------------
    Enumeration e = coreWndTypeInfo.getMenus();
    while (e.hasMoreElements()) {
      MenuInfo menuInfo = (MenuInfo)e.nextElement();
      // Within one window type the spec comparison is case-sensitive, unlike the application-menu
      // scans, so "File" and "file" become two separate window menus here.
      boolean menuSpecsEqual = menuInfo.getMenuSpec().equals(menuSpec);
      if (menuSpecsEqual) {
        MenuParams prevParams = menuInfo.getMenuParams();
        // When the specs match but params differ, the earlier params win; the warning is
        // informational only and registration continues.
        if (!prevParams.getClass().getName().equals(params.getClass().getName()) ||
            !prevParams.equals(params)) {
          String msg = "Warning: The menu " + menuSpec + " for window type " +
            wndType + 
            " already contains a different MenuParams, namely " + 
            menuInfo.getMenuParams().toString();
          msg+="\nThe Module which added this menu spec was " + 
            menuInfo.getModule().getName();
          msg+="\nSo we will continue by ignoring the new MenuParams " +
            params.toString();
          System.out.println(msg);
        }
          
        // A module registering the same window menu twice on the same type throws; other modules
        // join the existing MenuInfo.
        Enumeration e4 = menuInfo.getModules();
        while (e4.hasMoreElements()) {
          Module registeredModule = (Module)e4.nextElement();
          if (module == registeredModule) {
            throw new InvalidMenuXcp
              (module.getName() + " tried twice to add the same menu (" + 
               menuSpec + ") to window type " + wndType + ".");
          }
        }
        
        // No new MenuInfo is stored for a shared window menu, so the window type keeps a single
        // entry per spec.
        menuInfo.addModule(module);
        return;
      }
    }

    //--------------------------------------------------------------------
    // Ok, no Module (including this one) has yet registered to add this
    // menu to this window type.  Well, let the Core do it, then!
    //--------------------------------------------------------------------
    MenuInfo newMenuInfo = new MenuInfo(module, menuSpec, 
                                        (MenuParams)params.clone(),
                                        MenuInfo.WINDOW);
    // First registrant for this spec on this type: the MenuInfo, tagged WINDOW, is handed to the
    // window type, which owns how it reaches its windows.
    coreWndTypeInfo.storeMenuInfo(newMenuInfo);
  }
  


  
  public void addWndMenuItem(Module  module,
                             String  wndType,
                             String  menuItemSpec,
                             MenuItemParams params)
      throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, 
             InvalidViewTypeXcp, InvalidWndTypeXcp {
    
    // Exact-key check against application items; a match means the item already exists
    // application-wide and may not also be window-specific.
    MenuItemInfo checkMii = 
      (MenuItemInfo)_applicationMenuItemContainers.get(menuItemSpec);
    if (checkMii != null) {
      throw new InvalidMenuItemXcp
        ("The menu item " + menuItemSpec +
         " has already been added as an application menu item.");
    }

    // Unregistered window types are rejected before any scanning, so the loop below always has a
    // type to search.
    CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);

    if (coreWndTypeInfo == null) {
      throw new InvalidWndTypeXcp
        ("The window type " + wndType +
         " is not registered with the Core.");
    }

    //---------------------------------------------------------------------- 
    // Check, in the coreWndTypeInfo, that the menu_Item has indeed not 
    // already been added.  If it has already been added, add this module 
    // and warn if the params differ.  If the menu has not yet 
    // been added to this wndType, take care of that below.
    //----------------------------------------------------------------------
    Enumeration e = coreWndTypeInfo.getMenuItems();
    while (e.hasMoreElements()) {
      MenuItemInfo menuItemInfo = (MenuItemInfo)e.nextElement();
      // Case-sensitive comparison of item specs within this window type.
      boolean menuItemSpecsEqual = 
        menuItemInfo.getMenuItemSpec().equals(menuItemSpec);
      if (menuItemSpecsEqual) {
        MenuItemParams prevParams = menuItemInfo.getMenuItemParams();

        // As with menus, differing params for a shared item only produce a printed message; the
        // stored MenuItemInfo is not replaced, and the new params are not applied.
        if (!prevParams.getClass().getName().equals(params.getClass().getName()) ||
            !prevParams.equals(params)) {
          String msg = "Warning: The menu item " + menuItemSpec + 
            " for window type " + wndType + 
            " already contains a different MenuItemParams, namely " + 
            menuItemInfo.getMenuItemParams().toString();
          msg+="\nThe Module which added this menu item spec was " + 
            menuItemInfo.getModule().getName();
          msg+="\nBut we will go ahead and add the new MenuItemParams " + 
            params.toString();
          System.out.println(msg);
        }

        Enumeration e4 = menuItemInfo.getModules();
        while (e4.hasMoreElements()) {
          Module registeredModule = (Module)e4.nextElement();
          if (module == registeredModule) {
            throw new InvalidMenuItemXcp
              (module.getName() + " tried twice to add the same menu item (" + 
               menuItemSpec + ") to window type " + wndType + ".");
          }
        }
        // Join the existing item rather than storing a duplicate entry.
        menuItemInfo.addModule(module);
        return;
      }
    }

    //--------------------------------------------------------------------
    // Ok, no Module (including this one) has yet registered to add this
    // menu item to this window type.  Well, let the Core do it, then!
    //--------------------------------------------------------------------
    MenuItemInfo newMenuItemInfo = new MenuItemInfo(module, 
                                           menuItemSpec, 
                                           (MenuItemParams)params.clone(),
                                           MenuInfo.WINDOW);
    // First registration of this item on this window type, tagged WINDOW and handed to the type
    // for storage.
    coreWndTypeInfo.storeMenuItemInfo(newMenuItemInfo);
  }
  

  
  public void addPopupMenu(Module  module,
                           String  popupType,
                           String  menuSpec,
                           MenuParams params)
      throws InvalidMenuXcp, InvalidMenuParamXcp, 
             InvalidViewTypeXcp, InvalidWndTypeXcp {
    
    // Popup types come only from registerPopupType; an unknown popup type is reported with
    // InvalidWndTypeXcp, the same exception used for window types.
    PopupTypeInfo popupTypeInfo = 
                        (PopupTypeInfo)_popupTypes.get(popupType);

    if (popupTypeInfo == null) {
      throw new 
          InvalidWndTypeXcp("The popup menu type " + popupType +
                           " is not registered with the Core.");
    }

    //---------------------------------------------------------------------- 
    // Check, in the popupTypeInfo, that the menu has indeed not 
    // already been added.  If it has already been added, add this module 
    // and warn if the params differ.  If the menu has not yet 
    // been added to this popupType, take care of that below.
    //----------------------------------------------------------------------
    Enumeration e = popupTypeInfo.getMenus();
    while (e.hasMoreElements()) {
      MenuInfo menuInfo = (MenuInfo)e.nextElement();
      // Popup menus are not checked against application or window menus; only other menus of this
      // popup type are compared, case-sensitively.
      boolean menuSpecsEqual = menuInfo.getMenuSpec().equals(menuSpec);
      if (menuSpecsEqual) {
        MenuParams prevParams = menuInfo.getMenuParams();
        
        // Differing params for an already-added popup menu keep the first registrant's params and
        // print a warning.
        if (!prevParams.getClass().getName().equals(params.getClass().getName()) ||
            !prevParams.equals(params)) {
          String msg = "Warning: The popup menuSpec " + menuSpec + 
            " for popup menu type " + popupType + 
            " already contains a different MenuParams, namely " + 
            menuInfo.getMenuParams().toString();
          msg+="\nThe Module which added this popup menu spec was " + 
            menuInfo.getModule().getName();
          msg+="\nSo we will continue by ignoring the new popup MenuParams " +
            params.toString();
          System.out.println(msg);
        }

        // A module adding the same popup menu twice to one popup type throws; another module joins
        // the existing entry.
        Enumeration e4 = menuInfo.getModules();
        while (e4.hasMoreElements()) {
          Module registeredModule = (Module)e4.nextElement();
          if (module == registeredModule) {
            throw new InvalidMenuXcp
              (module.getName() + " tried twice to add the same menu (" + 
               menuSpec + ") to popup menu type " + popupType + ".");
          }
        }

        menuInfo.addModule(module);
        return;
      }
    }

    //--------------------------------------------------------------------
    // Ok, no Module (including this one) has yet registered to add this
    // menu to this popup type.  Well, let the Core do it, then!
    //--------------------------------------------------------------------
    MenuInfo newMenuInfo = new MenuInfo(module, menuSpec, 
                                        (MenuParams)params.clone(),
                                        MenuInfo.POPUP);
    // Stored with the POPUP tag; createPopup later replays every stored popup menu onto each new
    // CorePopup of this type.
    popupTypeInfo.storeMenuInfo(newMenuInfo);
  }
  



  public void addPopupMenuItem(Module  module,
                               String  popupType,
                               String  menuItemSpec,
                               MenuItemParams params)
      throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, 
             InvalidViewTypeXcp, InvalidWndTypeXcp {
    
    // The popup type must be registered first through registerPopupType.
    PopupTypeInfo popupTypeInfo = 
                        (PopupTypeInfo)_popupTypes.get(popupType);

    if (popupTypeInfo == null) {
      throw new 
          InvalidWndTypeXcp("The popup menu type " + popupType +
                           " is not registered with the Core.");
    }

    //---------------------------------------------------------------------- 
    // Check, in the popupTypeInfo, that the menu_Item has indeed not 
    // already been added.  If it has already been added, add this module 
    // and warn if the params differ.  If the menu has not yet 
    // been added to this popupType, take care of that below.
    //----------------------------------------------------------------------
    Enumeration e = popupTypeInfo.getMenuItems();
    while (e.hasMoreElements()) {
      MenuItemInfo menuItemInfo = (MenuItemInfo)e.nextElement();
      // Case-sensitive spec match among this popup type's items.
      boolean menuItemSpecsEqual = 
                 menuItemInfo.getMenuItemSpec().equals(menuItemSpec);
      if (menuItemSpecsEqual) {
        MenuItemParams prevParams = menuItemInfo.getMenuItemParams();

        if (!prevParams.getClass().getName().equals(params.getClass().getName()) ||
            !prevParams.equals(params)) {
          String msg = "Warning: The popup menuItemSpec " + menuItemSpec + 
            " for popup menu type " + popupType + 
            " already contains a different MenuItemParams, namely " + 
            menuItemInfo.getMenuItemParams().toString();
          msg+="\nThe Module which added this popup menu spec was " + 
            menuItemInfo.getModule().getName();
          msg+="\nSo we will continue by ignoring the new popup MenuItemParams " +
            params.toString();
          System.out.println(msg);
        }
          
        // Duplicate registration by the same module throws; a new module is appended to the shared
        // item.
        Enumeration e4 = menuItemInfo.getModules();
        while (e4.hasMoreElements()) {
          Module registeredModule = (Module)e4.nextElement();
          if (module == registeredModule) {
            throw new InvalidMenuItemXcp
              (module.getName() + " tried twice to add the same menu item (" + 
               menuItemSpec + ") to popup menu type " + popupType + ".");
          }
        }
        
        menuItemInfo.addModule(module);
        return;
      }
    }

    //--------------------------------------------------------------------
    // Ok, no Module (including this one) has yet registered to add this
    // menu item to this popup type.  Well, let the Core do it, then!
    //--------------------------------------------------------------------
    MenuItemInfo newMenuItemInfo = new MenuItemInfo(module, menuItemSpec, 
                                           (MenuItemParams)params.clone(),
                                           MenuInfo.POPUP);
    // First registration of this item on this popup type; createPopup adds it to every popup it
    // builds afterwards.
    popupTypeInfo.storeMenuItemInfo(newMenuItemInfo);
  }
  







  /**
   * Window classes are only collected here, with no duplicate check; finalizeWndClassRegistration
   * later calls each one's static getStaticWndType and registerViewTypes.
   */
  public void addCoreWndClass(Class wndClass) {
    _coreWndList.addElement(wndClass);
  }


  public void addModuleClass(Class moduleClass) 
      throws DuplicateModuleNameXcp, Exception {
    
    Module module = null;

    // newInstance needs an accessible no-argument constructor; any failure from it propagates out
    // of this method, and nothing is added.
    module = (Module)moduleClass.newInstance();
    String name = module.getName();

    // A null name would break the case-insensitive duplicate check below and every later
    // name-based message, so it is rejected up front.
    if (name == null) {
      throw new NullPointerException(
        "Core::addModuleClass: " + moduleClass.getName() + 
        ".getName() returned null.");
    }
 
    // Cycle thru previously added modules checking for same name
    Enumeration e = _moduleList.elements();
    // Names are unique ignoring case: "EditorMod" after "editormod" throws DuplicateModuleNameXcp,
    // and the second instance is discarded.
    while (e.hasMoreElements()) {
      Module prevModule = (Module)e.nextElement();
      if(prevModule.getName().equalsIgnoreCase(name)) {
        throw new DuplicateModuleNameXcp(
          "The module with name " + name + " has been added" + 
          " more than once.");
      }
    }

    //---------------------------------- 
    // Name is unique, add to the list.
    //----------------------------------  
    _moduleList.addElement(module);
    // Registration order in _moduleList decides the order of every startup phase in
    // instantiateModules and of both cleanup passes in terminate.
    _moduleList.trimToSize();
  }



  /**
   * Static accessors over the static application containers; the enumerations walk the live
   * Hashtables, so changing them during iteration affects what is seen.
   */
  protected static Enumeration getApplicationMenus() {
    return _applicationMenuContainers.elements();
  }

  protected static Enumeration getApplicationMenuItems() {
    return _applicationMenuItemContainers.elements();
  }

  public void registerPopupType(String popupType) {
    
    // Registering an already known popup type is a no-op, so several modules may register the same
    // type safely.
    PopupTypeInfo typeInfo = (PopupTypeInfo)_popupTypes.get(popupType);

    if (typeInfo != null) {
      return;
    }

    //---------- 
    // We did 
    // not find this popup type, so we shall add it & return.
    //----------
    typeInfo = new PopupTypeInfo(popupType, this);
    _popupTypes.put(popupType, typeInfo);
  }


  public void registerForWindowClosePolling(Module module,
                                            String wndType,
                                            Object pollHandlerContainer,
                                            String methodName)
      throws InvalidWndTypeXcp {

    // Close pollers are keyed by window type string, the same value destroyWnd later reads from
    // getContainerType.
    CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (wndTypeInfo == null) {
      throw new InvalidWndTypeXcp
        ("The window type " + wndType + " is not registered with the Core.");
    }

    // The Vector is created lazily on the first poller for a type; destroyWnd treats a missing or
    // empty Vector as no objection.
    Vector polls = (Vector)_pollWindowCloseHash.get(wndType);
    if (polls == null) {
      polls = new Vector(1);
      _pollWindowCloseHash.put(wndType, polls);
    }

    // If building the WndClosePollInfo throws, the stack trace is printed and the poller is
    // silently not added; the caller gets no exception.
    try {
      polls.addElement(new WndClosePollInfo(module, pollHandlerContainer,
                                            methodName));
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  //Core Method: public void registerForApplicationMenuItemEnableVoting
  public void registerForApplicationMenuItemEnableVoting(
                               Module  module,
                               String  menuItemSpec,
                               boolean initialVote) 
        throws InvalidMenuItemXcp {
    
    // Only application menu items, looked up by exact spec, can take application-wide votes.
    MenuItemInfo menuItemInfo = 
                (MenuItemInfo)_applicationMenuItemContainers.get(menuItemSpec);
    if (menuItemInfo == null) {
      throw new InvalidMenuItemXcp
        (menuItemSpec +
         " has not been registered as an application menu item.");
    }
    
    // Cycle thru all registered WndTypes and register the vote with each.
    Enumeration e = _wndTypes.elements();
    // The vote is registered once per window type; a failure for one type is printed and the loop
    // continues with the remaining types.
    while (e.hasMoreElements()) {
      try {
        CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
        registerForWndMenuItemEnableVoting(module, wndTypeInfo.getWndType(), 
                                           menuItemSpec, initialVote);
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }


  public void registerForWndMenuItemEnableVoting(Module  module,
                                                 String  wndType,
                                                 String  menuItemSpec,
                                                 boolean initialVote) 
      throws InvalidWndTypeXcp {

    // The item spec is not checked against this window type's items here; addMenuItemEnableVote
    // receives it as given.
    CoreWndTypeInfo wndTypeInfo = 
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (wndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The window type (" + wndType +
         ") is not registered with the Core.");
    }
        wndTypeInfo.addMenuItemEnableVote(module, menuItemSpec, initialVote);
  }
  
  public void registerForPopupMenuItemEnableVoting(Module  module,
                                                   String  popupType,
                                                   String  menuItemSpec,
                                                   boolean initialVote) 
      throws InvalidWndTypeXcp {

    // Popup voting goes to the PopupTypeInfo; createPopup copies its registered voters onto each
    // new CorePopup.
    PopupTypeInfo popupTypeInfo = 
                        (PopupTypeInfo)_popupTypes.get(popupType);
    if (popupTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The popup type (" + popupType + ") is not registered with" +
         " the Core.");
    }
    
    popupTypeInfo.addMenuItemEnableVote(module, menuItemSpec, initialVote);
  }
  
  /**
   * This is used to mutually exclude threads during printStackTrace
   * operations, so that traces from different threads do not interleave.
   */
  private class IOLock {}
  /**
   * One lock per CoreImp instance, used only by printStackTrace(Throwable); other trace printing
   * in this class does not take it.
   */
  private IOLock ioLock = new IOLock();

  /**
   * Throwable.printStackTrace
   */
  public void printStackTrace(Throwable xcp) {
    // Holding ioLock while printing keeps two threads that both go through this method from
    // interleaving their traces.
    synchronized(ioLock) {
      xcp.printStackTrace();
    }
  }

  /**
   * Method to call all registered poll close object to ask if a CoreWnd can be closed or not.
   * @param window CoreWnd this window we are asking about
   * @return true if it can be closed false if it cant
   */
  public boolean canWndBeClosed( Module module, CoreWnd window ) {
      // Pollers are looked up by container type; without any registered for that type the window
      // may close.
      String windowClassName = window.getContainerType();
      Vector polls = (Vector) _pollWindowCloseHash.get(windowClassName);
      if( polls == null )   return true;    // noone cares
      
      Enumeration enumeration = polls.elements();
      Object[] paramArr = new Object[1];
      
      while (enumeration.hasMoreElements()) {
        // The first handler that returns false stops polling and vetoes closing; handlers after it
        // are not asked.
        MenuItemPollInfo mipi = (MenuItemPollInfo)enumeration.nextElement();
        paramArr[0] = window;
        
        try {
          // first get the object
          Object registeredSubscriber = mipi.getPollHandlerContainer();
          // now check if object 
          Method enableMethod = mipi.getPollHandlerMethod();
          // The window is passed as the handler's single argument, so each registered method must
          // accept one parameter compatible with the window.
          Object returnvalue = enableMethod.invoke(registeredSubscriber, paramArr);
          if( ((Boolean) returnvalue).booleanValue() == false )     return false;
          
        }
        catch (InvocationTargetException xcp) {
          // A handler that throws is reported and counts as no objection; polling continues with
          // the next handler.
          printStackTrace(xcp.getTargetException());
        }
        catch (Exception xcp) {
          printStackTrace(xcp);
        }
      }
      
      return true;
  }
  
  
  
  
  //=================================================================
  // Event registration methods 
  //=================================================================

  public void registerForWndMenuItemEvt(Module module, 
                                        String wndType,
                                        String menuItemSpec,
                                        MenuItemEvt evt, 
                                        Object evtHandlerContainer,
                                        String methodName,
                                        int executionType)
      throws InvalidMenuItemXcp, InvalidWndTypeXcp {
    
    // Menu-item handlers for a window type are kept in a per-item Hashtable fetched from the
    // CoreWndTypeInfo for this spec.
    CoreWndTypeInfo coreWndTypeInfo = 
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("Window type " + wndType + " is not a registered window type.");
    }
    Hashtable itemEventsHashtable = 
                  coreWndTypeInfo.getMenuItemEvtsHashtable(menuItemSpec);

    // The item's own table is passed with the MenuItemEvt family name, so the handler's chain ends
    // at the shared MenuItemEvt top node.
    registerForEvt(module, evt, evtHandlerContainer, methodName, 
                   itemEventsHashtable, _menuItemEvtName, executionType);
  }



  public void registerForPopupMenuItemEvt(Module module, 
                                          String popupType,
                                          String menuItemSpec,
                                          MenuItemEvt evt, 
                                          Object evtHandlerContainer,
                                          String methodName,
                                          int executionType)
      throws InvalidMenuItemXcp, InvalidWndTypeXcp {
    
    // Popup menu-item handlers are stored per popup type and item spec, separately from window
    // menu items.
    PopupTypeInfo popupTypeInfo = 
                        (PopupTypeInfo)_popupTypes.get(popupType);
    if (popupTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("Popup menu type " + popupType + " is not a registered popup menu type.");
    }
    Hashtable itemEventsHashtable = 
                  popupTypeInfo.getMenuItemEvtsHashtable(menuItemSpec);

    registerForEvt(module, evt, evtHandlerContainer, methodName, 
                   itemEventsHashtable, _menuItemEvtName, executionType);
  }


  public void unregisterForPopupMenuItemEvt(Module module, 
                                            String popupType,
                                            String menuItemSpec,
                                            MenuItemEvt evt, 
                                            Object evtHandlerContainer,
                                            String methodName)
      throws InvalidEvtHandlerXcp, InvalidEvtXcp,
             InvalidMenuItemXcp, InvalidWndTypeXcp {
    
    PopupTypeInfo popupTypeInfo = 
                        (PopupTypeInfo)_popupTypes.get(popupType);
    if (popupTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("Popup menu type " + popupType + " is not a registered popup menu type.");
    }
    Hashtable itemEventsHashtable = popupTypeInfo.getMenuItemEvtsHashtable(menuItemSpec);

    // An InvalidEvtXcp, meaning no handler was ever registered for this event class in the item's
    // table, propagates unwrapped, unlike unregisterForWndMenuItemEvt, which converts it.
    unregisterForEvt(evt, evtHandlerContainer, methodName, 
                     itemEventsHashtable, _menuItemEvtName);
  }


  
  /**
   * Registers an event handler (a Module's method to execute) for
   * a specified window type's viewType.
   * @exception InvalidWndTypeXcp is thrown iff the wndType is
   * invalid.
   * @exception InvalidViewTypeXcp is thrown iff the viewType
   * is invalid.
   */
  public void registerForViewEvt(Module module, 
                       String wndType,
                       String viewType,
                       ViewEvt evt, 
                       Object evtHandlerContainer,
                       String methodName,
                       int executionType)
      throws InvalidViewTypeXcp, InvalidWndTypeXcp {

    // Type-level view handlers apply to every window of wndType; the view type must have been
    // added to the window type with registerViewType.
    CoreWndTypeInfo coreWndTypeInfo =
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The window type " + wndType + " is not a registered with the Core.");
    }

    ViewTypeInfo viewTypeInfo = coreWndTypeInfo.getViewTypeInfo(viewType);
    if (viewTypeInfo == null) {
      throw new  InvalidViewTypeXcp
          ("ViewType " + viewType + " in Window Type " + wndType + 
           " does not exist.");
    }
    
    // Handlers go into the ViewTypeInfo's table and fire through postViewEvt's first, type-level
    // posting.
    registerForEvt(module, evt, evtHandlerContainer, methodName,  
                   viewTypeInfo.getViewEvtsHashtable(),_viewEvtName, 
                   executionType);
  }


  /**
   * Registers an event handler (a Module's method to execute) for
   * a specified CoreWndInstance's viewType.
   * @exception InvalidWndTypeXcp is thrown iff the wndType is
   * invalid.
   * @exception InvalidViewTypeXcp is thrown iff the viewType
   * is invalid.
   */
  public void registerForViewEvt(Module module, 
                       CoreWnd wnd,
                       String viewType,
                       ViewEvt evt, 
                       Object evtHandlerContainer,
                       String methodName,
                       int executionType)
      throws InvalidViewTypeXcp, InvalidWndTypeXcp, InvalidWndXcp {

    // The window type comes from the window itself through getContainerType, not from its class
    // name.
    String wndType = wnd.getContainerType();
    CoreWndTypeInfo coreWndTypeInfo =
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The window type ("+ wndType + ") " +
         "for the specified CoreWnd object is not registered with the Core.");
    }

    // The window must be known to its type's instance list, which createWnd fills and destroyWnd
    // empties.
    WndInstInfo wndInstInfo = coreWndTypeInfo.getWndInstInfo(wnd);
    
    if (wndInstInfo == null) {
      throw new  InvalidWndXcp
        ("The CoreWnd does not exist for WndType " + wndType);
    }
    
    // First try to find the specified ViewType in the coreWndTypeInfo.
    // If found, then we know it really exists; otherwise, throw
    // an InvalidViewTypeXcp.
    ViewTypeInfo tmpViewTypeInfo = coreWndTypeInfo.getViewTypeInfo(viewType);
    // The view type must exist at window-type level before it may be used for a single window.
    if (tmpViewTypeInfo == null) {
      throw new  InvalidViewTypeXcp
          ("View type " + viewType + " in Window type " + wndType + 
           " does not exist.");
    }

    // Now try to fetch the specified view type in this specific
    // CoreWnd Instance.  If it's found, we will use it to register
    // the event handler; otherwise, we add it, using the information
    // derived from the coreWndTypeInfo.  
    ViewTypeInfo viewTypeInfo = wndInstInfo.getViewTypeInfo(viewType);
    // The instance gets its own copy of the view type lazily on first registration; a nonzero
    // result from addViewType is treated as a nonexistent view type.
    if (viewTypeInfo == null) {
      int result = wndInstInfo.addViewType(viewType);
      if (result != 0) {
        throw new InvalidViewTypeXcp
            ("View type " + viewType + " in Window type " + wndType + 
             " does not exist.");
      }
      viewTypeInfo = wndInstInfo.getViewTypeInfo(viewType);
    }
    
    // These handlers fire only for this window, through postViewEvt's second, instance-level
    // posting.
    registerForEvt(module, evt, evtHandlerContainer, methodName,
                   viewTypeInfo.getViewEvtsHashtable(), _viewEvtName, executionType);
  }
  
  
  
  
  /**
   * Registers an event handler (a Module's method to execute) for
   * a specified CoreWndInstance's CoreView.
   * @exception InvalidWndTypeXcp is thrown iff the window's type is
   * invalid.
   * @exception InvalidViewXcp is thrown iff the view
   * is invalid.
   */
  public void registerForViewEvt(Module module, 
                       CoreWnd wnd,
                       CoreView view,
                       ViewEvt evt, 
                       Object evtHandlerContainer,
                       String methodName,
                       int executionType)
      throws InvalidViewXcp, InvalidWndTypeXcp, InvalidWndXcp {
    
    String wndType = wnd.getContainerType();
    CoreWndTypeInfo coreWndTypeInfo =
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The window type (" + wndType + ")" +
         " for the specified CoreWnd object is not registered with the Core.");                         
    }

    // Now try to fetch the specified view type in this specific
    // CoreWnd Instance.  If it's not found, we just throw
    // an InvalidWndXcp.  This is because it would be silly
    // to try to get specific views of a window before the window
    // has ever been registered.  This is different from attempting
    // to register for a *view type* (say, panel1) that specific windows 
    // have not used.
    WndInstInfo wndInstInfo = coreWndTypeInfo.getWndInstInfo(wnd);
    // Unlike a view type, a specific window must already be registered with its type; nothing is
    // created for an unknown window.
    if (wndInstInfo == null) {
      throw new  InvalidWndXcp
        ("The specified CoreWnd does not exist for WndType " + wndType);                         
    }

    //-----------------------------------------------------------------------
    // View type set to null?   If so, the view param is not valid.
    //-----------------------------------------------------------------------
    String viewType = view.getViewType();
    // The view's type string ties the concrete view to a registered view type; a null type makes
    // the view unusable here.
    if (viewType == null) {
      throw new  InvalidViewXcp
        ("CoreView " + view + " in Window type " + wndType + " is not valid.");
    }
 
    //-----------------------------------------------------------
    // First try to find the specified ViewType in the coreWndTypeInfo.
    // If found, then we know it really exists; otherwise, throw
    // an InvalidViewXcp.
    //-----------------------------------------------------------
    ViewTypeInfo tmpViewTypeInfo = coreWndTypeInfo.getViewTypeInfo(viewType);
    if (tmpViewTypeInfo == null) {
      throw new  InvalidViewXcp
        ("View type " + viewType + " in Window type " + wndType +
         " does not exist.");
    }

    // The view instance must already be known to the window's instance info; this overload never
    // adds one.
    ViewInstInfo viewInstInfo = wndInstInfo.getViewInstInfo(view);
    if (viewInstInfo == null) {
      throw new InvalidViewXcp
          ("The CoreView parameter of view type " + view.getViewType() +
           " in Window type " + wndType + " does not exist.");
    }
    
    // Handlers here fire only for this one view, through postViewEvt's third posting.
    registerForEvt(module, evt, evtHandlerContainer, methodName, 
                   viewInstInfo.getViewEvtsHashtable(), _viewEvtName, 
                   executionType);
  }

  

  /**
   * Counts the keys first, then fills an array of that size in a second pass; both passes use
   * Hashtable key order, which has no defined ordering.
   */
  public String[] getWndTypes() {
    Enumeration e = _wndTypes.keys();
    int count = 0;
    while (e.hasMoreElements()) { 
      String key = (String) e.nextElement();
      count += 1;
    }

    // An empty registry yields null rather than an empty array, and instantiateModules relies on
    // that null to print its no-windows warning.
    if (count == 0) 
      return ( (String[]) null);

    String[] wndTypeStrings = new String[count];
    
    Enumeration e1 = _wndTypes.keys();
    int i = 0;
    while (e1.hasMoreElements()) {
      String key = (String) e1.nextElement();
      wndTypeStrings[i] = key;
      i += 1;
    }
    return wndTypeStrings;
  }



  public void registerForWndEvt(Module module, 
                                String wndType,
                                WndEvt evt, 
                                Object evtHandlerContainer,
                                String methodName,
                                int executionType)
      throws InvalidWndTypeXcp {
    
    // Window-event handlers for a type fire for every window of that type through postWndEvt's
    // first posting.
    CoreWndTypeInfo coreWndTypeInfo =
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The window type " + wndType + " is not registered with" +
         " the Core.");
    }
    registerForEvt(module, evt, evtHandlerContainer, methodName,
                   coreWndTypeInfo.getWndEvtsHashtable(), _wndEvtName,
                   executionType);
  }


  public void registerForWndEvt(Module module, 
                                CoreWnd wnd,
                                WndEvt evt, 
                                Object evtHandlerContainer,
                                String methodName,
                                int executionType)
      throws InvalidWndXcp { 

    // The per-window overload resolves the type from the window; an unknown type is reported as an
    // invalid window rather than an invalid type.
    String wndType = wnd.getContainerType();

    CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndXcp
        ("The CoreWnd parameter of window type " + wndType +
         " is not valid.");                         
    }
 
    WndInstInfo wndInstInfo = coreWndTypeInfo.getWndInstInfo(wnd);
    if (wndInstInfo == null) {
      throw new  InvalidWndXcp
        ("CoreWnd does not exist for WndType " + wndType);                         
    }

    // Stored in the window's own table, so the handler only sees events posted for this window.
    registerForEvt(module, evt, evtHandlerContainer, methodName, 
                   wndInstInfo.getWndEvtsHashtable(), _wndEvtName, 
                   executionType);
  }


  public void registerWndType(String wndType, String className)
    throws InvalidWndTypeXcp, ClassNotFoundException {
  }
  
  
  public Enumeration getAllWndInstances(String wndType) 
      throws InvalidWndTypeXcp {

    // Returns a fresh Vector of CoreWnd objects built from the type's WndInstInfo list, so the
    // returned enumeration is not affected by windows created or destroyed afterwards.
    CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (wndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The window type " + wndType + " is not registered with" +
         " the Core.");
    }

    Vector coreWndInstInfoVec = wndTypeInfo.getWndInstInfos();
    Vector coreWndVec = new Vector(coreWndInstInfoVec.size());
    Enumeration e = coreWndInstInfoVec.elements();

    while (e.hasMoreElements()) {
      WndInstInfo wii = (WndInstInfo)e.nextElement();
      coreWndVec.addElement(wii.getCoreWnd());
    }
    
    return coreWndVec.elements();
  }
  

  
  /**
   * Creates a window of the given type, packing it.
   */
  public CoreWnd createWnd(String wndType) throws InvalidWndTypeXcp,
      WndCreationXcp {
    // The one-argument form always packs the new window.
    return createWnd(wndType,true);
  }
  

  
  public CoreWnd createWnd(String wndType, boolean packit)
      throws InvalidWndTypeXcp,
      WndCreationXcp {
    CoreWndTypeInfo coreWndTypeInfo =
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The window type " + wndType + " is not registered with" +
         " the Core.");
    }

    // Any exception from the type's createWnd is printed and replaced by WndCreationXcp, whose
    // message names only the window type.
    try {
      return coreWndTypeInfo.createWnd(packit);
    }
    catch(Exception e) {
      e.printStackTrace();
      throw new WndCreationXcp
        ("Could not create window of type " + wndType);
    }
  }



  // Asks every handler registered for window close polling on this
  // wnd's container type whether the window can be closed.  If any
  // handler returns Boolean.FALSE the window is kept and false is
  // returned; otherwise the window is destroyed.
  public boolean destroyWnd(CoreWnd wnd) throws InvalidWndXcp {
    
    String windowClassName = wnd.getContainerType();
    Vector polls = (Vector) _pollWindowCloseHash.get(windowClassName);
    // An empty poller Vector, as left by a failed registerForWindowClosePolling, is treated the
    // same as no pollers.
    if( polls != null && polls.isEmpty() == false ) {
        Enumeration enumeration = polls.elements();
        Object[] paramArr = new Object[1];
        // The window is placed once into the shared argument array and passed to every poller.
        paramArr[0] = wnd;
        
        while (enumeration.hasMoreElements()) {
            WndClosePollInfo mipi = (WndClosePollInfo)enumeration.nextElement();
            
            try {
                // first get the object
                Object registeredSubscriber = mipi.getPollHandlerContainer();
                // now check if object 
                Method enableMethod = mipi.getPollHandlerMethod();
                Object returnvalue = enableMethod.invoke(registeredSubscriber, paramArr);
                // Only an actual Boolean.FALSE vetoes; null, non-Boolean results and TRUE all let
                // closing go on. For example, a poller returning the String "no" does not block
                // closing.
                if( returnvalue != null && returnvalue instanceof Boolean ) {
                    Boolean abool = (Boolean) returnvalue;
                    if( abool.booleanValue() == false )     return false;
                }
                
            }
            catch (Exception xcp) {
                // A poller that throws is printed and ignored, so a failing poller never blocks
                // closing.
                xcp.printStackTrace();
            }
        }
    }
    
    //  No registered handler objected, so we can continue.

    String wndType = wnd.getContainerType();

    // The type check comes after polling, so pollers run even when the type turns out to be
    // unregistered and the method then throws.
    CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndXcp
        ("The CoreWnd parameter of window type " + wndType +
         " is not valid.");
    }


    // let the WndType Info object clean up its CoreWnd list
    coreWndTypeInfo.deleteWnd(wnd);
    
    // True only after the type info has removed the window; false is returned only on a veto.
    return true;
  }



  public void 
  registerForPopupEvt(Module module, 
                      String popupType,
                      PopupEvt evt,
                      Object evtHandlerContainer,
                      String methodName,
                      int executionType)
      throws InvalidWndTypeXcp {

    // Popup-level handlers are stored on the PopupTypeInfo and fired by postPopupEvt.
    PopupTypeInfo popupTypeInfo =
                        (PopupTypeInfo)_popupTypes.get(popupType);
    if (popupTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The popup type " + popupType + " is not registered with" +
         " the Core.");
    }
      
    registerForEvt(module, evt, evtHandlerContainer, 
                   methodName, popupTypeInfo.getPopupEvtsHashtable(), 
                   _popupEvtName, executionType);
  }



  
  public CorePopup createPopup(CoreWnd   wnd, 
                               CoreView  view,
                               String    popupType,
                               Component component) {

    // The popup is built before the type is checked, so an unregistered popup type still yields an
    // empty popup after the console message.
    CorePopup popup = new CorePopup(this,wnd,view,popupType,component);

    PopupTypeInfo popupTypeInfo =
      (PopupTypeInfo)_popupTypes.get(popupType);
    
    if(popupTypeInfo == null){
      System.out.println("CoreImp.createPopup - Request to create a CorePopup of type :"
                         + popupType);
      System.out.println("                    - the problem is that this is not a registered popupType.");
    }
    else {
      Enumeration e1;
      
      // Stored popup menus are replayed onto the new popup in the order the type's enumeration
      // gives; each failure is printed and the rest are still added.
      e1=popupTypeInfo.getMenus();
      while(e1.hasMoreElements()){
        MenuInfo mInfo=(MenuInfo)e1.nextElement();
        try{
          popup.addMenu(mInfo.getMenuSpec(),mInfo.getMenuParams());
        }
        catch(Exception xcp){
          System.out.println("Error While adding a menu to a CorePopup.");
          xcp.printStackTrace();
        }
      }

      // Menu items follow after all menus have been added, again continuing past individual
      // failures.
      e1=popupTypeInfo.getMenuItems();
      while(e1.hasMoreElements()){
        MenuItemInfo mInfo=(MenuItemInfo)e1.nextElement();
        try{
          popup.addMenuItem(mInfo.getMenuItemSpec(),mInfo.getMenuItemParams());
        }
        catch(Exception xcp){
          System.out.println("Error While adding a menuitem to a CorePopup.");
          xcp.printStackTrace();
        }
      }
      
      // Enable voters are registered last, once all items of the popup are in place; each voter
      // carries its module, item spec and initial vote.
      e1 = popupTypeInfo.getRegisteredVoters();
      while(e1.hasMoreElements()) {
        RegisteredVoterInfo rViInfo = (RegisteredVoterInfo)e1.nextElement();
        try {
          popup.registerForMenuItemEnableVoting(rViInfo.getModule(), 
                                                rViInfo.getMenuSpec(), 
                                                rViInfo.getInitialVote());
        }
        catch(Exception xcp) {
          System.out.println("Error While registering a module for menuitem enable voting on a CorePopup.");
          xcp.printStackTrace();
        }
      }
    }

    return popup;
  }


  public void createPopup(CoreWnd   wnd, 
                          CoreView  view,
                          String    popupType,
                          Component component,
                          int x,
                          int y) {
    
    // Shows the popup at the x, y position relative to the given component.
    createPopup(wnd, view, popupType, component).
      show(component, x, y);
  }


  public void 
  registerComponentForPopup(CoreWnd wnd,
                            CoreView view, 
                            Component component, 
                            PopupChooser pc) {
    // Each call adds a new listener, so registering one component twice makes both listeners open
    // a popup on one trigger.
    component.addMouseListener(new MyMouseListener(wnd,view,pc));
  }
  




  /**
   * MyMouseListener
   */
  public class MyMouseListener extends MouseAdapter {
    /**
     * The window, view and chooser captured at registration are reused for every mouse event on
     * the component.
     */
    protected CoreWnd   _wnd;
    protected CoreView  _view;
    protected PopupChooser _pc;
     
    public MyMouseListener(CoreWnd wnd, CoreView view, PopupChooser pc) {
      _wnd = wnd;
      _view = view;
      _pc = pc;
    }
       
    /**
     * Both press and release are checked because Swing reports the popup trigger on press on some
     * platforms and on release on others; isPopupTrigger keeps only the real one.
     */
    public void mousePressed(MouseEvent e) {
      checkPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      checkPopup(e);
    }

    public void checkPopup(MouseEvent e) {
      if(!e.isPopupTrigger()) return;
      Component component = e.getComponent();
      // The chooser picks the popup type per click, so one component can show different popups
      // depending on state; an unregistered type gives an empty popup.
      String popupType = _pc.getPopupType(_wnd, _view, component);
      createPopup(_wnd,_view,popupType,component,e.getX(),e.getY());
    }
  }



  public void registerViewType(String wndType, String viewType) 
      throws InvalidWndTypeXcp, InvalidViewTypeXcp {

    // All _db.on branches are diagnostic output only, and _db is constructed with false.
    if (_db.on()) {
      System.out.println("registerViewType: searching for window type " +
                         wndType);
    }

    CoreWndTypeInfo coreWndTypeInfo =
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("The window type " + wndType + " is not registered with" +
         " the Core.");
    }

    // A nonzero result from addViewType is reported as an already existing view type.
    int result = coreWndTypeInfo.addViewType(viewType);
    if (result != 0) {
      throw new InvalidViewTypeXcp
        ("ViewType " + viewType + " already exists.");
    }
  }



  public void registerForApplicationMenuItemEvt(Module module,
                                                String menuItemSpec,
                                                MenuItemEvt evt,
                                                Object evtHandlerContainer,
                                                String methodName,
                                                int executionType)
        throws InvalidMenuItemXcp, InvalidWndTypeXcp, InvalidWndXcp {
    
    // The item must already be an application menu item under exactly this spelling.
    MenuItemInfo menuItemInfo =
      (MenuItemInfo)_applicationMenuItemContainers.get(menuItemSpec);

    if (menuItemInfo == null) {
      throw new InvalidMenuItemXcp
        ("The menu item " + menuItemSpec +       
         " has not been added as an application menu item.");
    }
    
    //==========================================================================
    // Now let's just cycle thru all the wndTypes and register the handler
    // for this menu item with each of them.
    //==========================================================================
    Enumeration e = _wndTypes.elements();
    // Registers one handler per window type; an exception from one type ends the loop, leaving the
    // types already done registered.
    while (e.hasMoreElements()) {
      CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
      registerForWndMenuItemEvt(module, wndTypeInfo.getWndType(), 
                                menuItemSpec, evt, evtHandlerContainer, 
                                methodName, executionType);
    }
  }
  

  
  public void registerForDataStructEvt(Module module, 
                                       String dsType,
                                       DataStructEvt evt, 
                                       Object evtHandlerContainer,
                                       String methodName,
                                       int executionType)
      throws InvalidDSTypeXcp {

    // Data-structure handlers live in the DSContainer of the type; the type must be registered
    // with registerDSType first.
    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    if (container == null) {
      throw new InvalidDSTypeXcp
        ("Data structure " + dsType + " does not exist.");
    }

    registerForEvt(module, evt, evtHandlerContainer, methodName,
                   container.getDSEvtsHashtable(), _dsEvtName,
                   executionType);
  }
  
  

  /**
   * Returns class names, not getName values; with no modules it returns null rather than an empty
   * array.
   */
  public String[] getModuleList() {
    if (_moduleList.size() == 0) {
      return null;
    }
    
    int count = _moduleList.size();
    String[] moduleNames = new String[count];
    for (int i = 0; i < count; i++) {
      moduleNames[i] = ((Module)_moduleList.elementAt(i)).getClass().getName();
    }

    return moduleNames;
  }
  


  /**
   * Matches the argument case-insensitively against each module's class name, not its getName
   * value, so a lookup by display name only works if that name equals the class name.
   */
  public Module getModule(String name) 
      throws InvalidModuleNameXcp {

    int count = _moduleList.size();
    
    // With no modules the lookup fails at once with InvalidModuleNameXcp, the same outcome as no
    // match.
    if (count == 0) {
      throw new  InvalidModuleNameXcp
        ("The module with name " + name + " does not exist.");
    }
    
    for (int i = 0 ; i < count; i++) {
      Module m = (Module)_moduleList.elementAt(i);
      if (name.equalsIgnoreCase((m.getClass().getName()))) {
        return m;
      }
    }
    throw new  InvalidModuleNameXcp
        ("Cannot find any module with the name " + name);
  }
  




  /**
   * registerInterceptorForModuleEvt
   * The registrant must be sure to not swallow the ModuleEvt, or else
   * event based module communications will stop!
   */
  public void registerInterceptorForModuleEvt(Module module, 
                              ModuleEvt evt, 
                              Object evtHandlerContainer,
                              String methodName,
                              int executionType) {

    if (_db.on()) {

      System.out.println("registerInterceptorForEvt event == " + 
                       evt.getClass().getName());
    }
    // Interceptors for module events go into the family table _moduleEvts; postEvtToModule stops
    // collecting handlers after the first interceptor it meets.
    registerInterceptorForEvt(module, evt, evtHandlerContainer, methodName,
                   _moduleEvts, _moduleEvtName, executionType);
  }


  /**
   * registerForModuleEvt
   * The registrant must be sure to not swallow the ModuleEvt, or else
   * event based module communications will stop!
   */
  public void registerForModuleEvt(Module module, 
                              ModuleEvt evt, 
                              Object evtHandlerContainer,
                              String methodName,
                              int executionType) {

    if (_db.on()) {

      System.out.println("registerForModuleEvt event == " + 
                       evt.getClass().getName());
    }
    // Ordinary module-event handlers share _moduleEvts with interceptors and are collected in
    // chain order.
    registerForEvt(module, evt, evtHandlerContainer, methodName,
                   _moduleEvts, _moduleEvtName, executionType);
  }



  private void 
  registerInterceptorForEvt(Module module, 
              BaseEvt evt, 
              Object evtHandlerContainer,
              String methodName,
              Hashtable evtHashTable,
              String baseEvtName,
              int executionType) {

    if (_db.on()) {
      System.out.println("registerForEvt event == " + 
                       evt.getClass().getName());
      System.out.println("hashtable == " + evtHashTable);
    }

    // Finds or creates the chain node for the event's class, so registering for a new subclass
    // adds nodes up to the first known ancestor.
    EvtHierarchy evtHierarchy = getHierarchyForEvt(evt, evtHashTable, 
                                            baseEvtName);
    EvtHandlerInfo evtInterceptorInfo;
    try {
      // EvtInterceptorInfo is an EvtHandlerInfo; the posting code tells the two apart only with
      // instanceof.
      evtInterceptorInfo = new EvtInterceptorInfo(module, 
                                                  evtHandlerContainer,
                                                  methodName,
                                                  executionType);

      // Any failure while building or adding the interceptor is printed and rethrown as the
      // unchecked IllegalArgumentException.
      evtHierarchy.addInterceptorInfo(evtInterceptorInfo); 
    } catch(Exception ex) {
      ex.printStackTrace();
      throw new IllegalArgumentException("Cannot register interceptor " + methodName +
                                         ": " + ex);
    }
  }

  private void 
  registerForEvt(Module module, 
              BaseEvt evt, 
              Object evtHandlerContainer,
              String methodName,
              Hashtable evtHashTable,
              String baseEvtName,
              int executionType) {

    if (_db.on()) {
      System.out.println("registerForEvt event == " + 
                       evt.getClass().getName());
      System.out.println("hashtable == " + evtHashTable);
    }

    // The event object is used only for its class; the handler attaches to that class's node, so
    // it sees that class and all its subclasses.
    EvtHierarchy evtHierarchy = getHierarchyForEvt(evt, evtHashTable, 
                                            baseEvtName);
    EvtHandlerInfo evtHandlerInfo;
    try {
      // Execution type is stored with the handler and decides threading and waiting in
      // executeEvtHandlers.
      evtHandlerInfo = new EvtHandlerInfo(module, 
                                          evtHandlerContainer,
                                          methodName,
                                          executionType);

      evtHierarchy.addEvtHandlerInfo(evtHandlerInfo); 
    }
    catch(Exception ex) {
      // Failures become the unchecked IllegalArgumentException, which callers declaring only
      // checked exceptions do not list.
      ex.printStackTrace();
      throw new IllegalArgumentException("Cannot register handler " + methodName +
                                         ": " + ex);
    }
  }



  private void 
  unregisterForEvt(BaseEvt evt, 
                   Object evtHandlerContainer,
                   String methodName,
                   Hashtable evtHashTable,
                   String baseEvtName) 
      throws InvalidEvtHandlerXcp, InvalidEvtXcp {


    if (_db.on()) {
      System.out.println("unregisterForEvt event == " + 
                       evt.getClass().getName() +
                       " hashtable == " + 
                       evtHashTable);
    }

    // The lookup never creates nodes, so unregistering cannot grow the table; a null result means
    // nothing was ever registered for this exact class in this table.
    EvtHierarchy evtHierarchy = checkHierarchyForEvt(evt, evtHashTable,
                                                     baseEvtName);
    
    if (evtHierarchy == null) {
      throw new InvalidEvtXcp
        ("No event handler has ever been registered for event " + evt);
    }

    // Removal matches by handler container and method name, so the same method registered on a
    // different container stays registered.
    evtHierarchy.removeEvtHandlerInfo(evtHandlerContainer, methodName);
  }



  public void unregisterForModuleEvt(ModuleEvt evt,
                                     Object  evtHandlerContainer,
                                     String  methodName)
      throws InvalidEvtHandlerXcp, InvalidModuleEvtXcp {
    
    try {
      // The generic InvalidEvtXcp is converted to the module-specific InvalidModuleEvtXcp for
      // callers.
      unregisterForEvt(evt, evtHandlerContainer, methodName, 
                       _moduleEvts, _moduleEvtName);
    }
    catch (InvalidEvtXcp xcp) {
      throw new InvalidModuleEvtXcp
        ("moduleEvt " + evt + "does not exist.");
    }
  }
  
  

  
  
  
  
  
   //=========================================================================
  // Core C message handling methods
  //=========================================================================
  
  
  public boolean terminate() {
    
    // With no modules the method skips straight to exiting.
    if (_moduleList.size() > 0) {
      int count = _moduleList.size();
      Module currentModule = null;

      // First, ask each Module if it is OK to terminate.
      // If all say yes, then allow termination to proceed.
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        // A single false from okToTerminate cancels termination before any cleanup runs, and false
        // is returned.
        if (currentModule.okToTerminate() == false) {
          System.out.println("Core::terminate: will not terminate because the " +
                             " module [" +
                             currentModule.getClass().getName() + 
                             "] returned false from okToTerminate().");
          return false;
        }
      }
      System.out.println("Core::terminate: You should eventually see a " +
                         "message saying that we are exiting.");
      
      // All the modules signed off on their okToTerminate's, so we will exit.
      // Let's begin calling their cleanup methods, with preliminary first.
      for (int i = 0; i < count; i++) {
        // Every module's preliminaryCleanup completes before any finalCleanup starts; an exception
        // in one module is printed and does not stop the others.
        try {
          currentModule = (Module)_moduleList.elementAt(i);
          System.out.println("Core::terminate: Calling " + 
                             currentModule.getClass().getName() +
                             ".preliminaryCleanup()");
          currentModule.preliminaryCleanup();
          System.out.println("Core::terminate: " + 
                             currentModule.getClass().getName() +
                             ".preliminaryCleanup() + returned.");
        }
        catch(Exception ex) {ex.printStackTrace();}
      }
      // Second pass in the same registration order, each failure printed and skipped.
      for (int i = 0; i < count; i++) {
        try {
          currentModule = (Module)_moduleList.elementAt(i);
          System.out.println("Core::terminate: Calling " + 
                             currentModule.getClass().getName() +
                             ".finalCleanup()");
          currentModule.finalCleanup();
          System.out.println("Core::terminate: " + 
                             currentModule.getClass().getName() +
                             ".finalCleanup() + returned.");
        }
        catch(Exception ex) {ex.printStackTrace();}
      }
    }
    
    System.out.println("Core::terminate: will try to exit now.");
    // Exiting is reached only after all modules agreed to terminate or when there are no modules
    // at all.
    Exiting.exitWithMessage("CoreImp::Core.terminate: exiting.");
    return true;
  }



  /**
   * Posts the event to the handlers of all modules.
   */
  public void postModuleEvt(ModuleEvt moduleEvt) throws EvtHandlersFailedXcp, InvalidParameterXcp {
    // a null module means no module filtering
    postModuleEvtToModule(null, moduleEvt);
  }
  


  /**
   * All registered interceptors are bypassed as a direct consequence
   * of post evt "BypassInterceptors"
   */
  public void postModuleEvtBypassInterceptors(ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp {
    // A null module means no filtering by module; interceptors are skipped entirely.
    postModuleEvtToModuleBypassInterceptors(null, evt);
  }



  /**
   * All registered interceptors are bypassed as a direct consequence
   * of post evt "BypassInterceptors"
   */
  public void postModuleEvtToModuleBypassInterceptors(Module module, ModuleEvt moduleEvt) 
          throws EvtHandlersFailedXcp, InvalidParameterXcp {
    // When tracing is on, the event is shown in the event display before handlers run, even if
    // none are registered.
    if (_eventDisp!=null) {
        _eventDisp.printModuleEvt(moduleEvt);
    }
    // _moduleEvtName and _moduleEvts is used to filter for ModuleEvt basetypes only...
    postEvtToModuleBypassInterceptors(module, moduleEvt, _moduleEvts, _moduleEvtName);
  }
  


  /**
   * If an interceptor has registered for the event, handler collection
   * stops at the interceptor and later handlers are ignored.
   */
  public void postModuleEvtToModule(Module module, ModuleEvt moduleEvt) 
          throws EvtHandlersFailedXcp, InvalidParameterXcp {
    // Same trace step, then the interceptor-aware posting path.
    if (_eventDisp!=null) {
        _eventDisp.printModuleEvt(moduleEvt);
    }
    // _moduleEvtName and _moduleEvts is used to filter for ModuleEvt basetypes only...
    postEvtToModule(module, moduleEvt, _moduleEvts, _moduleEvtName);
  }
  

  

  public void postEvtToModuleBypassInterceptors(Module module, BaseEvt evt, 
                     Hashtable evtHashTable, String baseEvtName) 
      throws EvtHandlersFailedXcp, InvalidParameterXcp {
    
    // A null table means nothing to post to, and the method returns quietly.
    if (evtHashTable == null) return;

    Vector evtHandlers = null;

    if (_db.on()) {

      System.out.println("postEvtToModule: BaseEvt == " + 
                       evt.getClass().getName());
    }
    // Posting an event class not seen before creates its chain nodes, just as registration does.
    EvtHierarchy evtHierarchy = 
          getHierarchyForEvt(evt, evtHashTable, baseEvtName);

    if (_db.on()) {
      System.out.println("postEvtToModule: going thru list of evt handlers");
      System.out.println("evtHierarchy = " + evtHierarchy);
    }

    int i = 0;
    int j;
    EvtHandlerInfo evtHandlerInfo = null;
    Vector evtHandlerList = null;
    // Walks from the event's own class node up to the family top nodes, so handlers for more
    // specific classes are collected before those for their ancestors.
    while (evtHierarchy != null) {
      if (_db.on()) {
        i++;
        System.out.println("EvtHierarchy index " + i);  
      }
            
      evtHandlerList = evtHierarchy.getEvtHandlerList();
      j = 0;
      int size = evtHandlerList.size();
      for( int q=0; q < size; q++ ) {
        evtHandlerInfo = (EvtHandlerInfo)evtHandlerList.elementAt(q);

        // catch when target module specified only
        if(evtHandlerInfo instanceof EvtInterceptorInfo) continue;
        // When a module is given, only handlers registered by that exact Module instance are kept.
        if( module != null && module != evtHandlerInfo.getModule() ) continue;
        
        if (_db.on()) {
          j++;
          System.out.println("EvtHandlerInfo index " + j);  
        }
        
        // Collects EvtHandlerInfo.clone results rather than the registered objects, and builds the
        // list before any handler runs.
        EvtHandlerInfo ehi = (EvtHandlerInfo)evtHandlerInfo.clone();
        if( evtHandlers == null ) {
          evtHandlers = new Vector();
        }
        evtHandlers.addElement(ehi);
      }

      evtHierarchy = evtHierarchy.getNext();
    }

    // No matching handler leaves evtHandlers null, and then nothing runs and nothing is thrown.
    if(evtHandlers!=null) executeEvtHandlers(evtHandlers, evt);
  }
 
  
 
  public void postEvtToModule(Module module, BaseEvt evt, 
                     Hashtable evtHashTable, String baseEvtName) 
      throws EvtHandlersFailedXcp, InvalidParameterXcp {
    
    String prefix = "CoreImp::postEvtToModule: ";
    // A null table ends the post at once; postViewEvt and the other per-window posts pass tables
    // fetched from type and instance infos.
    if (evtHashTable == null) return;

    Vector evtHandlers = null;

    if (_db.on()) {

      System.out.println("postEvtToModule: BaseEvt == " + 
                       evt.getClass().getName());
    }
    EvtHierarchy evtHierarchy = 
          getHierarchyForEvt(evt, evtHashTable, baseEvtName);

    if (_db.on()) {
      System.out.println("postEvtToModule: going thru list of evt handlers");
      System.out.println("evtHierarchy = " + evtHierarchy);
    }

    int i = 0;
    int j;
    EvtHandlerInfo evtHandlerInfo = null;
    Vector evtHandlerList = null;
    boolean foundEvtInterceptorInfo = false;
    while ((evtHierarchy != null) && !foundEvtInterceptorInfo) {
      if (_db.on()) {
        i++;
        System.out.println("EvtHierarchy index " + i);  
      }
            
      evtHandlerList = evtHierarchy.getEvtHandlerList();
      j = 0;
      Enumeration e = evtHandlerList.elements();
      while ((e.hasMoreElements()) && !foundEvtInterceptorInfo) {
        evtHandlerInfo = (EvtHandlerInfo)e.nextElement();

        // catch when target module specified only
        if( 
           (module == null) || 
           (module == evtHandlerInfo.getModule()) 
          ) {
        }
        else {
          continue;
        }

        if (_db.on()) {
          j++;
          System.out.println("EvtHandlerInfo index " + j);  
        }

        // Marks the stop but still clones and queues this entry, so the interceptor receives the
        // event.
        foundEvtInterceptorInfo = evtHandlerInfo instanceof EvtInterceptorInfo;
        EvtHandlerInfo ehi = (EvtHandlerInfo)evtHandlerInfo.clone();
        if( evtHandlers == null ) {
          evtHandlers = new Vector();
        }
        evtHandlers.addElement(ehi);
      }

      evtHierarchy = evtHierarchy.getNext();
    }

    if (foundEvtInterceptorInfo) {
      if (_db.on())
        System.out.println(prefix + 
                           "Found an interceptor. " +
                           "The size of the evt handler queue is " + 
                           evtHandlers.size());
    }

    // All collected handlers run only after collection ends; none run while the chain is still
    // being walked.
    if(evtHandlers!=null) executeEvtHandlers(evtHandlers, evt);
  }


  private void executeEvtHandlers(Vector evtHandlers, BaseEvt evt) 
      throws EvtHandlersFailedXcp {
    
    // Handlers run in collection order; an exception from one is recorded and the rest still run.
    evtHandlers.trimToSize();
    
    Enumeration e = evtHandlers.elements();
    Vector evtExecutionExceptions = new Vector(1);
    
    EvtHandlerInfo evtHandlerInfo;
    int executionType;
    // One argument array holding the event is reused for every synchronous invocation, so each
    // handler method takes exactly one parameter compatible with the event.
    Object[] paramArr =new Object[1];
    paramArr[0] = evt;
    
    while (e.hasMoreElements()) {
      evtHandlerInfo = (EvtHandlerInfo)e.nextElement();
      executionType = evtHandlerInfo.getExecutionType();
      // The current thread is tested once per handler and decides whether a Swing-bound handler
      // can run inline.
      boolean isEDT = SwingUtilities.isEventDispatchThread();

      //---------------------------------------------------------------
      // Flag 0x10: run off the Swing thread
      //---------------------------------------------------------------
      if( (executionType & 0x10) != 0 ) {
        
        // With flag 0x10, a no-wait flag or a post from the Swing thread sends the handler to the
        // pool. For example, type 0x10 posted from the Swing thread still goes to the pool, so
        // that thread never runs it.
        if( ( (executionType & 2) != 0 ) ||
            isEDT ) {
          Runnable handlerShell = new EvtHandlerRunnable(
              evtHandlerInfo.getEvtHandlerContainer(),
              evtHandlerInfo.getEvtHandlerMethod(),
              evt);
          // Pooled handlers run later; the poster neither waits for them nor sees their
          // exceptions, which EvtHandlerRunnable prints.
          _asyncThreadPool.execute(handlerShell);
          continue;
        }

        // already off the Swing thread and waiting is wanted: invoke here
        try {
          Object registeredSubscriber = 
              evtHandlerInfo.getEvtHandlerContainer();
          Method enableMethod = evtHandlerInfo.getEvtHandlerMethod();
          // Off the Swing thread without the no-wait flag, the handler runs right here, and its
          // exceptions are collected for EvtHandlersFailedXcp.
          enableMethod.invoke(registeredSubscriber, paramArr);
        }
        catch (InvocationTargetException xcp) {
          evtExecutionExceptions.addElement(xcp.getTargetException());
        }
        catch (Exception xcp) {
          evtExecutionExceptions.addElement(xcp);
        }

        // Flag 0x10 is tested first, so a type such as 0x18 follows these rules and its 8 bit is
        // ignored.
        continue;
      }
      
      //---------------------------------------------------------------
      // Flag 8: run on the Swing thread
      //---------------------------------------------------------------
      if ((executionType & 8) != 0) {
        
        // flag 2: don't wait for the handler
        if ((executionType & 2) != 0) {
          // With flags 8 and 2 the handler is queued on the Swing thread and the poster does not
          // wait; exceptions are printed inside EvtHandlerRunnable.
          SwingUtilities.invokeLater
              (new EvtHandlerRunnable
               (evtHandlerInfo.getEvtHandlerContainer(),
                evtHandlerInfo.getEvtHandlerMethod(),
                evt));
        }
        else {
          try {
            // not on the Swing thread: post on it and wait for completion
            if (!isEDT) {
              // invokeAndWait blocks until the handler has run on the Swing thread. Handler
              // exceptions are already caught and printed by EvtHandlerRunnable, so they are not
              // added to the collected failures.
              SwingUtilities.invokeAndWait
                  (new EvtHandlerRunnable
                   (evtHandlerInfo.getEvtHandlerContainer(),
                    evtHandlerInfo.getEvtHandlerMethod(),
                    evt));
            } 
            else {
              // already on the Swing thread, run at once
              long startTime = 0;
              long endTime = 0;
              
              if( _db.on() ) {
                System.out.println("CoreImp::executeEvtHandlers: " +
                                   "Running synchronously on a Swing thread.");
                startTime = System.currentTimeMillis();
              }
              Runnable handlerShell = new EvtHandlerRunnable(
                    evtHandlerInfo.getEvtHandlerContainer(),
                    evtHandlerInfo.getEvtHandlerMethod(),
                    evt);
              // Already on the Swing thread, the handler runs inline; invokeAndWait is not used
              // because it throws when called from that thread.
              handlerShell.run();
              if( _db.on() ) {
                endTime = System.currentTimeMillis();
                
                System.out.println("CoreImp::executeEvtHandlers: " +
                                   "Operation took " +
                                   (endTime-startTime) + " ms.");
              }
              
            }
          }
          catch(InvocationTargetException xcp) {
            evtExecutionExceptions.addElement(xcp.getTargetException());
          }
          catch(Exception xcp) {
            evtExecutionExceptions.addElement(xcp);
          }
        }
        
        continue;
      }
      
      // no thread preference: flag 2 means fire and forget on the pool
      if ((executionType & 2) != 0) {
        // No thread flag but the no-wait flag: the handler goes to the shared pool, and the poster
        // continues at once.
        Runnable handlerShell = new EvtHandlerRunnable(
              evtHandlerInfo.getEvtHandlerContainer(),
              evtHandlerInfo.getEvtHandlerMethod(),
              evt);
        _asyncThreadPool.execute(handlerShell);
        continue;
      } 
      else {
        // simple, standard, synchronous, same thread event post
        try {
          long startTime = 0;
          long endTime = 0;
          if( _db.on() && isEDT ) {
            System.out.println("CoreImp::executeEvtHandlers: " +
                               "Running synchronously on a Swing thread.");
            startTime = System.currentTimeMillis();
          }
          
          
          Object registeredSubscriber = 
              evtHandlerInfo.getEvtHandlerContainer();
          Method enableMethod = evtHandlerInfo.getEvtHandlerMethod();
          // Plain synchronous case: runs on the posting thread, and any exception, unwrapped from
          // InvocationTargetException, is collected.
          enableMethod.invoke(registeredSubscriber, paramArr);
          if( _db.on() && isEDT ) {
            endTime = System.currentTimeMillis();
            
            System.out.println("CoreImp::executeEvtHandlers: " +
                               "Operation took " +
                               (endTime-startTime) + " ms.");
          }
          
        }
        catch(InvocationTargetException xcp) {
          evtExecutionExceptions.addElement(xcp.getTargetException());        
        }
        catch(Exception xcp) {
          evtExecutionExceptions.addElement(xcp);
        }
        
        
      }
    }
    // Collected failures from all synchronous handlers are reported together after every handler
    // has been tried.
    if (evtExecutionExceptions.size() > 0) {
      throw new EvtHandlersFailedXcp
        (evtExecutionExceptions);
    }
  }
  


  /**
   * getHierarchyForEvt
   */
  private synchronized EvtHierarchy getHierarchyForEvt(
                           BaseEvt evt, 
                           Hashtable evtHashTable, 
                           String baseEvtName) {

    // Returns the node for the event's class, creating and linking nodes for the class and each
    // superclass up to the first one already known. For example, the first post of MyEvt extends
    // FooEvt extends ModuleEvt adds MyEvt and FooEvt to the table and links MyEvt to FooEvt to the
    // shared ModuleEvt top node; later posts find MyEvt directly.
    EvtHierarchy evtHierarchy, endNode, tmpHierarchy, previousHierarchy;
    Class evtClass = null;
    String evtName = null;


    // This case occurs when the base event of this family is posted.
    evtClass = evt.getClass();
    evtName = evtClass.getName();
    // The family's base class itself always maps to the shared top node in _hierarchyHash, never
    // to a per-table node. Handlers registered for the base class therefore sit on one node that
    // every table's chains for that family end in.
    if (evtName.equals(baseEvtName)) {
      return (EvtHierarchy)_hierarchyHash.get(baseEvtName);
    }
    
    // Try to fetch the hierarchy previously associated with this
    // event.
    evtHierarchy = (EvtHierarchy)evtHashTable.get(evtName);
 
    // If found, it is already linked up to the base of the family.
    if (evtHierarchy != null) {
      return evtHierarchy;
    }

    // Otherwise we need to create a hierarchy from this event's name
    // up to the first superclass that already has one.
    previousHierarchy = tmpHierarchy = endNode = null;
    // The loop only exits when a superclass matches the family base name or an existing node, so
    // the event's class must descend from the class named by baseEvtName.
    while (true) {
      
      evtHierarchy = new EvtHierarchy(evtName);
      // Each new node is stored before linking, so a later lookup finds it even for an
      // intermediate class never posted directly.
      evtHashTable.put(evtName, evtHierarchy);
      if (tmpHierarchy == null) {
        endNode = evtHierarchy;
      } else {
        // Links the previously created, more specific node to this one, keeping the chain ordered
        // from subclass to superclass.
        tmpHierarchy.setNext(evtHierarchy);
      }

      tmpHierarchy = evtHierarchy;

      // Now move up to the next, superclass in the inheritince "tree".
      evtClass = evtClass.getSuperclass();
      evtName = evtClass.getName(); 

      // Reaching the family base switches to the shared top node, which already links to CoreEvt
      // or BaseEvt nodes as built in buildPreExistingHierarchies.
      if (evtName.equals(baseEvtName)) {
	evtHierarchy = (EvtHierarchy)_hierarchyHash.get(baseEvtName);
      } else {
	evtHierarchy = (EvtHierarchy)evtHashTable.get(evtName);
      }
      
      if (evtHierarchy != null) {
	tmpHierarchy.setNext(evtHierarchy);
	
        if (_db.on()) {
          tmpHierarchy = endNode;
          System.out.println("The list now contains:");
          while (tmpHierarchy != null) {
            System.out.println("        " + tmpHierarchy.getEvtName());
            tmpHierarchy = tmpHierarchy.getNext();
          }
        }
	// The first created node, for the event's own class, is returned as the head of the chain.
	return endNode;
      }
    }
  }



  private EvtHierarchy checkHierarchyForEvt(BaseEvt evt, Hashtable evtHashtable, 
                                   String baseEvtName) {
    EvtHierarchy evtHierarchy = null;
    Class evtClass = null;
    String evtName = null;

    evtClass = evt.getClass();
    evtName = evtClass.getName();
    
    // Unlike getHierarchyForEvt, the base-name test ignores case; the table lookup below still
    // uses the exact class name.
    if (evtName.equalsIgnoreCase(baseEvtName)) {
      return (EvtHierarchy)_hierarchyHash.get(baseEvtName);
    }

    
    if (_db.on())
      System.out.println("checkHierarchyForEvt: event == " + evtName);

    // Only an exact class-name hit is returned; no superclass nodes are searched or created.
    evtHierarchy = (EvtHierarchy)evtHashtable.get(evtName);
    
    return evtHierarchy;
  }
  



  public void postDataStructEvt(DataStructEvt evt) {
    if (_eventDisp!=null) {
        _eventDisp.printEvt(evt);
    }
    // The data-structure type travels in the event itself; it must be registered, because the
    // container is used without a null check.
    String dsType = evt._dsType;
    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    Hashtable evtHashtable = container.getDSEvtsHashtable();
    Hashtable dsEvtsHashtable = container.getDSEvtsHashtable();
    
    // Handler failures from EvtHandlersFailedXcp are printed and not passed to the code that
    // posted the event.
    try {
      postEvtToModule(null, evt, dsEvtsHashtable, _dsEvtName);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }


  
  public void postWndMenuItemEvt(CoreWnd wnd, String menuItemSpec, 
                                 MenuItemEvt evt) throws InvalidWndXcp {
    
    Hashtable hashTable = null;
    if (_eventDisp!=null) {
        _eventDisp.printEvt(evt);
    }

    String wndType = wnd.getContainerType();
    CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);

    if (coreWndTypeInfo == null) {
      throw new InvalidWndXcp
        ( "coreWnd " + wnd + " doesn't exist for  WndType " + wndType);
    }
    

    // First try at the WndType information.
    hashTable = coreWndTypeInfo.getMenuItemEvtsHashtable(menuItemSpec);
    // The window type's handlers for this item run first, then the window instance's handlers, so
    // a handler registered at both levels runs twice.
    if (hashTable != null) {
      try {
        postEvtToModule(null, evt, hashTable, _menuItemEvtName);
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }

    // Then try at the Window instance level.
    WndInstInfo wndInstInfo = coreWndTypeInfo.getWndInstInfo(wnd);

    // A window unknown to its type still had its type-level handlers run; only the instance
    // posting is skipped.
    if (wndInstInfo == null) {
      return;
    }
      
    hashTable = wndInstInfo.getMenuItemEvtsHashtable(menuItemSpec);

    if (hashTable != null) {
      try {
        postEvtToModule(null, evt, hashTable, _menuItemEvtName);
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }



  public void postPopupMenuItemEvt(CorePopup popup, String menuItemSpec, 
                                 MenuItemEvt evt) throws InvalidWndXcp {
                                   
    Hashtable hashTable = null;
    if (_eventDisp!=null) {
        _eventDisp.printEvt(evt);
    }
    


    String wndType = popup.getContainerType();
    // The popup's container type is looked up among popup types, not window types.
    PopupTypeInfo popupTypeInfo = (PopupTypeInfo)_popupTypes.get(wndType);

    if (popupTypeInfo == null) {
      throw new InvalidWndXcp
        ( "corePopup " + popup + " doesn't exist for popup type " + wndType);
    }
    
    // Only popup-type handlers exist for popup items; there is no per-popup instance level.
    hashTable = popupTypeInfo.getMenuItemEvtsHashtable(menuItemSpec);
    if (hashTable != null) {
      try {
        postEvtToModule(null, evt, hashTable, _menuItemEvtName);
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }

  }
  



  public void postViewEvt(CoreWnd wnd, CoreView view, ViewEvt evt) {
    
    Hashtable hashTable = null;
    if (_eventDisp!=null) {
        _eventDisp.printEvt(evt);
    }

    String wndType = wnd.getContainerType();
    String viewType = view.getViewType();
    CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
    // The window type and its view type must both be registered, since neither lookup result is
    // null-checked.
    hashTable = coreWndTypeInfo.getViewTypeInfo(viewType).getViewEvtsHashtable();
    
    try {
      // First posting: handlers registered for the view type on the whole window type.
      postEvtToModule(null, evt, hashTable, _viewEvtName);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    
    WndInstInfo wndInstInfo = coreWndTypeInfo.getWndInstInfo(wnd);
    if (wndInstInfo == null) {
      return;
    }
    
    if (wndInstInfo == null) {
      return;
    }
      
    // Second posting: handlers registered for this view type on this window only, present once a
    // per-window registration created it.
    ViewTypeInfo viewTypeInfo = wndInstInfo.getViewTypeInfo(viewType);  
    if (viewTypeInfo != null) {
      hashTable = viewTypeInfo.getViewEvtsHashtable();
      try {
        postEvtToModule(null, evt, hashTable, _viewEvtName);
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
    
    // Third posting: handlers registered for this exact view; all three levels run in this order
    // for one event.
    ViewInstInfo viewInstInfo = wndInstInfo.getViewInstInfo(view);
    if (viewInstInfo != null) {
      hashTable = viewInstInfo.getViewEvtsHashtable();
      try {
        postEvtToModule(null, evt, hashTable, _viewEvtName); 
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }




  
  public void postWndEvt(CoreWnd wnd, WndEvt evt) {
    
    Hashtable hashTable = null;
    if (_eventDisp!=null) {
        _eventDisp.printEvt(evt);
    }

    String wndType = wnd.getContainerType();
    CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
    // Events for windows of unregistered types are dropped silently.
    if (coreWndTypeInfo == null) {
      return;
    }

    hashTable = coreWndTypeInfo.getWndEvtsHashtable();
    try {
      // Type-level handlers run first; their failures are printed and do not stop the
      // instance-level posting.
      postEvtToModule(null, evt, hashTable, _wndEvtName);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    
    WndInstInfo wndInstInfo = coreWndTypeInfo.getWndInstInfo(wnd);
    if (wndInstInfo == null) {
      return;
    }

    // Instance-level handlers then run for this window only.
    hashTable = wndInstInfo.getWndEvtsHashtable();
    try {
      postEvtToModule(null, evt, hashTable, _wndEvtName);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }




  public void postPopupEvt(CorePopup popup, PopupEvt evt) {
    
    Hashtable hashTable = null;
    if (_eventDisp!=null) {
        _eventDisp.printEvt(evt);
    }

    // Popup events use only the popup type's table; an unregistered type drops the event silently.
    String wndType = popup.getContainerType();
    PopupTypeInfo popupTypeInfo = (PopupTypeInfo)_popupTypes.get(wndType);
    if (popupTypeInfo == null) {
      return;
    }

    hashTable = popupTypeInfo.getPopupEvtsHashtable();
    try {
      postEvtToModule(null, evt, hashTable, _popupEvtName);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    
  }



  /**
   * This is called after all the CoreWnd classes have been registered.
   * For each class, its static getStaticWndType method gives the window
   * type, and its static registerViewTypes method is then called with
   * this Core.
   */
  public void finalizeWndClassRegistration() {

    // Processes the window classes in the order addCoreWndClass received them.
    _coreWndList.trimToSize();
    Enumeration coreWndClassEnum = _coreWndList.elements();
    
    if (coreWndClassEnum.hasMoreElements()) {
      Method method = null;

      // Cache the method invocation array
      Object[] coreWndTypeInfoInv = new Object[1];
      // One reused argument array passes this Core to every registerViewTypes call.
      coreWndTypeInfoInv[0] = (Core)this;
           
      while (coreWndClassEnum.hasMoreElements()) {
        try {

          // Call the getStaticWndType method to fetch the window type.
          Class clazz = (Class)coreWndClassEnum.nextElement();
          method = clazz.getMethod("getStaticWndType", (Class[]) null);
          Object nullObject = null;
          // A null receiver works only for a static method, so getStaticWndType must be a public
          // static method taking no arguments.
          String wndType = (String) method.invoke(nullObject, (Object[]) null);

          if (_db.on()) {
            String msg = "getStaticWndType returned " + wndType + ".\n" +
              wndType + " subclasses CoreWnd " +
              " so we add this class to the hashtable of core windows.";
            System.out.println(msg);
          }

           // register the window type with the Core
           CoreWndTypeInfo info = new CoreWndTypeInfo(wndType,clazz,this);
           // The type is stored before registerViewTypes runs, because that callback calls
           // registerViewType, which looks the type up in _wndTypes.
           _wndTypes.put(wndType,info); // cache  in the Core, proper

           // call the method to make sure that view types were properly registered
           // This method accesses the information in the CoreWndTypeInfo
           // entry we just put there (above).
           Class callback = Class.forName("core.base.Core");
           Class[] coreWndTypeInfoParam = null;
           coreWndTypeInfoParam = new Class[1];
           coreWndTypeInfoParam[0] = callback;
           method = clazz.getMethod("registerViewTypes",coreWndTypeInfoParam);
           method.invoke(null, coreWndTypeInfoInv);

        }
        catch (Exception xcp) {
          xcp.printStackTrace();
          continue;
        }
      }
    }
    if (_db.on()) {
      Enumeration values = _wndTypes.elements();
      Enumeration keys = _wndTypes.keys();
    
      if (values.hasMoreElements()) {
        System.out.println("The window types in the hashtable are: ");
        while (values.hasMoreElements()) {
          String msg = "        " + keys.nextElement() + " from " + 
                    values.nextElement();
          System.out.println(msg);
        }
      }
    }
  }



  /** Exceptions noted while Modules are initialized; reported
   * by instantiateModules.
   */
  private Vector _initializationXcps = new Vector();   
  
  
  /** return the Vector of Module Init Exceptions to the caller
   */
  public Vector getModuleInitXcps() { return _initializationXcps; }


  /**
   * Each phase runs for every module before the next begins: initialize, registerDSTypes,
   * registerPopupTypes, addMenus, addEvtHandlers, addDSInstances, getFromCore and initCompleted.
   * So addMenus can rely on popup types from any module, and an exception from any call aborts the
   * remaining phases.
   */
  public void instantiateModules() throws Exception {

    _moduleList.trimToSize();
    // Let's begin calling their initialize() methods.
    if (_moduleList.size() > 0) {
      int count = _moduleList.size();
      Module currentModule = null;

      // let's display all of the modules we are loading
      System.out.println("--------------------------------------");
      System.out.println("Loading the following modules:");
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println(currentModule.getName());
      }
      System.out.println("--------------------------------------");

      // Call the initialize method of each module.
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println("Calling " + 
                           currentModule.getClass().getName() +
                           ".initialize()");
        // Modules receive the Core here, before any of their registration calls in the later
        // phases.
        currentModule.initialize(this);
      }

      // Register DS types.
      System.out.println("--------------------------------------");
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println("Calling " + 
                           currentModule.getClass().getName() +
                           ".registerDSTypes()");
        // Data-structure types are registered before any module adds handlers for them or
        // instances of them in the later phases.
        currentModule.registerDSTypes();
      }

      // Register popup types.
      System.out.println("--------------------------------------");
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println("Calling " + 
                           currentModule.getClass().getName() +
                           ".registerPopupTypes()");
        currentModule.registerPopupTypes();
      }

      // Add menus
      System.out.println("--------------------------------------");
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println("Calling " + 
                           currentModule.getClass().getName() +
                           ".addMenus()");
        // Menus are added after all popup types exist, so popup menus can target types any module
        // registered.
        currentModule.addMenus();
      }

      // Add event handlers
      System.out.println("--------------------------------------");
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println("Calling " + 
                           currentModule.getClass().getName() +
                           ".addEvtHandlers()");
        // Handlers are added after menus, so handler registrations can refer to items that every
        // module has already added.
        currentModule.addEvtHandlers();
      }
 
      // Add DS instances
      System.out.println("--------------------------------------");
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println("Calling " + 
                           currentModule.getClass().getName() +
                           ".addDSInstances()");
        // Instances are added after handlers are in place, so the DataStructCreatedEvt posted for
        // each instance reaches them.
        currentModule.addDSInstances();
      }
      
      // getFromCore
      System.out.println("--------------------------------------");
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println("Calling " + 
                           currentModule.getClass().getName() +
                           ".getFromCore()");
        // getFromCore follows all additions, so each module can read what every other module
        // registered.
        currentModule.getFromCore();
      }

      // call initCompleted
      System.out.println("--------------------------------------");
      for (int i = 0; i < count; i++) {
        currentModule = (Module)_moduleList.elementAt(i);
        System.out.println("Calling " + 
                           currentModule.getClass().getName() +
                           ".initCompleted()");
        currentModule.initCompleted();
      }

      System.out.println("--------------------------------------");
    } 
    else {
      System.out.println("WARNING:" + 
                         "This application has no modules " +
                         "(no .class files ending in \"Mod\")");
    }
    
    String[] wndTypes = getWndTypes();
    // A null from getWndTypes means no window classes were finalized; startup continues after the
    // warning.
    if (wndTypes == null) {
      System.out.println("WARNING:This application appears to have " +
                         "no windows.");
    }
    else {
      int count = wndTypes.length;
      System.out.println("--------------------------------");
      System.out.println("The registered window types are:");
      for (int i = 0; i < count; i++) {
        System.out.println(wndTypes[i]);
      }
      System.out.println("--------------------------------");
    }
    
   
    // let's look for exceptions
    if (_initializationXcps.size() > 0) {
      // Any exception in _initializationXcps, whoever added it, is printed and leads to an exit
      // before CoreInitCompletedEvt is posted.
      for (int i = 0; i < _initializationXcps.size(); i++) {
        System.out.println("InstantiateModules: The following errors occurred during module initialization:");
        ((Exception)_initializationXcps.elementAt(i)).printStackTrace();
      }
      
      Exiting.exitWithMessage("InstantiateModules: " + 
                              "Since these errors occurred during " + 
                              "initialization, we are exiting.");
    }
    
    // Announces completion to all module handlers; a failure here is printed and startup goes on
    // to counting.
    try { postModuleEvt(new CoreInitCompletedEvt()); } catch(Exception e) { e.printStackTrace(); }
    // Counting runs once all handlers are registered; the totals accumulate across calls because
    // the counters are never reset.
    countEventHierarchies();
  }


  public void reportBug(String modName, String authorAddress, String title, 
                        String message, String formTitle,
                        Exception xcp, boolean formNeeded) {

    Thread reporterThread;
    reporterThread = 
      new BugReportThread(modName, authorAddress, title, 
                          message, formTitle, xcp, formNeeded);
    // The report runs on its own thread, so the caller is not blocked while it is handled.
    reporterThread.start();
  }



  public void reportBug(Module module, String message, Exception xcp, 
                        boolean formNeeded) {
    String module_name = null;
    String email_address = null;

    // A null module still produces a report, under "Unknown Module" and with a null author
    // address.
    if (module == null) {
      module_name = "Unknown Module";
    }
    else {
      module_name = module.getName();
      email_address = module.getAuthorAddress();
    }
    
    reportBug(module_name, email_address,
              "Error in module " + module_name, message,
              "Bug Report Form", xcp, formNeeded);
  }




  public void reportBug(Module module, String message, Exception xcp) {
    // The short form always asks for the report form.
    reportBug(module, message, xcp, true);
  }




  //========================================================================
  // Utility methods.
  //========================================================================
  
  /**
   * Joins the menu spec parts with "/", stopping at the first null or
   * empty part, and returns the result.
   */
  private String canonicalizeMenuSpec(String[] menuSpecArr) {
    // For example, {"File", "Open", null, "Recent"} yields "File/Open", and an empty array or an
    // empty first part yields "".
    String menuSpec = "";
    int length = menuSpecArr.length;
    
    for (int i = 0; i < length; i++) {
      if ((menuSpecArr[i] == null) || (menuSpecArr[i].length() <= 0)) {
        break;
      }
      
      if (i == 0) {
        menuSpec = menuSpecArr[0];
      } else {
        menuSpec += ("/" + menuSpecArr[i]);
      }
    }

    return menuSpec;
  }
  

  
  private CoreWndTypeInfo getCoreWndTypeInfoFromString(String wndType) 
      throws InvalidWndTypeXcp {

    // Same lookup as the inline checks elsewhere, with a generic message for an unknown type
    // string.
    CoreWndTypeInfo coreWndTypeInfo = 
      (CoreWndTypeInfo)_wndTypes.get(wndType);
    
    if (coreWndTypeInfo == null) {
      throw new InvalidWndTypeXcp
      ("Invalid CoreWnd type string " + wndType);                    
    }

    return coreWndTypeInfo;
  }




  private CoreWndTypeInfo getCoreWndTypeInfoFromWnd(CoreWnd coreWnd)
    throws InvalidWndXcp {
    
    // Keys by the window's class name rather than getContainerType, so it only finds a type whose
    // string equals the class name.
    String wndType = coreWnd.getClass().getName();
    CoreWndTypeInfo coreWndTypeInfo = 
                       (CoreWndTypeInfo)_wndTypes.get(wndType);

    if (coreWndTypeInfo == null) {
      throw new InvalidWndXcp("Invalid CoreWnd instance " + wndType + 
                              " The original CoreWnd object was " + coreWnd);
    }
    
    return coreWndTypeInfo;
  }



  //========================================================================
  // Returns the Core instance most recently constructed.
  //========================================================================
  public static Core getCore() { return _core; }
  



  public void registerForAllBaseEvts(Module module, 
                     Object evtHandlerContainer,
                     String methodName,
                     int executionType) throws InvalidParameterXcp {
    // A fresh BaseEvt has exactly the family base name, so getHierarchyForEvt returns the shared
    // top node and the handler sees every event whose chain reaches BaseEvt.
    registerForEvt(module, new BaseEvt(), evtHandlerContainer, methodName, 
                   _baseEvts, _baseEvtName, executionType);
  }



  public void registerForAllCoreEvts(Module module, 
                     Object evtHandlerContainer,
                     String methodName,
                     int executionType) throws InvalidParameterXcp {
    // Registers on the shared CoreEvt top node, which data-structure, menu-item, popup, view and
    // window chains all pass through.
    registerForEvt(module, new CoreEvt(), evtHandlerContainer, 
                   methodName, _coreEvts, 
                   _coreEvtName, executionType);
  }



  public void registerForAllDSEvts(Module module, 
                     Object evtHandlerContainer,
                     String methodName,
                     int executionType) throws InvalidParameterXcp {
    // Registers on the shared DataStructEvt top node; every container's chains end there, so the
    // handler sees events for all data-structure types.
    registerForEvt(module, new DataStructEvt(), evtHandlerContainer, 
                   methodName, _dsEvts, _dsEvtName, executionType);
  }



  public void registerForAllMenuItemEvts(Module module, 
                     Object evtHandlerContainer,
                     String methodName,
                     int executionType) throws InvalidParameterXcp {
    // Lands on the shared MenuItemEvt top node, reached from every window and popup item table.
    registerForEvt(module, new MenuItemEvt(), evtHandlerContainer, 
                   methodName, _menuItemEvts, _menuItemEvtName,
                   executionType);
  }
  
  

  public void registerForAllModuleEvts(Module module, 
                     Object evtHandlerContainer,
                     String methodName,
                     int executionType) throws InvalidParameterXcp {
    // ModuleEvt(null) is only used for its class; its class name equals the family base, so the
    // shared ModuleEvt node is returned.
    registerForEvt(module, new ModuleEvt(null), evtHandlerContainer, 
                   methodName, _moduleEvts, _moduleEvtName, 
                   executionType);
  }



  public void registerForAllViewEvts(Module module, 
                     Object evtHandlerContainer,
                     String methodName,
                     int executionType) throws InvalidParameterXcp {
    // Handlers on the shared ViewEvt node receive view events from every type, window and view
    // level.
    registerForEvt(module, new ViewEvt(), evtHandlerContainer, 
                   methodName, _viewEvts, _viewEvtName, 
                   executionType);
  }



  public void registerForAllWndEvts(Module module, 
                     Object evtHandlerContainer,
                     String methodName,
                     int executionType) throws InvalidParameterXcp {
    // WndEvt(null) is only used for its class name, which selects the shared window-event top
    // node.
    registerForEvt(module, new WndEvt(null), evtHandlerContainer, 
                   methodName, 
                   _wndEvts, _wndEvtName, executionType);
  }



  public void 
  registerForAllPopupEvts(Module module, 
                      Object evtHandlerContainer,
                      String methodName,
                      int executionType) throws InvalidParameterXcp {
    // A PopupEvt's class name equals _popupEvtName, so the shared popup top node is returned
    // directly and the table passed is never consulted.
    registerForEvt(module, new PopupEvt(null), evtHandlerContainer, 
                   methodName, 
                   _wndEvts, _popupEvtName, executionType);
  }



  public String getString(Module module, String key) 
    throws InvalidParameterXcp {
    
    if (module == null) {
      throw new InvalidParameterXcp("Null module reference");
    }
    
    if (key == null) {
      throw new InvalidParameterXcp("Null key value");
    }

    // Strings are kept per Module object; a module with no language loaded gets the key itself
    // back.
    LanguageInfo localLanguageInfo = 
           (LanguageInfo)_languageInfoHash.get(module);
    
    if (localLanguageInfo == null) {
      return key;
    }
    
    String stringValue = localLanguageInfo.getString(key);

    // A missing key also falls back to the key, so callers cannot tell a translation from a miss.
    // For example, getString(mod, "title") returns "title" when nothing was loaded.
    if (stringValue == null) {
      return key;
    }

    return stringValue;
  }
  
  public String getStringDefault(Module module, String key, String defaultValue) 
    throws InvalidParameterXcp {

        if (module == null) {
          throw new InvalidParameterXcp("Null module reference");
        }
        
        if (key == null) {
          throw new InvalidParameterXcp("Null key value");
        }
    
        // Same lookup as getString, but both a missing dictionary and a missing key return
        // defaultValue.
        LanguageInfo localLanguageInfo = (LanguageInfo)_languageInfoHash.get(module);
        if (localLanguageInfo == null) 
            return defaultValue;

        String stringValue = localLanguageInfo.getString(key);
    
        if (stringValue == null) 
            return defaultValue;
    
        return stringValue;
    }

  
  public String getStringExact(Module module, String key) throws InvalidParameterXcp, KeyNotFoundXcp {
    
        if (module == null) 
          throw new InvalidParameterXcp("Null module reference");
        
        if (key == null) 
          throw new InvalidParameterXcp("Null key value");
    
        // The strict variant throws KeyNotFoundXcp both when the module has no dictionary and when
        // the key is absent.
        LanguageInfo languageInfo = (LanguageInfo)_languageInfoHash.get(module);
        if (languageInfo == null) 
            throw new KeyNotFoundXcp("Key " + key + " not found in module " + module.getName() );
        String stringValue = languageInfo.getString(key);
    
        if (stringValue == null) 
            throw new KeyNotFoundXcp("Key " + key + " not found in module " + module.getName() );
    
        return stringValue;
    }

  
  public EventDisp getEventDisp() { return _eventDisp; }
  

  //=========================================================================
  // Core class's Instance variables
  //=========================================================================
  

  private Hashtable _wndMenuEnableVotingHash = new Hashtable(5);
  private Hashtable _popupMenuEnableVotingHash = new Hashtable(5);
  /**
   * Window type string mapped to a Vector of WndClosePollInfo, read by destroyWnd.
   */
  private Hashtable _pollWindowCloseHash = new Hashtable(5);
  /**
   * Static and overwritten by every constructor, so getCore returns the most recently built
   * instance.
   */
  private static Core _core;
  /**
   * Both application containers are static, shared by all CoreImp instances, and keyed by spec
   * exactly as registered.
   */
  private static Hashtable _applicationMenuContainers = new Hashtable(5);
  private static Hashtable _applicationMenuItemContainers = new Hashtable(5);
  private EDOManager _EDOManager = new EDOManager();
  /**
   * Window type string mapped to CoreWndTypeInfo, filled only in finalizeWndClassRegistration.
   */
  private Hashtable _wndTypes = new Hashtable(5);
  /**
   * Popup type string mapped to PopupTypeInfo, filled by registerPopupType.
   */
  private Hashtable _popupTypes = new Hashtable(5);
  /**
   * Data-structure type string mapped to DSContainer, filled by registerDSType.
   */
  private Hashtable _dataStructs = new Hashtable(5);
  private Vector _languageList = new Vector();
  /**
   * Modules in registration order; every startup phase and both cleanup passes walk this order.
   */
  private Vector _moduleList = new Vector();
  private Vector _coreWndList = new Vector();
  /**
   * Constructed with false, so every _db.on branch is skipped.
   */
  private Db _db = new Db(false);

  /**
   * Each family name is taken from a throwaway instance's class; these initializers run before the
   * constructor, so buildPreExistingHierarchies can use them.
   */
  private String _coreEvtName = new CoreEvt().getClass().getName();
  private String _dsEvtName = new DataStructEvt().getClass().getName();
  private String _baseEvtName = new BaseEvt().getClass().getName();
  private String _menuItemEvtName = new MenuItemEvt().getClass().getName();
  private String _moduleEvtName = new ModuleEvt(null).getClass().getName();
  private String _viewEvtName = new ViewEvt().getClass().getName();
  private String _wndEvtName = new WndEvt(null).getClass().getName();
  private String _popupEvtName = new PopupEvt().getClass().getName();


  //=========================================================================
  // This Hashtable will hold, for a given event (use the java class
  // name as the key string), the corresponding evt object for that
  // kind of request.
  //=========================================================================
  private Hashtable _hierarchyHash = new Hashtable(5);
  /**
   * Family-wide tables mapping event class name to EvtHierarchy; _moduleEvts is the table all
   * module-event posts use.
   */
  private Hashtable _coreEvts = new Hashtable(5);
  private Hashtable _dsEvts = new Hashtable(5);
  private Hashtable _baseEvts = new Hashtable(5);
  private Hashtable _menuItemEvts = new Hashtable(5);
  private Hashtable _moduleEvts = new Hashtable(5);
  private Hashtable _viewEvts = new Hashtable(5);
  private Hashtable _wndEvts = new Hashtable(5);
  /**
   * Module mapped to its LanguageInfo dictionary, created on demand by setLanguageForModule.
   */
  private Hashtable _languageInfoHash = new Hashtable(5);
  private Hashtable _languageTable = new Hashtable(5);
  private Hashtable _languageElementTable = new Hashtable(5);

  /**
   * this method builds the pre-existing corebase hierarchy of the
   * built-in event families
   */
  private void buildPreExistingHierarchies() {
    // One top node per built-in family; getHierarchyForEvt links every subclass chain to these
    // nodes.
    EvtHierarchy moduleEvtTopNode= new EvtHierarchy(_moduleEvtName);
    EvtHierarchy baseEvtTopNode= new EvtHierarchy(_baseEvtName);
    EvtHierarchy coreEvtTopNode= new EvtHierarchy(_coreEvtName);
    EvtHierarchy dataStructEvtTopNode= new EvtHierarchy(
                                                  _dsEvtName); 
    EvtHierarchy menuItemEvtTopNode= new EvtHierarchy(                                          _menuItemEvtName); 
    EvtHierarchy popupEvtTopNode= new EvtHierarchy(_popupEvtName);
    EvtHierarchy viewEvtTopNode= new EvtHierarchy(_viewEvtName);
    EvtHierarchy wndEvtTopNode=new EvtHierarchy(_wndEvtName); 
    
    // set next on each evt hierachy from lowest to highest
    moduleEvtTopNode.setNext(baseEvtTopNode);
    coreEvtTopNode.setNext(baseEvtTopNode);
    dataStructEvtTopNode.setNext(coreEvtTopNode); 
    menuItemEvtTopNode.setNext(coreEvtTopNode); 
    popupEvtTopNode.setNext(coreEvtTopNode); 
    wndEvtTopNode.setNext(coreEvtTopNode); 
    viewEvtTopNode.setNext(coreEvtTopNode);
    
    // add each top node to hastable, we will be passing in the string
    // as the class from the event which is posted from the core imp
    // much easier to do the lookup this way, see the getHierarchyForEvt
    // method in this class for more details
    _hierarchyHash.put(_coreEvtName,coreEvtTopNode);
    _hierarchyHash.put(_baseEvtName,baseEvtTopNode);
    _hierarchyHash.put(_dsEvtName,dataStructEvtTopNode);
    _hierarchyHash.put(_menuItemEvtName,menuItemEvtTopNode);
    _hierarchyHash.put(_moduleEvtName,moduleEvtTopNode);
    _hierarchyHash.put(_popupEvtName,popupEvtTopNode);
    _hierarchyHash.put(_viewEvtName,viewEvtTopNode);
    _hierarchyHash.put(_wndEvtName,wndEvtTopNode);
    
    return;
    
  }
  
  

  private boolean languageRegistered(String language) {
  
    // True exactly when _languageTable has an entry under this language string.
    if(_languageTable.get(language) == null) {
      return false;
    } else {
      return true;
    }
  }
  
  //***********************************************************************
  // private void setLanguageForModule
  //***********************************************************************
  /** Reads the module's "<language>.lan" resource and populates the
   * module's language dictionary with its key:value lines.
   */
  private void setLanguageForModule(Module mod, String language) 
    throws InvalidParameterXcp, UnregisteredLanguageXcp {


    // A null module, null language or empty language is rejected before any dictionary is created.
    if (mod == null || language==null || language.equals( "" ) ) {
      throw new InvalidParameterXcp();
    }
     
    LanguageInfo localLanguageInfo = (LanguageInfo)_languageInfoHash.get(mod);
    
    // The dictionary is created and stored on first use, so a later failure to find the file still
    // leaves an empty dictionary registered for the module.
    if( localLanguageInfo == null ) {
        localLanguageInfo = new LanguageInfo(mod);
        _languageInfoHash.put(mod,localLanguageInfo);
    }
    
    String filename=language.toLowerCase();
    filename+=".lan";
    // For example, "English" becomes "english.lan", resolved by Class.getResourceAsStream relative
    // to the module class's package.
    InputStream input = mod.getClass().getResourceAsStream(filename);
    if(input==null) throw new UnregisteredLanguageXcp();
    
    // set up a line reader and the class that will be used to return
    // a key string and value string as partitioned by the first
    // colon in the text line of the *.lan file
    
    LineReader lReader = new LineReader(input);
    String key=null;
    String value=null;
    String line=null;
    LineParser parser = new LineParser(':');

    try {
      line =lReader.nextLine();
      
      // Reading ends when nextLine yields an empty string, so lines after that are not loaded.
      while( !line.equals("") ) {
        key= parser.getKey(line);
        value = parser.getValue(line);
        
        // some prudence in hand, only add absolutely valid tuples
        if (key!=null && value!=null) {
           localLanguageInfo.addStringForKey( key, value );
        }
        // read the next line
        line = lReader.nextLine();
      }
    }
    catch( Exception ex ) {
      ex.printStackTrace();
    }
    finally {
      try {
        // The stream is closed whether reading ended normally or by exception.
        input.close();
      }
      catch( Exception ex ) {
        ex.printStackTrace();
      }
    }

    // keep track of the current language
    localLanguageInfo.setLanguage(language);
    return;
  }  
  
  /**
   * Private internal class that invokes an event handler method with an event
   *  
   */
  private class EvtHandlerRunnable implements Runnable {
      /**
       * Captures exactly what one invocation needs, so the runnable can run later on the pool or
       * the Swing thread.
       */
      private BaseEvt _evt;
      private Object  _evtHandlerContainer;
      private Method  _evtHandlerMethod;
      

      /**
       * constructor
       * 
       * @param evtHandler - object container
       * @param evtMethod - method used
       * @param evt - event in question
       */
      private EvtHandlerRunnable(Object evtHandler, Method evtMethod, BaseEvt evt) {
          _evtHandlerContainer = evtHandler;
          _evtHandlerMethod = evtMethod;
          _evt = evt;
      }
            

	/**
     * invokes the handler method (this method implements runnable)
	 * 
	 */
	public void run() {
        // Exceptions are printed, not rethrown, so handlers run through this runnable never add to
        // EvtHandlersFailedXcp.
        try {
           Object[] paramArr = new Object[1];
           paramArr[0] = _evt;
            _evtHandlerMethod.invoke(_evtHandlerContainer, paramArr);
        }
        catch (InvocationTargetException xcp) {
          xcp.getTargetException().printStackTrace();
        }
        catch (Exception xcp) {
          xcp.printStackTrace();
        }
    }

  }

  /**
   * Stays null until setTrace, and every posting method checks it before tracing.
   */
  private EventDisp _eventDisp;  

  private AppSettings _appSettings;
  
  /**
   * Thread Pool used to handle async evts
   */
  private ThreadPool _asyncThreadPool = new ThreadPool("Core AsyncEvtPool", 3, 10, 5000L, true, 5);


  /***
   * some counters, used by count handlers for reports
   */
  private int _totalNumEmpty;
  /**
   * Running totals from countEventHierarchy; they only grow and are never reset or reported in
   * this class.
   */
  private int _totalNumUsed;
  private int _totalNumEvtHandlers;
  

  /** Creates the event display if there is none yet; the argument is
   * not used.
   */
  public void setTrace(boolean trace) {
    // Once created, the display is kept for the life of this Core and later calls do nothing.
    if ( _eventDisp==null ) {
        // disp trace of all evts
        _eventDisp = new EventDisp("Trace Of All Events");
    }
  }


  public CoreImp() {

    if (_db.on()) {
      System.out.println("constructing CoreImp()");
      System.out.println("CoreImp() " +
                         "calling BaseEvt.setCore (this)");
    }
    // The static _core and BaseEvt's core both point at the newest instance, so a second CoreImp
    // redirects both.
    _core = this;
    BaseEvt.setCore(_core);

    // The shared family top nodes must exist before any registration or post, since
    // getHierarchyForEvt ends every chain at them.
    buildPreExistingHierarchies();

    
    if (_db.on()) {
      System.out.println("CoreImp() constructor finished.");
    }
  }


  public void setAppSettings(AppSettings settings) {
    _appSettings = settings;
  }

  public AppSettings getAppSettings() {
    return _appSettings;
  }


  public void unregisterForWndMenuItemEvt(Module module,
                                          String wndType,
                                          String menuItemSpec,
                                          MenuItemEvt evt,
                                          Object evtHandlerContainer,
                                          String methodName)
      throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp,
             InvalidModuleXcp, InvalidWndTypeXcp {

    CoreWndTypeInfo coreWndTypeInfo = 
                        (CoreWndTypeInfo)_wndTypes.get(wndType);
    // Same per-item table as registerForWndMenuItemEvt, fetched for this type and spec.
    if (coreWndTypeInfo == null) {
      throw new  InvalidWndTypeXcp
        ("Window type " + wndType + " is not a registered window type.");
    }
    Hashtable itemEventsHashtable = 
                  coreWndTypeInfo.getMenuItemEvtsHashtable(menuItemSpec);

    // The generic InvalidEvtXcp becomes InvalidMenuItemEvtXcp for callers.
    try {
      unregisterForEvt(evt, evtHandlerContainer, methodName,
                       itemEventsHashtable, _menuItemEvtName);
    }
    catch (InvalidEvtXcp xcp) {
      throw new InvalidMenuItemEvtXcp
        ("menuItemEvt " + evt + "does not exist.");
    }
  }


  public void unregisterForViewEvt(String wndType,
                                   String viewType,
                                   ViewEvt evt,
                                   Object evtHandlerContainer,
                                   String methodName)
      throws InvalidEvtHandlerXcp, InvalidViewEvtXcp,
             InvalidViewTypeXcp, InvalidWndTypeXcp {
  }


  public void unregisterForViewEvt(CoreWnd wnd,
                                   String viewType,
                                   ViewEvt evt,
                                   Object evtHandlerContainer,
                                   String methodName)
      throws InvalidEvtHandlerXcp, InvalidViewEvtXcp,
             InvalidViewTypeXcp, InvalidWndXcp {
  }


  public void unregisterForViewEvt(CoreWnd wnd,
                                   CoreView view,
                                   ViewEvt evt,
                                   Object evtHandlerContainer,
                                   String methodName)
      throws InvalidEvtHandlerXcp, InvalidViewEvtXcp,
             InvalidViewXcp, InvalidWndXcp {
  }


  public void unregisterForWndEvt(String wndType,
                                  WndEvt evt,
                                  Object evtHandlerContainer,
                                  String methodName)
      throws InvalidWndEvtXcp, InvalidWndTypeXcp, InvalidEvtHandlerXcp {
  }


  public void unregisterForWndEvt(CoreWnd wnd,
                                  WndEvt evt,
                                  Object evtHandlerContainer,
                                  String methodName)
      throws InvalidWndEvtXcp, InvalidWndXcp, InvalidEvtHandlerXcp {
  }


  public void unregisterForApplicationMenuItemEvt(Module module,
                                                  String menuItemSpec,
                                                  MenuItemEvt evt,
                                                  Object evtHandlerContainer,
                                                  String methodName)
      throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp,
             InvalidModuleXcp, InvalidWndTypeXcp, InvalidWndXcp {

    // The item must exist application-wide under exactly this spelling.
    MenuItemInfo menuItemInfo =
      (MenuItemInfo)_applicationMenuItemContainers.get(menuItemSpec);

    if (menuItemInfo == null) {
      throw new InvalidMenuItemXcp
        ("The menu item " + menuItemSpec +       
         " has not been added as an application menu item.");
    }

    // Unregister the handler from every wndType.
    Enumeration e = _wndTypes.elements();
    // Unregisters from each window type in turn; the first type that throws ends the loop, and the
    // types already done stay unregistered.
    while (e.hasMoreElements()) {
      CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
      unregisterForWndMenuItemEvt(module, wndTypeInfo.getWndType(),
                                  menuItemSpec, evt, evtHandlerContainer,
                                  methodName);
    }
  }


  public void unregisterForDataStructEvt(String dsType,
                                         DataStructEvt evt,
                                         Object evtHandlerContainer,
                                         String methodName)
      throws InvalidDSTypeXcp, InvalidDSEvtXcp, InvalidEvtHandlerXcp {
  }


  public void removeApplicationMenu(Module module, String menuSpec)
      throws InvalidMenuXcp, InvalidModuleXcp {

    // Unknown application menus throw, unlike removeWndMenu, which returns quietly for a missing
    // menu.
    MenuInfo menuInfo = (MenuInfo)_applicationMenuContainers.get(menuSpec);
    if (null == menuInfo) {
      throw new InvalidMenuXcp
        ("The menu " + menuSpec +
         "does not exist as an application-wide menu.");
    }

    boolean found = false;
    Enumeration e = menuInfo.getModules();
    while (e.hasMoreElements()) {
      Module registeredModule = (Module)e.nextElement();
      if (module == registeredModule) {
        menuInfo.removeModule(module);
        found = true;
      }
    }

    // A module that never added the menu cannot remove it, even when other modules did.
    if (!found) {
      throw new InvalidModuleXcp
        ("Module " + module.getName() + " cannot remove application menu " +
         menuSpec + " because it hadn't added it.");
    }

    // Other modules still use this menu.
    if (menuInfo.getModules().hasMoreElements()) {
      return;
    }

    // Removed from the static container first, then from every window type's windows.
    _applicationMenuContainers.remove(menuSpec);
    e = _wndTypes.elements();
    while (e.hasMoreElements()) {
      CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
      wndTypeInfo.removeMenuFromCoreWnds(menuSpec);
    }
  }


  public void removeApplicationMenuItem(Module module, String menuItemSpec)
      throws InvalidMenuItemXcp, InvalidModuleXcp {

    MenuItemInfo menuItemInfo =
      (MenuItemInfo)_applicationMenuItemContainers.get(menuItemSpec);
    // Unknown application items throw rather than being ignored.
    if (null == menuItemInfo) {
      throw new InvalidMenuItemXcp
        ("The menu item " + menuItemSpec +
         "does not exist as an application-wide menu item.");
    }

    boolean found = false;
    Enumeration e = menuItemInfo.getModules();
    while (e.hasMoreElements()) {
      Module registeredModule = (Module)e.nextElement();
      if (module == registeredModule) {
        menuItemInfo.removeModule(module);
        found = true;
      }
    }

    // Removal is refused when this module is not among the item's registrants.
    if (!found) {
      throw new InvalidModuleXcp
        ("Module " + module.getName() + " cannot remove application menu item " +
         menuItemSpec + " because it hadn't added it.");
    }

    // Other modules still use this menu item.
    if (menuItemInfo.getModules().hasMoreElements()) {
      return;
    }

    // Dropped from the static container, then from the windows of every registered window type.
    _applicationMenuItemContainers.remove(menuItemSpec);
    e = _wndTypes.elements();
    while (e.hasMoreElements()) {
      CoreWndTypeInfo wndTypeInfo = (CoreWndTypeInfo)e.nextElement();
      wndTypeInfo.removeMenuItemFromCoreWnds(menuItemSpec);
    }
  }


  public void removeWndMenu(Module module, String wndType, String menuSpec)
      throws InvalidMenuXcp, InvalidModuleXcp,
             InvalidViewTypeXcp, InvalidWndTypeXcp {

    CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new InvalidWndTypeXcp
        ("The window type " + wndType +
         " is not registered with the Core.");
    }

    boolean found = false;
    // A window menu that does not exist is silently ignored.
    MenuInfo menuInfo = coreWndTypeInfo.getMenuInfo(menuSpec);
    if (menuInfo == null) {
      return;
    }

    Enumeration e = menuInfo.getModules();
    while (e.hasMoreElements()) {
      Module registeredModule = (Module)e.nextElement();
      if (module == registeredModule) {
        menuInfo.removeModule(module);
        found = true;
      }
    }

    // Only a registering module may remove itself from the menu.
    if (!found) {
      throw new InvalidModuleXcp
        ("Module " + module.getName() + " cannot remove menu " + menuSpec +
         " from window type " + wndType + " because it hadn't added it.");
    }

    // Other modules still use this menu.
    if (menuInfo.getModules().hasMoreElements()) {
      return;
    }

    // The window type drops the menu only once no module uses it.
    coreWndTypeInfo.removeMenuInfo(menuSpec);
  }


  public void removeWndMenuItem(Module module, String wndType, String menuItemSpec)
      throws InvalidMenuItemXcp, InvalidModuleXcp,
             InvalidViewTypeXcp, InvalidWndTypeXcp {

    CoreWndTypeInfo coreWndTypeInfo = (CoreWndTypeInfo)_wndTypes.get(wndType);
    if (coreWndTypeInfo == null) {
      throw new InvalidWndTypeXcp
        ("The window type " + wndType +
         " is not registered with the Core.");
    }

    boolean found = false;
    MenuItemInfo menuItemInfo = coreWndTypeInfo.getMenuItemInfo(menuItemSpec);
    // A missing window item is silently ignored.
    if (menuItemInfo == null) {
      return;
    }

    Enumeration e = menuItemInfo.getModules();
    while (e.hasMoreElements()) {
      Module registeredModule = (Module)e.nextElement();
      if (module == registeredModule) {
        menuItemInfo.removeModule(module);
        found = true;
      }
    }

    // Refused when this module did not add the item.
    if (!found) {
      throw new InvalidModuleXcp
        ("Module " + module.getName() + " cannot remove menu item " +
         menuItemSpec + " from window type " + wndType +
         " because it hadn't added it.");
    }

    // Other modules still use this menu item.
    if (menuItemInfo.getModules().hasMoreElements()) {
      return;
    }

    // Removed from the window type only after its last module has left.
    coreWndTypeInfo.removeMenuItemInfo(menuItemSpec);
  }


  public void registerDSType(String dsType, String className)
      throws InvalidDSTypeXcp {

    // The class must be loadable now; any failure is reported as a nonexistent class.
    try {
      Class.forName(className);
    }
    catch(Exception ex) {
      throw new InvalidDSTypeXcp("Class " + className + " does not exist");
    }

    // Each data-structure type may be registered once; a second registration throws and names the
    // first class.
    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    if (container != null) {
      throw new InvalidDSTypeXcp
        ("Data structure " + dsType + " already exists with class name " +
         container.getClassName());
    }

    DSContainer newContainer = new DSContainer(dsType, className);
    _dataStructs.put(dsType, newContainer);
  }


  public CoreDSHandle createDS(String dsType)
      throws ClassNotFoundException, DSCreationXcp, IllegalAccessException,
             InstantiationException, InvalidDSTypeXcp {

    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    if (container == null) {
      throw new InvalidDSTypeXcp
        ("Data structure " + dsType + " does not exist.");
    }

    // The container builds the instance and its handle, and DataStructCreatedEvt is then posted
    // synchronously, so handlers run before the handle is returned.
    CoreDSHandle handle = container.createDSHandle();
    postDataStructEvt(new DataStructCreatedEvt(dsType, handle));
    return handle;
  }


  public CoreDSHandle addDSInstance(String dsType, Object dsInstance)
      throws InvalidDSTypeXcp {

    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    if (container == null) {
      throw new InvalidDSTypeXcp
        ("Data structure " + dsType + " does not exist.");
    }

    // Wraps an existing object instead of creating one, then posts the same created event.
    CoreDSHandle handle = container.addDSInstance(dsInstance);
    postDataStructEvt(new DataStructCreatedEvt(dsType, handle));
    return handle;
  }


  public Enumeration getDSHandles(String dsType) throws InvalidDSTypeXcp {

    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    if (container == null) {
      throw new InvalidDSTypeXcp
        ("Data structure " + dsType + " does not exist.");
    }

    // Handle enumeration comes straight from the container for this type.
    return container.getDSHandles();
  }


  public void destroyDS(Module module, CoreDSHandle handle)
      throws InvalidDSHandleXcp, DSNotWLockedByModuleXcp {

    // Only a module holding the write lock on the handle may destroy it; this is checked before
    // the type lookup.
    if (!handle.moduleHasWriteLock(module)) {
      throw new DSNotWLockedByModuleXcp
        ("Module " + module.getName() +
         " does not own a lock on data struct of type " + handle.getDSType());
    }

    String dsType = handle.getDSType();
    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    if (container == null) {
      throw new InvalidDSHandleXcp
        ("Data structure " + dsType + " does not exist.");
    }

    container.destroyDSHandle(handle);
    // The destroyed event is posted after the container has dropped the handle.
    postDataStructEvt(new DataStructDestroyedEvt(dsType, handle));
  }


  public Object lockDS(CoreDSHandle handle, Module module, int lockMode,
                       int timeout)
      throws DSLockFailedXcp, InvalidDSHandleXcp, InvalidDSLockModeXcp {

    // only lock modes 0 and 1 are valid
    if (lockMode != 0 && lockMode != 1) {
      // An invalid mode is reported on the event display when tracing is on, then rejected; only 0
      // and 1 pass.
      if (_eventDisp != null) {
        _eventDisp.printMsg(module.getName() +
                            " called lockDS with invalid mode " + lockMode);
      }
      throw new InvalidDSLockModeXcp();
    }

    String dsType = handle.getDSType();
    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    if (container == null) {
      throw new InvalidDSHandleXcp
        ("Data structure " + dsType + " does not exist.");
    }

    // Returns whatever the container's lockDS returns for this handle, mode and timeout.
    return container.lockDS(handle, module, lockMode, timeout);
  }


  public void unlockDS(CoreDSHandle handle, Object dsObject, Module module,
                       DataStructModifiedEvt evt)
      throws InvalidDSHandleXcp, InvalidDSOwnerXcp {

    String dsType = handle.getDSType();
    DSContainer container = (DSContainer)_dataStructs.get(dsType);
    if (container == null) {
      throw new InvalidDSHandleXcp
        ("Data structure " + dsType + " does not exist.");
    }

    // The lock is released before the event is posted, so handlers running synchronously can lock
    // the structure themselves.
    container.unlockDS(handle, module);

    // Without a modification event, a plain unlock event is posted.
    if (evt == null) {
      postDataStructEvt(new DataStructUnlockedEvt(dsType, handle));
    }
    else {
      // The handle and type overwrite any values the caller put in the modification event.
      evt._dsType = dsType;
      evt._dsHandle = handle;
      postDataStructEvt(evt);
    }
  }
 

  private void countEventHierarchy(Hashtable evtHierarchyHash) {
    int totalUsed = 0;
    int totalEmpty = 0;
    int totalEvtHandlers = 0;

    Enumeration hierarchyEnum = evtHierarchyHash.elements();
    
    while (hierarchyEnum.hasMoreElements()) {
      EvtHierarchy evtHierarchy = 
        (EvtHierarchy)hierarchyEnum.nextElement();
      String evtName = evtHierarchy.getEvtName();

      // The built-in family names are skipped, so only subclass nodes created by registration or
      // posting are counted.
      if (evtName.equals(_baseEvtName) ||
          evtName.equals(_coreEvtName) ||
          evtName.equals(_moduleEvtName) ||
          evtName.equals(_dsEvtName) ||
          evtName.equals(_menuItemEvtName) ||
          evtName.equals(_viewEvtName) ||
          evtName.equals(_wndEvtName)) {
        continue;
      }
      
      Vector evtHandlerList = evtHierarchy.getEvtHandlerList();
      int vecSize = evtHandlerList.size();

      // A node with handlers counts as used and adds its handler count. For example, nodes MyEvt
      // with 2 handlers and OtherEvt with 0 add 1 used, 1 empty and 2 handlers.
      if (vecSize > 0) {
        totalUsed++;

        EvtHandlerInfo evtHandlerInfo;
        for (int i = 0; i < vecSize; i++) {
          evtHandlerInfo = (EvtHandlerInfo)evtHandlerList.elementAt(i);
          totalEvtHandlers++;
        }
      }
      else {
        totalEmpty++;
      }
    }

    // Per-table totals are added to the instance counters, which accumulate across every table
    // counted.
    _totalNumEmpty += totalEmpty;
    _totalNumUsed += totalUsed;
    _totalNumEvtHandlers += totalEvtHandlers;
  }



  private void countEventHierarchies() {
    // Counts the module-event table, then every data-structure container's table, then each window
    // type's tables.
    countEventHierarchy(_moduleEvts);

    Enumeration dsEnum = _dataStructs.elements();
    while (dsEnum.hasMoreElements()) {
      DSContainer container = (DSContainer)dsEnum.nextElement();
      countEventHierarchy(container.getDSEvtsHashtable());
    }

    Enumeration wndTypeEnum = _wndTypes.elements();
    while (wndTypeEnum.hasMoreElements()) {
      CoreWndTypeInfo wndType = (CoreWndTypeInfo)wndTypeEnum.nextElement();

      Vector hashTableVec = new Vector();
      // The window type fills the Vector with its own event tables, and each is counted like the
      // others.
      wndType.addEvtHierarchies(hashTableVec);

      Enumeration hashTableEnum = hashTableVec.elements();
      while (hashTableEnum.hasMoreElements()) {
        countEventHierarchy((Hashtable)hashTableEnum.nextElement());
      }
    }
  }

}
