package core.base;

import java.util.Hashtable;

/** A module's texts in one language, by key. */
public class LanguageInfo {

  private Module _module;
  private String _language;
  private Hashtable _strings = new Hashtable(5);

  public LanguageInfo(Module module) {
    _module = module;
  }

  /** The text for the key, or null when there is none. */
  public String getString(String key) {
    return (String) _strings.get(key);
  }

  public void addStringForKey(String key, String value) {
    _strings.put(key, value);
  }

  public void setLanguage(String language) {
    _language = language;
  }

  public String toString() {
    return "texts of " + _module.getName() + " in " + _language;
  }
}
