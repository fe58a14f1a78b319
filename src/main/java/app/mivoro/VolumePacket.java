/*
 * Volume command for characteristic vendorChar10: channel, typePrefix, a volume at width 2 and the
 * mode, passed through AppConstants.encodeForPacket with the hash ChannelData text appended
 * afterwards. The one-argument constructor uses prefix "02" and mode "00". The two-argument one
 * uses "04" with the given mode.
 */
package app.mivoro;

import android.content.SharedPreferences;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.prefs.PrefsHolder;
import app.util3.AppConstants;
import app.util3.RoxsUtils;

import java.util.Random;
import java.util.UUID;

public final class VolumePacket implements CommandPacket {
    public String typePrefix;
    public String mode;
    public ChannelData hash;
    public int channel;
    public boolean autoAdjust;

    public VolumePacket(int channel) {
        typePrefix = "02";
        mode = "00";
        // A type-0 ChannelData with mask 0 and data "00", so its text is toHexPadded(0, 2)
        // followed by "00".
        hash = new ChannelData(0);
        this.channel = channel;
    }

    public VolumePacket(int channel, String mode) {
        hash = new ChannelData(0);
        this.channel = channel;
        typePrefix = "04";
        this.mode = mode;
    }

    public VolumePacket() {
    }

    @Override
    public final UUID getCharacteristicUuid() {
        return BleUuids.vendorChar10;
    }

    @Override
    public final byte[] getPayload() {
        int volume;
        int targetChannel = channel;
        // -1 picks one of the fixed channels at random
        if (targetChannel == -1) {
            // A new Random is made on each call, so repeated payloads for channel -1 can name
            // different channels.
            Random random = new Random();
            targetChannel = new int[]{7, 9, 10}[random.nextInt(3)];
        }

        StringBuilder sb = new StringBuilder();
        sb.append(RoxsUtils.toHexPadded(targetChannel, 2));
        sb.append(typePrefix);

        if (mode.equals("01") || mode.equals("02")) {
            volume = 255;
        } else {
            PrefsHolder helper = PrefsHolder.getInstance("");
            SharedPreferences prefs = helper.preferences;
            volume = prefs.getInt("volume", 18);
            // autoAdjust caps the stored volume: a saved 25 is sent as 18, while 12 is sent as is.
            if (autoAdjust && volume > 18) {
                volume = 18;
            }
        }

        sb.append(RoxsUtils.toHexPadded(volume, 2));
        sb.append(mode);

        String payloadStr = AppConstants.encodeForPacket(sb.toString());
        return HexUtils.toBytes(payloadStr + hash);
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }
}
