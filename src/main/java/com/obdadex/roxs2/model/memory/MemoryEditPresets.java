/*
 * Edit request that attaches a MemoryParameters payload to the EditPresets base data and renders
 * it all for logging.
 */
package com.obdadex.roxs2.model.memory;

import app.task2.TextJoins;

import com.obdadex.roxs2.model.preset.EditPresets;

/**
 * Edit request for a memory preset. The id, title and description go to EditPresets, and the memory
 * settings travel in details.
 */
public class MemoryEditPresets extends EditPresets {
    private static final long serialVersionUID = -4808493633720226380L;
    public MemoryParameters details;

    public MemoryEditPresets(long id, String preset_title, String preset_description, MemoryParameters details) {
        super(id, preset_title, preset_description);
        // details is stored as given, with no null check or copy.
        this.details = details;
    }

    @Override
    public String toString() {
        // details is printed first, then the inherited id, email, game and preset fields. The
        // description and the closing "'}" are passed to TextJoins.appendClosing rather than
        // appended here.
        return TextJoins.appendClosing(new StringBuilder("MemoryEditPresets{details=").append(details)
                .append(", id=").append(id)
                .append(", email='").append(email)
                .append("', game_id=").append(game_id)
                .append(", game_name='").append(game_name)
                .append("', game_version='").append(game_version)
                .append("', preset_title='").append(preset_title)
                .append("', preset_description='"),
                preset_description, "'}");
    }
}
