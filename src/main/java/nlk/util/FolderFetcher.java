/*
 * Bridges UI code to resource, directory and viewer services by turning each call into a request
 * event and waiting for the matching reply. Instance methods post with the core and module given
 * at construction; the static openResource and getResourceReader take them as arguments, so they
 * work without an instance. The one piece of instance state is the local root ResourceInfo:
 * getLocalInfo stores it and getParentResourceInfos loads it on first use. The URL path runs from
 * openResource(String) through extractResourceId and getServerId (web probe, then ping, then
 * cached list) to getResourceInfo and the static openResource, whose errors go through
 * showException. Static path-string helpers turn leaf-first vectors of infos or names into
 * root-first text.
 */
package nlk.util;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;
import edu.uwf.net.HostConnectionInfo;

import java.awt.Component;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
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
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceCompShownEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_MIMETypeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.exception.resio.ResourceIdNotFoundXcp;
import nlk.resio.EffectivePermissions;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * Each method posts one request event through a new EventSynchronizer and reads the single reply
 * of the expected type. An exception carried in that reply is rethrown to the caller.
 */
public class FolderFetcher {

    /**
     * Passed as the first argument of CoreProgressDialog.showDialog when openResource builds its
     * progress dialog.
     */
    public static final int PROGRESS_DIALOG_DELAY = 1;
  
  /**
   * Both references are kept for the object's lifetime and given to every EventSynchronizer and
   * event this instance creates, so one fetcher always talks as the same module.
   */
  public FolderFetcher(Core core, Module module)
  {
    _core = core;
    _module = module;
  }
  
  /**
   * The resource id also comes from the info, so the whole request is described by the one object
   * passed in.
   */
  public void setResourceInfo(ResourceInfo updatedResInfo) throws Exception
  {
    // Server and project ids are read from the cached values inside the info itself, so both must
    // be set before calling.
    setResourceInfo(updatedResInfo.getCachedServerId(), 
                    updatedResInfo.getCachedProjectId(), 
                    updatedResInfo.getResourceId(), 
                    updatedResInfo);
  }
  
