/*
 * Edits the spell checker's option flags and dictionary size in a modal dialog. The constructor
 * copies each option from the Spchker into a working field, and listeners update those copies as
 * the user toggles checkboxes or picks a size; nothing reaches the Spchker until OK. OK writes the
 * copies back, starts a dictionary reload when the size changed or the last load failed, saves the
 * options and hides the dialog. Cancel and the window close button only hide it.
 */
package nlk.spchker;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

import us.quadenia.swing.SafeJDialog;

public class OptionsDialog extends SafeJDialog
{
	// Dialog items
	JPanel			_panel;
	JCheckBox		_autocorr;
	JCheckBox		_csensiti;
	JCheckBox		_igwnums;
	JCheckBox		_igupperc;
	JCheckBox		_lstartup;
	JLabel			_label;
	JComboBox		_dictioList;
	JButton			_bok;
	JButton			_bcancel;

	// Variables to store changes on initial checkbox values
	boolean			_auxa;
	/**
	 * Holds the ignore-case state, the inverse of the Spchker's case-sensitivity flag, because the
	 * checkbox is worded as ignoring case.
	 */
	boolean			_auxc;
	boolean			_auxn;
	boolean			_auxu;
	boolean			_auxl;
	/**
	 * Index into _dictionaries of the chosen size; it becomes the Spchker's dictionary size only
	 * when OK is pressed.
	 */
	int				_dSizeToLoad;

	// aux
	Spchker			_vSpchker;
	OptionsDialog	_od;

	// Sizes
	static String[] _dabbrev = {"xs", "s", "m", "l", "xl"};

	// i18n wrapper
	static i18nWrapper	_i18n = new i18nWrapper("nlk.spchker.encodings.OptionsDialog");

	/**
	 * Parallel to _dabbrev, one label per size from xs to xl, so combo indexes 0 to 4 map to
	 * dictionary sizes.
	 */
	static String []	_dictionaries = { i18n("dictio_xs"),
					     i18n("dictio_s"),
					     i18n("dictio_m"),
					     i18n("dictio_l"),
					     i18n("dictio_xl") };

