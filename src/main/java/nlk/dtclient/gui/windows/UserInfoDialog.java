/*
 * Collects the identity used for posting, prefilled from the settings: the stored UserIdPassword,
 * if any, and the name and e-mail from UserInfo. Ticking the anonymous box disables the four
 * fields through enableFields. On OK, okPressed checks a non-anonymous entry, writes it into the
 * settings and saves them, then sets RET_OK and hides the dialog. The caller then reads the status
 * and the getters, which return the trimmed fields; the password is not trimmed.
 */
package nlk.dtclient.gui.windows;

import core.base.CoreDialog;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.dtclient.UserIdPassword;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * Asks who posts to a discussion thread: the account (user id and password) and the name and
 * e-mail address shown with the messages, kept in the settings on OK; or, where anonymous posts
 * are allowed, nobody. getReturnStatus() is RET_OK when the user pressed OK: 0, as the compose
 * window reads it (JOptionPane's OK_OPTION), unlike the 1 of the thread's other dialogs.
 */
public class UserInfoDialog extends CoreDialog {

  public static final int RET_OK = 0;
  public static final int RET_CANCEL = 1;

  private static I18N _i18N = null;

  private final CMapSettings _settings;
  private int _returnStatus = RET_CANCEL;
  private final JTextField _userId = new JTextField(20);
  private final JPasswordField _password = new JPasswordField(20);
  private final JTextField _fullName = new JTextField(20);
  private final JTextField _email = new JTextField(20);
  private final JCheckBox _anonymous = new JCheckBox();

  /** The anonymous box is there only when allowAnonymous is true; anonymous ticks it. */
  public UserInfoDialog(ComposeMessageWnd parent, boolean modal, Module module, CMapSettings settings,
                        boolean allowAnonymous, boolean anonymous) {
    super(parent, modal);
    if (_i18N == null) _i18N = new I18N("nlk.dtclient.encodings.UserInfoDialog");
    _settings = settings;
    setTitle(_i18N.getString("title"));
    Object account = settings.get(UserIdPassword.SETTINGS_KEY);
    // Any other stored value, or none, leaves the id and password fields blank.
    if (account instanceof UserIdPassword) {
      _userId.setText(((UserIdPassword) account).getUserId());
      _password.setText(((UserIdPassword) account).getPassword());
    }
    UserInfo userInfo = UserInfo.getUserInfo(settings);
    _fullName.setText(userInfo.getName());
    _email.setText(userInfo.getEmail());
    _anonymous.setText(_i18N.getString("anonymous"));
    // Without allowAnonymous, the box is neither ticked nor added to the panel, so isAnonymous
    // stays false.
    _anonymous.setSelected(allowAnonymous && anonymous);
    _anonymous.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        enableFields();
      }
    });

    JPanel fields = new JPanel(new GridBagLayout());
    fields.setBorder(new EmptyBorder(12, 12, 0, 12));
    // A null label puts the explanation in the second column, above the fields.
    DTPropertiesDialog.addRow(fields, 0, null, new JLabel(_i18N.getString("explain")));
    DTPropertiesDialog.addRow(fields, 1, _i18N.getString("userId"), _userId);
    DTPropertiesDialog.addRow(fields, 2, _i18N.getString("password"), _password);
    DTPropertiesDialog.addRow(fields, 3, _i18N.getString("fullName"), _fullName);
    DTPropertiesDialog.addRow(fields, 4, _i18N.getString("email"), _email);
    if (allowAnonymous) DTPropertiesDialog.addRow(fields, 5, null, _anonymous);
    // Run once here so that the fields start disabled when the box starts ticked.
    enableFields();

    DTPropertiesDialog.layOut(this, fields, _i18N, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okPressed();
      }
    });
    pack();
  }

  public int getReturnStatus() {
    return _returnStatus;
  }

  public boolean isAnonymous() {
    return _anonymous.isSelected();
  }

  public String getUserId() {
    return _userId.getText().trim();
  }

  public String getPassword() {
    // Built from the field's char array and not trimmed, so a password made only of spaces counts
    // as given.
    return new String(_password.getPassword());
  }

  public String getUserFullName() {
    return _fullName.getText().trim();
  }

  public String getEmailAddress() {
    return _email.getText().trim();
  }

  private void enableFields() {
    boolean enabled = !_anonymous.isSelected();
    _userId.setEnabled(enabled);
    _password.setEnabled(enabled);
    _fullName.setEnabled(enabled);
    _email.setEnabled(enabled);
  }

  /** Refuses an incomplete user; keeps a complete one in the settings. */
  private void okPressed() {
    if (!isAnonymous()) {
      // The checks run in this order and only the first failure is named: with both id and
      // password empty, only noUserId is shown. The id and name are trimmed, so blanks alone count
      // as missing.
      String missing = getUserId().length() == 0 ? "noUserId" : getPassword().length() == 0 ? "noPassword"
        : getUserFullName().length() == 0 ? "noFullName" : !UserInfo.isEmailAddressValid(getEmailAddress()) ? "invalidEmail"
        : null;
      if (missing != null) {
        CoreOptionPane.showMessage(this, _i18N.getString("title"), _i18N.getString(missing), JOptionPane.WARNING_MESSAGE);
        return;
      }
      // Stores the account under the same key the constructor reads, so the next dialog opens with
      // it filled in.
      _settings.put(UserIdPassword.SETTINGS_KEY, new UserIdPassword(getUserId(), getPassword()));
      UserInfo userInfo = UserInfo.getUserInfo(_settings);
      userInfo.setName(getUserFullName());
      userInfo.setEmail(getEmailAddress());
      try {
        _settings.save();
      }
      catch (IOException xcp) {
        // A failed save is printed and shown but does not stop OK: the dialog still closes with
        // RET_OK.
        xcp.printStackTrace();
        CoreOptionPane.showMessage(this, _i18N.getString("title"), String.valueOf(xcp.getMessage()),
                                   JOptionPane.WARNING_MESSAGE);
      }
    }
    // An anonymous OK skips every check and leaves the settings untouched.
    _returnStatus = RET_OK;
    setVisible(false);
  }

  private static final long serialVersionUID = 1L;
}
