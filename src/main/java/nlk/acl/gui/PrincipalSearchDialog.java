/*
 * Modal dialog that lets the user fill in a directory search filter, run the search against a
 * server through a FolderFetcher, and pick one Principal from the results. The filter fields are
 * built from the server's SearchFilterInfo by SearchFilterPanel and read back as a SearchFilter
 * when a search starts. Each search runs on a GetPrincipalsThread that posts every result to the
 * list model on the AWT event thread. Row 0 of the list holds an animated SearchingLabel until the
 * search ends. The field _getPrincipalsThread, guarded by the _getPrincipalsThreadSync lock, marks
 * which search is current, so that stopped or replaced searches stop touching the list.
 */
package nlk.acl.gui;

import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.acl.directory.TooManyResultsXcp;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.directory.ldap.LDAPSearchFilterInfo;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;

public class PrincipalSearchDialog extends CoreDialog {
  /**
   * Values returned by showDlg; _selection holds one of them.
   */
  public static final int CANCEL_SELECTED = 0;
  public static final int OK_SELECTED = 1;

  /**
   * Loads the filter description before building any widgets, because SearchFilterPanel creates
   * one field per key it contains.
   */
  public PrincipalSearchDialog(ObjectId serverId,FolderFetcher ff,
                               CoreDialog parent) throws ResioXcp {
    super(parent.getParentWnd());
    setModal(true);
    setTitle(_i18N.getString("title"));

    _serverId = serverId;
    _ff = ff;

    SearchFilterInfo searchInfo = null;
    try {
      searchInfo = _ff.getSearchFilterInfo(_serverId);
    } catch ( ResioXcp xcp ) {
      // Code 49 falls back to a default LDAPSearchFilterInfo. Any other code leaves the
      // constructor, so no dialog is built.
      if ( xcp.getCode() == 49 ) searchInfo = new LDAPSearchFilterInfo();
      else throw xcp;
    }

    _searchFilterPanel = new SearchFilterPanel(searchInfo);
    JLabel searchFilterLabel = new JLabel(_i18N.getString("searchFilter"));
    Font f = searchFilterLabel.getFont();
    searchFilterLabel.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
    _searchBtn = new JButton(_i18N.getString("searchBtn"));
    _searchBtn.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          doSearch();
        }
      }
    );
    _resultsList = new JList( new ResultsListModel() );
    _resultsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _resultsList.setCellRenderer( new PrincipalCellRenderer() );
    _resultsList.addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent evt) {
          // The list also holds the searching label and the no-results string, so OK is enabled
          // only while a real Principal is selected.
          _okBtn.setEnabled( (_resultsList.getSelectedValue() instanceof Principal) );
        }
      }
    );
    JScrollPane resultsPane = new JScrollPane(_resultsList);

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    _okBtn = new JButton( _i18N.getString("ok") );
    JButton cancelBtn = new JButton( _i18N.getString("cancel") );
    GridBagConstraints buttonPanelGBC = new GridBagConstraints();
    buttonPanel.add(_okBtn,buttonPanelGBC);
    buttonPanelGBC.gridx=1;
    buttonPanelGBC.insets = new Insets(0,10,0,0);
    buttonPanel.add(cancelBtn,buttonPanelGBC);
    _okBtn.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _selection=OK_SELECTED;
          setVisible(false);
        }
      }
    );
    // Starts disabled because nothing is selected yet.
    _okBtn.setEnabled(false);
    cancelBtn.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _selection=CANCEL_SELECTED;
          setVisible(false);
        }
      }
    );

    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor=GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(13,13,5,5);
    gbc.gridy=0; gbc.gridx=0;
    getContentPane().add(searchFilterLabel,gbc);

    // The gridy values 0, 10, 20, 30 and 40 fix the vertical order whatever the add order: label,
    // filter panel, search button, results, then buttons. The gaps leave room for more rows.
    gbc.gridy=20;
    gbc.insets = new Insets(5,13,5,5);
    getContentPane().add(_searchBtn,gbc);


    gbc.insets = new Insets(5,23,5,13);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.gridy=10;
    getContentPane().add(_searchFilterPanel,gbc);

    gbc.fill = GridBagConstraints.BOTH;
    // Only the results pane has weighty, so it takes all extra height when the dialog is resized.
    gbc.weighty = 1;
    gbc.gridy=30;
    gbc.insets = new Insets(5,13,5,13);
    getContentPane().add(resultsPane,gbc);

    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridy=40;
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    gbc.insets = new Insets(5,5,13,13);
    getContentPane().add(buttonPanel,gbc);

    pack();
  }

  /**
   * The dialog is modal, so setVisible blocks until the OK or Cancel handler records _selection
   * and hides the dialog.
   */
  public int showDlg() {
    setVisible(true);
    return _selection;
  }

  /**
   * Only meaningful after OK_SELECTED, since OK can only be pressed while a Principal is selected.
   */
  public Principal getSelection() {
    return (Principal)_resultsList.getSelectedValue();
  }


  private int _selection=CANCEL_SELECTED;
  private JList _resultsList;
  private JButton _okBtn;
  private JButton _searchBtn;
  private static I18N _i18N =
    new I18N("nlk.acl.gui.encodings.PrincipalSearchDialog");

  private FolderFetcher _ff;
  private ObjectId _serverId;
  private SearchFilterPanel _searchFilterPanel;

  /**
   * Identifies the current search. A worker compares itself with this field to learn whether it
   * has been stopped (set to null) or replaced by a newer search.
   */
  private GetPrincipalsThread _getPrincipalsThread;
  /**
   * Lock object shared by doSearch, every worker and the label animator.
   */
  private String             _getPrincipalsThreadSync = "getPrincipalsSync";
  /**
   * While this field refers to a given SearchingLabel, that label's animation thread keeps
   * running. Setting it to null or to another label ends the loop.
   */
  private JLabel             _searchingLabel;

  /**
   * Toggles on the button's current text. Stop clears the current thread and label so the worker
   * and animator quit at their next check. Start clears the list, puts the searching label in row
   * 0 and launches a new worker.
   */
  private void doSearch() {
    DefaultListModel dlm = (DefaultListModel)_resultsList.getModel();
    synchronized ( _getPrincipalsThreadSync ) {
      if ( _searchBtn.getText().equals(_i18N.getString("stopSearch")) ) {
        _getPrincipalsThread = null;
        _searchingLabel = null;
        dlm.removeElementAt(0); //remove the searching message
        _searchBtn.setText(_i18N.getString("searchBtn"));
      } else {
        _searchBtn.setText(_i18N.getString("stopSearch"));
        dlm.clear();
        _searchingLabel = new SearchingLabel();
        dlm.addElement(_searchingLabel);
        _getPrincipalsThread = new GetPrincipalsThread();
        _getPrincipalsThread.start();
      }
    }
  }

  /**
   * Runs one search off the event thread. It adds each result while it is still current, then
   * finishes the list on the event thread.
   */
  private class GetPrincipalsThread extends Thread {
    public void run() {
      DefaultListModel dlm = (DefaultListModel)_resultsList.getModel();
      boolean foundResults = false;
      try {
        SearchFilter sf = _searchFilterPanel.getSearchFilter();
        Enumeration peEnum =
         _ff.getPrincipals(_serverId,sf,null);
        while ( peEnum.hasMoreElements() ) {
          final Principal prin = (Principal)peEnum.nextElement();
          //stop searching if the user has stopped the search
          synchronized ( _getPrincipalsThreadSync ) {
            // Checked before every element, so a stopped search ends after at most one more
            // fetched principal.
            if ( _getPrincipalsThread != this ) return;
          }
            // make sure this is added on the AWT eventThread
            try {
              SwingUtilities.invokeAndWait(
                new Runnable() {
                  public void run() {
                    // Rechecked on the event thread, because the user may press Stop between the
                    // check above and this call running.
                    if ( _getPrincipalsThread == GetPrincipalsThread.this ) dlm.addElement(prin);
                  }
                }
              );
            } catch ( Exception x ) {
              x.printStackTrace();
            }
            foundResults = true;
        }
      } catch ( ResioXcp xcp ) {
        // Set even when nothing was added, so the final step removes the searching row instead of
        // showing the no-results text.
        foundResults = true;
        synchronized ( _getPrincipalsThreadSync ) {
          if ( _getPrincipalsThread != this ) return;
        }
          // Code 56 with a TooManyResultsXcp cause still shows the partial results it carries,
          // followed by a warning giving their count. Code 55 ends silently. Any other code shows
          // the error text from ResioXcpHelper.
          if ( xcp.getCode() == 56 &&
               xcp.getCause() instanceof TooManyResultsXcp ) {
            TooManyResultsXcp tmrXcp = (TooManyResultsXcp)xcp.getCause();
            Vector totePoles = tmrXcp._partialResults;
            Enumeration poleEmElect = totePoles.elements();
            while ( poleEmElect.hasMoreElements() ) {
              final Principal prin = (Principal)poleEmElect.nextElement();
              // add this one on the AWT Event thread
              try {
                SwingUtilities.invokeAndWait(
                  new Runnable() {
                    public void run() {
                      if ( _getPrincipalsThread == GetPrincipalsThread.this ) dlm.addElement(prin);
                    }
                  }
                );
              } catch ( Exception x ) {
                x.printStackTrace();
              }
            }
            CoreOptionPane.showMessage(
              PrincipalSearchDialog.this,
              _i18N.getString("tooManyResultsTitle"),
              _i18N.getString(
                "tooManyResultsText",new String[] {
                  String.valueOf(totePoles.size())
                }
              ),
              JOptionPane.WARNING_MESSAGE
            );
          } else if ( xcp.getCode() != 55 ) {
            CoreOptionPane.showMessage(
              PrincipalSearchDialog.this,
              _i18N.getString("searchFailedTitle"),
              _i18N.getString("searchFailedText", new String[] {
                ResioXcpHelper.getErrorMsg(xcp)
              } ),
              JOptionPane.ERROR_MESSAGE
            );
          }
      }
      // make sure this is done on the AWT eventThread, where a stop is handled too
      final boolean found = foundResults;
      try {
        // Runs under the lock on the event thread, so it cannot interleave with doSearch. A
        // superseded worker changes nothing here.
        SwingUtilities.invokeAndWait(
          new Runnable() {
            public void run() {
              synchronized ( _getPrincipalsThreadSync ) {
                if ( _getPrincipalsThread != GetPrincipalsThread.this ) return;
                // For example, three results give [searching, p1, p2, p3], and removing row 0
                // leaves [p1, p2, p3]. With no results, row 0 is replaced by the no-results
                // string.
                if ( !found ) {
                  dlm.setElementAt(_i18N.getString("noResultsFound"),0);
                } else {
                  dlm.removeElementAt(0); //remove the searching message
                }
                _searchBtn.setText(_i18N.getString("searchBtn"));
                // Ends the SearchingLabel animation loop.
                _searchingLabel = null;
              }
            }
          }
        );
      } catch ( Exception x ) {
        x.printStackTrace();
      }
    }
  }

  /**
   * List entry whose text gains a suffix of 0 to 3 dots every 500 ms. It relies on the renderer
   * reading its current text.
   */
  private class SearchingLabel extends JLabel {
    //the dots that accompany the searching label
    public SearchingLabel() {
      super(_i18N.getString("searching"));
      //every half second, the number of dots after searching changes
      new Thread() {
        public void run() {
          int dots = 0;
          // doSearch holds this lock until the new label has been made current.
          synchronized ( _getPrincipalsThreadSync ) { }
          while ( _searchingLabel == SearchingLabel.this ) {
            String searchStr = _i18N.getString("searching");
            for ( int n=0; n < dots; n++ ) {
              searchStr += ".";
            }
            setText(searchStr);
            System.out.println("set text to " + searchStr);
            // The dot count cycles through 0, 1, 2, 3 and then back to 0, since the increment to 4
            // resets it.
            if ( ++dots > 3 ) dots = 0;
            try {
              SwingUtilities.invokeAndWait(
                new Runnable() {
                  // Fires a change for row 0 so the list repaints the label; changing the text
                  // alone does not update the list.
                  public void run() {
                    ((ResultsListModel)_resultsList.getModel()).
                       itemChanged(0);
                  }
                }
              );
              Thread.sleep(500);
            } catch ( Exception x ) {
              x.printStackTrace();
            }
          }
        }
      }.start();
    }
  }

  /**
   * Exposes the protected fireContentsChanged for a single row.
   */
  private class ResultsListModel extends DefaultListModel {
    public void itemChanged(int at) {
      this.fireContentsChanged(this,at,at);
    }
  }


  //gets a nice little label from a principal
  public static String getDisplayName(Principal prin) {
    // Non-LDAP principals use their name. For an LDAP principal, full name F and user id U give "F
    // (U)", and an empty U gives just F. When both are empty it falls back to getName. A null full
    // name counts as empty.
    String displayName = prin.getName();
    if ( prin instanceof LDAPPrincipal ) {
      LDAPPrincipal ldapPrin = (LDAPPrincipal)prin;
      displayName = ldapPrin.getFullName();
      if ( displayName == null ) displayName = "";
      if ( ldapPrin.getUserId().length() > 0 ) {
        displayName += " (" + ldapPrin.getUserId() + ")";
      } else if ( displayName.length() == 0 ) {
        displayName = ldapPrin.getName();
      }
    }
    return displayName;
  }


  public static class PrincipalCellRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      // The renderer is a reused JLabel, so each branch reconfigures it fully and returns it.
      // Groups and individuals get different icons from a shared PrincipalLabel.
      if ( value instanceof Principal ) {
        Principal prin = (Principal)value;
        super.getListCellRendererComponent(list,getDisplayName(prin),index,
                                           isSelected,cellHasFocus);
        if ( prin instanceof Group )
          setIcon(_principalLabel._groupIcon);
        else
          setIcon(_principalLabel._individualIcon);
      } else if ( value instanceof SearchingLabel ) {
        // Uses the label's current text, so the animated dots appear in the list.
        super.getListCellRendererComponent(list,
                                           ((JLabel)value).getText(),
                                           index,
                                           isSelected,
                                           cellHasFocus);
      } else {
        // Other values, such as the no-results string, are shown as is.
        super.getListCellRendererComponent(list,
                                           value,
                                           index,
                                           isSelected,
                                           cellHasFocus);
      }
      return this;
    }
    private static ACLEntryDialog.PrincipalLabel _principalLabel = new ACLEntryDialog.PrincipalLabel();
  }


  /**
   * Lays out one row per filter key: a localized label in column 0 and an input in column 1. If
   * the bundle has key + "Info", a smaller hint line goes under the input.
   */
  public static class SearchFilterPanel extends JPanel {
    public SearchFilterPanel(SearchFilterInfo info) {
      super (new GridBagLayout() );

      GridBagConstraints lGBC = new GridBagConstraints();
      lGBC.anchor = GridBagConstraints.EAST;
      lGBC.gridy = 0;
      lGBC.insets = new Insets(0,0,0,5);

      GridBagConstraints fGBC = new GridBagConstraints();
      fGBC.anchor = GridBagConstraints.WEST;
      fGBC.gridy = 0;
      fGBC.gridx = 1;
      fGBC.fill = GridBagConstraints.HORIZONTAL;
      fGBC.weightx = 1;
      fGBC.insets = new Insets(0,5,0,0);


      Set keys = info.keySet();
      Iterator iter = keys.iterator();
      while ( iter.hasNext() ) {
        String key = (String)iter.next();

        // Rows after the first get a 10-pixel top gap.
        JLabel label = new JLabel( _i18N.getString(key) );
        add(label,lGBC);
        lGBC.gridy++;
        lGBC.insets = new Insets(10,0,0,5); //put some extra space between fields

        SearchFilterField sff = new SearchFilterField(key,info.get(key));
        _searchFields.add(sff);
        add(sff,fGBC);
        fGBC.gridy++;

        String infoKey = key + "Info";
        if ( _i18N.containsKey(infoKey) ) {
          label = new JLabel( _i18N.getString(infoKey) );
          Font f = label.getFont();
          label.setFont(new Font(f.getName(),f.getStyle(),f.getSize()-2));
          fGBC.insets = new Insets(2,5,0,0);
          add(label,fGBC);
          fGBC.gridy++;
          // Advances the label row too, so the next label lines up with the next field rather than
          // with the hint.
          lGBC.gridy++;
        }

        fGBC.insets = new Insets(10,5,0,0);
      }
    }

    /**
     * Only fields with a value are put in the filter. For example, text " smith " is stored as
     * "smith", while an empty text field or a combo with no selection is left out.
     */
    public SearchFilter getSearchFilter() {
      SearchFilter sf = new SearchFilter();
      Enumeration elem = _searchFields.elements();
      while ( elem.hasMoreElements() ) {
        SearchFilterField sff = (SearchFilterField)elem.nextElement();
        String value = sff.getSelectedValue();
        if ( value != null ) sf.put(sff.getKey(),value);
      }
      return sf;
    }

    /**
     * SearchFilterField entries in creation order, read by getSearchFilter.
     */
    private Vector _searchFields = new Vector();
  }

  public static class SearchFilterField extends JPanel {
    public SearchFilterField(String key,Object params) {
      super(new GridBagLayout());
      _key = key;
      GridBagConstraints gbc = new GridBagConstraints();

      gbc.anchor = GridBagConstraints.WEST;
      // "string" gives a free-text field. A Vector gives a combo box listing the localized forms
      // of its strings, while _actualValues keeps the raw strings at the same indexes.
      if ( params.equals("string") ) {
        _textField = new JTextField();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        add(_textField,gbc);
      } else if ( params instanceof Vector ) {
        _comboBox = new JComboBox();
        Vector strings = (Vector)params;
        Iterator iter = strings.iterator();
        while ( iter.hasNext() ) {
          String string = (String)iter.next();
          _comboBox.addItem(_i18N.getString(string));
          _actualValues.add(string);
        }
        add(_comboBox,gbc);
        //"push" the combo box to the upper left
        JLabel dummy = new JLabel();
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        // With weightx 1 the empty label absorbs the spare width, so the combo box keeps its
        // preferred size.
        add(dummy,gbc);
      }
    }

    public String getKey() { return _key; }

    // returns null if no item selected (text field empty or no combo-box
    // selection), or the string if one is; this is the value which gets
    // put into the SearchFilter.
    public String getSelectedValue() {
      if ( _textField != null ) {
        String text = _textField.getText().trim();
        if ( text.length() > 0 ) return text;
      } else {
        // The combo box shows translated text, so the index is mapped back to the raw string that
        // goes into the filter.
        int selIndex = _comboBox.getSelectedIndex();
        if ( selIndex >= 0 )
          return (String) _actualValues.elementAt(selIndex);
      }
      return null;
    }

    private String _key;
    private JTextField _textField;
    private JComboBox  _comboBox;
    private Vector _actualValues = new Vector();
  }
}
