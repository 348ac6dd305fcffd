/*
 * Builds a grid-bag form from the initial values and reads them back. Column 0 holds right-aligned
 * labels, columns 1 and 2 hold the fields, which stretch with the panel, and small hint labels sit
 * in the row under the fields they describe. The text getters trim what was typed, while the
 * password is read as typed and may be checked against its confirmation.
 */
package nlk.util;

import core.util.I18N;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A directory user's details: first and last name (one row), organization, email, and a password
 * typed twice. The fields are public so that a caller can show only some of them.
 */
public class DirectoryUserInfoPanel extends JPanel {

  public DirectoryUserInfoPanel(String firstName, String lastName, String organization,
                                String email, String password) {
    // _i18N, though declared last, is set by its initializer before this body runs, so the lookups
    // below already have it.
    super(new GridBagLayout());
    _nameLbl = new JLabel(_i18N.getString("name"));
    _nameFld = new JTextField(firstName, 10);
    _nameInfoLbl = info("firstNameInfo");
    _surnameFld = new JTextField(lastName, 10);
    _surnameInfoLbl = info("lastNameInfo");
    _orgLbl = new JLabel(_i18N.getString("organization"));
    _orgFld = new JTextField(organization, 20);
    _orgInfoLbl = info("organizationInfo");
    _emailFld = new JTextField(email, 20);
    _passwordFld = new JPasswordField(password, 20);
    _confirmPassLbl = new JLabel(_i18N.getString("confirmPassword"));
    _confirmPassFld = new JPasswordField(password, 20);
    _requiredLbl = info("required");

    // Rows: 0 name and surname, 1 their hints, 2 organization, 3 its hint across columns 1 and 2,
    // 4 email, 5 password, 6 confirmation, 7 the required note.
    add(_nameLbl, 0, 0, 1);
    add(_nameFld, 1, 0, 1);
    add(_surnameFld, 2, 0, 1);
    add(_nameInfoLbl, 1, 1, 1);
    add(_surnameInfoLbl, 2, 1, 1);
    add(_orgLbl, 0, 2, 1);
    add(_orgFld, 1, 2, 2);
    add(_orgInfoLbl, 1, 3, 2);
    add(new JLabel(_i18N.getString("email")), 0, 4, 1);
    add(_emailFld, 1, 4, 2);
    add(new JLabel(_i18N.getString("password")), 0, 5, 1);
    add(_passwordFld, 1, 5, 2);
    add(_confirmPassLbl, 0, 6, 1);
    add(_confirmPassFld, 1, 6, 2);
    add(_requiredLbl, 1, 7, 2);
  }

  public String getFirstName() {
    return _nameFld.getText().trim();
  }

  public void setFirstName(String firstName) {
    _nameFld.setText(firstName);
  }

  public String getLastName() {
    return _surnameFld.getText().trim();
  }

  public void setLastName(String lastName) {
    _surnameFld.setText(lastName);
  }

  public String getOrganization() {
    return _orgFld.getText().trim();
  }

  public void setOrganization(String organization) {
    _orgFld.setText(organization);
  }

  public String getEmail() {
    return _emailFld.getText().trim();
  }

  public void setEmail(String email) {
    _emailFld.setText(email);
  }

  public void setPassword(String password) {
    _passwordFld.setText(password);
    // Both fields get the same text, so getPassword(true) accepts it until the user edits one.
    _confirmPassFld.setText(password);
  }

  /**
   * The password typed, or null when none is; with confirm, one that differs from its
   * confirmation is refused.
   */
  public String getPassword(boolean confirm) throws Exception {
    // Not trimmed, unlike the other getters; an empty first field gives null without the
    // confirmation being looked at.
    String password = new String(_passwordFld.getPassword());
    if (password.length() == 0) return null;
    // For example, "abc" against "abd" throws with the localized mismatch text; without confirm
    // the second field is never read.
    if (confirm && !password.equals(new String(_confirmPassFld.getPassword()))) {
      throw new Exception(_i18N.getString("passwordsDontMatch"));
    }
    return password;
  }

  private JLabel info(String key) {
    JLabel label = new JLabel(_i18N.getString(key));
    Font f = label.getFont();
    label.setFont(new Font(f.getName(), f.getStyle(), f.getSize() - 2));
    return label;
  }

  private void add(JComponent comp, int x, int y, int width) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = width;
    // Column 0 labels line up against the field to their right.
    gbc.anchor = x == 0 ? GridBagConstraints.EAST : GridBagConstraints.WEST;
    // Hint labels, a JLabel past column 0, get no top gap so they sit right under their field;
    // every other cell gets 5 pixels above, and all get 5 on the left.
    gbc.insets = new Insets(comp instanceof JLabel && x > 0 ? 0 : 5, 5, 0, 0);
    // Only the field columns take extra width, so widening the panel stretches the fields, not the
    // labels.
    if (x > 0) {
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
    }
    add(comp, gbc);
  }

  public JLabel _nameLbl;
  public JTextField _nameFld;
  public JLabel _nameInfoLbl;
  public JTextField _surnameFld;
  public JLabel _surnameInfoLbl;
  public JLabel _orgLbl;
  public JTextField _orgFld;
  public JLabel _orgInfoLbl;
  public JTextField _emailFld;
  public JPasswordField _passwordFld;
  public JLabel _confirmPassLbl;
  public JPasswordField _confirmPassFld;
  public JLabel _requiredLbl;

  private final I18N _i18N = new I18N("nlk.util.encodings.DirectoryUserInfoPanel");
}
