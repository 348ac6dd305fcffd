package nlk.util;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Small helpers shared by the client's dialogs.
 */
public class GeneralUtils
{
   public static final Font FONT_TAHOMA_11 = new Font("Tahoma", Font.PLAIN, 11);

   public static void setFontTahoma11(JComponent component)
      {
      component.setFont(FONT_TAHOMA_11);
      }
}
