package core.base;

import core.util.SysUtils;

import java.awt.Dialog;

import us.quadenia.swing.SafeJDialog;

/**
 * A dialog of the application, owned by a CoreWnd (which may be null) or by another dialog, in
 * which case it belongs to that dialog's CoreWnd.
 */
public class CoreDialog extends SafeJDialog {

  /** The window the dialog belongs to, or null. */
  protected CoreWnd _parent;

  public CoreDialog(CoreWnd parent) {
    this(parent, false);
  }

  public CoreDialog(CoreWnd parent, boolean modal) {
    super(parent, modal);
    _parent = parent;
  }

  public CoreDialog(CoreWnd parent, String title, boolean modal) {
    super(parent, title, modal);
    _parent = parent;
  }

  public CoreDialog(Dialog parent, String title, boolean modal) {
    super(parent, title, modal);
    if (parent instanceof CoreDialog) _parent = ((CoreDialog) parent)._parent;
  }

  public CoreWnd getParentWnd() {
    return _parent;
  }

  /** Centers the dialog over its window, or on the screen when it has none showing. */
  public void centerOnCoreWnd() {
    SysUtils.centerDialog(this, _parent);
  }

  public void centerOnScreen() {
    SysUtils.centerDialog(this);
  }
}
