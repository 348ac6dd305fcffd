/*
 * Answer holding the home folders directory's ObjectId, or the Exception of a failed request.
 */
package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ObjectId;

/** The reply to a GetServerDefaultHomeFoldersDirectoryIdEvt. */
public class GetServerDefaultHomeFoldersDirectoryIdRepEvt extends ModuleEvt {

  public Exception _exception;
  public ObjectId _homeFoldersDirectoryId;
}
