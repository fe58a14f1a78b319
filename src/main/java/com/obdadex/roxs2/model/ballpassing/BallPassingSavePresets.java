/*
 * Payload for saving a new ball passing preset: the title and description go to SavePresets, and
 * the game settings travel in details. Unlike the edit payload, it carries no id. toString also
 * prints the inherited email, game id, name and version.
 */
package com.obdadex.roxs2.model.ballpassing;

import com.obdadex.roxs2.model.preset.SavePresets;

public class BallPassingSavePresets extends SavePresets {
    private static final long serialVersionUID = 2796167553496813469L;
    public BallPassingParameters details;

    public BallPassingSavePresets(String preset_title, String preset_description, BallPassingParameters details) {
        super(preset_title, preset_description);
        this.details = details;
    }

    @Override
    public String toString() {
        return "BallPassingSavePresets{" +
                "email='" + email + '\'' +
                ", game_id=" + game_id +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", preset_title='" + preset_title + '\'' +
                ", preset_description='" + preset_description + '\'' +
                ", details=" + details +
                '}';
    }
}
