package core.util;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Turns module events into a call that waits for its answer: it posts request events and waits
 * until the expected number of reply events of the expected classes has reached its module, or
 * until the timeout. Every request it posts is marked as its own (see reply), so several
 * synchronizers can wait for replies of the same class at once; an unmarked reply goes to any
 * synchronizer that waits for its class. On the Swing thread the wait keeps the user interface
 * running.
 */
public class EventSynchronizer {

  /** The key under which a request and its reply carry the synchronizer that waits. */
  private static final String REPLY_TO = "core.util.EventSynchronizer";

  private Core _core;
  private Module _module;
  private Vector _toPost = new Vector(1);
  private Vector _expected = new Vector(1);
  private Vector _replies = new Vector(1);
  private int _nrExpected = 1;
  private long _timeout = -1;
  private SecondaryLoop _loop;

  public EventSynchronizer(Core core, Module module) {
    _core = core;
    _module = module;
  }

  /**
   * How a module answers a request: marks the reply with the request's synchronizer and posts it
   * to the requesting module.
   */
  public static void reply(Core core, ModuleEvt request, ModuleEvt reply) throws Exception {
    Object synchronizer = request.getTrans(REPLY_TO);
    if (synchronizer != null) reply.putTrans(REPLY_TO, synchronizer);
    core.postModuleEvtToModule(request.getModule(), reply);
  }

  /** Forgets the events to post, the expected replies and the replies received. */
  public synchronized void reset() {
    _toPost.removeAllElements();
    _expected.removeAllElements();
    _replies.removeAllElements();
  }

  public void addEventToPost(ModuleEvt evt) {
    _toPost.addElement(evt);
  }

  /** Waits for replies of this event's class (an instance is enough to name it). */
  public void addExpectedReplyEvent(ModuleEvt evt) {
    _expected.addElement(evt);
  }

  public void setNrExpectedReplies(int nr) {
    _nrExpected = nr;
  }

  /** The longest wait in milliseconds; negative waits for ever. */
  public void setTimeout(long timeout) {
    _timeout = timeout;
  }

  /**
   * After delay milliseconds, listens for the expected replies (with handlers of the given
   * execution type), posts the requests and waits. Failures of the request's handlers are thrown.
   */
  public void go(long delay, int executionType) throws Exception {
    if (delay > 0) Thread.sleep(delay);
    for (int i = 0; i < _expected.size(); i++) {
      _core.registerForModuleEvt(_module, (ModuleEvt) _expected.elementAt(i), this,
                                 "handleReplyEvt", executionType);
    }
    try {
      for (int i = 0; i < _toPost.size(); i++) {
        ModuleEvt evt = (ModuleEvt) _toPost.elementAt(i);
        evt.putTrans(REPLY_TO, this);
        _core.postModuleEvt(evt);
      }
      waitForReplies();
    }
    finally {
      for (int i = 0; i < _expected.size(); i++) {
        _core.unregisterForModuleEvt((ModuleEvt) _expected.elementAt(i), this, "handleReplyEvt");
      }
    }
  }

  private void waitForReplies() throws InterruptedException {
    long end = System.currentTimeMillis() + _timeout;
    if (SwingUtilities.isEventDispatchThread()) {
      final SecondaryLoop loop;
      synchronized (this) {
        if (_replies.size() >= _nrExpected) return;
        loop = _loop = ((EventQueue) Toolkit.getDefaultToolkit().getSystemEventQueue()).
          createSecondaryLoop();
      }
      if (_timeout >= 0) {
        Timer timer = new Timer((int) _timeout, null);
        timer.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            loop.exit();
          }
        });
        timer.setRepeats(false);
        timer.start();
      }
      loop.enter();
      return;
    }
    synchronized (this) {
      while (_replies.size() < _nrExpected) {
        long wait = _timeout < 0 ? 0 : end - System.currentTimeMillis();
        if (_timeout >= 0 && wait <= 0) return;
        wait(wait);
      }
    }
  }

  /** Takes a reply meant for this synchronizer, or an unmarked one of an expected class. */
  public void handleReplyEvt(ModuleEvt evt) {
    Object synchronizer = evt.getTrans(REPLY_TO);
    if (synchronizer != null && synchronizer != this) return;
    boolean expected = false;
    for (int i = 0; i < _expected.size(); i++) {
      expected |= _expected.elementAt(i).getClass().isInstance(evt);
    }
    if (!expected) return;
    synchronized (this) {
      _replies.addElement(evt);
      if (_replies.size() >= _nrExpected) {
        notifyAll();
        if (_loop != null) {
          final SecondaryLoop loop = _loop;
          // on the Swing thread, where it runs once the loop has been entered: an exit before that is lost
          EventQueue.invokeLater(new Runnable() {
            public void run() {
              loop.exit();
            }
          });
        }
      }
    }
  }

  /** The first reply received, or null when none came in time. */
  public synchronized ModuleEvt getReplyEvent() {
    return _replies.isEmpty() ? null : (ModuleEvt) _replies.firstElement();
  }
}
