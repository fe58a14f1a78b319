/*
 * Builds an edit request for an existing preset, identified by id. It is stamped with the stored
 * key as email and with the current game's id, name and version.
 */
package com.obdadex.roxs2.model.preset;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.game.Game;

import java.io.Serializable;

import app.util3.RoxsUtils;

public class EditPresets implements Serializable {
    private static final long serialVersionUID = 6842991682813776360L;

    /**
     * App.instance.game must be set before construction, because its id, name and version are read
     * here. The name passes through App.instance.getString, so the stored text is fixed at this
     * moment.
     */
    public EditPresets(long id, String preset_title, String preset_description) {
        this.id = id;
        this.preset_title = preset_title;
        this.preset_description = preset_description;
        this.email = RoxsUtils.getStoredKey();
        Game game = App.instance.game;
        this.game_id = game.getId();
        this.game_name = App.instance.getString(game.getName());
        this.game_version = game.getGameVersion();
    }

    public String email;
    public int game_id;
    public String game_name;
    public String game_version;
    public String preset_title;
    public String preset_description;

    public long id;

    /**
     * Stays null until setVideo_uid is called, because the constructor never sets it.
     */
    private String video_uid;

    public String getVideo_uid() {
        return video_uid;
    }

    public void setVideo_uid(String video_uid) {
        this.video_uid = video_uid;
    }


}
