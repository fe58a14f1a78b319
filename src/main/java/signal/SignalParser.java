package signal;

/**
 * Byte helpers of the BLE protocol. Multi-byte numbers travel little-endian: transform turns the
 * big-endian bytes of a hex number around in place (and back again, it is its own inverse).
 */
public final class SignalParser {
    public static final byte[] EMPTY = new byte[0];

    private SignalParser() {
    }

    /** Reverses the bytes in place, e.g. 5F 5E 10 00 becomes 00 10 5E 5F. */
    public static void transform(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    /** Reads a little-endian field back: the same in-place reverse as transform. */
    public static void process(byte[] bytes) {
        transform(bytes);
    }

    /** first followed by second, as a new array. */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        return concat(first, second);
    }

    /** A command prefix followed by its argument bytes. */
    public static byte[] buildPayload(byte[] prefix, byte[] data) {
        return concat(prefix, data);
    }
}
