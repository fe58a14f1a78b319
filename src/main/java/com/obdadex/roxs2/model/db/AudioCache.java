package com.obdadex.roxs2.model.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class AudioCache extends LitePalSupport implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = -1702880487061621675L;

    public String path;
    public long time;

    // LitePal builds rows read from the database through this constructor.
    public AudioCache() {
    }

    public AudioCache(String p, long time) {
        this.path = p;
        this.time = time;
    }
}
