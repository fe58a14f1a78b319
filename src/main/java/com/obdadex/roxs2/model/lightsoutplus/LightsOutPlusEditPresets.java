/*
 * Request model for editing an existing preset: id, title and description go to EditPresets and
 * the new parameters travel in details.
 */
package com.obdadex.roxs2.model.lightsoutplus;

import com.obdadex.roxs2.model.preset.EditPresets;

public class LightsOutPlusEditPresets extends EditPresets {
    private static final long serialVersionUID = 2246058141278129696L;

    public LightsOutPlusParameters details;

    public LightsOutPlusEditPresets(long preset_id, String preset_title, String preset_description,
                                    LightsOutPlusParameters details) {
        super(preset_id, preset_title, preset_description);
        this.details = details;
    }
}
