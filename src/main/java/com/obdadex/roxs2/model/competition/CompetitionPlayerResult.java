/*
 * Holds one player's outcome for a round: tap and miss counts, average reaction time and the
 * round's total time. Equality and hash follow the wrapped player, so this result matches any
 * other result for the same event player id.
 */
package com.obdadex.roxs2.model.competition;

import java.io.Serializable;

/** 每个玩家的结果分析 */
public class CompetitionPlayerResult implements Serializable {

    private static final long serialVersionUID = 8152522573363198010L;

    public CompetitionPlayer player;

    public int taps;
    public int misses;

    public long avgReactionTime;
    public long totalTime;

    /**
     * Leaves taps, misses and avgReactionTime at 0; CompetitionRound uses it for unsettled or
     * absent results.
     */
    public CompetitionPlayerResult(CompetitionPlayer player, long totalTime) {

        this.player = player;
        this.totalTime = totalTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CompetitionPlayerResult that = (CompetitionPlayerResult) o;
        return player.equals(that.player);
    }

    @Override
    public int hashCode() {
        return player.hashCode();
    }

    public CompetitionPlayerResult(CompetitionPlayer player, long totalTime, int taps, int misses, long avgReactionTime) {
        this.player = player;
        setData(totalTime, taps, misses, avgReactionTime);
    }

    public void setData(long totalTime, int taps, int misses, long avgReactionTime) {
        this.totalTime = totalTime;
        this.taps = taps;
        this.misses = misses;
        this.avgReactionTime = avgReactionTime;
    }

}
