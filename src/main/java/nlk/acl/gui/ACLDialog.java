/*
 * Modal dialog for editing a folder's access-control list on three tabs, each a table of user ids
 * or principals mapped to permission vectors held in a clone of a ProjectAclInfo. The first tab
 * edits the given info, and the other two edit the defaults it stores under indexes 1 and 2; those
 * two tabs can defer to parent defaults and then yield null. OK keeps the dialog open until every
 * tab has an admin entry, then merges the tabs into one result. Effective permissions are fetched
 * on a background worker behind a progress dialog, and static helpers validate accounts and map
 * ids to display names.
 */
package nlk.acl.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.resio.EffectivePermissions;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.BusinessCardPanel;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.SwingWorker;

public class ACLDialog extends CoreDialog
{

  /**
   * Returned by showDlg when the dialog was closed without a successful OK; it equals the initial
   * value of _selected.
   */
  public static final int CANCEL_SELECTED = 0;

  /**
   * Returned by showDlg only after the OK handler has found an admin entry on every tab and stored
   * the merged result.
   */
  public static final int OK_SELECTED = 1;

  /**
   * Passed as the first argument to CoreProgressDialog.showDialog when the effective-permissions
   * request starts.
   */
  public static final int PROGRESS_DIALOG_DELAY = 1;

  /**
   * Preferred widths shared by the editing tables and the read-only effective-permissions table,
   * so both lay out their columns alike.
   */
  private static final int USER_ID_COLUMN_WIDTH = 120;

  private static final int PERMISSIONS_COLUMN_WIDTH = 225;

