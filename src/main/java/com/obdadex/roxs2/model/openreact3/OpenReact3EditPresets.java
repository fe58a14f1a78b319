/*
 * Carries an edit of an existing OpenReact3 preset: id, title and description go to EditPresets,
 * and the game's OpenReact3Parameters are held in details.
 */
package com.obdadex.roxs2.model.openreact3;

import com.obdadex.roxs2.model.preset.EditPresets;

public class OpenReact3EditPresets extends EditPresets {
    private static final long serialVersionUID = 3694288526536966826L;
    public OpenReact3Parameters
            details;

    public OpenReact3EditPresets(long presetId, String preset_title, String preset_description, OpenReact3Parameters parameterList) {
        super(presetId, preset_title, preset_description);

        this.details = parameterList;
    }

    /**
     * Lists the inherited preset fields such as id, email and game_id, with details last, by plain
     * string concatenation.
     */
    @Override
    public String toString() {
        return "OpenReact3EditPresets{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", game_id=" + game_id +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", preset_title='" + preset_title + '\'' +
                ", preset_description='" + preset_description + '\'' +
                ", details=" + details +
                '}';
    }
}
