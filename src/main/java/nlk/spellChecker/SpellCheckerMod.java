/*
 * Plugs a spell checker into the host module lifecycle: initialize stores the core and loads
 * localized strings, and initCompleted sets up the dictionary manager, posts a spelling-options
 * profile panel and can hook map saving. Three entry points end the same way: a menu choice, a
 * SpellCheckReqEvt from another module, or a pre-save event wraps its target in a spell-checkable
 * object and hands it to a new SpellCheckHelper. Spelling options persist as string values in the
 * shared CMapSettings.
 */
package nlk.spellChecker;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.io.File;

import javax.swing.JFrame;

import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapSaveMapPreEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.spellChecker.SpellCheckReqEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

public class SpellCheckerMod implements Module
{
   /**
    * Both folders share the name "dictionaries"; the personal one sits under the working
    * directory, while the application one is searched for relative to the current directory by
    * locateAppDictsDir.
    */
   public static final String PERSONAL_DICTS_DIRNAME = "dictionaries";
   public static final String APPLICATION_DICTS_DIRNAME = "dictionaries";

   /**
    * Used by both addMenus and addEvtHandlers; the handler only receives the menu event if both
    * use the same path.
    */
   public static final String MENU_PATH = "Tools/SpellChecker";
   
   protected Core _core = null;
   protected I18N _i18n;
   
   
   
   /*      Interface Module          */
   
   public void initialize(core.base.Core core) throws Exception
      {
      this._core = core;
      // Must be set before addMenus and initCompleted, which both look up strings through it.
      _i18n = new I18N("nlk.spellChecker.encodings.SpellCheckerMod");
      }

   public void registerDSTypes() throws Exception
      {
      }

   public void registerPopupTypes() throws Exception
      {
      }

   public void addDSInstances() throws Exception
      {
      }

   public void getFromCore() throws Exception
      {
      }
   
   public void initCompleted()
      {
      // Either lookup may return null, and that null is passed on as is; locatePersonalDictsDir
      // casts and dereferences the app settings, so they must be a CMapSettings by now.
      DictionaryManager.initialize(locateAppDictsDir(), locatePersonalDictsDir());

      // Add Profile panel
      AddProfilePanelEvt event = new AddProfilePanelEvt(this, new SpellingOptionsProfilePanel(this), _i18n.getString("SpOptsProfPanel_Title"), 0);
      // A failure to post the panel is only printed, so the save hook below is still considered.
      try
         { _core.postModuleEvt(event); }
      catch( Exception e )
         { e.printStackTrace(); }
      
      // spell check on saving, if it is enabled in the settings
      CMapSettings appSettings   = (CMapSettings)_core.getAppSettings();
      if( appSettings != null )
         {
         CMapSaveMapPreEvt saveMapPreEvt = null;
         String onSaveValue = (String)appSettings.get("editor.onsave.spellcheck");
         // The value is trimmed and lower-cased, so " TRUE " enables the hook while a missing key
         // or any other text leaves it off; the setting is read only here.
         if( onSaveValue != null && onSaveValue.trim().toLowerCase().equals("true") )
            _core.registerForModuleEvt(this, new CMapSaveMapPreEvt(), this, "handleCMapSaveMapPreEvt", 17);
         }
      }
      
   
   public String getName()
      {
      return "SpellCheckerMod";   
      }
      
   public String getVersion()
      {
      return "$Revision: 1.16 $";   
      }
      
   public String getDescription()
      {
      return "MySpell based SpellCheckerMod";
      }
      
   public boolean okToTerminate()
      {
      return true;
      }
      
   public void preliminaryCleanup() throws Exception
      {
      }
      
   public void finalCleanup()
      {
      }
      
   public String getAuthorAddress()
      {
      return "spellchecker@mail.example";
      }

   public void addMenus() throws Exception 
      {
      String menuText = _i18n.getString("SpChkMod_MenuText");
      MenuItemParams params = new MenuItemParams(menuText, 3000, 80);
      _core.addWndMenuItem(this, "CMapWnd", MENU_PATH, params);
      }

   public void addEvtHandlers() throws Exception
      {
      // The handler is given by its method name as a string, so renaming handleMenuItemChosenEvt
      // needs this string changed too.
      _core.registerForWndMenuItemEvt(this, "CMapWnd", MENU_PATH, new MenuItemChosenEvt(), this, "handleMenuItemChosenEvt", 18);
	  // we open the possibility that other modules can call this one
	  _core.registerForModuleEvt(this, new SpellCheckReqEvt(), this, "handleSpellCheckReqEvt", 18);
      }

   public void handleMenuItemChosenEvt(MenuItemChosenEvt evt)   
      {
      // find the focused object and get its content
      CMapWnd wndContainer = (CMapWnd)evt.menuContainer;
      // The cast assumes the item was chosen in a CMapWnd, the only window type it is added to;
      // the check targets whichever map component has focus.
      CMapComponent cmapComponent = wndContainer.getCMapComponentInFocus();
      JFrame dialogParent = wndContainer.getDialogParentFrame();
      // create a spell checkable object for the focused concept map object component
      ConceptMapSpellCheckable spellCheckable = new ConceptMapSpellCheckable(cmapComponent, this);
      // launch the spell checker mod for checkable object, to do this instance an object of type SpellCheckHelper
      // and call to check function
      SpellCheckHelper spellCheckHelper = new SpellCheckHelper(this, spellCheckable);
	  spellCheckHelper.setDialogParent(dialogParent);
      spellCheckHelper.check();
      }
   
