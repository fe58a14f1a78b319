/*
 * Describes a preset with ids, title, description, image fields and a video uid, and supplies the
 * game id and preset string that AbstractPreset declares. preset is final and set only by the
 * constructor, while the public fields and video_uid stay changeable afterwards.
 */
package com.obdadex.roxs2.model.analytics;

import com.obdadex.roxs2.model.session.AbstractPreset;

import java.io.Serializable;

public class RouterPreset extends AbstractPreset implements Serializable {
    private static final long serialVersionUID = 231107188563733719L;
    public int preset_id;
    public int game_id;
    public String title;
    public String desc;
    public String img;
    public String img_url;
    /**
     * Returned by getPreset; with no setter, changing it needs a new instance.
     */
    private final String preset;

    private String video_uid;

    @Override
    public int getGameId() {
        return game_id;
    }

    @Override
    public String getPreset() {
        return preset;
    }

    public String getVideo_uid() {
        return video_uid;
    }

    public void setVideo_uid(String video_uid) {
        this.video_uid = video_uid;
    }

    public RouterPreset(int preset_id, int game_id, String title,
                        String desc, String img, String img_url,
                        String preset, String video_uid) {
        this.preset_id = preset_id;
        this.game_id = game_id;
        this.title = title;
        this.desc = desc;
        this.img = img;
        this.img_url = img_url;
        this.preset = preset;
        this.video_uid = video_uid;
    }
}
