/*
 * Shows a non-modal Find window that collects a search string and sends the actual searching to
 * the FindToolMod given to it. The Find Next button and Ctrl/Meta+F or G call doFind(true), Find
 * All calls doFind(false), and Cancel only hides the window. Each key event in the text field
 * re-checks the text and turns Find Next on or off to match. A read/write lock wraps access to the
 * text, so other code can read or set the search string through getSearchText and setSearchText.
 */
package nlk.findTool;

import EDU.oswego.cs.dl.util.concurrent.ReaderPreferenceReadWriteLock;

import core.util.SysUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

import us.quadenia.swing.SafeJDialog;

public class FindToolDlg extends SafeJDialog

{
	protected JLabel _label;
	protected JTextField _findWhat;
	protected JButton _findNextButton;
	protected JButton _findAllButton;
	protected JButton _cancelButton;
	protected FindToolMod _mod;
	protected JFrame _pframe;

	/**
	 * Guards reads and writes of the search field's text; this dl.util lock lets readers in ahead
	 * of waiting writers.
	 */
	protected ReaderPreferenceReadWriteLock _rwl = new ReaderPreferenceReadWriteLock();

	public FindToolDlg(JFrame parent, FindToolMod m)
	{	super(parent);
		_pframe = parent;
		_mod = m;
		initComponents();
	}

	private void initComponents ()
	{
		final Insets margin = new Insets(1,12,1,12);
		final Font boldFont = GeneralUtils.FONT_TAHOMA_11;
		_label= new JLabel(FindToolMod.intl("Find_what") + ": ");
		_findNextButton = new JButton(FindToolMod.intl("Find_Next"));
		_findAllButton = new JButton(FindToolMod.intl("Find_All"));
		_cancelButton = new JButton(FindToolMod.intl("Cancel"));

		_findNextButton.setMargin(margin);
		_findAllButton.setMargin(margin);
		_cancelButton.setMargin(margin);

		_label.setFont(boldFont);
		_findNextButton.setFont(boldFont);
		_findAllButton.setFont(boldFont);
		_cancelButton.setFont(boldFont);

		_findWhat = new JTextField("");
		_findWhat.setFont(boldFont);
		_findWhat.setColumns(18);
		_findWhat.setAutoscrolls(true);
		_findNextButton.requestDefaultFocus();

		// doFind(true) is the Find Next path; the Find All listener below uses doFind(false).
		_findNextButton.addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent evt)
			{
				_mod.doFind(true);
			}
		});

		_findAllButton.addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent evt)
			{	_mod.doFind(false);
			}
		});

		// Cancel only hides the window, so the same dialog and its typed text can be shown again.
		_cancelButton.addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent evt)
			{	setVisible(false);
			}
		});
		
		
		// All three key events re-check the text, but only keyTyped passes true, so only that
		// event can start a find through the Ctrl/Meta shortcut.
		_findWhat.addKeyListener(new KeyListener() 
		{ public void keyTyped(KeyEvent e) { checkNullTextAndCtrlFG(e, true); }
		  public void keyPressed(KeyEvent e) { checkNullTextAndCtrlFG(e, false); }
		  public void keyReleased(KeyEvent e) {	checkNullTextAndCtrlFG(e, false); }
		});

		//create a panel for the buttons
		JPanel buttonPanel = new JPanel();
		// The two empty labels, each with a 12-pixel left border, act as spacers between the three
		// buttons.
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(_findNextButton);
		
		JLabel one = new JLabel(""); JLabel two = new JLabel("");
		one.setBorder(new EmptyBorder(0, 12, 0, 0));
		two.setBorder(new EmptyBorder(0, 12, 0, 0));

		buttonPanel.add(one);
		buttonPanel.add(_findAllButton);
		buttonPanel.add(two);
		buttonPanel.add( _cancelButton);
		buttonPanel.setBorder(new EmptyBorder(18, 00, 8, 0));

		JPanel mainPanel = new JPanel();
		GridBagConstraints cons = new GridBagConstraints();
		mainPanel.setLayout(new GridBagLayout());

		cons.anchor = GridBagConstraints.CENTER;
		cons.fill = GridBagConstraints.BOTH;

		// add the label at the left
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		mainPanel.add(_label, cons);

		// add the Search Criteria textbox
		cons.gridx = 1;
		cons.gridwidth = 3;
		mainPanel.add(_findWhat, cons);

		// add the button panel
		cons.gridwidth = 1;
		// gridx is still 1 from the text field, so the button panel sits under the field and is
		// pushed to the right by the EAST anchor.
		cons.gridy = 1;
		cons.anchor = GridBagConstraints.EAST;
		cons.fill = GridBagConstraints.NONE;
		mainPanel.add(buttonPanel, cons);

		mainPanel.setBorder(new EmptyBorder(18, 12, 0, 12));
		setTitle(FindToolMod.intl("Find"));
		setContentPane(mainPanel);
		// Non-modal, so the user can keep working in the parent frame while the window stays open.
		setModal(false);
		setResizable(false);
		setLocationRelativeTo(getParent());
		// Pressing Enter in the text field fires Find Next through the root pane's default button.
		getRootPane().setDefaultButton(_findNextButton);
		pack();
		// This runs after pack, so it places the window using its packed size and overrides the
		// earlier setLocationRelativeTo.
		SysUtils.centerDialog(this, _pframe); 
	}

	/**
	 * Called on every key event: empty text disables Find Next and returns before the shortcut
	 * check. Find All is never disabled here, and setSearchText on its own does not update the
	 * button.
	 */
	private void checkNullTextAndCtrlFG(KeyEvent e, boolean typed)
	{
		if (getSearchText().equals(""))
		{
			_findNextButton.setEnabled(false);
			return;
		}
		_findNextButton.setEnabled(true);

		if (!typed)
			return;

		// Ctrl/Meta+F or Ctrl/Meta+G triggers "find next"
		final char k = e.getKeyChar();
		// The key char is tested rather than the key code because keyTyped events carry no key
		// code.
		if ((k == 6 || k == 7) && (e.isControlDown() || e.isMetaDown()))
			_mod.doFind(true);
	}

	/**
	 * Prefixes the message with "(FindToolDlg): " before passing it on.
	 */
	public void msg(String m)
	{	FindToolMod.msg("(FindToolDlg): " + m);
	}

	/**
	 * Reads the text under the read lock. If the thread is interrupted while it waits, the stack
	 * trace is printed and "" is returned.
	 */
	public String getSearchText()
	{
		String result = "";
		try 
		{
			_rwl.readLock().acquire();
			try { result = _findWhat.getText(); }
			finally { _rwl.readLock().release(); }
		} catch (InterruptedException e) { e.printStackTrace(); }
		return result;
	}

	/**
	 * Writes the text under the write lock. If the wait is interrupted, the text is left as it
	 * was.
	 */
	public void setSearchText(String text)
	{
		try 
		{
			_rwl.writeLock().acquire();
			try { _findWhat.setText(text); }
			finally { _rwl.writeLock().release(); }
		} catch (InterruptedException e) { e.printStackTrace(); }
	}

}
