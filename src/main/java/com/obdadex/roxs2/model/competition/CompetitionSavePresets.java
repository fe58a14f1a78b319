package com.obdadex.roxs2.model.competition;

import com.obdadex.roxs2.model.preset.SavePresets;

public class CompetitionSavePresets extends SavePresets {

    private static final long serialVersionUID = 2396570668546534803L;

    public CompetitionParameters details;

    /**
     * Saved preset for a competition. The title and description go to SavePresets, and param is stored
     * as details without copying.
     */
    public CompetitionSavePresets(String preset_title, String preset_description, CompetitionParameters param) {
        super(preset_title, preset_description);
        details = param;
    }

    @Override
    public String toString() {
        return "CompetitionSavePresets{" +
                "email='" + email + '\'' +
                ", game_id=" + game_id +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", details=" + details +
                '}';
    }
}
