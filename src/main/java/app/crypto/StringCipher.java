package app.crypto;

import app.codec.KeyCodec;

/**
 * The stored-credential decode under the name the login screen calls; see {@link KeyCodec}.
 */
public final class StringCipher {

    private StringCipher() {
    }

    public static String unmask(String encoded) {
        return KeyCodec.decode(encoded);
    }
}
