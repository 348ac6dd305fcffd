package nlk.soup.utils;

import java.awt.Font;

/** What the soup dialogs share: their fonts. */
public class SoupUtils {

  public static final Font LARGE_FONT = new Font("Dialog", Font.PLAIN, 12);
  public static final Font SMALL_FONT = new Font("Dialog", Font.PLAIN, 10);
}
