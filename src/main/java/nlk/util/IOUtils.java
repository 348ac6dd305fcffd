package nlk.util;

import java.net.MalformedURLException;
import java.net.URL;

import nlk.base.ObjectId;

/** Small helpers for resource input and output. */
public class IOUtils {

  /** True when the id is a web address (a resource kept elsewhere) rather than a stored resource. */
  public static boolean isURL(ObjectId id) {
    if (id == null) return false;
    try {
      new URL(id.toString());
      return true;
    }
    catch (MalformedURLException xcp) {
      return false;
    }
  }
}
