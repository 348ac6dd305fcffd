package nlk.spchker;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

import nlk.spellChecker.DictionaryManager;
import nlk.spellChecker.SpellCheckable;
import nlk.util.CMapSettings;

import org.dts.spell.dictionary.SpellDictionary;

/**
 * The spell checker: walks the words of a SpellCheckable and looks each up in the dictionary.
 * For a misspelled word it shows SpchkDialog, which waits for the user, and then does what the
 * button chosen asks (the dialog's buttons call the methods below and close the dialog).
 **/
public class Spchker {

    // the misspelled word, the text it stands in, and the dictionary's suggestions
    String _currentWord;
    String _currentStr;
    Candidates _vcandidates;

    // options, changed by OptionsDialog
    protected boolean _flagAutocorr = false;
    protected boolean _flagCaseSens = true;
    protected boolean _flagIgWnums = true;
    protected boolean _flagIgUpperc = false;
    protected boolean _flagLStartUp = true;
    protected int _dictioSize;

    // dictionary state
    protected volatile boolean _dictioLoading = false;
    protected volatile boolean _dictioLoaded = false;
    protected volatile boolean _dictioLoadErr = false;
    protected volatile SpellDictionary _dictionary;

    protected JFrame _frame;
    protected SpellCheckable _checkable;
    protected SpchkDialog _dlg;
    // words to pass over and to change without asking, for this check
    protected HashSet _ignoreAll = new HashSet();
    protected Hashtable _changeAll = new Hashtable();
    protected boolean _cancelled;

    public Spchker(SpellCheckable checkable) {
        _checkable = checkable;
        _flagLStartUp = !"false".equals(CMapSettings.getCMapSettings().get(DictionaryManager.LOAD_AT_STARTUP_KEY));
        _dictioSize = Math.max(0, Arrays.asList(OptionsDialog._dabbrev).indexOf(DictionaryManager.getSize()));
    }

    /**
     * Checks every word; at the end, when report is true, says that the check is complete.
     **/
    public void check(boolean report) {
        try {
            if (!_dictioLoaded) loadDictionary(false);
        }
        catch (Exception e) {
            msg(SpchkDialog.i18n("dictio_error") + " " + e.getMessage());
            return;
        }
        _checkable.startChecking();
        int total = 0;
        while (_checkable.hasNext()) {
            _checkable.next();
            total++;
        }
        _checkable.startChecking();
        _dlg = new SpchkDialog(_frame, this);
        _dlg.setLocationRelativeTo(_frame);
        _dlg.initProgress(total);
        _cancelled = false;
        int done = 0;
        while (!_cancelled && _checkable.hasNext()) {
            String word = _checkable.next().getText();
            _dlg.setCurrentProgress(++done);
            if (isCorrect(word) || _ignoreAll.contains(word))
                continue;
            List suggestions = _dictionary.getSuggestions(word);
            String change = (String)_changeAll.get(word);
            if (change == null && _flagAutocorr && !suggestions.isEmpty())
                change = (String)suggestions.get(0);
            if (change != null) {
                _checkable.replace(change);
                continue;
            }
            _currentWord = word;
            _currentStr = _checkable.getCurrentWordContext();
            _vcandidates = new Candidates(suggestions);
            _checkable.highlightCurrent();
            _dlg.setData(this);
            // modal: returns when a button has closed the dialog
            _dlg.setVisible(true);
        }
        _checkable.endChecking();
        _dlg.dispose();
        if (report && !_cancelled)
            msg(SpchkDialog.i18n("check_done"));
    }

    /**
     * True for a word the options let pass or the dictionary holds. A word without letters (a
     * number, a dash) always passes.
     **/
    protected boolean isCorrect(String word) {
        boolean letters = false, digits = false;
        for (int i = 0; i < word.length(); i++) {
            letters |= Character.isLetter(word.charAt(i));
            digits |= Character.isDigit(word.charAt(i));
        }
        if (!letters || (digits && _flagIgWnums))
            return true;
        if (_flagIgUpperc && word.equals(word.toUpperCase()))
            return true;
        return _dictionary.isCorrect(word)
            || (!_flagCaseSens && _dictionary.isCorrect(word.toUpperCase()));
    }

