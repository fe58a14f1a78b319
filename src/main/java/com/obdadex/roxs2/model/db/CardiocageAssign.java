/*
 * Database row, stored through LitePal, that pairs a letter with a device's MAC address.
 */
package com.obdadex.roxs2.model.db;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class CardiocageAssign extends LitePalSupport implements Serializable {

    private static final long serialVersionUID = 1237093162327226670L;

    public String letter;
    public String mac;

    // LitePal builds rows read from the database through this constructor.
    public CardiocageAssign() {
    }

    /**
     * Keeps only d.mac, not the SubRoxs itself, and needs d to be non-null.
     */
    public CardiocageAssign(String letter, SubRoxs d) {
        this.letter = letter;
        this.mac = d.mac;
    }
}
