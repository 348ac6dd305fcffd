package nlk.resio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.ExclusionKeys;

/**
 * The folders on disk and in memory. Each folder is a directory under the root folder with an
 * index file (InitUtils.INDEX_FILE_NAME) that holds the folder as a Project: its info, its access
 * list and the infos of what it holds, each with its name on disk. A resource's principal part is
 * the file of that name, its other parts are files in ".parts/<name>/". All indexes are read at
 * start-up; the static methods find any resource or folder by id. A folder's info is kept in its
 * own index, and its parent's list holds the same object.
 */
public class ProjectManager extends Project {

    private static File _rootDir;
    private static ObjectId _rootId;
    /** Folder id to its ProjectManager. */
    private static final Hashtable _folders = new Hashtable();
    /** Resource or folder id to the id of the folder that holds it; the root has none. */
    private static final Hashtable _parents = new Hashtable();
    /** Folder id to the infos it holds, as last listed. */
    private static final Hashtable _tocCache = new Hashtable();

    public static final String FOLDER_MAJOR_TYPE = "x-nlk-project";
    private static final String PARTS_DIR = ".parts";

    ProjectManager(ResourceInfo info, ProjectAclInfo aclInfo) {
        super(info, aclInfo);
    }

    /**
     * Reads the folders under the settings' root folder. A root without an index is indexed first:
     * its administrator is the root folder account, guest may read, and the defaults for new
     * folders are Authentication's.
     */
    public static synchronized void init(CMapServerSettings settings) throws ResioXcp {
        PrivServer server = PrivServer.getPrivServer();
        _folders.clear();
        _parents.clear();
        _tocCache.clear();
        _rootDir = new File(server.getRootFolderPath());
        _rootDir.mkdirs();
        if (!InitUtils.projectIdxExists(_rootDir.getPath())) {
            Vector admin = new Vector();
            admin.addElement("admin");
            ProjectAclInfo acl = new ProjectAclInfo(server.getRootFolderAccount(),
                                                    server.getRootFolderPassword(), admin, false);
            Vector read = new Vector();
            read.addElement("read");
            acl.addEntry("guest", "guest", read);
            acl.setDefaultProjectAclInfo(1, Authentication.createDefaultRootLevel1ProjectAclInfo());
            acl.setDefaultProjectAclInfo(2, Authentication.createDefaultRootLevel2ProjectAclInfo());
            new Reindexer(_rootDir.getPath(), acl).reindex(true);
        }
        ProjectManager root = read(_rootDir);
        _rootId = root.getId();
        load(root, null, _rootDir);
        System.out.println("ProjectManager: root folder " + _rootDir + " (" + _rootId + "), "
                           + _folders.size() + " folders");
    }

    public static ObjectId getRootFolderId() {
        return _rootId;
    }

    /** The folder holding the resource or folder, null for the root; ResioXcp 39 when unknown. */
    public static synchronized ObjectId getParentId(ObjectId id) throws ResioXcp {
        if (id == null) throw new ResioXcp(39, "null id");
        if (id.equals(_rootId)) return null;
        ObjectId parentId = (ObjectId) _parents.get(id);
        if (parentId == null) throw new ResioXcp(39, id.toString());
        return parentId;
    }

    public static ObjectId getParentIdNoXcp(ObjectId id) {
        try {
            return getParentId(id);
        }
        catch (ResioXcp xcp) {
            return null;
        }
    }

    /** The path of the folder's directory or of the resource's file; the id must be known. */
    public static synchronized String getPathname(ObjectId id) {
        String path = findPathnameNoXcp(id);
        if (path == null) throw new IllegalArgumentException("unknown id " + id);
        return path;
    }

    /** The path of the folder's directory or of the resource's file, null when unknown. */
    public static synchronized String findPathnameNoXcp(ObjectId id) {
        try {
            return fileOf(id).getPath();
        }
        catch (ResioXcp xcp) {
            return null;
        }
    }

    /** The path of the file holding the resource's principal part, null when unknown. */
    public static String findResourcePathname(ObjectId id) {
        return findPathnameNoXcp(id);
    }

