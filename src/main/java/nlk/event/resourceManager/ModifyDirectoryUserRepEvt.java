package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.security.Principal;

import nlk.exception.resio.ResioXcp;

/** The reply to a ModifyDirectoryUserEvt: the changed user. */
public class ModifyDirectoryUserRepEvt extends ModuleEvt {

  public ResioXcp _exception;
  public Principal _principal;
}
