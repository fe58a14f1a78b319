/*
 * Pairs the preset listing fields of Preset, such as title, image and owner, with the
 * LedProgramParameters that hold the program's settings.
 */
package com.obdadex.roxs2.model.ledprogram;

import com.obdadex.roxs2.model.preset.Preset;

public class LedProgramPreset extends Preset {

    private static final long serialVersionUID = 1715403978229543385L;

    /**
     * Not set by any constructor here; it is filled by whatever populates the preset.
     */
    public LedProgramParameters details;

    @Override
    public String toString() {
        return "LedProgramPreset{" +
                "details=" + details +
                ", id=" + id +
                ", preset_title='" + preset_title + '\'' +
                ", preset_description='" + preset_description + '\'' +
                ", img='" + img + '\'' +
                ", img_url='" + img_url + '\'' +
                ", game_version='" + game_version + '\'' +
                ", unfold=" + unfold +
                ", owner=" + owner +
                '}';
    }
}
