package us.quadenia.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of named threads that runs work off the caller's thread. Work never waits in a queue
 * behind busy threads, since those may be blocked waiting for later work: an idle thread takes
 * it, else a new pool thread up to the maximum, else a thread of its own. Threads beyond the
 * minimum end after being idle for the given time.
 */
public class ThreadPool {

  private ThreadPoolExecutor _executor;

  public ThreadPool(final String name, int minThreads, int maxThreads, long idleMillis,
                    final boolean daemon, final int priority) {
    final ThreadFactory factory = new ThreadFactory() {
      private int _count;

      public synchronized Thread newThread(Runnable work) {
        Thread thread = new Thread(work, name + "-" + (++_count));
        thread.setDaemon(daemon);
        thread.setPriority(priority);
        return thread;
      }
    };
    _executor = new ThreadPoolExecutor
      (minThreads, maxThreads, idleMillis, TimeUnit.MILLISECONDS, new SynchronousQueue(),
       factory, new RejectedExecutionHandler() {
         public void rejectedExecution(Runnable work, ThreadPoolExecutor executor) {
           factory.newThread(work).start();
         }
       });
  }

  /** Runs the work on another thread and returns at once. */
  public void execute(Runnable work) {
    _executor.execute(work);
  }
}
