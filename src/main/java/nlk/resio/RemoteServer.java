/*
 * Builds a server front end from configuration settings and hands every request to a PrivServer
 * created in the constructor. The constructor checks that a web server port and a server address
 * are configured, then builds the servlet base URL that PrivServer receives along with the
 * settings. Startup is split across three calls: startProjectManager initializes ProjectManager
 * from the same settings, createHomeFoldersDirectory registers, creates or adopts the home folders
 * directory through ProjectManager lookups, and startServer starts PrivServer. Most request
 * methods accept a session id, user and password but pass only resource arguments on to
 * PrivServer.
 */
package nlk.resio;

import edu.uwf.utils.Exiting;

import java.io.File;
import java.util.Vector;

import nlk.base.Authentication;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

/**
 * Server implementation that keeps no request state of its own; every call after construction is
 * served by the single PrivServer held in _privServer.
 */
public class RemoteServer implements Server
{
    //--------------------------------------------------------------
    //
    //RemoteServer
    //
    //
    //--------------------------------------------------------------
    public
    RemoteServer(final CMapServerSettings cmapServerSettings)
        throws ResioXcp
    {
        // Prefix for this constructor's console lines, so the printed setting values can be traced
        // back to it.
        final String logp = "RemoteServer::<init>: ";

        System.out.println(logp + "cmapServerSettings"
            + ".get (" + "webserver.port" + ") == "
            + cmapServerSettings.get("webserver.port"));
        // A missing port is reported through Exiting.exitWithMessage before the URL is assembled,
        // so a null never ends up inside it.
        if(cmapServerSettings.get("webserver.port")
            == null)
        {
            Exiting.exitWithMessage("Could not find an entry for"
                + " webserver.port in the config file.");
        }
        
        System.out.println(logp + "cmapServerSettings"
            + ".get (" + "server.ip.address" + ") == "
            + cmapServerSettings.get("server.ip.address"));
        // The address gets the same check as the port, since both are concatenated into the URL
        // below.
        if(cmapServerSettings.get("server.ip.address")
            == null)
        {
            Exiting.exitWithMessage("Could not find an entry for"
                + " server.ip.address in the config file.");
        }
            
        final String url
            = "http://"
                + cmapServerSettings.get("server.ip.address")
                + ":"
                + cmapServerSettings.get("webserver.port")
                + "/servlet/";

        //instantiate a new PrivServer to handle the work of this Server
        _privServer
                = new PrivServer(cmapServerSettings, url, this);

        // Kept only so startProjectManager can hand the same settings to ProjectManager later.
        _cmapServerSettings
                = cmapServerSettings;
    }

