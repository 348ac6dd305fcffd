/*
 * Works a discussion thread in the client through its windows: the folder window makes and reopens
 * the thread, the thread window lists, selects and updates messages, and the compose window checks
 * spelling, posts, replies and attaches. All the tests share one client started in start and the
 * static talk set by the first test, so their @Order matters. Each later test takes the showing
 * thread window from thread, and reads what the server holds through otherClient, a separate
 * DiscussionThread on the same resource. Checks whose calls can throw before the state settles go
 * through until, which retries them; the others use await.
 */
package nlk.dtclient;

import static nlk.folderBrowser.FolderBrowserTest.answer;
import static nlk.folderBrowser.FolderBrowserTest.await;
import static nlk.folderBrowser.FolderBrowserTest.doubleClick;
import static nlk.folderBrowser.FolderBrowserTest.find;
import static nlk.folderBrowser.FolderBrowserTest.menuItem;
import static nlk.folderBrowser.FolderBrowserTest.press;
import static nlk.folderBrowser.FolderBrowserTest.showing;
import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.client.ClientMainTest;
import nlk.cmap.CMapWnd;
import nlk.dtclient.gui.components.AttachmentsMenuBar;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.dtclient.gui.windows.DTPropertiesDialog;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtclient.gui.windows.UserInfoDialog;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.folderBrowser.FolderBrowserTest;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resio.RawClient;
import nlk.spellChecker.DictionaryManager;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.OpenMultipleDialog;
import nlk.xml.CXLImporter;

/**
 * A discussion thread in My Cmaps, made from the folder window, read in its window,
 * posted to and answered from the compose window, as a user does. The tests run in order on one
 * client; "another client" reads and posts through a DiscussionThread of its own.
 */
