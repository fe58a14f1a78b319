/*
 * Immutable pairing of a MAC string with a raw byte payload. The array reference is stored and
 * returned as passed, so any change to it made through getValue or by the caller shows up here
 * too.
 */
package com.obdadex.roxs2.model.event;

import java.util.Arrays;

public class ControlMsgReceived
{
    private final String mac;
    private final byte[] value;

    public ControlMsgReceived(String mac, byte[] value) {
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
        return "ControlMsgReceived{mac='" + this.mac + '\'' + ", value=" + Arrays.toString(this.value) + '}';
    }
}
