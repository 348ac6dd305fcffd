/*
 * Holds the ResioXcp of a failed request and the EffectivePermissions found for the resource.
 */
package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;

/** The reply to a GetEffectivePermissionsEvt. */
public class GetEffectivePermissionsRepEvt extends ModuleEvt {

  public ResioXcp _exception;
  public EffectivePermissions _effectivePermissions;
}
