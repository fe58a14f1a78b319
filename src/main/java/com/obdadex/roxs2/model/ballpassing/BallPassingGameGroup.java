/*
 * Tracks a group's devices for the ball passing game: which SubRoxs belong to each Gates, which
 * are still unassigned, and which gates and colour are currently selected. addGates records each
 * gate's device MACs in gatesMacsMap under the gate's UUID. When updateRoxsList later receives a
 * fresh device list, it uses those MACs to rebuild every gate's roxs from the devices that are
 * present. clearGates drops all gates and puts every device back into the remaining list.
 */
package com.obdadex.roxs2.model.ballpassing;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Gates;
import com.obdadex.roxs2.model.game.GameGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BallPassingGameGroup extends GameGroup {
    private static final long serialVersionUID = 7746167987604800109L;
    public ArrayList<Gates> gatesList;
    // 当前选中的Gates
    public UUID currentGatesUUID;
    // 当前选中的颜色
    public String currentColor;
    // 临时选中的 Roxs
    public List<SubRoxs> tempSubRoxsList;
    // 剩余的 Roxs
    public List<SubRoxs> remainingSubRoxsList;
    // Gates 的 UUID 与其 MAC 列表
    public Map<UUID, List<String>> gatesMacsMap;
    // Rounds left, shown on the game screen.
    public int roundCount;

    public BallPassingGameGroup(RoxsGroup roxsGroup) {
        gatesList = new ArrayList<>();
        gatesMacsMap = new HashMap<>();
        tempSubRoxsList = new ArrayList<>();
        remainingSubRoxsList = new ArrayList<>();
        this.groupId = roxsGroup.groupId;
        // Runs after the collections are created, because updateRoxsList fills
        // remainingSubRoxsList and reads gatesMacsMap.
        updateRoxsList(roxsGroup.getAvailableRoxsList());
    }

    public void addGates(Gates gates) {
        gatesList.add(gates);

        List<String> macList = new ArrayList<>();
        for (SubRoxs subRoxs : gates.roxs) {
            macList.add(subRoxs.mac);
        }
        // A second gate with the same UUID replaces the earlier MAC list in the map but stays as a
        // separate entry in gatesList.
        gatesMacsMap.put(gates.uuid, macList);
    }

    public void clearGates() {
        tempSubRoxsList.clear();
        gatesList.clear();
        gatesMacsMap.clear();
        remainingSubRoxsList.clear();
        remainingSubRoxsList.addAll(subRoxsList);
    }

    @Override
    public String toString() {
        return "{" +
                "\"gatesList\":" + gatesList +
                ",\"currentGatesUUID\":" + currentGatesUUID +
                ",\"currentColor\":\"" + currentColor + '\"' +
                ",\"tempSubRoxsList\":" + tempSubRoxsList +
                ",\"remainingSubRoxsList\":" + remainingSubRoxsList +
                ",\"groupId\":" + groupId +
                ",\"subRoxsList\":" + subRoxsList +
                '}';
    }

    @Override
    public void updateRoxsList(List<SubRoxs> list) {
        super.updateRoxsListBefore(list);

        subRoxsList = list;
        remainingSubRoxsList.clear();
        remainingSubRoxsList.addAll(subRoxsList);

        if (!CollectionUtils.isMapEmpty(gatesMacsMap)) {
            for (Map.Entry<UUID, List<String>> entry : gatesMacsMap.entrySet()) {
                UUID gatesUUID = entry.getKey();
                List<String> macList = entry.getValue();
                // This local hides the field, so the loop below reads this.subRoxsList, which is
                // the new list.
                ArrayList<SubRoxs> subRoxsList = new ArrayList<>();
                for (SubRoxs subRoxs : this.subRoxsList) {
                    if (macList.contains(subRoxs.mac)) {
                        subRoxsList.add(subRoxs);
                    }
                }

                for (Gates gates : gatesList) {
                    if (gates.uuid.equals(gatesUUID)) {
                        gates.roxs = subRoxsList;
                        // Status becomes 0 when none of the gate's MACs are in the new list, and 1
                        // otherwise. For example, a gate with MACs A and B that is given only B
                        // keeps B and gets status 1.
                        gates.status = CollectionUtils.isListEmpty(subRoxsList) ? 0 : 1;
                    }
                }
            }
        }
    }
}
