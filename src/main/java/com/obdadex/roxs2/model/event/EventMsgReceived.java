/*
 * Immutable pairing of a MAC string with a byte payload. The array is kept by reference rather
 * than copied, and toString prints its bytes as signed decimals, e.g. [1, -61].
 */
package com.obdadex.roxs2.model.event;

import java.util.Arrays;

public class EventMsgReceived
{
    private final String mac;
    private final byte[] value;

    public EventMsgReceived(String mac, byte[] value) {
        this.mac = mac;
        this.value = value;
    }

    public String getMac() {
        return this.mac;
    }

    public byte[] getValue() {
        return this.value;
    }

    public String toString() {
        return "EventMsgReceived{mac='" + this.mac + '\'' + ", value=" + Arrays.toString(this.value) + '}';
    }
}
