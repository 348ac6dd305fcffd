/*
 * Builds a message dialog of one to four labels stacked in a single grid column, optionally
 * followed by an indeterminate progress bar and an OK button. Every constructor passes its
 * arguments to setInfo, which lays out the rows, applies the requested modality, then packs and
 * centers the window. The OK button only hides the dialog, while the window close button disposes
 * it.
 */
package nlk.spchker;

import core.util.SysUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import nlk.util.GeneralUtils;

import us.quadenia.swing.SafeJDialog;

public class MsgDialog extends SafeJDialog {

	JPanel		_panel;
	JLabel		_label1;
	JLabel		_label2;
	JLabel		_label3;
	JLabel		_label4;
	JProgressBar	_jpb;
	JButton		_bok;
	/**
	 * Kept so the anonymous OK listener can reach the dialog.
	 */
	MsgDialog	_thisDlg;

	// general load
	public MsgDialog(JFrame fr, String title, String msg1, boolean showOk) {
		super(fr, true);
		// With one message the OK flag also sets the modality, and the progress bar is shown
		// exactly when there is no OK button.
		setInfo(title, msg1, null, null, null, showOk, showOk, !showOk);
	}

	// only 2 msgs
	public MsgDialog(JFrame fr, String title, String msg1, String msg2, boolean showOk) {
		super(fr, true);
		setInfo(title, msg1, msg2, null, null, showOk, showOk, false);
	}
	
	// from up to 4 lines (all infos)
	public MsgDialog(JFrame fr, String title, String msg1, String msg2, String msg3, String msg4, boolean showOk) {
		super(fr, true);
		setInfo(title, msg1, msg2, msg3, msg4, showOk, showOk, false);
	}

	// constructor with explicit modality and progress bar
	public MsgDialog(JFrame fr, String title, String msg1, String msg2, boolean showOk, boolean modality, boolean progress) {
		super(fr, true);
		// The modal flag given to the superclass is replaced by the modality argument inside
		// setInfo.
		setInfo(title, msg1, msg2, null, null, showOk, modality, progress);
	}

	// initialization
	public void setInfo(String title, String msg1, String msg2, String msg3, String msg4, 
				boolean showOk, boolean modality, boolean progress) {
		_thisDlg = this;
		setResizable(true);
		setTitle(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		GridBagConstraints	constraints = new GridBagConstraints();
		_panel = new JPanel(new GridBagLayout());

		_jpb = new JProgressBar();
		_jpb.setIndeterminate(true);
		// Minimum and preferred sizes fix the bar height at 15 pixels, so it keeps a visible strip
		// after pack.
		_jpb.setMinimumSize(new Dimension(10, 15));
		_jpb.setPreferredSize(new Dimension(100, 15));

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(11, 31, 0, 31);

		_label2 = null;
		_label3 = null;
		_label4 = null;

		// A missing first message falls back to a label built from the title plus a fixed suffix,
		// so the first row is never empty.
		if (msg1 == null) {
			// TODO: i18n
			_label1 = new JLabel(title+"W@W@W@W@");
			_panel.add(_label1,constraints);
		}
		else {
			_label1 = new JLabel(msg1);
			_panel.add(_label1,constraints);
		}

		GeneralUtils.setFontTahoma11(_label1);
		// Each message that is present advances gridy by one, so skipped messages leave no gap;
		// msg3 without msg2 lands on row 1.
		if (msg2 != null) {
			_label2 = new JLabel(msg2);
			GeneralUtils.setFontTahoma11(_label2);
			constraints.insets = new Insets(5, 31, 0, 31);
			constraints.gridy++;
			_panel.add(_label2,constraints);
		}
		if (msg3 != null) {
			_label3 = new JLabel(msg3);
			GeneralUtils.setFontTahoma11(_label3);
			constraints.insets = new Insets(5, 31, 0, 31);
			constraints.gridy++;
			_panel.add(_label3,constraints);
		}
		if (msg4 != null) {
			_label4 = new JLabel(msg4);
			GeneralUtils.setFontTahoma11(_label4);
			constraints.insets = new Insets(5, 31, 0, 31);
			constraints.gridy++;
			_panel.add(_label4,constraints);
		}
		if (progress) {
			constraints.insets = new Insets(11, 21, 11, 21);
			constraints.gridy++;
			_panel.add(_jpb,constraints);
		}
		// Fill NONE keeps the button at its natural size instead of stretching across the column
		// like the labels do.
		if (showOk) {
			//TODO: i18n
			_bok = new JButton("Ok");
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = new Insets(11, 31, 11, 31);
			constraints.gridy++;
			_panel.add(_bok,constraints);
			_bok.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent ev ) {
					_thisDlg.setVisible(false);
				}
			});
			GeneralUtils.setFontTahoma11(_bok);
		}
		else {
		 	_bok = null;
		}
		// Applied last, overriding the modal flag given to the superclass constructor.
		setModal(modality);
		_panel.setDoubleBuffered(true);
		setContentPane(_panel);
		// pack sizes the window to the rows added above before resizing is turned off and the
		// dialog is centered.
		pack();
		setResizable(false);
		SysUtils.centerDialog(this);
	}
}
