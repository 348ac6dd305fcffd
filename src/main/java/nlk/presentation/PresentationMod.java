package nlk.presentation;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndEvt;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * Module of the presentation builder: a map window's menu item shows or hides the builder beside
 * the map, and the popup of its tree ("PresentationPopup") makes, fills, renames and removes
 * slides. A map's presentation is kept with its graphical map.
 */
public class PresentationMod implements Module
{
   public static final String MENU_PATH = "Tools/Presentation Builder";
   public static final String POPUP_TYPE = "PresentationPopup";
   /** The key of the presentation in its GraphicalConceptMap. */
   public static final String PRESENTATION_KEY = "_presentation";
   /** The popup items; each is labelled by its bundle key and run by "handle" + its name. */
   private static final String[] POPUP_ITEMS = {"NewSlide", "NewSlideFromSlide", "AddToSlide", "UpdateSlide", "RenameSlide", "Remove"};

   protected Core _core = null;
   protected I18N _i18n;

   /*      Interface Module          */

   public void initialize(Core core) throws Exception
      {
      _core = core;
      _i18n = new I18N("nlk.presentation.encodings.PresentationMod");
      }

   public void registerDSTypes() throws Exception
      {
      }

   public void registerPopupTypes() throws Exception
      {
      _core.registerPopupType(POPUP_TYPE);
      }

   public void addMenus() throws Exception
      {
      _core.addWndMenuItem(this, "CMapWnd", MENU_PATH, new MenuItemParams(_i18n.getString("BuilderMenuItem"), 2000, 0));
      for (int i = 0; i < POPUP_ITEMS.length; i++)
         _core.addPopupMenuItem(this, POPUP_TYPE, POPUP_ITEMS[i], new MenuItemParams(_i18n.getString(POPUP_ITEMS[i]), 100 * i, 0));
      }

   public void addEvtHandlers() throws Exception
      {
      _core.registerForWndMenuItemEvt(this, "CMapWnd", MENU_PATH, new MenuItemChosenEvt(), this, "handleBuilderMenuItem", 8);
      _core.registerForWndEvt(this, "CMapWnd", new WndEvt(null), this, "handleWndEvt", 8);
      for (int i = 0; i < POPUP_ITEMS.length; i++)
         _core.registerForPopupMenuItemEvt(this, POPUP_TYPE, POPUP_ITEMS[i], new MenuItemChosenEvt(), this, "handle" + POPUP_ITEMS[i], 8);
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
      return "PresentationMod";
      }

   public String getVersion()
      {
      return "1.0";
      }

   public String getDescription()
      {
      return "Builds presentations (slides) of a map";
      }

   public String getAuthorAddress()
      {
      return "presentation@mail.example";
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

   /** The presentation kept with the map the component shows, or a new one. */
   public Presentation getPresentation(CMapComponent cmc)
      {
      Presentation pres = (Presentation)cmc.getGraphicalConceptMapRef().get(PRESENTATION_KEY);
      return pres == null ? new Presentation() : pres;
      }

   /** The builder's presentation was changed: it is kept with the map. */
   public void postPresModified(CMapComponent cmc)
      {
      cmc.getGraphicalConceptMapRef().put(PRESENTATION_KEY, getBuilder(cmc.getContainingCoreWnd())._tree._currentPres);
      }

   /** Shows the builder beside the map, or hides it when it is shown. */
   public void handleBuilderMenuItem(MenuItemChosenEvt evt)
      {
      CMapWnd wnd = (CMapWnd)evt.menuContainer;
      showBuilder(wnd, getBuilder(wnd) == null);
      }

   /** A window that shows the builder shows another map: the builder shows that map's presentation. */
   public void handleWndEvt(WndEvt evt)
      {
      if (getBuilder(evt._wnd) != null)
         showBuilder((CMapWnd)evt._wnd, true);
      }

   public void handleNewSlide(MenuItemChosenEvt evt)
      {
      tree(evt).addSlide();
      }

   public void handleNewSlideFromSlide(MenuItemChosenEvt evt)
      {
      tree(evt).addSlidePlus();
      }

   public void handleAddToSlide(MenuItemChosenEvt evt)
      {
      tree(evt).insertIntoSlides();
      }

   public void handleUpdateSlide(MenuItemChosenEvt evt)
      {
      tree(evt).updateSlides();
      }

   public void handleRenameSlide(MenuItemChosenEvt evt)
      {
      PresentationTree tree = tree(evt);
      if (tree.getSelectionPath() != null)
         tree.startEditingNode();
      }

   public void handleRemove(MenuItemChosenEvt evt)
      {
      tree(evt).removeNodes();
      }

   /** The tree of the builder whose popup item was chosen. */
   private PresentationTree tree(MenuItemChosenEvt evt)
      {
      return getBuilder(((CorePopup)evt.menuContainer).getCoreWnd())._tree;
      }

   private PresentationBuilderPanel getBuilder(CoreWnd wnd)
      {
      Component[] comps = wnd.getContentPane().getComponents();
      for (int i = 0; i < comps.length; i++)
         if (comps[i] instanceof PresentationBuilderPanel)
            return (PresentationBuilderPanel)comps[i];
      return null;
      }

   /** Takes the window's builder away and, if show, puts a new one of its map beside the map. */
   private void showBuilder(CMapWnd wnd, boolean show)
      {
      Container pane = wnd.getContentPane();
      if (getBuilder(wnd) != null)
         pane.remove(getBuilder(wnd));
      if (show)
         pane.add(new PresentationBuilderPanel(this, wnd), BorderLayout.EAST);
      pane.validate();
      pane.repaint();
      }
}
