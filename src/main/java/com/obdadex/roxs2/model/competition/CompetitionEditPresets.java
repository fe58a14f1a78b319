/*
 * Pairs a saved competition preset's id, title and description, kept by EditPresets, with the
 * CompetitionParameters holding its settings. toString prints these along with other inherited
 * fields such as email and game details.
 */
package com.obdadex.roxs2.model.competition;

import com.obdadex.roxs2.model.preset.EditPresets;

public class CompetitionEditPresets extends EditPresets {
    private static final long serialVersionUID = -5865740549496159471L;

    public CompetitionParameters details;

    public CompetitionEditPresets(long id, String preset_title, String preset_description, CompetitionParameters details) {
        super(id, preset_title, preset_description);
        // Kept as the given reference, so later changes to that parameters object show through
        // here.
        this.details = details;
    }

    @Override
    public String toString() {
        return "CompetitionEditPresets{" +
                "id = " + id +
                ", email='" + email + '\'' +
                ", game_id=" + game_id +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", preset_title='" + preset_title + '\'' +
                ", preset_description='" + preset_description + '\'' +
                ", details=" + details +
                '}';
    }
}
