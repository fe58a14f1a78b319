/*
 * Preset record whose details field holds the full target-practice settings alongside the
 * inherited Preset data.
 */
package com.obdadex.roxs2.model.targetpractice;

import com.obdadex.roxs2.model.preset.Preset;

public class TargetPracticePreset extends Preset {
    private static final long serialVersionUID = 5104462825393745183L;

    /** 详细信息 */
    public TargetPracticeParameters details;
}
