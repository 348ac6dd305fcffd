package nlk.spellChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nlk.util.CMapSettings;

import org.dts.spell.dictionary.SpellDictionary;
import org.dts.spell.dictionary.openoffice.OpenOfficeSpellDictionary;

/**
 * Keeps the loaded dictionary. The word lists come from the application's dictionaries
 * directory: en_US.aff with en_US_<size>.dic, or en_US.dic when there is no list of that size
 * (size is xs, s, m, l or xl). Words the user adds go to en_US.per in the personal directory.
 * The size and whether the dictionary is loaded at start-up are kept in the settings.
 */
public class DictionaryManager
{
   public static final String LANGUAGE = "en_US";
   public static final String SIZE_KEY = "spellChecker.dictionarySize";
   public static final String LOAD_AT_STARTUP_KEY = "spellChecker.loadAtStartUp";

   private static String _appDictsDir;
   private static String _personalDictsDir;
   private static volatile SpellDictionary _dictionary;
   private static volatile String _size;

   /**
    * Either directory may be null. A dictionary loaded before is dropped, and unless the settings
    * say otherwise the dictionary of the chosen size is loaded at once in the background.
    */
   public static synchronized void initialize(String appDictsDir, String personalDictsDir)
      {
      _appDictsDir = appDictsDir;
      _personalDictsDir = personalDictsDir;
      _dictionary = null;
      _size = null;
      if( "false".equals(CMapSettings.getCMapSettings().get(LOAD_AT_STARTUP_KEY)) )
         return;
      new Thread("SpellChecker-DictionaryLoader")
         {
         public void run()
            {
            try
               { getDictionary(getSize()); }
            catch( IOException e )
               { System.out.println("DictionaryManager :: " + e); }
            }
         }.start();
      }

   /** The size chosen in the settings, "m" when none is. */
   public static String getSize()
      {
      Object size = CMapSettings.getCMapSettings().get(SIZE_KEY);
      return size == null ? "m" : (String)size;
      }

   public static boolean isLoaded(String size)
      {
      return _dictionary != null && size.equals(_size);
      }

   /** The dictionary of the given size, loaded first when another one (or none) is loaded. */
   public static synchronized SpellDictionary getDictionary(String size) throws IOException
      {
      if( isLoaded(size) )
         return _dictionary;
      if( _appDictsDir == null )
         throw new FileNotFoundException("no dictionaries directory");

      File words = new File(_appDictsDir, LANGUAGE + "_" + size + ".dic");
      if( !words.exists() )
         words = new File(_appDictsDir, LANGUAGE + ".dic");
      try( InputStream affStream = new FileInputStream(new File(_appDictsDir, LANGUAGE + ".aff"));
           InputStream dicStream = new FileInputStream(words) )
         {
         if( _personalDictsDir == null )
            _dictionary = new OpenOfficeSpellDictionary(affStream, dicStream, false);
         else
            _dictionary = new OpenOfficeSpellDictionary(affStream, dicStream, new File(_personalDictsDir, LANGUAGE + ".per"), false);
         }
      _size = size;
      return _dictionary;
      }
}
