package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;

/** The reply to a SetProjectAclInfoEvt. */
public class SetProjectAclInfoRepEvt extends ModuleEvt {

  public ResioXcp _exception;
}