    /**
     * Loads the dictionary of the chosen size. With showMsg a "loading" message shows meanwhile
     * and the load runs in the background, so that the caller (a dialog) is not held.
     **/
    public void loadDictionary(boolean showMsg) throws Exception {
        final String size = OptionsDialog._dabbrev[_dictioSize];
        _dictioLoading = true;
        _dictioLoadErr = false;
        final MsgDialog loadingDlg = showMsg || !DictionaryManager.isLoaded(size)
            ? new MsgDialog(_frame, SpchkDialog.i18n("spelling_dlg_title"), SpchkDialog.i18n("loading_dictio"), false)
            : null;
        if (loadingDlg != null)
            loadingDlg.setVisible(true);
        if (showMsg) {
            new Thread("SpellChecker-LoadDictionary") {
                public void run() {
                    try {
                        load(size, loadingDlg);
                    }
                    catch (Exception e) {
                        msg(SpchkDialog.i18n("dictio_error") + " " + e.getMessage());
                    }
                }
            }.start();
        }
        else
            load(size, loadingDlg);
    }

    private void load(String size, MsgDialog loadingDlg) throws Exception {
        try {
            _dictionary = DictionaryManager.getDictionary(size);
            _dictioLoaded = true;
        }
        catch (Exception e) {
            _dictioLoadErr = true;
            throw e;
        }
        finally {
            _dictioLoading = false;
            if (loadingDlg != null)
                loadingDlg.dispose();
        }
    }

    /** Shows a message with an OK button and waits for it. **/
    public void msg(String text) {
        MsgDialog dlg = new MsgDialog(_frame, SpchkDialog.i18n("spelling_dlg_title"), text, true);
        dlg.setVisible(true);
        dlg.dispose();
    }

    /** Keeps the options in the settings, for the next checks and the next start. **/
    public void saveOptions() {
        CMapSettings settings = CMapSettings.getCMapSettings();
        settings.put(DictionaryManager.LOAD_AT_STARTUP_KEY, String.valueOf(_flagLStartUp));
        settings.put(DictionaryManager.SIZE_KEY, OptionsDialog._dabbrev[_dictioSize]);
        try {
            settings.save();
        }
        catch (IOException e) {
            System.out.println("Spchker :: the options could not be saved: " + e);
            msg(String.valueOf(e.getMessage()));
        }
    }

    /* The dialog's buttons */

    public void ignore() {
        _checkable.ignore();
        _dlg.setVisible(false);
    }

    public void ignoreAll() {
        _ignoreAll.add(_currentWord);
        _checkable.ignoreAll();
        _dlg.setVisible(false);
    }

    /** Replaces the word with the one in the dialog's field (typed or a suggestion). **/
    public void changeButton() {
        _checkable.replace(_dlg.getWord());
        _dlg.setVisible(false);
    }

    /** Changes this word and, without asking, the same word further on. **/
    public void changeAll() {
        _changeAll.put(_currentWord, _dlg.getWord());
        changeButton();
    }

    /** Adds the word to the personal dictionary. **/
    public void add() {
        try {
            _dictionary.addWord(_currentWord);
        }
        catch (Exception e) {
            msg(e.getMessage());
        }
        _dlg.setVisible(false);
    }

    public void options() {
        OptionsDialog dlg = new OptionsDialog(_frame, this);
        dlg.setVisible(true);
        dlg.dispose();
    }

    public void cancel() {
        _cancelled = true;
        _dlg.setVisible(false);
    }

    /** Enter changes an edited word; editing it turns Ignore into Undo. **/
    public void handleKey(KeyEvent e) {
        if (!_dlg.wordHasChanged())
            return;
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            changeButton();
        else
            _dlg.activateUndo();
    }

    /** A suggestion clicked goes into the word's field. **/
    public void handleMouseClicked(MouseEvent e) {
        String suggestion = _dlg.getSuggestionClicked();
        if (suggestion == null)
            return;
        _dlg.setWord(suggestion);
        _dlg.activateUndo();
    }

    /**
     * The dictionary's suggestions, each with its rank: sortedKeys gives them best first.
     **/
    static class Candidates extends Hashtable {
        Candidates(List words) {
            for (int i = 0; i < words.size(); i++)
                if (!containsKey(words.get(i)))
                    put(words.get(i), Integer.valueOf(i));
        }

        Enumeration sortedKeys() {
            Vector keys = new Vector(keySet());
            Collections.sort(keys, new Comparator() {
                public int compare(Object a, Object b) {
                    return ((Integer)get(a)).compareTo((Integer)get(b));
                }
            });
            return keys.elements();
        }
    }
}
