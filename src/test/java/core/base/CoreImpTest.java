/*
 * Drives CoreImp as a program and its modules would: module classes are added and instantiated in
 * phases, then windows, shared menus, enable voting, menu events, data-structure locks, tracing,
 * bug reports and termination are exercised. The test object doubles as a callback target,
 * registered by method name: mayClose answers close polls from the answer field and hear records
 * events in heard. TestMods.log is static state shared with the modules, cleared before each test
 * so order assertions see only that test's calls.
 */
package core.base;

import static org.junit.jupiter.api.Assertions.*;

import core.base.TestMods.*;
import core.event.DataStructCreatedEvt;
import core.event.DataStructEvt;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.exception.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The framework's jobs through CoreImp, as a program and its modules use it. */
class CoreImpTest {

  /**
   * A synchronized list because hear can run off the test thread, as when the unlocker thread's
   * unlock event is delivered.
   */
  final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());

  /**
   * Switched between FALSE and TRUE by windowTypesAndClosePolling to make mayClose refuse, then
   * allow, a window close.
   */
  public Boolean answer = Boolean.TRUE;

  /**
   * Passed to CoreImp by the name mayClose, so renaming it breaks close polling.
   */
  public Boolean mayClose(CoreWnd wnd) { return answer; }

  /**
   * Registered by the name hear for menu and data-structure events.
   */
  public void hear(Object evt) { heard.add(evt); }

  /**
   * The log is static and outlives each test, so it must be emptied first.
   */
  @BeforeEach
  void clearLog() { TestMods.log.clear(); }

  /**
   * Splits a spec such as Tools/Check on slashes into Tools and Check, resolves the container for
   * that path, then looks up the last segment, with menu choosing a submenu over a plain item.
   * Returns null when the container is gone, which is how tests check that removed menus vanish.
   */
  static JMenuItem item(JComponent root, String spec, boolean menu) {
    String[] path = spec.split("/");
    JComponent container = CoreWnd.getContainer(root, path, false);
    return container == null ? null : CoreWnd.getChild(container, path[path.length - 1], menu);
  }

  @Test
  void modulesStartInPhasesThenHearInitCompleted() throws Exception {
    CoreImp core = new CoreImp();
    core.addModuleClass(ModA.class);
    core.addModuleClass(ModB.class);
    // Adding the same class twice is rejected by name before any module exists.
    assertThrows(DuplicateModuleNameXcp.class, () -> core.addModuleClass(ModA.class));
    core.instantiateModules();
    List<String> expected = new ArrayList<>();
    // Each phase runs for every module before the next starts, so the log interleaves per phase:
    // ModA.initialize, ModB.initialize, ModA.registerDSTypes and so on; the event comes last
    // because each module registers hearInit in addEvtHandlers.
    for (String phase : new String[] {"initialize", "registerDSTypes", "registerPopupTypes",
        "addMenus", "addEvtHandlers", "addDSInstances", "getFromCore", "initCompleted",
        "CoreInitCompletedEvt"}) {
      expected.add("ModA." + phase);
      expected.add("ModB." + phase);
    }
    assertEquals(expected, TestMods.log);
    // Repeated lookups by class name give back one instance.
    assertSame(core.getModule(ModB.class.getName()), core.getModule(ModB.class.getName()));

    CoreImp failing = new CoreImp();
    failing.addModuleClass(FailingMod.class);
    failing.addModuleClass(ModB.class);
    TestMods.log.clear();
    // FailingMod throws in addMenus; added first, it stops that phase before ModB.addMenus and
    // keeps later phases such as addEvtHandlers from running.
    assertThrows(Exception.class, failing::instantiateModules);
    assertFalse(TestMods.log.contains("ModB.addMenus"));
    assertFalse(TestMods.log.contains("FailingMod.addEvtHandlers"));
  }

  @Test
  void windowTypesAndClosePolling() throws Exception {
    CoreImp core = TestMods.core();
    assertArrayEquals(new String[] {"TestWnd"}, core.getWndTypes());
    // TestWnd.registerViewTypes registered "panel" already
    assertThrows(InvalidViewTypeXcp.class, () -> core.registerViewType("TestWnd", "panel"));
    CoreWnd first = core.createWnd("TestWnd");
    CoreWnd second = core.createWnd("TestWnd");
    // Polls for TestWnd go to this.mayClose; the ModA instance is only the registrant.
    core.registerForWindowClosePolling(new ModA(), "TestWnd", this, "mayClose");
    answer = Boolean.FALSE;
    // With answer FALSE both the direct query and destroyWnd refuse.
    assertFalse(core.canWndBeClosed(null, first));
    assertFalse(core.destroyWnd(first));
    // The close event is dispatched on the Swing thread, as a real close would be; refused, it
    // leaves both windows listed.
    SwingUtilities.invokeAndWait(() ->
        first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
    assertEquals(2, Collections.list(core.getAllWndInstances("TestWnd")).size());
    answer = Boolean.TRUE;
    SwingUtilities.invokeAndWait(() ->
        first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
    // Once allowed, the same event removes first and leaves only second.
    assertEquals(Arrays.asList(second), Collections.list(core.getAllWndInstances("TestWnd")));
    assertTrue(core.destroyWnd(second));
    assertFalse(core.getAllWndInstances("TestWnd").hasMoreElements());
  }

  @Test
  void menusAreSharedAndShownUntilTheLastRegistrantRemovesThem() throws Exception {
    CoreImp core = TestMods.core();
    Module a = new ModA(), b = new ModB();
    core.addApplicationMenuItem(a, "MenuTestApp/About", new MenuItemParams("About", 1, 0));
    core.addWndMenuItem(a, "TestWnd", "Tools/Check", new MenuItemParams("Check", 2, 0));
    // Two modules may register the same window item; it is then shared.
    core.addWndMenuItem(b, "TestWnd", "Tools/Check", new MenuItemParams("Check", 2, 0));
    // The same module registering the same path again is rejected.
    assertThrows(InvalidMenuItemXcp.class, () ->
        core.addWndMenuItem(a, "TestWnd", "Tools/Check", new MenuItemParams("Check", 2, 0)));
    assertThrows(InvalidMenuItemXcp.class, () ->
        core.addApplicationMenuItem(b, "tools/check", new MenuItemParams("x", 1, 0)));
    CoreWnd wnd = core.createWnd("TestWnd");
    JComponent bar = wnd.getJMenuBar();
    // Application items appear in each window's menu bar too.
    assertEquals("About", item(bar, "MenuTestApp/About", false).getText());
    core.addWndMenuItem(a, "TestWnd", "Tools/Alpha", new MenuItemParams("Alpha", 1, 0));
    // Alpha, given 1 where Check has 2, is expected as the first entry of Tools.
    assertEquals("Alpha", ((JMenuItem) ((JMenu) item(bar, "Tools", true)).getMenuComponent(0)).getText());
    core.removeWndMenuItem(a, "TestWnd", "Tools/Alpha");
    core.removeWndMenuItem(a, "TestWnd", "Tools/Check");
    // Check survives a's removal because b still holds it.
    assertNotNull(item(bar, "Tools/Check", false));
    core.removeWndMenuItem(b, "TestWnd", "Tools/Check");
    // Removing the last registrant also removes the emptied Tools menu.
    assertNull(item(bar, "Tools", true));
    core.removeApplicationMenuItem(a, "MenuTestApp/About");
    assertNull(item(bar, "MenuTestApp", true));

    core.registerPopupType("TestPopup");
    core.addPopupMenuItem(a, "TestPopup", "Edit/Paste", new MenuItemParams("Paste", 1, 0));
    // Items added for a popup type appear in a popup created from it.
    CorePopup popup = core.createPopup(wnd, null, "TestPopup", wnd.getContentPane());
    assertEquals("Paste", item(popup, "Edit/Paste", false).getText());
    core.destroyWnd(wnd);
  }

  @Test
  void menuItemIsEnabledOnlyWhileEveryVoterSaysYes() throws Exception {
    CoreImp core = TestMods.core();
    Module a = new ModA(), b = new ModB();
    core.addWndMenuItem(a, "TestWnd", "Edit/Cut", new MenuItemParams("Cut", 1, 0));
    // a votes yes and b no, so the item starts disabled; it is enabled only while both vote yes.
    core.registerForWndMenuItemEnableVoting(a, "TestWnd", "Edit/Cut", true);
    core.registerForWndMenuItemEnableVoting(b, "TestWnd", "Edit/Cut", false);
    CoreWnd wnd = core.createWnd("TestWnd");
    JMenuItem cut = item(wnd.getJMenuBar(), "Edit/Cut", false);
    assertFalse(cut.isEnabled());
    wnd.setMenuItemEnableVote(b, "Edit/Cut", true);
    assertTrue(cut.isEnabled());
    wnd.setMenuItemEnableVote(a, "Edit/Cut", false);
    assertFalse(cut.isEnabled());
    core.destroyWnd(wnd);
  }

  @Test
  void choosingAnItemPostsMenuItemChosenEvtWithItsWindow() throws Exception {
    CoreImp core = TestMods.core();
    Module a = new ModA();
    core.addWndMenuItem(a, "TestWnd", "File/Print", new MenuItemParams("Print", 1, 0));
    core.registerForWndMenuItemEvt(a, "TestWnd", "File/Print", new MenuItemChosenEvt(), this,
                                   "hear", 5);
    CoreWnd wnd = core.createWnd("TestWnd");
    JMenuItem print = item(wnd.getJMenuBar(), "File/Print", false);
    // doClick runs on the Swing thread and invokeAndWait returns after it, and the test expects
    // the event already delivered then.
    SwingUtilities.invokeAndWait(print::doClick);
    assertEquals(1, heard.size());
    assertSame(wnd, ((MenuItemChosenEvt) heard.get(0)).menuContainer);
    core.destroyWnd(wnd);
  }

  @Test
  void dataStructuresAreLockedByModules() throws Exception {
    CoreImp core = new CoreImp();
    Module a = new ModA(), b = new ModB();
    // Registers the type name list against the Vector class name; createDS makes an instance of
    // it.
    core.registerDSType("list", "java.util.Vector");
    core.registerForDataStructEvt(a, "list", new DataStructEvt(), this, "hear", 5);
    CoreDSHandle handle = core.createDS("list");
    assertTrue(heard.get(0) instanceof DataStructCreatedEvt);
    // a takes the lock with mode 1 and timeout -1 and gets the Vector itself back.
    assertTrue(core.lockDS(handle, a, 1, -1) instanceof java.util.Vector);
    // While a holds it, b's attempt with a 50 ms timeout fails, mode 2 is rejected as invalid, and
    // b may not destroy a structure it has not write-locked.
    assertThrows(DSLockFailedXcp.class, () -> core.lockDS(handle, b, 0, 50));
    assertThrows(InvalidDSLockModeXcp.class, () -> core.lockDS(handle, b, 2, 50));
    assertThrows(DSNotWLockedByModuleXcp.class, () -> core.destroyDS(b, handle));
    // Frees a's lock after 100 ms so b's lock call below, with a 5000 ms timeout, blocks and then
    // succeeds.
    Thread unlocker = new Thread(() -> {
      try { Thread.sleep(100); core.unlockDS(handle, null, a, null); }
      catch (Exception xcp) { throw new RuntimeException(xcp); }
    });
    unlocker.start();
    core.lockDS(handle, b, 1, 5000);
    // Ownership has passed to b, so a's unlock is refused.
    assertThrows(InvalidDSOwnerXcp.class, () -> core.unlockDS(handle, null, a, null));
    core.destroyDS(b, handle);
    unlocker.join(); // the unlocker hears its own unlock event after it has freed the lock
    // Three events in all, the creation event first; the join makes the count stable.
    assertEquals(3, heard.size());
    assertFalse(core.getDSHandles("list").hasMoreElements());
  }

  @Test
  void traceBugReportAndRefusedTermination() throws Exception {
    CoreImp core = new CoreImp();
    core.setTrace(true);
    core.postModuleEvt(new ModuleEvt(new ModA()));
    // An empty task queued and waited for lets earlier Swing work, such as the trace display's
    // update, finish first.
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(findText(core.getEventDisp()).contains("core.event.ModuleEvt from ModA"));
    core.getEventDisp().dispose();

    // The form opens asynchronously, so the loop polls up to 100 times at 50 ms, about 5 s, for a
    // showing dialog with that title.
    core.reportBug(new ModA(), "it broke", new Exception("boom"));
    Dialog form = null;
    for (int i = 0; i < 100 && form == null; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && "Bug Report Form".equals(((Dialog) w).getTitle())) {
          form = (Dialog) w;
        }
      }
    }
    assertNotNull(form);
    // The module's getAuthorAddress value appears in the form's text.
    assertTrue(findText(form).contains("author@mail.example"));
    form.dispose();

    core.addModuleClass(ModA.class);
    core.addModuleClass(RefusingMod.class);
    // RefusingMod says no, so terminate returns false; the log shows each module asked once in
    // order and no cleanup calls.
    assertFalse(core.terminate());
    assertEquals(Arrays.asList("ModA.okToTerminate", "RefusingMod.okToTerminate"), TestMods.log);
  }

  /**
   * Depth-first concatenation of every JTextArea's text below c, nested containers included.
   */
  static String findText(Container c) {
    StringBuilder text = new StringBuilder();
    for (Component child : c.getComponents()) {
      if (child instanceof JTextArea) text.append(((JTextArea) child).getText());
      if (child instanceof Container) text.append(findText((Container) child));
    }
    return text.toString();
  }
}
