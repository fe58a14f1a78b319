package app.competition;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroup;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroupPlayer;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The group check of a competition preset or session: the game groups take the players (their
 * colours) of the preset's groups, position by position.
 */
public final class CompetitionValidator {

    private CompetitionValidator() {
    }

    /**
     * Fails when the preset has fewer groups than the game, or a game group uses fewer ROX than
     * the preset gives it players; unless silent, the user is told why. On success every game group
     * gets one player per preset player, numbered from 1, with that player's colours.
     */
    public static boolean validateGroupPlayers(List<CompetitionGameGroup> groups,
                                               List<CompetitionParametersGroup> groupPlayer, boolean silent) {
        boolean valid = groupPlayer != null && groupPlayer.size() >= groups.size();
        for (int i = 0; valid && i < groups.size(); i++) {
            valid = groups.get(i).getUseRoxCount() >= groupPlayer.get(i).players.size();
        }
        if (!valid) {
            if (!silent) {
                TopMessageHelper.show(Utils.getApp().getString(R.string.c_competition_rox_not_enough_warn));
            }
            return false;
        }
        for (int i = 0; i < groups.size(); i++) {
            CompetitionGameGroup group = groups.get(i);
            List<CompetitionPlayer> players = new ArrayList<>();
            List<CompetitionParametersGroupPlayer> presetPlayers = groupPlayer.get(i).players;
            for (int j = 0; j < presetPlayers.size(); j++) {
                players.add(new CompetitionPlayer(group.groupId, j + 1, presetPlayers.get(j).getColors()));
            }
            group.playerData = players;
        }
        return true;
    }
}
