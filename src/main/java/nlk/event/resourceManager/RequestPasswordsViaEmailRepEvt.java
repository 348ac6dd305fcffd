package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.util.Hashtable;

import nlk.exception.resio.ResioXcp;

/** The reply to a RequestPasswordsViaEmailEvt: account to folder name, of the accounts mailed. */
public class RequestPasswordsViaEmailRepEvt extends ModuleEvt {

  public ResioXcp _exception;
  public Hashtable _h;
}