  /**
   * projectAclInfo must be non-null, because its two default infos are read here; folderRef may be
   * null, and then the effective-permissions button stays disabled and adding entries uses the
   * plain account dialog. When forceInherit is true, the first tab is built without its inherit
   * checkbox.
   */
  public ACLDialog(String name, ProjectAclInfo projectAclInfo, FolderFetcher ff, ResourceReference folderRef, boolean forceInherit, boolean isNewFolder, CoreWnd parent)
  {
    super(parent);
    _ff = ff;
    _folderRef = folderRef;
    _isNewFolder = isNewFolder;


    // _directoryEnabled must be set before the tabs are built, because MyTabPanel and addEntry
    // read it together with _folderRef; with no folder it stays false.
    if (_folderRef != null)
    {
      _directoryEnabled = ACLDialog.supportsUserDirectory(_folderRef.getServerId());
    }
    Object[] args = {name};
    this.setTitle(_i18N.getString("ACLDialogTitle", args));
    this.setModal(true);
    this.setResizable(true);

    // This tab is not a defaults panel, so it never offers "use parent defaults" and always
    // returns a non-null info from getProjectAclInfo.
    _thisFolderTab = new MyTabPanel(_i18N.getString("thisTabDescrip"), !forceInherit, projectAclInfo,false);

    // A null default info here makes the tab start with the use-parent-defaults box checked and
    // its table hidden.
    _childFolderTab = new MyTabPanel(_i18N.getString("childTabDescrip"), true, projectAclInfo.getDefaultProjectAclInfo(1), true);

    _otherFolderTab = new MyTabPanel(_i18N.getString("otherTabDescrip"), true, projectAclInfo.getDefaultProjectAclInfo(2), true);

    _tabPane = new JTabbedPane();
    _tabPane.add(_i18N.getString("thisTabTitle"), _thisFolderTab);
    _tabPane.add(_i18N.getString("childTabTitle"), _childFolderTab);
    _tabPane.add(_i18N.getString("otherTabTitle"), _otherFolderTab);

    JButton cancelBtn = new JButton(_i18N.getString("cancel"));
    JButton okBtn = new JButton(_i18N.getString("ok"));
    okBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Tabs are checked in order this, child, other; the first one without an admin entry is
        // brought to the front and the dialog stays open, so the user cannot leave an ACL that
        // nobody can administer.
        MyTabPanel selectPanel = null;
        if (!_thisFolderTab.hasAdmin())
        {
          selectPanel = _thisFolderTab;
        }
        else if (!_childFolderTab.hasAdmin())
        {
          selectPanel = _childFolderTab;
        }
        else if (!_otherFolderTab.hasAdmin())
        {
          selectPanel = _otherFolderTab;
        }
        if (selectPanel != null)
        {
          _tabPane.setSelectedComponent(selectPanel);
          CoreOptionPane.showMessage(ACLDialog.this,
                                     _i18N.getString("noAdminTitle"),
                                     _i18N.getString("noAdminText"),
                                     JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
          // The result is the first tab's own model object, not a copy; the defaults set on it
          // next are null for any tab that defers to parent defaults.
          _projectAclInfo = _thisFolderTab.getProjectAclInfo();
          _projectAclInfo.setDefaultProjectAclInfo(1,
                                                   _childFolderTab.getProjectAclInfo());
          _projectAclInfo.setDefaultProjectAclInfo(2,
                                                   _otherFolderTab.getProjectAclInfo());
          _selected = OK_SELECTED;
          ACLDialog.this.setVisible(false);
        }

      }
    });

    cancelBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _selected = CANCEL_SELECTED;
        ACLDialog.this.setVisible(false);
      }
    });

    GridBagLayout gridBag = new GridBagLayout();
    this.getContentPane().setLayout(gridBag);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(13,13,5,13);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    // The tab pane takes all extra space (weights 1.0), while the button row added below keeps
    // weights of zero and sits at the south-east corner.
    this.add(_tabPane, constraints, 0,0,1,1);

    // setup ok/cancel panel
    JPanel okCancelPanel = new JPanel(new GridBagLayout());
    GridBagConstraints btnConstraints = new GridBagConstraints();
    okCancelPanel.add(okBtn, btnConstraints);
    btnConstraints.gridx = 1;
    btnConstraints.insets = new Insets(0,10,0,0);
    okCancelPanel.add(cancelBtn, btnConstraints);

    // almost done laying out the main panel
    constraints.insets = new Insets(5,5,13,13);
    constraints.fill = GridBagConstraints.NONE;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.SOUTHEAST;
    this.add(okCancelPanel, constraints, 0,1,1,1);

    // The minimum is taken from the preferred size of the finished layout, before pack, so the
    // resize listener can restore it later.
    _minHeight = this.getContentPane().getPreferredSize().height;
    _minWidth = this.getContentPane().getPreferredSize().width;

    this.setSize(_minWidth, _minHeight);
    this.pack();

    // Resizing below either minimum snaps that dimension back and packs again; width and height
    // are checked separately, so only the dimension that shrank too far is reset.
    this.getContentPane().addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        //make sure the window never gets smaller than it's minimum size.
        if (getSize().width < _minWidth)
        {
          setSize(_minWidth, getSize().height);
          pack();
        }
        if (getSize().height < _minHeight)
        {
          setSize(getSize().width, _minHeight);
          pack();
        }

      }
    });

  }

  /**
   * setVisible blocks because the dialog is modal; it returns once the OK or Cancel handler hides
   * it, and _selected then holds that handler's choice (CANCEL_SELECTED if OK never succeeded).
   */
  public int showDlg()
  {
    this.setVisible(true);
    return _selected;
  }

  /**
   * Returns true when the default home-folders directory's id matches any ResourceInfo among the
   * parent resource infos, and also on any exception; returns false at once when the server does
   * not support that directory. Requires a non-null _folderRef.
   */
  private boolean checkHomeFolderParent()
  {
    if (!ResourceManagerMod.supportsDefaultHomeFoldersDirectory(_folderRef.getServerId()))
      return false;
    try
    {
      ObjectId defaultHomeObjectId = _ff.getDefaultHomeFoldersDirectory(_folderRef.getServerId(), null);
      Iterator it = _ff.getParentResourceInfos(_folderRef.getServerId(), _folderRef.getProjectId(), _folderRef.getProjectId()).iterator();
      while (it.hasNext())
      {
        Object next = it.next();
        if (next instanceof ResourceInfo)
        {
          if (((ResourceInfo) next).getResourceId().equals(defaultHomeObjectId))
            return true;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return true;
    }
    return false;
  }

  public ProjectAclInfo getResult()
  {
    return _projectAclInfo;
  }

  /**
   * Same checks as the five-argument form with an empty modifier, so the plain message keys such
   * as "noAccountTitle" are used.
   */
  public static boolean checkAccountPassword(CoreDialog main, String account, String password, String confirm)
  {
    return ACLDialog.checkAccountPassword(main, account, password, confirm, "");
  }

  /**
   * Checks run in a fixed order (empty account, invalid account, empty password, invalid password,
   * mismatch); the first failure shows one message and returns false. The modifier is appended
   * only to the account message keys, for example "noAccountTitle" plus "X" gives
   * "noAccountTitleX". The account and password must be non-null.
   */
  public static boolean checkAccountPassword(CoreDialog main, String account, String password, String confirm, String msgStringModifier)
  {
    if (account.length() == 0)
    {
      CoreOptionPane.showMessage(main,
                                 _i18N.getString("noAccountTitle" + msgStringModifier),
                                 _i18N.getString("noAccountText" + msgStringModifier),
                                 JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    if (!BusinessCardPanel.isAccountValid(account))
    {
      CoreOptionPane.showMessage(main,
                                 _i18N.getString("invalidAccountTitle" + msgStringModifier),
                                 _i18N.getString("invalidAccountText" + msgStringModifier),
                                 JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    if (password.length() == 0)
    {
      CoreOptionPane.showMessage(main,
                                 _i18N.getString("noPasswordTitle"),
                                 _i18N.getString("noPasswordText"),
                                 JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    if (!BusinessCardPanel.isPasswordValid(password))
    {
      CoreOptionPane.showMessage(main,
                                 _i18N.getString("invalidPasswordTitle"),
                                 _i18N.getString("invalidPasswordText"),
                                 JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    if (!password.equals(confirm))
    {
      CoreOptionPane.showMessage(main,
                                 _i18N.getString("passwordsDontMatchTitle"),
                                 _i18N.getString("passwordsDontMatchText"),
                                 JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Starts at 0, the same as CANCEL_SELECTED, so showDlg reports cancel unless the OK handler ran.
   */
  private int _selected = 0;
  /**
   * Static because the static helpers and every inner class read their strings through it.
   */
  private static I18N _i18N = new I18N("nlk.acl.gui.encodings.ACLDialog");
  private int _minWidth = 0;
  private int _minHeight = 0;
  private MyTabPanel _thisFolderTab;
  private MyTabPanel _childFolderTab;
  private MyTabPanel _otherFolderTab;
  private JTabbedPane _tabPane;
  /**
   * Null until OK succeeds; getResult returns null after a cancel.
   */
  private ProjectAclInfo _projectAclInfo;
  private FolderFetcher _ff;
  private ResourceReference _folderRef;
  private boolean _directoryEnabled;
  private boolean _isNewFolder;

  /**
   * A server that reports no authentication modes counts as having no user directory, while
   * supportsStandardAuth treats the same case as standard authentication. Both assume
   * getServerInfo finds the server.
   */
  public static boolean supportsUserDirectory(ObjectId serverId)
  {
    String modes = ServerList.getServerList().getServerInfo(serverId).getAuthenticationModes();
    if (modes == null)
      return false;
    return Authentication.modeSupported(modes, Authentication.AUTHENTICATION_LDAP_STR);
  }

  public static boolean supportsStandardAuth(ObjectId serverId)
  {
    String modes = ServerList.getServerList().getServerInfo(serverId).getAuthenticationModes();
    if (modes == null)
      return true;
    return Authentication.modeSupported(modes, Authentication.AUTHENTICATION_STANDARD_STR);
  }

  /**
   * Reserved ids are matched ignoring case and replaced by translated labels; any other id is
   * returned unchanged.
   */
  public static String getUserIdForDisplay(String userId)
  {
    if (userId.equalsIgnoreCase("guest"))
      return _i18N.getString("anonymous");
    else if (userId.equalsIgnoreCase("dummy_owner"))
      return _i18N.getString("creatorOfFolder");
    else if (userId.equalsIgnoreCase("directory_guest"))
      return _i18N.getString("allDirectoryUsers");
    else
      return userId;
  }

  public static String getUserIdForDisplay(Principal principal)
  {
    return PrincipalSearchDialog.getDisplayName(principal);
  }

  /**
   * Forcing selects and disables the inherit box; unforcing only re-enables it and leaves the
   * current selection as it is.
   */
  public void setForceInherit(boolean forceInherit)
  {
    if (forceInherit)
    {
      _thisFolderTab._inheritBox.setSelected(true);
    }
    _thisFolderTab._inheritBox.setEnabled(!forceInherit);
  }


  /**
   * Keeps the Edit and Remove buttons in step with the selection: both are enabled only while a
   * row is selected.
   */
  private class MyJTable extends JTable
  {
    public MyJTable(TableModel model, JButton editBtn, JButton removeBtn)
    {
      super(model);
      _editBtn = editBtn;
      _removeBtn = removeBtn;
      // _ready is set only after the buttons are stored, so any selection callback reached during
      // JTable's own construction skips the button update instead of touching null buttons.
      _ready = true;
    }

    public void valueChanged(ListSelectionEvent e)
    {
      super.valueChanged(e);
      if (_ready)
      {
        if (getSelectedRowCount() == 0)
        {
          _editBtn.setEnabled(false);
          _removeBtn.setEnabled(false);
        }
        else
        {
          _editBtn.setEnabled(true);
          _removeBtn.setEnabled(true);
        }
      }
    }

    private JButton _editBtn = null;
    private JButton _removeBtn = null;
    private boolean _ready = false;

  }

  private class MyTabPanel extends JPanel
  {


    /**
     * The panel edits a clone held by its own MyTableModel. showInherit adds the inherit checkbox
     * (and, on non-defaults panels, the effective-permissions button), and isDefaultsPanel adds
     * the use-parent-defaults checkbox and lets getProjectAclInfo return null.
     */
    public MyTabPanel(String descrip, boolean showInherit, ProjectAclInfo projectAclInfo, boolean isDefaultsPanel)
    {
      super(new GridBagLayout());

      _isDefaultsPanel = isDefaultsPanel;

      _addBtn = new JButton(_i18N.getString("add"));
      _removeBtn = new JButton(_i18N.getString("remove"));
      _effectivePermsBtn = new JButton(_i18N.getString("effectivePermsBtn"));
      _effectivePermsBtn.setEnabled(false);
      _effectivePermsBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          GetEffectivePermsThread getEffectivePerms = new GetEffectivePermsThread();
          // The worker gets a clone of the first tab's current info, so edits made while the
          // request runs do not change what is sent. getProjectAclInfo also copies the inherit
          // checkbox into the model first.
          getEffectivePerms._aclInfo = (ProjectAclInfo)_thisFolderTab.getProjectAclInfo().clone();
          getEffectivePerms._progress = new CoreProgressDialog(_i18N.getString("getEffectivePermsTitle"),_i18N.getString("getEffectivePermsText"),"",1, _parent, true);
          getEffectivePerms.start();
          getEffectivePerms._progress.showDialog(PROGRESS_DIALOG_DELAY, true, 1);
        }
      });

      _removeBtn.setEnabled(false);
      _editBtn = new JButton(_i18N.getString("edit"));
      _editBtn.setEnabled(false);

      _inheritBox = new JCheckBox(_i18N.getString("inherit"));
      // Effective permissions need a server and folder id, so the button is enabled only when a
      // folder reference exists.
      if (_folderRef != null)
      {
        _effectivePermsBtn.setEnabled(true);
      }

      boolean projectAclInfoInherit = true;
      if (projectAclInfo != null)
      {
        projectAclInfoInherit=projectAclInfo.getInherit();
      }
      _inheritBox.setSelected(projectAclInfoInherit);
      // build the table
      Vector colVector = new Vector();
      colVector.addElement(_i18N.getString("user"));
      colVector.addElement(_i18N.getString("permissions"));
      _tableModel = new MyTableModel(projectAclInfo);
      _tableModel.setColumnIdentifiers(colVector);
      _table = new MyJTable(_tableModel, _editBtn, _removeBtn);
      _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      _table.setShowHorizontalLines(false);
      _table.setShowVerticalLines(false);
      _table.addMouseListener(new MouseListener()
      {
        public void mouseClicked(MouseEvent e)
        {
          if (SysUtils.isLeftClick(e) && e.getClickCount() >= 2)
          {
            editEntry();
          }
        }
        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }
      });

      TableColumn userColumn = _table.getColumn(colVector.elementAt(0));
      userColumn.setPreferredWidth(USER_ID_COLUMN_WIDTH);
      userColumn.setCellRenderer(new MyTableCellRenderer(_table));
      TableColumn permColumn = _table.getColumn(colVector.elementAt(1));
      permColumn.setCellRenderer(new MyTableCellRenderer(_table));
      permColumn.setPreferredWidth(PERMISSIONS_COLUMN_WIDTH);
      JScrollPane tableScrollPane = new JScrollPane(_table);
      tableScrollPane.getViewport().setBackground(_table.getBackground());
      Dimension dim = _table.getPreferredSize();
      // Adds four spare rows to the viewport; for example, 3 rows of height 16 give 48 + 64 = 112
      // pixels.
      dim.height += (4 * _table.getRowHeight());
      _table.setPreferredScrollableViewportSize(dim);

      // setup listeners
      _removeBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          int tableRow = _table.getSelectedRow();
          if (tableRow > -1)
          {
            // Column 0 holds either a String user id or a Principal, and the matching removeEntry
            // overload is chosen from its runtime type.
            Object obj = _tableModel.getValueAt(tableRow, 0);
            if (obj instanceof String)
            {
              _tableModel.removeEntry((String)obj);
            }
            else
            {
              _tableModel.removeEntry((Principal)obj);
            }
          }
        }
      });

      _addBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          addEntry();
        }
      });

      _editBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          editEntry();
        }
      });

      // layout the components
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.insets = new Insets(10, 10, 0, 0);

      // insert the description label
      JLabel label = new JLabel(descrip);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      this.add(label, constraints);

      // insert buttons
      JPanel buttonPanel = new JPanel(new GridBagLayout());
      constraints.insets = new Insets(0, 0, 0, 0);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      buttonPanel.add(_addBtn, constraints);
      constraints.insets = new Insets(5, 0, 0, 0);
      constraints.gridy = 1;
      buttonPanel.add(_editBtn, constraints);
      constraints.gridy = 2;
      buttonPanel.add(_removeBtn, constraints);
      constraints.anchor = GridBagConstraints.NORTH;
      constraints.fill = GridBagConstraints.NONE;
      constraints.insets = new Insets(10, 5, 0, 10);
      constraints.gridx = 1;
      constraints.gridy = 10;
      this.add(buttonPanel, constraints);

      _useParentDefaults = new JCheckBox(_i18N.getString("useParentDefaults"));
      _useParentDefaults.addChangeListener(new ChangeListener()
      {
        // A ChangeListener also fires on press and rollover, so the body is repeatable: it
        // recomputes every enabled state from the checkbox and seeds an entry only while the info
        // is still null.
        public void stateChanged(ChangeEvent e)
        {
          boolean selected = _useParentDefaults.isSelected();
          if (selected && _table.getSelectedRowCount() > 0)
          {
            // The selection is cleared before the rows are hidden, so no selected index is left
            // pointing past the now empty table.
            _table.removeRowSelectionInterval(0, _table.getRowCount() - 1);
          }
          _tableModel.setDataVisible(!selected);

          _addBtn.setEnabled(!selected);
          _removeBtn.setEnabled(!selected && _table.getSelectedRowCount() > 0);
          _editBtn.setEnabled(!selected && _table.getSelectedRowCount() > 0);
          _inheritBox.setEnabled(!selected);
          // Unchecking with no info creates one holding a dummy_owner admin entry, so the tab has
          // a model to edit and passes hasAdmin from the start.
          if (!selected && _tableModel._projectAclInfo == null)
          {
            _tableModel._projectAclInfo = new ProjectAclInfo();
            Vector perms = new Vector(1);
            perms.addElement("admin");
            _tableModel.addEntry("dummy_owner", "dummy_owner", perms);
          }
        }

      });
      // Called after the listener is attached, so a null info checks the box and the listener
      // hides the table and disables editing; a non-null info leaves the box unchecked and fires
      // nothing.
      _useParentDefaults.setSelected(projectAclInfo == null);
      if (isDefaultsPanel)
      {
        constraints.insets = new Insets(0,10,5,0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 22;
        this.add(_useParentDefaults, constraints);
      }

      // insert the table
      constraints.insets = new Insets(10, 10, 0, 0);
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.gridx = 0;
      constraints.gridy = 10;
      // gridy values 10, 20, 22 and 30 only set the vertical order of the table, inherit box,
      // parent-defaults box and effective-permissions button; the gaps between them are not used.
      this.add(tableScrollPane, constraints);

      // insert the inherits button
      if (showInherit)
      {
        constraints.insets = new Insets(7, 10, 0, 0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.gridx = 0;
        constraints.gridy = 20;
        this.add(_inheritBox, constraints);

        constraints.insets = new Insets(5, 10, 10, 5);
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 30;
        if (!isDefaultsPanel)
        {
          this.add(_effectivePermsBtn, constraints);
        }
      }
    }

    /**
     * A defaults panel that defers to its parent passes at once; otherwise every permission vector
     * is scanned for "admin" and the scan stops at the first hit.
     */
    public boolean hasAdmin()
    {
      boolean rval = false;
      if (_isDefaultsPanel && _useParentDefaults.isSelected())
      {
        return true;
      }
      else
      {
        Hashtable ht = _tableModel.getEntries();
        Collection c = ht.values();
        Iterator it = c.iterator();
        while (it.hasNext())
        {
          Vector v = (Vector)it.next();
          if (v.contains("admin"))
          {
            rval = true;
            break;
          }
        }
      }
      return rval;
    }

    /**
     * Returns the model's own info, not a copy, after writing the inherit checkbox state into it;
     * a defaults panel that defers to its parent returns null.
     */
    public ProjectAclInfo getProjectAclInfo()
    {
      if (_isDefaultsPanel && _useParentDefaults.isSelected())
      {
        return null;
      }
      else
      {
        // set selected state of inherit
        _tableModel._projectAclInfo.setInherit(_inheritBox.isSelected());
        return _tableModel._projectAclInfo;
      }
    }

    private MyTableModel _tableModel;
    private JTable _table;
    private JCheckBox _inheritBox;
    private JButton _effectivePermsBtn;
    private JCheckBox _useParentDefaults;
    private JButton _addBtn;
    private JButton _editBtn;
    private JButton _removeBtn;
    private boolean _isDefaultsPanel;

    private class GetEffectivePermsThread extends SwingWorker
    {
      public GetEffectivePermsThread()
      {
      }
      private ProjectAclInfo _aclInfo;
      private CoreProgressDialog _progress;
      private ResioXcp _error;
      /**
       * Chooses the call by _isNewFolder: a new folder is queried by its project id, an existing
       * one by its resource id. A ResioXcp is kept in _error and the result stays null, so
       * finished shows no table.
       */
      public Object construct()
      {
        EffectivePermissions epi = null;

        try
        {
          if (_isNewFolder)
            epi = _ff.getEffectivePermissionsForNewFolder(_folderRef.getServerId(), _folderRef.getProjectId(), _aclInfo);
          else
            epi = _ff.getEffectivePermissions(_folderRef.getServerId(), _folderRef.getResourceId(), _aclInfo);
        }
        catch (ResioXcp dae)
        {
          _error = dae;
        }

        return epi;
      }

      /**
       * The progress dialog is closed first; then any error other than code 55 is reported, and a
       * non-null result is shown as a read-only table in a plain message dialog.
       */
      public void finished()
      {
        _progress.dispose();
        // code 55: no message is shown
        if (_error != null && _error.getCode() != 55)
        {
          CoreOptionPane.showMessage(ACLDialog.this, _i18N.getString("getEffectivePermsErrorTitle"),
            _i18N.getString("getEffectivePermsErrorText") + ": " + ResioXcpHelper.getErrorMsg(_error), JOptionPane.INFORMATION_MESSAGE);
        }
        EffectivePermissions epi = (EffectivePermissions) getValue();
        if (epi != null)
        {
          MyTableModel tableModel = new MyTableModel(epi._projectAclInfo);
          Vector colVector = new Vector();
          colVector.addElement(_i18N.getString("user"));
          colVector.addElement(_i18N.getString("permissions"));
          tableModel.setColumnIdentifiers(colVector);
          JTable epiTable = new JTable(tableModel);
          TableColumn userColumn = epiTable.getColumn(colVector.elementAt(0));
          userColumn.setPreferredWidth(USER_ID_COLUMN_WIDTH);
          userColumn.setCellRenderer(new MyTableCellRenderer(epiTable));
          TableColumn permColumn = epiTable.getColumn(colVector.elementAt(1));
          permColumn.setCellRenderer(new MyTableCellRenderer(epiTable));
          permColumn.setPreferredWidth(PERMISSIONS_COLUMN_WIDTH);
          Dimension dim = epiTable.getPreferredSize();
          // The viewport height is fixed at ten rows, whatever the number of entries.
          dim.height = (epiTable.getRowHeight() * 10);
          epiTable.setPreferredScrollableViewportSize(dim);

          JScrollPane scrollPane = new JScrollPane(epiTable);
          JOptionPane.showMessageDialog(ACLDialog.this, scrollPane, _i18N.getString("effectivePermsTitle"), JOptionPane.PLAIN_MESSAGE);
        }
      }

    }

    private void addEntry()
    {
      // New entries start with only "read" preselected in the entry dialog.
      Vector perms = new Vector();
      perms.addElement("read");
      ACLEntryDialog dlg;
      // With a user directory, the entry dialog gets the folder fetcher and server id so it can
      // choose principals; otherwise it takes a plain user id and password.
      if (_directoryEnabled)
      {
        dlg = new ACLEntryDialog(null, perms, _parent, true, _isDefaultsPanel, _ff, _folderRef.getServerId());
      }
      else
      {
        dlg = new ACLEntryDialog((String)null, perms, _parent, true, _isDefaultsPanel);
      }
      dlg.setTitle(_i18N.getString("addACLEntry"));
      dlg.centerOnScreen();

      if (dlg.showDlg() == 1)
      {
        Vector dup;
        String displayUserId;
        if (dlg._principal != null)
        {
          // Duplicates are found by key, a Principal or a user id, through the model's info; that
          // info is non-null here because Add is disabled while parent defaults are used, and
          // unchecking that box seeds an info.
          dup = _tableModel.getPermissionsForEntry(dlg._principal);
          displayUserId = getUserIdForDisplay(dlg._principal);
        }
        else
        {
          dup = _tableModel.getPermissionsForEntry(dlg._userId);
          displayUserId = getUserIdForDisplay(dlg._userId);
        }
        // An existing entry is never overwritten: the user is told and nothing is added.
        if (dup != null)
        {
          // already in table, reject
          CoreOptionPane.showMessage(_parent,
                                     _i18N.getString("duplicateEntryTitle"),
                                     _i18N.getString("duplicateEntryText",
                                                     new String[] {displayUserId}),
                                     JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        if (dlg._principal != null)
        {
          _tableModel.addEntry(dlg._principal, dlg._permissions);
        }
        else
        {
          _tableModel.addEntry(dlg._userId, dlg._newPassword, dlg._permissions);
        }

      }
    }

    private void editEntry()
    {
      int selectedRow = _table.getSelectedRow();
      if (selectedRow > -1)
      {
        Object obj = _table.getValueAt(selectedRow, 0 );
        // Column 1 holds the entry's permission vector, which seeds the dialog's current choices.
        Vector perms = (Vector)_table.getValueAt(selectedRow, 1);
        ACLEntryDialog dlg;
        // As in Add, there may be no folder reference, and then no server id.
        ObjectId serverId = _folderRef == null ? null : _folderRef.getServerId();
        if (obj instanceof String)
        {
          dlg = new ACLEntryDialog((String)obj, perms, _parent, _isDefaultsPanel, serverId);
        }
        else
        {
          dlg = new ACLEntryDialog((Principal) obj, perms, _parent,false, _isDefaultsPanel,_ff, serverId);
        }
        dlg.setTitle(_i18N.getString("editACLEntry"));
        dlg.centerOnScreen();
        if (dlg.showDlg() == 1)
        {
          if (obj instanceof String)
          {
            String userId = (String)obj;
            _tableModel.setPermissionsForEntry(userId, dlg._permissions);
            // A password is written only when the dialog returned one, so editing permissions
            // alone keeps the stored password; principal entries have no password.
            if (dlg._newPassword != null)
            {
              _tableModel.setPasswordForEntry(userId, dlg._newPassword);
            }
          }
          else
          {
            _tableModel.setPermissionsForEntry((Principal)obj, dlg._permissions);
          }
        }
      }
    }
  }

  /**
   * Row data comes from the info's permissions Hashtable instead of DefaultTableModel storage:
   * column 0 is a key and column 1 its permission vector.
   */
  private class MyTableModel extends DefaultTableModel
  {
    public MyTableModel(ProjectAclInfo projectAclInfo)
    {
      // The model works on a clone, so edits go to the clone until getProjectAclInfo hands it
      // back; a null argument leaves the model empty until an entry is added.
      if (projectAclInfo != null)
        _projectAclInfo = (ProjectAclInfo)projectAclInfo.clone();
    }

    public int getColumnCount()
    {
      return 2;
    }

    /**
     * Zero rows when there is no info or while the data is hidden by the use-parent-defaults box.
     */
    public int getRowCount()
    {
      if (_projectAclInfo != null)
      {
        if (_dataVisible)
        {
          return _projectAclInfo.getPermissions().size();
        }
      }
      return 0;
    }

    public void setDataVisible(boolean state)
    {
      _dataVisible = state;
      fireTableDataChanged();
    }

    public Object getValueAt(int row, int column)
    {
      Hashtable perms = _projectAclInfo.getPermissions();
      // Row order follows the Hashtable's key order, rebuilt into an array for every cell, so a
      // row index is valid only until the next add or remove.
      Object userId = perms.keySet().toArray()[row];
      if (column == 0)
        return userId;
      else
        return perms.get(userId);
    }

    public boolean isCellEditable(int row, int column)
    {
      return false;
    }

    public void removeEntry(String userId)
    {
      _projectAclInfo.removeEntry(userId);
      fireTableDataChanged();
    }

    public void removeEntry(Principal principal)
    {
      _projectAclInfo.removeEntry(principal);
      fireTableDataChanged();
    }

    public Hashtable getEntries()
    {
      return _projectAclInfo.getPermissions();
    }

    /**
     * Creates the info on the first add, so a model built from null can still take entries; the
     * table is refreshed after each change.
     */
    public void addEntry(String userId, String newPassword, Vector permissions)
    {
      if (_projectAclInfo == null)
        _projectAclInfo = new ProjectAclInfo();
      _projectAclInfo.addEntry(userId, newPassword, permissions);
      fireTableDataChanged();
    }

    public void addEntry(Principal principal, Vector permissions)
    {
      if (_projectAclInfo == null)
        _projectAclInfo = new ProjectAclInfo();
      _projectAclInfo.addEntry(principal, permissions);
      fireTableDataChanged();
    }

    public Vector getPermissionsForEntry(String userId)
    {
      return _projectAclInfo.getPermissionsForEntry(userId);
    }

    public Vector getPermissionsForEntry(Principal principal)
    {
      return _projectAclInfo.getPermissionsForEntry(principal);
    }

    public void setPermissionsForEntry(String userId, Vector permissions)
    {
      _projectAclInfo.setPermissionsForEntry(userId, permissions);
      fireTableDataChanged();
    }

    public void setPermissionsForEntry(Principal principal, Vector permissions)
    {
      _projectAclInfo.setPermissionsForEntry(principal, permissions);
      fireTableDataChanged();
    }

    /**
     * No table event is fired, because passwords are not shown in any column.
     */
    public void setPasswordForEntry(String userId, String newPassword)
    {
      _projectAclInfo.setPasswordForEntry(userId, newPassword);
    }

    /**
     * Read and replaced directly by MyTabPanel, which seeds it and returns it as the tab's result.
     */
    public ProjectAclInfo _projectAclInfo;
    private boolean _dataVisible = true;
  }


  /**
   * Writes grid position and span into the caller's constraints object before adding, so those
   * values stay set for the caller's next use of it.
   */
  private void add(Component comp,
                   GridBagConstraints gbc,
                   int x,
                   int y,
                   int width,
                   int height)
  {
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = width;
    gbc.gridheight = height;

    getContentPane().add(comp, gbc);
  }

  /**
   * Changes a row height later on the event thread, because the renderer measures rows while the
   * table is painting.
   */
  private class TableRowHeightRunnable implements Runnable
  {
    private int _row;
    private int _height;
    private JTable _table;

    public TableRowHeightRunnable(int row, int height, JTable table)
    {
      _row = row;
      _height = height;
      _table = table;
    }

    public void run()
    {
      _table.setRowHeight(_row, _height);
    }
  }

  private class MyTableCellRenderer extends DefaultTableCellRenderer
  {
    private JTable _table = null;

    public MyTableCellRenderer(JTable table)
    {
      super();
      _table = table;
    }


    //  This method is called each time a cell in a column
    //  using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
      // Each permission becomes one translated line of a text area, and any unrecognised right is
      // shown as the literal "unknown".
      if (value instanceof Vector)
      {
        // render permissions column
        Vector permissions = (Vector)value;
        Iterator it = permissions.iterator();
        String rightsDescrip = "";
        while(it.hasNext())
        {
          String right = (String)it.next();
          String rightDescrip = "unknown";
          if (right.equals("read"))
          {
            rightDescrip = _i18N.getString("readPerm");
          }
          else if (right.equals("annotate"))
          {
            rightDescrip = _i18N.getString("annotatePerm");
          }
          else if (right.equals("add_modify_delete_resources"))
          {
            rightDescrip = _i18N.getString("writeResourcesPerm");
          }
          else if (right.equals("add_folder"))
          {
            rightDescrip = _i18N.getString("addFolderPerm");
          }
          else if (right.equals("modify_delete_folder"))
          {
            rightDescrip = _i18N.getString("writeFolderPerm");
          }
          else if (right.equals("admin"))
          {
            rightDescrip = _i18N.getString("adminPerm");
          }
          rightsDescrip += rightDescrip;
          if (it.hasNext())
          {
            rightsDescrip += "\n";
          }
        }

        JTextArea textArea = new JTextArea(rightsDescrip);
        textArea.setFont(getFont());
        if (isSelected)
        {
          textArea.setForeground(table.getSelectionForeground());
          textArea.setBackground(table.getSelectionBackground());
        }
        else
        {
          textArea.setForeground(table.getForeground());
          textArea.setBackground(table.getBackground());
        }

        // The extra 4 pixels cover the 2-pixel top and bottom margin set below; for example, three
        // lines of height 16 need 48 + 4 = 52.
        int requiredHeight = textArea.getPreferredSize().height + 4;
        // A resize is scheduled only when the height differs, so after it is applied the next
        // render matches and no further resize follows.
        if (_table.getRowHeight(row) != requiredHeight)
        {
          SwingUtilities.invokeLater(new TableRowHeightRunnable(row, requiredHeight, _table));
        }
        textArea.setMargin(new Insets(2,2,2,2));
        return textArea;
      }
      else
      {
        // render user column
        boolean groupFlag = false;
        if (value instanceof String)
        {
          String userId = (String)value;
          // Unlike getUserIdForDisplay, this test is case-sensitive; only these two exact ids, or
          // a Group principal, get the group icon.
          groupFlag = userId.equals("guest") || userId.equals("directory_guest");
          value = ACLDialog.getUserIdForDisplay(userId);
        }
        else if (value instanceof Principal)
        {
          if (value instanceof Group)
            groupFlag = true;
          value = ACLDialog.getUserIdForDisplay((Principal)value);
        }
        // hasFocus is passed as false, so the focused cell gets no focus border, and the cell
        // follows the table's enabled state.
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        this.setEnabled(_table.isEnabled());
        if (groupFlag)
          this.setIcon(ACLEntryDialog.PrincipalLabel._groupIcon);
        else
          this.setIcon(ACLEntryDialog.PrincipalLabel._individualIcon);
        // Top alignment keeps the user name level with the first permission line when the row is
        // taller.
        this.setVerticalAlignment(SwingConstants.TOP);
        return this;
      }
    }

    private ACLEntryDialog.PrincipalLabel _principalLabel = new ACLEntryDialog.PrincipalLabel();

  }
}
