/*
 * Exercises the spell checker end to end on the real hunspell dictionaries under
 * /usr/share/hunspell, with a per-test personal dictionary in a temporary directory. Some tests
 * run Spchker.check on a plain text pane in a background thread; others open a map through the
 * client and start checking by an event, a menu item or a save. The test thread waits for the
 * SpchkDialog to show, reads the word it asks about, and presses its buttons on the Swing thread.
 * The options test reads flags and the stored dictionary size, and the settings keys it changes
 * are removed after each test.
 */
package nlk.spchker;

import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.Node;
import nlk.client.ClientMainTest;
import nlk.cmap.CMapWnd;
import nlk.dtclient.gui.panels.SpchkableTextPane;
import nlk.event.spellChecker.SpellCheckReqEvt;
import nlk.spellChecker.DictionaryManager;
import nlk.util.CMapSettings;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Spell checking of messages and maps, driven through the dialogs as a user does (under Xvfb). */
@Tag("client")
class SpchkerTest {

  /**
   * Directory holding the en_US dictionary files; the tests depend on it existing on the machine.
   */
  static final String DICTS = "/usr/share/hunspell";
  /**
   * A one-concept, one-linking-phrase map whose labels each start with a misspelled word,
   * "conceptt" and "recieve".
   */
  static final String MAP = "<cmap xmlns=\"http://cmap.quadenia.us/xml/cmap/\"><map>"
      + "<concept-list><concept id=\"c1\" label=\"conceptt water\"/></concept-list>"
      + "<linking-phrase-list><linking-phrase id=\"l1\" label=\"recieve from\"/></linking-phrase-list>"
      + "<concept-appearance-list><concept-appearance id=\"c1\" x=\"100\" y=\"40\"/></concept-appearance-list>"
      + "<linking-phrase-appearance-list><linking-phrase-appearance id=\"l1\" x=\"100\" y=\"120\"/>"
      + "</linking-phrase-appearance-list></map></cmap>";

  /**
   * A fresh directory per test, serving as the personal dictionary and the place map files are
   * written.
   */
  @TempDir Path personal;

  /**
   * The shared client settings; forgetSettings undoes the keys these tests write so later tests
   * start from defaults.
   */
  CMapSettings settings = CMapSettings.getCMapSettings();
  SpchkableTextPane pane = new SpchkableTextPane();
  Spchker sp;
  CoreImp core;
  Thread checking;

  @BeforeEach
  void dictionaries() {
    // Re-initialized before each test so the personal dictionary always starts empty in the new
    // temp directory.
    DictionaryManager.initialize(DICTS, personal.toString());
  }

  @AfterEach
  void forgetSettings() throws Exception {
    // Removes the save-check, ignore-case and dictionary-size keys and saves, so these settings do
    // not survive into the next test or run.
    for (String key : new String[] {"editor.onsave.spellcheck", "spellChecker.ignoreCase", DictionaryManager.SIZE_KEY})
      settings.remove(key);
    settings.save();
  }

