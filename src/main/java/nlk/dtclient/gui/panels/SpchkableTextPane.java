package nlk.dtclient.gui.panels;

import java.util.Locale;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.Document;

import nlk.spchker.Spchkable;
import nlk.spellChecker.SpellCheckable;

import org.dts.spell.finder.Word;

/**
 * This is a JTextPane which implements the SpellCheckable and Spchkable interfaces so that users can use
 * the Spell Checker module to check for spelling mistakes within it.
 */
public class SpchkableTextPane extends JTextPane implements Spchkable, SpellCheckable {

	/**
	 * Returns the number of spellcheckable Strings in the text pane. There is only
	 * at most one string to spell check.
	 *
	 * @return The number of spellcheckable Strings in the text pane.
	 */
	public int getNumStrings() {
		return 1;
	}

	/**
	 * Returns the spellcheckable String at the given index from the text pane.
	 * Index 0 returns the text in the text pane; any other index returns an empty string.
	 *
	 * @return The spellcheckable String at the given index.
	 */
	public String getString(int stringNumber) {
		if (stringNumber == 0) {
			return getText();
		} else {
			return "";
		}
	}

	/**
	 * Called when the string at the given index has been checked. Does nothing.
	 */
	public void checked(int stringNumber, Vector replaceChoices, int defaultChoice, char startQuote, String endQuote) {
		// intentional no-op
	}

	/**
	 * Replaces the spellcheckable String at the given index with the specified String.
	 *
	 * @param stringNumber The index of the String to be replaced.
	 * @param newString The String to replace the String at the given index.
	 *
	 */
	public void setString(int stringNumber, String newString) {
		if (stringNumber == 0) {
			setText(newString);
		}
	}

	/**
	 * Notifies the text pane that spell checking has begun.
	 */
	public void startChecking() {
		// set up the text areas
		_document = getDocument();
		_currWordStartIndex = 0;
		_currWordEndIndex = 0;
		_docLength = _document.getLength();
	}

	/**
	 * Notifies the text pane that spell checking has stopped.
	 */
	public void endChecking() {
		// intentional no-op
	}

	/**
	 * Returns "true" if there is another word which has not yet been spellchecked.
	 *
	 * @return "true" if there is another word which has not yet been spellchecked.
	 */
	public boolean hasNext() {
		if (_docLength == 0) {
			return false;
		}

		StringBuffer wordBuff = new StringBuffer();
		char c;
		int i = _currWordEndIndex;

		try {
			// find a word character first
			for (; i < _docLength; i++) {
				c = _document.getText(i, 1).charAt(0);
				if (TOKENS.indexOf(c) < 0) {
					wordBuff.append(c);
					break; // found a word start char
				}
			}
			int wordStart = i;

			// append word chars until you reach a token, the rest
			// should be what we need
			for (i = i+1; i < _docLength; i++) {
				c = _document.getText(i, 1).charAt(0);
				if (TOKENS.indexOf(c) >= 0) {
					break; // found a token
				}
				wordBuff.append(c);
			}

			_currWord = wordBuff.toString();
			_currWordStartIndex = wordStart;
			_currWordEndIndex = i;
			return !"".equals(_currWord);
		} catch (Exception ex) {ex.printStackTrace();}
		return false;
    }

	/**
	 * Return the next word to be spellchecked.
	 *
	 * @return The next word to be spellchecked.
	 */
	public Word next() {
		return new Word(_currWord, 0);
    }

    /**
	 * Replaces the current misspelled word with the passed in String.
	 *
	 * @param newWord The replacement word.
	 */
	public void replace(String newWord) {
		try {
			_document.remove(_currWordStartIndex, _currWordEndIndex - _currWordStartIndex);
			_document.insertString(_currWordStartIndex, newWord, null);
			_currWordEndIndex = _currWordStartIndex + newWord.length();
			_docLength = _document.getLength();
		} catch (Exception ex) {ex.printStackTrace();}
	}

    /**
	 * Returns the current word which is being spell checked.
	 *
	 * @return The current word which is being spell checked.
	 */
	public Word current() {
		return new Word(_currWord, 0);
	}


	/**
	 * Ignores the current word.
	 */
	public void ignore() { // intentional no-op
	}

	/**
	 * Ignores all occurrences of the current word.
	 */
	public void ignoreAll() { // intentional no-op
	}

	/**
	 * Highlights the current word which is being spell checked.
	 */
	public void highlightCurrent() {
		setCaretPosition(_currWordStartIndex);
		moveCaretPosition(_currWordEndIndex);
		requestFocus();
	}

	/**
	 * Returns the current word which is being spell checked.
	 *
	 * @return the current word which is being spell checked.
	 */
	public String getCurrentWord() {
		return _currWord;
	}

	/**
	 * Returns the context of the current word which is being spell checked.
	 *
	 * @return the context of the current word which is being spell checked.
	 */
	public String getCurrentWordContext() {
		return _currWord;
	}

	/**
	 * Returns the Locale object specifying Locale info of this text pane. Always null.
	 *
	 * @return The Locale object specifying Locale info of this text pane.
	 */
	public Locale getLocale() {
		return null;
	}

	/**
	 * Allow users to use this text pane as storage for position and tokens for
	 * spell checking.
	 */
	private int _docLength;				// the length of text in the document
	private int _currWordStartIndex;	// the start index of the current word the spell checker is
										// checking
	private int _currWordEndIndex;		// the end index of the current word the spell checker is
										// checking
	private String _currWord;			// the spell checker's current word it is checking
	private Document _document;			// a handle back to this text pane's document
	/**
	 * A set containing tokens
	 */
	private static final String TOKENS = "\t\n\r!\"#$%&()*+,-./:;<=>?@[\\]^_`{|}~ \u000B";


	/**
	 * A debug utility method
	 */
	private static final boolean DEBUG = false;
	private void log(String msg) {
		if (DEBUG) {
			System.out.println(this + ": " + msg);
		}
	}
}