	public OptionsDialog(JFrame fr, Spchker sp)
	{
		super(fr,true);
		// Without a spell checker the dialog is hidden and the constructor returns early, leaving
		// every component and working copy unset.
		if(sp==null) 
		{ 
			setVisible(false);
			return;
		}
		_vSpchker = sp;
		_od = this;

		setTitle(i18n("spopdlg_title"));

		// Panel item borders:
		Font		olf = GeneralUtils.FONT_TAHOMA_11;
		Border 		border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
		
		// Checkboxes
		_auxa = sp._flagAutocorr;
		_autocorr = new JCheckBox(i18n("autocorr"));
		_autocorr.setMnemonic('A');
      		_autocorr.setSelected(_auxa);
		_autocorr.setFont(olf);
		_autocorr.setBorder(border);

		_auxc = !sp._flagCaseSens;
		_csensiti = new JCheckBox(i18n("igcase"));
		_csensiti.setMnemonic('C');
      		_csensiti.setSelected(_auxc);
		_csensiti.setFont(olf);
		_csensiti.setBorder(border);

		_auxn = sp._flagIgWnums;
		_igwnums = new JCheckBox(i18n("ignum"));
		_igwnums.setMnemonic('N');
      		_igwnums.setSelected(_auxn);
		_igwnums.setFont(olf);
		_igwnums.setBorder(border);

		_auxu = sp._flagIgUpperc;
		_igupperc = new JCheckBox(i18n("igupper"));
		_igupperc.setMnemonic('U');
      		_igupperc.setSelected(_auxu);
		_igupperc.setFont(olf);
		_igupperc.setBorder(border);

		_auxl = sp._flagLStartUp;

		// One shared listener tells the checkboxes apart by event source; it is attached after
		// setSelected, so the initial values fire nothing into it.
		CheckBoxListener	auxcbl = new CheckBoxListener();
		_autocorr.addItemListener(auxcbl);
		_csensiti.addItemListener(auxcbl);
		_igwnums.addItemListener(auxcbl);
		_igupperc.addItemListener(auxcbl);

		// Dictio List
		_label = new JLabel(i18n("dictiofilelabel")+":");
		_label.setFont(olf);
		_dSizeToLoad = sp._dictioSize;
		_dictioList = new JComboBox(_dictionaries);
		// The stored size is used directly as the combo index, so it must lie between 0 and 4, or
		// JComboBox throws an IllegalArgumentException.
		_dictioList.setSelectedIndex(_dSizeToLoad);
		_dictioList.setFont(olf);
		_dictioList.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				int index = _dictioList.getSelectedIndex();
				_dSizeToLoad = index;
			}
		});

		// Buttons
		_bok = new JButton(i18n("ok"));
		_bok.setFont(olf);
		_bok.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				_vSpchker._flagAutocorr = _auxa;
				_vSpchker._flagCaseSens = !_auxc;
				_vSpchker._flagIgWnums = _auxn;
				_vSpchker._flagIgUpperc = _auxu;
				_vSpchker._flagLStartUp = _auxl;

				// Change dictionary to load only if it has changed, or if dict. load error
				if (_vSpchker._dictioSize != _dSizeToLoad||_vSpchker._dictioLoadErr) {
					// Dictionary still loading: inform user
					if (_vSpchker._dictioLoading) {
						// A load in progress is not interrupted; the Spchker keeps its old size
						// and the user is told.
						_vSpchker.msg(i18n("still_loading")+"\n");
					}
					else {
						// Init dictionary loading
						int prevSize = _vSpchker._dictioSize;
						_vSpchker._dictioSize = _dSizeToLoad;
						// Reload only if a previous load has finished
						if (_vSpchker._dictioLoaded || _vSpchker._dictioLoadErr) {
							// Hidden before loading, so the dialog is not showing while the load
							// runs or reports an error.
							_od.setVisible(false);
							try {
								_vSpchker.loadDictionary(true);
							}
							catch (Exception e) {
								// On failure the previous size is restored and the error flag is
								// set, so a later OK with the same size tries again.
								_vSpchker._dictioSize = prevSize;
								_vSpchker._dictioLoadErr = true;
								_vSpchker.msg(SpchkDialog.i18n("dictio_error") + " " + e.getMessage());
							}
						}
					}
				}
				// Runs on every OK, even when the load was skipped or failed.
				_vSpchker.saveOptions();
				close();
			}
		});

		_bcancel = new JButton(i18n("cancel"));
		_bcancel.setFont(olf);
		_bcancel.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				close();
			}
		});

		// Panels
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints	cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.insets = new Insets(13, 13, 0, 13);
		cons.fill = GridBagConstraints.HORIZONTAL;

		cons.gridx = 0;
		cons.gridy = 0;
		panel.add(_autocorr,cons);
		cons.insets = new Insets(11, 13, 0, 13);
		cons.gridy++;
		panel.add(_csensiti,cons);
		cons.gridy++;
		cons.insets = new Insets(5, 13, 0, 13);
		panel.add(_igwnums,cons);
		cons.gridy++;
		panel.add(_igupperc,cons);
		cons.gridy++;
		cons.insets = new Insets(11, 13, 0, 13);
		panel.add(_label,cons);
		cons.gridy++;
		cons.insets = new Insets(5, 13, 11, 13);
		panel.add(_dictioList,cons);
		cons.gridy++;

		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());

		GridBagConstraints	cons1 = new GridBagConstraints();
		cons1.gridx = 0;
		cons1.gridy = 0;
		cons1.insets = new Insets(0, 0, 0, 5);
		panel1.add(_bok,cons1);
		cons1.insets = new Insets(0, 0, 0, 0);
		cons1.gridx = 1;
		panel1.add(_bcancel,cons1);

		cons.insets = new Insets(0, 13, 13, 13);
		panel.add(panel1, cons);

		_panel = panel;
		setContentPane(_panel);
		setModal(true);
		pack();
		setResizable(false);
		// Centers the dialog on the screen, with each coordinate clamped to 0 so an oversized
		// dialog still shows its top-left corner; a 300-pixel-wide dialog on a 1024-pixel screen
		// gets x = 362.
		Dimension sc = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension nowSize = this.getSize();
		int xpos =(sc.width-nowSize.width)/2 ;
		int ypos =(sc.height-nowSize.height)/2;
		if(xpos<0)xpos=0;
		if(ypos<0)ypos=0;
		this.setLocation(xpos,ypos);

		// Sends the close button through close, so it only hides the dialog, just like Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				close();
			}
		});
	}

	void close() {
		System.out.println("SPCHKER: Closing Options dialog");
		setVisible(false);
	}

	class CheckBoxListener implements ItemListener {
		/**
		 * Each item event flips the matching working copy instead of reading the checkbox state,
		 * so a copy stays correct only while every toggle delivers exactly one event.
		 */
		public void itemStateChanged(ItemEvent ie) {
			ItemSelectable src = ie.getItemSelectable();
			if (src == _autocorr) {
				_auxa = !_auxa;
			}
			else if (src == _csensiti) {
				_auxc = !_auxc;
			}
			else if(src == _igwnums) {
				_auxn = !_auxn;
			}
			else if(src == _igupperc) {
				_auxu = !_auxu;
			}
			else if(src == _lstartup) {
				_auxl = !_auxl;
			}
		}
	}

	static String i18n(String key) {
		return _i18n.getstr(key);
	}
}
