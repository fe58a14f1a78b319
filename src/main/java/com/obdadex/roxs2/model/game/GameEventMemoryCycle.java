/*
 * Snapshots the current cycle of a memory-game group: its id, current level, current cycle, and
 * the MAC address of each SubRoxs in the current sequence.
 */
package com.obdadex.roxs2.model.game;

import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;

import java.util.ArrayList;
import java.util.List;

public class GameEventMemoryCycle extends AbsGameEventValue {
    public List<String> roxs = new ArrayList<>();
    public int group_id;
    public int level;
    public int cycle;

    public GameEventMemoryCycle(MemoryGameGroup group) {
        this.group_id = group.groupId;
        this.level = group.getCurrentLevel();
        this.cycle = group.getCurrentCycle();

        // The MACs are added in the order getCurrSequence returns, so the list keeps that order.
        // An empty sequence leaves roxs empty.
        for (SubRoxs roxs : group.getCurrSequence()) {
            this.roxs.add(roxs.mac);
        }
    }
}
