package nlk.resio;

import java.io.File;

import nlk.base.MIMEType;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.MIMETypeFileInfoMapper;

/** Makes a folder of a directory that has no index: a new folder id and an entry for each file. */
public class Reindexer {

    private final File _dir;
    private final ProjectAclInfo _aclInfo;

    /** aclInfo null gives the folder an empty access list that inherits its parent's. */
    public Reindexer(String dirPath, ProjectAclInfo aclInfo) {
        _dir = new File(dirPath);
        _aclInfo = aclInfo;
    }

    /** Writes the index; recursive indexes the directories below that have none too. */
    public void reindex(boolean recursive) throws ResioXcp {
        ResourceInfo info = new ResourceInfo(_dir.getName(), "", "", "",
                                             new MIMEType(ProjectManager.FOLDER_MAJOR_TYPE, "x-binary"));
        ProjectManager folder = new ProjectManager(info, _aclInfo == null ? new ProjectAclInfo() : _aclInfo);
        File[] files = _dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(".")) continue;
            if (files[i].isDirectory()) {
                if (recursive && !InitUtils.projectIdxExists(files[i].getPath())) {
                    new Reindexer(files[i].getPath(), null).reindex(true);
                }
                continue;
            }
            ResourceInfo fileInfo = new ResourceInfo(files[i].getName(), "", "", "",
                                                     MIMETypeFileInfoMapper.getMIMEType(files[i]));
            fileInfo.setResourceSize((int) files[i].length());
            folder.addFile(fileInfo, files[i].getName());
        }
        ProjectManager.write(_dir, folder);
        System.out.println("Reindexer: indexed " + _dir + " as folder " + info.getResourceId());
    }
}
