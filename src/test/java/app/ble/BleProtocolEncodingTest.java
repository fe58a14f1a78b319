/*
 * Pins the byte-level encodings with JUnit: encodeForPacket padding of hex bodies to 36 hex
 * characters, the in-place byte reversal of signal.SignalParser, byte concatenation, and
 * app.crypto.SignalParser.encrypt. The last is checked by decrypting with a JCE
 * AES/ECB/PKCS5Padding cipher.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.util3.AppConstants;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import signal.SignalParser;

/** The encodings every packet and the connect handshake rest on. */
public class BleProtocolEncodingTest {

    @Test
    public void subNetBodyIsFilledToEighteenBytesSoTheChannelDataEndsTheTwentyByteFrame() {
        // a 13-byte LED body: mode, colour, freq, light, start, end, time (LE), behaviours, level
        String body = "0200FF0010641464" + "1E00" + "FFFF00";
        String encoded = AppConstants.encodeForPacket(body);
        // The 26-hex-character body (13 bytes) comes out as 36 characters (18 bytes): unchanged in
        // front and followed by ten '0' characters.
        assertEquals(36, encoded.length());
        assertEquals(body, encoded.substring(0, body.length()));
        assertEquals("0000000000", encoded.substring(body.length()));
        // a full 18-byte body (ScenePacket) is left as it is
        String scene = "000000000000000000000000000000000000".replace('0', 'A');
        assertEquals(scene, AppConstants.encodeForPacket(scene));
    }

    @Test
    public void multiByteNumbersTravelLittleEndianAndReadBackTheSameWay() {
        byte[] time = {0x65, 0x5F, 0x10, 0x00};
        SignalParser.transform(time);
        assertArrayEquals(new byte[]{0x00, 0x10, 0x5F, 0x65}, time);
        SignalParser.process(time);
        assertArrayEquals(new byte[]{0x65, 0x5F, 0x10, 0x00}, time);
        byte[] odd = {1, 2, 3};
        SignalParser.transform(odd);
        // With an odd length the middle byte stays put.
        assertArrayEquals(new byte[]{3, 2, 1}, odd);
    }

    @Test
    public void fileNameFramesAreConcatenatedInOrder() {
        byte[] frame = SignalParser.concat(SignalParser.concat(new byte[]{0, 0, 0, 0}, "a.bin".getBytes()), new byte[]{1, 2});
        // 4 + 5 + 2 bytes, in argument order.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 'a', '.', 'b', 'i', 'n', 1, 2}, frame);
    }

    @Test
    public void timeTokenIsOneAesBlockUnderTheDeviceKey() throws Exception {
        byte[] key = "DEVICE_TIME_KEY_PLACEHOLDER_0000".getBytes();
        byte[] seconds = {0x65, 0x5F, 0x10, 0x00};
        byte[] token = app.crypto.SignalParser.encrypt(key, seconds);
        // The 4-byte plaintext, padded by PKCS5, fills exactly one 16-byte AES block.
        assertEquals(16, token.length);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertArrayEquals(seconds, cipher.doFinal(token));
        // A different 32-byte key must give a different token.
        assertEquals(false, Arrays.equals(token, app.crypto.SignalParser.encrypt("another_key_of_thirty_two_bytes!".getBytes(), seconds)));
    }
}
