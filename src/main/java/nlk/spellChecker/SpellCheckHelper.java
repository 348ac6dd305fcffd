package nlk.spellChecker;

import javax.swing.JFrame;

import nlk.spchker.Spchker;

/**
 * Spell checks one SpellCheckable with the options kept in the settings, and keeps the options
 * the user changes during the check.
 */
public class SpellCheckHelper extends Spchker
{
   protected SpellCheckerMod _mod;

   public SpellCheckHelper(SpellCheckerMod mod, SpellCheckable spellCheckable)
      {
      super(spellCheckable);
      _mod = mod;
      SpellingOptions options = mod.getSpellingOptions();
      _flagCaseSens = !options.getIgnoreCase();
      _flagIgWnums = options.getIgnoreNumbers();
      _flagIgUpperc = options.getIgnoreUppercase();
      }

   /** The frame the dialogs belong to; null centres them on the screen. */
   public void setDialogParent(JFrame dialogParent)
      {
      _frame = dialogParent;
      }

   public void check()
      {
      check(true);
      }

   public void saveOptions()
      {
      SpellingOptions options = new SpellingOptions();
      options.setIgnoreCase(!_flagCaseSens);
      options.setIgnoreNumbers(_flagIgWnums);
      options.setIgnoreUppercase(_flagIgUpperc);
      _mod.setSpellingOptions(options);
      super.saveOptions();
      }
}
