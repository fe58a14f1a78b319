package app.hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Hex text as the BLE packets carry it. */
public class HexUtilsTest {
    @Test
    public void hexTextBecomesBytesAndBackInEitherCase() {
        byte[] bytes = HexUtils.hexToBytes("0a1BfF");
        assertArrayEquals(new byte[]{0x0A, 0x1B, (byte) 0xFF}, bytes);
        assertEquals("0a1bff", HexUtils.bytesToHex(bytes, true));
        assertEquals("0A1BFF", HexUtils.toHexString(bytes, false));
    }

    @Test
    public void oddLengthTextGetsALeadingZero() {
        // Long.toHexString gives odd lengths, e.g. the UNIX time written to the pods.
        assertArrayEquals(new byte[]{0x01, 0x23}, HexUtils.fromHex("123"));
    }
}
