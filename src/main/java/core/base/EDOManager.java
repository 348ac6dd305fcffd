package core.base;

/** The Core's manager of exchanged data objects; the Core keeps one and hands none out yet. */
public class EDOManager {

  public EDOManager() {
  }
}
