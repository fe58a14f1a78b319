/*
 * Pairs the preset identity kept by EditPresets with a LedProgramParameters payload that carries
 * the LED program's settings.
 */
package com.obdadex.roxs2.model.ledprogram;

import com.obdadex.roxs2.model.preset.EditPresets;

/**
 * Edit-preset record whose settings travel in details. The id, title and description go to EditPresets.
 */
public class LedProgramEditPresets extends EditPresets {

    private static final long serialVersionUID = -7335679428617251386L;

    public LedProgramParameters details;

    /**
     * details is kept by reference, so later changes to that LedProgramParameters object show
     * through this record.
     */
    public LedProgramEditPresets(long id, String preset_title, String preset_description, LedProgramParameters details) {
        super(id, preset_title, preset_description);
        this.details = details;
    }

    @Override
    public String toString() {
        // Prints details first, then the fields inherited from EditPresets, including email and
        // game names that this constructor does not set.
        return "LedProgramEditPresets{" +
                "details=" + details +
                ", id=" + id +
                ", email='" + email + '\'' +
                ", game_id=" + game_id +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", preset_title='" + preset_title + '\'' +
                ", preset_description='" + preset_description + '\'' +
                '}';
    }
}
