/*
 * Lets the preferences dialog edit the three stored spelling options through check boxes.
 * initializeValues copies the module's current SpellingOptions into the boxes, and okSelected
 * reads the boxes back into a fresh SpellingOptions that it hands to the module, so the module
 * holds the only shared state.
 */
package nlk.spellChecker;

import core.base.CoreDialog;
import core.event.ModuleEvt;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

import nlk.profile.ProfilePanel;
import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

/**
 * The spelling options in the preferences: ignore case, words with numbers and words in
 * capitals, as kept in the settings.
 */
public class SpellingOptionsProfilePanel extends ProfilePanel
{
   protected SpellCheckerMod _mod;
   protected JCheckBox _ignoreCase;
   protected JCheckBox _ignoreNumbers;
   protected JCheckBox _ignoreUppercase;

   public SpellingOptionsProfilePanel(SpellCheckerMod mod)
      {
      _mod = mod;
      // The labels come from the spell checker's own options-dialog bundle, so both places show
      // the same wording.
      i18nWrapper i18n = new i18nWrapper("nlk.spchker.encodings.OptionsDialog");
      _ignoreCase = new JCheckBox(i18n.getstr("igcase"));
      _ignoreNumbers = new JCheckBox(i18n.getstr("ignum"));
      _ignoreUppercase = new JCheckBox(i18n.getstr("igupper"));
      // One column of three rows, one per box, in the order of the array below.
      setLayout(new GridLayout(3, 1));
      setBorder(BorderFactory.createEmptyBorder(11, 11, 11, 11));
      JCheckBox[] boxes = { _ignoreCase, _ignoreNumbers, _ignoreUppercase };
      for( int i = 0; i < boxes.length; i++ )
         {
         GeneralUtils.setFontTahoma11(boxes[i]);
         add(boxes[i]);
         }
      }

   public void initializeValues(CoreDialog parentDlg)
      {
      SpellingOptions options = _mod.getSpellingOptions();
      _ignoreCase.setSelected(options.getIgnoreCase());
      _ignoreNumbers.setSelected(options.getIgnoreNumbers());
      _ignoreUppercase.setSelected(options.getIgnoreUppercase());
      }

   public ModuleEvt okSelected(CoreDialog parentDlg) throws Exception
      {
      SpellingOptions options = new SpellingOptions();
      options.setIgnoreCase(_ignoreCase.isSelected());
      options.setIgnoreNumbers(_ignoreNumbers.isSelected());
      options.setIgnoreUppercase(_ignoreUppercase.isSelected());
      // The new object replaces the stored options as a whole; no module event is returned.
      _mod.setSpellingOptions(options);
      return null;
      }
}
