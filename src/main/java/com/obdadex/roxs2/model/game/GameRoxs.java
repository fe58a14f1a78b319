/*
 * Plain data object for a device in a game, holding its name, audio code, color, timeout and
 * score. The empty constructor leaves every field at its default, null or 0.
 */
package com.obdadex.roxs2.model.game;

public class GameRoxs {
    public String name;
    public int audio_code;
    public String color;
    public int timeout; 
    public int score; 

    public GameRoxs() {
    }

    public GameRoxs(String name, int audio_code, String color, int timeout, int score) {
        this.name = name;
        this.audio_code = audio_code;
        this.color = color;
        this.timeout = timeout;
        this.score = score;
    }
}
