/*
 * Request for a ResourceReader, answered by a GetResourceReaderRepEvt with the reader or an
 * Exception. The account and password say who asks, and the ProgressReporter lets the handler
 * report progress.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/** Asks for a reader of a resource. The view hints say who will show it. */
public class GetResourceReaderEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _projectId;
  public ObjectId _resourceId;
  public String _viewHints;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetResourceReaderEvt() {
  }

  public GetResourceReaderEvt(Module module, ObjectId serverId, ObjectId projectId,
                              ObjectId resourceId, String account, String password,
                              ProgressReporter progressReporter) {
    // The shorter constructor passes null view hints, so the request names no viewer.
    this(module, serverId, projectId, resourceId, null, account, password, progressReporter);
  }

  public GetResourceReaderEvt(Module module, ObjectId serverId, ObjectId projectId,
                              ObjectId resourceId, String viewHints, String account,
                              String password, ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
    _viewHints = viewHints;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
