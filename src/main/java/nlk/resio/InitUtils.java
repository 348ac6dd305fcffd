package nlk.resio;

import java.io.File;

/** What the server's start-up checks on disk. */
public class InitUtils {

    /** The file in each folder's directory that holds the folder's index. */
    public static final String INDEX_FILE_NAME = ".folder.idx";

    /** True when the directory holds a folder index. */
    public static boolean projectIdxExists(String dirPath) {
        return new File(dirPath, INDEX_FILE_NAME).isFile();
    }
}
