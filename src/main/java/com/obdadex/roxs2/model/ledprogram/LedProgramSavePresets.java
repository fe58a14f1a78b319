/*
 * Request model for saving an LED program preset: the title and description go to the SavePresets
 * constructor and the parameters are kept in details.
 */
package com.obdadex.roxs2.model.ledprogram;

import com.obdadex.roxs2.model.preset.SavePresets;

public class LedProgramSavePresets extends SavePresets {
    private static final long serialVersionUID = -2579273092048522746L;

    public LedProgramParameters details;

    public LedProgramSavePresets(String presetTitle, String presetDescription, LedProgramParameters details) {
        super(presetTitle, presetDescription);
        this.details = details;
    }

    @Override
    public String toString() {
        // Prints the parameters through their own toString, together with the inherited account,
        // game and preset fields.
        return "LedProgramSavePresets{" +
                "details=" + details +
                ", email='" + email + '\'' +
                ", game_id=" + game_id +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", preset_title='" + preset_title + '\'' +
                ", preset_description='" + preset_description + '\'' +
                '}';
    }
}
