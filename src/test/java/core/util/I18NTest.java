/*
 * Checks that I18N loads a bundle by base name, fills arguments into texts, and returns the key
 * itself for a missing key or a missing bundle.
 */
package core.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class I18NTest {

  @Test
  void textsComeFromTheBundleWithArgumentsAndMissingKeysComeBackAsThemselves() {
    I18N i18n = new I18N("core.util.encodings.I18NTest");
    assertEquals("Hello Ann, it's 5", i18n.getString("greeting", new String[] {"Ann", "5"}));
    assertTrue(i18n.containsKey("greeting"));
    assertEquals("noSuchKey", i18n.getString("noSuchKey"));
    assertEquals("x", new I18N("core.util.encodings.Missing").getString("x"));
  }
}
