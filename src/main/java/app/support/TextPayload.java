package app.support;

import app.ble.BleUuids;
import app.ble.CommandPacket;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A text written to a pod as its UTF-8 bytes over the OTA and MP3 transfer characteristics (the
 * music library version JSON of the MP3 control screen).
 */
public final class TextPayload implements CommandPacket {
    public final String text;

    public TextPayload(String text) {
        this.text = text;
    }

    public byte[] toBytes() {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public UUID getServiceUuid() {
        return BleUuids.OTA_SERVICE;
    }

    @Override
    public UUID getCharacteristicUuid() {
        return BleUuids.OTA_CHARACTERISTIC;
    }

    @Override
    public byte[] getPayload() {
        return toBytes();
    }
}
