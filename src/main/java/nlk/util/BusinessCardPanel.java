/*
 * Lays out one labeled row per field in a two-column grid, with the labels taken from the panel's
 * I18N bundle and a second password row when confirmPassword is set. The name, organization and
 * email getters return trimmed text without checks. getAccount and getPassword throw an Exception
 * whose message is the localized reason, so a caller can show that message and keep the form open.
 */
package nlk.util;

import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Who the user is: name, organization, email, and the account and password the user goes by on
 * places; with confirmPassword the password is typed twice. getAccount and getPassword refuse
 * what will not do, with a message for the user.
 */
public class BusinessCardPanel extends JPanel {

  public BusinessCardPanel(String name, String organization, String email, String account,
                           String password, boolean confirmPassword) {
    super(new GridBagLayout());
    _nameFld = new JTextField(name, 20);
    _orgFld = new JTextField(organization, 20);
    _emailFld = new JTextField(email, 20);
    _accountFld = new JTextField(account, 20);
    _passwordFld = new JPasswordField(password, 20);
    addRow("name", _nameFld);
    addRow("organization", _orgFld);
    addRow("email", _emailFld);
    addRow("account", _accountFld);
    addRow("password", _passwordFld);
    if (confirmPassword) {
      _confirmFld = new JPasswordField(password, 20);
      addRow("confirmPassword", _confirmFld);
    }
  }

  /** Letters, digits and . _ - @ only. */
  public static boolean isAccountValid(String account) {
    // The whole string must match, so "j.doe@place" passes while "j doe" and "" fail.
    return account.matches("[\\p{L}\\p{N}._@-]+");
  }

  /** No blanks or control characters. */
  public static boolean isPasswordValid(String password) {
    // Refuses "" and a password holding a blank or control character, such as "pass word".
    return password.length() > 0 && !password.matches(".*[\\s\\p{Cntrl}].*");
  }

  public String getName() {
    return _nameFld.getText().trim();
  }

  public String getOrganization() {
    return _orgFld.getText().trim();
  }

  public String getEmail() {
    return _emailFld.getText().trim();
  }

  public String getAccount() throws Exception {
    String account = _accountFld.getText().trim();
    // The emptiness check comes first so that a blank field gets its own message rather than the
    // invalid one; because the text is trimmed, a field holding only blanks counts as empty.
    if (account.length() == 0) throw new Exception(_i18N.getString("noAccount"));
    if (!isAccountValid(account)) throw new Exception(_i18N.getString("invalidAccount"));
    return account;
  }

  public String getPassword() throws Exception {
    // The password is not trimmed, so leading or trailing blanks are kept and then refused by
    // isPasswordValid.
    String password = new String(_passwordFld.getPassword());
    if (password.length() == 0) throw new Exception(_i18N.getString("noPassword"));
    if (!isPasswordValid(password)) throw new Exception(_i18N.getString("invalidPassword"));
    if (_confirmFld != null && !password.equals(new String(_confirmFld.getPassword()))) {
      throw new Exception(_i18N.getString("passwordsDontMatch"));
    }
    return password;
  }

  private void addRow(String key, JComponent field) {
    GridBagConstraints gbc = new GridBagConstraints();
    // With the post-increment, the first row gets gridy 0 and leaves _row at 1, so only that row
    // gets a top inset of 0 and every later row gets 5.
    gbc.gridy = _row++;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.insets = new Insets(_row == 1 ? 0 : 5, 0, 0, 5);
    add(new JLabel(_i18N.getString(key)), gbc);
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // The field column takes all the extra width, while the labels keep their natural size and are
    // right-aligned.
    gbc.weightx = 1;
    add(field, gbc);
  }

  private final I18N _i18N = new I18N("nlk.util.encodings.BusinessCardPanel");
  private int _row = 0;
  private JTextField _nameFld;
  private JTextField _orgFld;
  private JTextField _emailFld;
  private JTextField _accountFld;
  private JPasswordField _passwordFld;
  /**
   * Stays null unless confirmPassword was set, and while it is null getPassword skips the match
   * check.
   */
  private JPasswordField _confirmFld;
}
