/*
 * Builds a tabbed dialog from the AddProfilePanelEvt list that ProfileMod hands over, and keeps
 * each page's ProfilePanel in _pages in tab order. OK runs takeValues, which walks _pages, posts
 * each returned event through Core and saves the app settings only if every page went through.
 * Cancel and closing just hide it.
 */
package nlk.profile;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nlk.event.profile.AddProfilePanelEvt;

/**
 * The preferences: one tab per page. Each page fills itself in when the dialog opens; OK asks
 * each page in turn to take its values and posts the event it returns; a page that refuses
 * (VetoCloseException, or a message in any other exception) keeps the dialog open on its tab.
 * Then the settings are saved.
 */
public class PreferencesDialog extends CoreDialog {

  public PreferencesDialog(CoreWnd parent, Core core, Vector pages) {
    super(parent, true);
    _core = core;
    // Field initializers run before this constructor body, so _i18N is ready here.
    setTitle(_i18N.getString("title"));
    for (int i = 0; i < pages.size(); i++) {
      AddProfilePanelEvt page = (AddProfilePanelEvt) pages.elementAt(i);
      // Each page fills itself in before its tab is added.
      page._profilePanel.initializeValues(this);
      _tabs.addTab(page._title, page._profilePanel);
      _pages.addElement(page._profilePanel);
    }
    JButton okBtn = new JButton(_i18N.getString("ok"));
    JButton cancelBtn = new JButton(_i18N.getString("cancel"));
    okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // On false the dialog stays up, showing the page that refused.
        if (takeValues()) setVisible(false);
      }
    });
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // No page's okSelected runs and nothing is saved.
        setVisible(false);
      }
    });
    // Enter in any page presses OK.
    getRootPane().setDefaultButton(okBtn);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okBtn);
    buttons.add(cancelBtn);
    JPanel content = new JPanel(new BorderLayout(0, 10));
    content.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
    content.add(_tabs, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);
    setContentPane(content);
    pack();
  }

  private boolean takeValues() {
    // Stops at the first page that fails; events already posted by earlier pages stay posted, and
    // later pages are not asked.
    for (int i = 0; i < _pages.size(); i++) {
      ProfilePanel page = (ProfilePanel) _pages.elementAt(i);
      try {
        ModuleEvt evt = page.okSelected(this);
        if (evt != null) _core.postModuleEvt(evt);
      }
      catch (ProfilePanel.VetoCloseException veto) {
        _tabs.setSelectedComponent(page);
        return false;
      }
      catch (Exception xcp) {
        _tabs.setSelectedComponent(page);
        CoreOptionPane.showMessage(this, _i18N.getString("title"), xcp.getMessage(),
                                   JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    try {
      // Reached only after every page took its values.
      _core.getAppSettings().save();
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
      // String.valueOf shows the text "null" when the exception has no message.
      CoreOptionPane.showMessage(this, _i18N.getString("title"), String.valueOf(xcp.getMessage()),
                                 JOptionPane.WARNING_MESSAGE);
      return false;
    }
    return true;
  }

  private final I18N _i18N = new I18N("nlk.profile.encodings.ProfileMod");
  private final Core _core;
  private final JTabbedPane _tabs = new JTabbedPane();
  private final Vector _pages = new Vector();
}
