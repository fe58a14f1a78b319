/*
 * LED command whose payload is mode, rgb, four two-wide numbers (freq, lightLevel, lightStart,
 * lightEnd), time at width 4 through decodeString, and then ledBehavior, mp3Behavior and level.
 * That string goes through AppConstants.encodeForPacket, and the subnetControl text is appended
 * after encoding. HexUtils.toBytes then produces the bytes for characteristic vendorChar10.
 */
package app.mivoro;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.util3.AppConstants;
import app.util3.RoxsUtils;

import java.util.UUID;

public final class LedPacket implements CommandPacket {
    public String mode;
    public String rgb;
    public int freq;
    public int lightLevel;
    public int lightStart;
    public int lightEnd;
    public int time;
    public String ledBehavior;
    public String mp3Behavior;
    public String level;
    public ChannelData subnetControl;

    @Override
    public final UUID getCharacteristicUuid() {
        return BleUuids.vendorChar10;
    }

    /**
     * Fields are read only here, so they must all be assigned before this call.
     */
    @Override
    public final byte[] getPayload() {
        StringBuilder sb = new StringBuilder();
        sb.append(mode);
        sb.append(rgb);
        sb.append(RoxsUtils.toHexPadded(freq, 2));
        sb.append(RoxsUtils.toHexPadded(lightLevel, 2));
        sb.append(RoxsUtils.toHexPadded(lightStart, 2));
        sb.append(RoxsUtils.toHexPadded(lightEnd, 2));
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(time, 4)));
        sb.append(ledBehavior);
        sb.append(mp3Behavior);
        sb.append(level);
        String payloadStr = AppConstants.encodeForPacket(sb.toString());

        // subnetControl stays outside encodeForPacket; for type 0 its text is the mask at width 2
        // followed by its string.
        return HexUtils.toBytes(payloadStr + subnetControl);
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }

    /**
     * Lists every payload field except subnetControl, and prints numbers in decimal rather than in
     * the toHexPadded form that is sent.
     */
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
        sb.append(", light=");
        sb.append(lightLevel);
        sb.append(", light_start=");
        sb.append(lightStart);
        sb.append(", light_end=");
        sb.append(lightEnd);
        sb.append(", time=");
        sb.append(time);
        sb.append(", led_behavior='");
        sb.append(ledBehavior);
        sb.append('\'');
        sb.append(", mp3_behavior='");
        sb.append(mp3Behavior);
        sb.append('\'');
        sb.append(", level='");
        sb.append(level);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
