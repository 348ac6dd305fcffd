package nlk.spchker;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import nlk.dtclient.gui.panels.SpchkableTextPane;
import nlk.spellChecker.DictionaryManager;
import nlk.util.CMapSettings;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The spell checker over a message's text pane, driven through its dialogs (under Xvfb). */
class SpchkerTest {

  static final String DICTS = "/usr/share/hunspell";

  @TempDir Path personal;

  SpchkableTextPane pane = new SpchkableTextPane();
  Spchker sp;
  Thread checking;

  @BeforeEach
  void dictionaries() {
    DictionaryManager.initialize(DICTS, personal.toString());
  }

  void start(String text) {
    pane.setText(text);
    sp = new Spchker(pane);
    checking = new Thread(() -> sp.check(false));
    checking.start();
  }

  /** The word the dialog asks about, once it shows; null when the check has ended. */
  String asked() throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (sp._dlg == null || !sp._dlg.isShowing()) {
      if (!checking.isAlive()) return null;
      assertTrue(System.currentTimeMillis() < end, "no dialog");
      Thread.sleep(20);
    }
    return sp._currentWord;
  }

  void press(AbstractButton button) throws Exception {
    SwingUtilities.invokeAndWait(button::doClick);
  }

  void choose(String suggestion) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      sp._dlg._lSuggestions.setSelectedValue(suggestion, false);
      sp.handleMouseClicked(null);
    });
  }

  @Test
  void aMessageIsCorrectedWordByWord() throws Exception {
    start("This conceptttt map is teh best");
    assertEquals("conceptttt", asked());
    assertEquals("concepts", sp._dlg._vsuggestions.get(0));
    choose("concepts");
    press(sp._dlg._bChange);
    assertEquals("teh", asked());
    choose("the");
    press(sp._dlg._bChange);
    assertNull(asked());
    assertEquals("This concepts map is the best", pane.getText());
  }

  @Test
  void changeAllIgnoreIgnoreAllAddAndCancel() throws Exception {
    start("teh blorf teh zorbl zorbl wrld blorf teh");
    List<String> words = new ArrayList<>();
    words.add(asked());
    SwingUtilities.invokeAndWait(() -> {
      sp._dlg._notFound.setText("the");
      sp.handleKey(new KeyEvent(sp._dlg._notFound, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
    });
    assertEquals("Undo", sp._dlg._bIgnore.getText());
    press(sp._dlg._bChangeAll);
    words.add(asked());
    press(sp._dlg._bIgnore);
    words.add(asked());
    press(sp._dlg._bIgnoreAll);
    words.add(asked());
    press(sp._dlg._bAdd);
    words.add(asked());
    press(sp._dlg._bCancel);
    assertNull(asked());
    assertEquals(Arrays.asList("teh", "blorf", "zorbl", "wrld", "blorf"), words);
    assertEquals("the blorf the zorbl zorbl wrld blorf teh", pane.getText());

    // the added word is kept in the personal dictionary for the next start
    DictionaryManager.initialize(DICTS, personal.toString());
    assertTrue(DictionaryManager.getDictionary("m").isCorrect("wrld"));
  }

  @Test
  void optionsLetWordsPass() throws Exception {
    sp = new Spchker(pane);
    sp.loadDictionary(false);
    for (boolean on : new boolean[] {false, true}) {
      sp._flagCaseSens = !on;
      sp._flagIgWnums = on;
      sp._flagIgUpperc = on;
      for (String word : new String[] {"nasa", "zorb9", "ZORBLAX"})
        assertEquals(on, sp.isCorrect(word), word);
    }
    assertTrue(sp.isCorrect("2024"));
    assertFalse(sp.isCorrect("zorblax"));
  }

  @Test
  void optionsOkKeepsStartUpLoadAndReloadsAnotherSize() throws Exception {
    Path app = personal.resolve("app");
    Files.createDirectories(app);
    Files.copy(Paths.get(DICTS, "en_US.aff"), app.resolve("en_US.aff"));
    Files.copy(Paths.get(DICTS, "en_US.dic"), app.resolve("en_US.dic"));
    Files.write(app.resolve("en_US_xs.dic"), Arrays.asList("2", "map", "is"));
    DictionaryManager.initialize(app.toString(), personal.toString());
    sp = new Spchker(pane);
    sp.loadDictionary(false);
    assertTrue(sp._flagLStartUp);
    assertTrue(sp.isCorrect("concept"));

    OptionsDialog dlg = new OptionsDialog(null, sp);
    SwingUtilities.invokeAndWait(() -> {
      dlg._dictioList.setSelectedIndex(0);
      dlg._bok.doClick();
    });
    assertTrue(sp._flagLStartUp);
    assertEquals("xs", CMapSettings.getCMapSettings().get(DictionaryManager.SIZE_KEY));
    long end = System.currentTimeMillis() + 30000;
    while (sp.isCorrect("concept")) {
      assertTrue(System.currentTimeMillis() < end, "not reloaded");
      Thread.sleep(20);
    }
    assertTrue(sp.isCorrect("map"));
    CMapSettings.getCMapSettings().remove(DictionaryManager.SIZE_KEY);
  }
}
