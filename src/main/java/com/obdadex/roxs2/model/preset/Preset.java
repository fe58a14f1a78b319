/*
 * Describes a stored preset with an id, title, description, image fields, owner, version and video
 * uid. The fields are filled by one of three constructors or by direct writes.
 */
package com.obdadex.roxs2.model.preset;

import java.io.Serializable;

public class Preset implements Serializable {
    private static final long serialVersionUID = 8058869117986563759L;

    public long id;
    public String preset_description;
    public String preset_title;

    public int owner;
    public String img;
    public String img_url;
    public String game_version;

    private String video_uid;

    public boolean unfold;


    public Preset() {
    }


    public String getVideo_uid() {
        return video_uid;
    }

    /**
     * Overwrites title, description and video uid together and leaves the id and image fields as
     * they were.
     */
    public void setPresetInfo(String title, String description, String video_uid) {
        this.preset_title = title;
        this.preset_description = description;
        this.video_uid = video_uid;
    }

    public void setVideo_uid(String video_uid) {
        this.video_uid = video_uid;
    }

    /**
     * Leaves id at 0 and the image fields null. Only the three text fields are set, through
     * setPresetInfo.
     */
    public Preset(String title, String description, String video_uid) {
        this.setPresetInfo(title, description, video_uid);
    }

    public Preset(long id, String title, String description, String image, String img_url, String video_uid) {
        this.id = id;
        this.preset_title = title;
        this.preset_description = description;
        this.img = image;
        this.img_url = img_url;
        this.video_uid = video_uid;
    }
}
