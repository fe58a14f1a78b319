/*
 * Holds a MAC string and a long timestamp, both set by the constructor.
 */
package com.obdadex.roxs2.model;

public class DeviceFounded {
    public long timestamp;
    public String mac;

    public DeviceFounded(long timestamp, String mac) {
        this.timestamp = timestamp;
        this.mac = mac;
    }
}
