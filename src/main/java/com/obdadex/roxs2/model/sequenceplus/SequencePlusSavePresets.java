/*
 * Saved preset for the sequence game: the base class's title and description plus this game's
 * parameters in details, which toString prints alongside inherited account and game fields.
 */
package com.obdadex.roxs2.model.sequenceplus;

import com.obdadex.roxs2.model.preset.SavePresets;

public class SequencePlusSavePresets extends SavePresets {
    private static final long serialVersionUID = -3194044216919190887L;
    public SequencePlusParameters details;

    public SequencePlusSavePresets(String preset_title, String preset_description, SequencePlusParameters details) {
        super(preset_title, preset_description);
        this.details = details;
    }

    @Override
    public String toString() {
        return "SequencePlusSavePresets{" +
                "email='" + email + '\'' +
                ", game_id=" + game_id +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", details=" + details +
                '}';
    }
}
