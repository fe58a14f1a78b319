/*
 * Request model for saving a Lights Out Plus preset: title and description go to SavePresets and
 * the settings go in details.
 */
package com.obdadex.roxs2.model.lightsoutplus;

import com.obdadex.roxs2.model.preset.SavePresets;

public class LightsOutPlusSavePresets extends SavePresets {
    private static final long serialVersionUID = -1412987381156086162L;

    public LightsOutPlusParameters details;

    public LightsOutPlusSavePresets(String presetTitle, String presetDescription, LightsOutPlusParameters details) {
        super(presetTitle, presetDescription);
        this.details = details;
    }
}
