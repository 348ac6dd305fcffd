package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.security.Principal;

import nlk.exception.resio.ResioXcp;

/** The reply to an AuthenticateUserEvt: the user, or the failure. */
public class AuthenticateUserRepEvt extends ModuleEvt {

  public ResioXcp _exception;
  public Principal _principal;
}
