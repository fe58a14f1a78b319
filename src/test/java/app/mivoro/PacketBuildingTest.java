/*
 * Checks the byte layout of sub-net packets. Each payload is 20 bytes: the packet's own fields,
 * zero padding up to 18 bytes, then the ChannelData index and kind as the last two bytes. Every
 * expected string is upper-case hex, as hex() produces.
 */
package app.mivoro;

import static org.junit.Assert.assertEquals;

import app.hex.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sub-net packets: an 18-byte body, then the target index and the packet kind. */
@RunWith(RobolectricTestRunner.class)
public class PacketBuildingTest {

    /**
     * Upper-casing makes the comparison independent of the case bytesToHex writes.
     */
    private static String hex(byte[] b) {
        return HexUtils.bytesToHex(b, false).toUpperCase();
    }

    @Test
    public void ledPacketPutsItsFieldsInOrderWithTheTimeLittleEndian() {
        LedPacket packet = new LedPacket();
        // Field order in the payload: mode, rgb, freq 16 = 0x10, lightLevel 100 = 0x64, lightStart
        // 20 = 0x14, lightEnd 0x64, time, both behaviours, then level. That is 13 bytes, followed
        // by 5 zero bytes to reach 18, then 03 06.
        packet.mode = "02";
        packet.rgb = "00FF00";
        packet.freq = 16;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 300;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = new ChannelData(3, "06");
        byte[] payload = packet.getPayload();
        assertEquals(20, payload.length);
        // time 300 = 0x012C travels as 2C 01
        assertEquals("0200FF00106414642C01FFFF00" + "0000000000" + "0306", hex(payload));
    }

    @Test
    public void authCommandAddressesOneSubOnTheInfoChannel() {
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "12";
        packet.body = "00";
        packet.tail = "00";
        // The three one-byte fields are followed by 15 zero bytes; ChannelData(2, "0c") ends the
        // payload as 02 0C.
        packet.key = new ChannelData(2, "0c");
        assertEquals("120000" + "000000000000000000000000000000" + "020C", hex(packet.getPayload()));
    }

    @Test
    public void soundPacketStartsWithTheTrackAndTakesItsChannelDataLast() {
        // Track 26 is 0x1A, the first byte. The 40 hex characters make 20 bytes, and channel index
        // 255 becomes FF at characters 36 and 37.
        VolumePacket packet = new VolumePacket(26, "01");
        packet.hash = new ChannelData(255, "08");
        String payload = hex(packet.getPayload());
        // track 26, play mode 04, full volume for mode 01, mode 01; the body fills 18 bytes
        assertEquals("1A04FF01", payload.substring(0, 8));
        assertEquals(40, payload.length());
        assertEquals("FF08", payload.substring(36));
    }
}
