package nlk.event.spellChecker;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

import javax.swing.JFrame;

import nlk.dtclient.gui.panels.SpchkableTextPane;

/**
 * Asks the spell checker to check a text pane; its dialogs belong to the dialog parent, or else
 * to the window that asks.
 */
public class SpellCheckReqEvt extends ModuleEvt {

  public SpchkableTextPane _spellCheckable = null;
  public CoreWnd _cWnd = null;
  public JFrame _dialogParent = null;

  public SpellCheckReqEvt() {
  }

  public SpellCheckReqEvt(Module module) {
    super(module);
  }
}