    //--------------------------------------------------------------
    //
    //startProjectManager
    //
    //
    //--------------------------------------------------------------
    public void
    startProjectManager()
        throws ResioXcp
    {
        final String logp = "RM::startProjectManager: ";

        // ProjectManager is configured through a static init call rather than an instance, so it
        // works from the settings passed to this server's constructor.
        ProjectManager.init(_cmapServerSettings);
    }
    /**
     * Ensures a home folders directory with the configured folder id exists. It returns early when
     * PrivServer gives no path, when the path is an existing plain file, or when PrivServer
     * already has a folder id for it. Otherwise, if the path holds no project index, it creates
     * and indexes missing parents and then creates the folder with a fixed id and an explicit ACL;
     * if an index exists, it adopts that project when empty and aborts startup when not.
     * Exceptions are printed, and failures end with a notice that the server runs without a home
     * folders directory.
     */
    public void
    createHomeFoldersDirectory()
    {
        final String logp = "RM::createHomeFoldersDirectory: ";
        //-----------------
        //home@rootFolder
        //----------------------------------------------------------
        String homeFolderRootFolderPath = _privServer.getHomeFoldersDirectory();

        // A null path leaves nothing to create or check, so the method returns without the final
        // notice.
        if(homeFolderRootFolderPath == null)
            return;

        File homeFolderRootFolder = new File(homeFolderRootFolderPath);

        // A regular file already at that path cannot become a folder; only a log line records it,
        // and no creation is attempted.
        if (homeFolderRootFolder.exists() &&
           !homeFolderRootFolder.isDirectory() ) {
            System.out.println(logp + "Home folders pathname is not a directory: " + homeFolderRootFolder.getAbsolutePath());
            return;
        }
        //--------------------
        //home folder already exists
        //----------------------------------------------------------
        ObjectId rootFolderId = _privServer.getHomeFoldersDirectoryFolderId();
        // A non-null id means the home folders directory is already known, so only its pathname is
        // logged.
        if (rootFolderId != null) {
            String rootFolderPath = ProjectManager.getPathname(rootFolderId);
            System.out.println(logp + "Home folders directory is: " + rootFolderPath);
            return;
        }

        //-----------------
        //try to create it
        //----------------------------------------------------------
        System.out.println(logp + "Trying to create home folders directory: " + homeFolderRootFolderPath);
        try {
            //-------------------------------------------------
            //home folder directory not exists so
            //it might not exists or might be an empty directory
            //-------------------------------------------------
            //create home@rootfolder directory if not exists
            if(!InitUtils.projectIdxExists(homeFolderRootFolder.getAbsolutePath())){
                File parentDirectory = homeFolderRootFolder.getParentFile();
                File rootDirectory   = new File(_privServer.getRootFolderPath());

                //create the parent directories and index the new ones up to the root folder
                if (parentDirectory.mkdirs()) {
                    while(parentDirectory != null &&
                            !parentDirectory.equals(rootDirectory) &&
                            !InitUtils.projectIdxExists(parentDirectory.getAbsolutePath())) {
                            new Reindexer( parentDirectory.getAbsolutePath(),
                                           null).reindex(false);
                            parentDirectory = parentDirectory.getParentFile();
                    }
                }
                String parentDirectoryPath = homeFolderRootFolder.getParent();
                // createFolder needs the parent's folder id; a null here means the parent is not
                // indexed, which leads to the else branch's message and the final notice.
                ObjectId parentDirectoryID = ProjectManager.getFolderIdFromFolder(parentDirectoryPath);
                if(parentDirectoryID != null) {
                    //create folder
                    ResourceInfo resourceInfo
                    = new ResourceInfo( homeFolderRootFolder.getName(),
                                        "",
                                        "",
                                        "",
                                                     //mimetype
                                        new MIMEType("x-nlk-project", "x-binary"));

                    //set id
                    //---------
                    resourceInfo.setNewResourceId(new ObjectId(_privServer.getHomeFoldersDirectoryId()));

                    //set ACL
                    //--------
                    ProjectAclInfo projectAclInfo
                        = new ProjectAclInfo();

                    // Inheritance is switched off for this folder's ACL, whose entries are built
                    // explicitly below.
                    projectAclInfo.setInherit(false);

                    Vector allPermissions
                            = new Vector();

                    // The admin entry gets only the "admin" permission.
                    allPermissions.add("admin");
                    //home folders admin
                    //--------------------
                    String homeFolderAdminUser      = _privServer.getHomeFoldersAdminUser();
                    String homeFolderAdminPassword  = _privServer.getHomeFoldersAdminPassword();

                    // Null or whitespace-only values count as missing, and a gap in either value
                    // replaces both, so the user and password always come from the same account.
                    // With LDAP supported the LDAP root folder account is used, otherwise the
                    // plain root folder account.
                    if ( homeFolderAdminUser     == null || homeFolderAdminUser.trim().length()    == 0 ||
                         homeFolderAdminPassword == null || homeFolderAdminPassword.trim().length()== 0 ) {

                        //admin/password not specified, use root folder accout instead
                        //--------------------------------------------------------------
                        if(Authentication.modeSupported(Authentication.AUTHENTICATION_LDAP)) {
                            System.err.println("home.folders.admin.user or home.folders.admin.password is not specified, using ldap.root.folder.accout as home folder admin");
                            //switch home folder admin to Root folder account
                            homeFolderAdminUser     = _privServer.getLdapRootFolderAccount();
                            homeFolderAdminPassword = _privServer.getLdapRootFolderPassword();

                        } else {
                            homeFolderAdminUser     = _privServer.getRootFolderAccount();
                            homeFolderAdminPassword = _privServer.getRootFolderPassword();
                        }
                    }

                    // Records whether the LDAP entry was added, so the standard entry below is
                    // added only as a fallback.
                    boolean homeFolderAdminCreated = false;

                    if (Authentication.modeSupported(Authentication.AUTHENTICATION_LDAP)) {
                        // The admin entry is keyed by the result of LDAP authentication; a failure
                        // is caught and logged here rather than ending the method, so the standard
                        // mode can still be tried.
                        try {
                            //add user
                            projectAclInfo.addEntry(Authentication.authenticateUser( homeFolderAdminUser,
                                                                                     homeFolderAdminPassword),
                                                    allPermissions);

                            homeFolderAdminCreated = true;
                        } catch(Exception exc) {
                            System.out.println(logp + "LDAP authentication failed for " + homeFolderAdminUser);
                            exc.printStackTrace();
                        }
                    }
                    if(!homeFolderAdminCreated) {

                        // With no LDAP entry and no standard mode there is no way to add an admin,
                        // so the method returns without creating the folder and without printing
                        // the final notice.
                        if(!Authentication.modeSupported(Authentication.AUTHENTICATION_STANDARD)) {
                            System.err.println(logp + "Could not authenticate LDAP administrator of " + "home folders directory, creation failed!");
                            return;
                        }
                        //try non ldap
                        //add user
                        projectAclInfo.addEntry(homeFolderAdminUser, homeFolderAdminPassword,
                                                allPermissions);
                    }
                    //--------------------
                    //home folders guest
                    //--------------------
                    Vector guestPermissions = _privServer.getHomeFoldersDirectoryGuestPermissions();
                    // A guest entry is added only when PrivServer returns a non-empty permission
                    // list, and it always uses the fixed guest/guest credentials.
                    if(guestPermissions != null && !guestPermissions.isEmpty()) {
                        //add user
                        projectAclInfo.addEntry("guest", "guest",
                                                guestPermissions);
                    }

                    //set data
                    //----------
                    _privServer.createFolder( parentDirectoryID,
                                              resourceInfo,
                                              projectAclInfo);

                    // getCanonicalPath can throw IOException after the folder is created; the
                    // outer catch would then print it and the final notice would follow.
                    System.out.println("Home folders directory is: " + homeFolderRootFolder.getCanonicalPath());
                    return;
                } else {
                    // Reached when the parent has no folder id; execution continues to the final
                    // notice.
                    System.out.println(logp + "Can't find parent folder of " + homeFolderRootFolder + ", " +
                                              "we cannot create the home folders directory.");
                }
            } else {
                //-----------------------------------------------------
                //home directory already exists with another folder id
                //-----------------------------------------------------
                //we know that home folder directory does not exist, so folder
                //and directory id does not match. Check if directory is empty,
                //if so, use it
                Project homeFolderRootProject = ProjectManager.getProjectFromFolder(homeFolderRootFolder.getAbsolutePath());
                //check if is empty
                if(homeFolderRootProject.getSize() > 0) {
                    // A non-empty existing project cannot become the home folders directory, so
                    // startup is aborted through StartupMonitor with a request to choose another
                    // folder.
                    StartupMonitor.abort("Folder " + homeFolderRootFolder
                                + " already exists with a different folderId and is not empty, so it can not be set as home folders directory. Please set a different folder for "
                                + "home.folders.directory");
                } else {
                    //we can use this directory
                    ObjectId oldHomeFolderDirectoryId = homeFolderRootProject.getId();
                    // The existing empty project keeps its directory but takes the configured home
                    // folders id, so it is adopted without creating a new folder.
                    ObjectId homeFoldersRootId        = new ObjectId(_privServer.getHomeFoldersDirectoryId());

                    ProjectManager.replaceResourceId(oldHomeFolderDirectoryId, homeFoldersRootId);
                    System.out.println(logp + "Folder " + homeFolderRootFolder + " already exists but it was empty, " +
                                              "so it'll be set as home folders directory (folder's id changed from " +
                                                oldHomeFolderDirectoryId + " to " + homeFoldersRootId + ")");
                    return;
                }
            }
        } catch (Exception exc) {
            // Any exception from indexing, folder creation or ACL setup is printed and then falls
            // through to the final notice.
            exc.printStackTrace();
        }
        // Reached after a missing parent folder id, an exception, or an abort that returns; every
        // successful path returns earlier.
        System.out.println(logp + "This CmapServer will run without a default home folders directory.");
    }
    //--------------------------------------------------------------
    //
    //startServer
    //
    //
    //--------------------------------------------------------------
    public void
    startServer()
        throws ResioXcp
    {
        // Starting the server is entirely PrivServer's work; this class adds nothing around it.
        _privServer.startup();
    }

