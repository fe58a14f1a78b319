/*
 * Stores the outcome of one firmware update for a device: hardware version, old and new firmware
 * versions, battery level and result code.
 */
package com.obdadex.roxs2.model.db;

import org.litepal.crud.LitePalSupport;

import app.util3.TimeFormats;

public class OTAResult extends LitePalSupport {

    public String ts;
    private String mac;
    public String hw_ver;
    public String fw_ver_old;
    public String fw_ver_new;
    public int battery;
    public int result;

    public OTAResult() {
    }

    public OTAResult(String mac, String hwVer, String fwVerOld, String fwVerNew, int battery, int result) {
        this.mac = mac;
        // The time is fixed as formatted text at construction, using the pattern "yyyy-MM-dd
        // HH:mm:ss".
        this.ts = TimeFormats.formatTimestamp("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        this.hw_ver = hwVer;
        this.fw_ver_old = fwVerOld;
        this.fw_ver_new = fwVerNew;
        this.battery = battery;
        this.result = result;
    }
}
