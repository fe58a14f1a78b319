package app.hex;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Hex text to bytes and back, as the BLE packets and logs write them. An odd-length text gets a leading
 * zero; the boolean of the byte-to-text forms chooses upper-case digits.
 */
public final class HexUtils {

    private HexUtils() {
    }

    public static byte[] hexToBytes(String hex) {
        return ConvertUtils.hexString2Bytes(hex);
    }

    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    public static String bytesToHex(byte[] bytes, boolean upperCase) {
        return ConvertUtils.bytes2HexString(bytes, upperCase);
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, true);
    }

    public static String toHex(byte[] bytes, boolean upperCase) {
        return bytesToHex(bytes, upperCase);
    }

    public static String toHexString(byte[] bytes, boolean upperCase) {
        return bytesToHex(bytes, upperCase);
    }
}
