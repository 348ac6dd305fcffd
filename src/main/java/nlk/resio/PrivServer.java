package nlk.resio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;
import edu.uwf.server.exception.ServiceXcp;
import edu.uwf.utils.SharedInfo;

import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.base.AccountPassword;
import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;

/**
 * The server's work: its settings, its services, the folders and resources (through
 * ProjectManager), read and write tokens, edit locks and the messages waiting for each client.
 * startup() listens on the server port, where each connection carries one ServiceRequest and one
 * reply (a ping for a service type is answered with this server's ServerInfo), and on the web
 * port, which tells the server port ("/?getport=<header name>") and serves resources by URL
 * ("/servlet/SBReadResourceServlet?rid=<id>") to whoever guest lets read them.
 */
public class PrivServer {

    private static PrivServer _privServer;

    private final CMapServerSettings _settings;
    private final String _url;
    private final ObjectId _serverId;
    private final ResourceLockManager _resourceLockManager;
    /** Service name to Service. */
    private final Hashtable _services = new Hashtable();
    /** Token id to its ResourceToken. */
    private final Hashtable _tokens = new Hashtable();
    /** Client id to the Vector of messages waiting for it. */
    private final Hashtable _messages = new Hashtable();
    private boolean _listening;

    public static final String READ_SERVLET = "SBReadResourceServlet";

    /**
     * Sets up the server with the settings; url is the base of its resource URLs,
     * "http://ip:webport/servlet/"; server is the front it works for. The server id is the setting server.id, else the one kept in
     * the root folder's ".server.id" file, else a new one kept there.
     */
    public PrivServer(CMapServerSettings settings, String url, Server server) throws ResioXcp {
        _settings = settings;
        _url = url;
        _privServer = this;
        String id = settings.getProperty("server.id");
        if (id == null || id.trim().length() == 0) {
            File idFile = new File(getRootFolderPath(), ".server.id");
            try {
                if (idFile.exists()) {
                    id = new String(Files.readAllBytes(idFile.toPath()), "UTF-8").trim();
                }
                else {
                    id = new ObjectId().toString();
                    idFile.getParentFile().mkdirs();
                    Files.write(idFile.toPath(), id.getBytes("UTF-8"));
                }
            }
            catch (IOException xcp) {
                throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot keep the server id in " + idFile);
            }
        }
        _serverId = new ObjectId(id.trim());
        _resourceLockManager = new ResourceLockManager(settings.getInt("lock.client.timeout", 120) * 1000L);
    }

    public static PrivServer getPrivServer() {
        return _privServer;
    }

    /** True for the id of this program's own server that listens on no port (My Cmaps). */
    public static boolean answersInProcess(ObjectId serverId) {
        return _privServer != null && !_privServer.isListening() && _privServer.getServerId().equals(serverId);
    }

    /** The settings of the server in this program, null when none runs here. */
    public static CMapServerSettings getAppSettings() {
        return _privServer == null ? null : _privServer._settings;
    }

    /** The folder of the user's own files and settings (on a client). */
    public static String getWorkingDirectory() {
        return CMapSettings.getCMapSettings().getWorkingDirectory();
    }

    //--------------------------------------------------------------
    // settings
    //--------------------------------------------------------------

    public String getRootFolderPath() {
        return new File(_settings.getProperty("root.folder.path", "root")).getAbsolutePath();
    }

    public String getRootFolderAccount() {
        return _settings.getProperty("root.folder.account");
    }

    public String getRootFolderPassword() {
        return _settings.getProperty("root.folder.password");
    }

    public String getLdapRootFolderAccount() {
        return _settings.getProperty("ldap.root.folder.account");
    }

    public String getLdapRootFolderPassword() {
        return _settings.getProperty("ldap.root.folder.password");
    }

    /** The path of the home folders directory, null when the server has none. */
    public String getHomeFoldersDirectory() {
        String path = _settings.getProperty("home.folders.directory");
        return path == null || path.trim().length() == 0 ? null : new File(path.trim()).getAbsolutePath();
    }

    public String getHomeFoldersDirectoryId() {
        return _settings.getProperty("home.folders.directory.id", "home-folders-directory");
    }

