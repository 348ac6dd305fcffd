package core.base;

import java.awt.Component;

/** Picks the popup type to show when the user asks for a popup on a component. */
public interface PopupChooser {

  String getPopupType(CoreWnd wnd, CoreView view, Component component);
}