    /** The id of the folder whose directory this is, null when it is none. */
    public static synchronized ObjectId getFolderIdFromFolder(String path) throws ResioXcp {
        File dir = new File(path).getAbsoluteFile();
        if (dir.equals(_rootDir)) return _rootId;
        if (!InitUtils.projectIdxExists(dir.getPath()) || dir.getParentFile() == null) return null;
        ObjectId parentId = getFolderIdFromFolder(dir.getParent());
        if (parentId == null) return null;
        ProjectManager parent = getProject(parentId);
        for (Enumeration en = parent._fileNames.keys(); en.hasMoreElements();) {
            ObjectId id = (ObjectId) en.nextElement();
            if (dir.getName().equals(parent._fileNames.get(id)) && _folders.containsKey(id)) return id;
        }
        // a directory indexed since start-up
        ProjectManager folder = read(dir);
        attach(parent, folder, dir.getName());
        load(folder, parentId, dir);
        save(parent);
        return folder.getId();
    }

    public static synchronized Project getProjectFromFolder(String path) throws ResioXcp {
        ObjectId id = getFolderIdFromFolder(path);
        return id == null ? null : getProject(id);
    }

    /** The folder; ResioXcp 39 when the id is unknown, 6 when it is not a folder's. */
    public static synchronized ProjectManager getProject(ObjectId id) throws ResioXcp {
        ProjectManager folder = id == null ? null : (ProjectManager) _folders.get(id);
        if (folder != null) return folder;
        if (id != null && _parents.containsKey(id)) throw new ResioXcp(6, id + " is not a folder");
        throw new ResioXcp(39, String.valueOf(id));
    }

    public static synchronized boolean isFolder(ObjectId id) {
        return id != null && _folders.containsKey(id);
    }

    /** The info of a resource or folder; ResioXcp 39 when unknown. */
    public static synchronized ResourceInfo getResourceInfo(ObjectId id) throws ResioXcp {
        if (isFolder(id)) return getProject(id)._info;
        ProjectManager folder = getProject(getParentId(id));
        return (ResourceInfo) folder._resources.elementAt(folder.indexOf(id));
    }

    /** Gives a resource or folder another id. */
    public static synchronized void replaceResourceId(ObjectId oldId, ObjectId newId)
        throws DuplicateElementXcp, ItemNotFoundXcp {
        if (newId.equals(_rootId) || _parents.containsKey(newId)) {
            throw new DuplicateElementXcp(newId.toString());
        }
        ObjectId parentId = (ObjectId) _parents.get(oldId);
        if (parentId == null) throw new ItemNotFoundXcp(String.valueOf(oldId));
        ProjectManager parent = (ProjectManager) _folders.get(parentId);
        ((ResourceInfo) parent._resources.elementAt(parent.indexOf(oldId))).setNewResourceId(newId);
        parent._fileNames.put(newId, parent._fileNames.remove(oldId));
        _parents.put(newId, _parents.remove(oldId));
        ProjectManager folder = (ProjectManager) _folders.remove(oldId);
        try {
            if (folder != null) {
                _folders.put(newId, folder);
                for (Enumeration en = _parents.keys(); en.hasMoreElements();) {
                    Object id = en.nextElement();
                    if (oldId.equals(_parents.get(id))) _parents.put(id, newId);
                }
                save(folder);
            }
            save(parent);
        }
        catch (ResioXcp xcp) {
            throw new ItemNotFoundXcp(xcp.getMessage());
        }
    }

    /** Drops the folder's cached listing, so the next one is made anew. */
    public static synchronized void markFolderForRecache(ObjectId folderId, String requester) {
        if (folderId != null) _tocCache.remove(folderId);
    }

    /** The folder's listing, each info with only the keys the filter lets through. */
    public static synchronized Vector getCachedFolderTOC(ObjectId folderId, Vector filter)
        throws ResioXcp {
        Vector toc = (Vector) _tocCache.get(folderId);
        if (toc == null) {
            toc = getFolderTOC(folderId, null);
            _tocCache.put(folderId, toc);
        }
        Vector filtered = new Vector(toc.size());
        for (int i = 0; i < toc.size(); i++) {
            filtered.addElement(filter((ResourceInfo) toc.elementAt(i), filter));
        }
        return filtered;
    }

