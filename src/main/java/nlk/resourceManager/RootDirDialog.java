/*
 * Shows a modal dialog in which the user picks a root directory through a RootDirProfilePanel
 * built from the module and settings. OK asks the panel to validate and produce a ModuleEvt, and
 * the dialog hides only when one was produced; Cancel ends the whole program. Callers run showDlg,
 * which blocks while the modal dialog is visible, and then read the result with getEvent.
 */
package nlk.resourceManager;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

public class RootDirDialog extends CoreDialog {

	/**
	 * Result of the last successful OK; stays null until the panel accepts the input.
	 */
	private ModuleEvt _event;
	
	private RootDirProfilePanel _rootDirPanel;
	
	private I18N _i18N;
	
	private Module _module;
	
	private CMapSettings _cmapSettings;
	
	public RootDirDialog(final Module module, final CMapSettings cmapSettings,
			final CoreWnd parent) {
		super(parent);
		_module = module;
		_cmapSettings = cmapSettings;
		_i18N = new I18N("nlk.resourceManager.encodings.RootDirDialog");
		this.setTitle(_i18N.getString("dialogTitle"));
		// The window close button does nothing, so the dialog can end only through OK or Cancel.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.setModal(true);

		_rootDirPanel = new RootDirProfilePanel(_module, _cmapSettings, _i18N.getString("invalidRootFolderText"));
		_rootDirPanel.initializeValues(null);

		JButton okButton = new JButton(_i18N.getString("ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				_rootDirPanel.getRootDir();
				try {
					// okSelected validates the panel's values and returns the event that marks
					// acceptance.
					_event = _rootDirPanel.okSelected(RootDirDialog.this, true);
				} catch (Exception e1) {
					// we get this kind of exception when a validation fails
                    if (e1 instanceof ProfilePanel.VetoCloseException) {
                    	// A veto means validation already failed, so the dialog stays open without
                    	// an extra message.
                    	return;
                    }
                    // Other exceptions are shown as an information message, and the dialog stays
                    // open unless an earlier OK already set _event.
                    CoreOptionPane.showMessage(RootDirDialog.this, _i18N.getString("dialogTitle"), e1.getMessage(), CoreOptionPane.INFORMATION_MESSAGE);
				}
				if (_event != null) {
					RootDirDialog.this.setVisible(false);
				}
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel ends the whole JVM instead of closing the dialog, so getEvent is never
				// reached after it.
				System.exit(0);
			}
		});

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(_rootDirPanel, BorderLayout.NORTH);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel
				.setBorder(BorderFactory.createEmptyBorder(0, 8, 3, 8));

		buttonsPanel.add(okButton);
		buttonsPanel.add(new JLabel(" "));
		buttonsPanel.add(cancelButton);

		contentPane.add(buttonsPanel, BorderLayout.SOUTH);

		pack();
	}
	
	public void showDlg() {
		setVisible(true);
	}
	
	public ModuleEvt getEvent() {
		return _event;
	}
}
