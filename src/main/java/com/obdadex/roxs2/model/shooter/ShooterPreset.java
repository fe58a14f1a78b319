/*
 * A Preset whose details field holds ShooterParameters; toString lists details with the inherited
 * id, version, description, title, unfold and owner in a readable text that is not JSON.
 */
package com.obdadex.roxs2.model.shooter;

import com.obdadex.roxs2.model.preset.Preset;

public class ShooterPreset extends Preset {

    private static final long serialVersionUID = -8879352298237299262L;

    public ShooterParameters details;

    @Override
    public String toString() {
        return "ShooterPreset{" +
                "details=" + details +
                ", id=" + id +
                ", game_version='" + game_version + '\'' +
                ", preset_description='" + preset_description + '\'' +
                ", preset_title='" + preset_title + '\'' +
                ", unfold=" + unfold +
                ", owner=" + owner +
                '}';
    }
}