    /** The folder's listing as it is now: copies of the infos, filtered when a filter is given. */
    public static synchronized Vector getFolderTOC(ObjectId folderId, Vector filter)
        throws ResioXcp {
        Vector resources = getProject(folderId)._resources;
        Vector toc = new Vector(resources.size());
        for (int i = 0; i < resources.size(); i++) {
            toc.addElement(filter((ResourceInfo) resources.elementAt(i), filter));
        }
        return toc;
    }

    /** Thumbnails are stored with the info, so none is ever pending. */
    public static boolean pendingThumbnail(ObjectId resourceId) {
        return false;
    }

    /** True when the resource has its file; an info registered before any write has none. */
    public static synchronized boolean resourceFileExists(ObjectId id) {
        String path = findPathnameNoXcp(id);
        return path != null && new File(path).exists();
    }

    /** Registers the info of a resource not written yet; ResioXcp 26 when the id is taken. */
    public static synchronized void addResourceInfoToFolder(ObjectId folderId, ResourceInfo info)
        throws ResioXcp {
        ObjectId id = info.getResourceId();
        if (id.equals(_rootId) || _parents.containsKey(id)) throw new ResioXcp(26, id.toString());
        ProjectManager folder = getProject(folderId);
        folder._resources.addElement(info);
        folder._fileNames.put(id, uniqueName(folder, info.getResourceName()));
        _parents.put(id, folderId);
        save(folder);
    }

    /**
     * Makes a folder in the parent, in a directory of the folder's name; an existing directory of
     * that name with no index of its own is taken as it is.
     */
    static synchronized ResourceInfo createFolder(ObjectId parentId, ResourceInfo info,
                                                  ProjectAclInfo aclInfo) throws ResioXcp {
        ObjectId id = info.getResourceId();
        if (id.equals(_rootId) || _parents.containsKey(id)) throw new ResioXcp(26, id.toString());
        ProjectManager parent = getProject(parentId);
        File parentDir = fileOf(parentId);
        String name = safeName(info.getResourceName());
        File dir = new File(parentDir, name);
        if (parent._fileNames.containsValue(name) || InitUtils.projectIdxExists(dir.getPath())
            || (dir.exists() && !dir.isDirectory())) {
            name = uniqueName(parent, name);
            dir = new File(parentDir, name);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) throw new ResioXcp(ResioXcp.UNEXPECTED, "cannot make " + dir);
        ProjectManager folder = new ProjectManager(info, aclInfo);
        attach(parent, folder, name);
        _folders.put(id, folder);
        _parents.put(id, parentId);
        save(folder);
        save(parent);
        return info;
    }

    /** Deletes a resource's file and parts, or a folder's directory with all it holds. */
    static synchronized void removeResource(ObjectId id) throws ResioXcp {
        ObjectId parentId = getParentId(id);
        if (parentId == null) throw new ResioXcp(55, "the root folder cannot be deleted");
        ProjectManager parent = getProject(parentId);
        delete(fileOf(id));
        delete(partsDir(id));
        unregister(id);
        parent._resources.removeElementAt(parent.indexOf(id));
        parent._fileNames.remove(id);
        save(parent);
    }

