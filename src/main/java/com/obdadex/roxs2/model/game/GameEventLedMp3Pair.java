/*
 * Adds a pair flag to the LED and mp3 event, stored as int 1 for true and 0 for false.
 */
package com.obdadex.roxs2.model.game;

public class GameEventLedMp3Pair extends GameEventLedMp3 {
    public int pair;

    public GameEventLedMp3Pair(int mp3, String led, double timeout, boolean pair) {
        super(mp3, led, timeout);
        this.pair = pair ? 1 : 0;
    }
}
