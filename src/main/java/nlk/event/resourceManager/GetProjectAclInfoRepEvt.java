/*
 * Answer holding the folder's ProjectAclInfo, or the ResioXcp of a failed read.
 */
package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

/** The reply to a GetProjectAclInfoEvt. */
public class GetProjectAclInfoRepEvt extends ModuleEvt {

  public ResioXcp _exception;
  public ProjectAclInfo _projectAclInfo;
}