    /** The id of the home folders directory, null when it does not exist (yet). */
    public ObjectId getHomeFoldersDirectoryFolderId() {
        ObjectId id = new ObjectId(getHomeFoldersDirectoryId());
        return ProjectManager.isFolder(id) ? id : null;
    }

    public String getHomeFoldersAdminUser() {
        return _settings.getProperty("home.folders.admin.user");
    }

    public String getHomeFoldersAdminPassword() {
        return _settings.getProperty("home.folders.admin.password");
    }

    /** What a user may do in the home folder made for the user. */
    public Vector getHomeFoldersOwnerPermissions() {
        return _settings.getList("home.folders.owner.permissions");
    }

    /** What guest may do in the home folders directory. */
    public Vector getHomeFoldersDirectoryGuestPermissions() {
        return _settings.getList("home.folders.directory.guest.permissions");
    }

    /** What guest may do in a home folder made for a user. */
    public Vector getHomeFolderGuestPermissions() {
        return _settings.getList("home.folder.guest.permissions");
    }

    public ObjectId getServerId() {
        return _serverId;
    }

    public ServerInfo getServerInfo() {
        return new ServerInfo(_serverId.toString(), _settings.getProperty("server.name", "CmapServer"),
                              _settings.getProperty("server.ip.address"), getServerPort(),
                              _settings.getInt("webserver.port", 80), ServiceRequest.DEVELOPER_VERSION,
                              Authentication.getModesAsString());
    }

    private int getServerPort() {
        return _settings.getInt("server.port", 4447);
    }

    public ObjectId getRootFolderId() {
        return ProjectManager.getRootFolderId();
    }

    public ResourceInfo getRootResourceInfo() throws ResioXcp {
        return getResourceInfo(getRootFolderId());
    }

    public Vector getNamesOfAllServices() {
        return new Vector(_services.keySet());
    }

    public ResourceLockManager getResourceLockManager() {
        return _resourceLockManager;
    }

    //--------------------------------------------------------------
    // listening
    //--------------------------------------------------------------

