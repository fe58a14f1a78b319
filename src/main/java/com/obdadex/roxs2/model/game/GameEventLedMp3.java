/*
 * Event value that pairs an LED string with an optional mp3 number and an optional timeout.
 */
package com.obdadex.roxs2.model.game;

public class GameEventLedMp3 extends AbsGameEventValue {
    public int mp3;
    public String led;
    public double timeout;

    public GameEventLedMp3(String led) {
        // -1 marks that no mp3 was given. In the two constructors without a timeout argument,
        // timeout keeps its default of 0.0.
        mp3 = -1;
        this.led = led;
    }

    public GameEventLedMp3(int mp3, String led) {
        this.mp3 = mp3;
        this.led = led;
    }

    public GameEventLedMp3(String led, double timeout) {
        mp3 = -1;
        this.led = led;
        this.timeout = timeout;
    }

    public GameEventLedMp3(int mp3, String led, double timeout) {
        this.mp3 = mp3;
        this.led = led;
        this.timeout = timeout;
    }
}
