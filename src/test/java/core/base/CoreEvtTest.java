/*
 * Drives module events through a CoreImp with two modules, and each handler here records what it
 * heard in a shared list that the tests compare with an expected order. Handlers are methods of a
 * test object registered by name with an execution-type number. The tests cover delivery along the
 * event class chain, interceptors, handler failures, the thread a handler runs on, and
 * request/reply pairing through EventSynchronizer. JUnit makes a fresh instance per test, so
 * heard, core and the modules start empty each time.
 */
package core.base;

import static org.junit.jupiter.api.Assertions.*;

import core.base.TestMods.ModA;
import core.base.TestMods.ModB;
import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;
import core.util.EventSynchronizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Module events: handler chains, interceptors, failures, execution types, request and reply. */
class CoreEvtTest {

  public static class SubEvt extends ModuleEvt {
    public SubEvt() { }
    public SubEvt(Module m) { super(m); }
  }

  public static class SubSubEvt extends SubEvt {
  }

  public static class RepEvt extends ModuleEvt {
    public Object _answer;
  }

  /**
   * Synchronized because some handlers add to it from pool threads or the Swing thread.
   */
  final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Assigned before the blocking handlers are registered, and each of their instances copies it,
   * so all twelve count down one latch.
   */
  CountDownLatch latch;
  CoreImp core = new CoreImp();
  Module a = new ModA(), b = new ModB();

  public void hearSub(ModuleEvt e) { heard.add("sub"); }
  public void hear(ModuleEvt e) { heard.add("evt"); }
  public void hearAll(ModuleEvt e) { heard.add("all"); }
  public void intercept(ModuleEvt e) { heard.add("interceptor"); }
  public void failing(ModuleEvt e) { throw new IllegalStateException("handler failed"); }
  public void where(ModuleEvt e) { heard.add(SwingUtilities.isEventDispatchThread() ? "edt" : "other"); }
  /**
   * Records "released" only if all twelve handlers reach this point within 5 s of each other,
   * which needs them all running at once.
   */
  public void block(ModuleEvt e) throws Exception {
    latch.countDown();
    heard.add(latch.await(5, TimeUnit.SECONDS) ? "released" : "stuck");
  }

  @Test
  void handlersAlongTheClassChainInterceptorsAndFailures() throws Exception {
    core.registerForModuleEvt(a, new SubEvt(), this, "hear", 5);
    core.registerForAllModuleEvts(b, this, "hearAll", 5);
    core.registerForModuleEvt(b, new SubSubEvt(), this, "hearSub", 5);
    // The expected order puts the handler for the exact class first, then the one for its
    // superclass, then the handler for all events.
    core.postModuleEvt(new SubSubEvt());
    assertEquals(Arrays.asList("sub", "evt", "all"), heard);
    heard.clear();
    // Addressed to module a, so only the handler registered under a is expected to hear it.
    core.postModuleEvtToModule(a, new SubSubEvt());
    assertEquals(Arrays.asList("evt"), heard);

    heard.clear();
    core.registerInterceptorForModuleEvt(b, new SubEvt(), this, "intercept", 5);
    core.postModuleEvt(new SubSubEvt());
    // With the interceptor on SubEvt, the SubSubEvt handler still runs but delivery is expected to
    // stop at the interceptor.
    assertEquals(Arrays.asList("sub", "interceptor"), heard);
    heard.clear();
    core.postModuleEvtBypassInterceptors(new SubSubEvt());
    assertEquals(Arrays.asList("sub", "evt", "all"), heard);

    heard.clear();
    core.unregisterForModuleEvt(new SubSubEvt(), this, "hearSub");
    core.registerForModuleEvt(a, new SubSubEvt(), this, "failing", 5);
    // The remaining handlers still run, and the thrown exception is expected inside
    // EvtHandlersFailedXcp.
    EvtHandlersFailedXcp xcp = assertThrows(EvtHandlersFailedXcp.class, () ->
        core.postModuleEvtBypassInterceptors(new SubSubEvt()));
    assertEquals(Arrays.asList("evt", "all"), heard);
    assertTrue(xcp.getXcps().get(0) instanceof IllegalStateException);
  }

