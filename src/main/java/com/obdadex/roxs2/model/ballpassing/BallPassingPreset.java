/*
 * A stored ball passing preset: the inherited preset fields plus the game settings in details,
 * whose BallPassingParameters can produce a BallPassing model through getGameModel. toString also
 * prints the inherited unfold and owner fields.
 */
package com.obdadex.roxs2.model.ballpassing;

import com.obdadex.roxs2.model.preset.Preset;

public class BallPassingPreset extends Preset {
    private static final long serialVersionUID = -7926761219238624603L;
    public BallPassingParameters details;

    @Override
    public String toString() {
        return "BallPassingPreset{" +
                "id=" + id +
                ", details=" + details +
                ", game_version='" + game_version + '\'' +
                ", preset_description='" + preset_description + '\'' +
                ", preset_title='" + preset_title + '\'' +
                ", unfold=" + unfold +
                ", owner=" + owner +
                '}';
    }
}
