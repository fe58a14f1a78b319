package app.fileutil;

import com.blankj.utilcode.util.FileUtils;

/**
 * Deleting a file or folder and reading a file's length, by path.
 */
public final class FileUtilsHelper {

    private FileUtilsHelper() {
    }

    public static boolean delete(String path) {
        return FileUtils.delete(path);
    }

    public static long getFileLength(String path) {
        return FileUtils.getFileLength(path);
    }
}
