/*
 * Stored pairing of a group id with one device MAC, so a group takes one row per device.
 */
package com.obdadex.roxs2.model.db;

import org.litepal.crud.LitePalSupport;

public class SubRoxsPO extends LitePalSupport {
    public int groupId;
    public String mac;

    public SubRoxsPO() {
    }

    public SubRoxsPO(int groupId, String mac) {
        this.groupId = groupId;
        this.mac = mac;
    }
}
