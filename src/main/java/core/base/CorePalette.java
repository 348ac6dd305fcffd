package core.base;

import java.awt.Window;

import us.quadenia.swing.SafeJDialog;

/** A floating tool window that stays usable beside the application's windows. */
public class CorePalette extends SafeJDialog {

  public CorePalette() {
    super();
    setModal(false);
    setType(Window.Type.UTILITY);
  }
}
