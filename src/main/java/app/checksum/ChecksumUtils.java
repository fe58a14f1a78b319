package app.checksum;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * Checksum of an MLV data block: the upper-case hex MD5 of its bytes.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    public static String checksum(byte[] data) {
        return EncryptUtils.encryptMD5ToString(data);
    }
}
