package com.obdadex.roxs2.model.competition;

import com.obdadex.roxs2.model.preset.SavePresets;

public class CompetitionSavePresets extends SavePresets {

    private static final long serialVersionUID = 2396570668546534803L;

    public CompetitionParameters details;

    /**
     * Saved preset for a competition. email and game_name go to SavePresets, and param is stored
     * as details without copying.
     */
    public CompetitionSavePresets(String email, String game_name, CompetitionParameters param) {
        super(email, game_name);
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
