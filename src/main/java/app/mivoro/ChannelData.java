/*
 * Holds one channel value whose storage depends on type: type 1 gets ten int slots tracked by a
 * bit mask, and other types hold a string. Packets append it to their payload strings, which calls
 * toString.
 */
package app.mivoro;

import app.util3.RoxsUtils;

import java.io.Serializable;

public final class ChannelData {
    public final int type;
    public int mask;
    public final Serializable data;

    public ChannelData(int i) {
        type = i;
        switch (i) {
            case 1:
                data = new int[10];
                break;
            default:
                data = "00";
                break;
        }
    }

    public ChannelData(int i, String str) {
        type = 0;
        mask = i;
        data = str;
    }

    /**
     * Returns 65535 until slot 7 has been set through setValue.
     */
    public int getValueOrDefault() {
        if ((mask & 128) != 0) {
            return ((int[]) data)[7];
        }
        return 65535;
    }

    /**
     * Setting index 7 sets mask bit 1 << 7 = 128, which getValueOrDefault checks; indexes outside
     * 0 to 9 are ignored.
     */
    public void setValue(int index, int value) {
        if (index >= 0 && index < ((int[]) data).length) {
            mask |= 1 << index;
            ((int[]) data)[index] = value;
        }
    }

    @Override
    public String toString() {
        switch (type) {
            case 0:
                return RoxsUtils.toHexPadded(mask, 2) + ((String) data);
            default:
                return super.toString();
        }
    }
}
