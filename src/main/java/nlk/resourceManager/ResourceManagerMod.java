/*
 * Links the client's event system to RawClient. addEvtHandlers registers one handler per request
 * event type, found by name; each handler makes its reply event, calls RawClient inside a try,
 * puts any Throwable into the reply as a ResioXcp, and then replies through EventSynchronizer, so
 * the poster gets an answer whether the call worked or not. initialize must run before anything
 * else: it makes the RawClient, makes sure a root folder is set, and starts the local PrivServer
 * whose id handleGetLocalInfoEvt uses. The two path handlers share getPathNames, and the place
 * handlers share getPlaceInfo.
 */
package nlk.resourceManager;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.base.AliasResource;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.AuthenticateUserEvt;
import nlk.event.resourceManager.AuthenticateUserRepEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetPrincipalEvt;
import nlk.event.resourceManager.GetPrincipalRepEvt;
import nlk.event.resourceManager.GetPrincipalsEvt;
import nlk.event.resourceManager.GetPrincipalsRepEvt;
import nlk.event.resourceManager.GetProjectAclInfoEvt;
import nlk.event.resourceManager.GetProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetSearchFilterInfoEvt;
import nlk.event.resourceManager.GetSearchFilterInfoRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.event.resourceManager.ModifyDirectoryUserEvt;
import nlk.event.resourceManager.ModifyDirectoryUserRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerSettings;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.RawClient;
import nlk.resio.ServiceRequest;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.TopEntry;

/**
 * The client's way to its folders. It answers each request event of nlk.event.resourceManager
 * (FolderFetcher posts them) by the matching RawClient call, with the request's account and
 * password and, when the request carries one under "acl.xcp.helper", its ACLXcpHelper; the reply
 * carries the result or the failure. The user's own folders (My Cmaps) are a server kept in this
 * program, without a network, at the root folder the settings name under ROOT_FOLDER_KEY; when that
 * is unset or no folder at start-up, RootDirDialog asks for it. Everyone who runs this client may
 * do anything there, so the local folders take guest's account.
 */
public class ResourceManagerMod implements Module {

  /** The settings key of the path of the root folder of My Cmaps. */
  public static final String ROOT_FOLDER_KEY = "nlk.resourceManager.rootFolder";

  /**
   * Set in initialize and needed by addEvtHandlers and by every reply, so initialize has to come
   * first.
   */
  protected Core _core;
  /**
   * Built in initialize from the application's settings; every handler goes through it, for the
   * local store as well as for remote servers.
   */
  private RawClient _rawClient;
  /**
   * Kept so handleGetLocalInfoEvt can ask RawClient for the local store by this server's id.
   */
  private PrivServer _localServer;

  /**
   * True when the server keeps a default home folders directory: the servers this client reaches
   * do, the local store does not.
   */
  public static boolean supportsDefaultHomeFoldersDirectory(ObjectId serverId) {
    // Decided by ServerList alone, without asking the server: any id with no place there gives
    // false.
    return ServerList.getServerList().getPlace(serverId) != null;
  }

  public void initialize(Core core) throws Exception {
    _core = core;
    // The Core's application settings must be a CMapSettings; any other type makes the cast throw
    // and initialize fail.
    CMapSettings settings = (CMapSettings) core.getAppSettings();
    _rawClient = new RawClient(settings);
    // The setting is read again below rather than reused from this check, so whatever the settings
    // hold once the dialog is done is the path that gets started.
    if (!RootDirProfilePanel.isRootDirValid((String) settings.get(ROOT_FOLDER_KEY))) {
      RootDirDialog dlg = new RootDirDialog(this, settings, null);
      dlg.centerOnScreen();
      dlg.showDlg();
    }
    startLocalStore((String) settings.get(ROOT_FOLDER_KEY));
  }

