/*
 * Event value that carries a round number, its duration and a delay, stored as given.
 */
package com.obdadex.roxs2.model.game;

public class GameEventRoundDurationDelay extends AbsGameEventValue {
    public int round;
    public int duration;
    public int delay;

    public GameEventRoundDurationDelay(int round, int duration, int delay) {
        this.round = round;
        this.duration = duration;
        this.delay = delay;
    }
}
