/*
 * Ties a group id to one SubRoxs and passes the doze flag and the RFID check through to it.
 */
package com.obdadex.roxs2.model.openreact3;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class OpenReact3RoxsInteraction implements Serializable {
    private static final long serialVersionUID = 3318288607099525838L;
    public int groupId;
    public SubRoxs subRoxs;

    public OpenReact3RoxsInteraction(int groupId, SubRoxs subRoxs) {
        this.groupId = groupId;
        this.subRoxs = subRoxs;
    }

    public boolean isDoze() {
        return subRoxs.doze;
    }

    public boolean isRfidROX() {
        return subRoxs.isRfidROX();
    }

    /**
     * Writes to the SubRoxs object given to the constructor, so every holder of that same object
     * sees the change.
     */
    public void setDoze(boolean doze) {
        subRoxs.doze = doze;
    }
}
