package edu.uwf.utils;

/**
 * What the server knows of the request the current thread serves: who sent it, and how long the
 * last write took and how many bytes it wrote.
 */
public class SharedInfo {

  private static final ThreadLocal _requester = new ThreadLocal();
  private static final ThreadLocal _writeTime = new ThreadLocal();
  private static final ThreadLocal _numBytesWritten = new ThreadLocal();

  public static String getRequester() {
    return (String) _requester.get();
  }

  public static void setRequester(String requester) {
    _requester.set(requester);
  }

  /** Milliseconds the last write of this thread took. */
  public static long getWriteTime() {
    Long time = (Long) _writeTime.get();
    return time == null ? 0 : time.longValue();
  }

  public static int getNumBytesWritten() {
    Integer n = (Integer) _numBytesWritten.get();
    return n == null ? 0 : n.intValue();
  }

  public static void setWriteStats(long writeTime, int numBytesWritten) {
    _writeTime.set(Long.valueOf(writeTime));
    _numBytesWritten.set(Integer.valueOf(numBytesWritten));
  }
}