    //--------------------------------------------------------------
    //
    //getserverId
    //
    //
    //--------------------------------------------------------------
    public ObjectId
    getServerId()
        throws ResioXcp
    {
        return _privServer.getServerId();
    }

    //--------------------------------------------------------------
    //
    //getRootResourceInfo
    //
    //
    //--------------------------------------------------------------
    public ResourceInfo
    getRootResourceInfo(final ObjectId sessionId,
                        final String   user,
                        final String   password)
        throws ResioXcp
    {
        // The session id, user and password are not used; every caller gets the same root resource
        // info.
        return _privServer.getRootResourceInfo();
    }

    //--------------------------------------------------------------
    //
    //getRootFolderId
    //
    //
    //--------------------------------------------------------------
    public ObjectId
    getRootFolderId(final ObjectId sessionId,
                    final String   user,
                    final String   password)
        throws ResioXcp
    {
        // Same as above: the root folder id does not depend on the caller's credentials.
        return _privServer.getRootFolderId();
    }

    //--------------------------------------------------------------
    //
    //getRootFolderTOC
    //
    //
    //--------------------------------------------------------------
    public Vector
    getRootFolderTOC(final ObjectId sessionId,
                     final String   user,
                     final String   password)
        throws ResioXcp
    {
        return _privServer.getRootFolderTOC();
    }

