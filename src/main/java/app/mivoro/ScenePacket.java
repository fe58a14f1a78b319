/*
 * Scene command built from the prefix, model and serial strings, then speed, a zero and
 * brightness, each at width 4 through decodeString. Next come flash at width 2, the behavior,
 * level and time strings, and two zero fields at width 2. After AppConstants.encodeForPacket the
 * subnetControl text is appended, and HexUtils.toBytes gives the bytes for characteristic
 * vendorChar10.
 */
package app.mivoro;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.util3.AppConstants;
import app.util3.RoxsUtils;

import java.util.UUID;

public final class ScenePacket implements CommandPacket {
    public String prefix;
    public String model;
    public String serial;
    public int speed;
    public int brightness;
    public int flash;
    public String ledBehavior;
    public String mp3Behavior;
    public String level;
    public String time;
    public ChannelData subnetControl;

    @Override
    public final UUID getCharacteristicUuid() {
        return BleUuids.vendorChar10;
    }

    @Override
    public final byte[] getPayload() {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(model);
        sb.append(serial);
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(speed, 4)));
        // This zero field keeps brightness at its fixed position; removing it would shift every
        // later field.
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(0, 4)));
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(brightness, 4)));
        sb.append(RoxsUtils.toHexPadded(flash, 2));
        sb.append(ledBehavior);
        sb.append(mp3Behavior);
        sb.append(level);
        sb.append(time);
        sb.append(RoxsUtils.toHexPadded(0, 2));
        sb.append(RoxsUtils.toHexPadded(0, 2));
        String payloadStr = AppConstants.encodeForPacket(sb.toString());

        return HexUtils.toBytes(payloadStr + subnetControl);
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }
}
