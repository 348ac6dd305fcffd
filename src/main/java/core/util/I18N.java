package core.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of one bundle, "<package>.encodings.<Name>", in the default locale. A key the bundle
 * does not hold comes back as the key itself, and "{n}" in a text is replaced by argument n.
 */
public class I18N {

  private ResourceBundle _bundle;

  public I18N(String bundleName) {
    try {
      _bundle = ResourceBundle.getBundle(bundleName);
    }
    catch (MissingResourceException xcp) {
      System.err.println("I18N: no bundle " + bundleName);
    }
  }

  public boolean containsKey(String key) {
    return _bundle != null && _bundle.containsKey(key);
  }

  public String getString(String key) {
    return containsKey(key) ? _bundle.getString(key) : key;
  }

  public String getString(String key, Object[] args) {
    String text = getString(key);
    for (int i = 0; args != null && i < args.length; i++) {
      text = text.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return text;
  }
}
