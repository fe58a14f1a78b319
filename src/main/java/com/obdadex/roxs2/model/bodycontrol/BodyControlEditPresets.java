package com.obdadex.roxs2.model.bodycontrol;

import com.obdadex.roxs2.model.preset.EditPresets;

/**
 * Edit payload for a body control preset. The id, title and description go to EditPresets, and the
 * settings go in details.
 */
public class BodyControlEditPresets extends EditPresets {
    private static final long serialVersionUID = 2691010091491147455L;
    public BodyControlParameters details;

    public BodyControlEditPresets(long id, String preset_title, String preset_description, BodyControlParameters details) {
        super(id, preset_title, preset_description);
        this.details = details;
    }

    @Override
    public String toString() {
        return "BodyControlEditPresets{" +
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
