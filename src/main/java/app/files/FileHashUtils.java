package app.files;

import java.io.File;

import app.md5.Md5Util;

/**
 * The file MD5 under the name the firmware screen calls; see {@link Md5Util}.
 */
public final class FileHashUtils {

    private FileHashUtils() {
    }

    public static String md5(File file) {
        return Md5Util.md5(file);
    }
}
