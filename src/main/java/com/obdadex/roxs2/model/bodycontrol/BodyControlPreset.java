/*
 * A preset whose details field carries BodyControlParameters; toString adds the inherited
 * game_version, preset_description and preset_title.
 */
package com.obdadex.roxs2.model.bodycontrol;

import com.obdadex.roxs2.model.preset.Preset;

public class BodyControlPreset extends Preset {
    private static final long serialVersionUID = -2385968289556456921L;
    public BodyControlParameters details;

    @Override
    public String toString() {
        return "BodyControlPreset{" + "details=" + details + ", game_version='" + game_version + '\'' + ", preset_description='" + preset_description + '\'' + ", preset_title='" + preset_title + '\'' + '}';
    }
}
