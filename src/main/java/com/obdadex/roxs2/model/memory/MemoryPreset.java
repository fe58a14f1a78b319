/*
 * Memory-game preset entry: the inherited preset metadata plus its MemoryParameters in details,
 * with a toString for logging.
 */
package com.obdadex.roxs2.model.memory;

import app.layout.RecyclerLayoutHelper;

import com.obdadex.roxs2.model.preset.Preset;

public class MemoryPreset extends Preset {
    private static final long serialVersionUID = 2088992473081205534L;
    public MemoryParameters details;

    @Override
    public String toString() {
        // details is printed first, then the inherited metadata; owner and the closing '}' go to
        // RecyclerLayoutHelper.appendClosing.
        return RecyclerLayoutHelper.appendClosing(new StringBuilder("MemoryPreset{details=").append(details)
                .append(", id=").append(id)
                .append(", preset_title='").append(preset_title)
                .append("', preset_description='").append(preset_description)
                .append("', img='").append(img)
                .append("', img_url='").append(img_url)
                .append("', game_version='").append(game_version)
                .append("', unfold=").append(unfold)
                .append(", owner="),
                owner, '}');
    }
}