    //--------------------------------------------------------------
    //
    //getFolderTOC
    //
    //
    //--------------------------------------------------------------
    public Vector
    getFolderTOC(final ObjectId sessionId,
                 final ObjectId folderId,
                 final String   user,
                 final String   password)
        throws ResioXcp
    {
        // Only the folder id reaches PrivServer; the credentials are not checked in this class.
        return _privServer.getFolderTOC(folderId);
    }

    //--------------------------------------------------------------
    //
    //setProjectInfo
    //
    //
    //--------------------------------------------------------------
    public void
    setProjectInfo(final ObjectId     sessionId,
                   final ObjectId     projectId,
                   final ResourceInfo projectInfo,
                   final String       user,
                   final String       password)
        throws ResioXcp
    {
        _privServer.setProjectInfo(projectId,
                                   projectInfo);
    }

    //--------------------------------------------------------------
    //
    //getProjectACL
    //
    //
    //--------------------------------------------------------------
    public ProjectACL
    getProjectACL(final ObjectId sessionId,
                  final ObjectId projectId,
                  final String   user,
                  final String   password)
        throws ResioXcp
    {
        // The ACL is read by project id alone, without the caller's credentials.
        return _privServer.getProjectACL(projectId);
    }

    //--------------------------------------------------------------
    //
    //setProjectACL
    //
    //
    //--------------------------------------------------------------
    public void
    setProjectACL(final ObjectId   sessionId,
                  final ObjectId   projectId,
                  final ProjectACL acl,
                  final String     user,
                  final String     password,
                  final Vector     principalConstraints)
        throws ResioXcp
    {
        // principalConstraints are passed through unchanged along with the ACL.
        _privServer.setProjectACL(projectId,
                                  acl,
                                  principalConstraints);
    }

    //--------------------------------------------------------------
    //
    //copyResource
    //
    //
    //--------------------------------------------------------------
    public ResourceInfo
    copyResource(final ObjectId sessionId,
                 final ObjectId srcFolderId,
                 final ObjectId srcResourceId,
                 final String   srcUser,
                 final String   srcPassword,
                 final ObjectId dstFolderId,
                 final ResourceInfo projectInfo,
                 final String   user,
                 final String   password,
                 final boolean  overwrite)
        throws ResioXcp
    {
        // The source folder, both user/password pairs and the session id are not forwarded;
        // PrivServer's fourth argument is always null here.
        return _privServer.copyResource(srcResourceId,
                                        dstFolderId,
                                        projectInfo,
                                        null,
                                        overwrite);
    }

    //--------------------------------------------------------------
    //
    //moveResource
    //
    //
    //--------------------------------------------------------------
    public ResourceInfo
    moveResource(final ObjectId sessionId,
                 final ObjectId srcFolderId,
                 final ObjectId srcResourceId,
                 final String   srcUser,
                 final String   srcPassword,
                 final ObjectId dstFolderId,
                 final String   user,
                 final String   password,
                 final boolean overwrite)
        throws ResioXcp
    {
        // As in copyResource, only the resource, destination and overwrite flag are forwarded,
        // with null in the third position.
        return _privServer.moveResource(srcResourceId,
                                        dstFolderId,
                                        null,
                                        overwrite);
    }

    //--------------------------------------------------------------
    //
    //deleteResourceFromFolder
    //
    //
    //--------------------------------------------------------------
    public void
    deleteResourceFromFolder(final ObjectId sessionId,
                             final ObjectId folderId,
                             final ObjectId resourceId,
                             final String   user,
                             final String   password)
        throws ResioXcp
    {
         // Deletion is addressed by folder and resource id only.
         _privServer.deleteResourceFromFolder(folderId,
                                              resourceId);
    }

