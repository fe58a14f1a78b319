/*
 * A SavePresets carrying shooter settings as details, shaped like ShooterEditPresets but taking no
 * id in its constructor and writing none in toString.
 */
package com.obdadex.roxs2.model.shooter;

import com.obdadex.roxs2.model.preset.SavePresets;

public class ShooterSavePresets extends SavePresets {

    private static final long serialVersionUID = -8864987302229668698L;

    /**
     * Game 參數
     */
    public ShooterParameters details;

    public ShooterSavePresets(String preset_title, String preset_description, ShooterParameters details) {
        super(preset_title, preset_description);
        this.details = details;
    }

    @Override
    public String toString() {
        // details goes unquoted so ShooterParameters.toString nests as an object, while each
        // string field is wrapped in quotes as it is, a null one showing as "null".
        return "{" +
                "\"details\":" + details +
                ",\"email\":\"" + email + '\"' +
                ",\"game_id\":" + game_id +
                ",\"game_name\":\"" + game_name + '\"' +
                ",\"game_version\":\"" + game_version + '\"' +
                ",\"preset_title\":\"" + preset_title + '\"' +
                ",\"preset_description\":\"" + preset_description + '\"' +
                '}';
    }
}
