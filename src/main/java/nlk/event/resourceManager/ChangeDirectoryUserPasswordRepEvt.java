package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;

/** The reply to a ChangeDirectoryUserPasswordEvt: the failure, if any. */
public class ChangeDirectoryUserPasswordRepEvt extends ModuleEvt {

  public ResioXcp _exception;
}
