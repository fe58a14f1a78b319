/*
 * Builds the payload for characteristic vendorChar11 as one string and converts it with
 * HexUtils.toBytes. The string is the address, twelve zero characters, the tag through toHexPadded
 * at width 4 and then decodeString, a 1 at width 2, "FFFFFFFF", and two zero fields at width 2.
 */
package app.mivoro;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.util3.RoxsUtils;

import java.util.UUID;

public final class DisplayPacket implements CommandPacket {
    public String address;
    public int tag;

    public DisplayPacket(String str) {
        this.address = str;
        // The no-argument constructor leaves tag at 0 instead.
        tag = 65535;
    }

    public DisplayPacket() {
    }

    @Override
    public final UUID getCharacteristicUuid() {
        return BleUuids.vendorChar11;
    }

    @Override
    public final byte[] getPayload() {
        StringBuilder sb = new StringBuilder();
        sb.append(address);
        sb.append("000000000000");
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(tag, 4)));
        sb.append(RoxsUtils.toHexPadded(1, 2));
        sb.append("FFFFFFFF");
        sb.append(RoxsUtils.toHexPadded(0, 2));
        sb.append(RoxsUtils.toHexPadded(0, 2));

        return HexUtils.toBytes(sb.toString());
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }
}
