package nlk.base;

import java.util.Locale;
import java.util.Vector;

/** The languages a resource may be in: those the JDK knows, without a country. */
public class LocaleList {

  private static Vector _list = null;

  public static synchronized Vector getLocaleList() {
    if (_list == null) {
      _list = new Vector();
      String[] languages = Locale.getISOLanguages();
      for (int i = 0; i < languages.length; i++) {
        Locale locale = new Locale(languages[i]);
        if (locale.getDisplayName().length() > 0) _list.addElement(locale);
      }
    }
    return _list;
  }
}
