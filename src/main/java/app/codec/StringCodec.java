package app.codec;

/**
 * The stored-credential decode under the name the password screen calls; see {@link KeyCodec}.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String encoded) {
        return KeyCodec.decode(encoded);
    }
}
