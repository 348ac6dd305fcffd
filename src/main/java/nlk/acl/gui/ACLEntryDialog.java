/*
 * A dialog for editing one access-list entry, in three forms: a new directory entry, a new
 * account, or an existing account. Each public constructor calls the private one, adds its rows
 * through addRow, and then calls finish, which adds the permission boxes and OK and Cancel and
 * packs the dialog. The shared _row counter places rows in the order they are added. OK runs
 * takeEntry, which checks the input and fills the public result fields; only then is _selection
 * set to 1 and the dialog hidden, and showDlg returns _selection after setVisible returns.
 */
package nlk.acl.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;

/**
 * One entry of an access list: who (an account with its password, or a user or group of the
 * place's directory) and what they may do. OK leaves the result in _principal (a directory entry)
 * or _userId and _newPassword (an account; a null password keeps the one it has), and in
 * _permissions.
 */
public class ACLEntryDialog extends CoreDialog
{
  /**
   * PERMISSIONS and PERMISSION_KEYS are parallel arrays. Index i pairs the permission string
   * stored in the entry with the I18N key of its box label, so both must keep the same length and
   * order; for example, box 5 is labelled from "adminPerm" and adds "admin".
   */
  private static final String[] PERMISSIONS = {"read", "annotate", "add_modify_delete_resources",
                                              "add_folder", "modify_delete_folder", "admin"};
  private static final String[] PERMISSION_KEYS = {"readPerm", "annotatePerm", "writeResourcesPerm",
                                                   "addFolderPerm", "writeFolderPerm", "adminPerm"};

