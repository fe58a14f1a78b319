/*
 * Pairs a group id with one rox and exposes its doze flag. The flag lives on the SubRoxs object
 * itself, so setDoze is seen by every holder of that same instance.
 */
package com.obdadex.roxs2.model.memory;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class MemoryRoxsInteraction implements Serializable {
    private static final long serialVersionUID = -6771295789497510827L;
    public int groupId;
    public SubRoxs subRoxs;

    public MemoryRoxsInteraction(int groupId, SubRoxs subRoxs) {
        this.groupId = groupId;
        this.subRoxs = subRoxs;
    }

    public boolean isDoze() {
        return subRoxs.doze;
    }

    public void setDoze(boolean doze) {
        subRoxs.doze = doze;
    }
}
