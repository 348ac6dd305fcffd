package nlk.folderBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import nlk.resio.CMapServerSettings;
import nlk.resio.ServerFixture;

/**
 * A document server in a program of its own, as bin/server starts it, for the tests of a client
 * (whose own folders are the one server its program may hold): free ports (mail goes to a free
 * port of this machine), an empty root folder, root administrator admin/admin. It stops when the
 * tests' program ends.
 */
public class ServerProcess {

  public static final String NAME = "Test Place";

  private static CMapServerSettings _settings;

  /** Starts the server once; its settings. */
  public static synchronized CMapServerSettings start() throws Exception {
    return start(new Properties());
  }

  /** The same, once, with more settings, and options for its Java VM. */
  public static synchronized CMapServerSettings start(Properties extra, String... vmOptions) throws Exception {
    if (_settings != null) return _settings;
    File dir = Files.createTempDirectory("placeserver").toFile();
    CMapServerSettings settings = new CMapServerSettings();
    settings.setProperty("server.name", NAME);
    settings.setProperty("server.ip.address", "127.0.0.1");
    settings.setProperty("server.port", String.valueOf(ServerFixture.freePort()));
    settings.setProperty("webserver.port", String.valueOf(ServerFixture.freePort()));
    settings.setProperty("root.folder.path", new File(dir, "root").getPath());
    settings.setProperty("root.folder.account", "admin");
    settings.setProperty("root.folder.password", "admin");
    settings.setProperty("home.folders.directory", new File(dir, "root/Home Folders").getPath());
    settings.setProperty("home.folders.admin.user", "admin");
    settings.setProperty("home.folders.admin.password", "admin");
    settings.setProperty("user.authentication", "authentication.standard");
    settings.setProperty("smtp.host", "127.0.0.1");
    settings.setProperty("smtp.port", String.valueOf(ServerFixture.freePort()));
    settings.putAll(extra);
    File file = new File(dir, "server.properties");
    try (FileOutputStream out = new FileOutputStream(file)) {
      settings.store(out, null);
    }
    List<String> command = new ArrayList<>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
      if (arg.startsWith("-Xbootclasspath")) command.add(arg);
    }
    command.addAll(Arrays.asList(vmOptions));
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add("nlk.resio.ServerMain");
    command.add(file.getPath());
    final Process server = new ProcessBuilder(command).redirectErrorStream(true)
      .redirectOutput(new File(dir, "server.log")).start();
    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    int port = Integer.parseInt(settings.getProperty("server.port"));
    for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
      try (Socket socket = new Socket("127.0.0.1", port)) {
        break;
      }
      catch (Exception notYet) {
        if (!server.isAlive() || System.currentTimeMillis() > end) {
          throw new IllegalStateException("no server, see " + new File(dir, "server.log"));
        }
      }
    }
    _settings = settings;
    return settings;
  }
}