   public void handleSpellCheckReqEvt(SpellCheckReqEvt evt)
      {
      SpellCheckHelper spellCheckHelper = new SpellCheckHelper(this, evt._spellCheckable);
	  // Prefers the request's explicit dialog parent and falls back to the event's window when it
	  // is null.
	  spellCheckHelper.setDialogParent(evt._dialogParent != null ? evt._dialogParent : evt._cWnd);
      spellCheckHelper.check();
      }
	  
   public void handleCMapSaveMapPreEvt(CMapSaveMapPreEvt evt)
      {
      CMapComponent cmapComponent = evt._cmapComp;
      if( cmapComponent == null)
         return;
      
      // create a spell checkable object for the conceptmap component and spell check it ...
      ConceptMapSpellCheckable spellCheckable = new ConceptMapSpellCheckable(cmapComponent, this);
      // Unlike the other two entry points this calls check(false) and sets no dialog parent.
      new SpellCheckHelper(this, spellCheckable).check(false);
      }
   
      
   /*     base implementation     */
   public String locatePersonalDictsDir()
      {
      String workingDirectory = ((CMapSettings)_core.getAppSettings()).getWorkingDirectory();
      // For a working directory "work" this gives "work" + separator + "dictionaries", which is
      // then made absolute.
      String dictsDir = workingDirectory + File.separator + PERSONAL_DICTS_DIRNAME;

      File directory = new File(dictsDir);
      if( !directory.exists() )
         {
         // Missing folders, parents included, are created; if that fails the method returns null
         // instead of a path.
         if( !directory.mkdirs() )
            {
            System.out.println("SpellCheckerMod :: problems creating the directory for the personal dictionaries: [" + dictsDir + "]");
            return null;
            }
         else
            dictsDir = directory.getAbsolutePath();
         }
      else
         dictsDir = directory.getAbsolutePath();

      return dictsDir;
      }
      
   public String locateAppDictsDir()
      {
      // Candidates are tried in order and the first existing directory wins; the relative paths
      // resolve against the process's current directory, not the configured working directory, and
      // if none exists the result is null after every miss is logged.
      String dictsDir = null;
      String separator = File.separator;

      // first look in the parent of the working directory
      String prospectiveDirName = ".." + separator + APPLICATION_DICTS_DIRNAME;
      File directory = new File(prospectiveDirName);
      if( directory != null && directory.exists() && directory.isDirectory() )
         dictsDir = directory.getAbsolutePath();
      else
         log("Dictionaries directory not found in [" + prospectiveDirName + "]");

      // Typical situation on a Macintosh
      if( dictsDir == null )
         {
         prospectiveDirName = "Contents" + separator  + "Resources" + separator + APPLICATION_DICTS_DIRNAME;
         directory = new File(prospectiveDirName);
         if( directory != null && directory.exists() && directory.isDirectory() )
            dictsDir = directory.getAbsolutePath();
         else
            log("Dictionaries directory not found in [" + prospectiveDirName + "]");
         }
      
      // If it was not found yet try another common starting point
      if( dictsDir == null )
         {
         prospectiveDirName = ".." + separator + "nlk" + separator + "spellChecker" + separator + APPLICATION_DICTS_DIRNAME;
         directory = new File(prospectiveDirName);
         if( directory != null && directory.exists() && directory.isDirectory() )
            dictsDir = directory.getAbsolutePath();
         else
            log("Dictionaries directory not found in [" + prospectiveDirName + "]");
         }
      
      return dictsDir;
      }
      
   protected SpellingOptions getSpellingOptions()
      {
      // Reads the static CMapSettings instance rather than going through _core; absent keys leave
      // the SpellingOptions defaults untouched.
      CMapSettings cmapSettings = CMapSettings.getCMapSettings();
      SpellingOptions spellingOptions = new SpellingOptions();

      // ignore case
      String ignoreCaseStr = (String)cmapSettings.get("spellChecker.ignoreCase");
      if( ignoreCaseStr != null )
         try
            { spellingOptions.setIgnoreCase( Boolean.valueOf(ignoreCaseStr) ); }
         catch(Exception e) 
            { e.printStackTrace(); }
      
      // ignore numbers
      String ignoreNumStr = (String)cmapSettings.get("spellChecker.ignoreNumbers");
      if( ignoreNumStr != null )
         try
            { spellingOptions.setIgnoreNumbers( Boolean.valueOf(ignoreNumStr) ); }
         catch(Exception e) 
            { e.printStackTrace(); }
      
      // ignore all upper case
      String ignoreUppercaseStr = (String)cmapSettings.get("spellChecker.ignoreUppercase");
      if( ignoreUppercaseStr != null )
         try
            { spellingOptions.setIgnoreUppercase( Boolean.valueOf(ignoreUppercaseStr) ); }
         catch(Exception e) 
            { e.printStackTrace(); }
      
      return spellingOptions;
      }
   
   protected void setSpellingOptions(SpellingOptions spellingOptions)
      {
      CMapSettings cmapSettings = CMapSettings.getCMapSettings();

      // Stores each flag as "true" or "false" under the same keys getSpellingOptions reads, so the
      // two round-trip.
      cmapSettings.put("spellChecker.ignoreCase", Boolean.toString(spellingOptions.getIgnoreCase()));
      cmapSettings.put("spellChecker.ignoreNumbers", Boolean.toString(spellingOptions.getIgnoreNumbers()));
      cmapSettings.put("spellChecker.ignoreUppercase", Boolean.toString(spellingOptions.getIgnoreUppercase()));
      }
   
   /**  writes a message to the console **/
   private void log(String message)
      {
      System.out.println("[SpellCheckerMod] " + message);
      }
}
