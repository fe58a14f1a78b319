package app.md5;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File digests for firmware updates: the MD5 in hex, the file length, and the 32-bit checksum the
 * pods compare (the sum of all bytes taken unsigned, modulo 2^32).
 */
public final class Md5Util {

    private Md5Util() {
    }

    /** Upper-case hex MD5 of the file's content. */
    public static String md5(File file) {
        return EncryptUtils.encryptMD5File2String(file);
    }

    public static String getFileMd5(File file) {
        return md5(file);
    }

    public static String fileMd5(File file) {
        return md5(file);
    }

    public static long getFileLength(String path) {
        return FileUtils.getFileLength(path);
    }

    /** Sum of the file's bytes read as unsigned values, kept to 32 bits; -1 when it can't be read. */
    public static long checksumOf(String path) {
        long sum = 0L;
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            int b;
            while ((b = in.read()) != -1) {
                sum = (sum + b) & 0xFFFFFFFFL;
            }
        } catch (IOException e) {
            return -1L;
        }
        return sum;
    }

    public static long fileChecksum(String path) {
        return checksumOf(path);
    }
}
