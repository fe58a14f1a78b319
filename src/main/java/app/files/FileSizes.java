package app.files;

import com.blankj.utilcode.util.FileUtils;

/**
 * Length of a local file in bytes, -1 when there is none.
 */
public final class FileSizes {

    private FileSizes() {
    }

    public static long sizeOf(String path) {
        return FileUtils.getFileLength(path);
    }
}
