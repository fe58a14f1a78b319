/*
 * Preset save payload for OpenReact3. The base constructor fills the account and current-game
 * fields, and details carries the game's parameter object.
 */
package com.obdadex.roxs2.model.openreact3;

import com.obdadex.roxs2.model.preset.SavePresets;

public class OpenReact3SavePresets extends SavePresets {
    private static final long serialVersionUID = -6748443525008565523L;
    public OpenReact3Parameters details;

    public OpenReact3SavePresets(String preset_title, String preset_description, OpenReact3Parameters details) {
        super(preset_title, preset_description);
        this.details = details;
    }

    /**
     * Prints the email, the game fields and details. Title, description and video uid are left
     * out.
     */
    @Override
    public String toString() {
        return "OpenReact3SavePresets{" +
                "email='" + email + '\'' +
                ", game_id=" + game_id +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", details=" + details +
                '}';
    }
}
