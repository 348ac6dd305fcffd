/*
 * Answer holding an Enumeration over the principals found, or the ResioXcp of a failure.
 */
package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.util.Enumeration;

import nlk.exception.resio.ResioXcp;

/** The reply to a GetPrincipalsEvt. */
public class GetPrincipalsRepEvt extends ModuleEvt {

  public ResioXcp _exception;
  public Enumeration _enumeration;
}
