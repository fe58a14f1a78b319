/*
 * Edit request for an existing preset: the id, title and description go to EditPresets, and the
 * full target-practice settings ride along in details.
 */
package com.obdadex.roxs2.model.targetpractice;

import com.obdadex.roxs2.model.preset.EditPresets;

public class TargetPracticeEditPresets extends EditPresets {
    private static final long serialVersionUID = 6453461125107496594L;

    public TargetPracticeParameters details;

    public TargetPracticeEditPresets(long preset_id, String preset_title, String preset_description, TargetPracticeParameters details) {
        super(preset_id, preset_title, preset_description);
        this.details = details;
    }
}
