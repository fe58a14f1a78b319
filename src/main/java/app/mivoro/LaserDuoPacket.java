package app.mivoro;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.util3.AppConstants;
import app.util3.RoxsUtils;

import java.util.UUID;

/**
 * Arms tap and laser window together on one sub pod (sensor channel "0a"): the fields go out in
 * the order the callers set them, the two-byte numbers little-endian like the other packets.
 */
public final class LaserDuoPacket implements CommandPacket {
    public String command;
    public String interactionType;
    public String windowMode;
    public int laserDistance;
    public int duration;
    public int count;
    public String reserved1;
    public String reserved2;
    public String reserved3;
    public String reserved4;
    public ChannelData channel;

    @Override
    public final UUID getCharacteristicUuid() {
        return BleUuids.vendorChar10;
    }

    @Override
    public final byte[] getPayload() {
        StringBuilder sb = new StringBuilder();
        sb.append(command);
        sb.append(interactionType);
        sb.append(windowMode);
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(laserDistance, 4)));
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(duration, 4)));
        sb.append(RoxsUtils.toHexPadded(count, 2));
        sb.append(reserved1);
        sb.append(reserved2);
        sb.append(reserved3);
        sb.append(reserved4);
        String payloadStr = AppConstants.encodeForPacket(sb.toString());
        // The channel is added after encoding, as in the other packets.
        return HexUtils.toBytes(payloadStr + channel);
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }
}
