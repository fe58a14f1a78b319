/*
 * Event value that carries a single int duration, stored as given.
 */
package com.obdadex.roxs2.model.game;

public class GameEventDuration extends AbsGameEventValue {
    public int duration;

    public GameEventDuration(int duration) {
        this.duration = duration;
    }
}
