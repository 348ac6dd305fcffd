/*
 * Reports the operating system, Java level and application version, and places dialogs, compares
 * strings and reads mouse clicks under platform rules. The system is read from the os.name
 * property again on every call, and the click helpers use it to apply Mac OS X rules.
 */
package core.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;

/** Facts about the platform the program runs on, and small helpers that depend on them. */
public class SysUtils {

  public static final int OS_WINDOWS = 1;
  public static final int OS_UNIX = 2;
  public static final int OS_MAC_CLASSIC = 3;
  public static final int OS_MAC_OS_X = 4;

  /** A Java 1.1 runtime, whose strings cannot compare ignoring case. */
  public static final int JAVA_1 = 1;
  public static final int JAVA_2 = 2;

  /**
   * Matches the lower-cased name by prefix; "mac os x" is tested before "mac" so OS X is not taken
   * as classic, and any name that matches none counts as Unix.
   */
  public static int currentOS() {
    String os = System.getProperty("os.name", "").toLowerCase();
    if (os.startsWith("windows")) return OS_WINDOWS;
    if (os.startsWith("mac os x")) return OS_MAC_OS_X;
    if (os.startsWith("mac")) return OS_MAC_CLASSIC;
    return OS_UNIX;
  }

  /**
   * Always reports JAVA_2, whatever runtime is running.
   */
  public static int currentJavaType() {
    return JAVA_2;
  }

  /**
   * The Implementation-Version of this class's package, as a jar manifest gives it; "1.0" when the
   * package or its version is unknown.
   */
  public static String getApplicationVersion() {
    Package p = SysUtils.class.getPackage();
    String version = p == null ? null : p.getImplementationVersion();
    return version == null ? "1.0" : version;
  }

  /**
   * Uses the window's current size, so size or pack it first; e.g. a 400 by 300 dialog on a 1920
   * by 1080 screen lands at 760, 390, and one larger than the screen is pinned at 0.
   */
  public static void centerDialog(Window dialog) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = dialog.getSize();
    dialog.setLocation(Math.max(0, (screen.width - size.width) / 2),
                       Math.max(0, (screen.height - size.height) / 2));
  }

  /**
   * Falls back to the screen centre when the parent is null or not showing, since only a showing
   * component has a location on screen.
   */
  public static void centerDialog(Window dialog, Component parent) {
    if (parent == null || !parent.isShowing()) {
      centerDialog(dialog);
      return;
    }
    Point p = parent.getLocationOnScreen();
    Dimension size = dialog.getSize();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Clamped to stay on screen: a parent at x 1700 and 200 wide gives 1700 + (200 - 400) / 2 =
    // 1600 for a 400-wide dialog, cut to 1920 - 400 = 1520.
    dialog.setLocation(Math.max(0, Math.min(screen.width - size.width, p.x + (parent.getWidth() - size.width) / 2)),
                       Math.max(0, Math.min(screen.height - size.height, p.y + (parent.getHeight() - size.height) / 2)));
  }

  /** Compares two strings, a null one before any other. */
  public static int compareStrings(String a, String b) {
    if (a == null) return b == null ? 0 : -1;
    if (b == null) return 1;
    return a.compareTo(b);
  }

  /**
   * Compares a with the string form of b ignoring case, so a null b compares as "null"; a must not
   * be null.
   */
  public static int compareToIgnoreCase(String a, Object b) {
    return a.compareToIgnoreCase(String.valueOf(b));
  }

  /**
   * Excludes any click isRightClick accepts, so a Control-click on Mac OS X is not a left click.
   */
  public static boolean isLeftClick(MouseEvent e) {
    return SwingUtilities.isLeftMouseButton(e) && !isRightClick(e);
  }

  /** A right click, or on a Mac a click with Control held. */
  public static boolean isRightClick(MouseEvent e) {
    return SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()
        || (currentOS() == OS_MAC_OS_X && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0);
  }

  /** A click that adds to the selection: Shift, or Control (Command on a Mac). */
  public static boolean isMultiSelect(MouseEvent e) {
    int mask = currentOS() == OS_MAC_OS_X ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
    return e.isShiftDown() || (e.getModifiersEx() & mask) != 0;
  }

  /**
   * Goes through the file's URI, so characters such as spaces come out escaped in the URL.
   */
  public static URL toURL(File file) throws MalformedURLException {
    return file.toURI().toURL();
  }
}