    /** Moves a resource or folder, under the given name, into another folder. */
    static synchronized void moveResource(ObjectId id, ObjectId dstFolderId, String name)
        throws ResioXcp {
        ProjectManager src = getProject(getParentId(id));
        ProjectManager dst = getProject(dstFolderId);
        for (ObjectId f = dstFolderId; f != null; f = getParentId(f)) {
            if (f.equals(id)) throw new ResioXcp(26, "a folder cannot go into itself");
        }
        File file = fileOf(id);
        File parts = partsDir(id);
        int index = src.indexOf(id);
        ResourceInfo info = (ResourceInfo) src._resources.elementAt(index);
        src._resources.removeElementAt(index);
        String oldName = (String) src._fileNames.remove(id);
        String newName = uniqueName(dst, name);
        File target = new File(fileOf(dstFolderId), newName);
        if (file.exists() && !file.renameTo(target)) {
            src._resources.insertElementAt(info, index);
            src._fileNames.put(id, oldName);
            throw new ResioXcp(ResioXcp.UNEXPECTED, "cannot move " + file + " to " + target);
        }
        if (parts.exists()) {
            File targetParts = new File(new File(fileOf(dstFolderId), PARTS_DIR), newName);
            targetParts.getParentFile().mkdirs();
            parts.renameTo(targetParts);
        }
        dst._resources.addElement(info);
        dst._fileNames.put(id, newName);
        _parents.put(id, dstFolderId);
        save(src);
        save(dst);
    }

    /** Stores a resource's or folder's new info under its id. */
    static synchronized void setResourceInfo(ObjectId id, ResourceInfo info) throws ResioXcp {
        info.setNewResourceId(id);
        if (id.equals(_rootId)) {
            getProject(id)._info = info;
            save(getProject(id));
            return;
        }
        ProjectManager parent = getProject(getParentId(id));
        parent._resources.setElementAt(info, parent.indexOf(id));
        if (isFolder(id)) {
            getProject(id)._info = info;
            save(getProject(id));
        }
        save(parent);
    }

    static synchronized void setProjectAclInfo(ObjectId folderId, ProjectAclInfo aclInfo)
        throws ResioXcp {
        ProjectManager folder = getProject(folderId);
        folder._aclInfo = aclInfo;
        save(folder);
    }