  /** The showing window of the given class, once there is one. */
  static <T extends Window> T showing(Class<T> type) throws Exception {
    // Polls all windows every 20 ms for up to 30 seconds and returns the first visible one of the
    // class.
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing()) return type.cast(w);
      assertTrue(System.currentTimeMillis() < end, "no " + type.getSimpleName());
      Thread.sleep(20);
    }
  }

  static String asked() throws Exception {
    // The word currently under question is read from the showing dialog's _vSpchker.
    return showing(SpchkDialog.class)._vSpchker._currentWord;
  }

  static void press(AbstractButton button) throws Exception {
    SwingUtilities.invokeAndWait(button::doClick);
  }

  /** Clicks a suggestion of the showing dialog and changes the word to it. */
  static void change(String suggestion) throws Exception {
    SpchkDialog dlg = showing(SpchkDialog.class);
    // Selecting a suggestion and then calling the click handler with a null event copies the
    // suggestion into the dialog's word field, which is asserted before Change is pressed.
    SwingUtilities.invokeAndWait(() -> {
      dlg._lSuggestions.setSelectedValue(suggestion, false);
      dlg._vSpchker.handleMouseClicked(null);
    });
    assertEquals(suggestion, dlg.getWord());
    press(dlg._bChange);
  }

  void start(String text) {
    pane.setText(text);
    sp = new Spchker(pane);
    // check blocks on its modal dialogs, so it runs on its own thread while the test presses the
    // buttons.
    checking = new Thread(() -> sp.check(false));
    checking.start();
  }

  void ended() throws Exception {
    // Waits up to 30 seconds, then asserts the thread really finished, so a checker still waiting
    // on a dialog fails the test.
    checking.join(30000);
    assertFalse(checking.isAlive());
  }

  @Test
  void aMessageIsCorrectedWordByWord() throws Exception {
    CMapWnd wnd = mapWindow();
    pane.setText("This conceptttt map is teh best");
    // A spell-check request carrying the map window and the pane is posted to the core, the way
    // the client asks for a message check; the dialog must be owned by that window.
    SpellCheckReqEvt evt = new SpellCheckReqEvt(null);
    evt._cWnd = wnd;
    evt._spellCheckable = pane;
    core.postModuleEvt(evt);
    assertEquals("conceptttt", asked());
    assertSame(wnd, showing(SpchkDialog.class).getOwner());
    // "concepts" is the first suggestion for "conceptttt" from the installed dictionary.
    assertEquals("concepts", showing(SpchkDialog.class)._vsuggestions.get(0));
    change("concepts");
    assertEquals("teh", asked());
    change("the");
    // After the last word a message dialog reports the end of the check; its OK must be pressed
    // before the text is compared.
    press(showing(MsgDialog.class)._bok);
    assertEquals("This concepts map is the best", pane.getText());
  }

  @Test
  void changeAllIgnoreIgnoreAllAddAndCancel() throws Exception {
    // Words are asked in text order: teh, blorf, then zorbl once (Ignore All skips the second),
    // wrld, then the second blorf, because a plain Ignore covers one occurrence only.
    start("teh blorf teh zorbl zorbl wrld blorf teh");
    List<String> words = new ArrayList<>();
    words.add(asked());
    SwingUtilities.invokeAndWait(() -> {
      // Typing a replacement into the not-found field turns the Ignore button into Undo.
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
    ended();
    assertEquals(Arrays.asList("teh", "blorf", "zorbl", "wrld", "blorf"), words);
    // The first two teh become the, while the last teh, which lies after the Cancel, is left
    // unchanged.
    assertEquals("the blorf the zorbl zorbl wrld blorf teh", pane.getText());

    // the added word is kept in the personal dictionary for the next start
    DictionaryManager.initialize(DICTS, personal.toString());
    // Re-initializing from the same personal directory shows that Add wrote wrld to disk.
    assertTrue(DictionaryManager.getDictionary("m").isCorrect("wrld"));
  }

  @Test
  void optionsLetWordsPass() throws Exception {
    sp = new Spchker(pane);
    sp.loadDictionary(false);
    // First pass: case-sensitive and no skipping, so none of the three words pass; second pass:
    // case-insensitive and skipping words with digits and all-caps words, so all three pass.
    for (boolean on : new boolean[] {false, true}) {
      sp._flagCaseSens = !on;
      sp._flagIgWnums = on;
      sp._flagIgUpperc = on;
      for (String word : new String[] {"nasa", "zorb9", "ZORBLAX"})
        assertEquals(on, sp.isCorrect(word), word);
    }
    // These two asserts run with the second pass's flags still set: a bare number passes, and an
    // unknown lowercase word still fails.
    assertTrue(sp.isCorrect("2024"));
    assertFalse(sp.isCorrect("zorblax"));
  }

  @Test
  void optionsOkKeepsStartUpLoadAndReloadsAnotherSize() throws Exception {
    Path app = personal.resolve("app");
    Files.createDirectories(app);
    Files.copy(Paths.get(DICTS, "en_US.aff"), app.resolve("en_US.aff"));
    Files.copy(Paths.get(DICTS, "en_US.dic"), app.resolve("en_US.dic"));
    // A tiny extra-small dictionary in hunspell form, a count line followed by the words, so
    // loading it makes "concept" unknown while "map" stays known.
    Files.write(app.resolve("en_US_xs.dic"), Arrays.asList("2", "map", "is"));
    DictionaryManager.initialize(app.toString(), personal.toString());
    sp = new Spchker(pane);
    sp.loadDictionary(false);
    // The default load uses the full en_US dictionary, so "concept" passes at first.
    assertTrue(sp._flagLStartUp);
    assertTrue(sp.isCorrect("concept"));

    OptionsDialog dlg = new OptionsDialog(null, sp);
    SwingUtilities.invokeAndWait(() -> {
      // Choosing the first dictionary entry and OK stores the size "xs" and keeps the
      // load-at-startup flag.
      dlg._dictioList.setSelectedIndex(0);
      dlg._bok.doClick();
    });
    assertTrue(sp._flagLStartUp);
    assertEquals("xs", settings.get(DictionaryManager.SIZE_KEY));
    long end = System.currentTimeMillis() + 30000;
    // The reload happens asynchronously, so the test polls for up to 30 seconds until "concept"
    // stops passing.
    while (sp.isCorrect("concept")) {
      assertTrue(System.currentTimeMillis() < end, "not reloaded");
      Thread.sleep(20);
    }
    assertTrue(sp.isCorrect("map"));
  }

  CMapWnd mapWindow() throws Exception {
    Path cxl = personal.resolve("words.cxl");
    Files.write(cxl, MAP.getBytes("UTF-8"));
    // Starts the client on the map file written above, so the window opens with the two misspelled
    // labels.
    core = ClientMainTest.start(cxl.toString());
    // the tests run in the checkout, where locateAppDictsDir finds no dictionaries
    DictionaryManager.initialize(DICTS, personal.toString());
    // The first CMapWnd of the core is the one showing the map.
    return (CMapWnd) core.getAllWndInstances("CMapWnd").nextElement();
  }

  static List<String> labels(ConceptMap cm) {
    List<String> labels = new ArrayList<>();
    // Concept labels first, then linking-phrase labels, each group in the map's enumeration order.
    for (Enumeration e : new Enumeration[] {cm.getConceptRefs(), cm.getLinkingPhraseRefs()})
      while (e.hasMoreElements()) labels.add(((Node) e.nextElement()).getLabel());
    return labels;
  }

  @Test
  void toolsSpellCheckerCorrectsTheMapAndKeepsTheOptions() throws Exception {
    CMapWnd wnd = mapWindow();
    JMenuItem item = null;
    // Finds the Spelling... item by scanning every menu of the window's bar and keeping it only
    // under Tools; item stays null if it is absent.
    for (int i = 0; i < wnd.getJMenuBar().getMenuCount(); i++) {
      JMenu menu = wnd.getJMenuBar().getMenu(i);
      for (int j = 0; menu.getText().equals("Tools") && j < menu.getItemCount(); j++)
        if (menu.getItem(j).getText().equals("Spelling...")) item = menu.getItem(j);
    }
    press(item);
    assertEquals("conceptt", asked());
    // The dialog's source field shows the whole label that holds the word.
    assertEquals("conceptt water", showing(SpchkDialog.class)._source.getText());

    // invokeLater because Options opens a modal dialog that would block invokeAndWait.
    SwingUtilities.invokeLater(showing(SpchkDialog.class)._bOptions::doClick);
    OptionsDialog options = showing(OptionsDialog.class);
    press(options._csensiti);
    press(options._bok);
    // Unticking case sensitivity through the dialog is stored as spellChecker.ignoreCase=true.
    assertEquals("true", settings.get("spellChecker.ignoreCase"));

    change("concept");
    assertEquals("recieve", asked());
    change("receive");
    press(showing(MsgDialog.class)._bok);
    // Both corrections are written into the labels of the map in the window.
    assertEquals(Arrays.asList("concept water", "receive from"), labels(wnd.getConceptMap()));
  }

  @Test
  void savingChecksTheMapFirstWhenTheSettingsAskIt() throws Exception {
    settings.put("editor.onsave.spellcheck", "true");
    CMapWnd wnd = mapWindow();
    Path saved = personal.resolve("saved.cxl");
    // saveFile blocks while the check's modal dialogs are up, so it runs on its own thread; a
    // failure there is rethrown unchecked from that thread.
    Thread saving = new Thread(() -> {
      try {
        wnd.saveFile(saved.toFile());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    saving.start();
    change("concept");
    // Ignoring "recieve" lets the save finish with that misspelling kept, while "concept" has been
    // corrected.
    press(showing(SpchkDialog.class)._bIgnore);
    saving.join(30000);
    String cxl = new String(Files.readAllBytes(saved), "UTF-8");
    // The saved file holds the corrected concept label and the ignored linking-phrase label, each
    // followed by a closing quote.
    assertTrue(cxl.contains("concept water\"") && cxl.contains("recieve from\""), cxl);
  }
}
