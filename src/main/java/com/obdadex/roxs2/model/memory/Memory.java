/*
 * Holds one memory-game configuration as public fields: six setting strings (start, sensitivity,
 * proximity, timeout, brightness and sound), the numeric level, cycle, trial, round and rest
 * values, and the colour list. MemoryParameters.getGameModel builds it through the constructor
 * that also takes presetTitle. That constructor delegates to the shorter one and then sets the
 * inherited title. Nothing is validated or copied, so colors refers to the caller's list.
 */
package com.obdadex.roxs2.model.memory;

import app.layout.RecyclerLayoutHelper;

import com.obdadex.roxs2.model.game.GameModel;

import java.util.List;

public class Memory extends GameModel {
    private static final long serialVersionUID = 1918338916007071209L;

    public String start;
    public String sensitivity;
    public String proximity;
    public String timeout;
    public String brightness;
    public String sound;

    public int level_from;
    public int cycles;
    public String trials;
    public boolean reverse_tap;
    public int rounds_set;
    public int rest_time;
    public List<String> colors;

    public Memory(String start, String sensitivity, String proximity, String timeout,
                  String brightness, String sound, int level_from, int cycles, String trials,
                  boolean reverse_tap, int rounds_set, int rest_time, List<String> colors) {
        this.start = start;
        this.sensitivity = sensitivity;
        this.proximity = proximity;
        this.timeout = timeout;
        this.brightness = brightness;
        this.sound = sound;
        this.level_from = level_from;
        this.cycles = cycles;
        this.trials = trials;
        this.reverse_tap = reverse_tap;
        this.rounds_set = rounds_set;
        this.rest_time = rest_time;
        this.colors = colors;
    }

    /**
     * Supplies GameModel's tap sensitivity from the raw sensitivity string, unchanged; it is null
     * if the constructor was given null.
     */
    @Override
    public String getTapSensitivity() { return sensitivity; }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while numbers and the boolean are not. The
        // builder, the colors list and the closing '}' are handed to
        // RecyclerLayoutHelper.appendClosing to finish the text.
        return RecyclerLayoutHelper.appendClosing(new StringBuilder("Memory{presetTitle='").append(presetTitle)
                .append("', start='").append(start)
                .append("', sensitivity='").append(sensitivity)
                .append("', proximity='").append(proximity)
                .append("', timeout='").append(timeout)
                .append("', brightness='").append(brightness)
                .append("', sound='").append(sound)
                .append("', level_from=").append(level_from)
                .append(", cycles=").append(cycles)
                .append(", trials='").append(trials)
                .append("', reverse_tap=").append(reverse_tap)
                .append(", rounds_set=").append(rounds_set)
                .append(", rest_time=").append(rest_time)
                .append(", colors="),
                colors, '}');
    }

    // Extended constructor with presetTitle
    public Memory(String start, String sensitivity, String proximity, String timeout,
                  String brightness, String sound, int level_from, int cycles, String trials,
                  boolean reverse_tap, int rounds_set, int rest_time, List<String> colors,
                  String presetTitle) {
        // Chaining keeps every field assignment in the shorter constructor. presetTitle is set
        // afterwards because that constructor never touches it.
        this(start, sensitivity, proximity, timeout, brightness, sound, level_from, cycles,
                trials, reverse_tap, rounds_set, rest_time, colors);
        this.presetTitle = presetTitle;
    }
}
