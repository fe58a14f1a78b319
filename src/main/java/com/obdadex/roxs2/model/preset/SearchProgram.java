/*
 * Holds two integers, a game id and a name value, both set by the constructor.
 */
package com.obdadex.roxs2.model.preset;

import java.io.Serializable;

public class SearchProgram implements Serializable {
    public int game_id;
    public int name;

    public SearchProgram(int game_id, int name){
        this.game_id = game_id;
        this.name = name;
    }
}
