/*
 * Answer carrying the path found, as a Vector in _kmPath, or the Exception raised.
 */
package nlk.event.resourceManager;

import core.event.ModuleEvt;

import java.util.Vector;

/** The reply to a GetKnowledgeModelPathToResourceEvt. */
public class GetKnowledgeModelPathToResourceRepEvt extends ModuleEvt {

  public Exception _exception;
  public Vector _kmPath;
}
