/*
 * Save-preset record for memory-game settings: title and description go to SavePresets, and the
 * game's MemoryParameters travel in details.
 */
package com.obdadex.roxs2.model.memory;

import app.task2.TextJoins;

import com.obdadex.roxs2.model.preset.SavePresets;

public class MemorySavePresets extends SavePresets {
    private static final long serialVersionUID = 1975296488013215639L;
    public MemoryParameters details;

    public MemorySavePresets(String preset_title, String preset_description, MemoryParameters details) {
        super(preset_title, preset_description);
        this.details = details;
    }

    /**
     * Prints details and the inherited preset fields; the description and closing quote are
     * appended by TextJoins.appendAndBuild.
     */
    @Override
    public String toString() {
        return TextJoins.appendAndBuild(new StringBuilder("MemorySavePresets{details=").append(details)
                .append(", email='").append(email).append('\'')
                .append(", game_id=").append(game_id)
                .append(", game_name='").append(game_name).append('\'')
                .append(", game_version='").append(game_version).append('\'')
                .append(", preset_title='").append(preset_title).append('\'')
                .append(", preset_description='"), preset_description, "'}");
    }
}
