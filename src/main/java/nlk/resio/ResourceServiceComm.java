/*
 * Client-side request builders for a remote resource service. Each static method packs its
 * arguments into a fresh Hashtable under fixed string keys, always including a "function.name"
 * entry that names the operation. It then hands the table to RequestHandler.sendServerRequest with
 * the service name "Resource" and, where it returns a value, casts the reply to the expected type.
 * The class keeps no state between calls. Calls are linked only by the values callers pass along:
 * a WriteToken from a begin call goes to writePart and a done call, a LockToken from a lock call
 * goes to release or transfer, and a token id goes to the byte read, write, length and release
 * calls. Most methods pass an ACLXcpHelper through; the byte-token, lock release and transfer,
 * polling, part-writing, done and getResourceParts calls use the form without it.
 */
package nlk.resio;

import edu.uwf.exception.GenericXcp;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.util.ACLXcpHelper;

/**
 * Declares no fields, and every method is static and builds its own Hashtable, so nothing carries
 * over from one request to the next. Any order between calls, such as writing parts before
 * finishing a write, is kept by the caller through the tokens it passes back in.
 */
public class ResourceServiceComm {
    /**
     * Sends "unset.user.home.folder" with the principal credential and the caller's account and
     * password, then returns the reply cast to Vector. A reply of any other type ends in
     * ClassCastException at the cast.
     */
    public static Vector unsetUserHomeFolder(ObjectId serverId, String principalCredential,
                                             String account, String password,
                                             ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        // These checks fail fast with a message naming the argument. Without them, Hashtable.put
        // would still throw NullPointerException for a null value, but with no message. account
        // and password get no check, so a null for either also throws NullPointerException at its
        // put, before any request is sent.
        if (serverId == null) {
            throw new NullPointerException("serverId");
        }
        if (principalCredential == null) {
            throw new NullPointerException("credential");
        }
        // Five entries go in, matching the initial capacity. The capacity only sizes the table and
        // does not limit how many keys it can hold.
        Hashtable table = new Hashtable(5);
        table.put("function.name", "unset.user.home.folder");
        table.put("server.id", serverId);
        table.put("credential", principalCredential);
        table.put("account", account);
        table.put("password", password);
        // The server id appears twice: as the first argument of sendServerRequest and inside the
        // table under "server.id". Every method that puts "server.id" does the same.
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId,
                                                                 "Resource",
                                                                 table,
                                                                 clientACLExceptionHelper);
        return result;
    }

    /**
     * Sends folderId with the principal credential under "set.user.home.folder", plus the override
     * flag. serverId, folderId and principalCredential are checked first, so a null for any of
     * them yields a NullPointerException carrying that argument's name rather than a bare one from
     * Hashtable.put.
     */
    public static Vector setUserHomeFolder(ObjectId serverId, ObjectId folderId, String principalCredential,
                                           boolean overrideExisting, String account, String password,
                                           ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        if (serverId == null) {
            throw new NullPointerException("serverId");
        }
        if (folderId == null) {
            throw new NullPointerException("folderId");
        }
        if (principalCredential == null) {
            throw new NullPointerException("credential");
        }
        Hashtable table = new Hashtable(7);
        table.put("function.name", "set.user.home.folder");
        table.put("server.id", serverId);
        table.put("folder.id", folderId);
        table.put("credential", principalCredential);
        // A Hashtable holds only objects, so the primitive flag is wrapped in a Boolean. The
        // server finds a Boolean object under "override.existing".
        table.put("override.existing", new Boolean(overrideExisting));
        table.put("account", account);
        table.put("password", password);
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId,
                                                                 "Resource",
                                                                 table,
                                                                 clientACLExceptionHelper);
        return result;
    }

    /**
     * Unlike the home-folder calls above, nothing is checked up front: a null serverId,
     * purchaserEmail, account or password makes the matching Hashtable.put throw
     * NullPointerException before the request is built. The purchaser email is sent under the key
     * "user.DN", and the reply is cast to ResourceInfo.
     */
    public static ResourceInfo createCloudFolder(ObjectId serverId,
    											 String purchaserEmail,
    											 String account, String password,
                                            	 ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable(5);
        table.put("function.name", "create.cloud.folder");
        table.put("server.id", serverId);
        table.put("user.DN", purchaserEmail);
        table.put("account", account);
        table.put("password", password);
        ResourceInfo result = (ResourceInfo)RequestHandler.sendServerRequest(serverId,
                                                                 "Resource",
                                                                 table,
                                                                 clientACLExceptionHelper);
        return result;
    }

    /**
     * Shares the function name "create.default.user.home.folder" with the ten-argument overload
     * further down. This form sends only the credential, the boxed override flag and the login,
     * with no parent folder, folder info or ACL. It checks serverId and principalCredential for
     * null before building the table.
     */
    public static Vector createDefaultUserHomeFolder(ObjectId serverId, String principalCredential,
                                                     boolean overrideExisting, String account,
                                                     String password,
                                                     ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        if (serverId == null) {
            throw new NullPointerException("serverId");
        }
        if (principalCredential == null) {
            throw new NullPointerException("credential");
        }
        Hashtable table = new Hashtable(7);
        table.put("function.name", "create.default.user.home.folder");
        table.put("server.id", serverId);
        table.put("credential", principalCredential);
        table.put("override.existing", new Boolean(overrideExisting));
        table.put("account", account);
        table.put("password", password);
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId,
                                                                 "Resource",
                                                                 table,
                                                                 clientACLExceptionHelper);
        return result;
    }

    /**
     * Sends "get.user.home.folder.path" for principalCredential and casts the reply to Vector.
     * There are no null checks here, so a null credential surfaces as an unnamed
     * NullPointerException from Hashtable.put rather than the named one that the set and unset
     * calls throw.
     */
    public static Vector getUserHomeFolderPath(ObjectId serverId, String principalCredential,
                                               String account, String password,
                                               ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable(5);
        table.put("function.name", "get.user.home.folder.path");
        table.put("server.id", serverId);
        table.put("credential", principalCredential);
        table.put("account", account);
        table.put("password", password);
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId,
                                                                 "Resource",
                                                                 table,
                                                                 clientACLExceptionHelper);
        return result;
    }

    /**
     * Carries only the server id and the login besides the function name. The reply must be an
     * ObjectId; any other type throws ClassCastException at the cast, while a null reply is
     * returned as null.
     */
    public static ObjectId getServerDefaultHomeFoldersDirectoryId(ObjectId serverId, String account,
                                                                  String password,
                                                                  ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable(4);
        table.put("function.name", "get.server.default.home.folders.directory.id");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        ObjectId result = (ObjectId)RequestHandler.sendServerRequest(serverId,
                                                                     "Resource",
                                                                     table,
                                                                     clientACLExceptionHelper);
        return result;
    }

    /**
     * Root-level lookups take no folder id. The table carries the function name, server id,
     * account and password, and the reply is cast to ResourceInfo. Any null among serverId,
     * account and password throws NullPointerException at its put.
     */
    public static ResourceInfo getRootResourceInfo(ObjectId serverId, String account,
                                                   String password,
                                                   ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable(3);
        table.put("function.name", "getRootResourceInfo");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        ResourceInfo result = (ResourceInfo)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * Same table as getRootResourceInfo under the function name "getRootFolderId", with the reply
     * cast to ObjectId instead of ResourceInfo.
     */
    public static ObjectId getRootFolderId(ObjectId serverId, String account, String password,
        ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable(3);
        table.put("function.name", "getRootFolderId");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        ObjectId result = (ObjectId)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * folderId and infoString are optional: each is put only when non-null, because Hashtable
     * rejects null values, so leaving the key out is how an absent value reaches the server.
     * serverId is not put in this table; it is passed only as the first argument of
     * sendServerRequest. The reply is cast to Hashtable.
     */
    public static Hashtable requestPasswordsViaEmail(ObjectId serverId,
                                                     ObjectId folderId,
                                                     String infoString, 
                                                     String account, 
                                                     String password,
                                                     ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable(5);
        table.put("function.name", "request.passwords.via.email");
        if(folderId != null){
           table.put("folder.id", folderId);
        }
        if(infoString != null){
           // The info string is sent under "account.manager.info.string" rather than under a key
           // matching the parameter name.
           table.put("account.manager.info.string", infoString);
        }
        table.put("account", account);
        table.put("password", password);
        Hashtable result = (Hashtable)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }
    

    /**
     * include and exclude are Vectors of keys sent as "inclusion.keys" and "exclusion.keys".
     * Example: include [a] with exclude null yields a table with function.name, server.id,
     * account, password and inclusion.keys only, so the server receives no exclusion list at all.
     * The reply is cast to Vector.
     */
    public static Vector getRootFolderTOC(ObjectId serverId, Vector include, Vector exclude,
                                          String account, String password,
                                          ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getRootFolderTOC");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        // The null guard is needed because Hashtable.put throws on a null value; a missing list is
        // expressed by the absent key.
        if (include != null) {
            table.put("inclusion.keys", include);
        }
        if (exclude != null) {
            table.put("exclusion.keys", exclude);
        }
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * Uses the same optional filter handling as getRootFolderTOC, plus an optional "folder.id".
     * When folderId is null the key is simply absent; this method does not choose a default folder
     * itself.
     */
    public static Vector getFolderTOC(ObjectId serverId, ObjectId folderId,
                                      Vector include, Vector exclude,
                                      String account, String password,
                                      ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getFolderTOC");
        table.put("server.id", serverId);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("account", account);
        table.put("password", password);
        if (include != null) {
            table.put("inclusion.keys", include);
        }
        if (exclude != null) {
            table.put("exclusion.keys", exclude);
        }
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * folderId and resourceIds are both optional, and resourceIds is a Vector of ids sent under
     * "resource.ids". Only an inclusion list is accepted, with no exclusion list. Example: with
     * folderId null, resourceIds [x, y] and include null, the table holds function.name,
     * server.id, resource.ids, account and password.
     */
    public static Vector getMetaData(ObjectId serverId, ObjectId folderId,
                                     Vector resourceIds, Vector include,
                                     String account, String password,
                                     ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getMetaData");
        table.put("server.id", serverId);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        if (resourceIds != null) {
            table.put("resource.ids", resourceIds);
        }
        table.put("account", account);
        table.put("password", password);
        if (include != null) {
            table.put("inclusion.keys", include);
        }
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * resInfo is put without a guard, so a null resInfo throws NullPointerException before the
     * request is sent. The parent folder id, the ProjectAclInfo and the LogicalOperationInfo are
     * optional and are omitted from the table when null. The reply is cast to ResourceInfo.
     */
    public static ResourceInfo createFolder(ObjectId serverId, ObjectId folderId, ResourceInfo resInfo,
                                            ProjectAclInfo acl,
                                            String account, String password,
                                            ACLXcpHelper clientACLExceptionHelper, LogicalOperationInfo loi) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "createFolder");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("resource.info", resInfo);
        if (acl != null) {
            table.put("project.acl.info", acl);
        }
        if (loi != null) {
            // The operation info is converted with toXML() before it is put, so the table holds
            // that result and not the LogicalOperationInfo object. Every method here that takes a
            // loi converts it the same way.
            table.put("logical.operation.info", loi.toXML());
        }
        ResourceInfo result = (ResourceInfo)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * This richer overload of createDefaultUserHomeFolder adds the parent directory (as
     * "folder.id"), the new folder's ResourceInfo and an optional ACL. userDN is sent under the
     * same "credential" key the shorter overload uses for principalCredential. No null checks
     * precede the puts, so a null serverId, newFolderInfo, userDN, account or password throws
     * NullPointerException from Hashtable.put.
     */
    public static Vector createDefaultUserHomeFolder(ObjectId serverId, ObjectId inDirectory,
                                                     ResourceInfo newFolderInfo,
                                                     ProjectAclInfo folderProjectAcl,
                                                     String userDN, boolean overrideExisting,
                                                     String account, String password,
                                                     ACLXcpHelper clientACLExceptionHelper, LogicalOperationInfo loi) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "create.default.user.home.folder");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (inDirectory != null) {
            table.put("folder.id", inDirectory);
        }
        table.put("resource.info", newFolderInfo);
        if (folderProjectAcl != null) {
            table.put("project.acl.info", folderProjectAcl);
        }
        table.put("credential", userDN);
        table.put("override.existing", new Boolean(overrideExisting));
        if (loi != null) {
            table.put("logical.operation.info", loi.toXML());
        }
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * Sends "getProjectACL" with an optional folder id and casts the reply to ServiceResponse.
     * getProjectAclInfo below uses a different function name and casts its reply to ProjectAclInfo
     * instead.
     */
    public static ServiceResponse getProjectACL(ObjectId serverId, ObjectId folderId,
                                                String account, String password,
            ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getProjectACL");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        ServiceResponse result = (ServiceResponse)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * Same table layout as getProjectACL under the function name "getProjectAclInfo", with the
     * reply cast to ProjectAclInfo.
     */
    public static ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId,
                                            String account, String password,
                                            ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getProjectAclInfo");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        ProjectAclInfo result = (ProjectAclInfo)RequestHandler.sendServerRequest(serverId,
                                                                                 "Resource",
                                                                                 table,
                                                                                 clientACLExceptionHelper);
        return result;
    }

    /**
     * Sends the ProjectACL under "acl" with an unconditional put, so acl must be non-null.
     * accountPasswds, a Vector sent as "project.account.passwords", and folderId are optional. Any
     * reply is ignored, so the method reports problems only through what sendServerRequest throws.
     */
    public static void setProjectACL(ObjectId serverId, ObjectId folderId, ProjectACL acl,
                                     String account, String password,
                                     ACLXcpHelper clientACLExceptionHelper,
                                     Vector accountPasswds) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "setProjectACL");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (accountPasswds != null) {
            table.put("project.account.passwords", accountPasswds);
        }
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("acl", acl);
        RequestHandler.sendServerRequest(serverId, "Resource", table, clientACLExceptionHelper);
    }

    /**
     * Sends a ProjectAclInfo under "project.acl.info", the same key that createFolder and
     * getEffectivePermissions use for their optional ACL. Here the put is unguarded, so acl must
     * be non-null.
     */
    public static void setProjectAclInfo(ObjectId serverId, ObjectId folderId,
                                            ProjectAclInfo acl, String account,
                                            String password,
                                            ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "setProjectAclInfo");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("project.acl.info", acl);        
        RequestHandler.sendServerRequest(serverId, "Resource", table, clientACLExceptionHelper);
    }



    /**
     * resourceId is required because its put is unguarded, while folderId and partName are
     * optional. partName is sent under "part.name" only when given. The reply is cast to
     * ResourceReader.
     */
    public static ResourceReader getResourceReader(ObjectId serverId, ObjectId folderId,
                                                   ObjectId resourceId, String partName,
                                                   String account, String password,
                                                   ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "GetResourceReader");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("resource.id", resourceId);
        if (partName != null) {
            table.put("part.name", partName);
        }
        ResourceReader result = (ResourceReader)RequestHandler.sendServerRequest(serverId,
                                                          "Resource",
                                                          table,
                                                          clientACLExceptionHelper);
        return result;
    }

    /**
     * Source and destination each carry their own account and password under the "src." and "dst."
     * keys. dstData is the ResourceInfo sent for the copy and must be non-null, as must
     * srcResourceId. Both folder ids and the loi are optional. The overwrite flag is boxed into a
     * Boolean, and the reply is cast to ResourceInfo.
     */
    public static ResourceInfo copyResource(ObjectId serverId,
                                            ObjectId srcFolderId,
                                            ObjectId srcResourceId,
                                            String srcAccount,
                                            String srcPassword,
                                            ObjectId dstFolderId,
                                            ResourceInfo dstData,
                                            String dstAccount,
                                            String dstPassword,
                                            boolean overwrite,
                                            ACLXcpHelper clientACLExceptionHelper,
                                            LogicalOperationInfo loi) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "copyResource");
        table.put("server.id", serverId);
        table.put("dst.account", dstAccount);
        table.put("dst.password", dstPassword);
        table.put("src.account", srcAccount);
        table.put("src.password", srcPassword);
        if (srcFolderId != null) {
            table.put("src.folder.id", srcFolderId);
        }
        table.put("src.resource.id", srcResourceId);
        table.put("src.account", srcAccount);
        table.put("src.password", srcPassword);
        if (dstFolderId != null) {
            table.put("dst.folder.id", dstFolderId);
        }
        table.put("dst.resource.info", dstData);
        table.put("dst.account", dstAccount);
        table.put("dst.password", dstPassword);
        table.put("overwrite", new Boolean(overwrite));
        if (loi != null) {
            table.put("logical.operation.info", loi.toXML());
        }
        ResourceInfo result = (ResourceInfo)RequestHandler.sendServerRequest(serverId,
                                                                             "Resource",
                                                                             table,
                                                                             clientACLExceptionHelper);
        return result;
    }

    /**
     * Uses the same src/dst key layout as copyResource, except that no destination ResourceInfo is
     * sent. The source resource id, all four credentials and the boxed overwrite flag are
     * required. The reply is cast to ResourceInfo.
     */
    public static ResourceInfo moveResource(ObjectId serverId,
                                            ObjectId srcFolderId,
                                            ObjectId srcResourceId,
                                            String srcAccount,
                                            String srcPassword,
                                            ObjectId dstFolderId,
                                            String dstAccount,
                                            String dstPassword,
                                            boolean overwrite,
                                            ACLXcpHelper clientACLExceptionHelper,
                                            LogicalOperationInfo loi) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "moveResource");
        table.put("server.id", serverId);
        table.put("dst.account", dstAccount);
        table.put("dst.password", dstPassword);
        table.put("src.account", srcAccount);
        table.put("src.password", srcPassword);
        if (srcFolderId != null) {
            table.put("src.folder.id", srcFolderId);
        }
        table.put("src.resource.id", srcResourceId);
        table.put("src.account", srcAccount);
        table.put("src.password", srcPassword);
        if (dstFolderId != null) {
            table.put("dst.folder.id", dstFolderId);
        }
        table.put("dst.account", dstAccount);
        table.put("dst.password", dstPassword);
        table.put("overwrite", new Boolean(overwrite));
        if (loi != null) {
            table.put("logical.operation.info", loi.toXML());
        }
        ResourceInfo result = (ResourceInfo)RequestHandler.sendServerRequest(serverId,
                                                                             "Resource",
                                                                             table,
                                                                             clientACLExceptionHelper);
        return result;
    }

    /**
     * resId is required; folderId and loi are optional and left out when null. Nothing is
     * returned, so the caller sees a failure only as an exception from sendServerRequest.
     */
    public static void deleteResourceFromFolder(ObjectId serverId, ObjectId folderId,
                                                ObjectId resId, String account,
                                                String password,
                                                ACLXcpHelper clientACLExceptionHelper, LogicalOperationInfo loi) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "deleteResourceFromFolder");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("resource.id", resId);
        if (loi != null) {
            table.put("logical.operation.info", loi.toXML());
        }
        RequestHandler.sendServerRequest(serverId, "Resource", table, clientACLExceptionHelper);
    }

    /**
     * Sends the resource id with an optional folder id and returns the reply cast to ResourceInfo.
     * setResourceInfo below sends the same ids along with a new ResourceInfo.
     */
    public static ResourceInfo getResourceInfo(ObjectId serverId, ObjectId folderId,
                                               ObjectId resourceId,
                                               String account, String password,
                                               ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getResourceInfo");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("resource.id", resourceId);
        ResourceInfo result = (ResourceInfo)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * waitInterval is boxed into a Long and sent under "lock.duration". resourceId, lockInfo,
     * account, password and lockType are all put without guards, so each must be non-null. The
     * LockToken cast from the reply is the value that releaseResourceLock and transferResourceLock
     * take.
     */
    public static LockToken getResourceLock(ObjectId serverId, ObjectId folderId,
                                            ObjectId resourceId, long waitInterval,
                                            LockInfo lockInfo, String account,
                                            String password, String lockType,
                                            ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "GetResourceLock");
        table.put("server.id", serverId);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("resource.id", resourceId);
        table.put("lock.duration", new Long(waitInterval));
        table.put("lock.info", lockInfo);
        table.put("account", account);
        table.put("password", password);
        table.put("lock.type", lockType);
        LockToken result = (LockToken)RequestHandler.sendServerRequest(serverId,
                                                                       "Resource",
                                                                       table,
                                                                       clientACLExceptionHelper);
        return result;
    }

    /**
     * Unlike most methods here, folderId is put without a null check, so it is required in this
     * call. resInfo, lockInfo and the login are also required. The reply is cast to LockToken.
     */
    public static LockToken createResourceAndGetLock(ObjectId serverId, ObjectId folderId,
                                                     ResourceInfo resInfo,
                                                     LockInfo lockInfo,
                                                     String account,
                                                     String password,
                                                     ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "CreateResourceAndGetLock");
        table.put("server.id", serverId);
        table.put("folder.id", folderId);
        table.put("resource.info", resInfo);
        table.put("lock.info", lockInfo);
        table.put("account", account);
        table.put("password", password);
        LockToken result = (LockToken)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * Needs only the server id and the LockToken. No account, password or ACLXcpHelper is sent, so
     * it uses the three-argument form of sendServerRequest.
     */
    public static void releaseResourceLock(ObjectId serverId, LockToken lockToken) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "ReleaseResourceLock");
        table.put("server.id", serverId);
        table.put("lock.token", lockToken);
        RequestHandler.sendServerRequest(serverId, "Resource", table);
    }

    /**
     * resId and resInfo are both required, and folderId is optional. Any reply is discarded.
     */
    public static void setResourceInfo(ObjectId serverId, ObjectId folderId,
                                       ObjectId resId, ResourceInfo resInfo,
                                       String account, String password,
                                       ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "setResourceInfo");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("resource.id", resId);
        table.put("resource.info", resInfo);
        RequestHandler.sendServerRequest(serverId, "Resource", table, clientACLExceptionHelper);
    }

    /**
     * Sends "getResourceInfoPathToResource" with a required resource id and an optional folder id,
     * and casts the reply to Vector.
     */
    public static Vector getResourceInfoPathToResource(ObjectId serverId,
                                                       ObjectId folderId,
                                                       ObjectId resId,
                                                       String account,
                                                       String password,
                                                       ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getResourceInfoPathToResource");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        if (folderId != null) {
            table.put("folder.id", folderId);
        }
        table.put("resource.id", resId);
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * The whole data array object is put in the table, not a copy of the requested slice. off and
     * len are boxed as Integers and travel alongside it. Example: a 4096-byte array with off 1024
     * and len 512 puts the same 4096-byte array under "bytes", plus 1024 under "offset" and 512
     * under "len". No login is sent, only the token id.
     */
    public static void writeResourceBytes(ObjectId serverId, ObjectId tokenId,
                                          byte[] data, int off, int len) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "writeResourceBytes");
        table.put("server.id", serverId);
        table.put("token.id", tokenId);
        table.put("bytes", data);
        table.put("offset", new Integer(off));
        table.put("len", new Integer(len));
        RequestHandler.sendServerRequest(serverId, "Resource", table);
    }

    /**
     * Sends len boxed as an Integer under "len" and casts the reply to byte[]. The overload below
     * leaves the "len" key out entirely.
     */
    public static byte[] readResourceBytes(ObjectId serverId, ObjectId tokenId, int len) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "readResourceBytes");
        table.put("server.id", serverId);
        table.put("token.id", tokenId);
        table.put("len", new Integer(len));
        byte[] result = (byte[])RequestHandler.sendServerRequest(serverId, "Resource", table);
        return result;
    }

    /**
     * The table has no "len" key. This method places no limit on how many bytes the reply may
     * hold.
     */
    public static byte[] readResourceBytes(ObjectId serverId, ObjectId tokenId) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "readResourceBytes");
        table.put("server.id", serverId);
        table.put("token.id", tokenId);
        byte[] result = (byte[])RequestHandler.sendServerRequest(serverId, "Resource", table);
        return result;
    }

    /**
     * Sends only the token id; nothing is returned.
     */
    public static void releaseResourceToken(ObjectId serverId, ObjectId tokenId) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "releaseResourceToken");
        table.put("server.id", serverId);
        table.put("token.id", tokenId);
        RequestHandler.sendServerRequest(serverId, "Resource", table);
    }

    /**
     * The reply must be a Long: it is cast and then unboxed with longValue(). A null reply throws
     * NullPointerException, and a reply of any other type throws ClassCastException.
     */
    public static long getResourceLength(ObjectId serverId, ObjectId tokenId) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getResourceLength");
        table.put("server.id", serverId);
        table.put("token.id", tokenId);
        long result = ((Long)RequestHandler.sendServerRequest(serverId, "Resource",
                                                              table)).longValue();
        return result;
    }

    /**
     * Sends the LockToken together with newClientId under "new.client.id". Neither is
     * null-checked, and no login is included.
     */
    public static void transferResourceLock(ObjectId serverId, LockToken lockToken,
                                            ObjectId newClientId) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "TransferResourceLock");
        table.put("server.id", serverId);
        table.put("new.client.id", newClientId);
        table.put("lock.token", lockToken);
        RequestHandler.sendServerRequest(serverId, "Resource", table);
    }

    /**
     * The table carries only the function name and the server id. The reply is cast to Vector.
     */
    public static Vector pollForMessages(ObjectId serverId) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "PollForMessages");
        table.put("server.id", serverId);
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId, "Resource", table);
        return result;
    }

    /**
     * Starts a write and returns the WriteToken that writePart and doneWritingResource take. The
     * two flags are sent under keys that differ from their parameter names: cacheOff under
     * "contains.empty.cmap" and shortStream under "save.principal.part". inFolder is optional,
     * while resInfo and the login are required.
     */
    public static WriteToken beginWritingResource(ObjectId serverId,
                                                  ObjectId inFolder,
                                                  ResourceInfo resInfo,
                                                  boolean cacheOff,
                                                  boolean shortStream,
                                                  String account,
                                                  String password,
                                                  ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "BeginWritingResource");
        table.put("server.id", serverId);
        if (inFolder != null) {
            table.put("folder.id", inFolder);
        }
        table.put("resource.info", resInfo);
        table.put("contains.empty.cmap", new Boolean(cacheOff));
        table.put("save.principal.part", new Boolean(shortStream));
        table.put("account", account);
        table.put("password", password);
        WriteToken result = (WriteToken)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * Here "save.principal.part" carries preserveID, the same key that holds shortStream in
     * beginWritingResource. resourceId is put under "preserved.id" without a guard, so it must be
     * non-null even when preserveID is false. The returned WriteToken goes to writePart and
     * doneReplacingResource.
     */
    public static WriteToken beginReplacingResource(ObjectId serverId,
                                                    ObjectId inFolder,
                                                    ResourceInfo resInfo,
                                                    boolean cacheOff,
                                                    boolean preserveID,
                                                    ObjectId resourceId,
                                                    String account,
                                                    String password,
                                                    ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "beginReplacingResource");
        table.put("server.id", serverId);
        if (inFolder != null) {
            table.put("folder.id", inFolder);
        }
        table.put("save.principal.part", new Boolean(preserveID));
        table.put("preserved.id", resourceId);
        table.put("resource.info", resInfo);
        table.put("contains.empty.cmap", new Boolean(cacheOff));
        table.put("account", account);
        table.put("password", password);
        WriteToken result = (WriteToken)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * data may be any Serializable and is put in the table as is, under "data". The token, part
     * name, mime type string and data are all put without guards, so each must be non-null.
     */
    public static void writePart(ObjectId serverId, WriteToken token,
                                 String partName, String mimeTypeString,
                                 Serializable data) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "writePart");
        table.put("server.id", serverId);
        table.put("write.token", token);
        table.put("part.name", partName);
        table.put("mime.typeStr", mimeTypeString);
        table.put("data", data);
        RequestHandler.sendServerRequest(serverId, "Resource", table);
    }

    /**
     * delParts is put without a guard, so the caller must pass a Hashtable, empty when no parts
     * are to be deleted; a null throws NullPointerException. The loi is optional and is sent as
     * its toXML() result. The reply is cast to ResourceInfo.
     */
    public static ResourceInfo doneWritingResource(ObjectId serverId, WriteToken aToken,
                                                   Hashtable delParts, LogicalOperationInfo loi) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "doneWritingResource");
        table.put("server.id", serverId);
        table.put("write.token", aToken);
        table.put("parts.to.delete", delParts);
        if (loi != null) {
            table.put("logical.operation.info", loi.toXML());
        }
        ResourceInfo result = (ResourceInfo)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table);
        return result;
    }

    /**
     * Finishes a write begun by beginReplacingResource, with the same delParts and loi rules as
     * doneWritingResource. Only the function name differs.
     */
    public static ResourceInfo doneReplacingResource(ObjectId serverId, WriteToken aToken,
                                                     Hashtable delParts, LogicalOperationInfo loi) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "doneReplacingResource");
        table.put("server.id", serverId);
        table.put("write.token", aToken);
        table.put("parts.to.delete", delParts);
        if (loi != null) {
            table.put("logical.operation.info", loi.toXML());
        }
        ResourceInfo result = (ResourceInfo)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table);
        return result;
    }

    /**
     * Sends only the resource id: no folder id and no login. The reply is cast to Hashtable.
     */
    public static Hashtable getResourceParts(ObjectId serverId, ObjectId resourceId) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getResourceParts");
        table.put("server.id", serverId);
        table.put("resource.id", resourceId);
        Hashtable result = (Hashtable)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table);
        return result;
    }

    /**
     * The parent directory is optional and is sent as "folder.id" when given. The reply is cast to
     * ProjectAclInfo.
     */
    public static ProjectAclInfo getDefaultProjectAclInfo(ObjectId serverId, ObjectId inDirectory, 
                                                String account, String password,
                                                ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getDefaultProjectAclInfo");
        table.put("server.id", serverId);
        if (inDirectory != null) {
            table.put("folder.id", inDirectory);
        }
        table.put("account", account);
        table.put("password", password);
        ProjectAclInfo result = (ProjectAclInfo)RequestHandler.sendServerRequest(serverId, "Resource",
                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * inResourceId is sent under "folder.id", and aci under "project.acl.info"; both are optional.
     * getEffectivePermissionsForNewFolder below builds the same table under a different function
     * name. The reply is cast to EffectivePermissions.
     */
    public static EffectivePermissions getEffectivePermissions(ObjectId serverId, ObjectId inResourceId,
                                               ProjectAclInfo aci, String account,
                                               String password,
                                               ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getEffectivePermissions");
        table.put("server.id", serverId);
        if (inResourceId != null) {
            table.put("folder.id", inResourceId);
        }
        if (aci != null) {
            table.put("project.acl.info", aci);
        }
        table.put("account", account);
        table.put("password", password);
        EffectivePermissions result = (EffectivePermissions)RequestHandler.sendServerRequest(serverId, "Resource",
                                table,
                                clientACLExceptionHelper);
        return result;
    }

    /**
     * Sends the same table layout as getEffectivePermissions under the function name
     * "getEffectivePermissionsForNewFolder".
     */
    public static EffectivePermissions getEffectivePermissionsForNewFolder(ObjectId serverId, ObjectId inResourceId,
                                               ProjectAclInfo aci, String account,
                                               String password,
                                               ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable();
        table.put("function.name", "getEffectivePermissionsForNewFolder");
        table.put("server.id", serverId);
        if (inResourceId != null) {
            table.put("folder.id", inResourceId);
        }
        if (aci != null) {
            table.put("project.acl.info", aci);
        }
        table.put("account", account);
        table.put("password", password);
        EffectivePermissions result = (EffectivePermissions)RequestHandler.sendServerRequest(serverId, "Resource",
                                table,
                                clientACLExceptionHelper);
        return result;
    }

    /**
     * The principal name is sent under "user.friendly.name" alongside the caller's login. The
     * reply is cast to java.security.Principal.
     */
    public static Principal getPrincipal(ObjectId serverId, String aPrincName,
                                         String account, String password,
                                         ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable(5);
        table.put("function.name", "getPrincipal");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        table.put("user.friendly.name", aPrincName);
        Principal result = (Principal)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result;
    }

    /**
     * userName is sent under the same "account" key that other calls use for the caller's own
     * login, together with password. The two lookup flags are boxed Booleans under their own keys.
     * The reply is cast to Principal.
     */
    public static Principal authenticateUser(ObjectId serverId, String userName,
                                             String password,
        ACLXcpHelper clientACLExceptionHelper, boolean checkCachedAccounts, boolean checkOnlyMatchingAccounts) throws
        GenericXcp {
        Hashtable table = new Hashtable(5);
        table.put("function.name", "authenticateUser");
        table.put("server.id", serverId);
        table.put("account", userName);
        table.put("password", password);
        table.put("checkCachedAccounts", new Boolean(checkCachedAccounts));
        table.put("checkOnlyMatchingAccounts", new Boolean(checkOnlyMatchingAccounts));
        Principal result = (Principal)RequestHandler.sendServerRequest(serverId,
                                                "Resource",
                                                table,
                                                clientACLExceptionHelper);
        return result;
    }

    /**
     * The search filter is put without a guard, so aFilter must be non-null. The reply is cast to
     * Vector and converted with elements(); a null reply throws NullPointerException at that call.
     */
    public static Enumeration getPrincipals(ObjectId serverId, SearchFilter aFilter,
                                            String account, String password,
                                            ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable(5);
        table.put("function.name", "getPrincipals");
        table.put("server.id", serverId);
        table.put("search.filter", aFilter);
        table.put("account", account);
        table.put("password", password);
        Vector result = (Vector)RequestHandler.sendServerRequest(serverId, "Resource",
                                                table, clientACLExceptionHelper);
        return result.elements();
    }
    
    /**
     * Sends only the server id and the login, and casts the reply to SearchFilterInfo.
     */
    public static SearchFilterInfo getSearchFilterInfo(ObjectId serverId,
                                                       String account, 
                                                       String password,
                                                       ACLXcpHelper clientACLExceptionHelper) throws
    GenericXcp {
        Hashtable table = new Hashtable(4);
        table.put("function.name", "getSearchFilterInfo");
        table.put("server.id", serverId);
        table.put("account", account);
        table.put("password", password);
        SearchFilterInfo result = (SearchFilterInfo)RequestHandler.sendServerRequest(serverId,
                                                              "Resource",
                                                              table, 
                                                              clientACLExceptionHelper);
        return result;
    }


    /**
     * No "server.id", account or password is put in this table; serverId is only the first
     * argument of sendServerRequest. directoryPassword is sent as "userPassword". Every field is
     * put without a guard, so each must be non-null.
     */
    public static Principal createDirectoryUser(ObjectId serverId, String directoryPassword,
                                                String firstName, String lastName, String email,
                                                String organization, 
                                                ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable(6);
        table.put("function.name", "createUser");
        table.put("userPassword", directoryPassword);
        table.put("firstName", firstName);
        table.put("lastName", lastName);       
        table.put("email", email);
        table.put("organization", organization);        
        Principal result = (Principal)RequestHandler.sendServerRequest(serverId,
                                                                       "Resource",
                                                                       table,
                                                                       clientACLExceptionHelper);
        return result;
    }

    /**
     * Identifies the user by account and password and sends the four profile fields. Like
     * createDirectoryUser, it leaves "server.id" out of the table. The reply is cast to Principal.
     */
    public static Principal modifyDirectoryUser(ObjectId serverId, 
                                                String firstName, String lastName, String email, 
                                                String organization,
                                                String account, String password,
                                                ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable(7);
        table.put("function.name", "modifyUser");
        table.put("account", account);
        table.put("password", password);
        table.put("firstName", firstName);
        table.put("lastName", lastName);
        table.put("email", email);
        table.put("organization", organization);
        Principal result = (Principal)RequestHandler.sendServerRequest(serverId,
                                                                       "Resource",
                                                                       table,
                                                                       clientACLExceptionHelper);
        return result;
    }

    /**
     * Reuses the login keys: userName is sent under "account" and emailConfirmationKey under
     * "password". Nothing else besides the function name is sent, and any reply is ignored.
     */
    public static void confirmDirectoryUserEmail(ObjectId serverId, 
                                                  String userName, String emailConfirmationKey, 
                                                  ACLXcpHelper clientACLExceptionHelper) throws
        GenericXcp {
        Hashtable table = new Hashtable(7);
        table.put("function.name", "confirmUserEmail");
        table.put("account", userName);
        table.put("password", emailConfirmationKey);
        RequestHandler.sendServerRequest(serverId, "Resource", table, clientACLExceptionHelper);
    }

    /**
     * dn and pwd are sent under "account" and "password", and newPwd under "newPassword". No
     * server id is put in the table, and any reply is ignored.
     */
    public static void changeDirectoryUserPassword(ObjectId serverId, 
                                                   String dn, String pwd, String newPwd, 
                                                   ACLXcpHelper clientACLExceptionHelper) throws GenericXcp {
        Hashtable table = new Hashtable(4);
        table.put("function.name", "changeUserPassword");
        table.put("account", dn);
        table.put("password", pwd);
        table.put("newPassword", newPwd);
        RequestHandler.sendServerRequest(serverId, "Resource", table, clientACLExceptionHelper);
    }

}
