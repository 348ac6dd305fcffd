/*
 * Request answered by a GetServerDefaultHomeFoldersDirectoryIdRepEvt carrying the ObjectId or an
 * Exception. Only the server, who asks and a ProgressReporter are needed; the full constructor
 * copies them into public fields and the empty one leaves them null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/** Asks a server for the id of its home folders directory. */
public class GetServerDefaultHomeFoldersDirectoryIdEvt extends ModuleEvt {

  public ObjectId _serverId;
  public String _account;
  public String _password;
  public ProgressReporter _progressReporter;

  public GetServerDefaultHomeFoldersDirectoryIdEvt() {
  }

  public GetServerDefaultHomeFoldersDirectoryIdEvt(Module module, ObjectId serverId,
                                                   String account, String password,
                                                   ProgressReporter progressReporter) {
    super(module);
    _serverId = serverId;
    _account = account;
    _password = password;
    _progressReporter = progressReporter;
  }
}
