package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Encryption of the connect handshake's time token. */
public final class SignalParser {
    private SignalParser() {
    }

    /**
     * AES (ECB, PKCS#5 padding) of data under key; a 32-byte key gives AES-256, so 4 time bytes
     * become one 16-byte block.
     */
    public static byte[] encrypt(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