@Tag("client")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DTClientTest {

  /** The thread's name, new in each run, as My Cmaps outlive the tests. */
  static final String TALK = "Talk " + System.currentTimeMillis();
  static CoreImp core;
  static ResourceInfo talk;

  @BeforeAll
  static void start() throws Exception {
    // With the stored user id and password removed, the client knows no account, so the first
    // posts go out as anonymous and registration is asked for later.
    CMapSettings.getCMapSettings().remove(UserIdPassword.SETTINGS_KEY);
    core = ClientMainTest.start();
    // Hunspell dictionaries come from the system folder and the personal dictionary goes to a
    // temporary one; spelling is needed for the Spell Check step.
    DictionaryManager.initialize("/usr/share/hunspell", Files.createTempDirectory("personal").toString());
    ResourceInfo local = new FolderFetcher(core, null).getLocalInfo();
    // A copy of water.cxl titled Sea is written into the local My Cmaps folder as guest, so the
    // attachment test has a map to choose.
    ConceptMap water = CXLImporter.getDecodedMap(DTClientTest.class.getResourceAsStream("/nlk/xml/water.cxl"));
    water.setResourceInfoRef(new ResourceInfo("Sea", "", "me", "me", new MIMEType("x-cmap", "x-storable")));
    FolderBrowserTest.write(RawClient.getInstance(), local.getCachedServerId(), local.getResourceId(),
                            water.getResourceInfoRef(), water, "guest");
  }

  static FolderBrowserWnd folders() throws Exception {
    return (FolderBrowserWnd) core.getAllWndInstances("FolderBrowserWnd").nextElement();
  }

  static DTWnd thread() throws Exception {
    DTWnd[] shown = new DTWnd[1];
    // Every DTWnd is checked each time the condition runs, and the last one showing is kept; a
    // failure while listing them is rethrown wrapped in an IllegalStateException.
    await(() -> {
      try {
        for (Enumeration e = core.getAllWndInstances("DTWnd"); e.hasMoreElements();) {
          DTWnd w = (DTWnd) e.nextElement();
          if (w.isShowing()) shown[0] = w;
        }
      } catch (Exception xcp) {
        throw new IllegalStateException(xcp);
      }
      return shown[0] != null;
    }, "the thread window");
    return shown[0];
  }

  /** Waits until the condition holds; a condition that throws does not hold yet. */
  static void until(Callable<Boolean> condition, String what) throws Exception {
    // A condition that throws counts as false, so the wait goes on; for example a header read
    // while a post is still being stored.
    await(() -> {
      try {
        return condition.call();
      } catch (Exception xcp) {
        return false;
      }
    }, what);
  }

  static AbstractButton button(Container c, String text) {
    return find(c, AbstractButton.class, text);
  }

  /** The subjects in the thread window's tree, depth first, each answer indented. */
  static List<String> subjects(DTWnd wnd) throws Exception {
    List<String> subjects = new ArrayList<>();
    JTree tree = find(wnd, JTree.class, null);
    // The model is walked on the event thread. The root itself is not listed, and each level adds
    // one space, so an answer to Hi reads " Re: Hi".
    SwingUtilities.invokeAndWait(() -> add(tree.getModel(), tree.getModel().getRoot(), "", subjects));
    return subjects;
  }

  static void add(TreeModel model, Object node, String indent, List<String> subjects) {
    for (int i = 0; i < model.getChildCount(node); i++) {
      Object child = model.getChild(node, i);
      // Each tree node must be a DefaultMutableTreeNode holding a DTMessage; the subject comes
      // from its header.
      subjects.add(indent + ((DTMessage) ((DefaultMutableTreeNode) child).getUserObject()).getHeader().getSubject());
      add(model, child, indent + " ", subjects);
    }
  }

  /** Presses New: the compose window. */
  static ComposeMessageWnd compose(DTWnd wnd) throws Exception {
    press(button(wnd, "New"));
    return showing(ComposeMessageWnd.class);
  }

  static void select(DTWnd wnd, int row) throws Exception {
    JTree tree = find(wnd, JTree.class, null);
    SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(row));
  }

  /** Another client's view of the thread. */
  static DiscussionThread otherClient() {
    // A new DiscussionThread on the resource the first test recorded in talk, so talk must be set
    // before any call.
    return new DiscussionThread(talk, null);
  }

  /** New Discussion Thread in the folder window makes the thread and opens it; so does a double-click. */
  @Test
  @Order(1)
  void aThreadMadeInAFolderOpensEmpty() throws Exception {
    FolderBrowserWnd folders = folders();
    press(menuItem(folders, "New Discussion Thread..."));
    answer(TALK, "OK");
    DTWnd wnd = thread();
    assertEquals("Discussion Thread: " + TALK, wnd.getTitle());
    assertEquals(List.of(), subjects(wnd));
    // The panel's resource info is saved in talk; otherClient uses it in every later test.
    talk = ((nlk.dtclient.gui.panels.DTPanel) find(wnd, nlk.dtclient.gui.panels.DTPanel.class, null)).getResourceInfo();
    // The window is closed and then reopened by double-clicking the folder entry, so opening from
    // the folder is tested as well.
    press(button(wnd, "Close"));
    await(() -> !wnd.isShowing(), "the window to close");
    doubleClick(folders, TALK);
    assertEquals("Discussion Thread: " + TALK, thread().getTitle());
  }

  /** A new message, and its spelling: New, checked, posted; a blank subject is refused. */
  @Test
  @Order(2)
  void aNewMessageIsPostedAndABlankSubjectRefused() throws Exception {
    DTWnd wnd = thread();
    ComposeMessageWnd compose = compose(wnd);
    // "linne" is the misspelling the checker has to flag.
    compose.setMessage("First post\nSecond linne");
    press(button(compose, "Spell Check..."));
    Window spelling = showing(nlk.spchker.SpchkDialog.class);
    // The spelling dialog must be owned by the compose window.
    assertSame(compose, spelling.getOwner());
    JList suggestions = find(spelling, JList.class, null);
    SwingUtilities.invokeAndWait(() -> {
      // Besides selecting "line", a mouse release is dispatched on that cell, 2 pixels inside its
      // top-left corner.
      suggestions.setSelectedValue("line", false);
      Rectangle r = suggestions.getCellBounds(suggestions.getSelectedIndex(), suggestions.getSelectedIndex());
      suggestions.dispatchEvent(new MouseEvent(suggestions, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 2, r.y + 2, 1, false));
    });
    press(button(spelling, "Change"));
    press(button(showing(nlk.spchker.MsgDialog.class), "Ok"));
    assertEquals("First post\nSecond line", compose.getMessage());

    // OK with no subject brings up a message; once it is dismissed the compose window must still
    // be showing.
    press(button(compose, "OK"));
    answer(null, "OK");
    assertTrue(compose.isShowing(), "no subject, no post");
    compose.setSubject("Hi");
    press(button(compose, "OK"));
    until(() -> subjects(wnd).equals(List.of("Hi")), "the message in the thread");
    // The server's first header has to carry anonymous, because no account is stored.
    MessageHeader[] posted = otherClient().getHeaders(new Filter(null, 0L));
    assertEquals("anonymous", posted[0].getUser().getUserId());
  }

  /** Reply only while a message is selected; "Re: " once, each line quoted with "> ". */
  @Test
  @Order(3)
  void aReplyQuotesTheMessageSelected() throws Exception {
    DTWnd wnd = thread();
    // Row -1 clears the selection; with nothing selected, both the Reply button and the Reply menu
    // item must be disabled.
    select(wnd, -1);
    AbstractButton reply = button(wnd, "Reply");
    assertFalse(reply.isEnabled());
    assertFalse(menuItem(wnd, "Reply").isEnabled());
    // Row 1 is the Hi message, as the quoted text and the subject of the reply show.
    select(wnd, 1);
    assertTrue(reply.isEnabled());
    assertTrue(menuItem(wnd, "Reply").isEnabled());
    press(reply);
    ComposeMessageWnd compose = showing(ComposeMessageWnd.class);
    assertEquals("Re: Hi", compose.getSubject());
    assertEquals("> First post\n> Second line", compose.getMessage());
    press(button(compose, "OK"));
    until(() -> subjects(wnd).equals(List.of("Hi", " Re: Hi")), "the answer below the message");
    // Row 2 is " Re: Hi"; replying to it must keep a single "Re: " rather than adding a second
    // one.
    select(wnd, 2);
    press(reply);
    ComposeMessageWnd again = showing(ComposeMessageWnd.class);
    assertEquals("Re: Hi", again.getSubject(), "no second keyword");
    press(button(again, "Cancel"));
    await(() -> !again.isShowing(), "the compose window to close");
  }

  /** Resources chosen with Attachments... go with the message and open from it. */
  @Test
  @Order(4)
  void anAttachmentGoesWithTheMessageAndOpens() throws Exception {
    DTWnd wnd = thread();
    ComposeMessageWnd compose = compose(wnd);
    press(button(compose, "Attachments..."));
    OpenMultipleDialog chooser = showing(OpenMultipleDialog.class);
    JList viewer = find(chooser, JList.class, null);
    // The chooser lists My Cmaps, then the thread's folder once its path is fetched (its second listing).
    Object rc = field(chooser, "_rc");
    until(() -> {
      boolean[] listed = new boolean[1];
      SwingUtilities.invokeAndWait(() -> listed[0] = (int) field(rc, "_listings") == 2
                                   && viewer.getModel().toString().contains("Sea"));
      return listed[0];
    }, "Sea listed in the thread's folder");
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < viewer.getModel().getSize(); i++)
        if (viewer.getModel().getElementAt(i).toString().equals("Sea")) viewer.setSelectedIndex(i);
    });
    press(button(chooser, "OK"));
    AttachmentsMenuBar bar = find(compose, AttachmentsMenuBar.class, null);
    // One menu is expected in the bar for the one attachment chosen.
    await(() -> bar.getMenuCount() == 1, "the attachment shown");
    compose.setSubject("The map");
    press(button(compose, "OK"));
    until(() -> subjects(wnd).contains("The map"), "the message with the map");
    // Row 3 is "The map", after Hi and " Re: Hi".
    select(wnd, 3);
    JMenuBar attached = find(wnd.getContentPane(), AttachmentsMenuBar.class, null);
    await(() -> attached.getMenuCount() == 1, "the attachment of the message");
    // The first item of the first attachment menu opens the map; the wait below looks for a
    // showing CMapWnd titled Sea.
    press(attached.getMenu(0).getItem(0));
    CMapWnd[] map = new CMapWnd[1];
    await(() -> {
      for (Window w : Window.getWindows()) if (w instanceof CMapWnd && w.isShowing() && "Sea".equals(((CMapWnd) w).getTitle())) map[0] = (CMapWnd) w;
      return map[0] != null;
    }, "the map window");
    // The map window is closed through the core, so later tests find no extra window.
    core.destroyWnd(map[0]);
  }

  /**
   * Expiration, registration and e-mail notification are kept; an anonymous post to a thread
   * that requires registration is refused and asks for an account, with which it goes through.
   */
  @Test
  @Order(5)
  void propertiesAreKeptAndRegistrationIsRequired() throws Exception {
    DTWnd wnd = thread();
    ComposeMessageWnd compose = compose(wnd);
    // the window shows before showWnd ticks the box
    until(() -> find(compose, JCheckBox.class, null).isSelected(), "anonymous while no account is known");
    compose.setSubject("Anyone?");
    press(menuItem(wnd, "Properties..."));
    DTPropertiesDialog props = showing(DTPropertiesDialog.class);
    // 2099-02-30 is not a real day, so OK brings a message and the dialog stays open for a valid
    // date.
    SwingUtilities.invokeAndWait(() -> find(props, JTextField.class, null).setText("2099-02-30"));
    press(button(props, "OK"));
    answer(null, "OK");   // no such day
    SwingUtilities.invokeAndWait(() -> find(props, JTextField.class, null).setText("2099-01-01"));
    press(button(props, "Only registered users may post"));
    // With no account known, the mail option must be disabled.
    assertFalse(button(props, "Mail me the new messages").isEnabled(), "no account, no mail");
    press(button(props, "OK"));
    await(() -> !props.isShowing(), "the properties kept");

    // The anonymous post is refused with a message, then the account dialog opens.
    press(button(compose, "OK"));
    answer(null, "OK");
    UserInfoDialog who = showing(UserInfoDialog.class);
    assertNull(find(who, JCheckBox.class, null), "no anonymous choice");
    List<JTextField> fields = new ArrayList<>();
    // The text fields are filled in the order collect finds them, which must be account, password,
    // name, email for the values below to land right.
    collect(who, fields);
    String[] values = {"ann", "secret", "Ann", "ann@example.org"};
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
    });
    press(button(who, "OK"));
    // Four headers are expected: Hi, Re: Hi, The map and this post, so index 3 is the one that
    // must carry ann.
    until(() -> otherClient().getHeaders(new Filter(null, 0L)).length == 4, "the post with the account");
    MessageHeader[] headers = otherClient().getHeaders(new Filter(null, 0L));
    assertEquals("ann", headers[3].getUser().getUserId());

    // Reopening the thread from the folder window reads the properties back, so the date and the
    // registration box show what was kept.
    doubleClick(folders(), TALK);
    DTWnd reopened = thread();
    press(menuItem(reopened, "Properties..."));
    DTPropertiesDialog kept = showing(DTPropertiesDialog.class);
    assertEquals("2099-01-01", find(kept, JTextField.class, null).getText());
    assertTrue(button(kept, "Only registered users may post").isSelected());
    press(button(kept, "Mail me the new messages"));
    press(button(kept, "OK"));
    DTUserAuthenticator ann = new DTUserAuthenticator("ann", "secret", "Ann", "ann@example.org");
    // The notification flag reads 1 once "Mail me the new messages" is ticked for ann.
    until(() -> otherClient().getUserEmailNotification(ann) == 1, "the notification kept");
    // The expiration must equal midnight on 2099-01-01 in the default time zone, which is what
    // this SimpleDateFormat parse gives.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2099-01-01").getTime(), otherClient().getProperties().getExpiration());
  }

  /**
   * Only fields declared in the object's own class are found, not inherited ones; a reflection
   * failure is rethrown as IllegalStateException.
   */
  static Object field(Object o, String name) {
    try {
      java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    }
    catch (ReflectiveOperationException xcp) {
      throw new IllegalStateException(xcp);
    }
  }

  static void collect(Container c, List<JTextField> fields) {
    // Depth first, each parent's field before any nested ones; a JTextField is itself a Container,
    // so the search also looks inside it.
    for (java.awt.Component child : c.getComponents()) {
      if (child instanceof JTextField) fields.add((JTextField) child);
      if (child instanceof Container) collect((Container) child, fields);
    }
  }

  /** Update shows what another client posted since. */
  @Test
  @Order(6)
  void updateShowsTheMessagesOfAnotherClient() throws Exception {
    DTWnd wnd = thread();
    // Bob posts through a separate DiscussionThread; the open window must not show the message
    // until Update is pressed.
    otherClient().postMessage("From afar", "Hello", null, new DTUserAuthenticator("bob", "pw", "Bob", ""), null);
    assertFalse(subjects(wnd).contains("From afar"));
    press(button(wnd, "Update"));
    until(() -> subjects(wnd).contains("From afar"), "the other client's message");
  }
}
