/*
 * Sound command for characteristic vendorChar9: channel at width 2, the tag string, a volume at
 * width 2 and the mode string. It is converted with HexUtils.toBytes without encodeForPacket. The
 * two-argument constructor sets mode "00", so its volume comes from preferences.
 */
package app.mivoro;

import android.content.SharedPreferences;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.prefs.PrefsHolder;
import app.util3.RoxsUtils;

import java.io.Serializable;
import java.util.UUID;

public final class SoundPacket implements CommandPacket {
    public int channel;
    public Serializable tag;
    public Serializable mode;

    public SoundPacket(int i, String str) {
        channel = i;
        tag = str;
        mode = "00";
    }

    public SoundPacket() {
    }

    @Override
    public UUID getCharacteristicUuid() {
        return BleUuids.vendorChar9;
    }

    @Override
    public byte[] getPayload() {
        StringBuilder sb = new StringBuilder();
        sb.append(RoxsUtils.toHexPadded(channel, 2));
        sb.append((String) tag);

        int volume;
        String str = (String) mode;
        // Modes "01" and "02" force 255; any other mode reads the saved "volume" preference, which
        // defaults to 18 when none is stored.
        if (str.equals("01") || str.equals("02")) {
            volume = 255;
        } else {
            PrefsHolder helper = PrefsHolder.getInstance("");
            SharedPreferences prefs = helper.preferences;
            volume = prefs.getInt("volume", 18);
        }
        sb.append(RoxsUtils.toHexPadded(volume, 2));
        sb.append(str);

        return HexUtils.toBytes(sb.toString());
    }

    @Override
    public UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }
}
