/*
 * Joins head, body and tail and passes them through AppConstants.encodeForPacket. It then appends
 * the key's ChannelData text after the encoded part, so the key is not covered by the encoding,
 * and converts the result with HexUtils.toBytes for characteristic vendorChar10.
 */
package app.mivoro;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.util3.AppConstants;

import java.util.UUID;

public final class SignedAuthPacket implements CommandPacket {
    public String head;
    public String body;
    public String tail;
    public ChannelData key;

    @Override
    public final UUID getCharacteristicUuid() {
        return BleUuids.vendorChar10;
    }

    @Override
    public final byte[] getPayload() {
        String payloadStr = AppConstants.encodeForPacket(head + body + tail);
        return HexUtils.toBytes(payloadStr + key);
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }
}
