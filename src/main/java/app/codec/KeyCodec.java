/*
 * encode and decode both get the key from key(), which makes and stores it on first use; decode
 * splits the hex at the same 12-byte IV mark that encode wrote. If the stored key is cleared, a
 * new one is made and every string encoded before then fails decode.
 */
package app.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.hex.HexUtils;

/**
 * Codec of the login e-mail and password kept in the preferences (m1k, klk3): AES-GCM under a
 * random key made once per install, stored as hex of IV + ciphertext. An empty text stays empty.
 */
public final class KeyCodec {

    private static final String PREFS_NAME = "credential_codec";
    private static final String PREF_KEY = "key";
    private static final int KEY_BYTES = 16;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private KeyCodec() {
    }

    public static String encode(String plain) throws GeneralSecurityException {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        byte[] iv = new byte[IV_BYTES];
        // A fresh random IV per call, so encoding the same text twice gives different hex.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The sealed part is the text's length plus the 16-byte tag: "abc" gives 12 + 3 + 16 = 31
        // bytes, 62 hex digits.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return HexUtils.bytesToHex(out, true);
    }

    /** The text {@link #encode(String)} was given; throws IllegalStateException for text it did not make. */
    public static String decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        byte[] data = HexUtils.hexToBytes(encoded);
        // Twelve bytes or fewer hold no more than the IV, so there is nothing to decrypt.
        if (data.length <= IV_BYTES) {
            throw new IllegalStateException("not an encoded credential");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
            // A wrong key or altered bytes fail the tag check with a GeneralSecurityException,
            // turned into IllegalStateException below.
            byte[] plain = cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("not an encoded credential", e);
        }
    }

    /**
     * Synchronized so two first calls cannot each make and store a different key.
     */
    private static synchronized SecretKeySpec key() {
        SharedPreferences prefs = Utils.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String hex = prefs.getString(PREF_KEY, "");
        if (TextUtils.isEmpty(hex)) {
            byte[] fresh = new byte[KEY_BYTES];
            new SecureRandom().nextBytes(fresh);
            hex = HexUtils.bytesToHex(fresh, true);
            // apply() saves in the background; the same preferences object sees the new value at
            // once.
            prefs.edit().putString(PREF_KEY, hex).apply();
        }
        return new SecretKeySpec(HexUtils.hexToBytes(hex), "AES");
    }
}
