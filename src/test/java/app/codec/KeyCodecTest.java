/*
 * Checks the codec for the stored login credentials. KeyCodec.encode hides the plain text, and
 * KeyCodec.decode, StringCipher.unmask and StringCodec.decode must all read the stored text back
 * to the same value. Encoding is not deterministic, yet empty text maps to empty in both
 * directions.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.crypto.StringCipher;

/** The stored login e-mail and password (prefs m1k, klk3). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyCodecTest {
    @Test
    public void storedCredentialDecodesToWhatWasSaved() throws Exception {
        String stored = KeyCodec.encode("coach@example.com");
        assertFalse(stored.contains("coach"));
        assertEquals("coach@example.com", KeyCodec.decode(stored));
        assertEquals("coach@example.com", StringCipher.unmask(stored));
        assertEquals("coach@example.com", StringCodec.decode(stored));
    }

    @Test
    public void eachEncodingDiffersButEmptyStaysEmpty() throws Exception {
        // Two encodings of the same input differ, so decode cannot rely on matching a fixed
        // encoding of the plain text.
        assertNotEquals(KeyCodec.encode("pw"), KeyCodec.encode("pw"));
        assertEquals("", KeyCodec.encode(""));
        assertEquals("", KeyCodec.decode(""));
    }

    @Test
    public void textItDidNotMakeIsRejected() {
        // Text that encode did not produce must raise IllegalStateException, not decode to
        // garbage.
        assertThrows(IllegalStateException.class, () -> KeyCodec.decode("00112233445566778899AABBCCDDEEFF0011"));
    }
}
