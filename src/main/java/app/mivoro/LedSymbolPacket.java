/*
 * Symbol-display command that starts with a fixed "64", which toString labels cmd_show_symbol. It
 * is followed by the back and character colors, the character, direction, displayMode, dutyRatio
 * and cycle at width 2, time at width 4 through decodeString, and the behavior and level strings.
 * The result goes through AppConstants.encodeForPacket, subnetControl is appended unencoded, and
 * HexUtils.toBytes converts it for characteristic vendorChar10.
 */
package app.mivoro;

import app.ble.BleUuids;
import app.ble.CommandPacket;
import app.hex.HexUtils;
import app.util3.AppConstants;
import app.util3.RoxsUtils;

import java.util.UUID;

public final class LedSymbolPacket implements CommandPacket {
    public String backColor;
    public String charColor;
    public String character;
    public String direction;
    public String displayMode;
    public int dutyRatio;
    public int cycle;
    public int time;
    public String ledBehavior;
    public String mp3Behavior;
    public String level;
    public ChannelData subnetControl;

    @Override
    public final UUID getCharacteristicUuid() {
        return BleUuids.vendorChar10;
    }

    @Override
    public final byte[] getPayload() {
        StringBuilder sb = new StringBuilder();
        // The "64" is hard-coded, so every instance sends the same leading code whatever its
        // fields hold.
        sb.append("64");
        sb.append(backColor);
        sb.append(charColor);
        sb.append(character);
        sb.append(direction);
        sb.append(displayMode);
        sb.append(RoxsUtils.toHexPadded(dutyRatio, 2));
        sb.append(RoxsUtils.toHexPadded(cycle, 2));
        sb.append(RoxsUtils.decodeString(RoxsUtils.toHexPadded(time, 4)));
        sb.append(ledBehavior);
        sb.append(mp3Behavior);
        sb.append(level);
        String payloadStr = AppConstants.encodeForPacket(sb.toString());

        // The subnet data is added after encoding, so it keeps its raw ChannelData text.
        return HexUtils.toBytes(payloadStr + subnetControl);
    }

    @Override
    public final UUID getServiceUuid() {
        return BleUuids.vendorChar7;
    }

    /**
     * Unlike LedPacket.toString, this one also prints subnetControl through its own toString.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LEDSymbol{cmd_show_symbol='64', back_color='");
        sb.append(backColor);
        sb.append("', char_color='");
        sb.append(charColor);
        sb.append("', character='");
        sb.append(character);
        sb.append("', direction='");
        sb.append(direction);
        sb.append("', mode='");
        sb.append(displayMode);
        sb.append("', duty_ratio=");
        sb.append(dutyRatio);
        sb.append(", cycle=");
        sb.append(cycle);
        sb.append(", time=");
        sb.append(time);
        sb.append(", led_behavior='");
        sb.append(ledBehavior);
        sb.append("', mp3_behavior='");
        sb.append(mp3Behavior);
        sb.append("', level='");
        sb.append(level);
        sb.append("', subnetControl=");
        sb.append(subnetControl);
        sb.append('}');
        return sb.toString();
    }
}
