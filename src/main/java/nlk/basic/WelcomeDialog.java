/*
 * Modal dialog that collects an account and password, plus business-card details, through a
 * BusinessCardPanel. showDlg blocks in setVisible(true) until OK hides the dialog after both
 * account and password were read without error, then returns the selection; the getters are read
 * afterwards. Closing the window asks whether to exit the application and calls System.exit(0) on
 * yes; on no the dialog stays open. A static helper builds a wrapping text area that looks like a
 * multi-line label.
 */
package nlk.basic;

import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import nlk.util.BusinessCardPanel;

import us.quadenia.swing.SafeJDialog;

/**
 * Dialog that asks the user for login information (account / password).
 */
public class WelcomeDialog extends SafeJDialog {
    /**
     * Returned by showDlg after a successful OK; otherwise the selection keeps its default of 0.
     */
    public static final int OK_SELECTED = 1;

    /**
     * Constructor method.
     */
    public WelcomeDialog(JFrame parent) {
        super(parent);

        setTitle(_i18N.getString("welcomeDialogTitle"));

        // closing the window asks whether to exit the application
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // With the default close disabled, this handler is the only reaction to the window's close
        // button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (JOptionPane.showConfirmDialog(WelcomeDialog.this, 
                                                 _i18N.getString("exitText"), 
                                                 _i18N.getString("exitTitle"),
                                                 JOptionPane.YES_NO_OPTION) ==
                    JOptionPane.YES_OPTION) {
                    System.exit(0);
                }
            }
        });

        // Modal, so setVisible(true) in showDlg does not return until the dialog is hidden.
        setModal(true);

        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        getContentPane().setLayout(gridBagLayout);

        JTextArea helpLabel = getPseudoWrappingLabel(_i18N.getString("explainText1") + " " +
                                                          _i18N.getString("explainText2"));
        // Prefills the operating-system login name, cleared when the panel rejects it or it
        // matches the localized administrator name, ignoring case.
        String prefillAccount = System.getProperty("user.name", "");
        if (prefillAccount == null ||
            !BusinessCardPanel.isAccountValid(prefillAccount) ||   // don't apply cruddy default account
            prefillAccount.equalsIgnoreCase(_i18N.getString("administrator"))) {
            prefillAccount = "";
        }

        _businessCardPanel = new BusinessCardPanel("", "", "", prefillAccount, "", true);

        JButton okButton = new JButton(_i18N.getString("ok"));
        JButton helpButton = new JButton(_i18N.getString("help"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CoreOptionPane.showMessageDialog(WelcomeDialog.this, _i18N.getString("helpText"),
                                                _i18N.getString("helpTitle"), JOptionPane.INFORMATION_MESSAGE);
            }
        });

        // Pressing Enter runs the OK handler below.
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each read may throw with a user-facing message; it is shown as a warning and the
                // dialog stays open with the selection unchanged.
                try { _account = _businessCardPanel.getAccount(); }
                catch (Exception e2) {
                    CoreOptionPane.showMessageDialog(WelcomeDialog.this, e2.getMessage(),
                        _i18N.getString("invalidAccountTitle"), JOptionPane.WARNING_MESSAGE);
                    return;
                }

                try { _password = _businessCardPanel.getPassword(); }
                catch (Exception e2) {
                    CoreOptionPane.showMessageDialog(WelcomeDialog.this, e2.getMessage(),
                        _i18N.getString("invalidPasswordTitle"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Hiding the dialog is what lets showDlg return.
                _selection = OK_SELECTED;
                setVisible(false);
            }
        });

        // OK and Help sit side by side, Help with a 5-pixel left gap.
        JPanel helpButtonPnl = new JPanel(new GridBagLayout());
        helpButtonPnl.add(okButton, gridBagConstraints);
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        helpButtonPnl.add(helpButton, gridBagConstraints);

        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(13, 13, 5, 13);
        // One constraints object is reused and changed between adds, which works because
        // GridBagLayout stores a copy on each setConstraints call.
        gridBagLayout.setConstraints(helpLabel, gridBagConstraints);
        getContentPane().add(helpLabel);

        gridBagConstraints.insets = new Insets(5, 13, 5, 13);
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagLayout.setConstraints(_businessCardPanel, gridBagConstraints);
        getContentPane().add(_businessCardPanel);

        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.insets = new Insets(5, 0, 13, 13);
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagLayout.setConstraints(helpButtonPnl, gridBagConstraints);
        getContentPane().add(helpButtonPnl);

        pack();
    } // constructor WelcomeDialog

    public int showDlg() {
        setVisible(true);
        return _selection;
    }  // showDlg

    /**
     * Overrides Component.getName, so it returns the business-card name rather than the
     * component's name.
     */
    public String getName() { return _businessCardPanel.getName(); }
    public String getOrganization() { return _businessCardPanel.getOrganization(); }
    public String getEmail() { return _businessCardPanel.getEmail(); }
    public String getAccount() { return _account; }
    public String getPassword() { return _password; }

    /**
     * Gets a read-only, word-wrapping JTextArea that looks like a
     * multi-line JLabel.
     */
    public static JTextArea getPseudoWrappingLabel(String labelText) {
        // The label is only created to borrow the look-and-feel's default label font.
        JLabel tmpLbl = new JLabel();
        JTextArea taIt = new JTextArea(labelText);
        taIt.setEditable(false);
        taIt.setLineWrap(true); taIt.setWrapStyleWord(true);
        taIt.setBorder(null);
        taIt.setFont(tmpLbl.getFont());
        // A null background lets the parent's background show, so the area reads as a label.
        taIt.setBackground(null);  // clear "iron-on" background

        // keeps 1x1 label from happening
        taIt.setColumns(30);
        return taIt;
    }  // getPseudoWrappingLabel

    private BusinessCardPanel _businessCardPanel;
    private String _account, _password;
    private int _selection;  // OK_SELECTED once the user confirmed
    private I18N _i18N = new I18N("nlk.basic.encodings.WelcomeDialog");
}
