/*
 * Serializable record of a how-to video with its title, image, link and game id.
 */
package com.obdadex.roxs2.model.video;

import java.io.Serializable;

public class HowToVideo implements Serializable {
    private static final long serialVersionUID = 3315950194742177789L;

    public int game_id;
    public String uid;
    public String img;
    public String description;
    public String title;
    public String video_link;

    /**
     * A game_id of 0 means no linked game.
     */
    public boolean noGame() {
        return game_id == 0;
    }
}
