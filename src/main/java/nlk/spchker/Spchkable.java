package nlk.spchker;

import java.util.Vector;

/**
 * Text held as numbered strings, each of which can be read and replaced whole.
 */
public interface Spchkable
{
   public int getNumStrings();

   public String getString(int stringNumber);

   public void setString(int stringNumber, String newString);

   public void checked(int stringNumber, Vector replaceChoices, int defaultChoice, char startQuote, String endQuote);
}
