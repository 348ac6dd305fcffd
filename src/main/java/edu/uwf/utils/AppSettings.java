package edu.uwf.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * The application's settings: a table of named values of any serializable kind, kept in a file
 * between runs.
 */
public class AppSettings extends Hashtable {

  private transient File _file;

  public AppSettings() {
  }

  /** The settings kept in the given file; none when it does not exist yet or cannot be read. */
  public AppSettings(File file) {
    _file = file;
    if (file.exists()) {
      try (FileInputStream fileIn = new FileInputStream(file);
           ObjectInputStream in = new ObjectInputStream(fileIn)) {
        putAll((Map) in.readObject());
      }
      catch (Exception xcp) {
        System.err.println("AppSettings: cannot read " + file + ": " + xcp);
      }
    }
  }

  public File getFile() {
    return _file;
  }

  public synchronized void save() throws IOException {
    if (_file == null) return;
    File parent = _file.getAbsoluteFile().getParentFile();
    if (parent != null) parent.mkdirs();
    try (FileOutputStream fileOut = new FileOutputStream(_file);
         ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
      out.writeObject(new Hashtable(this));
    }
  }
}
