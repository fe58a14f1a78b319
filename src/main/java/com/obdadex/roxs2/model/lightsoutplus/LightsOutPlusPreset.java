/*
 * Preset record for Lights Out Plus whose settings sit in details, next to the fields inherited
 * from Preset.
 */
package com.obdadex.roxs2.model.lightsoutplus;

import com.obdadex.roxs2.model.preset.Preset;

/**
 * The Class LightsOutPlusPreset.
 */
public class LightsOutPlusPreset extends Preset {
    private static final long serialVersionUID = -3574001759543960555L;

    /** The details. */
    public LightsOutPlusParameters details;
}
