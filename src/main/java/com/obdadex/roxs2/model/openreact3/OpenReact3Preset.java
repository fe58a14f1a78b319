/*
 * Preset record for OpenReact3 whose game settings sit in details; the remaining fields come from
 * Preset.
 */
package com.obdadex.roxs2.model.openreact3;

import app.task2.TextJoins;

import com.obdadex.roxs2.model.preset.Preset;

public class OpenReact3Preset extends Preset {

    private static final long serialVersionUID = 1715403978229543385L;

    public OpenReact3Parameters
            details;

    /**
     * Prints details and three inherited fields; the title and closing quote are appended by
     * TextJoins.appendAndBuild.
     */
    @Override
    public String toString() {
        return TextJoins.appendAndBuild(new StringBuilder("OpenReact3Preset{details=").append(details)
                .append(", game_version='").append(game_version).append('\'')
                .append(", preset_description='").append(preset_description).append('\'')
                .append(", preset_title='"), preset_title, "'}");
    }
}
