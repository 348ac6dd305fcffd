/*
 * Edits a thread's DTProperties. init fills the fields from the given properties and notification
 * setting. OK runs okPressed, which builds a new DTProperties from the fields and only then sets
 * RET_OK and hides the dialog; Cancel hides it and leaves the status as it was. After the dialog
 * is hidden, the caller reads getReturnStatus, getProperties and getEMailNotification; the
 * notification choice comes straight from its box and is not part of the properties. The static
 * layOut and addRow also build UserInfoDialog's field grid and button row.
 */
package nlk.dtclient.gui.windows;

import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import nlk.dtservice.data.dt.DTProperties;

/**
 * The properties of a discussion thread: the day it expires (blank for never), for how many days
 * messages are shown (0 for ever), whether only registered users may post, and, for a user who
 * has an account, whether new messages are mailed. Returns RET_OK when the user presses OK.
 */
public class DTPropertiesDialog extends CoreDialog {

  public static final int RET_CANCEL = 0;
  public static final int RET_OK = 1;

  /**
   * Non-lenient, so a day such as month 13 is refused with a ParseException instead of being
   * rolled into the next year. A parsed day becomes the time of that day's midnight in the default
   * time zone.
   */
  private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
  static {
    DAY.setLenient(false);
  }

  private static I18N _i18N = null;

  private int _returnStatus = RET_CANCEL;
  private final JTextField _expiration = new JTextField(10);
  /**
   * Whole days from 0 to 36500 in steps of 1. The model holds Integer values, which is what
   * okPressed casts the value to.
   */
  private final JSpinner _messageExpiration = new JSpinner(new SpinnerNumberModel(0, 0, 36500, 1));
  private final JCheckBox _registrationRequired = new JCheckBox();
  private final JCheckBox _emailNotification = new JCheckBox();
  /**
   * Stays null until OK has been pressed with a valid expiration day.
   */
  private DTProperties _properties;

  public DTPropertiesDialog(DTWnd parent, boolean modal) {
    super(parent, modal);
    if (_i18N == null) _i18N = new I18N("nlk.dtclient.encodings.DTPropertiesDialog");
    setTitle(_i18N.getString("title"));
    _registrationRequired.setText(_i18N.getString("registrationRequired"));
    _emailNotification.setText(_i18N.getString("emailNotification"));

    JPanel fields = new JPanel(new GridBagLayout());
    fields.setBorder(new EmptyBorder(12, 12, 0, 12));
    addRow(fields, 0, _i18N.getString("expiration"), _expiration);
    addRow(fields, 1, _i18N.getString("messageExpiration"), _messageExpiration);
    addRow(fields, 2, null, _registrationRequired);
    addRow(fields, 3, null, _emailNotification);

    layOut(this, fields, _i18N, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okPressed();
      }
    });
  }

  /** Shows the properties, and the e-mail notification setting (-1: unknown, the box is off). */
  public void init(DTProperties properties, int emailNotification) {
    // 0 shows as a blank field. Any other time shows only its day, so on OK the field is parsed
    // back as that day's midnight.
    _expiration.setText(properties.getExpiration() == 0 ? "" : DAY.format(new Date(properties.getExpiration())));
    _messageExpiration.setValue(Integer.valueOf((int) properties.getMessageExpiration()));
    _registrationRequired.setSelected(properties.isRegistrationRequired());
    _emailNotification.setSelected(emailNotification == 1);
    // With -1 the box is both off and disabled, so the user cannot tick it and
    // getEMailNotification returns 0.
    _emailNotification.setEnabled(emailNotification != -1);
    pack();
  }

  public int getReturnStatus() {
    return _returnStatus;
  }

  /** The properties as the user left them. */
  public DTProperties getProperties() {
    return _properties;
  }

  /** 1 to mail new messages, else 0. */
  public int getEMailNotification() {
    return _emailNotification.isSelected() ? 1 : 0;
  }

  private void okPressed() {
    DTProperties properties = new DTProperties();
    String day = _expiration.getText().trim();
    try {
      // A blank field becomes 0, which means the thread never expires.
      properties.setExpiration(day.length() == 0 ? 0L : DAY.parse(day).getTime());
    }
    catch (ParseException xcp) {
      CoreOptionPane.showMessage(this, _i18N.getString("title"), _i18N.getString("invalidExpiration"),
                                 JOptionPane.WARNING_MESSAGE);
      // Returns with the dialog still open and the status unchanged, so the user can correct the
      // day and press OK again.
      return;
    }
    properties.setMessageExpiration(((Integer) _messageExpiration.getValue()).longValue());
    properties.setRegistrationRequired(_registrationRequired.isSelected());
    _properties = properties;
    _returnStatus = RET_OK;
    setVisible(false);
  }

  /** Puts the fields above OK (which calls ok) and Cancel (which hides the dialog). */
  static void layOut(final CoreDialog dialog, JPanel fields, I18N i18N, ActionListener ok) {
    JButton okButton = new JButton(i18N.getString("ok"));
    okButton.addActionListener(ok);
    JButton cancel = new JButton(i18N.getString("cancel"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancel);
    dialog.getContentPane().add(fields, BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    // Pressing Enter in any field presses OK.
    dialog.getRootPane().setDefaultButton(okButton);
  }

  /** Puts the label (if any) and the field in the row of the panel. */
  static void addRow(JPanel panel, int row, String label, Component field) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.anchor = GridBagConstraints.WEST;
    // The label goes in the first column, 11 pixels left of the field and 5 above the next row.
    // With no label, the first column of that row stays empty.
    c.insets = new Insets(0, 0, 5, 11);
    if (label != null) panel.add(new JLabel(label), c);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = row;
    // The field sits in the second column and, with a weight of 1, takes any extra width of the
    // panel.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 5, 0);
    panel.add(field, c);
  }

  private static final long serialVersionUID = 1L;
}
