package nlk.history;

import core.util.I18N;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import nlk.base.ResourceInfo;

public class GoMenu extends JPopupMenu {


    public GoMenu(HistoryMod eMod) {
	// The title comes from the static _menuName before line 38 replaces it. The first GoMenu built
	// is titled "Go", and every later one gets the localized label.
	super(_menuName);
	_module = eMod;
	_context = _module._context;
	_i18n = eMod._i18n;
	_goMenuIds = _module._goMenuIds; // Corresponds to _goMenuItems
	_goMenuItems = _module._goMenuItems;  // Used to populate the menu
	_windowOpener = _module._windowOpener;

	getAccessibleContext().setAccessibleDescription(_i18n.getString("goContext"));

	_menuName = _i18n.getString("goLabel");
	_empty = new JMenuItem(_i18n.getString("emptyItem")); // empty
	// This static field is replaced by each new GoMenu. Items keep the listener they were given,
	// which reads this instance's map.
	_menuListener = new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
		    // get the context object associated with the menu item and
		    // open it
		    ContextObject selected = (ContextObject) _menuItem2contextObject.get((JMenuItem) e.getSource());
		    _windowOpener.open(selected);
		}
	    };

	// The menu is built only here. The clear actions below change the module's vectors but not the
	// items already in this menu.
	if (_goMenuItems.isEmpty()) {
	    // There's no history, so indicate this with the empty menu
	    _empty.setEnabled(false);
	    _empty.setFont(new Font("Dialog",Font.PLAIN,10));
	    add(_empty);
	    _isEmpty = true;
	}
	else {
	    // Add the "Clear History", "Clear This Go Menu" and separater:
	    JCheckBoxMenuItem clearHist = new JCheckBoxMenuItem(_i18n.getString("clearHistoryLabel"));
	    clearHist.setFont(new Font("SanSerif", Font.PLAIN,10));
	    insert(clearHist, 0);
	    clearHist.addActionListener(new ActionListener() {
	     public void actionPerformed(ActionEvent start) {
	      // Create a dialog to prompt the user for confirmation
	      Frame frame = JOptionPane.getFrameForComponent(null);
	      JOptionPane dialog = new JOptionPane(_i18n.getString("clearHistoryWarning"),JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
	      JDialog d = dialog.createDialog(frame, _i18n.getString("clearHistoryWarningTitle"));
	      d.setModal(true);
	      d.setResizable(false);
	      d.setVisible(true);
	      Object value = dialog.getValue();
	      // getValue is an Integer only when a button was pressed. Closing the dialog leaves a
	      // non-Integer value, which counts as No.
	      if (value instanceof Integer && JOptionPane.YES_OPTION == ((Integer)value).intValue()) {
	       // Taken before clearContext so that the same object can be pushed back with forwardIn.
	       ContextObject current = (ContextObject)_context.current();

	       // Clear Context and History
	       _context.clearContext();

	       // Pull in the current object
	       _context.forwardIn(current);	       

	       // Add it only to go menu
	       _goMenuItems.removeAllElements();
	       _goMenuIds.removeAllElements();
	       
	       _goMenuItems.addElement(current.getResourceInfo());
	       _goMenuIds.addElement(current.getId());
	      }
	     }
	    });
	    JCheckBoxMenuItem clearGo = new JCheckBoxMenuItem(_i18n.getString("clearGoLabel"));
	    clearGo.setFont(new Font("SanSerif", Font.PLAIN,10));
	    insert(clearGo, 0);
	    clearGo.addActionListener(new ActionListener() {
	     public void actionPerformed(ActionEvent start) {
	      // Create a dialog to prompt the user for confirmation
	      Frame frame = JOptionPane.getFrameForComponent(null);
	      JOptionPane dialog = new JOptionPane(_i18n.getString("clearGoWarning"),JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
	      JDialog d = dialog.createDialog(frame, _i18n.getString("clearGoWarningTitle"));
	      d.setModal(true);
	      d.setResizable(false);
	      d.setVisible(true);
	      Object value = dialog.getValue();
	      if (value instanceof Integer && JOptionPane.YES_OPTION == ((Integer)value).intValue()) {
	       ContextObject current = (ContextObject)_context.current();

	       // Clear Go Menu
	       _goMenuItems.removeAllElements();
	       _goMenuIds.removeAllElements();

	       // Add it only to go menu	       
	       _goMenuItems.addElement(current.getResourceInfo());
	       _goMenuIds.addElement(current.getId());
	      }
	     }
	    });
	    // Everything is inserted at index 0, so the last insert ends up on top. For items [A, B,
	    // C] the menu reads C, B, A, separator, clear-Go-menu, clear-history.
	    insert(new JPopupMenu.Separator(), 0);
	    
	    // NOTE: This counter does not serve any purpose.
	    int depthCounter = 0;

	    // For every ResourceInfo in the go menu items
	    Enumeration e = _goMenuItems.elements();
	    while (e.hasMoreElements()) {
		// Add a menu item for it (inserted at the top, so the newest comes first):
		ResourceInfo retInfo = (ResourceInfo) e.nextElement();
		JCheckBoxMenuItem temp = new JCheckBoxMenuItem(retInfo.getResourceName());
		temp.setFont(new Font("SanSerif",Font.PLAIN,10));
		insert(temp, 0);
		ContextObject co = new ContextObject(retInfo);
		_menuItem2contextObject.put(temp, co);
		temp.addActionListener(_menuListener);

		// Set the current Link -- that is, check the "radiobutton"
		temp.setSelected(retInfo.getResourceId().equals(((ContextObject)_context.current()).getId()));
	    }
	}
    }

    // Acts as a "createPopup" interface so that the history can only be
    // accessed through the HistoryModule class:
    public void createPopup(Component source, Point point) {
	show(source, point.x, point.y);
    } 


    // Object Variables
    private HistoryMod _module;
    private I18N _i18n;
    private Context _context;
    private WindowOpener _windowOpener;
    private Vector _goMenuItems; // Vector of ResourceInfo instances 
    private Vector _goMenuIds; // Vector of Strings (IDs), corresponds to _goMenuItems Vector


    private boolean _isEmpty = false;
    
    private static String _menuName = "Go";
    private static JMenuItem _empty = new JMenuItem("Empty");
    private static ActionListener _menuListener;
    /**
     * With capacity 25 and load factor 0.5, the table grows once more than 12 items are mapped.
     */
    private Hashtable _menuItem2contextObject = new Hashtable(25,.5f);

} // end definition of GoMenu
