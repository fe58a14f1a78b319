/*
 * Event value that carries a single round number.
 */
package com.obdadex.roxs2.model.game;

public class GameEventRound extends AbsGameEventValue {
    public int round;

    public GameEventRound(int round) {
        this.round = round;
    }
}
