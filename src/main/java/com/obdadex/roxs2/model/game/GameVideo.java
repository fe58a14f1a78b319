package com.obdadex.roxs2.model.game;

import java.io.Serializable;

/**
 * Serializable holder of a game video's int thumbnail and its link. The constructor takes only the
 * thumbnail, so getVideoLink returns null until setVideoLink is called.
 */
public class GameVideo implements Serializable {

    private static final long serialVersionUID = -7450988324440083489L;

    private int thumb;
    private String video_link;

    public GameVideo(int thumb) {
        this.thumb = thumb;
    }

    public int getThumb() {
        return thumb;
    }

    public String getVideoLink() {
        return video_link;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public void setVideoLink(String video_link) {
        this.video_link = video_link;
    }
}
