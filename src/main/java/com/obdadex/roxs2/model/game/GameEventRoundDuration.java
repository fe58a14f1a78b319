/*
 * Event value that carries a round number and its duration.
 */
package com.obdadex.roxs2.model.game;

public class GameEventRoundDuration extends AbsGameEventValue {
    public int round;
    public int duration;

    public GameEventRoundDuration(int round, int duration) {
        this.round = round;
        this.duration = duration;
    }
}
