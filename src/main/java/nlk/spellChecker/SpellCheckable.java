package nlk.spellChecker;

import java.util.Locale;

import org.dts.spell.finder.WordFinder;

/**
 * Text the spell checker can walk word by word: hasNext finds the next word, next and current
 * return it, and replace puts a new word in its place.
 */
public interface SpellCheckable extends WordFinder
{
   public void startChecking();

   public void endChecking();

   public void ignore();

   public void ignoreAll();

   public void highlightCurrent();

   public String getCurrentWord();

   public String getCurrentWordContext();

   public Locale getLocale();
}
