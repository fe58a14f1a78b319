/*
 * Pairs a group id with a SubRoxs; the doze accessors read and write the doze flag on that SubRoxs
 * object itself, so every holder of it sees the change.
 */
package com.obdadex.roxs2.model.competition;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class CompetitionRoxsInteraction implements Serializable {

    private static final long serialVersionUID = 3318288607099525838L;
    public int groupId;

    public CompetitionRoxsInteraction(int groupId, SubRoxs subRoxs) {
        this.groupId = groupId;
        this.subRoxs = subRoxs;
    }

    public SubRoxs subRoxs;

    public boolean isDoze() { return subRoxs.doze; }
    public void setDoze(boolean doze) { subRoxs.doze =  doze; }
}