  /** Starts the server of My Cmaps in this program, at the root folder. */
  private void startLocalStore(String rootFolder) throws Exception {
    // The local server's settings hold only these three keys, with guest as both account and
    // password of the root folder.
    CMapServerSettings localSettings = new CMapServerSettings();
    localSettings.setProperty("root.folder.path", rootFolder);
    localSettings.setProperty("root.folder.account", "guest");
    localSettings.setProperty("root.folder.password", "guest");
    // The root folder is handed over as a file URI; a directory such as /data/cmaps becomes
    // file:/data/cmaps/, with the trailing slash toURI adds for a directory.
    _localServer = new PrivServer(localSettings, new File(rootFolder).toURI().toString(), null);
    ProjectManager.init(localSettings);
    _localServer.startServices();
    ObjectId rootId = _localServer.getRootFolderId();
    // Checked on every start: only when guest's permissions on the root do not allow admin is the
    // root's ACL info set to an entry granting guest admin alone, sent with this program's
    // protocol version.
    Vector permissions = _localServer.getProjectAclInfo(rootId).getPermissionsForEntry("guest");
    if (!NewCmapACLManager.allows(permissions, "admin")) {
      Vector admin = new Vector();
      admin.addElement("admin");
      _localServer.setProjectAclInfo(rootId, new ProjectAclInfo("guest", "guest", admin, false),
                                     ServiceRequest.DEVELOPER_VERSION);
    }
  }

