/*
 * Drives the soup option prompt and the exceptions dialog as a user would. Each modal showDlg call
 * runs on a pool thread so the test thread stays free. awaitShowing polls until the window is
 * visible, and the clicks are then run on the Swing thread. The tests check the returned button
 * code, the checkbox state and the text the exceptions dialog shows.
 */
package nlk.soup.utils;

import static nlk.folderBrowser.FolderBrowserTest.find;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The soup prompts answer the button pressed and the box; the exceptions dialog lists the messages. */
class SoupDialogsTest {

  static void awaitShowing(java.awt.Window w) throws Exception {
    // Polls every 20 ms for up to 20 seconds; the assertion fails the test if the dialog never
    // appears.
    for (long end = System.currentTimeMillis() + 20000; !w.isShowing(); Thread.sleep(20)) {
      assertTrue(System.currentTimeMillis() < end, "the dialog shows");
    }
  }

  /** Shows the dialog (modal) as its caller does, presses the buttons named, and gives its answer. */
  static int answer(SoupOptionDialog dlg, String... buttons) throws Exception {
    // showDlg blocks until the modal dialog closes, so it runs asynchronously and its return value
    // is collected after the clicks.
    CompletableFuture<Integer> result = CompletableFuture.supplyAsync(dlg::showDlg);
    awaitShowing(dlg);
    // Each button, found by its text, is clicked on the event thread and awaited, so clicks happen
    // in the order given.
    for (String b : buttons) SwingUtilities.invokeAndWait(find(dlg, AbstractButton.class, b)::doClick);
    return result.get();
  }

  @Test
  void theOptionDialogGivesTheButtonAndTheBox() throws Exception {
    SoupOptionDialog yes = new SoupOptionDialog(null, "Soup", "Submit the propositions?", SoupOptionDialog.YES_NO_OPTION, true);
    // Ticking the box first and then pressing Yes must give the yes code and leave the box
    // selected.
    assertEquals(SoupOptionDialog.YES_BUTTON_CLICKED, answer(yes, "Do not ask me again", "Yes"));
    assertTrue(yes.isCheckboxSelected());
    SoupOptionDialog abort = new SoupOptionDialog(null, "Soup", "The soup is gone.", SoupOptionDialog.CONTINUE_ABORT_OPTION, true);
    // With the continue/abort buttons, Abort answers with the NO_BUTTON_CLICKED code, and the
    // untouched box stays clear.
    assertEquals(SoupOptionDialog.NO_BUTTON_CLICKED, answer(abort, "Abort"));
    assertFalse(abort.isCheckboxSelected());
  }

  @Test
  void theExceptionsDialogListsTheMessages() throws Exception {
    ExceptionsDialog dlg = new ExceptionsDialog(null, new Vector(List.of("first failed", "second failed")));
    CompletableFuture<Void> shown = CompletableFuture.runAsync(dlg::showDlg);
    awaitShowing(dlg);
    String sep = System.getProperty("line.separator");
    // The messages appear in the given order, separated by a blank line built from two platform
    // line separators.
    assertEquals("first failed" + sep + sep + "second failed", find(dlg, JTextArea.class, null).getText());
    SwingUtilities.invokeAndWait(find(dlg, AbstractButton.class, "OK")::doClick);
    // Waiting on the future proves showDlg returned once OK was clicked.
    shown.get();
    assertFalse(dlg.isShowing());
  }
}
