/*
 * Concatenates its public fields in a fixed order into one string and passes it through
 * AppConstants.encodeForPacket. It then appends the subnetControl text unencoded and converts the
 * result with HexUtils.toBytes for characteristic vendorChar10. The fields are read only in
 * getPayload, so set them before calling it.
 */
package app.mivoro;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.util3.AppConstants;
import app.util3.RoxsUtils;

import java.util.UUID;

public final class LedFullPacket implements CommandPacket {
    public String prefix;
    public String model;
    public String serial;
    public String code;
    public int lightLevel;
    public int lightStart;
    public String ledBehavior;
    public String mp3Behavior;
    public String level;
    public String time;
    public int lightStartAlt;
    public int lightEndAlt;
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
        sb.append(code);
        // lightLevel is four wide and goes through decodeString, while lightStart and the two Alt
        // values are two wide.
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(lightLevel, 4)));
        sb.append(RoxsUtils.toHexPadded(lightStart, 2));
        sb.append(ledBehavior);
        sb.append(mp3Behavior);
        sb.append(level);
        sb.append(time);
        sb.append(RoxsUtils.toHexPadded(lightStartAlt, 2));
        sb.append(RoxsUtils.toHexPadded(lightEndAlt, 2));
        String payloadStr = AppConstants.encodeForPacket(sb.toString());

        // Concatenation calls ChannelData.toString, so a type-0 instance adds its mask and then
        // its string.
        return HexUtils.toBytes(payloadStr + subnetControl);
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }
}
