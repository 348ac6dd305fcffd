package nlk.spellChecker;

/**
 * The spelling options kept in the settings: words that differ from the dictionary only in
 * their case, words with digits and words in capitals may be taken as correct.
 */
public class SpellingOptions
{
   private boolean _ignoreCase = false;
   private boolean _ignoreNumbers = true;
   private boolean _ignoreUppercase = false;

   public boolean getIgnoreCase()
      {
      return _ignoreCase;
      }

   public void setIgnoreCase(boolean ignoreCase)
      {
      _ignoreCase = ignoreCase;
      }

   public boolean getIgnoreNumbers()
      {
      return _ignoreNumbers;
      }

   public void setIgnoreNumbers(boolean ignoreNumbers)
      {
      _ignoreNumbers = ignoreNumbers;
      }

   public boolean getIgnoreUppercase()
      {
      return _ignoreUppercase;
      }

   public void setIgnoreUppercase(boolean ignoreUppercase)
      {
      _ignoreUppercase = ignoreUppercase;
      }
}
