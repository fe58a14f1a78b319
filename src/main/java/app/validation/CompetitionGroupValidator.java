package app.validation;

import com.blankj.utilcode.util.Utils;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroup;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroupPlayer;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.view.topdialog.TopMessageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The group check of a competition preset against the game's rox groups, shared by the screens
 * that start a competition from a preset (analytics, web presets, own presets, sessions, launcher).
 */
public final class CompetitionGroupValidator {

    private CompetitionGroupValidator() {
    }

    /**
     * Fits a competition preset's player groups onto the game groups, by position. Each game group
     * needs a player group and at least its rox_num roxs awake; then its players are rebuilt from
     * the preset's colours. On a shortage the warning is shown, false is returned and no group is
     * changed. The flag is taken in the callers' form; none of them shows what it changes.
     */
    public static boolean validateGroups(List<CompetitionGameGroup> groups, List<CompetitionParametersGroup> playerGroups, boolean flag) {
        if (groups == null || playerGroups == null || playerGroups.size() < groups.size()) {
            TopMessageHelper.show(Utils.getApp().getString(R.string.c_competition_rox_not_enough_warn));
            return false;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getUseRoxCount() < playerGroups.get(i).rox_num) {
                TopMessageHelper.show(Utils.getApp().getString(R.string.c_competition_rox_not_enough_warn));
                return false;
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            CompetitionGameGroup group = groups.get(i);
            List<CompetitionParametersGroupPlayer> players = playerGroups.get(i).players;
            if (players == null || players.isEmpty()) {
                continue;
            }
            List<CompetitionPlayer> playerData = new ArrayList<>();
            for (int j = 0; j < players.size(); j++) {
                playerData.add(new CompetitionPlayer(group.groupId, j + 1, new ArrayList<>(players.get(j).getColors())));
            }
            group.playerData = playerData;
        }
        return true;
    }
}
