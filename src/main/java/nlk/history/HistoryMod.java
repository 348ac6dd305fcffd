package nlk.history;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndEvt;
import core.util.I18N;

import java.awt.Point;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;

/**
 * Module that records each map shown in a map window and offers them again in the Go menu
 * (GoMenu), which a menu item of the map window pops up.
 */
public class HistoryMod implements Module
{
   public static final String MENU_PATH = "Go/Go Menu";

   protected Core _core = null;
   protected I18N _i18n;
   /** The maps shown, in order; the current one last. */
   protected Context _context = new Context();
   /** The Go menu's maps (ResourceInfo), each once, oldest first, and their resource ids. */
   protected Vector _goMenuItems = new Vector(11);
   protected Vector _goMenuIds = new Vector(11);
   protected WindowOpener _windowOpener = new WindowOpener(this);
   /** The CXL file each map was read from, by its resource id. */
   protected Hashtable _files = new Hashtable(11);

   /*      Interface Module          */

   public void initialize(Core core) throws Exception
      {
      _core = core;
      _i18n = new I18N("nlk.history.encodings.HistoryMod");
      }

   public void registerDSTypes() throws Exception
      {
      }

   public void registerPopupTypes() throws Exception
      {
      }

   public void addMenus() throws Exception
      {
      _core.addWndMenuItem(this, "CMapWnd", MENU_PATH, new MenuItemParams(_i18n.getString("goMenuItem"), 1000, 0));
      }

   public void addEvtHandlers() throws Exception
      {
      _core.registerForWndMenuItemEvt(this, "CMapWnd", MENU_PATH, new MenuItemChosenEvt(), this, "handleGoMenuItem", 8);
      _core.registerForWndEvt(this, "CMapWnd", new WndEvt(null), this, "handleWndEvt", 8);
      }

   public void addDSInstances() throws Exception
      {
      }

   public void getFromCore() throws Exception
      {
      }

   public void initCompleted()
      {
      }

   public String getName()
      {
      return "HistoryMod";
      }

   public String getVersion()
      {
      return "1.0";
      }

   public String getDescription()
      {
      return "The history of the maps shown, and the Go menu";
      }

   public String getAuthorAddress()
      {
      return "history@mail.example";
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

   public void handleGoMenuItem(MenuItemChosenEvt evt)
      {
      new GoMenu(this).createPopup(((CMapWnd)evt.menuContainer).getContentPane(), new Point(0, 0));
      }

   /** A map window shows a map. */
   public void handleWndEvt(WndEvt evt)
      {
      record((CMapWnd)evt._wnd);
      }

   /**
    * Makes the window's map the current one of the history and puts it in the Go menu unless it
    * is there. A map read from a CXL file that has no resource info gets one named after the
    * file; a file read again keeps the resource id it had, which a file without one would not.
    * A new map that is in no file is not recorded: nothing could show it again.
    */
   public void record(CMapWnd wnd)
      {
      ConceptMap cm = wnd.getConceptMap();
      ResourceInfo ri = cm.getResourceInfoRef();
      File f = wnd.getFile();
      if (f != null)
         {
         f = f.getAbsoluteFile();
         if (ri == null)
            cm.setResourceInfoRef(ri = new ResourceInfo(f.getName(), null, null, null, null));
         Enumeration e = _files.keys();
         while (e.hasMoreElements())
            {
            ObjectId id = (ObjectId)e.nextElement();
            if (f.equals(_files.get(id)))
               ri.setNewResourceId(id);
            }
         _files.put(ri.getResourceId(), f);
         }
      if (ri == null)
         return;
      ContextObject co = new ContextObject(ri);
      _context.forwardIn(co);
      if (!_goMenuIds.contains(co.getId()))
         {
         _goMenuItems.addElement(ri);
         _goMenuIds.addElement(co.getId());
         }
      }
}
