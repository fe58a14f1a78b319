/*
 * Builds a memory-game result event for one group by copying the round's totals from MemoryRound
 * getters. The result holds hits, wrongs, finish level, total trials, total time and average
 * reaction time. The constructor then adds one GameEventMemoryResultLevel per entry of
 * getLevelList, in list order.
 */
package com.obdadex.roxs2.model.game;

import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.model.memory.MemoryRound;
import com.obdadex.roxs2.model.memory.MemoryRoundLevel;

import java.util.ArrayList;
import java.util.List;

public class GameEventMemoryResult extends AbsGameEventValue {
    public List<GameEventMemoryResultLevel> levels = new ArrayList<>();
    public String trials;
    public int group_id;
    public int total_hits;
    public int total_wrongs;
    public int finish_level;
    public int total_loss_trials;
    public long total_time;
    public long avg_reaction_time;

    public GameEventMemoryResult(String trials, MemoryGameGroup group, MemoryRound memoryRound) {
        this.trials = trials;
        this.group_id = group.groupId;
        this.total_hits = memoryRound.getTaps();
        this.total_wrongs = memoryRound.getWrongs();
        this.finish_level = memoryRound.getFinishLevel();
        // total_loss_trials is taken from getTotalTrials.
        this.total_loss_trials = memoryRound.getTotalTrials();
        this.total_time = memoryRound.getTotalTime();
        this.avg_reaction_time = memoryRound.getAvgReactionTime();

        // Each level entry keeps only the level number and that level's trial count, which becomes
        // loss_trials.
        for (MemoryRoundLevel levelInfo : memoryRound.getLevelList()) {
            levels.add(new GameEventMemoryResultLevel(levelInfo.getLevel(), levelInfo.getTrials()));
        }
    }
}
