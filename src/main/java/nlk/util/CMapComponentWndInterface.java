package nlk.util;

/** A window that shows concept maps in CMapComponents. */
public interface CMapComponentWndInterface {

  /** The map component the user works in, or null. */
  CMapComponent getCMapComponentInFocus();
}
