/*
 * Serves resources in a store of folders and resources by forwarding each request to one shared
 * PrivServer instance, and wraps those calls in the bookkeeping that must follow them. A write
 * starts with a WriteManager begin call, which returns a WriteToken; that token then goes to
 * writePart once per part and finally to a done call. Folder, home-folder, delete, move and copy
 * operations run in a fixed order: the server operation first, then listener notifications, then a
 * new folder size and a recache mark on the touched folder. A folder's parent is also marked for
 * recache when its size moves between zero and one. The only state is the static _privServer,
 * shared by every method, together with the static ProjectManager, WriteManager and
 * ResourceService calls.
 */
package nlk.resio;

import edu.uwf.utils.SharedInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nlk.acl.NewCmapACLManager;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.AliasResource;
import nlk.base.Authentication;
import nlk.base.ConceptMap;
import nlk.base.LogicalOperationInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.IOUtils;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SerializationErrorFixer;
import nlk.xml.CXLImporter;

/**
 * The ResourceHelper class provides type-specific logic for serving resources.
 * Most of the work is already done by the PrivServer class, and this class is
 * functioning mostly as a convenience.  A few of its methods are specific to
 * the cmap type.
 */
public class ResourceHelper
{
    /**
     * Given a resourceId, return an AliasResource instance.  If the input
     * resourceId does not point to a serialized AliasResource, return null.
     */
    public static AliasResource getAliasResource(ObjectId resourceId)
    {
        // M_NAME is only a prefix for console messages; it does not affect the result.
        String M_NAME = "ResourceHelper::getAliasResource: ";
        AliasResource aliasResource = null;
        // The id is resolved to a file path through ProjectManager. The whole file is then read as
        // a single Java-serialized object, so the file must hold exactly an AliasResource written
        // by ObjectOutputStream.
        String resourcePathname = ProjectManager.findResourcePathname
            (resourceId);
        ObjectInputStream ois = null;
        FileInputStream fis = null;

        // Every failure in this block is caught by the Throwable handler, so the method returns
        // null instead of throwing. This covers a missing file, a corrupt stream and a cast to
        // AliasResource that fails because the file holds some other serialized type.
        try
        {
            fis = new FileInputStream (resourcePathname);
            ois = new ObjectInputStream(fis);
            aliasResource = (AliasResource)ois.readObject();
        }
        catch (Throwable t)
        {
            System.out.println(M_NAME + "Could not resolve alias resource " +
                resourcePathname + " into a java object.");
            t.printStackTrace();
        }
        finally
        {
            // Either stream may still be null if opening failed, and the empty catch blocks absorb
            // the resulting NullPointerException. Closing the ObjectInputStream also closes the
            // FileInputStream under it, so the second close does no harm.
            try { ois.close(); } catch (Exception ex) {}
            try { fis.close(); } catch (Exception ex) {}
        }

        // The value is null whenever any step above failed, and callers must treat null as "not an
        // alias resource".
        return aliasResource;
    }

