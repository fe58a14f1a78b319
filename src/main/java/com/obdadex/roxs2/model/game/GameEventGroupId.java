/*
 * Event value that carries a single group id, stored as given.
 */
package com.obdadex.roxs2.model.game;

public class GameEventGroupId extends AbsGameEventValue {
    public int group_id;

    public GameEventGroupId(int group_id) {
        this.group_id = group_id;
    }
}
