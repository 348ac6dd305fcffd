/*
 * Request with the same fields as GetFolderPathToResourceEvt, answered by a
 * GetKnowledgeModelPathToResourceRepEvt carrying _kmPath or an Exception. Unlike that class it has
 * no constructor that defaults _resolveAlias, so a caller using the full constructor must choose
 * it.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks for the names of the folders that lead to a resource, as GetFolderPathToResourceEvt does.
 */
public class GetKnowledgeModelPathToResourceEvt extends ModuleEvt {

  public ObjectId _serverId;
  public ObjectId _projectId;
  public ObjectId _resourceId;
  public String _account;
  public String _password;
  public boolean _resolveAlias;

  public GetKnowledgeModelPathToResourceEvt() {
  }

  public GetKnowledgeModelPathToResourceEvt(Module module, ObjectId serverId, ObjectId projectId,
                                            ObjectId resourceId, String account, String password,
                                            boolean resolveAlias) {
    super(module);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
    _account = account;
    _password = password;
    _resolveAlias = resolveAlias;
  }
}