    /**
     * Given a resourceId, return the first line of the resource file as a
     * string, or an empty string if it cannot be read.
     */
    public static String getDestinationURLFromURLResource
        (ObjectId resourceId) throws ResioXcp
    {
        String M_NAME = "ResourceHelper::getDestinationURLFromURLResource: ";
        BufferedReader br = null;
        // The variable starts as the empty string, so every early return and every failure path
        // yields "" and never null.
        String destinationURL = "";
        String pathname = null;
        File file = null;

        try
        {
            // An exception from the path lookup is caught by the handler below and turned into an
            // empty string.
            pathname = ProjectManager.findResourcePathname(resourceId);
            file = new File(pathname);

            // A missing file is reported on the console and answered with "". The method does not
            // throw here even though it declares ResioXcp.
            if (!file.exists())
            {
                System.out.println(M_NAME + "ERROR: resourceId " +
                    resourceId + " points to " + pathname + " but " +
                    "that path does not exist! Returning an empty string");

                return destinationURL;
            }

            // Directories are refused the same way, because FileReader cannot read one as text.
            if (file.isDirectory())
            {
                System.out.println(M_NAME + "ERROR: resourceId " +
                    resourceId + " points to " + pathname + " but " +
                    "that path is a directory. Returning an empty string.");

                return destinationURL;
            }

            br = new BufferedReader(new FileReader(file));
            // Only the first line counts, and readLine strips its line terminator. For a file
            // whose first line is a URL followed by more lines, only that URL text is returned.
            destinationURL = br.readLine();

            // readLine returns null at end of stream, which happens for a zero-byte file. That
            // case is mapped back to "" so the no-null rule holds.
            if (destinationURL == null)
            {
                System.out.println(M_NAME + "ERROR: resourceId " +
                    resourceId + " points to " + pathname + " but " +
                    "we could not read the first text line from this " +
                    "file.  Maybe it is empty or maybe it is not a " +
                    "text file. Returning an empty string.");

                destinationURL = "";
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            destinationURL = "";
        }
        finally
        {
            // The finally block also runs on the early returns above. At that point br is still
            // null, and the empty catch swallows the NullPointerException from close.
            try { br.close(); } catch (Exception ex) {}
        }

        return destinationURL;
    }

    /**
     * Pure delegation to the shared server, with no checks or caching here.
     */
    public static ProjectAclInfo getProjectAclInfo (ObjectId resourceId)
        throws ResioXcp
    {
        return (_privServer.getProjectAclInfo (resourceId));
    }

    /**
     * Same delegation, for the default ACL of the resource rather than its own ACL.
     */
    public static ProjectAclInfo getDefaultProjectAclInfo  (ObjectId resourceId)
        throws ResioXcp
    {
        return (_privServer.getDefaultProjectAclInfo (resourceId));
    }

    /**
     * The ACL is stored first and listeners are notified second. If the set throws, no
     * modified-event is sent. applyTo is passed through without being interpreted here.
     */
    public static void setProjectAclInfo (ObjectId resourceId,
        ProjectAclInfo projectAclInfo, int applyTo)
        throws ResioXcp
    {
        _privServer.setProjectAclInfo (resourceId, projectAclInfo, applyTo);
        _privServer.notifyServiceProjectAclModified(resourceId);
    }


    /**
     * Saves the stream as a new resource in the given folder.  Cmap XML and
     * serialized cmaps are decoded into a ConceptMap before being written.
     */
    public static ResourceInfo saveResource (ObjectId folderId,
        String filename, InputStream is) throws ResioXcp
    {
        // The resource is stored in one of two ways. Cmap content is decoded into a ConceptMap and
        // written as an object part. Any other content is copied as a byte stream. In both cases
        // the part is named "cmap".
        System.out.println ("ResourceHelper::saveResource: " +
            "folderId == " + folderId + " filename == " + filename);

        // The MIME type is derived from a File built on the filename alone; the stream content is
        // not inspected to choose it.
        MIMEType mimeType = MIMETypeFileInfoMapper.getMIMEType
            (new File(filename));
        String resourceName = MIMETypeFileInfoMapper.getResourceName
            (filename, mimeType);
        ConceptMap map = null;
        WriteToken writeToken = null;

        // XML cmap input is imported with CXLImporter. The stored part then carries the
        // "x-cmap/x-storable" type, so later reads treat it like a serialized cmap rather than
        // XML.
        if (mimeType.toString().equalsIgnoreCase("application/cmap+xml"))
        {
            try
            {
                // If this constructor fails, only a stack trace is printed and mimeType keeps the
                // XML type. That type is then used for the ResourceInfo and the part.
                mimeType = new MIMEType("x-cmap/x-storable");
            }
            catch (InvalidParameterXcp ex)
            {
                ex.printStackTrace();
            }

            // If the importer yields null, the code falls through to the else branch below, which
            // writes the stream itself.
            map = CXLImporter.getDecodedMap (is);
        }
        else if (mimeType.toString().equalsIgnoreCase("x-cmap/x-storable"))
        {
            // getCmapPart accepts either a zip holding an entry named "cmap" or raw serialized
            // bytes, and returns null when neither decodes.
            map = getCmapPart (is);

            // A null map raises java.security.InvalidParameterException, which is unchecked and
            // not a ResioXcp, so callers that catch only ResioXcp will not see it.
            if (map == null)
            {
                throw new InvalidParameterException
                    ("unable to get cmap part");
            }
        }

        if (map != null)
        {
            // A decoded map may carry its own ResourceInfo. That info is reused but given the new
            // name.
            ResourceInfo resourceInfoRef = map.getResourceInfoRef();

            if (resourceInfoRef == null)
            {
                // Placeholder description, owner and creator strings are used when the map carries
                // no ResourceInfo.
                resourceInfoRef = new ResourceInfo (
                    resourceName,
                    "This is the resource description",
                    "owner",
                    "creator",
                    mimeType);
            }
            else
            {
                // The new name and fresh ids are set, and the stored URL is cleared. This keeps
                // the saved copy from pointing at the id or URL of the map it came from.
                resourceInfoRef.setResourceName (resourceName);
                resourceInfoRef.setIdToNewId (new ObjectId());
                resourceInfoRef.clearURLToResource();
                resourceInfoRef.setNewResourceId (new ObjectId());
            }

            // The begin, writePart and done sequence runs in the same order as for a part-by-part
            // save. The map object itself is handed to writePart.
            writeToken = WriteManager.beginWritingResource (
                folderId, resourceInfoRef);

            WriteManager.writePart (
                writeToken,
                "cmap",
                mimeType.toString(),
                map);
        }
        else
        {
            // Non-cmap content is stored as the raw stream under placeholder metadata. The part is
            // still named "cmap", with the file's own MIME type.
            writeToken = WriteManager.beginWritingResource (
                folderId,
                new ResourceInfo (
                    resourceName,
                    "This is the resource description",
                    "owner",
                    "creator",
                    mimeType));

            WriteManager.writePart (
                writeToken,
                "cmap",
                mimeType.toString(),
                is);
        }

        // The empty Hashtable is the replace-properties argument. The ResourceInfo returned by
        // WriteManager is the stored one, with its final id.
        return (WriteManager.doneWritingResource (
            writeToken, new Hashtable()));
    }

    /**
     * The whole stream is read into memory first. A ConceptMap is then deserialized either from a
     * zip entry named "cmap" or from the raw bytes. One retry goes through SerializationErrorFixer
     * when a class cannot be found. The result is null on read or deserialization failure.
     */
    private static ConceptMap getCmapPart (InputStream is)
    {
        ObjectInputStream in = null;
        InputStream zipIn = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int n = 0;
        byte[] buf = new byte[4096];

        try
        {
            // The loop stops when read returns 0 or -1. Buffering everything matters because the
            // same bytes are read again from the start: once for the zip scan, once for the first
            // decode and once for the retry.
            while ((n = is.read (buf)) > 0)
            {
                baos.write (buf, 0, n);
            }
        }
        catch (IOException ex)
        {
            // A failed read returns null, which saveResource turns into an
            // InvalidParameterException.
            ex.printStackTrace();
            return (null);
        }

        // b is the one copy of the input; every stream below is built over it.
        byte[] b = (byte[])baos.toByteArray();

        ConceptMap map;
        // foundCmap records whether the bytes are a zip with a "cmap" entry. The retry path uses
        // it to rebuild a stream at the same position.
        boolean foundCmap = false;

        try
        {
            // Look for a zip entry named "cmap" and position the stream on it.
            zipIn = new ZipInputStream (new ByteArrayInputStream (b));
            ZipEntry entry = null;

            // getNextEntry leaves the stream at the start of the entry's data. Breaking out on the
            // match therefore leaves zipIn ready for ObjectInputStream to read the cmap entry.
            while ((entry = ((ZipInputStream)zipIn).getNextEntry()) != null)
            {
                if (entry.getName().equalsIgnoreCase ("cmap"))
                {
                    foundCmap = true;
                    break;
                }
            }

            // After the loop, entry is null exactly when no entry named "cmap" was found. In that
            // case the zip stream is dropped so the raw bytes are used instead.
            if (entry == null)
            {
                try
                {
                    zipIn.close();
                }
                catch (Exception ex)
                {
                }

                zipIn = null;
            }
        }
        catch (Throwable th)
        {
            // Input that is not a zip either yields no entries or throws while scanning, and both
            // outcomes lead to the raw-bytes path.
            zipIn = null;
        }

        if (zipIn == null)
        {
            // Didn't find an entry called "cmap", so read the raw bytes.
            zipIn = new ByteArrayInputStream (b);
        }

        try
        {
            in = new ObjectInputStream (zipIn);
            // ResourceReader.CLASS_FILTER limits which classes may be deserialized. Each
            // ObjectInputStream has its own filter, so it is set here before readObject and again
            // on the retry stream.
            in.setObjectInputFilter (ResourceReader.CLASS_FILTER);

            try
            {
                // If the stored object is not a ConceptMap, the cast throws ClassCastException.
                // None of the handlers below catch that, so it propagates to the caller.
                map = (ConceptMap)(in.readObject());
            }
            catch (ClassNotFoundException ex)
            {
                // Retry on a fresh stream through the SerializationErrorFixer.
                System.out.println ("IMAGEICON SVUID FIX: ResourceHelper 1");

                // The first ObjectInputStream has already consumed part of the bytes, so the retry
                // builds a new stream from b. For a zip it scans again to the "cmap" entry; the
                // empty loop body does the skipping.
                if (foundCmap == true)
                {
                    zipIn = null;
                    zipIn = new ZipInputStream (new ByteArrayInputStream (b));
                    ZipEntry entry = null;

                    while (((entry = ((ZipInputStream)zipIn).getNextEntry()) != null) &&
                        (!entry.getName().equalsIgnoreCase ("cmap")));
                }
                else
                {
                    zipIn = null;
                    zipIn = (InputStream)(new ByteArrayInputStream (b));
                }

                in = new ObjectInputStream (new SerializationErrorFixer (zipIn));
                in.setObjectInputFilter (ResourceReader.CLASS_FILTER);
                // The second attempt reads the same bytes through the SerializationErrorFixer
                // wrapper. A ClassNotFoundException from this attempt reaches the outer handler
                // and yields null.
                map = (ConceptMap)(in.readObject());
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return (null);
        }
        catch (ClassNotFoundException ex2)
        {
            ex2.printStackTrace();
            return (null);
        }

        return (map);
    }


    /**
     * Saves a ConceptMap as a resource in the given folder.
     */
    public static ResourceInfo saveCmap (ObjectId folderId, ConceptMap map)
        throws ResioXcp
    {
        // The map's own ResourceInfo is used unchanged. This differs from saveResource, which
        // renames the info and gives it fresh ids, so here the stored resource keeps whatever id
        // the map carries.
        WriteToken writeToken = WriteManager.beginWritingResource
            (folderId, map.getResourceInfoRef());

        WriteManager.writePart
            (writeToken, "cmap", "x-cmap/x-storable", map);

        return (WriteManager.doneWritingResource (writeToken, new Hashtable()));
    }

    /**
     * The following methods allow a resource to be written one part at a time.
     */
    public static WriteToken beginCreatingResourceInFolder (ObjectId folderId,
        ResourceInfo resourceInfo, Boolean shouldCreateMissingFolders)
            throws ResioXcp
    {
        // The returned token must be passed to writePart once per part, and then to
        // doneSavingResource to finish the write. shouldCreateMissingFolders is forwarded without
        // being read here.
        return (WriteManager.beginWritingResource (
            folderId, resourceInfo, shouldCreateMissingFolders));
    }

    public static WriteToken beginReplacingResourceInFolder (
        ResourceInfo newResourceInfo, ObjectId folderId, Boolean minorEdit)
            throws ResioXcp
    {
        // This is the replace counterpart of the call above and returns a token for the same
        // part-by-part sequence. minorEdit is forwarded as is.
        return (WriteManager.beginReplacingResource (
            newResourceInfo, folderId, minorEdit));
    }

    /**
     * This writeToken is the writeToken returned from one of the two create or edit
     * methods above.
     */
    public static void writePart (WriteToken writeToken, String partName,
        String partMimeType, byte[] bytes) throws ResioXcp
    {
        // Each call adds one named part from a byte array. Parts are written under the same token
        // until doneSavingResource is called.
        WriteManager.writePart (writeToken, partName, partMimeType, bytes);
    }

    public static ResourceInfo doneSavingResource (WriteToken writeToken,
        Hashtable replacePropertiesVector, Hashtable eventInfo) throws ResioXcp
    {
        String M_NAME = "ResourceHelper::doneSavingResource: ";
        // The requester id is used only as the tag for log entries in this method.
        String debugId = SharedInfo.getRequester();
        ResourceService.log (M_NAME, debugId);
        boolean isReplace = false;

        // The check runs before the write is finished, so it reflects whether the resource existed
        // before this save. That decides between a modified-event and an added-event.
        if (ResourceService.resourceFileExists (writeToken))
        {
            isReplace = true;
        }

        // The resource id is only final after this call, so the parent folder and the pathname in
        // the log are read from the returned ResourceInfo.
        ResourceInfo savedResourceInfo =
            WriteManager.doneWritingResource (writeToken, replacePropertiesVector);

        ObjectId resourceId = savedResourceInfo.getResourceId();
        ObjectId folderId = ProjectManager.getParentId (resourceId);

        // Listeners are notified only when eventInfo is given. The event type depends on
        // isReplace, for example modified when an existing file was overwritten.
        if (eventInfo != null)
        {
            if (isReplace == true)
            {
                _privServer.notifyServiceResourceModified (folderId, resourceId,
                    eventInfo);
            }
            else
            {
                _privServer.notifyServiceResourceAdded (folderId, resourceId,
                    eventInfo);
            }

        }

        // If it is a URLResource, then we have nothing else to do.
        if (!IOUtils.isURL (resourceId))
        {
            // The parent folder's size is recomputed and the folder is marked for recache, because
            // its listing changed.
            ResourceInfo folderResourceInfo =
                _privServer.getResourceInfo (folderId);

            _privServer.determineFolderSize (folderResourceInfo);
            ProjectManager.markFolderForRecache (folderId,
                "Resource::doneWritingResource: ");

            // A size of 1 after the save means the folder went from empty to non-empty, so its
            // parent must be recached too; the root folder is skipped. Replacing the only resource
            // in a folder also gives size 1, so the parent is recached in that case as well.
            if ((!folderId.equals (_privServer.getRootFolderId())) &&
                    (_privServer.getResourceInfo (folderId).getResourceSize()
                        == 1))
            {
                // The resource we just saved is the first resource in a
                // non-root folder, so mark the parent for recaching,
                // since its folderSize attribute changed.
                try
                {
                    // Failures here, such as getParentId throwing, are only printed. The save has
                    // already completed and its result is still returned.
                    ProjectManager.markFolderForRecache (
                        ProjectManager.getParentId (folderId),
                        "Resource::doneWritingResource: ");

                    ResourceService.log
                        ("Resource::doneWritingResource: Marked a folder " +
                        "for recaching, because we added the first resource " +
                        "to a child folder of the root and that child folder " +
                        "is now non-empty.", debugId);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // The duration and byte count are read from SharedInfo, not measured by this method.
        long writeDuration = SharedInfo.getWriteTime();
        int numBytesWritten = SharedInfo.getNumBytesWritten();
        String timeStr = null;

        // With tiny files, it is possible to get a 0 millisecond duration
        if (writeDuration > 0)
        {
            // Integer division gives bytes per millisecond, which equals the KBytes/sec in the
            // message when a KByte is taken as 1000 bytes. For example, 50000 bytes in 20 ms gives
            // a rate of 2500.
            long rate = ((numBytesWritten / writeDuration));

            timeStr = ("Saved " + ProjectManager.getPathname (resourceId) +
                " (" + numBytesWritten + " bytes in " + writeDuration + " ms." +
                " -- " + rate + "KBytes/sec)");
        }
        else
        {
            // A zero duration skips the rate, which avoids a division by zero for very small
            // files.
            timeStr = ("Saved " + ProjectManager.getPathname (resourceId) +
                " (" + numBytesWritten + " bytes in " + writeDuration + " ms.)");
        }

        ResourceService.log (M_NAME + timeStr, debugId);

        return (savedResourceInfo);
    }

    /**
     * Creates a folder with the given name, using the creatorId as owner
     * and creator.
     */
    public static ResourceInfo createFolderWithName (String name,
        ObjectId folderId, String creatorId) throws ResioXcp
    {
        String description = "No description";
        ResourceInfo folderResourceInfo = null;

        try
        {
            // Owner and creator are both creatorId. If the MIMEType constructor throws,
            // folderResourceInfo stays null and is still passed to createFolder.
            folderResourceInfo = new ResourceInfo
                (name, description, creatorId, creatorId,
                new MIMEType("x-nlk-project/x-binary"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Credentials, ACL and eventInfo are all null. ACL choice is therefore left to
        // createFolder's fallback chain, and no added-event is sent.
        return (createFolder (null, null, null, folderId, folderResourceInfo,
            null, null));
    }

    /**
     * Creates a folder inside folderId.  If no projectAclInfo is given, the
     * first account in the accounts/passwords list becomes admin, or else the
     * parent's default or project ACL is used, or else guest becomes admin.
     */
    public static ResourceInfo createFolder (String userId, String userPwd,
        Vector userIdsPasswords, ObjectId folderId,
        ResourceInfo folderResourceInfo, ProjectAclInfo projectAclInfo,
        Hashtable eventInfo) throws ResioXcp
    {
        // creatorId is used only as the log tag further down.
        String creatorId = SharedInfo.getRequester();
        // The single userId and userPwd are merged into the list, and the merged list is what
        // drives the ACL choice below.
        userIdsPasswords = ResourceService.addToAccountsPasswordsList
            (userId, userPwd, userIdsPasswords);

        // Check Parameters
        if (projectAclInfo == null)
        {
            Vector userIds = null;
            Vector userPwds = null;
            String id = null;
            String password = null;
            Vector userPerms = null;

            // Each list element is a two-element Vector of id and password, and only the first
            // pair is used. For [["u1","p1"],["u2","p2"]], u1 with password p1 becomes the only
            // admin of the new folder.
            if (userIdsPasswords != null && userIdsPasswords.size() > 0)
            {
                Vector pair = (Vector)userIdsPasswords.elementAt (0);
                id = (String)pair.elementAt (0);
                password = (String)pair.elementAt (1);
                userPerms = new Vector();
                userPerms.addElement ("admin");
                projectAclInfo = new ProjectAclInfo (id, password, userPerms,
                    false);
            }
            else // projectACLInfo is null and userIdsPasswords is empty
            {
                // With no credentials, the value from getDefaultProjectAclInfo on the parent is
                // tried first, then the value from getProjectAclInfo. Note which variable holds
                // which result when changing this order.
                ProjectAclInfo defaultInfo = _privServer.getProjectAclInfo
                    (folderId);
                ProjectAclInfo projectInfo =
                    _privServer.getDefaultProjectAclInfo (folderId);

                if (projectInfo != null)
                {
                    projectAclInfo = projectInfo;
                }
                else if (defaultInfo != null)
                {
                    projectAclInfo = defaultInfo;
                }
                else
                {
                    // The last fallback makes guest, with password guest, the admin of the new
                    // folder.
                    id = "guest";
                    password = "guest";
                    userPerms = new Vector();
                    userPerms.addElement ("admin");
                    projectAclInfo = new ProjectAclInfo (id, password,
                        userPerms, false);
                }
            }
        }

        // Create the folder
        ResourceInfo createdFolderResourceInfo = _privServer.createFolder
            (folderId, folderResourceInfo, projectAclInfo);

        // An added-event is sent only when eventInfo contains a "logical.operation.info" entry.
        // doneSavingResource, by contrast, needs only a non-null eventInfo.
        if (eventInfo != null)
        {
            if (eventInfo.get ("logical.operation.info") != null)
            {
                _privServer.notifyServiceResourceAdded (folderId,
                    createdFolderResourceInfo.getResourceId(), eventInfo);
            }
        }

        // folderId is the parent that now holds the new folder, so it is this folder's size that
        // changes.
        ResourceInfo folderResourceInfo2 =
            _privServer.getResourceInfo (folderId);

        _privServer.determineFolderSize (folderResourceInfo2);
        ProjectManager.markFolderForRecache (folderId,
            "Resource::createFolder: ");

        // Same empty-to-one rule as in doneSavingResource: a parent that gained its first entry
        // has its own parent recached.
        if ((!folderId.equals (_privServer.getRootFolderId())) &&
            (_privServer.getResourceInfo (folderId).getResourceSize() == 1))
        {
            // The folder we just created is the first resource in a
            // non-root folder, so mark the parent for recaching,
            // since its folderSize attribute changed.

            try
            {
                ProjectManager.markFolderForRecache (
                    ProjectManager.getParentId (folderId),
                    "Resource::createFolder: ");

                ResourceService.log (
                    "Resource::createFolder: Marked a folder for recaching, " +
                    "because we added the first resource to a child folder of " +
                    "the root, and the folder is now non-empty.", creatorId);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return (createdFolderResourceInfo);
    }


    public static ResourceInfo createCloudFolder (String accountDN,
        Vector userIdsPasswords, Hashtable eventInfo) throws ResioXcp
    {
        String folderName = null;
        String folderDescription = "";
        String ownerId = null;
        MIMEType mimeType = null;

        // Make sure the home folder directory has been set (this is the ID of
        // the directory these home folders need to go into).
        ObjectId directoryId = _privServer.getHomeFoldersDirectoryFolderId();

        // The home folders directory must be configured; if it is not, ResioXcp code 113 is thrown
        // before any LDAP work.
        if (directoryId == null)
        {
            throw (new ResioXcp (113, ""));
        }

        //////
        // Create a project ACL for the account.
        // - The first thing to do is get the LDAPPrincipal object for the DN.
        //////

        if (Authentication._ud == null)
        {
            // An LDAP user directory is required, because the owner is resolved as a directory
            // principal.
            throw (new ResioXcp (60,
                "LDAP directory not initialized"));
        }

        Principal accountPrincipal = null;

        try
        {
            // The principal is looked up by DN with the configured directory credentials. Any
            // failure is wrapped as ResioXcp code 56 with the DN in the message.
            accountPrincipal = Authentication._ud.getPrincipalByDN
                (accountDN, Authentication._ldapUserDirectoryAuthId,
                Authentication._ldapUserDirectoryAuthPwd);
        }
        catch (Exception ex)
        {
            throw (new ResioXcp (56,
                ex, "lookup failed for " + accountDN));
        }

        // The ACL is built from scratch with inheritance off. Entries are added in order: owner,
        // admin, then guest if configured.
        ProjectAclInfo projectAclInfo = new ProjectAclInfo();
        projectAclInfo.setInherit (false);

        // owner permissions
        Vector accountPermissions = _privServer.getHomeFoldersOwnerPermissions();

        // The account gets the configured home-folder owner permissions.
        projectAclInfo.addEntry (accountPrincipal, accountPermissions);

        // admin permissions
        Vector adminPermissions = new Vector();
        adminPermissions.add ("admin");

        // Add the home folders admin account to the ACL.
        String homeFoldersAdminUser = _privServer.getHomeFoldersAdminUser();
        String homeFoldersAdminPassword = _privServer.getHomeFoldersAdminPassword();

        // A null or whitespace-only admin user or password switches to the LDAP root folder
        // account. A warning is printed on standard error.
        if ((homeFoldersAdminUser == null) ||
                (homeFoldersAdminUser.trim().length() == 0) ||
                (homeFoldersAdminPassword == null) ||
                (homeFoldersAdminPassword.trim().length() == 0))
        {
            System.err.println ("home.folders.admin.user " +
                "or home.folders.admin.password is not specified, using " +
                "ldap.root.folder.accout as home folder admin");

            // Try using the LDAP root folder account instead
            homeFoldersAdminUser = _privServer.getLdapRootFolderAccount();
            homeFoldersAdminPassword = _privServer.getLdapRootFolderPassword();
        }

        try
        {
            // The admin entry needs a successful authentication, whose result becomes the ACL
            // principal. A failure is wrapped as ResioXcp code 56.
            projectAclInfo.addEntry (Authentication.authenticateUser
                (homeFoldersAdminUser, homeFoldersAdminPassword),
                adminPermissions);
        }
        catch (Exception ex)
        {
            throw (new ResioXcp (56, ex,
                "authentication failed for " + homeFoldersAdminUser));
        }

        Vector homeFolderGuestPermissions = _privServer.getHomeFolderGuestPermissions();

        // Guest is added only when the guest permission list is non-null and non-empty.
        if ((homeFolderGuestPermissions != null) && !homeFolderGuestPermissions.isEmpty())
        {
            projectAclInfo.addEntry ("guest", "guest",
                homeFolderGuestPermissions);
        }

        //////
        // Determine name, id, and MIME type of new folder
        //////

        ObjectId folderId = new ObjectId (accountDN);

        // The full DN becomes the folder's id, and by default its name as well.
        folderName = accountDN;

        // For a "uid=...,..." DN, use only the uid value as the folder name
        if (folderName.startsWith ("uid="))
        {
            int index = folderName.indexOf(",");

            if (index > 0)
            {
                // For "uid=u42,ou=people" the first comma is at index 7, so substring(4, 7) gives
                // the name "u42". A DN without the "uid=" prefix, or with no comma after it, keeps
                // the full DN as the name.
                folderName = folderName.substring (4, index);
            }
        }
        
        try
        {
            // An existing folder raises code 26. That exception is caught by the handler just
            // below, and since its code is not 39 it is rethrown.
            if (_privServer.getResourceInfo (folderId) != null)
            {
                throw (new ResioXcp
                    (26, folderId.toString()));
            }
        }
        catch (ResioXcp ex)
        {
            // The folder is expected not to exist yet.
            if (ex.getCode() == 39)
            {
                // the folder does not exist yet
            }
            else
            {
                throw (ex);
            }
        }

        // The principal is cast to LDAPPrincipal. Its full name becomes both owner and creator of
        // the folder.
        ownerId = ((LDAPPrincipal)accountPrincipal).getFullName();
        folderDescription = "";
        mimeType = new MIMEType ("x-nlk-project", "x-binary");

        // instantiate ResourceInfo and set home folder creator
        ResourceInfo folderResourceInfo = new ResourceInfo
            (folderName, folderDescription, ownerId, ownerId, mimeType);

        // set id of new folder id in resourceInfo
        folderResourceInfo.setNewResourceId (folderId);

        // Because an ACL is passed, createFolder skips its fallback chain. The folder is created
        // in the home folders directory with the DN-derived id.
        return (createFolder (null, null, userIdsPasswords,
            directoryId, folderResourceInfo, projectAclInfo, eventInfo));
    }

    /**
     * Creates (or reuses) the home folder with the given credential id in the
     * home folders directory.
     */
    public static ResourceInfo createHomeFolder (String userId, String userPwd,
        Vector userIdsPasswords, ResourceInfo folderResourceInfo,
        ProjectAclInfo projectAclInfo, String folderId, String replace,
        Hashtable eventInfo) throws ResioXcp
    {
        // The requester id is read from SharedInfo at the start of the call.
        String userName = SharedInfo.getRequester();
        String M_NAME = "RS::createDefaultUserHomeFolder: ";
        ResourceInfo pInfo = null;
        ProjectManager projectManager = null;
        // resourceId is the home folders directory, and every lookup, permission check and
        // creation below is made against it.
        ObjectId resourceId = _privServer.getHomeFoldersDirectoryFolderId();

        if (projectAclInfo == null)
        {
            // The default ACL is built when none is given. Unlike createCloudFolder, the
            // configured admin credentials are used as is, with no fallback or authentication, and
            // guest is added whenever the list is non-null.
            projectAclInfo = new ProjectAclInfo();
            projectAclInfo.setInherit (false);

            //User permissions
            Vector userPermissions = _privServer.getHomeFoldersOwnerPermissions();
            projectAclInfo.addEntry (userId, userPwd, userPermissions);

            //admin permissions
            Vector adminPermissions = new Vector();
            adminPermissions.add ("admin");
            projectAclInfo.addEntry (_privServer.getHomeFoldersAdminUser(),
                _privServer.getHomeFoldersAdminPassword(), adminPermissions);

            Vector homeFolderGuestPermissions = _privServer.getHomeFolderGuestPermissions();

            if (homeFolderGuestPermissions != null)
            {
                projectAclInfo.addEntry ("guest", "guest", homeFolderGuestPermissions);
            }
        }

        /* Process */
        if (folderId == null)
        {
            System.out.println (M_NAME + "credential == null");
            // folderId is checked after the ACL setup. A null value throws the unchecked
            // java.security InvalidParameterException.
            throw new InvalidParameterException ("credential == null");
        }

        // The folderId string is the credential id. The home folder must end up with exactly this
        // ObjectId.
        ObjectId folderObjectId = new ObjectId (folderId);
        // Boolean.valueOf is true only for "true" in any letter case. Null or any other text means
        // the existing folder must not be replaced.
        boolean replaceFolderIfExists = Boolean.valueOf (replace).booleanValue();
        boolean existsCredentialObjectId = false;
        boolean foundSimiliarFolder = false;
        ObjectId dirFolderObjectId = null;
        ResourceInfo dirFolderObjectIdInfo = null;

        ResourceInfo testFolderResourceInfo = _privServer.getResourceInfo (resourceId);

        // The directory must be a project, that is, have major type "x-nlk-project"; otherwise
        // code 113 is thrown.
        if (testFolderResourceInfo.getResourceMIMETypeRef().getMajorType()
                .equals ("x-nlk-project"))
        {
            projectManager = ProjectManager.getProject (resourceId);
        }
        else
        {
            throw (new ResioXcp
                (113, ""));
        }

        // The directory's entries are scanned in order. The first entry whose name equals the
        // requested name and whose type is a project wins; entries with that name but another type
        // are passed over.
        Enumeration resourceInfos = projectManager.getResourceInfoRefs();

        while (resourceInfos.hasMoreElements())
        {
            dirFolderObjectIdInfo = (ResourceInfo)resourceInfos.nextElement();

            if (dirFolderObjectIdInfo.getResourceName().equals
                    (folderResourceInfo.getResourceName()))
            {
                if (dirFolderObjectIdInfo.getResourceMIMETypeRef()
                        .getMajorType().equals ("x-nlk-project"))
                {
                    foundSimiliarFolder = true;
                    dirFolderObjectId = dirFolderObjectIdInfo.getResourceId();
                    break; // out of while
                }
            }
        }

        // Variable to check for credentialObjectId.
        try
        {
            // The credential id is probed with getResourceInfo, and any exception is read as "does
            // not exist".
            ResourceInfo test = _privServer.getResourceInfo (folderObjectId);
            existsCredentialObjectId = true;
        }
        catch (Exception ex)
        {
            // folderObjectId does not exist.
            existsCredentialObjectId = false;
        }

        // The two flags give four cases. Case 1 has both the credential id and a folder with the
        // requested name.
        if (existsCredentialObjectId == true && foundSimiliarFolder == true)
        {
            // Case 1
            // credential :Y foundSimiliarFolder :Y
            System.out.println (M_NAME +
                "Case 1: credential " + folderId + " exists && targetFolder " +
                dirFolderObjectIdInfo.getResourceName() + " exists.");

            // When the name match already has the credential id, only read permission on the
            // directory is checked and the existing folder is returned unchanged.
            if (folderObjectId.equals (dirFolderObjectId))
            {
                // Check Access control to make sure user can read
                NewCmapACLManager.checkPermission (
                    ResourceService.addToAccountsPasswordsList
                    (userId, userPwd, userIdsPasswords),
                    "read", resourceId);

                System.out.println (M_NAME + "Returning successfully.");

                return (dirFolderObjectIdInfo);
            }
            else
            {
                // Otherwise the credential id belongs to a different resource, so replacing needs
                // replace set to "true"; without it ResioXcp 117 is thrown.
                if (replaceFolderIfExists == false)
                {
                    throw (new ResioXcp
                        (117,
                        folderObjectId.toString()));
                }

                // Check to make sure user has permission to perform task
                NewCmapACLManager.checkPermission (
                    ResourceService.addToAccountsPasswordsList
                    (userId, userPwd, userIdsPasswords),
                    "add_modify_delete_resources", folderObjectId);
                // The caller needs add, modify and delete rights on both the resource holding the
                // credential id and the name-matched folder.
                NewCmapACLManager.checkPermission (
                    ResourceService.addToAccountsPasswordsList
                    (userId, userPwd, userIdsPasswords),
                    "add_modify_delete_resources", dirFolderObjectId);

                try
                {
                    ResourceInfo newResourceInfo =
                        (ResourceInfo)dirFolderObjectIdInfo.clone();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // A two-step id swap follows. First the resource holding the credential id moves
                // to a fresh temporary id, which frees the id; then the name-matched folder takes
                // it. Reversing the steps would assign an id that is still in use.
                ObjectId tempFolderObjectId = new ObjectId();

                try
                {
                    // Failures in either replaceResourceId call are only printed, and the method
                    // goes on to look up the ids afterwards.
                    ProjectManager.replaceResourceId (folderObjectId,
                        tempFolderObjectId);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                ResourceInfo riToDelete =
                    _privServer.getResourceInfo (tempFolderObjectId);

                try
                {
                    ProjectManager.replaceResourceId (dirFolderObjectId,
                        folderObjectId);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // The result is the info of whatever now holds the credential id, which is the
                // renamed folder when both swaps succeeded.
                ResourceInfo resourceInfo2 =
                    _privServer.getResourceInfo (folderObjectId);

                System.out.println (M_NAME + "Returning successfully.");
                return (resourceInfo2);
            }
        }
        else if (existsCredentialObjectId == true &&
                foundSimiliarFolder == false)
        {
            // Case 2
            // credential :Y foundSimiliarFolder :N
            System.out.println (M_NAME +
                "Case 2: credential " + folderId + " exists but targetFolder " +
                "doesn't exist.");

            // Case 2: the credential id is taken but no folder has the requested name. Replacing
            // again needs replace set to "true".
            if (replaceFolderIfExists == false)
            {
                throw (new ResioXcp (
                    117,
                    folderObjectId.toString()));
            }

            ResourceInfo returnResourceInfo = null;

            // Check to make sure user may modify both folders
            NewCmapACLManager.checkPermission (
                ResourceService.addToAccountsPasswordsList
                (userId, userPwd, userIdsPasswords),
                "add_modify_delete_resources", folderObjectId);
            // Permission to add to the home folders directory is checked along with rights on the
            // resource holding the credential id.
            NewCmapACLManager.checkPermission (
                ResourceService.addToAccountsPasswordsList
                (userId, userPwd, userIdsPasswords),
                "add_modify_delete_resources", resourceId);
            // Move the existing resource with the credential id to a
            // temporary id.
            ObjectId tempFolderObjectId = new ObjectId();

            try
            {
                // The current holder of the credential id moves to a temporary id, so that the new
                // folder below can take that id.
                ProjectManager.replaceResourceId (folderObjectId,
                    tempFolderObjectId);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            ResourceInfo ri = _privServer.getResourceInfo (tempFolderObjectId);

            // Create new folder with the credential id.
            folderResourceInfo.setNewResourceId (folderObjectId);

            // The folder is created through ResourceService.createFolder, not this class's
            // createFolder, and that method takes the credential list as its first argument.
            returnResourceInfo = ResourceService.createFolder
                (userIdsPasswords, userId, userPwd, resourceId,
                folderResourceInfo, projectAclInfo, eventInfo);

            System.out.println (M_NAME + "Returning successfully.");

            return (returnResourceInfo);
        }
        else if (existsCredentialObjectId == false &&
                foundSimiliarFolder == true)
        {
            // Case 3
            // credential :N found directory :Y
            System.out.println (M_NAME +
                "Case 3: credential " + folderId + " does not exist but " +
                "targetFolder " + dirFolderObjectIdInfo.getResourceName() +
                " exists.");

            // Case 3: no resource has the credential id, but a folder with the requested name
            // exists. Only rights on that folder are checked, and no replace flag is needed.
            NewCmapACLManager.checkPermission (
                ResourceService.addToAccountsPasswordsList
                (userId, userPwd, userIdsPasswords),
                "add_modify_delete_resources", dirFolderObjectId);

            try
            {
                ResourceInfo newResourceInfo =
                    (ResourceInfo)dirFolderObjectIdInfo.clone();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Give the existing folder the credential id.
            try
            {
                // The existing folder is given the credential id. A failure is only printed, so
                // the lookup below may then throw.
                ProjectManager.replaceResourceId (dirFolderObjectId,
                    folderObjectId);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return (_privServer.getResourceInfo (folderObjectId));
        }
        else if (existsCredentialObjectId == false &&
                foundSimiliarFolder == false)
        {
            // Case 4 credential :N target :N
            System.out.println
                (M_NAME + "Case 4: credential " + folderId +
                " does not exist and targetFolder does not exist.");

            // Case 4: nothing exists yet, so the caller needs add rights on the home folders
            // directory.
            NewCmapACLManager.checkPermission (
                ResourceService.addToAccountsPasswordsList
                (userId, userPwd, userIdsPasswords),
                "add_modify_delete_resources", resourceId);

            System.out.println ((M_NAME +
                "calling resourceInfo.setNewResourceId(credentialId == " +
                folderObjectId + ")"));

            // The new folder is created directly with the credential id as its ObjectId.
            folderResourceInfo.setNewResourceId (folderObjectId);

            pInfo = ResourceService.createFolder (userIdsPasswords, userId,
                userPwd, resourceId, folderResourceInfo, projectAclInfo, eventInfo);

            System.out.println ((M_NAME +
                "Returning successfully."));

            return (pInfo);
        }

        System.out.println ((M_NAME +
            "ERROR: Returning null."));

        return (null);
    }

    public static ConceptMap getCmap (ObjectId resourceId)
        throws ResioXcp
    {
        // The "cmap" part is read in its "x-serializable" form. A ResioXcp while obtaining the
        // reader propagates, but a failure while reading returns null.
        ResourceReader reader =
            _privServer.getResourcePartReader (null, resourceId,
            "cmap", true, null, "x-serializable");

        try
        {
            return ((ConceptMap)reader.readResource());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return (null);
    }

    public static InputStream getResourceInputStream (ObjectId resourceId)
        throws ResioXcp, IOException
    {
        // The same part is opened in its "xml" form. The open stream goes to the caller, since
        // nothing in this method closes it.
        ResourceReader reader =
            _privServer.getResourcePartReader (null, resourceId,
            "cmap", true, null, "xml");

        return (reader.getInputStream());
    }

    public static ResourceInfo getResourceInfo (ObjectId resourceId)
        throws ResioXcp
    {
        String userId = SharedInfo.getRequester();

        // Pure delegation to the shared server.
        return (_privServer.getResourceInfo (resourceId));
    }

    public static void deleteResource (ObjectId folderId,
        ObjectId resourceId, boolean isFolder, Hashtable eventInfo)
        throws ResioXcp
    {
        String M_NAME = "ResourceHelper::deleteResource: ";
        String debugId = SharedInfo.getRequester();

        // A folder is removed through deleteFolder with its own id. Any other resource is removed
        // from folderId.
        if (isFolder)
        {
            _privServer.deleteFolder (resourceId);
        }
        else
        {
            _privServer.deleteResourceFromFolder (folderId, resourceId);
        }

        // The deleted-event is sent only after the deletion, and only when eventInfo is given.
        if (eventInfo != null)
        {
            _privServer.notifyServiceResourceDeleted (folderId, resourceId,
                isFolder, eventInfo);
        }

        ResourceInfo folderResourceInfo =
            _privServer.getResourceInfo (folderId);

        // The size check below reads the same object passed to determineFolderSize, not a fresh
        // lookup.
        _privServer.determineFolderSize (folderResourceInfo);
        ProjectManager.markFolderForRecache (folderId, M_NAME);

        // A size of 0 means this delete emptied the folder. For example, deleting the only file in
        // a subfolder leaves 0, so that subfolder's parent is recached.
        if ((!folderId.equals (_privServer.getRootFolderId())) &&
                (folderResourceInfo.getResourceSize() == 0))
        {
            // The resource we just deleted was the last resource in a
            // non-root folder, so mark the parent for recaching,
            // since its folderSize attribute changed.

            try
            {
                ProjectManager.markFolderForRecache (
                    ProjectManager.getParentId (folderId), M_NAME);

                ResourceService.log (M_NAME +
                    "Marked folder " + folderId + " for recaching, because we " +
                    "deleted the last resource from a child folder of " +
                    "the root and that child folder is now empty.", debugId);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces the ResourceInfo of a resource and notifies listeners with the
     * previous and new ResourceInfo.
     */
    public static void setResourceInfo (ObjectId srcFolderId,
        ObjectId srcResourceId, ResourceInfo prevRI,
        ResourceInfo newRI, Hashtable eventInfo) throws ResioXcp
    {
        // The new info is stored first, then the folder is recached, then listeners are told.
        _privServer.setResourceInfo (srcFolderId, srcResourceId, newRI);

        // The resource might be a renamed folder, so recache its parent.
        ProjectManager.markFolderForRecache (srcFolderId,
            "ResourceHelper::setResourceInfo: ");

        if (eventInfo != null)
        {
            // Both keys are put into the caller's own table, overwriting any earlier values under
            // them, so listeners can compare the old and new info.
            eventInfo.put ("src.resource.info", prevRI);
            eventInfo.put ("dst.resource.info", newRI);
            _privServer.notifyServiceResourceInfoChanged (srcFolderId,
                srcResourceId, eventInfo);
        }
    }

    /**
     * Moves a resource into dstFolderId, notifies listeners and marks the
     * affected folders for recaching.
     */
    public static ResourceInfo moveResource (ObjectId srcResourceId,
        ObjectId dstFolderId, boolean forceOverwrite)
        throws ResioXcp
    {
        ResourceInfo srcResourceInfo;
        String debugId = SharedInfo.getRequester();
        String M_NAME = "ResourceHelper::moveResource: ";
        ResourceInfo returnedResourceInfo;
        boolean overwriting = false;
        Hashtable eventInfo = new Hashtable();
        ObjectId srcFolderId = null;

        try
        {
            // A clone of the stored info is passed to the move. If cloning is not supported, the
            // stored object itself is used.
            srcResourceInfo = (ResourceInfo)(_privServer.getResourceInfo
                (null, srcResourceId).clone());
        }
        catch (CloneNotSupportedException ex)
        {
            ex.printStackTrace();
            srcResourceInfo = _privServer.getResourceInfo
                (null, srcResourceId);
        }

        // Overwriting counts only when a conflicting resource exists in the destination and its
        // file is still present.
        ObjectId conflictingResourceId = _privServer.findConflictingResourceId
            (dstFolderId, srcResourceInfo);

        if (conflictingResourceId != null &&
                ProjectManager.resourceFileExists (conflictingResourceId))
        {
            overwriting = true;
        }

        // The source folder is read before the move, while the resource still lives there.
        srcFolderId = ProjectManager.getParentIdNoXcp (srcResourceId);

        // The final false selects a move; copyResource passes true.
        returnedResourceInfo = _privServer.copyOrMoveResource
            (srcResourceId, dstFolderId, srcResourceInfo,
            conflictingResourceId, forceOverwrite, false);

        // Notify clients of resource move only if move was successful.
        if (overwriting == true)
        {
            // On overwrite, the replaced resource is reported first, while eventInfo is still
            // empty. The operation info is added only afterwards, for the deleted-event on the
            // source. eventInfo is always non-null here, so these events are always sent.
            _privServer.notifyServiceResourceReplaced
                (dstFolderId, conflictingResourceId, eventInfo);

            ResourceReference conflictingResource = new
                ResourceReference (_privServer.getServerId(),
                dstFolderId, conflictingResourceId);

            eventInfo.put ("logical.operation.info",
                new LogicalOperationInfo ("move",
                "local", null,
                conflictingResource));

            _privServer.notifyServiceResourceDeleted
                (srcFolderId, srcResourceId, eventInfo);
        }
        else
        {
            // Without a conflict, a single moved-event covers both folders.
            _privServer.notifyServiceResourceMoved
                (srcFolderId, dstFolderId, srcResourceId, eventInfo);
        }

        // Both folders' sizes are recomputed, since one lost an entry and the other gained one.
        _privServer.determineFolderSize (_privServer.getResourceInfo
            (srcFolderId));
        _privServer.determineFolderSize (_privServer.getResourceInfo
            (dstFolderId));

        System.out.println (M_NAME + "srcFolderSize now " +
            _privServer.getResourceInfo (srcFolderId).getResourceSize());

        System.out.println (M_NAME + "dstFolderSize now " +
            _privServer.getResourceInfo (dstFolderId).getResourceSize());

        ProjectManager.markFolderForRecache (srcFolderId, M_NAME);
        ProjectManager.markFolderForRecache (dstFolderId, M_NAME);

        // Parent recaching is considered only when either folder is a child of the root.
        if (ResourceService.isChildOfRoot (srcFolderId) ||
                ResourceService.isChildOfRoot (dstFolderId))
        {
            ResourceInfo srcFolderResourceInfo =
                _privServer.getResourceInfo (srcFolderId);
            ResourceInfo dstFolderResourceInfo =
                _privServer.getResourceInfo (dstFolderId);
            boolean deletedLastSrcResource = (srcFolderResourceInfo
                .getResourceSize() == 0);
            boolean addedFirstDstResource = (dstFolderResourceInfo
                .getResourceSize() == 1);

            if ((deletedLastSrcResource == true) ||
                    (addedFirstDstResource == true))
            {
                // This move emptied the source folder or filled the
                // destination folder, so their folderSize attributes
                // changed and their parents need to be recached.
                try
                {
                    // The source's parent is recached whenever either condition holds, even if
                    // only the destination changed. Moving the only file from A into an empty B
                    // gives sizes 0 and 1, so both parents are recached.
                    ProjectManager.markFolderForRecache (
                        ProjectManager.getParentId
                        (srcFolderId), M_NAME);

                    if (deletedLastSrcResource == true)
                    {
                        ResourceService.log (M_NAME +
                            "Marked a folder for recaching, because " +
                            "we deleted the last resource from a child " +
                            "folder of the root, and that child folder " +
                            "is now empty.", debugId);
                    }

                    // The destination's parent is recached only when the destination went from
                    // empty to one entry.
                    if (addedFirstDstResource == true)
                    {
                        ProjectManager.markFolderForRecache (
                            ProjectManager.getParentId
                            (dstFolderId), M_NAME);

                        ResourceService.log (M_NAME +
                            "Marked a folder for recaching, because " +
                            "we added the first resource to a child " +
                            "folder of the root, and that child folder " +
                            "is now non-empty.", debugId);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return (returnedResourceInfo);
    }

    /**
     * Copies a resource into dstFolderId under uniqueName, notifies listeners
     * and marks the destination folder for recaching.
     */
    public static ResourceInfo copyResource (ObjectId srcResourceId,
        ObjectId dstFolderId, String uniqueName,
        boolean forceOverwrite) throws ResioXcp
    {
        ResourceInfo newResoureInfo = null;
        String M_NAME = "ResourceHelper::copyResource: ";
        ResourceInfo returnedResourceInfo;
        String debugId = SharedInfo.getRequester();
        boolean overwriting = false;
        Hashtable eventInfo = new Hashtable();
        ResourceInfo srcResourceInfo =
            _privServer.getResourceInfo (srcResourceId);

        try
        {
            // The clone gets a fresh id and the caller's name below, so the copy never shares the
            // source's id.
            newResoureInfo = (ResourceInfo)srcResourceInfo.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }

        newResoureInfo.setNewResourceId (new ObjectId());
        newResoureInfo.setResourceName (uniqueName);

        // Conflicts are looked up by the new info, that is, under uniqueName in the destination.
        ObjectId conflictingResourceId = _privServer
            .findConflictingResourceId (dstFolderId, newResoureInfo);

        if (conflictingResourceId != null &&
                ProjectManager.resourceFileExists (conflictingResourceId))
        {
            overwriting = true;
        }

        // The final true selects a copy, which leaves the source folder and its size unchanged.
        returnedResourceInfo = _privServer.copyOrMoveResource
            (srcResourceId, dstFolderId, newResoureInfo,
            conflictingResourceId, forceOverwrite, true);

        // Notify clients of new resource, but only if the operation succeeded.
        ObjectId resourceId = returnedResourceInfo.getResourceId();
        // The folder for the events is the parent of the returned resource.
        ObjectId folderId = ProjectManager.getParentId (resourceId);

        // A copy over an existing resource is reported as replaced; otherwise it is reported as
        // added. In both cases eventInfo is an empty table.
        if (overwriting == true)
        {
            _privServer.notifyServiceResourceReplaced (
                folderId, resourceId, eventInfo);
        }
        else
        {
            _privServer.notifyServiceResourceAdded (
                folderId, resourceId, eventInfo);
        }

        // Only the destination's size is recomputed, because the source folder did not change.
        _privServer.determineFolderSize (_privServer.getResourceInfo
            (dstFolderId));

        ProjectManager.markFolderForRecache (dstFolderId, "Resource::copyResource: ");

        // Same empty-to-one rule: if the copy is the destination's first entry, the destination's
        // parent is recached.
        if ((!dstFolderId.equals (_privServer.getRootFolderId())) &&
                (_privServer.getResourceInfo (dstFolderId).getResourceSize()
                    == 1))
        {
            // The resource we just created is the first resource in a
            // non-root folder, so mark the parent for recaching,
            // since its folderSize attribute changed.

            try
            {
                ProjectManager.markFolderForRecache (
                    ProjectManager.getParentId (dstFolderId),
                    "Resource::copyResource: ");

                ResourceService.log ("Resource::copyResource: " +
                    "Marked a folder for recaching, because we " +
                    "added the first resource to a child folder " +
                    "of the root, and that child folder is now " +
                    "non-empty.", debugId);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return (returnedResourceInfo);
    }

    /////////////////////////////////////////////////////////
    ////////////////////// PRIVATE //////////////////////////
    /////////////////////////////////////////////////////////
    private static PrivServer _privServer = PrivServer.getPrivServer();
}
