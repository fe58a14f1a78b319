/*
 * Data object for an over-the-air firmware update event on one device. It holds the MAC, hardware
 * version, old and new firmware versions, battery level and an optional message. The five-argument
 * constructor leaves message null, and the six-argument one also sets it.
 */
package com.obdadex.roxs2.model.game;

public class OTAEvent {
    public String mac;
    public String hw_ver;
    public String fw_ver_old;
    public String fw_ver_new;
    public int battery;
    public String message;

    public OTAEvent(String mac, String hw_ver, String fw_ver_old, String fw_ver_new, int battery) {
        this.mac = mac;
        this.hw_ver = hw_ver;
        this.fw_ver_old = fw_ver_old;
        this.fw_ver_new = fw_ver_new;
        this.battery = battery;
    }

    public OTAEvent(String mac, String hw_ver, String fw_ver_old, String fw_ver_new, int battery, String message) {
        this.mac = mac;
        this.hw_ver = hw_ver;
        this.fw_ver_old = fw_ver_old;
        this.fw_ver_new = fw_ver_new;
        this.battery = battery;
        this.message = message;
    }
}
