/*
 * A Preset that also carries the competition's CompetitionParameters in details; toString lists
 * details alongside the inherited version, title and description.
 */
package com.obdadex.roxs2.model.competition;

import com.obdadex.roxs2.model.preset.Preset;

public class CompetitionPreset extends Preset {

    private static final long serialVersionUID = 1637366142033223769L;
    public CompetitionParameters details;

    @Override
    public String toString() {
        return "CompetitionPreset{" +
                "details=" + details +
                ", game_version='" + game_version + '\'' +
                ", preset_description='" + preset_description + '\'' +
                ", preset_title='" + preset_title + '\'' +
                '}';
    }
}
