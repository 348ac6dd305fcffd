package nlk.util.resourceChoosers;

import java.io.File;

import javax.swing.Icon;

import nlk.util.IconMapper;

/**
 * An entry of a resource chooser that stands for a file or folder of this computer; _isRoot marks
 * a root of its file system, where nothing is saved.
 */
public class FileSystemEntry implements FolderEntry {

  public final boolean _isRoot;
  private final File _file;

  public FileSystemEntry(File file, boolean isRoot) {
    _file = file;
    _isRoot = isRoot;
  }

  public String getName() {
    return _isRoot ? _file.getPath() : _file.getName();
  }

  public Icon getIcon() {
    return IconMapper.getAssociatedIcon(isDir() ? "x-nlk-project" : "x-unknown");
  }

  public boolean isDir() {
    return _file.isDirectory();
  }
}
