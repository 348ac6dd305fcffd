/*
 * Builds the modal Swing dialog through which a Spchker instance shows each word it could not find
 * and receives the user's decision. The constructor lays out the source text, an editable field
 * holding the word, a single-selection suggestion list, a progress bar and a column of buttons. It
 * wires each button, each key release in the word field, mouse presses and releases on the list,
 * and the window close straight back to methods of the Spchker. The spell checker then drives the
 * dialog by calling setData for every word, initProgress and setCurrentProgress for progress, and
 * activateUndo when the Ignore button should act as Undo. The flags _undoSet, _edited and _clicked
 * are shared between these calls and are reset by setData for each new word.
 */
package nlk.spchker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

import us.quadenia.swing.SafeJDialog;

/**
 * This is the actual Swing dialog that is created by clients of the
 * spell checker framework.
 **/
public class SpchkDialog extends SafeJDialog {

    //Internationalising stuff
    static i18nWrapper _i18n;
    JLabel _labelSource, _labelNotInD, _labelSugg, _labelProg;

    JTextField _notFound, _source;
    JList _lSuggestions;
    JScrollPane _scrollPane;
    JButton _button, _bIgnore, _bIgnoreAll, _bChange, _bChangeAll, _bAdd,
        _bOptions, _bCancel;
    /**
     * Backing store for the suggestion list; setData empties and refills it, then hands it to
     * setListData again so the list shows the new contents.
     */
    Vector _vsuggestions;
    JProgressBar _progressBar;
    //main spell checker class
    Spchker _vSpchker;
    /**
     * Reset to false by setData for each new word.
     */
    boolean _edited = false;

    /**
     * True while the Ignore button shows Undo; set by activateUndo, cleared by restoreIgnore and
     * setData, and read by the Ignore listener to choose between undo and ignore.
     */
    boolean _undoSet = false;
    /**
     * Cleared by setData and restoreIgnore.
     */
    boolean _clicked = false;  //indicates if a suggestion has been clicked
    /**
     * The word as setData received it; wordHasChanged compares the field against it and undo
     * writes it back.
     */
    String _wordNotFound;

    static {
        // Loads the localized strings once for the class, before any constructor calls i18n for
        // the title, labels and buttons.
        _i18n = new i18nWrapper("nlk.spchker.encodings.SpchkDialog");
    }

