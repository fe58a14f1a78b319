/*
 * Per-level entry in a memory result: the level number and its loss-trial count.
 */
package com.obdadex.roxs2.model.game;

public class GameEventMemoryResultLevel {
    public int level;
    public int loss_trials;

    public GameEventMemoryResultLevel(int level, int loss_trials) {
        this.level = level;
        this.loss_trials = loss_trials;
    }
}
