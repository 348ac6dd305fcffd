/*
 * Answer holding the Principal found, or the ResioXcp of a failed lookup.
 */
package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.security.Principal;

import nlk.exception.resio.ResioXcp;

/** The reply to a GetPrincipalEvt. */
public class GetPrincipalRepEvt extends ModuleEvt {

  public ResioXcp _exception;
  public Principal _principal;
}
