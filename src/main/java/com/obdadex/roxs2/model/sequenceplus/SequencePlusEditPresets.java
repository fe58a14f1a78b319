package com.obdadex.roxs2.model.sequenceplus;

import com.obdadex.roxs2.model.preset.EditPresets;

/**
 * Edit-preset record for the sequence game. It passes the id, title and description to EditPresets
 * and stores the SequencePlusParameters as details.
 */
public class SequencePlusEditPresets extends EditPresets {

    private static final long serialVersionUID = -593173963962856108L;

    public SequencePlusParameters details;

    public SequencePlusEditPresets(long user_preset_id, String preset_title, String preset_description, SequencePlusParameters details) {
        super(user_preset_id, preset_title, preset_description);
        this.details = details;
    }

    @Override
    public String toString() {
        // Also prints the inherited id, email and game fields; details are printed through their
        // own toString.
        return "SequencePlusEditPresets{" +
                "id=" + id +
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