    /** Starts the services and listens on the server port and the web port. */
    public void startup() throws ResioXcp {
        startServices();
        _listening = true;
        final ServerSocket serverSocket;
        HttpServer webServer;
        try {
            serverSocket = new ServerSocket(getServerPort());
            webServer = HttpServer.create(new InetSocketAddress(_settings.getInt("webserver.port", 80)), 0);
        }
        catch (IOException xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot listen: " + xcp.getMessage());
        }
        webServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answerWeb(exchange);
            }
        });
        webServer.start();
        Thread listener = new Thread("CmapServer listener") {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread("CmapServer request") {
                            public void run() {
                                serve(new CommHelper(socket));
                            }
                        }.start();
                    }
                    catch (IOException xcp) {
                        xcp.printStackTrace();
                    }
                }
            }
        };
        listener.start();
        ResourceService.log("CmapServer " + getServerInfo() + " listens; web port "
                            + _settings.getInt("webserver.port", 80), null);
    }

    /**
     * Starts the services only: a server kept in a client's own program (its local folders),
     * which RequestHandler serves in that program.
     */
    public void startServices() {
        Service service = new ResourceService();
        _services.put(service.getServiceName(), service);
        service.initService();
    }

    /** True when the server listens on the network rather than serving its own program. */
    public boolean isListening() {
        return _listening;
    }

    /** Reads one request from the connection and writes the reply. */
    private void serve(CommHelper comm) {
        try {
            Object request = comm.readObject();
            SharedInfo.setRequester(comm.getRemoteAddress());
            Object reply = answer(request);
            try {
                comm.writeObject(reply);
            }
            catch (NotSerializableException xcp) {
                comm.writeObject(new GenericXcp(String.valueOf(reply)));
            }
        }
        catch (Exception xcp) {
            xcp.printStackTrace();
        }
        finally {
            comm.close();
        }
    }

    /** The reply to a request; a Throwable when it failed. */
    Object answer(Object request) {
        if (!(request instanceof ServiceRequest)) return new ServiceXcp(1, "not a ServiceRequest");
        ServiceRequest serviceRequest = (ServiceRequest) request;
        if (ServiceRequest.PING.equals(serviceRequest.getServiceName())) {
            Vector serverInfos = new Vector();
            for (Enumeration en = _services.elements(); en.hasMoreElements();) {
                if (((Service) en.nextElement()).getServiceType().equals(serviceRequest.getServiceParam())) {
                    serverInfos.addElement(getServerInfo());
                    break;
                }
            }
            return serverInfos;
        }
        Service service = (Service) _services.get(serviceRequest.getServiceName());
        if (service == null) return new ServiceXcp(1, "no service " + serviceRequest.getServiceName());
        return service.requestToService(serviceRequest, true);
    }

    private void answerWeb(HttpExchange exchange) throws IOException {
        Hashtable query = new Hashtable();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String[] pairs = rawQuery == null ? new String[0] : rawQuery.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
                          URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = new byte[0];
        int status = 200;
        if (query.get("getport") != null) {
            exchange.getResponseHeaders().add((String) query.get("getport"), String.valueOf(getServerPort()));
        }
        else if (exchange.getRequestURI().getPath().endsWith("/" + READ_SERVLET) && query.get("rid") != null) {
            ObjectId id = new ObjectId(query.get("rid"));
            try {
                ObjectId folderId = ProjectManager.getParentId(id);
                if (folderId != null) NewCmapACLManager.checkPermission(null, "read", folderId);
                File file = ProjectManager.getPartFile(id, (String) query.get("part"));
                body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().add("Content-Type",
                                                  getResourceInfo(id).getResourceMIMETypeRef().toString());
                ResourceService.log("Web read of " + file, exchange.getRemoteAddress().toString());
            }
            catch (ResioXcp xcp) {
                status = xcp.getCode() == 55 ? 403 : 404;
            }
            catch (IOException xcp) {
                status = 404;
            }
        }
        else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    //--------------------------------------------------------------
    // folders and resources
    //--------------------------------------------------------------

    /**
     * Makes a folder in the parent folder, with the info's id and name. A null access list gives
     * it the parent's default for new folders.
     */
    public ResourceInfo createFolder(ObjectId parentId, ResourceInfo info, ProjectAclInfo aclInfo)
        throws ResioXcp {
        if (aclInfo == null) aclInfo = getDefaultProjectAclInfo(parentId);
        return ProjectManager.createFolder(parentId, info, aclInfo);
    }

    public void deleteFolder(ObjectId folderId) throws ResioXcp {
        ProjectManager.getProject(folderId);
        ProjectManager.removeResource(folderId);
    }

    public void deleteResourceFromFolder(ObjectId folderId, ObjectId resourceId) throws ResioXcp {
        ProjectManager.removeResource(resourceId);
    }

    /**
     * Copies or moves the resource or folder into the destination folder, under the info's name.
     * A resource in the way (conflictingId) is replaced when overwrite is on, else it is ResioXcp
     * 26. A copy gets a new id, and a folder's copy holds copies of all it held.
     */
    public ResourceInfo copyOrMoveResource(ObjectId srcId, ObjectId dstFolderId, ResourceInfo info,
                                           ObjectId conflictingId, boolean overwrite, boolean isCopy)
        throws ResioXcp {
        synchronized (ProjectManager.class) {
            for (ObjectId f = dstFolderId; f != null; f = ProjectManager.getParentId(f)) {
                if (f.equals(srcId)) throw new ResioXcp(26, "a folder cannot go into itself");
            }
            if (conflictingId != null) {
                if (!overwrite) throw new ResioXcp(26, info.getResourceName());
                ProjectManager.removeResource(conflictingId);
            }
            if (!isCopy) {
                ProjectManager.moveResource(srcId, dstFolderId, info.getResourceName());
                return getResourceInfo(srcId);
            }
            return copy(srcId, dstFolderId, info);
        }
    }

    private ResourceInfo copy(ObjectId srcId, ObjectId dstFolderId, ResourceInfo info) throws ResioXcp {
        ResourceInfo copy = (ResourceInfo) cloneInfo(info);
        copy.setNewResourceId(new ObjectId());
        if (ProjectManager.isFolder(srcId)) {
            Project src = ProjectManager.getProject(srcId);
            ResourceInfo made = ProjectManager.createFolder(dstFolderId, copy,
                                                            (ProjectAclInfo) src.getProjectAclInfo().clone());
            for (Enumeration en = src.getResourceInfoRefs(); en.hasMoreElements();) {
                ResourceInfo child = (ResourceInfo) en.nextElement();
                copy(child.getResourceId(), made.getResourceId(), child);
            }
            return made;
        }
        ProjectManager.addResourceInfoToFolder(dstFolderId, copy);
        try {
            File file = ProjectManager.getPartFile(srcId, null);
            if (file.exists()) Files.copy(file.toPath(), ProjectManager.getPartFile(copy.getResourceId(), null).toPath());
            String[] parts = ProjectManager.getSecondaryPartNames(srcId);
            for (int i = 0; i < parts.length; i++) {
                File target = ProjectManager.getPartFile(copy.getResourceId(), parts[i]);
                target.getParentFile().mkdirs();
                Files.copy(ProjectManager.getPartFile(srcId, parts[i]).toPath(), target.toPath());
            }
        }
        catch (IOException xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot copy " + srcId);
        }
        return copy;
    }

    public ResourceInfo copyResource(ObjectId srcId, ObjectId dstFolderId, ResourceInfo info,
                                     ObjectId conflictingId, boolean overwrite) throws ResioXcp {
        if (conflictingId == null) conflictingId = findConflictingResourceId(dstFolderId, info);
        return copyOrMoveResource(srcId, dstFolderId, info, conflictingId, overwrite, true);
    }

    public ResourceInfo moveResource(ObjectId srcId, ObjectId dstFolderId, ObjectId conflictingId,
                                     boolean overwrite) throws ResioXcp {
        ResourceInfo info = getResourceInfo(srcId);
        if (conflictingId == null) conflictingId = findConflictingResourceId(dstFolderId, info);
        return copyOrMoveResource(srcId, dstFolderId, info, conflictingId, overwrite, false);
    }

    /** The other resource in the folder with the info's name, or null. */
    public ObjectId findConflictingResourceId(ObjectId folderId, ResourceInfo info) throws ResioXcp {
        for (Enumeration en = ProjectManager.getProject(folderId).getResourceInfoRefs(); en.hasMoreElements();) {
            ResourceInfo other = (ResourceInfo) en.nextElement();
            if (other.getResourceName().equals(info.getResourceName())
                && !other.getResourceId().equals(info.getResourceId())) {
                return other.getResourceId();
            }
        }
        return null;
    }

    /** The info of a resource or folder; ResioXcp 39 when unknown. */
    public ResourceInfo getResourceInfo(ObjectId resourceId) throws ResioXcp {
        return ProjectManager.getResourceInfo(resourceId);
    }

    public ResourceInfo getResourceInfo(ObjectId folderId, ObjectId resourceId) throws ResioXcp {
        return getResourceInfo(resourceId);
    }

    /** Stores the resource's new info (a new name, description ...) under its id. */
    public void setResourceInfo(ObjectId folderId, ObjectId resourceId, ResourceInfo info) throws ResioXcp {
        ProjectManager.getResourceInfo(resourceId);
        if (ProjectManager.isFolder(resourceId)) {
            info.setResourceSize(ProjectManager.getProject(resourceId).getSize());
        }
        ProjectManager.setResourceInfo(resourceId, info);
    }

    public void setProjectInfo(ObjectId folderId, ResourceInfo info) throws ResioXcp {
        setResourceInfo(null, folderId, info);
    }

    /** The infos from the resource up to the root folder, the resource's first. */
    public Vector getResourceInfoPathToResource(ObjectId folderId, ObjectId resourceId) throws ResioXcp {
        Vector path = new Vector();
        for (ObjectId id = resourceId; id != null; id = ProjectManager.getParentId(id)) {
            path.addElement(getResourceInfo(id));
        }
        return path;
    }

    public Vector getFolderTOC(ObjectId folderId) throws ResioXcp {
        return ProjectManager.getFolderTOC(folderId, null);
    }

    public Vector getRootFolderTOC() throws ResioXcp {
        return getFolderTOC(getRootFolderId());
    }

    /** Sets the folder's size, the number of resources and folders it holds. */
    public void determineFolderSize(ResourceInfo folderInfo) throws ResioXcp {
        folderInfo.setResourceSize(ProjectManager.getProject(folderInfo.getResourceId()).getSize());
    }

    public Object getThumbnail(ObjectId resourceId) throws ResioXcp {
        return getResourceInfo(resourceId).get(ResourceInfo.THUMBNAIL_KEY);
    }

    /** Part name ("cmap" for the principal part) to the part's bytes. */
    public Hashtable getResourceParts(ObjectId resourceId) throws ResioXcp {
        Hashtable parts = new Hashtable();
        try {
            File file = ProjectManager.getPartFile(resourceId, null);
            if (file.isFile()) parts.put("cmap", Files.readAllBytes(file.toPath()));
            String[] names = ProjectManager.getSecondaryPartNames(resourceId);
            for (int i = 0; i < names.length; i++) {
                parts.put(names[i], Files.readAllBytes(ProjectManager.getPartFile(resourceId, names[i]).toPath()));
            }
        }
        catch (IOException xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot read " + resourceId);
        }
        return parts;
    }

    /**
     * A reader of the part (the principal part for "cmap", "" or null), with readers of the other
     * parts when it reads the principal one.
     */
    public ResourceReader getResourceReader(ObjectId folderId, ObjectId resourceId, String partName)
        throws ResioXcp {
        ResourceInfo info = getResourceInfo(resourceId);
        Hashtable secondaryReaders = new Hashtable();
        if (ProjectManager.isPrincipalPart(partName)) {
            String[] parts = ProjectManager.getSecondaryPartNames(resourceId);
            for (int i = 0; i < parts.length; i++) {
                secondaryReaders.put(parts[i], getResourceReader(folderId, resourceId, parts[i]));
            }
        }
        ResourceToken token = new ResourceToken(ProjectManager.getPartFile(resourceId, partName),
                                                ProjectManager.getParentId(resourceId), resourceId, partName);
        _tokens.put(token.getTokenId(), token);
        String url = _url + READ_SERVLET + "?rid=" + resourceId
            + (ProjectManager.isPrincipalPart(partName) ? "" : "&part=" + partName);
        return new ResourceReader(info, token.getTokenId(), url, secondaryReaders);
    }

    /** A reader of the part; the format asked for is the one it is stored in. */
    public ResourceReader getResourcePartReader(ObjectId folderId, ObjectId resourceId, String partName,
                                                boolean withSecondaryParts, Object viewHints, String format)
        throws ResioXcp {
        return getResourceReader(folderId, resourceId, partName);
    }

    //--------------------------------------------------------------
    // tokens
    //--------------------------------------------------------------

    /** The open part the token names, null when it names none. */
    public ResourceToken getResourceToken(ObjectId tokenId) {
        return tokenId == null ? null : (ResourceToken) _tokens.get(tokenId);
    }

    private ResourceToken token(ObjectId tokenId) throws ResioXcp {
        ResourceToken token = getResourceToken(tokenId);
        if (token == null) throw new ResioXcp(39, "no token " + tokenId);
        return token;
    }

    public byte[] readResourceBytes(ObjectId tokenId, int numBytes) throws ResioXcp {
        try {
            return token(tokenId).read(numBytes);
        }
        catch (IOException xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot read");
        }
    }

    /** All the bytes left to read. */
    public byte[] readResourceBytes(ObjectId tokenId) throws ResioXcp {
        return readResourceBytes(tokenId, -1);
    }

    public void writeResourceBytes(ObjectId tokenId, byte[] bytes, int offset, int length) throws ResioXcp {
        try {
            token(tokenId).write(bytes, offset, length);
        }
        catch (IOException xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot write");
        }
    }

    public void releaseResourceToken(ObjectId tokenId) {
        if (tokenId != null) _tokens.remove(tokenId);
    }

    public long getResourceLength(ObjectId tokenId) throws ResioXcp {
        return token(tokenId).length();
    }

    //--------------------------------------------------------------
    // locks and messages
    //--------------------------------------------------------------

    /** Removes the lock; returns it, or null when it was gone already. */
    public LockToken unlockResource(LockToken lockToken) {
        return _resourceLockManager.removeLock(lockToken);
    }

    /** Gives the lock to another client; ResioXcp 39 when the lock is gone. */
    public void transferResourceLock(LockToken lockToken, ObjectId clientId) throws ResioXcp {
        LockToken lock = _resourceLockManager.getLock(lockToken.getServerId(), lockToken.getResourceId());
        if (lock == null || !lock.equals(lockToken)) throw new ResioXcp(39, "no lock " + lockToken);
        _resourceLockManager.transferLock(lock, clientId);
    }

    /** The messages waiting for the client (each a Hashtable), which are then dropped. */
    public Vector getMessages(ObjectId clientId) {
        if (clientId == null) return new Vector();
        synchronized (_messages) {
            Vector messages = (Vector) _messages.get(clientId);
            _messages.put(clientId, new Vector());
            return messages == null ? new Vector() : messages;
        }
    }

    /** Logs a change and tells every client that polls of it. */
    private void notifyClients(String event, ObjectId folderId, ObjectId resourceId) {
        ResourceService.log("Notify: " + event + " " + resourceId + " in folder " + folderId,
                            SharedInfo.getRequester());
        Hashtable message = new Hashtable();
        message.put("event", event);
        if (folderId != null) message.put("folder.id", folderId);
        if (resourceId != null) message.put("resource.id", resourceId);
        synchronized (_messages) {
            for (Iterator it = _messages.keySet().iterator(); it.hasNext();) {
                ObjectId clientId = (ObjectId) it.next();
                if (_resourceLockManager.timedOut(clientId)) it.remove();
                else ((Vector) _messages.get(clientId)).addElement(message);
            }
        }
    }

    public void notifyServiceResourceAdded(ObjectId folderId, ObjectId resourceId, Hashtable params) {
        notifyClients("resource.added", folderId, resourceId);
    }

    public void notifyServiceResourceModified(ObjectId folderId, ObjectId resourceId, Hashtable params) {
        notifyClients("resource.modified", folderId, resourceId);
    }

    public void notifyServiceResourceReplaced(ObjectId folderId, ObjectId resourceId, Hashtable params) {
        notifyClients("resource.replaced", folderId, resourceId);
    }

    public void notifyServiceResourceDeleted(ObjectId folderId, ObjectId resourceId, Hashtable params) {
        notifyClients("resource.deleted", folderId, resourceId);
    }

    public void notifyServiceResourceDeleted(ObjectId folderId, ObjectId resourceId, boolean isFolder,
                                             Hashtable params) {
        notifyClients(isFolder ? "folder.deleted" : "resource.deleted", folderId, resourceId);
    }

    public void notifyServiceResourceMoved(ObjectId oldFolderId, ObjectId newFolderId, ObjectId resourceId,
                                           Hashtable params) {
        notifyClients("resource.moved", oldFolderId, resourceId);
        notifyClients("resource.added", newFolderId, resourceId);
    }

    public void notifyServiceResourceInfoChanged(ObjectId folderId, ObjectId resourceId, Hashtable params) {
        notifyClients("resource.info.changed", folderId, resourceId);
    }

    public void notifyServiceResourceRead(ObjectId folderId, ObjectId resourceId, Hashtable params) {
        ResourceService.log("Read " + resourceId + " in folder " + folderId, SharedInfo.getRequester());
    }

    public void notifyServiceResourceReaderRequested(ObjectId folderId, ObjectId resourceId, Hashtable params) {
        ResourceService.log("Reader requested for " + resourceId + " in folder " + folderId,
                            SharedInfo.getRequester());
    }

    public void notifyServiceProjectAclModified(ObjectId folderId) {
        notifyClients("folder.acl.modified", folderId, null);
    }

    //--------------------------------------------------------------
    // access lists
    //--------------------------------------------------------------

    public ProjectAclInfo getProjectAclInfo(ObjectId folderId) throws ResioXcp {
        return ProjectManager.getProject(folderId).getProjectAclInfo();
    }

    /** Sets the folder's access list, as a client of the given version sent it. */
    public void setProjectAclInfo(ObjectId folderId, ProjectAclInfo aclInfo, int clientVersion)
        throws ResioXcp {
        ProjectManager.setProjectAclInfo(folderId, aclInfo);
    }

    /** The folder's access list in the older form, without passwords. */
    public ProjectACL getProjectACL(ObjectId folderId) throws ResioXcp {
        ProjectACL acl = new ProjectACL();
        acl.putAll(getProjectAclInfo(folderId).getPermissions());
        return acl;
    }

    /**
     * Sets the folder's entries from the older form. The passwords of accounts are the
     * AccountPasswords given, else those the accounts had.
     */
    public void setProjectACL(ObjectId folderId, ProjectACL acl, Vector accountPasswords) throws ResioXcp {
        ProjectAclInfo old = getProjectAclInfo(folderId);
        ProjectAclInfo aclInfo = (ProjectAclInfo) old.clone();
        aclInfo.getPermissions().clear();
        for (Enumeration en = acl.keys(); en.hasMoreElements();) {
            Object entry = en.nextElement();
            if (entry instanceof String) {
                AccountPassword ap = old.getAccountPasswordForEntry((String) entry);
                aclInfo.addEntry((String) entry, ap == null ? "" : ap._password, (Vector) acl.get(entry));
            }
            else {
                aclInfo.addEntry((Principal) entry, (Vector) acl.get(entry));
            }
        }
        for (int i = 0; accountPasswords != null && i < accountPasswords.size(); i++) {
            AccountPassword ap = (AccountPassword) accountPasswords.elementAt(i);
            aclInfo.setPasswordForEntry(ap._account, ap._password);
        }
        ProjectManager.setProjectAclInfo(folderId, aclInfo);
    }

    /**
     * The access list a new folder in this folder gets: the folder's level 1 default, else the
     * level 2 default of the nearest folder above that has one, else an empty list that inherits.
     */
    public ProjectAclInfo getDefaultProjectAclInfo(ObjectId folderId) throws ResioXcp {
        ProjectAclInfo found = getProjectAclInfo(folderId).getDefaultProjectAclInfo(1);
        for (ObjectId f = ProjectManager.getParentId(folderId); found == null && f != null;
             f = ProjectManager.getParentId(f)) {
            found = getProjectAclInfo(f).getDefaultProjectAclInfo(2);
        }
        return found == null ? new ProjectAclInfo() : (ProjectAclInfo) found.clone();
    }

    /** The folder's access list, or the one proposed for it, with the entries it inherits. */
    public EffectivePermissions getEffectivePermissions(Vector credentials, ObjectId folderId,
                                                        ProjectAclInfo proposed) throws ResioXcp {
        if (proposed == null) proposed = getProjectAclInfo(folderId);
        return new EffectivePermissions(inherit(proposed, ProjectManager.getParentId(folderId)));
    }

    /** The access list a new folder in this one would have, with the entries it would inherit. */
    public EffectivePermissions getEffectivePermissionsForNewFolder(Vector credentials, ObjectId folderId,
                                                                    ProjectAclInfo proposed) throws ResioXcp {
        if (proposed == null) proposed = getDefaultProjectAclInfo(folderId);
        return new EffectivePermissions(inherit(proposed, folderId));
    }

    /** A copy of the list with, while it inherits, the entries of the parent and its parents. */
    private ProjectAclInfo inherit(ProjectAclInfo aclInfo, ObjectId parentId) throws ResioXcp {
        ProjectAclInfo effective = (ProjectAclInfo) aclInfo.clone();
        if (!aclInfo.getInherit() || parentId == null) return effective;
        ProjectAclInfo inherited = inherit(getProjectAclInfo(parentId), ProjectManager.getParentId(parentId));
        for (Enumeration en = inherited.getPermissions().keys(); en.hasMoreElements();) {
            Object entry = en.nextElement();
            Vector permissions = (Vector) effective.getPermissions().get(entry);
            if (permissions == null) {
                permissions = new Vector();
                if (entry instanceof String) {
                    AccountPassword ap = inherited.getAccountPasswordForEntry((String) entry);
                    effective.addEntry((String) entry, ap == null ? "" : ap._password, permissions);
                }
                else {
                    effective.addEntry((Principal) entry, permissions);
                }
            }
            Vector more = (Vector) inherited.getPermissions().get(entry);
            for (int i = 0; i < more.size(); i++) {
                if (!permissions.contains(more.elementAt(i))) permissions.addElement(more.elementAt(i));
            }
        }
        return effective;
    }

    private static Object cloneInfo(ResourceInfo info) throws ResioXcp {
        try {
            return info.clone();
        }
        catch (CloneNotSupportedException xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp);
        }
    }
}
