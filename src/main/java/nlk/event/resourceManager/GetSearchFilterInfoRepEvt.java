/*
 * Answer holding the SearchFilterInfo that says how the directory can be searched, or a ResioXcp.
 */
package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.acl.directory.SearchFilterInfo;
import nlk.exception.resio.ResioXcp;

/** The reply to a GetSearchFilterInfoEvt. */
public class GetSearchFilterInfoRepEvt extends ModuleEvt {

  public ResioXcp _exception;
  public SearchFilterInfo _searchFilterInfo;
}