  @Test
  void executionTypesChooseTheThreadAndWhetherThePosterWaits() throws Exception {
    core.registerForModuleEvt(a, new SubEvt(), this, "where", 0x10);
    core.registerForModuleEvt(a, new SubSubEvt(), this, "where", 8);
    SwingUtilities.invokeAndWait(() -> {
      try { core.postModuleEvt(new SubEvt()); } catch (Exception xcp) { fail(xcp); }
    });
    // Polls up to 100 × 20 ms = 2 s, since when posted from the Swing thread the 0x10 handler is
    // expected to run after the post returns.
    for (int i = 0; i < 100 && heard.isEmpty(); i++) Thread.sleep(20);
    assertEquals(Arrays.asList("other"), heard);
    heard.clear();
    core.postModuleEvt(new SubSubEvt());
    // Both entries are expected once the post returns: the type-8 handler on the Swing thread,
    // then the 0x10 handler on another thread.
    assertEquals(Arrays.asList("edt", "other"), heard);

    // 12 handlers that wait for each other: the pool must not queue any of them behind the others
    heard.clear();
    latch = new CountDownLatch(12);
    for (int i = 0; i < 12; i++) {
      // Each handler gets its own instance; the latch opens only if all twelve run concurrently.
      core.registerForModuleEvt(a, new RepEvt(), new CoreEvtTest() {{ latch = CoreEvtTest.this.latch; }}, "block", 2);
    }
    core.postModuleEvt(new RepEvt());
    assertTrue(latch.await(5, TimeUnit.SECONDS));
  }

  /** The replier: answers each request with a RepEvt carrying the request's own event. */
  public void answer(SubEvt request) throws Exception {
    RepEvt reply = new RepEvt();
    reply._answer = request;
    EventSynchronizer.reply(core, request, reply);
  }

  @Test
  void synchronizerGetsTheReplyToItsOwnRequest() throws Exception {
    core.registerForModuleEvt(b, new SubEvt(), this, "answer", 18);
    List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
    // Run at the same time from a plain thread and from the Swing thread; each must get the reply
    // carrying its own request.
    Runnable ask = () -> {
      try {
        EventSynchronizer es = new EventSynchronizer(core, a);
        SubEvt request = new SubEvt(a);
        es.addEventToPost(request);
        es.addExpectedReplyEvent(new RepEvt());
        es.setNrExpectedReplies(1);
        es.setTimeout(-1);
        es.go(0L, 17);
        got.add(((RepEvt) es.getReplyEvent())._answer == request);
      }
      catch (Exception xcp) {
        got.add(xcp);
      }
    };
    Thread other = new Thread(ask);
    other.start();
    SwingUtilities.invokeAndWait(ask);
    other.join(5000);
    assertEquals(Arrays.asList(true, true), got);
  }

  int asked;

  /** Answers as answer does, the second request after 2.5 s. */
  public void answerSecondLate(SubEvt request) throws Exception {
    // The first call (asked 0) answers at once; the second (asked 1) sleeps 2500 ms first.
    if (asked++ == 1) Thread.sleep(2500);
    answer(request);
  }

  @Test
  void aSynchronizerUsedAgainOnTheSwingThreadWaitsForItsNewReply() throws Exception {
    core.registerForModuleEvt(b, new SubEvt(), this, "answerSecondLate", 18);
    List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
    // a window, without which AWT ends a wait on the Swing thread after a second with no events
    JFrame window = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      window.pack();
      try {
        EventSynchronizer es = new EventSynchronizer(core, a);
        // The second round runs after the first one's 1500 ms limit, and its reply arrives 2.5 s
        // late. The test passes only if that round returns the reply to its new request.
        for (long timeout : new long[] {1500, 20000}) {
          es.reset();
          SubEvt request = new SubEvt(a);
          es.addEventToPost(request);
          es.addExpectedReplyEvent(new RepEvt());
          es.setTimeout(timeout);
          es.go(0L, 17);
          got.add(es.getReplyEvent() != null && ((RepEvt) es.getReplyEvent())._answer == request);
        }
      }
      catch (Exception xcp) {
        got.add(xcp);
      }
      window.dispose();
    });
    assertEquals(Arrays.asList(true, true), got);
  }
}