    //--------------------------------------------------------------
    //
    //getResourceInfo
    //
    //
    //--------------------------------------------------------------
    public ResourceInfo
    getResourceInfo(final ObjectId sessionId,
                    final ObjectId folderId,
                    final ObjectId resourceId,
                    final String   user,
                    final String   password)
        throws ResioXcp
    {
        // Resource info is looked up by folder and resource id only.
        return _privServer.getResourceInfo(folderId,
                                           resourceId);
    }

    //--------------------------------------------------------------
    //
    //setResourceInfo
    //
    //
    //--------------------------------------------------------------
    public void
    setResourceInfo(final ObjectId     sessionId,
                    final ObjectId     folderId,
                    final ObjectId     resourceId,
                    final ResourceInfo resourceInfo,
                    final String       user,
                    final String       password)
        throws ResioXcp
    {
        // The new resource info is written by folder and resource id; credentials are not
        // forwarded.
        _privServer.setResourceInfo(folderId,
                                    resourceId,
                                    resourceInfo);
    }

    //--------------------------------------------------------------
    //
    //getResourceInfoPathToResource
    //
    //
    //--------------------------------------------------------------
    public Vector
    getResourceInfoPathToResource(final ObjectId sessionId,
                                  final ObjectId folderId,
                                  final ObjectId resourceId,
                                  final String   user,
                                  final String   password)
        throws ResioXcp
    {
        // Both ids are forwarded to build the resource info path; the credentials are dropped.
        return _privServer.getResourceInfoPathToResource(folderId,
                                                         resourceId);
    }

    //--------------------------------------------------------------
    //
    //getResourceReader
    //
    //
    //--------------------------------------------------------------
    public ResourceReader
    getResourceReader(final ObjectId sessionId,
                      final ObjectId folderId,
                      final ObjectId resourceId,
                      final String   user,
                      final String   password,
                      final String   mode)
        throws ResioXcp
    {
        // The user name is forwarded, but the password and the mode string are not.
        return _privServer.getResourceReader(folderId,
                                             resourceId,
                                             user);
    }

    //--------------------------------------------------------------
    //
    //writeResourceBytes
    //
    //
    //--------------------------------------------------------------
    public void
    writeResourceBytes(final ObjectId sessionId,
                       final ObjectId resourceId,
                       final byte[]   input,
                       final int      offset,
                       final int      length)
        throws ResioXcp
    {
        // offset and length are handed to PrivServer unchanged; no bounds check on input happens
        // in this class.
        _privServer.writeResourceBytes(resourceId,
                                       input,
                                       offset,
                                       length);
    }

    //--------------------------------------------------------------
    //
    //readResourceBytes
    //
    //
    //--------------------------------------------------------------
    public byte[]
    readResourceBytes(final ObjectId sessionId,
                      final ObjectId resourceId,
                      final int      numBytes)
        throws ResioXcp
    {
        // Reads at most numBytes through PrivServer; the session id is not used.
        return _privServer.readResourceBytes(resourceId,
                                             numBytes);
    }

    //--------------------------------------------------------------
    //
    //readResourceBytes
    //
    //
    //--------------------------------------------------------------
    public byte[]
    readResourceBytes(final ObjectId sessionId,
                      final ObjectId resourceId)
        throws ResioXcp
    {
        // Overload without a byte count; PrivServer decides how much to return.
        return _privServer.readResourceBytes(resourceId);
    }

    //--------------------------------------------------------------
    //
    //releaseResourceToken
    //
    //
    //--------------------------------------------------------------
    public void
    releaseResourceToken(final ObjectId sessionId,
                         final ObjectId resourceId)
        throws ResioXcp
    {
        // Releases the token for the resource identified by id, ignoring the session id.
        _privServer.releaseResourceToken(resourceId);
    }

    //--------------------------------------------------------------
    //
    //getResourceLength
    //
    //
    //--------------------------------------------------------------
    public long
    getResourceLength(final ObjectId sessionId,
                      final ObjectId resourceId)
        throws ResioXcp
    {
        // Length of the resource as PrivServer reports it.
        return _privServer.getResourceLength(resourceId);
    }
    
    //--------------------------------------------------------------
    //
    //getNamesOfAllServices
    //
    //
    //--------------------------------------------------------------
    public Vector getNamesOfAllServices() {
        // Unlike the other request methods, this takes no session or credentials at all.
        return _privServer.getNamesOfAllServices();
    }

    /**
     * Set once in the constructor; every other method delegates to it, so calls before
     * construction completes would hit null.
     */
    private PrivServer _privServer
                        = null;
    /**
     * Read only by startProjectManager.
     */
    private CMapServerSettings _cmapServerSettings;
}
