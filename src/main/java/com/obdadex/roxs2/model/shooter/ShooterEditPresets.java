/*
 * An EditPresets that carries shooter settings as details alongside the inherited id, title and
 * description. toString renders them as a JSON-shaped object, with string fields wrapped in quotes
 * as they are.
 */
package com.obdadex.roxs2.model.shooter;

import com.obdadex.roxs2.model.preset.EditPresets;

public class ShooterEditPresets extends EditPresets {

    private static final long serialVersionUID = -45538901350323385L;

    /**
     * Game 參數
     */
    public ShooterParameters details;

    public ShooterEditPresets(long id, String preset_title, String preset_description, ShooterParameters details) {
        super(id, preset_title, preset_description);
        this.details = details;
    }

    @Override
    public String toString() {
        // details is written first and without quotes, so ShooterParameters.toString supplies a
        // nested object, which has no brightness entry because that toString omits it.
        return "{" +
                "\"details\":" + details +
                ",\"id\":" + id +
                ",\"email\":\"" + email + '\"' +
                ",\"game_id\":" + game_id +
                ",\"game_name\":\"" + game_name + '\"' +
                ",\"game_version\":\"" + game_version + '\"' +
                ",\"preset_title\":\"" + preset_title + '\"' +
                ",\"preset_description\":\"" + preset_description + '\"' +
                '}';
    }
}
