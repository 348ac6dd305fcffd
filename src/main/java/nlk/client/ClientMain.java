package nlk.client;

import core.base.CoreImp;
import core.base.CoreWnd;
import core.base.Module;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;

import nlk.cmap.CMapWnd;
import nlk.util.CMapSettings;

/**
 * Starts the concept map client: the Core with the client's settings, every window class and
 * every module (a class whose name ends in "Mod") found among the program's nlk classes, then a
 * map window with a new map, or with the CXL file named on the command line. Closing the last
 * window ends the program.
 */
public class ClientMain {

  public static void main(String[] args) throws Exception {
    start(args);
  }

  /** Starts the client and returns its Core; the map window is shown. */
  public static CoreImp start(String[] args) throws Exception {
    CoreImp core = new CoreImp();
    core.setAppSettings(CMapSettings.getCMapSettings());
    Vector vWnds = new Vector(3), vMods = new Vector(11);
    findClasses(vWnds, vMods);
    for (int i = 0; i < vWnds.size(); i++) core.addCoreWndClass((Class) vWnds.elementAt(i));
    core.finalizeWndClassRegistration();
    for (int i = 0; i < vMods.size(); i++) core.addModuleClass((Class) vMods.elementAt(i));
    core.instantiateModules();
    CMapWnd wnd = (CMapWnd) core.createWnd(CMapWnd.getStaticWndType());
    if (args.length > 0) wnd.openFile(new File(args[0]));
    wnd.init(true);
    return core;
  }

  /** The concrete CoreWnd subclasses and Module classes ending in "Mod" under nlk. */
  static void findClasses(Vector vWnds, Vector vMods) throws Exception {
    File where = new File(ClientMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    Vector names = new Vector(200);
    if (where.isDirectory()) {
      listClasses(new File(where, "nlk"), "nlk.", names);
    } else {
      try (JarFile jar = new JarFile(where)) {
        for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
          String n = e.nextElement().toString();
          if (n.startsWith("nlk/") && n.endsWith(".class")) names.add(n.substring(0, n.length() - 6).replace('/', '.'));
        }
      }
    }
    java.util.Collections.sort(names);
    for (int i = 0; i < names.size(); i++) {
      String n = (String) names.elementAt(i);
      if (n.indexOf('$') >= 0) continue;
      try {
        Class c = Class.forName(n, false, ClientMain.class.getClassLoader());
        if (Modifier.isAbstract(c.getModifiers())) continue;
        if (CoreWnd.class.isAssignableFrom(c)) vWnds.add(c);
        else if (n.endsWith("Mod") && Module.class.isAssignableFrom(c)) vMods.add(c);
      } catch (LinkageError e) {
        // a class whose own dependencies are missing is no window or module of this program
      }
    }
  }

  private static void listClasses(File dir, String pkg, Vector names) {
    File[] files = dir.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      String n = files[i].getName();
      if (files[i].isDirectory()) listClasses(files[i], pkg + n + ".", names);
      else if (n.endsWith(".class")) names.add(pkg + n.substring(0, n.length() - 6));
    }
  }
}
