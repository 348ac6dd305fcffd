package nlk.findTool;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.nodeTextHandlers.MathML.MLMath;

/**
 * Module that finds text in the labels of a map's nodes. Its menu item opens a FindToolDlg over
 * the map window; Find Next selects the next node, in reading order, whose label holds the text,
 * Find All selects all of them.
 */
public class FindToolMod implements Module
{
   public static final String MENU_PATH = "Edit/Find";

   private static I18N _i18n = new I18N("nlk.findTool.encodings.FindToolMod");

   protected Core _core = null;
   /** The open dialog and the window it searches; a Find from another window makes a new one. */
   protected FindToolDlg _dlg = null;
   protected CMapWnd _wnd = null;

   public static String intl(String key)
      {
      return _i18n.getString(key);
      }

   public static void msg(String s)
      {
      System.out.println("FindToolMod " + s);
      }

   /*      Interface Module          */

   public void initialize(Core core) throws Exception
      {
      _core = core;
      }

   public void registerDSTypes() throws Exception
      {
      }

   public void registerPopupTypes() throws Exception
      {
      }

   public void addMenus() throws Exception
      {
      _core.addWndMenuItem(this, "CMapWnd", MENU_PATH, new MenuItemParams(intl("Find_Menu"), 1000, 70));
      }

   public void addEvtHandlers() throws Exception
      {
      _core.registerForWndMenuItemEvt(this, "CMapWnd", MENU_PATH, new MenuItemChosenEvt(), this, "handleFindMenuItem", 8);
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
      return "FindToolMod";
      }

   public String getVersion()
      {
      return "1.0";
      }

   public String getDescription()
      {
      return "Finds text in the nodes of a map";
      }

   public String getAuthorAddress()
      {
      return "findtool@mail.example";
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

   /** Shows the find dialog over the window the item was chosen in. */
   public void handleFindMenuItem(MenuItemChosenEvt evt)
      {
      CMapWnd wnd = (CMapWnd)evt.menuContainer;
      if (_dlg == null || _wnd != wnd)
         {
         String text = _dlg == null ? "" : _dlg.getSearchText();
         if (_dlg != null)
            _dlg.dispose();
         _wnd = wnd;
         _dlg = new FindToolDlg(wnd.getDialogParentFrame(), this);
         _dlg.setSearchText(text);
         }
      _dlg.setVisible(true);
      _dlg.toFront();
      }

   /**
    * Next (true): selects the first node after the selected one, in reading order, whose label
    * holds the search text, starting again from the top after the last one. All (false): selects
    * every such node. Letter case is ignored; no such node is told in a message.
    */
   public void doFind(boolean next)
      {
      CMapComponent cmc = _wnd.getCMapComponentInFocus();
      String text = _dlg.getSearchText().toLowerCase();
      Vector nodes = new Vector();
      Enumeration e = cmc.getGraphicalConceptMapRef().getDrawOrderListOfGEs(cmc.getDrawingContext()).elements();
      while (e.hasMoreElements())
         {
         Object o = e.nextElement();
         if (o instanceof GraphicalNode && ((GraphicalNode)o).isVisible())
            nodes.addElement(o);
         }
      // by their centres: top to bottom, and left to right on a line
      Collections.sort(nodes, new Comparator()
         {
         public int compare(Object a, Object b)
            {
            GraphicalNode na = (GraphicalNode)a, nb = (GraphicalNode)b;
            return na.getY() != nb.getY() ? na.getY() - nb.getY() : na.getX() - nb.getX();
            }
         });

      Enumeration sel = cmc.getSelectedGraphicalEntitys();
      int start = next && sel.hasMoreElements() ? nodes.indexOf(sel.nextElement()) + 1 : 0;
      Vector found = new Vector();
      for (int i = 0; i < nodes.size(); i++)
         {
         GraphicalNode gn = (GraphicalNode)nodes.elementAt((start + i) % nodes.size());
         String label = gn.getNodeLabel();
         gn.getBounds(cmc.getDrawingContext()); // lays the label out: a MathML one is drawn by MLMath
         if (gn.getDrawHandler() instanceof MLMath)
            label = label.replaceAll("<[^>]*>", "");
         if (label.toLowerCase().indexOf(text) >= 0)
            {
            found.addElement(gn);
            if (next)
               break;
            }
         }
      if (found.isEmpty())
         {
         CoreOptionPane.showMessage(_dlg, intl("Find"), _i18n.getString("No_Match", new Object[] {_dlg.getSearchText()}), JOptionPane.INFORMATION_MESSAGE);
         return;
         }
      cmc.setSelection(found);
      Rectangle r = ((GraphicalNode)found.firstElement()).getBounds(cmc.getDrawingContext());
      double scale = cmc.getScale();
      cmc.scrollRectToVisible(new Rectangle((int)(r.x * scale), (int)(r.y * scale), (int)(r.width * scale), (int)(r.height * scale)));
      }
}