  /**
   * A directory entry: a new one (principal null) is found by name or by search; an existing one
   * shows who it is. A new entry may be an account instead when the place also keeps accounts.
   */
  public ACLEntryDialog(Principal principal, Vector permissions, CoreWnd parent, boolean isNew,
                        boolean isDefaults, FolderFetcher ff, ObjectId serverId)
  {
    // The private constructor gives the content pane its grid layout before any row is added.
    this(parent);
    _principal = principal;
    _ff = ff;
    _serverId = serverId;
    // An existing directory entry cannot change whom it names, so it is shown only as a label with
    // its icon.
    if (!isNew)
    {
      PrincipalLabel label = new PrincipalLabel();
      label.setPrincipal(principal);
      addRow(_i18N.getString("user"), label);
    }
    else
    {
      // _directoryBtn starts selected. When the place keeps no accounts it is never added to the
      // dialog, yet takeEntry still sees it selected and takes the directory branch.
      _directoryBtn = new JRadioButton(_i18N.getString("directoryEntry"), true);
      _nameFld = new JTextField(20);
      JButton searchBtn = new JButton(_i18N.getString("searchBtn"));
      searchBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          search();
        }
      });
      JPanel namePanel = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      namePanel.add(_nameFld, gbc);
      gbc.weightx = 0;
      gbc.insets = new Insets(0, 5, 0, 0);
      namePanel.add(searchBtn, gbc);
      boolean accountsToo = ACLDialog.supportsStandardAuth(serverId);
      // With accounts, the two radio buttons choose between the name row and the account rows, and
      // all of these rows are on screen together.
      if (accountsToo)
        addRow(null, _directoryBtn);
      addRow(_i18N.getString("name"), namePanel);
      if (accountsToo)
      {
        JRadioButton accountBtn = new JRadioButton(_i18N.getString("accountEntry"));
        ButtonGroup group = new ButtonGroup();
        group.add(_directoryBtn);
        group.add(accountBtn);
        addRow(null, accountBtn);
        // This creates _userIdFld, which takeEntry uses only while the account button is selected.
        addAccountRows(null);
      }
    }
    finish(permissions);
  }

  /** A new account entry. */
  public ACLEntryDialog(String userId, Vector permissions, CoreWnd parent, boolean isNew, boolean isDefaults)
  {
    this(parent);
    // _directoryBtn stays null here, so takeEntry goes to the account branch.
    addAccountRows(userId);
    finish(permissions);
  }

  /**
   * An existing account entry: its id stays, a new password may be given (left blank, the
   * password stays). guest and dummy_owner keep theirs.
   */
  public ACLEntryDialog(String userId, Vector permissions, CoreWnd parent, boolean isDefaults, ObjectId serverId)
  {
    this(parent);
    _userId = userId;
    addRow(_i18N.getString("user"), new JLabel(ACLDialog.getUserIdForDisplay(userId)));
    // guest and dummy_owner get no password fields, so _passwordFld stays null, takeEntry skips to
    // the permissions, and _newPassword stays null.
    if (!userId.equals("guest") && !userId.equals("dummy_owner"))
    {
      _passwordFld = new JPasswordField(20);
      _confirmFld = new JPasswordField(20);
      addRow(_i18N.getString("newPassword"), _passwordFld);
      addRow(_i18N.getString("confirmPassword"), _confirmFld);
      addRow(null, new JLabel(_i18N.getString("keepPasswordInfo")));
    }
    finish(permissions);
  }

  private ACLEntryDialog(CoreWnd parent)
  {
    super(parent, true);
    getContentPane().setLayout(new GridBagLayout());
  }

  /** 1 when OK took the entry, else 0. */
  public int showDlg()
  {
    setVisible(true);
    // Only OK's listener sets 1, and only after takeEntry succeeds; Cancel or closing the window
    // leaves 0.
    return _selection;
  }

  /**
   * The directory's user or group of that name, or null after telling the user that none was
   * found.
   */
  public static Principal getPrincipal(String name, ObjectId serverId, FolderFetcher ff, CoreDialog parent)
  {
    try
    {
      // A ResioXcp and a null result both end in the not-found message, but only the exception
      // adds its own text to it.
      Principal principal = ff.getPrincipal(serverId, name, null);
      if (principal != null)
        return principal;
    }
    catch (ResioXcp xcp)
    {
      CoreOptionPane.showMessage(parent, _i18N.getString("principalNotFoundTitle"),
                                 _i18N.getString("principalNotFoundText", new String[] {name}) + " "
                                 + ResioXcpHelper.getErrorMsg(xcp), JOptionPane.INFORMATION_MESSAGE);
      return null;
    }
    CoreOptionPane.showMessage(parent, _i18N.getString("principalNotFoundTitle"),
                               _i18N.getString("principalNotFoundText", new String[] {name}),
                               JOptionPane.INFORMATION_MESSAGE);
    return null;
  }

  private void search()
  {
    try
    {
      PrincipalSearchDialog dlg = new PrincipalSearchDialog(_serverId, _ff, this);
      dlg.centerOnScreen();
      // Only an OK choice changes anything. The principal is kept in _found and its display name
      // put in the field, so takeEntry can tell whether the name was edited afterwards.
      if (dlg.showDlg() == PrincipalSearchDialog.OK_SELECTED)
      {
        _found = dlg.getSelection();
        _nameFld.setText(ACLDialog.getUserIdForDisplay(_found));
        // Selecting the directory button makes takeEntry use the found principal even when the
        // account button was chosen before the search.
        _directoryBtn.setSelected(true);
      }
      dlg.dispose();
    }
    catch (ResioXcp xcp)
    {
      CoreOptionPane.showMessage(this, _i18N.getString("principalNotFoundTitle"),
                                 ResioXcpHelper.getErrorMsg(xcp), JOptionPane.INFORMATION_MESSAGE);
    }
  }

  private void addAccountRows(String userId)
  {
    // A null userId gives an empty field.
    _userIdFld = new JTextField(userId == null ? "" : userId, 20);
    _passwordFld = new JPasswordField(20);
    _confirmFld = new JPasswordField(20);
    addRow(_i18N.getString("userId"), _userIdFld);
    addRow(_i18N.getString("password"), _passwordFld);
    addRow(_i18N.getString("confirmPassword"), _confirmFld);
  }

  private void addRow(String label, Component comp)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    // Rows go top to bottom in call order. After the increment, _row == 1 marks the first row,
    // which gets a 13-pixel top margin like the dialog's border; later rows get 5.
    gbc.gridy = _row++;
    gbc.insets = new Insets(_row == 1 ? 13 : 5, 13, 0, 5);
    gbc.anchor = GridBagConstraints.EAST;
    if (label != null)
      getContentPane().add(new JLabel(label), gbc);
    // The component always goes in column 1, so rows without a label (radio buttons, notes) line
    // up with the fields.
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    // GridBagLayout copied the constraints when the label was added, so this wider right margin
    // affects only the component, at the dialog's right edge.
    gbc.insets.right = 13;
    getContentPane().add(comp, gbc);
  }

  /** The permission boxes, ticked as given, and OK and Cancel. */
  private void finish(Vector permissions)
  {
    JPanel permsPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    // Every box is in column 0 with gridy left relative, so each box goes under the one before in
    // a single column.
    gbc.gridx = 0;
    _permBoxes = new JCheckBox[PERMISSIONS.length];
    for (int i = 0; i < PERMISSIONS.length; i++)
    {
      // A box starts ticked only when the list holds its exact string; "admin" does not tick the
      // others here, and null permissions leave all boxes unticked.
      _permBoxes[i] = new JCheckBox(_i18N.getString(PERMISSION_KEYS[i]),
                                    permissions != null && permissions.contains(PERMISSIONS[i]));
      permsPanel.add(_permBoxes[i], gbc);
    }
    addRow(_i18N.getString("permissions"), permsPanel);

    JButton okBtn = new JButton(_i18N.getString("ok"));
    JButton cancelBtn = new JButton(_i18N.getString("cancel"));
    okBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // When takeEntry refuses, the dialog stays open with the input as typed.
        if (takeEntry())
        {
          _selection = 1;
          setVisible(false);
        }
      }
    });
    cancelBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });
    // Enter acts as OK.
    getRootPane().setDefaultButton(okBtn);
    JPanel buttons = new JPanel(new GridBagLayout());
    buttons.add(okBtn, new GridBagConstraints());
    GridBagConstraints btnGbc = new GridBagConstraints();
    btnGbc.insets = new Insets(0, 10, 0, 0);
    buttons.add(cancelBtn, btnGbc);
    gbc = new GridBagConstraints();
    // The buttons take the row after all others and span both columns, at the bottom right.
    gbc.gridy = _row++;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    gbc.insets = new Insets(10, 13, 13, 13);
    getContentPane().add(buttons, gbc);
    // pack sizes the dialog to the rows added so far, so every constructor must call finish last.
    pack();
  }

  /**
   * Reads the entry; false (after a message) when the account, its password or the directory name
   * will not do.
   */
  private boolean takeEntry()
  {
    // The branches are checked in order: a directory entry, then a new account, then an existing
    // account with password fields. An existing directory entry, or guest or dummy_owner, matches
    // none and goes straight to the permissions.
    if (_directoryBtn != null && _directoryBtn.isSelected())
    {
      String name = _nameFld.getText().trim();
      // The search result is reused only while the trimmed field still equals its trimmed display
      // name. If the user types another name after a search, the name is looked up again; an empty
      // name gives null and returns false with no message.
      if (_found == null || !name.equals(ACLDialog.getUserIdForDisplay(_found).trim()))
        _found = name.length() == 0 ? null : getPrincipal(name, _serverId, _ff, this);
      if (_found == null)
        return false;
      _principal = _found;
    }
    else if (_userIdFld != null)
    {
      String userId = _userIdFld.getText().trim();
      // Passwords are trimmed, so a password of only spaces counts as empty.
      String password = new String(_passwordFld.getPassword()).trim();
      if (!ACLDialog.checkAccountPassword(this, userId, password, new String(_confirmFld.getPassword()).trim()))
        return false;
      _userId = userId;
      _newPassword = password;
    }
    else if (_passwordFld != null)
    {
      String password = new String(_passwordFld.getPassword()).trim();
      String confirm = new String(_confirmFld.getPassword()).trim();
      // When both fields are blank the password is kept (_newPassword stays null); when either is
      // filled, both are checked.
      if (password.length() > 0 || confirm.length() > 0)
      {
        if (!ACLDialog.checkAccountPassword(this, _userId, password, confirm))
          return false;
        _newPassword = password;
      }
    }
    // The list is rebuilt from the boxes in PERMISSIONS order; for example, ticking admin and read
    // gives [read, admin].
    _permissions = new Vector();
    for (int i = 0; i < PERMISSIONS.length; i++)
    {
      if (_permBoxes[i].isSelected())
        _permissions.addElement(PERMISSIONS[i]);
    }
    return true;
  }

  /**
   * These result fields are meaningful only after showDlg returns 1.
   */
  public Principal _principal;
  public String _userId;
  public String _newPassword;
  public Vector _permissions;

  private static I18N _i18N = new I18N("nlk.acl.gui.encodings.ACLDialog");
  private int _selection = 0;
  private int _row = 0;
  private FolderFetcher _ff;
  private ObjectId _serverId;
  /**
   * The principal last picked by search or found by name; takeEntry compares it against the name
   * field.
   */
  private Principal _found;
  private JRadioButton _directoryBtn;
  private JTextField _nameFld;
  private JTextField _userIdFld;
  private JPasswordField _passwordFld;
  private JPasswordField _confirmFld;
  private JCheckBox[] _permBoxes;

  /** Shows a directory user or group: its name, with the icon of a group or of one person. */
  public static class PrincipalLabel extends JLabel
  {
    /**
     * The icons are loaded once, when the class loads. A missing image leaves null, and the label
     * then shows no icon.
     */
    public static Icon _groupIcon = icon("group.gif");
    public static Icon _individualIcon = icon("individual.gif");

    public PrincipalLabel()
    {
    }

    public void setPrincipal(Principal principal)
    {
      setText(ACLDialog.getUserIdForDisplay(principal));
      // Any Group gets the group icon, whatever directory it comes from.
      setIcon(principal instanceof Group ? _groupIcon : _individualIcon);
    }

    private static Icon icon(String name)
    {
      try
      {
        return ImageLoader.getImageAsImageIcon(PrincipalLabel.class, name);
      }
      catch (ImageNotFoundXcp xcp)
      {
        xcp.printStackTrace();
        return null;
      }
    }
  }
}
