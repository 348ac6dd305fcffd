package nlk.util;

import edu.uwf.utils.AppSettings;

import java.io.File;

/**
 * The client's settings, kept in the user's working directory (".cmaps" in the home folder)
 * between runs. There is one set per program: getCMapSettings() always returns it.
 */
public class CMapSettings extends AppSettings {

  private static CMapSettings _settings;

  private CMapSettings(File file) {
    super(file);
  }

  public static synchronized CMapSettings getCMapSettings() {
    if (_settings == null) {
      _settings = new CMapSettings(new File(getWorkingDirectoryFile(), "settings.ser"));
    }
    return _settings;
  }

  /** The folder that holds the user's settings and personal files; made when missing. */
  public String getWorkingDirectory() {
    return getWorkingDirectoryFile().getPath();
  }

  private static File getWorkingDirectoryFile() {
    File dir = new File(System.getProperty("user.home"), ".cmaps");
    dir.mkdirs();
    return dir;
  }

  private static final long serialVersionUID = 1L;
}
