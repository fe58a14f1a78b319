/*
 * A GameGroup for the shooter game that splits its devices into goal and passer roles by list
 * position, then keeps the split by MAC address. On the first update the MAC lists are empty, so
 * resetGroup halves subRoxsList and records the MACs of each half. Later updates rebuild the two
 * device lists from the new list by matching the stored MACs, so a device keeps its role when the
 * list is replaced or reordered. A device whose MAC is in neither list gets no role. The current
 * device and colour fields are only held here, for callers to set.
 */
package com.obdadex.roxs2.model.shooter;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;

import java.util.ArrayList;
import java.util.List;

public class ShooterGameGroup extends GameGroup {
    private static final long serialVersionUID = 8585765162402266953L;

    public int roundCount;

    public ArrayList<SubRoxs> goalRoxs = new ArrayList<>();
    public ArrayList<SubRoxs> passerRoxs = new ArrayList<>();

    public List<String> goalRoxsMacList = new ArrayList<>();
    public List<String> passerRoxsMacList = new ArrayList<>();

    public SubRoxs currentGoalRoxs;
    public SubRoxs currentPasserRoxs;

    public String currentGoalRoxsColor;
    public String currentPasserRoxsColor;

    /**
     * groupId is set before updateRoxsList, which finds the MAC lists empty and so does the first
     * split.
     */
    public ShooterGameGroup(RoxsGroup roxsGroup) {
        groupId = roxsGroup.groupId;
        updateRoxsList(roxsGroup.getAvailableRoxsList());
    }

    /**
     * 前半的 Roxs 給 goalRoxs，後半給 passerRoxs，並記下各自的 MAC
     */
    private void assignRoxs() {
        // With an odd count the extra device goes to the passers: 5 devices give 2 goals (indices
        // 0 to 1) and 3 passers (2 to 4).
        goalRoxs.addAll(subRoxsList.subList(0, subRoxsList.size() / 2));
        passerRoxs.addAll(subRoxsList.subList(subRoxsList.size() / 2, subRoxsList.size()));

        for (SubRoxs roxs : goalRoxs) {
            goalRoxsMacList.add(roxs.mac);
        }

        for (SubRoxs roxs : passerRoxs) {
            passerRoxsMacList.add(roxs.mac);
        }
    }

    /**
     * All four lists are cleared first because assignRoxs only appends; otherwise the new halves
     * would stack on the old ones.
     */
    public void resetGroup() {
        goalRoxs.clear();
        passerRoxs.clear();
        goalRoxsMacList.clear();
        passerRoxsMacList.clear();
        assignRoxs();
    }

    @Override
    public String toString() {
        return "{" +
                "\"goalRoxs\":" + goalRoxs +
                ",\"passerRoxs\":" + passerRoxs +
                ",\"currentPasserRoxs\":" + currentPasserRoxs +
                ",\"currentPasserRoxsColor\":\"" + currentPasserRoxsColor + '\"' +
                ",\"groupId\":" + groupId +
                ",\"subRoxsList\":" + subRoxsList +
                '}';
    }

    @Override
    public void updateRoxsList(List<SubRoxs> subRoxsList) {
        // The parent's pre-update step runs before the new list replaces subRoxsList.
        super.updateRoxsListBefore(subRoxsList);

        this.subRoxsList = subRoxsList;

        // Only goalRoxsMacList is checked, so a group with one device, which puts it among the
        // passers and leaves goal MACs empty, re-splits on every update.
        if (CollectionUtils.isEmpty(goalRoxsMacList)) {
            resetGroup();
        }
        else {
            // Only the device lists are rebuilt while the MAC lists stay fixed, so a device that
            // drops out and later returns regains its role.
            goalRoxs.clear();
            passerRoxs.clear();
            for (SubRoxs roxs : subRoxsList) {
                if (goalRoxsMacList.contains(roxs.mac))
                    goalRoxs.add(roxs);
                if (passerRoxsMacList.contains(roxs.mac))
                    passerRoxs.add(roxs);
            }
        }
    }
}