  /**
   * No data source types, popup types or menus of its own; these Module hooks stay empty.
   */
  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
  }

  /** Each request event goes to the method "handle" + its class name. */
  public void addEvtHandlers() throws Exception {
    // Each instance here is blank and only names an event type for registration.
    ModuleEvt[] requests = {
      new AuthenticateUserEvt(), new ChangeDirectoryUserPasswordEvt(),
      new GetEffectivePermissionsEvt(), new GetEffectivePermissionsForNewFolderEvt(),
      new GetFolderPathToResourceEvt(), new GetFolderTOCEvt(),
      new GetKnowledgeModelPathToResourceEvt(), new GetLocalInfoEvt(), new GetPlaceInfoEvt(),
      new GetPlacesEvt(), new GetPrincipalEvt(), new GetPrincipalsEvt(), new GetProjectAclInfoEvt(),
      new GetResourceInfoEvt(), new GetResourceInfoPathToResourceEvt(), new GetResourceReaderEvt(),
      new GetSearchFilterInfoEvt(), new GetServerDefaultHomeFoldersDirectoryIdEvt(),
      new ModifyDirectoryUserEvt(), new RemoveResourceEvt(), new RequestPasswordsViaEmailEvt(),
      new SetProjectAclInfoEvt(), new SetResourceInfoEvt()
    };
    for (int i = 0; i < requests.length; i++) {
      // The handler name comes from the simple class name, so GetFolderTOCEvt maps to
      // handleGetFolderTOCEvt. The compiler does not check this link: renaming an event class or a
      // handler needs the other renamed to match.
      String name = requests[i].getClass().getName();
      _core.registerForModuleEvt(this, requests[i], this,
                                 "handle" + name.substring(name.lastIndexOf('.') + 1), 17);
    }
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public String getName() {
    return "ResourceManagerMod";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Reaches the folders of the servers and of My Cmaps";
  }

  public String getAuthorAddress() {
    return "resourcemanager@mail.example";
  }

  /**
   * Always true, so this module never holds up the program's end.
   */
  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  //--------------------------------------------------------------
  // request handlers
  //--------------------------------------------------------------

  public void handleAuthenticateUserEvt(AuthenticateUserEvt evt) throws Exception {
    AuthenticateUserRepEvt rep = new AuthenticateUserRepEvt();
    try {
      // The same pattern runs through every handler: catching Throwable takes in Errors too,
      // convertToResio turns it into a ResioXcp on the reply, and the reply is sent after the try
      // either way.
      rep._principal = _rawClient.authenticateUser(evt._serverId, evt._userName, evt._password,
                                                   helper(evt), evt._progressReporter,
                                                   evt._isQualified, evt._setSites);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleChangeDirectoryUserPasswordEvt(ChangeDirectoryUserPasswordEvt evt)
      throws Exception {
    ChangeDirectoryUserPasswordRepEvt rep = new ChangeDirectoryUserPasswordRepEvt();
    try {
      // Nothing comes back from a password change, so the reply carries only a failure, if there
      // is one.
      _rawClient.changeDirectoryUserPassword(evt._serverId, evt._userName, evt._oldPassword,
                                             evt._newPassword, helper(evt), evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetEffectivePermissionsEvt(GetEffectivePermissionsEvt evt) throws Exception {
    GetEffectivePermissionsRepEvt rep = new GetEffectivePermissionsRepEvt();
    try {
      // The event's ACL info goes with the request, so the permissions are worked out against that
      // ACL info.
      rep._effectivePermissions =
        _rawClient.getEffectivePermissions(evt._serverId, evt._resourceId, evt._projectAclInfo,
                                           evt._account, evt._password, helper(evt),
                                           evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetEffectivePermissionsForNewFolderEvt(GetEffectivePermissionsForNewFolderEvt evt)
      throws Exception {
    GetEffectivePermissionsForNewFolderRepEvt rep = new GetEffectivePermissionsForNewFolderRepEvt();
    try {
      rep._effectivePermissions =
        _rawClient.getEffectivePermissionsForNewFolder(evt._serverId, evt._resourceId,
                                                       evt._projectAclInfo, evt._account,
                                                       evt._password, helper(evt),
                                                       evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetFolderPathToResourceEvt(GetFolderPathToResourceEvt evt) throws Exception {
    GetFolderPathToResourceRepEvt rep = new GetFolderPathToResourceRepEvt();
    try {
      // Both path handlers share getPathNames and get the same list of names; only the reply field
      // differs.
      rep._folderPath = getPathNames(evt._serverId, evt._projectId, evt._resourceId, evt._account,
                                     evt._password, evt._resolveAlias);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetKnowledgeModelPathToResourceEvt(GetKnowledgeModelPathToResourceEvt evt)
      throws Exception {
    GetKnowledgeModelPathToResourceRepEvt rep = new GetKnowledgeModelPathToResourceRepEvt();
    try {
      // No ACL helper or progress reporter reaches getPathNames, so its calls go out without them.
      rep._kmPath = getPathNames(evt._serverId, evt._projectId, evt._resourceId, evt._account,
                                 evt._password, evt._resolveAlias);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetFolderTOCEvt(GetFolderTOCEvt evt) throws Exception {
    GetFolderTOCRepEvt rep = new GetFolderTOCRepEvt();
    try {
      // A null folder id asks for the server's root folder listing; any other id asks for that
      // folder's.
      if (evt._folderId == null) {
        rep._folderTOC = _rawClient.getRootFolderTOC(evt._serverId, null, null, evt._account,
                                                     evt._password, helper(evt),
                                                     evt._progressReporter);
      }
      else {
        rep._folderTOC = _rawClient.getFolderTOC(evt._serverId, evt._folderId, null, null,
                                                 evt._account, evt._password, helper(evt),
                                                 evt._progressReporter);
      }
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetLocalInfoEvt(GetLocalInfoEvt evt) throws Exception {
    GetLocalInfoRepEvt rep = new GetLocalInfoRepEvt();
    try {
      // Always the local store as guest, whatever account the event holds, and with no helper or
      // progress reporter.
      rep._resourceInfo = _rawClient.getRootResourceInfo(_localServer.getServerId(), "guest",
                                                         "guest", null, null);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetPlaceInfoEvt(GetPlaceInfoEvt evt) throws Exception {
    GetPlaceInfoRepEvt rep = new GetPlaceInfoRepEvt();
    try {
      // This reply keeps its failure in _xcp, not in _exception as the other replies do.
      rep._placeInfo = getPlaceInfo(evt._serverInfo, evt._userName, evt._password,
                                    evt._progressReporter);
    }
    catch (Throwable t) {
      rep._xcp = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  /** The places of the servers that answer; the failures of the others. */
  public void handleGetPlacesEvt(GetPlacesEvt evt) throws Exception {
    GetPlacesRepEvt rep = new GetPlacesRepEvt();
    rep._places = new Vector();
    rep._exceptions = new Vector();
    // The servers are asked one after another, and a failure is kept and the loop goes on, so each
    // server adds either a place or an exception. With no servers, both vectors stay empty and the
    // reply is still sent.
    for (Enumeration en = ServerList.getServerList().getServerInfos(); en.hasMoreElements();) {
      try {
        rep._places.addElement(getPlaceInfo((ServerInfo) en.nextElement(), evt._userName,
                                            evt._password, evt._progressReporter));
      }
      catch (Throwable t) {
        rep._exceptions.addElement(ResioXcp.convertToResio(t));
      }
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetPrincipalEvt(GetPrincipalEvt evt) throws Exception {
    GetPrincipalRepEvt rep = new GetPrincipalRepEvt();
    try {
      rep._principal = _rawClient.getPrincipal(evt._serverId, evt._name, evt._account,
                                               evt._password, helper(evt), evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetPrincipalsEvt(GetPrincipalsEvt evt) throws Exception {
    GetPrincipalsRepEvt rep = new GetPrincipalsRepEvt();
    try {
      // The result is passed on as the enumeration RawClient returns.
      rep._enumeration = _rawClient.getPrincipals(evt._serverId, evt._searchFilter, evt._account,
                                                  evt._password, helper(evt),
                                                  evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetProjectAclInfoEvt(GetProjectAclInfoEvt evt) throws Exception {
    GetProjectAclInfoRepEvt rep = new GetProjectAclInfoRepEvt();
    try {
      rep._projectAclInfo = _rawClient.getProjectAclInfo(evt._serverId, evt._folderId, evt._account,
                                                         evt._password, helper(evt),
                                                         evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetResourceInfoEvt(GetResourceInfoEvt evt) throws Exception {
    GetResourceInfoRepEvt rep = new GetResourceInfoRepEvt();
    try {
      rep._resourceInfo = _rawClient.getResourceInfo(evt._serverId, evt._projectId,
                                                     evt._resourceId, evt._account, evt._password,
                                                     helper(evt), evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetResourceInfoPathToResourceEvt(GetResourceInfoPathToResourceEvt evt)
      throws Exception {
    GetResourceInfoPathToResourceRepEvt rep = new GetResourceInfoPathToResourceRepEvt();
    try {
      // The event's progress reporter is not passed on for this call.
      rep._folderPath = _rawClient.getResourceInfoPathToResource(evt._serverId, evt._projectId,
                                                                 evt._resourceId, evt._account,
                                                                 evt._password, helper(evt));
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetResourceReaderEvt(GetResourceReaderEvt evt) throws Exception {
    GetResourceReaderRepEvt rep = new GetResourceReaderRepEvt();
    try {
      // The null argument is passed as is; the reader comes back in the reply for the poster to
      // read.
      rep._resourceReader = _rawClient.getResourceReader(evt._serverId, evt._projectId,
                                                         evt._resourceId, null, evt._account,
                                                         evt._password, helper(evt),
                                                         evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetSearchFilterInfoEvt(GetSearchFilterInfoEvt evt) throws Exception {
    GetSearchFilterInfoRepEvt rep = new GetSearchFilterInfoRepEvt();
    try {
      // Always asked as guest, with no progress reporter, whatever account the event carries; only
      // its server and helper are used.
      rep._searchFilterInfo = _rawClient.getSearchFilterInfo(evt._serverId, "guest", "guest",
                                                             helper(evt), null);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleGetServerDefaultHomeFoldersDirectoryIdEvt(GetServerDefaultHomeFoldersDirectoryIdEvt evt)
      throws Exception {
    GetServerDefaultHomeFoldersDirectoryIdRepEvt rep = new GetServerDefaultHomeFoldersDirectoryIdRepEvt();
    try {
      rep._homeFoldersDirectoryId =
        _rawClient.getServerDefaultHomeFoldersDirectoryId(evt._serverId, evt._account, evt._password,
                                                          helper(evt), evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleModifyDirectoryUserEvt(ModifyDirectoryUserEvt evt) throws Exception {
    ModifyDirectoryUserRepEvt rep = new ModifyDirectoryUserRepEvt();
    try {
      rep._principal = _rawClient.modifyDirectoryUser(evt._serverId, evt._firstName, evt._lastName,
                                                      evt._email, evt._organization, evt._account,
                                                      evt._password, helper(evt),
                                                      evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  /** Deletes a resource, or a folder with what it holds. */
  public void handleRemoveResourceEvt(RemoveResourceEvt evt) throws Exception {
    RemoveResourceRepEvt rep = new RemoveResourceRepEvt();
    try {
      // Built only when the event carries a reference: a "delete" operation with the reference and
      // its text. Without one, null is passed.
      LogicalOperationInfo loi = evt._reference == null ? null
        : new LogicalOperationInfo("delete", null, evt._referenceText, evt._reference);
      _rawClient.deleteResourceFromFolder(evt._serverId, evt._projectId, evt._resourceId,
                                          evt._account, evt._password, helper(evt),
                                          evt._progressReporter, loi);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleRequestPasswordsViaEmailEvt(RequestPasswordsViaEmailEvt evt) throws Exception {
    RequestPasswordsViaEmailRepEvt rep = new RequestPasswordsViaEmailRepEvt();
    try {
      // The account manager info is sent as its toString; a null one throws here, and the catch
      // turns that into the reply's exception.
      rep._h = _rawClient.requestPasswordsViaEmail(evt._serverId, evt._folderId,
                                                   evt._accountManagerInfo.toString(), evt._account,
                                                   evt._password, helper(evt),
                                                   evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleSetProjectAclInfoEvt(SetProjectAclInfoEvt evt) throws Exception {
    SetProjectAclInfoRepEvt rep = new SetProjectAclInfoRepEvt();
    try {
      // Nothing comes back; the reply carries only a failure, if there is one.
      _rawClient.setProjectAclInfo(evt._serverId, evt._folderId, evt._projectAclInfo, evt._account,
                                   evt._password, helper(evt), evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  public void handleSetResourceInfoEvt(SetResourceInfoEvt evt) throws Exception {
    SetResourceInfoRepEvt rep = new SetResourceInfoRepEvt();
    try {
      _rawClient.setResourceInfo(evt._serverId, evt._projectId, evt._resourceId, evt._resourceInfo,
                                 evt._account, evt._password, helper(evt), evt._progressReporter);
    }
    catch (Throwable t) {
      rep._exception = ResioXcp.convertToResio(t);
    }
    EventSynchronizer.reply(_core, evt, rep);
  }

  //--------------------------------------------------------------

  /** The helper the request carries for a refused access, or null. */
  private static ACLXcpHelper helper(ModuleEvt evt) {
    // A value of another type under this key makes the cast throw inside the handler's try, so it
    // ends up as the reply's exception.
    return (ACLXcpHelper) evt.getTrans("acl.xcp.helper");
  }

  private PlaceInfo getPlaceInfo(ServerInfo si, String account, String password,
                                 ProgressReporter progressReporter) throws ResioXcp {
    // The server id held as text in ServerInfo is turned into an ObjectId; the place pairs that
    // ServerInfo with its root folder's info.
    return new PlaceInfo(si, _rawClient.getRootResourceInfo(new ObjectId(si.getServerId()), account,
                                                            password, null, progressReporter));
  }

  /**
   * The names of the resource and of the folders above it, the resource's first; the root folder
   * is named as its place is: by its server's name, or My Cmaps. With resolveAlias, an alias
   * gives its target's.
   */
  private Vector getPathNames(ObjectId serverId, ObjectId projectId, ObjectId resourceId,
                              String account, String password, boolean resolveAlias)
      throws Exception {
    // An alias is followed one step only: if its target is an alias too, the path is that second
    // alias's.
    if (resolveAlias) {
      ResourceInfo ri = _rawClient.getResourceInfo(serverId, projectId, resourceId, account,
                                                   password, null, null);
      if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
        // The reader of an alias is expected to yield an AliasResource; its target reference
        // supplies all three ids used from here on.
        ResourceReference target =
          ((AliasResource) _rawClient.getResourceReader(serverId, projectId, resourceId, null,
                                                        account, password, null, null)
                                     .readResource()).getTargetRef();
        serverId = target.getServerId();
        projectId = target.getProjectId();
        resourceId = target.getResourceId();
      }
    }
    // The infos run from the resource up to the root, so the loop names all but the last and the
    // place name stands in for the root. For [map, folderA, root] the names are the map's,
    // folderA's and the server's. An empty vector makes the loop run zero times and gives just the
    // place name.
    Vector infos = _rawClient.getResourceInfoPathToResource(serverId, projectId, resourceId,
                                                            account, password, null);
    Vector names = new Vector(infos.size());
    for (int i = 0; i < infos.size() - 1; i++) {
      names.addElement(((ResourceInfo) infos.elementAt(i)).getResourceName());
    }
    // A server id not in ServerList is named with the My Cmaps entry's name instead of a server
    // name.
    ServerInfo si = ServerList.getServerList().getPlace(serverId);
    names.addElement(si == null ? new TopEntry(TopEntry.MY_CMAPS).getName() : si.getServerName());
    return names;
  }
}