    /**
     * Creates the Swing dialog box.
     * Several listeners are added so that the user can interact with the
     * spell checker process.
     **/
    public SpchkDialog(JFrame caller, Spchker v) {
        // Passing true makes the dialog modal, so while it is visible the caller frame receives no
        // input.
        super(caller,true);        //modal
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(i18n("spelling_dlg_title"));
        _vSpchker = v;
        // The capacity of 20 is only a sizing hint; the vector grows if more suggestions arrive.
        _vsuggestions = new Vector(20);

        Border dialogBorder = BorderFactory.createEmptyBorder
            (0,0,5,0);

        _labelSource = new JLabel(i18n("source_txt"));
        _labelSource.setAlignmentX(Component.LEFT_ALIGNMENT);
        _labelSource.setBorder(dialogBorder);
        GeneralUtils.setFontTahoma11(_labelSource);

        _labelNotInD = new JLabel(i18n("notindict"));
        _labelNotInD.setAlignmentX(Component.LEFT_ALIGNMENT);
        _labelNotInD.setBorder(dialogBorder);
        GeneralUtils.setFontTahoma11(_labelNotInD);

        _labelSugg = new JLabel(i18n("suggest"));
        _labelSugg.setAlignmentX(Component.LEFT_ALIGNMENT);
        _labelSugg.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
        GeneralUtils.setFontTahoma11(_labelSugg);

        _labelProg = new JLabel(i18n("percent_checked"));
        _labelProg.setAlignmentX(Component.LEFT_ALIGNMENT);
        _labelProg.setBorder(BorderFactory.createEmptyBorder(11,0,5,0));
        GeneralUtils.setFontTahoma11(_labelProg);

        // Placeholder text; setData replaces it with the current source string.
        _source = new JTextField("SOURCE TEXT");
        _source.setEditable(false);
        _source.setAutoscrolls(true);
        _source.setColumns(30);
        _source.setAlignmentX(Component.LEFT_ALIGNMENT);
        GeneralUtils.setFontTahoma11(_source);

        _notFound = new JTextField("");
        _notFound.setActionCommand("creturn");
        _notFound.setColumns(18);
        // Caps the width the box layout may stretch the word field to at 500 pixels.
        _notFound.setMaximumSize(new Dimension(500,
                                               _notFound.getSize().height));
        // Every key release in the word field goes to Spchker.handleKey, so the spell checker sees
        // each change the user types.
        _notFound.addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent e) {}
                public void keyPressed(KeyEvent e) {}
                public void keyReleased(KeyEvent e) {
                    _vSpchker.handleKey(e);
                }
            });
        _notFound.setAlignmentX(Component.LEFT_ALIGNMENT);
        GeneralUtils.setFontTahoma11(_notFound);

        _lSuggestions = new JList(_vsuggestions);
        _lSuggestions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _lSuggestions.setFixedCellWidth(60);
        // Press and release both go to the same handler, so one click on the list produces two
        // calls to handleMouseClicked.
        MouseAdapter mal = new MouseAdapter() {
                public void mousePressed(MouseEvent me) {
                    _vSpchker.handleMouseClicked(me);
                }
                public void mouseReleased(MouseEvent me) {
                    _vSpchker.handleMouseClicked(me);
                }
            };
        _lSuggestions.addMouseListener(mal);
        GeneralUtils.setFontTahoma11(_lSuggestions);

        _scrollPane = new JScrollPane(_lSuggestions);
        _scrollPane.setMinimumSize(new Dimension(80, 100));
        _scrollPane.setPreferredSize(new Dimension(80, 100));
        _scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The bar starts at 0 of 100; initProgress later replaces the maximum, and the painted
        // string shows value over maximum, so 30 of 120 displays 25%.
        _progressBar = new JProgressBar(0, 100);
        _progressBar.setValue(0);
        _progressBar.setStringPainted(true);
        _progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);

        _bIgnore=iniButton(i18n("ignore"), "i", KeyEvent.VK_I,
                           i18n("ignore_desc"));
        GeneralUtils.setFontTahoma11(_bIgnore);
        _bIgnore.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // While undo is active the same button restores the original word instead of
                    // ignoring it.
                    if (_undoSet)
					    undo();
                    else _vSpchker.ignore();
                }
            });
        _bIgnoreAll=iniButton(i18n("ignore_all"), "g", KeyEvent.VK_G,
                              i18n("ignore_all_desc"));
        GeneralUtils.setFontTahoma11(_bIgnoreAll);
        _bIgnoreAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _vSpchker.ignoreAll();
                }
            });
        _bChange=iniButton(i18n("change"), "c", KeyEvent.VK_C,
                           i18n("change_desc"));
        GeneralUtils.setFontTahoma11(_bChange);
        _bChange.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _vSpchker.changeButton();
                }
            });
        // Change and Change All start disabled; activateUndo enables them and restoreIgnore
        // disables them again.
        _bChange.setEnabled(false);
        _bChangeAll=iniButton(i18n("change_all"), "l", KeyEvent.VK_L,
                              i18n("change_all_desc"));
        GeneralUtils.setFontTahoma11(_bChangeAll);
        _bChangeAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _vSpchker.changeAll();
                }
            });
        _bChangeAll.setEnabled(false);
        _bAdd=iniButton(i18n("add"), "a", KeyEvent.VK_A,
                        i18n("add_desc"));
        GeneralUtils.setFontTahoma11(_bAdd);
        _bAdd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _vSpchker.add();
                }
            });
        _bOptions=iniButton(i18n("options"), "o", KeyEvent.VK_O,
                            i18n("options_desc"));
        GeneralUtils.setFontTahoma11(_bOptions);
        _bOptions.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _vSpchker.options();
                }
            });
        // The mnemonic here is the Escape key code rather than a letter.
        _bCancel=iniButton(i18n("cancel"), "x", KeyEvent.VK_ESCAPE,
                           i18n("cancel_desc"));
        GeneralUtils.setFontTahoma11(_bCancel);
        _bCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _vSpchker.cancel();
                }
            });

        JPanel dialogTop=new JPanel();
        dialogTop.setLayout(new BoxLayout(dialogTop,
                                          BoxLayout.Y_AXIS));
        dialogTop.add(_labelSource);
        dialogTop.add(_source);
        dialogTop.setBorder(BorderFactory.createEmptyBorder(0,0,11,0));

        JPanel dialogCent=new JPanel();
        dialogCent.setLayout(new BoxLayout(dialogCent,
                                           BoxLayout.Y_AXIS));
        dialogCent.add(_labelNotInD);
        dialogCent.add(_notFound);
        dialogCent.add(_labelSugg);
        dialogCent.add(_scrollPane);
        dialogCent.add(_labelProg);
        dialogCent.add(_progressBar);

        // to group buttons together
        Insets noBottomInsets = new Insets(0,0,0,0);
        // Buttons placed with bottomSpaceOnly get an 11 pixel gap above them, which splits the
        // column into groups: Ignore with Ignore All, Change with Change All, Add with Options,
        // and Cancel alone.
        Insets bottomSpaceOnly = new Insets(11,0,0,0);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTH;
        c.insets = noBottomInsets;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;

        JPanel dialogRight=new JPanel();
        dialogRight.setLayout(new GridBagLayout());
        dialogRight.
            setBorder(BorderFactory.createEmptyBorder(0,11,0,0));
        // An empty label with the same bottom border as the label above the word field fills the
        // first row, so the first button sits level with the word field.
        JLabel spacer = new JLabel(" ");
        spacer.setBorder(dialogBorder);
        dialogRight.add(spacer, c);
        c.gridy++;
        dialogRight.add(_bIgnore, c);
        c.gridy++;
        dialogRight.add(_bIgnoreAll, c);
        c.gridy++;
        c.insets = bottomSpaceOnly;
        dialogRight.add(_bChange, c);
        c.gridy++;
        c.insets = noBottomInsets;
        dialogRight.add(_bChangeAll, c);
        c.gridy++;
        c.insets = bottomSpaceOnly;
        dialogRight.add(_bAdd, c);
        c.gridy++;
        c.insets = noBottomInsets;
        dialogRight.add(_bOptions, c);
        c.gridy++;
        c.insets = bottomSpaceOnly;
        dialogRight.add(_bCancel, c);

        JPanel dialogPan=new JPanel();
        dialogPan.setLayout(new BorderLayout());
        dialogPan.add(dialogTop, BorderLayout.NORTH);
        dialogPan.add(dialogCent, BorderLayout.CENTER);
        dialogPan.add(dialogRight, BorderLayout.EAST);
	    dialogPan.setBorder(BorderFactory.createEmptyBorder
						    (13,13,13,13));
        setContentPane(dialogPan);
        setModal(true);
        // pack sizes the dialog from the preferred sizes set above; resizing is then turned off so
        // the layout keeps that size.
        pack();
        setResizable(false);
        // Closing the window from its frame calls Spchker.cancel, the same as the Cancel button,
        // and DISPOSE_ON_CLOSE then disposes the dialog.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    _vSpchker.cancel();
                }
            });
    }

    /**
     * Initializes a button and returns it.
     **/
    protected JButton iniButton(String t, String a, int mn, String tt) {
        JButton but=new JButton(t);
        but.setToolTipText(tt);
        but.setActionCommand(a);
        but.setMnemonic(mn);
        but.setAlignmentX(JButton.LEFT_ALIGNMENT);
        GeneralUtils.setFontTahoma11(but);
        Dimension d=but.getPreferredSize();
        // The width cap of 400 with the preferred height lets the grid fill widen the button
        // without making it taller.
        but.setMaximumSize(new Dimension(400, d.height));
        return but;
    }

    /**
     * Sets the data displayed by the dialog and initializes suggestions.
     **/
    protected void setData(Spchker vsp) {
        // Takes the current word, the surrounding text and the sorted candidate keys from the
        // spell checker; newlines become spaces so the source fits the single-line field.
        _wordNotFound=vsp._currentWord;
        _notFound.setText(_wordNotFound);
        _source.setText(Utils.replace(vsp._currentStr, "\n", " "));
        Enumeration eSugg=vsp._vcandidates.sortedKeys();
        // Cleared before refilling so suggestions for the previous word never remain.
        _vsuggestions.removeAllElements();
        while(eSugg.hasMoreElements())
            _vsuggestions.addElement(eSugg.nextElement());
        // Passing the vector again makes the list take up its new contents, and clearing the
        // selection keeps any earlier choice from counting for this word.
        _lSuggestions.setListData(_vsuggestions);
        _lSuggestions.clearSelection();
        // If the previous word left the button in Undo mode, it is switched back to Ignore before
        // the flags are reset.
        if (_undoSet) restoreIgnore();
        _notFound.requestFocus();
        _undoSet=false;
        _edited=false;
        _clicked=false;
    }

    /**
     * Initializes the progress bar to the maximum value given (100%).
     **/
    protected void initProgress(int max) {
        // The value returns to 0 first, so the bar starts empty for the new run whatever maximum
        // is given.
        _progressBar.setValue(0);
        _progressBar.setMaximum(max);
    }

    /**
     * Readin the word to spell check from the GUI component.
     **/
    protected String getWord() {
        // Returns whatever the field holds now, including user edits, not the stored
        // _wordNotFound.
        return _notFound.getText();
    }

    /**
     * Sets the word "in edition"  in the GUI component.
     **/
    protected void setWord(String w) {
        _notFound.setText(w);
    }

    /**
     * Returns true if the word has been edited by the user.
     **/
    protected boolean wordHasChanged() {
        // With the stored word "teh" and the field holding "the" this returns true; typing "teh"
        // back makes it false again.
        return (!(_notFound.getText().equals(_wordNotFound)));
    }

    /**
     * Makes the click of the Ignore buttons change to Undo.
     **/
    protected void activateUndo() {
        // Relabels Ignore as Undo, disables Ignore All and enables both Change buttons, so the
        // user can either apply the edited word or revert it.
        _bIgnore.setText(i18n("undo"));
        _bIgnore.setActionCommand("u");
        _bIgnore.setMnemonic(KeyEvent.VK_U);
        _bIgnore.setToolTipText(i18n("undo_desc"));
        _bIgnoreAll.setEnabled(false);
        _bChange.setEnabled(true);
        _bChangeAll.setEnabled(true);
        _undoSet=true;
    }

    /**
     * Undoes an ignore change.
     **/
    protected void undo() {
        // Puts back the word from setData, discarding edits, then returns the buttons to Ignore
        // mode.
        _notFound.setText(_wordNotFound);
        restoreIgnore();
    }

    /**
     * Restores from an undo operation.
     **/
    protected void restoreIgnore() {
        _bIgnore.setText(i18n("ignore"));
        _bIgnore.setActionCommand("i");
        _bIgnore.setMnemonic(KeyEvent.VK_I);
        _bIgnore.setToolTipText(i18n("ignore_desc"));
        _bIgnoreAll.setEnabled(true);
        _bChange.setEnabled(false);
        _bChangeAll.setEnabled(false);
        // Also drops any selected suggestion and clears _clicked, so after a restore no suggestion
        // counts as chosen.
        _lSuggestions.clearSelection();
        _clicked=false;
        _undoSet=false;
    }

    /**
     * Returns the suggestion that was clicked on.
     **/
    protected String getSuggestionClicked() {
        // Returns null when nothing is selected; the cast requires every list entry to be a
        // String.
        return (String)_lSuggestions.getSelectedValue();
    }

    /**
     * Sets the progress bar to the given value.
     **/
    protected void setCurrentProgress(int val) {
        // Values above the maximum set by initProgress, or below 0, are clamped by the bar's range
        // model.
        _progressBar.setValue(val);
    }

    protected static String i18n(String key) {
	    // Looks the key up in the resource set loaded by the static block.
	    return _i18n.getstr(key);
    }
}
