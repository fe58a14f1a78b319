/*
 * Builds the result event for one competition group from that group's players and the round's
 * per-player results. The constructor walks group.playerData once and, for each player, adds one
 * InnerPlayer entry from round.getPlayerResult. During the same pass it adds that player's taps
 * and misses to the group totals. The winner's event player id is read from group.winPlayerResult.
 */
package com.obdadex.roxs2.model.game;

import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.model.competition.CompetitionPlayerResult;
import com.obdadex.roxs2.model.competition.CompetitionRound;

import java.util.ArrayList;
import java.util.List;

public class GameEventCompetitionResult extends AbsGameEventValue {

    /**
     * Per-player entry in the players list, holding the player's event id, colors and that
     * player's own result figures.
     */
    public static class InnerPlayer {
        public InnerPlayer(int player_id, List<String> colors, long time, int taps, int misses, long avg_reaction_time) {
            this.player_id = player_id;
            this.colors = colors;
            this.time = time;
            this.taps = taps;
            this.misses = misses;
            this.avg_reaction_time = avg_reaction_time;
        }

        public int player_id;
        public List<String> colors;
        public long time;
        public int taps;
        public int misses;
        public long avg_reaction_time;
    }

    public int group_id;
    public long time;
    public long avg_reaction_time;
    public int taps;
    public int misses;
    public int winner_id;
    public List<InnerPlayer> players;

    /**
     * group and round must be non-null, and each player must have a result in round. taps and
     * misses start at 0 and are only ever added to.
     */
    public GameEventCompetitionResult(int group_id, long time, CompetitionGameGroup group, CompetitionRound round) {
        this.group_id = group_id;
        this.time = time;

        players = new ArrayList<>();
        long lSumAvgReactionXTaps = 0;
        for (CompetitionPlayer player : group.playerData) {
            CompetitionPlayerResult result = round.getPlayerResult(player);
            players.add(new InnerPlayer(player.getEventPlayerId(), player.getColors(), result.totalTime,
                    result.taps, result.misses, result.avgReactionTime));

            taps += result.taps;
            misses += result.misses;

            // Each player's average is weighted by that player's attempts, taps plus misses.
            // Example: A has 3 taps, 1 miss and 200; B has 1 tap, 0 misses and 400. That gives 800
            // + 400 = 1200 over 5 attempts, so 240.
            lSumAvgReactionXTaps += ((result.taps + result.misses) * result.avgReactionTime);
        }

        winner_id = group.winPlayerResult.player.getEventPlayerId();

        int iTotalTaps = taps + misses;

        // With no taps and no misses the guard skips the division, so avg_reaction_time stays 0.
        // The long division truncates, so 1201 / 5 gives 240.
        if(iTotalTaps > 0) {
            this.avg_reaction_time = lSumAvgReactionXTaps / iTotalTaps;
        }
    }
}
