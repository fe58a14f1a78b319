/*
 * Serializable pairing of a game id with a video link.
 */
package com.obdadex.roxs2.model.video;

import java.io.Serializable;

public class ProgramsVideo implements Serializable {

    private static final long serialVersionUID = 376085858451696018L;

    public int game_id;

    public String video_link;

}
