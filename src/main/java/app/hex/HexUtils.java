package app.hex;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Hex text to bytes and back, as the BLE packets and logs write them. An odd-length text gets a leading
 * zero; the boolean of the byte-to-text forms chooses lower-case digits (the pods' frames are matched in lower
 * case, the OTA replies in upper case).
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

    public static String bytesToHex(byte[] bytes, boolean lowerCase) {
        return ConvertUtils.bytes2HexString(bytes, !lowerCase);
    }

    public static String toHex(byte[] bytes, boolean lowerCase) {
        return bytesToHex(bytes, lowerCase);
    }

    public static String toHexString(byte[] bytes, boolean lowerCase) {
        return bytesToHex(bytes, lowerCase);
    }
}
