package nlk.util.resourceChoosers;

import javax.swing.Icon;

/** An entry of a resource chooser's navigator or list: a name with an icon. */
public interface FolderEntry {

  String getName();

  Icon getIcon();
}
