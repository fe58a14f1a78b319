/*
 * Save request for a new preset: title and description go to SavePresets, with the full
 * target-practice settings attached in details.
 */
package com.obdadex.roxs2.model.targetpractice;

import com.obdadex.roxs2.model.preset.SavePresets;

public class TargetPracticeSavePresets extends SavePresets {
    private static final long serialVersionUID = -8355795648792052459L;

    public TargetPracticeParameters details;

    public TargetPracticeSavePresets(String preset_title, String preset_description, TargetPracticeParameters details) {
        super(preset_title, preset_description);
        this.details = details;
    }
}
