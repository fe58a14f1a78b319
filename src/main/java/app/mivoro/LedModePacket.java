/*
 * Builds a fixed-layout LED mode payload for characteristic vendorChar8 without the
 * encodeForPacket step. The order is mode, rgb, freq, the constants 100, 20 and 100, time, and
 * then "FFFF00". toString prints the same constants under the labels light, light_start,
 * light_end, led_behavior, mp3_behavior and level.
 */
package app.mivoro;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.util3.RoxsUtils;

import java.util.UUID;

public final class LedModePacket implements CommandPacket {
    public final String rgb;
    public int freq;
    public final int time;
    public String mode;

    /**
     * The middle int is freq and the last is time. It delegates to the two-argument constructor
     * first, so freq then overrides that constructor's 16.
     */
    public LedModePacket(String str, int i, int i2) {
        this(str, i2);
        freq = i;
    }

    public LedModePacket(String str, int i) {
        mode = "02";
        freq = 16;
        rgb = str;
        time = i;
    }

    public LedModePacket() {
        mode = "00";
        freq = 16;
        time = 30;
        rgb = "00FF00";
    }

    @Override
    public final UUID getCharacteristicUuid() {
        return BleUuids.vendorChar8;
    }

    @Override
    public final byte[] getPayload() {
        StringBuilder sb = new StringBuilder();
        sb.append(mode);
        sb.append(rgb);
        sb.append(RoxsUtils.toHexPadded(freq, 2));
        sb.append(RoxsUtils.toHexPadded(100, 2));
        sb.append(RoxsUtils.toHexPadded(20, 2));
        sb.append(RoxsUtils.toHexPadded(100, 2));
        // time is the only four-wide field here and goes through decodeString, as in the other
        // packets.
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(time, 4)));
        sb.append("FFFF00");

        return HexUtils.toBytes(sb.toString());
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LED{mode='");
        sb.append(mode);
        sb.append('\'');
        sb.append(", rgb='");
        sb.append(rgb);
        sb.append('\'');
        sb.append(", freq=");
        sb.append(freq);
        sb.append(", light=100, light_start=20, light_end=100, time=");
        sb.append(time);
        sb.append(", led_behavior='FF', mp3_behavior='FF', level='00'}");
        return sb.toString();
    }
}
