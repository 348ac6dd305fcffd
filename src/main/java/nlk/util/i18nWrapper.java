package nlk.util;

import core.util.I18N;

/**
 * The texts of one bundle for the spell checker's dialogs: getstr returns the key itself when
 * the bundle does not hold it.
 */
public class i18nWrapper extends I18N
{
   public i18nWrapper(String bundleName)
      {
      super(bundleName);
      }

   public String getstr(String key)
      {
      return getString(key);
      }
}