  /**
   * Posts with the fixed "guest" principal and secret and passes the caller's reporter through to
   * the event. The id is returned as the reply holds it, with no null check.
   */
  public ObjectId getDefaultHomeFoldersDirectory(ObjectId serverId, ProgressReporter progressReporter) throws Exception
  {
    // A fresh synchronizer per call means no expected replies or posted events carry over between
    // calls, so concurrent calls on one fetcher do not share wait state.
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    eSync.addEventToPost(new GetServerDefaultHomeFoldersDirectoryIdEvt(_module,
                                                                       serverId,
                                                                       "guest",
                                                                       "guest", 
                                                                       progressReporter));
    
    eSync.addExpectedReplyEvent(new GetServerDefaultHomeFoldersDirectoryIdRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    // The reply is read straight after go, so the code relies on go having finished the round trip
    // before it returns.
    eSync.go(0L, 17);
    
    // The cast matches the expected reply type registered above; a reply of another type would
    // fail here with ClassCastException.
    GetServerDefaultHomeFoldersDirectoryIdRepEvt repEvt = (GetServerDefaultHomeFoldersDirectoryIdRepEvt)eSync.getReplyEvent();
      
    // An error reported by the handler reaches the caller as its original exception, not wrapped.
    if (repEvt._exception != null) throw repEvt._exception;
    return repEvt._homeFoldersDirectoryId;
  }
  
  /**
   * Sends the update with the fixed "guest" credentials and no progress reporter. Nothing is
   * returned; success is the absence of an exception.
   */
  public void setResourceInfo(ObjectId serverId, 
                              ObjectId projectId, 
                              ObjectId resourceId, 
                              ResourceInfo updatedResInfo) throws Exception
  {
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    SetResourceInfoEvt evt = 
      new SetResourceInfoEvt(_module, 
                             serverId, 
                             projectId, 
                             resourceId, 
                             updatedResInfo, 
                             "guest", 
                             "guest", 
                             null);

    eSync.reset();
    eSync.addEventToPost(evt);
    eSync.addExpectedReplyEvent(new SetResourceInfoRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    
    eSync.go(0L, 17);

    SetResourceInfoRepEvt repEvt = (SetResourceInfoRepEvt)eSync.getReplyEvent();
    // Unlike most methods here, a missing reply is turned into a NullPointerException with a
    // message before the exception field is read.
    if (repEvt == null) throw new NullPointerException("FBHelper::setResourceInfo: repEvt = null!");
    if (repEvt._exception != null) 
    {
      // The message is printed before the rethrow so the failure is logged even if a caller
      // swallows it.
      System.out.println("FBHelper::setResourceInfo: repEvt contains unhandled exceptions!");
      throw repEvt._exception;
    }
  }
  
  /**
   * Takes no server or project id: the request asks only for the local root's info. A reply
   * without an info fails with NullPointerException instead of returning null.
   */
  public ResourceInfo getLocalInfo() throws Exception
  {
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    eSync.reset();
    eSync.addEventToPost(new GetLocalInfoEvt(_module));
    eSync.addExpectedReplyEvent(new GetLocalInfoRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    GetLocalInfoRepEvt repEvt = (GetLocalInfoRepEvt)eSync.getReplyEvent();
    if (repEvt._exception != null) throw repEvt._exception;
    if (repEvt._resourceInfo == null) throw new NullPointerException("repEvt._resourceInfo");
    // Each successful call replaces the cached local root info that getParentResourceInfos relies
    // on.
    _localRootResourceInfo = repEvt._resourceInfo;
    return repEvt._resourceInfo;
  }

  /**
   * A home folder whose info cannot be fetched is logged and skipped, so the list can be shorter
   * than the helper's list, or empty.
   */
  public List<ResourceInfo> getHomeFolders()
  {
    ArrayList<ResourceInfo> result = new ArrayList<ResourceInfo>();
    // One getResourceInfo round trip is made per home folder, one after another, so the time taken
    // grows with the number of folders the helper lists.
    for (HomeFoldersHelper.HomeFolderInfo hfi : HomeFoldersHelper.getInstance().getHomeFolders())
    {
      try
      {
        // The project id is null and the fixed "guest" credentials are used for every folder,
        // whatever server it is on.
        result.add(getResourceInfo(hfi.serverId, null, hfi.folderId, "guest", "guest", null));
      }
      catch (Exception e)
      {
        System.out.println("error getting home folder RI for " + hfi);
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Returns null when posting or waiting for the reply fails, and rethrows as ResioXcp an
   * exception carried by the reply. The other methods here declared to throw ResioXcp split errors
   * the same way; changeDirectoryUserPassword just returns in the first case.
   */
  public SearchFilterInfo getSearchFilterInfo(ObjectId directoryId) throws ResioXcp
  {
      // Declared outside the try so the exception check below runs after the catch block, which is
      // why a reply's exception reaches the caller instead of being turned into null.
      GetSearchFilterInfoRepEvt repEvt;
      try{
          // Any exception from building, posting or reading the reply, including a
          // ClassCastException on a wrong reply type, is caught below and gives null.
          EventSynchronizer eSync = new EventSynchronizer(_core, _module);
          eSync.reset();
          eSync.addEventToPost(new GetSearchFilterInfoEvt(_module,directoryId));
          eSync.addExpectedReplyEvent(new GetSearchFilterInfoRepEvt());
          eSync.setNrExpectedReplies(1);
          eSync.setTimeout(-1);
          eSync.go(0L, 17);
          repEvt = (GetSearchFilterInfoRepEvt)eSync.getReplyEvent();
      }catch(Exception e){
          e.printStackTrace();
          return null;
      }
      // This throw sits outside the try on purpose: inside it, the catch would swallow the reply's
      // ResioXcp and return null.
      if (repEvt._exception != null) throw repEvt._exception;
      return repEvt._searchFilterInfo;
  }

  /**
   * Uses the caller's principal and secret, not "guest". The raw Vector from the reply is returned
   * as is.
   */
  public Vector getPlaces(String principalName, String secret, ProgressReporter progressReporter) throws Exception
  {
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    GetPlacesEvt evt = 
      new GetPlacesEvt(_module, principalName, secret, progressReporter);

    eSync.reset();
    eSync.addEventToPost(evt);
    eSync.addExpectedReplyEvent(new GetPlacesRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    
    eSync.go(0L, 17);
    
    GetPlacesRepEvt repEvt = (GetPlacesRepEvt)eSync.getReplyEvent();
    // Reported exceptions are ignored whenever the places vector is present, so a result is
    // returned even if some exceptions were reported.
    if (repEvt._places == null)
    {
      // only the first reported exception is rethrown
      if (repEvt._exceptions != null) throw (ResioXcp)repEvt._exceptions.elementAt(0);
      // Reached when the reply carries neither places nor exceptions, so the caller never receives
      // a null Vector.
      throw new NullPointerException("repEvt._places");
    }
    return repEvt._places;
  }
  
  /**
   * This reply reports errors in _xcp, not _exception. A reply with no error and no info returns
   * null.
   */
  public PlaceInfo getPlaceInfo(ServerInfo serverInfo, 
                                String userName, 
                                String secret, 
                                ProgressReporter progressReporter) throws Exception
  {
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    GetPlaceInfoEvt evt = new GetPlaceInfoEvt(_module, serverInfo, userName, secret, progressReporter);
    eSync.reset();
    eSync.addEventToPost(evt);
    eSync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    GetPlaceInfoRepEvt repEvent = (GetPlaceInfoRepEvt)eSync.getReplyEvent();
    if (repEvent._xcp != null) throw repEvent._xcp;
    return repEvent._placeInfo;
  }
  
  /**
   * Sends the request without an ACL helper.
   */
  public Vector getFolderTOC(ObjectId serverId, 
                             ObjectId folderId, 
                             String principalName, 
                             String secret, 
                             ProgressReporter progressReporter) throws Exception
  {
    return getFolderTOC(serverId, folderId, principalName, secret, progressReporter, null);
  }
  
  /**
   * The caller's credentials and reporter are passed to the event unchanged.
   */
  public Vector getFolderTOC(ObjectId serverId, 
                             ObjectId folderId, 
                             String principalName, 
                             String secret, 
                             ProgressReporter progressReporter,
                             ACLXcpHelper aclXcpHelper) throws Exception
  {
    GetFolderTOCEvt evt =
     new GetFolderTOCEvt(_module, serverId, folderId, principalName, secret, progressReporter);
   // The helper is attached as a transient property under "acl.xcp.helper" only when one is given;
   // the five-argument overload passes null.
   if (aclXcpHelper != null) evt.putTrans("acl.xcp.helper", aclXcpHelper);  
    // The helper must be attached before addEventToPost, since the event is handed over as it
    // stands at that point.
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    eSync.reset();
    eSync.addEventToPost(evt);
    eSync.addExpectedReplyEvent(new GetFolderTOCRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    GetFolderTOCRepEvt repEvt = (GetFolderTOCRepEvt)eSync.getReplyEvent();
    if (repEvt._exception != null) throw repEvt._exception;
    // An empty folder should come back as an empty Vector; only a missing TOC is treated as an
    // error here.
    if (repEvt._folderTOC == null) throw new NullPointerException("FolderFetcher::getFolderTOC:folderTOC");
    return repEvt._folderTOC;
  }
  
  /**
   * Convenience form for a plain delete, with no reference, text or ACL helper.
   */
  public void removeResource(ObjectId serverId, 
                          ObjectId projectId, 
                          ObjectId resourceId, 
                          String principalName, 
                          String secret, 
                         ProgressReporter progressReporter) throws Exception
  {
      // Passes null for the reference, its text and the ACL helper.
      removeResource(serverId, projectId, resourceId,principalName,  secret ,progressReporter,null, null);
  }
  /**
   * For deletes that carry a reference and its text but need no ACL helper.
   */
  public void removeResource(ObjectId serverId, 
                             ObjectId projectId, 
                             ObjectId resourceId, 
                             String principalName, 
                             String secret, 
                             ProgressReporter progressReporter,
                             ResourceReference ref,
                             String refText  ) throws Exception
  {
      // Passes null for the ACL helper.
      removeResource(serverId, projectId, resourceId,principalName,  secret, progressReporter,ref,refText,null);
  }
  /**
   * The full form that every other removeResource overload ends in. Returns normally only when the
   * reply holds no exception.
   */
  public void removeResource(ObjectId serverId, 
                             ObjectId projectId, 
                             ObjectId resourceId, 
                             String principalName, 
                             String secret, 
                             ProgressReporter progressReporter,
                             ResourceReference ref, 
                             String refText,
                             ACLXcpHelper aclXcpHelper) throws Exception
  { 
    RemoveResourceEvt evt = new RemoveResourceEvt(_module, serverId, projectId, resourceId, principalName, secret, progressReporter, ref,refText );
    // Same transient "acl.xcp.helper" key used by getFolderTOC and the ACL methods, attached only
    // when a helper is given.
    if (aclXcpHelper != null) evt.putTrans("acl.xcp.helper", aclXcpHelper);  
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    eSync.reset();
    eSync.addEventToPost(evt);
    eSync.addExpectedReplyEvent(new RemoveResourceRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    RemoveResourceRepEvt repEvt = (RemoveResourceRepEvt)eSync.getReplyEvent();
    // Each removal logs the reply and whether it carried an exception, on both the success and
    // failure paths.
    System.out.println("FolderFetcher: Got reply event " + repEvt);
    if (repEvt._exception != null) 
    {
      System.out.println("FolderFetcher: And it contains an exception: " + repEvt._exception);
      throw repEvt._exception;
    }
    System.out.println("FolderFetcher: And it contains NO exceptions.");

    
  }
  
  /**
   * Uses the caller's credentials and reporter. getHomeFolders and openResource(String) call this
   * with "guest" and a null project id.
   */
  public ResourceInfo getResourceInfo(ObjectId serverId, 
                                      ObjectId projectId, 
                                      ObjectId resourceId, 
                                      String principalName, 
                                      String secret, 
                                      ProgressReporter progressReporter) throws Exception
  {
    GetResourceInfoEvt evt = 
      new GetResourceInfoEvt(_module, serverId, projectId, resourceId, principalName, secret, progressReporter);
    
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    eSync.reset();
    eSync.addEventToPost(evt);
    eSync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    
    GetResourceInfoRepEvt repEvt = (GetResourceInfoRepEvt)eSync.getReplyEvent();
    if (repEvt._exception != null) throw repEvt._exception;
    // A reply with neither an exception nor an info becomes a NullPointerException, so callers may
    // dereference the result directly.
    if (repEvt._resourceInfo == null) throw new NullPointerException("resourceInfo");
    return repEvt._resourceInfo;
  }
  
  /**
   * Returns the reply's Vector itself, trimmed for the local server, after a request made with the
   * fixed "guest" credentials.
   */
  public Vector getParentResourceInfos(ObjectId serverId, 
                                       ObjectId projectId, 
                                       ObjectId resourceId) throws Exception
  {
    Vector folderPath = new Vector();
    
    // The local root info is loaded on first use; getLocalInfo caches it. It supplies the local
    // server id compared below.
    if (_localRootResourceInfo == null)
    {
      getLocalInfo();
    }
    // Reading the id here requires the cached info to be non-null, which the load step above
    // ensures.
    ObjectId localRootObjectId = _localRootResourceInfo.getResourceId();
    
    GetResourceInfoPathToResourceEvt eventToPost = new GetResourceInfoPathToResourceEvt(_module,
                                                                                        serverId,
                                                                                        projectId,
                                                                                        resourceId,
                                                                                        "guest",
                                                                                        "guest");
    
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    eSync.addEventToPost(eventToPost);
    eSync.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    
    GetResourceInfoPathToResourceRepEvt repEvt = (GetResourceInfoPathToResourceRepEvt)eSync.getReplyEvent();
    if (repEvt._exception != null) throw repEvt._exception;
    
    // For example a local path [folderB, folderA, localRoot] comes back as [folderB, folderA]. An
    // empty path from the local server makes removeElementAt(-1) throw
    // ArrayIndexOutOfBoundsException.
    if (serverId.equals(_localRootResourceInfo.getCachedServerId()))
    {
      //on the local server the last element of the path is the local root folder; drop it
      repEvt._folderPath.removeElementAt(repEvt._folderPath.size()-1);
    }
    // Paths from any other server are returned as received.
    return repEvt._folderPath;
  }
  
  /**
   * Any failure, including a missing reply, is printed and gives null.
   */
  public Component getResourceViewerComponent(ResourceInfo resInfo)
  {
  	try {	
  		// This event is filled through public fields after construction, not through constructor
  		// arguments.
  		ShowResourceInComponent_SID_PID_ResInfoEvt evt = new ShowResourceInComponent_SID_PID_ResInfoEvt(_module);
  		// Server and project come from the cached ids inside the info, so both must be set on
  		// resInfo beforehand.
  		evt.serverId = resInfo.getCachedServerId();
  		evt.projectId = resInfo.getCachedProjectId();
  		evt.resInfo = resInfo;
  		EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    	eSync.reset();
    	eSync.addEventToPost(evt);
    	// The viewer replies with ResourceCompShownEvt, whose component field is the result.
    	eSync.addExpectedReplyEvent(new ResourceCompShownEvt());
    	eSync.setNrExpectedReplies(1);
    	eSync.setTimeout(-1);
    	eSync.go(0L, 17);
    	ResourceCompShownEvt repEvt = (ResourceCompShownEvt)eSync.getReplyEvent();
    	// A null component in the reply is returned as null, the same as a failure.
    	return repEvt.component;
  	} catch (Exception e) { e.printStackTrace(); }
  	return null;  
  }
  
  /**
   * Any failure, including a missing reply, is printed and gives null.
   */
  public Component getResourceViewerComponent(URL url, MIMEType mt)
  {
  	try {	
  		ShowResourceInComponent_URL_MIMETypeEvt evt = new ShowResourceInComponent_URL_MIMETypeEvt(_module);
  		// Both values are stored on the event as given; no check is made that they are non-null.
  		evt.url = url;
  		evt.mt = mt;
  		EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    	eSync.reset();
    	eSync.addEventToPost(evt);
    	eSync.addExpectedReplyEvent(new ResourceCompShownEvt());
    	eSync.setNrExpectedReplies(1);
    	eSync.setTimeout(-1);
    	eSync.go(0L, 17);
    	ResourceCompShownEvt repEvt = (ResourceCompShownEvt)eSync.getReplyEvent();
    	return repEvt.component;
  	} catch (Exception e) { e.printStackTrace(); }
  	return null;  
  }
  
  /**
   * Posts with the fixed "guest" credentials and no progress reporter, using the event constructor
   * without view hints. The reader is returned as the reply holds it.
   */
  public ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws Exception
  {
    GetResourceReaderEvt getEvt = new GetResourceReaderEvt(_module, 
                                                           serverId, 
                                                           projectId, 
                                                           resourceId, 
                                                           "guest", 
                                                           "guest", 
                                                           null);
                                                   
    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    eSync.reset();
    eSync.addEventToPost(getEvt);
    eSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt)eSync.getReplyEvent();
    if (repEvt._exception != null) throw repEvt._exception;
    
    return repEvt._resourceReader;
  }
  
  /**
   * resolveAlias is passed to the server unchanged. The returned Vector comes from the reply as
   * is, after a request made with the fixed "guest" credentials.
   */
  public Vector getFolderPath(ObjectId serverId, 
                              ObjectId projectId, 
                              ObjectId folderId,
                              boolean resolveAlias) throws Exception
  {
     EventSynchronizer eSync = new EventSynchronizer(_core, _module);
     eSync.addEventToPost(new GetFolderPathToResourceEvt(_module, serverId, projectId, folderId, "guest", "guest", resolveAlias));
     eSync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
     eSync.setNrExpectedReplies(1);
     eSync.setTimeout(-1);
     eSync.go(0L, 17);
     GetFolderPathToResourceRepEvt repEvt = (GetFolderPathToResourceRepEvt)eSync.getReplyEvent();
     if (repEvt._exception != null) throw repEvt._exception;
     return repEvt._folderPath;
  }
  
  /**
   * Wraps getFolderPath for callers that cannot handle exceptions; the failure is only printed.
   */
  public Vector getFolderPathNoXcp(ObjectId serverId, ObjectId projectId, ObjectId resourceId, boolean resolveAlias )
  {
    try {
        return getFolderPath(serverId,projectId,resourceId,resolveAlias);
    }catch(Exception e) {
        e.printStackTrace();
    }
    // On failure the result is an empty Vector, never null.
    return new Vector();
  }
  
  /**
   * Turns the knowledge model path of a resource into a single string. It never throws; every
   * failure path leaves the empty starting value.
   */
  public String getKnowledgeModelPathStr(ObjectId serverId, 
                                         ObjectId projectId, 
                                         ObjectId resourceId,
                                         boolean resolveAlias){
      // Starts empty so every failure path, and a path of one element or none, returns "" rather
      // than null.
      String ret="";
      try{
        EventSynchronizer eSync = new EventSynchronizer(_core, _module);
        eSync.addEventToPost(new GetKnowledgeModelPathToResourceEvt(_module, serverId, projectId, resourceId, "guest", "guest", resolveAlias));
        eSync.addExpectedReplyEvent(new GetKnowledgeModelPathToResourceRepEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        GetKnowledgeModelPathToResourceRepEvt repEvt = (GetKnowledgeModelPathToResourceRepEvt)eSync.getReplyEvent();
        if (repEvt._exception == null){
            // Starts at size-2, so the last path element is left out, and the rest is printed in
            // reverse with ":" after each part. For example, [x, y, z] gives "y:x:". With fewer
            // than two elements, or on any error, the result is "".
            for (int i=repEvt._kmPath.size()-2;i>=0;i--){
                ret+=repEvt._kmPath.elementAt(i);
                ret+=":";
            }
        }else{
            // An error carried by the reply is only printed and the empty string is returned.
            repEvt._exception.printStackTrace();
        }
      }catch(Exception e) {
        e.printStackTrace();
      }
          
      return ret;
  }
  
  /**
   * Fetches a reader with the fixed "guest" credentials and reads the resource at once, so the
   * result is a whole resource, not a reader.
   */
  public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws Exception
  {
    GetResourceReaderEvt getEvt = new GetResourceReaderEvt(_module, 
                                                           serverId, 
                                                           projectId, 
                                                           resourceId, 
                                                           "guest", 
                                                           "guest", 
                                                           null);

    EventSynchronizer eSync = new EventSynchronizer(_core, _module);
    eSync.addEventToPost(getEvt);
    eSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt)eSync.getReplyEvent();
    if (repEvt._exception != null) throw repEvt._exception;

    // The resource is read through the reader and cast, so a resource that is not an AliasResource
    // fails with ClassCastException.
    return (AliasResource)repEvt._resourceReader.readResource();
  }
  
  /**
   * Reads a folder's ACL with "guest" credentials. Failure to post or wait returns null; an error
   * in the reply is rethrown.
   */
  public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId aclProject, ProgressReporter progRep) throws ResioXcp
  {
      GetProjectAclInfoRepEvt repEvt;
      try{
        GetProjectAclInfoEvt getEvt = new GetProjectAclInfoEvt(_module, serverId, aclProject, "guest", "guest", progRep);
        // Only the folder's administrators may read its access list: the user is asked who signs in.
        getEvt.putTrans("acl.xcp.helper", new ACLXcpHelper(_i18N.getString("administerFolder")));
        EventSynchronizer eSync = new EventSynchronizer(_core, _module);
        eSync.addEventToPost(getEvt);
        eSync.addExpectedReplyEvent(new GetProjectAclInfoRepEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        repEvt = (GetProjectAclInfoRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return null;
      }   
      if (repEvt._exception != null) throw repEvt._exception;
      
      return repEvt._projectAclInfo;
  }
  
  /**
   * Writes an ACL with "guest" credentials and the same administer-folder helper as the read. A
   * failure to post or wait only prints and returns, so the caller cannot tell it from success.
   */
  public void setProjectAclInfo(ObjectId serverId, ObjectId folderId, ProjectAclInfo projectAclInfo, ProgressReporter progRep) throws ResioXcp
  {
      SetProjectAclInfoRepEvt repEvt;
      try{
        SetProjectAclInfoEvt setEvt = new SetProjectAclInfoEvt(_module, serverId, folderId, projectAclInfo, "guest", "guest", progRep);
        // Attached as a transient property before the event is posted, so the handler can read it
        // while serving the request.
        setEvt.putTrans("acl.xcp.helper", new ACLXcpHelper(_i18N.getString("administerFolder")));

        EventSynchronizer eSync = new EventSynchronizer(_core, _module);
        eSync.addEventToPost(setEvt);
        eSync.addExpectedReplyEvent(new SetProjectAclInfoRepEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        repEvt = (SetProjectAclInfoRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return;
      }
      if (repEvt._exception != null) throw repEvt._exception;
  }

  /**
   * Shortest form, for a qualified user name with no site setting.
   */
  public Principal authenticateUser(ObjectId serverId, String userName, String credentials, ProgressReporter progRep) throws ResioXcp
  {
      // Defaults isQualified to true.
      return authenticateUser(serverId,userName,credentials,progRep,true);
  }
  /**
   * For callers that choose whether the user name is qualified but do not set sites.
   */
  public Principal authenticateUser(ObjectId serverId, String userName, String credentials, ProgressReporter progRep, boolean isQualified) throws ResioXcp
  {
      // Defaults setSites to false.
      return authenticateUser(serverId,userName,credentials,progRep,isQualified,false);
  }
  
  /**
   * Full form: the caller's user name and credentials are sent unchanged with both flags. Returns
   * the principal from the reply, which the code does not check for null.
   */
  public Principal authenticateUser(ObjectId serverId, String userName, String credentials, ProgressReporter progRep, boolean isQualified, boolean setSites) throws ResioXcp
  {
      AuthenticateUserRepEvt repEvt;
      try{
        AuthenticateUserEvt getEvt = new AuthenticateUserEvt(_module, 
                                                             serverId, 
                                                             userName, 
                                                             credentials,
                                                             progRep,
                                                             isQualified,
                                                             setSites);
                                                               
                                                              
        EventSynchronizer eSync = new EventSynchronizer(_core, _module);
        eSync.addEventToPost(getEvt);
        eSync.addExpectedReplyEvent(new AuthenticateUserRepEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        repEvt = (AuthenticateUserRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return null;
      }   
      if (repEvt._exception != null) throw repEvt._exception;
      
      return repEvt._principal;
  }
  
  /**
   * All seven user fields are passed to the server unchanged. Returns the principal the reply
   * holds, or null when posting or waiting fails.
   */
  public Principal modifyDirectoryUser(ObjectId serverId, 
                                      String userName, 
                                      String oldSecret, 
                                      String newSecret, 
                                      String firstName, 
                                      String lastName, 
                                      String email, 
                                      ProgressReporter progRep) throws ResioXcp
  {
      ModifyDirectoryUserRepEvt repEvt;
      try{
        ModifyDirectoryUserEvt getEvt = new ModifyDirectoryUserEvt(_module, 
                                                               serverId, 
                                                               userName, 
                                                               oldSecret,
                                                               newSecret, 
                                                               firstName, 
                                                               lastName, 
                                                               email, 
                                                               progRep);

        EventSynchronizer eSync = new EventSynchronizer(_core, _module);
        eSync.addEventToPost(getEvt);
        eSync.addExpectedReplyEvent(new ModifyDirectoryUserRepEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        repEvt = (ModifyDirectoryUserRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return null;
      }   
      if (repEvt._exception != null) throw repEvt._exception;
      
      return repEvt._principal;
  }
  
  /**
   * The only ResioXcp method with no result: a failure to post or wait is printed and the method
   * returns normally.
   */
  public void changeDirectoryUserPassword(ObjectId serverId, 
                                          String userName, 
                                          String oldSecret, 
                                          String newSecret, 
                                          ProgressReporter progRep) throws ResioXcp
  {
      ChangeDirectoryUserPasswordRepEvt repEvt;
      try{
        ChangeDirectoryUserPasswordEvt getEvt = 
          new ChangeDirectoryUserPasswordEvt(_module, 
                                             serverId, 
                                             userName, 
                                             oldSecret,
                                             newSecret, 
                                             progRep);
                                                               
                                                              
        EventSynchronizer eSync = new EventSynchronizer(_core, _module);
        eSync.addEventToPost(getEvt);
        eSync.addExpectedReplyEvent(new ChangeDirectoryUserPasswordRepEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        repEvt = 
          (ChangeDirectoryUserPasswordRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return;
      }   
      if (repEvt._exception != null) throw repEvt._exception;
  }
  
  /**
   * Looks up one principal by name using the fixed "guest" credentials rather than the caller's.
   */
  public Principal getPrincipal(ObjectId serverId, String userName, ProgressReporter progRep) throws ResioXcp
  {
      GetPrincipalRepEvt repEvt;
      try{
        GetPrincipalEvt getEvt = new GetPrincipalEvt(_module, 
                                                               serverId, 
                                                               userName, 
                                                               "guest",
                                                               "guest", 
                                                               progRep);
                                                               

        EventSynchronizer eSync = new EventSynchronizer(_core, _module);
        eSync.addEventToPost(getEvt);
        eSync.addExpectedReplyEvent(new GetPrincipalRepEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        repEvt = (GetPrincipalRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return null;
      }   
      if (repEvt._exception != null) throw repEvt._exception;

      return repEvt._principal;
  }

  /**
   * Runs a directory search with the given filter and "guest" credentials. The Enumeration is
   * returned as the reply holds it.
   */
  public Enumeration getPrincipals(ObjectId serverId, SearchFilter sFilter, ProgressReporter progRep) throws ResioXcp
  {
      GetPrincipalsRepEvt repEvt;
      try{ 
        GetPrincipalsEvt getEvt = new GetPrincipalsEvt(_module, 
                                                       serverId, 
                                                       sFilter, 
                                                       "guest",
                                                       "guest", 
                                                       progRep);
                                                               

        // This request always carries a helper built from the localized "accessUserDirectory"
        // text.
        getEvt.putTrans("acl.xcp.helper", new ACLXcpHelper(_i18N.getString("accessUserDirectory")));
        
        EventSynchronizer eSync = new EventSynchronizer(_core, _module);
        eSync.addEventToPost(getEvt);
        eSync.addExpectedReplyEvent(new GetPrincipalsRepEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        repEvt = (GetPrincipalsRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return null;
      }   
      if (repEvt._exception != null) throw repEvt._exception;

      return repEvt._enumeration;
  }
  
  /**
   * Sends the given ACL info with the request and no progress reporter. Returns null when posting
   * or waiting fails.
   */
  public EffectivePermissions getEffectivePermissions(ObjectId serverId, 
                                                      ObjectId resourceId, 
                                                      ProjectAclInfo projAclInfo) throws ResioXcp
  {
      GetEffectivePermissionsRepEvt repEvt;
      try{
      GetEffectivePermissionsEvt getEvt = new GetEffectivePermissionsEvt(_module, 
                                                                         serverId, 
                                                                         resourceId, 
                                                                         projAclInfo,
                                                                         "guest", 
                                                                         "guest",
                                                                         null);
      EventSynchronizer eSync = new EventSynchronizer(_core, _module);
      eSync.addEventToPost(getEvt);
      eSync.addExpectedReplyEvent(new GetEffectivePermissionsRepEvt());
      eSync.setNrExpectedReplies(1);
      eSync.setTimeout(-1);
      eSync.go(0L, 17);
      repEvt = (GetEffectivePermissionsRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return null;
      }   
      if (repEvt._exception != null) throw repEvt._exception;
      return repEvt._effectivePermissions;
  }
  
  /**
   * Same shape as getEffectivePermissions but posts the new-folder variant of the request.
   */
  public EffectivePermissions getEffectivePermissionsForNewFolder(ObjectId serverId, 
                                                                  ObjectId resourceId, 
                                                                  ProjectAclInfo projAclInfo) throws ResioXcp
  {
      GetEffectivePermissionsForNewFolderRepEvt repEvt;
      try{
      GetEffectivePermissionsForNewFolderEvt getEvt = 
        new GetEffectivePermissionsForNewFolderEvt(_module, 
                                                   serverId, 
                                                   resourceId, 
                                                   projAclInfo,
                                                   "guest", 
                                                   "guest",
                                                   null);
      EventSynchronizer eSync = new EventSynchronizer(_core, _module);
      eSync.addEventToPost(getEvt);
      eSync.addExpectedReplyEvent(new GetEffectivePermissionsForNewFolderRepEvt());
      eSync.setNrExpectedReplies(1);
      eSync.setTimeout(-1);
      eSync.go(0L, 17);
      repEvt = 
        (GetEffectivePermissionsForNewFolderRepEvt)eSync.getReplyEvent();
      }catch(Exception e) {
          e.printStackTrace();
          return null;
      }   
      if (repEvt._exception != null) throw repEvt._exception;
      return repEvt._effectivePermissions;
  }
  
  /**
   * Same as the two-argument form with no trailing separator.
   */
  public static String getRIPathStr(Vector vctRIsAndPlaces)
  {
    return getRIPathStr(vctRIsAndPlaces, false);
  }
  
  /**
   * Input is ordered leaf first. Elements that are neither ResourceInfo nor PlaceInfo are skipped.
   */
  public static String getRIPathStr(Vector vctRIsAndPlaces, boolean trailingSep)
  {
    boolean containsPlaceInfo = false;
    // Sized to the input, since each element adds at most one name.
    Vector names = new Vector(vctRIsAndPlaces.size());
    Iterator iter = vctRIsAndPlaces.iterator();
    while(iter.hasNext()) 
    {
      Object obj = iter.next();
      if (obj instanceof ResourceInfo) 
      {
        ResourceInfo ri = (ResourceInfo)obj;
        names.add(ri.getResourceName());
      } 
      else if (obj instanceof PlaceInfo) 
      {
        // A place contributes its server name rather than a resource name.
        names.add(((PlaceInfo)obj).getServerInfoRef().getServerName());
        containsPlaceInfo = true;
      }
    }
    
    // With a place present, its server name is expected to sit at the root end of the input, so no
    // extra label is added.
    if(!containsPlaceInfo)
    { 
      // Without any PlaceInfo, the localized "myCmaps" label is appended. It becomes the root and
      // is printed first.
      names.add(_i18N.getString("myCmaps"));
    }
    
    // For example [ResourceInfo "b", ResourceInfo "a"] with '/' as separator becomes ["b","a",
    // myCmaps label] and prints as "<myCmaps>//a/b".
    return getFolderPathStr(names, trailingSep);
  }
  
  /**
   * Same as the two-argument form with no trailing separator.
   */
  public static String getFolderPathStr(Vector vctRIs)
  {
    return getFolderPathStr(vctRIs, false);
  }
  

  /**
   * The separator is the platform's File.separator, so the text differs between systems.
   */
  public static String getFolderPathStr(Vector vctRIs, boolean trailingSep)
  {
    String folderPathStr = "";
    // Names are ordered leaf first and printed from the end. The first name printed gets a doubled
    // separator. With '/' as separator, ["b","a","root"] gives "root//a/b", or "root//a/b/" with
    // trailingSep. A single ["root"] gives "root", or "root//".
    for (int i = vctRIs.size()-1; i >= 0; i--)
    {
      // Each element is cast to String, so a Vector holding anything else fails with
      // ClassCastException.
      folderPathStr += (String)vctRIs.elementAt(i);
      // A separator follows every printed name except the last one, unless trailingSep asks for
      // one there too.
      if(trailingSep || (i-1)>=0) 
      {
          folderPathStr += File.separator;
          if(i==(vctRIs.size()-1)) folderPathStr += File.separator; 
      }
    }

    return folderPathStr;
  }
  
  
  /**
   * Returns the text after the first "rid=" up to the first "?", "/" or "&", or to the end. For
   * example "...?rid=ABC&x=1" gives "ABC". Without "rid=" the result is null; with "rid=" at the
   * very end it is "".
   */
  private String extractResourceId(String url)
  {
      int findIdx = url.indexOf("rid="); 
      if(findIdx>=0) findIdx += "rid=".length();
      
      // After the length is added a found key gives at least 4, so this only catches the not-found
      // case of -1.
      if(findIdx<=0) return null;
      
      String sub = url.substring(findIdx);
      int sepIdx = sub.indexOf("?");
      int sepIdx2 = sub.indexOf("/");
      int sepIdx3 = sub.indexOf("&");
      // A missing separator is mapped to MAX_VALUE so it never wins the minimum below.
      if(sepIdx<0) sepIdx = Integer.MAX_VALUE;
      if(sepIdx2<0) sepIdx2 = Integer.MAX_VALUE;
      if(sepIdx3<0) sepIdx3 = Integer.MAX_VALUE;
      int idx = Math.min(sepIdx, sepIdx2);
      idx = Math.min(idx, sepIdx3);
      // No separator at all means the id runs to the end of the string.
      if(idx == Integer.MAX_VALUE) return sub;
      
      sub = sub.substring(0,idx);
      return sub;
  }
  
  /**
   * Asks the host's web server for the server's port, falls back to 4447, then pings "normal",
   * "ssl" and "pki" in turn. Returns the server id from the first reply with entries and marks
   * that server preferred in the ServerManager cache; returns null when every ping fails or one
   * reply is empty.
   */
  public ObjectId getServerIdByPing( URL urlObj) throws MalformedURLException, UnknownHostException
  {
      String funcname = "FF::getServerIdByPing: ";
      HttpURLConnection conn = null;
      
      // Only the host and port of the given URL are used; its path and query are ignored.
      String hostName = urlObj.getHost();
      int port = urlObj.getPort();
      // URL.getPort() returns -1 when the URL has no explicit port, so that case, and any port
      // below 80, becomes 80.
      if (port < 80) port = 80;
    
      final String CMAP_PORT_EXT_COMP = "CmapServerPortNumber";
      final String GET_PORT_OFFSET = "/?getport=";
      // The request path and the response header share the name "CmapServerPortNumber": the query
      // asks for it and getHeaderFieldInt reads it back.
      String getPortOffset = GET_PORT_OFFSET+CMAP_PORT_EXT_COMP;

      int rv=0;
      // Stays 0 when no 2xx response arrives or the request throws. getHeaderFieldInt gives -1
      // when the header is missing or not an integer. Any value not above 0 leads to the fallback
      // port below.
      int cmapServerPort=0;
      String srurl=null;
     
      try
      {
          // The probe always uses http and goes to the web port taken from the URL, not to the
          // CmapServer port.
          srurl = "http://" + hostName + ":" + port + getPortOffset;
          URL obj = new URL(srurl);
          conn = (HttpURLConnection)obj.openConnection();
          
          //process the response
          rv = conn.getResponseCode();
          
          // Any 2xx status counts as success; a redirect or error status leaves the port at 0.
          if((rv >= 200)&&(rv < 300)) //ok
          {
              cmapServerPort = conn.getHeaderFieldInt(CMAP_PORT_EXT_COMP,-1);
          }
      
      }catch(Exception e){
          e.printStackTrace();
      }finally{
          // Disconnects on every path, including when the request threw.
          if (conn != null) conn.disconnect();
      }

      
      if (cmapServerPort>0) {         
          System.out.println(funcname+"Succeeded in obtaining cmapServerPort "+ cmapServerPort + " via URL "+srurl);
      }else{
          System.out.println(funcname+"Failed to obtain cmapServerPort via URL "+srurl + "  return value was "+cmapServerPort);
          // Only the log text depends on which value was seen; the fallback that follows is the
          // same for all.
          switch(cmapServerPort){
          case 0:
              System.out.println(funcname+"This CmapServer probably doesn't support that protocol.");
              break;
          case -1:
              System.out.println(funcname+"The CmapServer probably supports the protocol, so I don't know why it didn't send the port number.");
              break;    
          default:
              System.out.println(funcname+"Not sure why it failed; not sure why cmapServerPort == "+cmapServerPort);
              break;
          }
          // Fallback port tried when the web server reported none. getServerId rejects a cached
          // entry that holds this same number.
          cmapServerPort = 4447;
          System.out.println(funcname+"We will \"guess\" that maybe the cmapserver port number is "+cmapServerPort+" and see if we can Ping it.");
      }
      
      //now attempt to ping the server
      
        System.out.println(funcname+"Attempting to obtain ServerInfo using sendPing to host "+hostName + " on cmapServerPort " + cmapServerPort);
        // The order matters: the first protocol that yields a non-null reply decides the result.
        Vector vctProtocols = new Vector();
        vctProtocols.addElement("normal");
        vctProtocols.addElement("ssl");
        vctProtocols.addElement("pki");
        // Protocols are tried in this order. A null reply moves on to the next protocol, a
        // non-empty reply returns at once, and an empty reply stops the search for all protocols.
        for (int protIdx = 0;protIdx < vctProtocols.size(); protIdx++)
        { 	
        	String protocol = (String)vctProtocols.elementAt(protIdx);
        	// Both the CmapServer port and the web port are passed, so the ping knows each of
        	// them.
        	HostConnectionInfo hci = new HostConnectionInfo(hostName, cmapServerPort, port, protocol);
        	
        	Object response = CmapPingClient.sendPing("cmapV3", 
                                                    hci, 
                                                    30000);
        	if(response==null)
	        {
	        	continue;   //try the next protocol
	        }
        	
	        // A non-null reply is taken to be a Vector of ServerInfo; any other type would fail
	        // the cast with ClassCastException, which is not caught here.
	        Vector vctServerInfo = (Vector)response;
       
        if(vctServerInfo.size()>0) 
        {
            // Only the first ServerInfo of the reply is used.
            ServerInfo si = (ServerInfo)vctServerInfo.elementAt(0);
            String serverId = si.getServerId();
            System.out.println(funcname+"sendPing succeeded to obtain ServerInfo from host "+hostName + " via cmapServerPort "+cmapServerPort);
            System.out.println(funcname+"serverId == "+serverId + " cmapServerPort == "+si.getPortNumber() + " webPortNumber == " + si.getWebserverPortNumber());
            
            //add or update this server in the cache and mark it as preferred
            try{

                ServerManager sMgr = ServerManager.getInstance();
                // Looks up the cache by the id the server reported, not by host name, so a server
                // reached under a new name still matches its entry.
                ServerInfo siCache = sMgr.getServerInfoById(serverId);
                // When the server is already cached, the cached object is kept and only its two
                // port numbers are refreshed from the ping. In both branches the entry is removed,
                // marked preferred and added back.
                if(siCache!=null) { 
                    {
                        // Ports are compared as numbers; only a port that differs is written and
                        // logged.
                        if(siCache.getPortNumber()!=si.getPortNumber())  
                        {
                            System.out.println(funcname+"siCached port number == "+ siCache.getPortNumber() + " but si port number == "+si.getPortNumber() + " so we will update the port number in the cache.");
                            siCache.setPortNumber(si.getPortNumber());
                        }
                        if(siCache.getWebserverPortNumber()!=si.getWebserverPortNumber())  
                        {
                            System.out.println(funcname+"siCached webserver port number == "+ siCache.getWebserverPortNumber() + " but si webserver port number == "+si.getWebserverPortNumber() + " so we will update the webserver port number in the cache.");
                            siCache.setWebserverPortNumber(si.getWebserverPortNumber());
                        }
                        // The cached object is removed, marked preferred and added again, so the
                        // preferred flag is set while the entry is out of the manager.
                        sMgr.removeServer(siCache);
                        siCache.setPreferred(true);
                        sMgr.addServer(siCache);
                    }

                }else{
                    // A server not yet cached is added as the object built from the ping reply,
                    // marked preferred.
                    sMgr.removeServer(si);
                    si.setPreferred(true);
                    sMgr.addServer(si);
                }
            
            }catch(Exception e){
                // A cache failure is printed only; the server id is still returned.
                e.printStackTrace();
            }
            
            // The string id from the ping reply becomes the ObjectId returned.
            ObjectId serverObjId = new ObjectId(serverId);
            return serverObjId;
        }else{
          System.out.println(funcname+"ERROR! Completely unexpected result; sendPing got a response from host "+hostName + " via cmapServerPort "+cmapServerPort + " but the Vector of ServerInfo records was empty!");
          Thread.dumpStack();
          // An empty reply stops the loop at once, so later protocols are not tried and null is
          // returned.
          break;
        }
                
      }//end for loop
      // Reached when all three protocols gave null or one gave an empty reply.
      System.out.println(funcname+"sendPing failed to obtain ServerInfo from host "+hostName + " via cmapServerPort "+cmapServerPort);
      
      return null;
  }
  
  /**
   * Tries a live ping first and the cached server list second. Never returns null: with both
   * failing it throws UnknownHostException.
   */
  public ObjectId getServerId(String url) throws MalformedURLException, UnknownHostException
  {
      String funcname = "FF::getServerId: ";
      URL urlObj = null;
      
      String prefix = "cmap:";
      
      String urlStr = url;
   
      // Only the scheme changes: "cmap:" plus the rest becomes "http:" plus the same rest, so
      // java.net.URL can parse it.
      if(urlStr.startsWith("cmap:"))
      {
          urlStr = "http:"+urlStr.substring(prefix.length());
      }
      // A string that is still not a valid URL fails here with MalformedURLException before any
      // network call.
      urlObj = new URL(urlStr);
      
      //first attempt to obtain the id by ping
      ObjectId serverId = getServerIdByPing(urlObj);
      
      if(serverId!=null)
      {
          return serverId;
      }
      
      //ping failed, now attempt a reverse lookup based on url string
      System.out.println(funcname+"Since getServerIdByPing failed, we will try reverse lookup in the ServerInfo cache for url String "+urlStr);
      ServerList sl = ServerList.getServerList();
      sl.waitTilStable(10);
      // The lookup is by the rewritten URL object, so a "cmap:" and an "http:" form of one address
      // find the same entry.
      ServerInfo si = sl.getServerInfo(urlObj);
      if(si!=null) {
          //reject a cached entry that still holds the default CmapServer port number
          if(si.getPortNumber()==4447) {
        	  // Same exception type and message as the not-found case, so callers cannot tell the
        	  // two apart.
        	  throw new UnknownHostException("Failed to find server id for url: "+urlStr);
          }
          return new ObjectId(si.getServerId());
      }
      else{ 
          throw new UnknownHostException("Failed to find server id for url: "+urlStr);
      }
      
      
  }
  
  /**
   * Opens the resource named by an absolute URL: extracts the rid, resolves the server, fetches
   * the name and shows the resource in a window with a progress dialog.
   */
  public void openResource(String absUrlToResource) throws MalformedURLException, UnknownHostException, ResourceIdNotFoundXcp,  Exception
  {
      String funcname = "FF::openResource: ";
      // The rid comes from the query text, so a URL without "rid=" fails at once with
      // ResourceIdNotFoundXcp, before any network call.
      String resourceId = extractResourceId(absUrlToResource);
      if(resourceId==null)
      {
          //debug
          System.out.println(funcname+"Failed to extract a resourceId string from url "+absUrlToResource);
          throw new ResourceIdNotFoundXcp();
      }else{  
          //debug
          System.out.println(funcname+"Extracted resourceId string "+resourceId+" from url "+absUrlToResource);
      }

      // The extracted string is used as is to build the id; no format check is made here.
      ObjectId rid = new ObjectId(resourceId);
      String username = "guest";
      String password = "guest";
      CoreWnd parentWindow = null;
      // Null here is passed on as the project id to both getResourceInfo and openResource.
      ObjectId folderId=null;
      ProgressReporter progressReporter = null;
      String viewHints = "";
      
      // The server id is looked up first by pinging the host, then in the cached server list.
      // Failure of both surfaces as UnknownHostException.
      ObjectId serverId = getServerId(absUrlToResource);
      
      System.out.println(funcname+"getServerId("+absUrlToResource+") returned "+serverId);

      // The name is fetched first because the progress and error messages of the window opener are
      // built from it.
      String resName = getResourceInfo(serverId,folderId,rid,username,password,progressReporter).getResourceName();
      
      // A false return, whatever its cause, reaches the caller as ResourceIdNotFoundXcp, after the
      // opener has already shown its own error.
      boolean rv = openResource(resName, serverId, folderId, rid, parentWindow);
      // The debug lines on both branches print the full set of arguments passed to openResource.
      if(!rv)
      {  //debug
      System.out.println(funcname+"openResource("+resName+","+serverId+","+folderId+","+rid+","+parentWindow+") returned false.");
          throw new ResourceIdNotFoundXcp();
      }
        else{ //debug 
      System.out.println(funcname+"openResource("+resName+","+serverId+","+folderId+","+rid+","+parentWindow+") returned true.");
        }
      
  }
  
  /**
   * Convenience form for callers holding a fetcher: returns true when the window was shown and
   * false on any failure.
   */
  public boolean openResource(String resName, ObjectId serverId, ObjectId projectId, ObjectId resourceId, CoreWnd parentWindow)
  {
      // The instance form always shows the progress dialog and uses this fetcher's core and
      // module.
      return openResource(  resName,   serverId,   projectId,  resourceId,   parentWindow,  true,   _core,  _module);
  }
  /**
   * Static so it can run without a fetcher instance. Returns true once the viewer reports the
   * window shown; every failure ends in false after it has been reported to the user or printed.
   */
  public static boolean openResource(String resName, ObjectId serverId, ObjectId projectId, ObjectId resourceId, CoreWnd parentWindow, boolean useProgressDialog, Core core, Module module)
  {
      // The resource name is the one substitution argument for both the loading message and the
      // error text.
      String[] args = {resName};
      CoreProgressDialog progressDialog=null;
      
      // The dialog is also the ProgressReporter for both the reader request and the show-window
      // request, so it is created before either is posted.
      if(useProgressDialog)
      {
          String openResourceTitle = _i18N.getString("openResource");
          String openResourceMessage = _i18N.getString("loadingResource",args);
          String openResourceTip = "";
          
          progressDialog = new CoreProgressDialog(openResourceTitle,openResourceMessage, openResourceTip, 1, parentWindow, false);
          // Shown before the reader request starts, so it can report progress from the first step.
          progressDialog.showDialog(PROGRESS_DIALOG_DELAY, true,1);
      }
      
      
      try
      {
        // Empty view hints go with the reader request; the show-window request below uses
        // "FolderFetcher".
        ResourceReader resReader = getResourceReader(serverId,projectId,resourceId,"",progressDialog, core, module);
        
        ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt(module);
        evt.resReader = resReader;
        evt.viewHints = "FolderFetcher";
        evt.progressReporter = progressDialog;

        EventSynchronizer eSync = new EventSynchronizer(core, module);
        eSync.addEventToPost(evt);
        eSync.addExpectedReplyEvent(new ResourceWndShownEvt());
        eSync.setNrExpectedReplies(1);
        eSync.setTimeout(-1);
        eSync.go(0L, 17);
        // Like the other requests here, this waits for the viewer's reply, so the method returns
        // only after the window is shown or has failed.
        ResourceWndShownEvt repEvt = (ResourceWndShownEvt)eSync.getReplyEvent();
        
        // The viewer's error is rethrown so the catch below reports it like a reader failure.
        if (repEvt._xcp != null) throw repEvt._xcp;
      }
      catch (Exception e) 
      {
        // Failures of the reader request and an _xcp carried by the reply both land here. With a
        // dialog the user sees the localized error; otherwise only the trace is printed. Anything
        // thrown by showException, including a confirmed cancel, is dropped, so this method
        // reports failure only by returning false.
        if(useProgressDialog)
        {
          if (progressDialog != null) progressDialog.dispose();
          
          String errorSubjectText = _i18N.getString("openResourceErrorTitle");
          String errorText = _i18N.getString("openResourceErrorText", args);

          // No Continue option is offered, and the not-found code 37 is not suppressed.
          try{showException(errorSubjectText,errorText,e,false,false,parentWindow);}catch(Exception ex){}
        }
        else {
          e.printStackTrace();         
        }
        
        return false;
      }

      // The dialog is disposed on both paths. The failure path disposes it before the error box
      // opens.
      if(useProgressDialog) 
      {
        if (progressDialog != null) progressDialog.dispose();
      }
      
      return true;
	}
  
  /**
   * Uses this instance's core and module; view hints and the dialog go to the reader request
   * unchanged.
   */
  public ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, ObjectId resourceId, String viewHints, CoreProgressDialog progressDialog)
  throws Exception
  {
      // Uses this fetcher's core and module.
      return getResourceReader( serverId, projectId, resourceId, viewHints, progressDialog, _core,  _module);
  }
  /**
   * The only reader request here that carries view hints and a progress dialog; it always uses the
   * "guest" credentials.
   */
  public static ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, ObjectId resourceId, String viewHints, CoreProgressDialog progressDialog, Core core, Module module)
  throws Exception
  {
    EventSynchronizer eSync = new EventSynchronizer(core, module);
    eSync.addEventToPost(new GetResourceReaderEvt(module, serverId, projectId, resourceId, viewHints, "guest", "guest", progressDialog));
    eSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
    eSync.setNrExpectedReplies(1);
    eSync.setTimeout(-1);
    eSync.go(0L, 17);
    
    GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt)eSync.getReplyEvent();
    
    // A missing reply is turned into a NullPointerException with a message rather than failing on
    // the field access.
    if (repEvt == null) throw new NullPointerException("FolderFetcher::getResourceReader:getResRep = null!");
    if (repEvt._exception != null) throw repEvt._exception;
    
    return repEvt._resourceReader;
  }
  
  /**
   * With a known server the result has the form
   * "<serverURL>/servlet/SBReadResourceServlet?rid=<resourceId>".
   */
  public static String getURLToResource(ObjectId serverId, ObjectId resourceId) {
    // An unknown server id gives an empty base URL, so the result is then the bare resource id.
    return getServerBaseURL(serverId) + resourceId;
  }
  
  public static String getServerBaseURL(ObjectId serverId) {
    String baseURL = "";
    // Looked up in the cached server list only; no network request is made.
    ServerInfo sInfo = ServerList.getServerList().getServerInfo(serverId);
    if(sInfo != null) {
      String sURL = sInfo.getServerURL();
      // The servlet path and the "rid=" parameter are the same ones that extractResourceId looks
      // for when reading a URL back.
      baseURL = sURL + "/servlet/SBReadResourceServlet?rid=";
    }
    return baseURL;
  }
  
  /**
   * Shows one error to the user with a localized message built from the exception type. Only the
   * cancel path throws; codes 37 (when suppressed) and 55 return without showing anything.
   */
  public static void showException( String errorSubject, String entrySpecificErrorText, Exception e, boolean giveContinueOption  , boolean suppressResourceNotFoundXcp, CoreWnd parentWindow )
  throws Exception
  {
      // A confirmed cancel travels as a plain Exception with the message "cancelSelected". It is
      // rethrown unchanged so it unwinds through every caller that routes its errors through this
      // method.
      if (e.getMessage() != null && e.getMessage().equals("cancelSelected")) {
          throw e;
      }
    // The caller's text comes first, on a line of its own, before the text chosen by exception
    // type.
    String errorMsg = entrySpecificErrorText + "\n";
    
    if (e instanceof ResioXcp) 
    {
      // Code 37 returns without a dialog only when suppressResourceNotFoundXcp is set, and code 55
      // always does. Every other ResioXcp gets its helper text appended to the message.
      ResioXcp ex = (ResioXcp)e;
      // 37: resource id not found
      if (suppressResourceNotFoundXcp && 
          ex.getCode() == 37)
      {
        return;
      }
      else
      {
          // 55: invalid user name or password
          if(ex.getCode()==55)
          {
              return;
          }
        // The helper turns the ResioXcp code into the message that follows the caller's text.
        errorMsg += ResioXcpHelper.getErrorMsg(ex);        
      }
    }
    else if (e instanceof GenericXcp && e.getCause() instanceof MalformedURLException) 
    {
      // Only a GenericXcp whose cause is a MalformedURLException gets the URL message. Any other
      // GenericXcp falls to the last branch, and its trace is printed.
      errorMsg += _i18N.getString("invalidURLInURLFile");
    }
    else 
    {
      e.printStackTrace();
      // Exceptions of any other type get a generic message, after their trace is printed for
      // diagnosis.
      errorMsg += _i18N.getString("unexpectedClientError");
    }
    
    String[] options = null;

    // The option order matters: the loop below treats index 1 as cancel, and with only "ok" there
    // is no index 1.
    if (giveContinueOption) {
      options = new String[2];
      options[0] = _i18N.getString("continue");
      options[1] = _i18N.getString("cancel");
    } else {
      options = new String[1];
      options[0] = _i18N.getString("ok");
    }

    // keep delayed progress dialogs from appearing while the option pane is showing
    CoreProgressDialog.setEnableDelayedDialogs(false);

    int response = 0;
    // The finally block turns delayed dialogs back on even when the cancel exception leaves the
    // loop.
    try {
      // Choosing the second option, which exists only when giveContinueOption is set, opens a
      // yes/no confirmation. Yes throws "cancelSelected"; No shows the original message again. Any
      // other answer ends the loop.
      while (true) {
        // The first option is the default, so Continue or OK is preselected.
        response = CoreOptionPane.showMessage(parentWindow, errorSubject, errorMsg, options, options[0]);
        if (response != 1) break;
        String[] conf_options = new String[2];
        conf_options[0] = _i18N.getString("yes");
        conf_options[1] = _i18N.getString("no");
        response = CoreOptionPane.showMessage(parentWindow, 
                                              _i18N.getString("cancelConfirmTitle"),
                                              _i18N.getString("cancelConfirmTxt"), 
                                              conf_options, 
                                              conf_options[1]);
        // "No", the default, falls back into the loop and shows the original message again.
        if (response == 0) throw new Exception("cancelSelected");
      }
    }
    finally{CoreProgressDialog.setEnableDelayedDialogs(true);}
  }
  
  /**
   * Static so the static helpers can build localized text; every key used in this class is read
   * from this one bundle.
   */
  private static I18N _i18N = new I18N("nlk.util.encodings.FolderFetcher");
  
  private Core _core;
  private Module _module;
  /**
   * Null until getLocalInfo succeeds; after that each later successful getLocalInfo call
   * overwrites it.
   */
  private ResourceInfo _localRootResourceInfo = null;
  
  private static String _classname = "FolderFetcher::";
  private static String _funcname;
  
}
