/*
 * Pairs a preset's inherited title, description and version with the sequence-plus settings in
 * details, and prints them together in toString.
 */
package com.obdadex.roxs2.model.sequenceplus;

import com.obdadex.roxs2.model.preset.Preset;

public class SequencePlusPreset extends Preset {
    private static final long serialVersionUID = -5682533347440533495L;
    public SequencePlusParameters details;

    @Override
    public String toString() {
        return "SequencePlusPreset{" +
                "details=" + details +
                ", game_version='" + game_version + '\'' +
                ", preset_description='" + preset_description + '\'' +
                ", preset_title='" + preset_title + '\'' +
                '}';
    }
}