    /** The file of a part: the resource's own file for the principal part ("", "cmap" or null). */
    static synchronized File getPartFile(ObjectId id, String partName) throws ResioXcp {
        if (isPrincipalPart(partName)) return fileOf(id);
        if (partName.indexOf('/') >= 0 || partName.indexOf('\\') >= 0 || partName.startsWith(".")) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, "not a part name: " + partName);
        }
        return new File(partsDir(id), partName);
    }

    /** The names of the resource's parts other than the principal one. */
    static synchronized String[] getSecondaryPartNames(ObjectId id) throws ResioXcp {
        String[] names = partsDir(id).list();
        return names == null ? new String[0] : names;
    }

    static boolean isPrincipalPart(String partName) {
        return partName == null || partName.length() == 0 || partName.equals("cmap");
    }

    static synchronized void save(ProjectManager folder) throws ResioXcp {
        write(fileOf(folder.getId()), folder);
        _tocCache.remove(folder.getId());
    }

    /** Writes the folder's index into the directory. */
    static void write(File dir, ProjectManager folder) throws ResioXcp {
        File index = new File(dir, InitUtils.INDEX_FILE_NAME);
        try (FileOutputStream fileOut = new FileOutputStream(index);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(folder);
        }
        catch (IOException xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot write " + index);
        }
    }

    /** Lists a resource whose file the folder's directory holds. */
    void addFile(ResourceInfo info, String fileName) {
        _resources.addElement(info);
        _fileNames.put(info.getResourceId(), fileName);
    }

    /** Reads the folder indexed in the directory. */
    static ProjectManager read(File dir) throws ResioXcp {
        File index = new File(dir, InitUtils.INDEX_FILE_NAME);
        try (FileInputStream fileIn = new FileInputStream(index);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            return (ProjectManager) in.readObject();
        }
        catch (Exception xcp) {
            throw new ResioXcp(ResioXcp.UNEXPECTED, xcp, "cannot read " + index);
        }
    }

    /** Registers the folder read from dir, and the indexed folders below it. */
    private static void load(ProjectManager folder, ObjectId parentId, File dir) throws ResioXcp {
        ObjectId id = folder.getId();
        _folders.put(id, folder);
        if (parentId != null) _parents.put(id, parentId);
        Vector loaded = new Vector();
        File[] subdirs = dir.listFiles();
        for (int i = 0; subdirs != null && i < subdirs.length; i++) {
            if (subdirs[i].getName().startsWith(".") || !InitUtils.projectIdxExists(subdirs[i].getPath())) {
                continue;
            }
            ProjectManager child = read(subdirs[i]);
            attach(folder, child, subdirs[i].getName());
            loaded.addElement(child.getId());
            load(child, id, subdirs[i]);
        }
        for (int i = folder._resources.size() - 1; i >= 0; i--) {
            ResourceInfo info = (ResourceInfo) folder._resources.elementAt(i);
            if (!isFolderInfo(info)) {
                _parents.put(info.getResourceId(), id);
            }
            else if (!loaded.contains(info.getResourceId())) {
                // its directory is gone
                folder._resources.removeElementAt(i);
                folder._fileNames.remove(info.getResourceId());
            }
        }
    }

    /** Lists the child folder in the parent, in place of the copy the parent's index held. */
    private static void attach(ProjectManager parent, ProjectManager child, String dirName) {
        int index = parent.indexOf(child.getId());
        if (index >= 0) parent._resources.setElementAt(child._info, index);
        else parent._resources.addElement(child._info);
        parent._fileNames.put(child.getId(), dirName);
    }

    private static void unregister(ObjectId id) {
        _parents.remove(id);
        _tocCache.remove(id);
        if (_folders.remove(id) == null) return;
        Vector children = new Vector();
        for (Enumeration en = _parents.keys(); en.hasMoreElements();) {
            Object child = en.nextElement();
            if (id.equals(_parents.get(child))) children.addElement(child);
        }
        for (int i = 0; i < children.size(); i++) unregister((ObjectId) children.elementAt(i));
    }

    private static File fileOf(ObjectId id) throws ResioXcp {
        if (id != null && id.equals(_rootId)) return _rootDir;
        ObjectId parentId = getParentId(id);
        ProjectManager parent = getProject(parentId);
        return new File(fileOf(parentId), (String) parent._fileNames.get(id));
    }

    private static File partsDir(ObjectId id) throws ResioXcp {
        ObjectId parentId = getParentId(id);
        return new File(new File(fileOf(parentId), PARTS_DIR), (String) getProject(parentId)._fileNames.get(id));
    }

    static boolean isFolderInfo(ResourceInfo info) {
        return info.getResourceMIMETypeRef() != null
            && FOLDER_MAJOR_TYPE.equals(info.getResourceMIMETypeRef().getMajorType());
    }

    private int indexOf(ObjectId id) {
        for (int i = 0; i < _resources.size(); i++) {
            if (id.equals(((ResourceInfo) _resources.elementAt(i)).getResourceId())) return i;
        }
        return -1;
    }

    /** A name for a file: no path separators or leading dot. */
    private static String safeName(String name) {
        String safe = name == null ? "" : name.replaceAll("[/\\\\:*?\"<>|\\x00-\\x1f]", "_").trim();
        if (safe.startsWith(".")) safe = "_" + safe.substring(1);
        return safe.length() == 0 ? "untitled" : safe;
    }

    /** The name, or the name with a number, that no file or resource of the folder has. */
    private static String uniqueName(ProjectManager folder, String name) throws ResioXcp {
        File dir = fileOf(folder.getId());
        String base = safeName(name);
        String unique = base;
        for (int n = 2; folder._fileNames.containsValue(unique) || new File(dir, unique).exists(); n++) {
            unique = base + " (" + n + ")";
        }
        return unique;
    }

    private static ResourceInfo filter(ResourceInfo info, Vector filter) {
        ResourceInfo copy;
        try {
            copy = (ResourceInfo) info.clone();
        }
        catch (CloneNotSupportedException xcp) {
            throw new InternalError(xcp.toString());
        }
        if (filter == null) return copy;
        Vector keys = ResourceInfo.getPreThumbnailKeys();
        keys.addElement(ResourceInfo.THUMBNAIL_KEY);
        boolean exclude = filter instanceof ExclusionKeys;
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            if (filter.contains(key) == exclude) copy.put(key, null);
        }
        return copy;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
        file.delete();
    }

    private static final long serialVersionUID = 1L;
}
