/*
 * Event value that carries a single difficulty string, stored as given.
 */
package com.obdadex.roxs2.model.game;

public class GameEventDifficulty extends AbsGameEventValue {
    public String difficulty;

    public GameEventDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }
}
