package com.obdadex.roxs2.model.ballpassing;

import com.obdadex.roxs2.model.preset.EditPresets;

/**
 * Edit payload for a ball passing preset. The id, title and description go to EditPresets, and the
 * game settings travel in details.
 */
public class BallPassingEditPresets extends EditPresets {
    private static final long serialVersionUID = -3928800570630452805L;
    public BallPassingParameters details;

    public BallPassingEditPresets(long id, String preset_title, String preset_description, BallPassingParameters details) {
        super(id, preset_title, preset_description);
        this.details = details;
    }

    @Override
    public String toString() {
        return "BallPassingEditPresets{" +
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
