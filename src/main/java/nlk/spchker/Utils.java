package nlk.spchker;

/**
 * String helpers of the spell checker's dialogs.
 */
public class Utils
{
   /** The text with every occurrence of from replaced by to; an empty text for null. */
   public static String replace(String text, String from, String to)
      {
      return text == null ? "" : text.replace(from, to);
      }
}
