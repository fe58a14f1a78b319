package com.obdadex.roxs2.model.preset;

import java.io.Serializable;

/**
 * Title, description and image of a preset as entered in the save dialog.
 */
public class PresetInfo implements Serializable {
    public String title;
    public String description;
    public String img_key;
    public String img_url;

    public PresetInfo(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public PresetInfo(String title, String description, String img_key, String img_url) {
        this(title, description);
        this.img_key = img_key;
        this.img_url = img_url;
    }
}
