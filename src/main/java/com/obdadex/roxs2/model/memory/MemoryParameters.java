/*
 * Memory-preset settings, used as the details payload of MemoryPreset and MemoryEditPresets.
 * getSpan renders a labelled multi-line summary for display, and getGameModel converts the
 * settings into a Memory. The rounds and rest values are held through the inherited setRoundsSet
 * and setRestTime rather than in fields here. Colours are stored in lower case and handed out
 * upper-cased in a fresh list.
 */
package com.obdadex.roxs2.model.memory;

import app.layout.RecyclerLayoutHelper;

import app.recycler.RecyclerUtils;

import logging.CodeLogger;

import app.settings.LevelNames;
import app.settings.SettingLabels;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.game.GroupMacs;
import com.obdadex.roxs2.model.game.param.BaseParameters;
import com.obdadex.roxs2.model.game.param.IBaseParameters;

import java.util.ArrayList;
import java.util.List;

import app.layout2.SequenceViewHelper;

import app.util3.SpanTextBuilder;

public class MemoryParameters extends BaseParameters implements IBaseParameters<Memory> {
    private static final long serialVersionUID = 7425008328449272279L;
    /**
     * Set only by the long constructor; it stays 0 otherwise.
     */
    public long preset_id;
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
    /**
     * Kept lower-case by setColors; read it through getColors, which upper-cases the values.
     */
    private List<String> colors;
    /**
     * Left null when the shorter constructor is used.
     */
    public List<GroupMacs> groups;


    public MemoryParameters(long preset_id, String start, String sensitivity, String proximity,
                            String timeout, String brightness, String sound, int level_from,
                            int cycles, String trials, boolean reverse_tap, int rounds_set,
                            int rest_time, List<String> colors, List<GroupMacs> groups) {
        // Delegating first sends colours, rounds and rest time through their setters; id and
        // groups are set afterwards.
        this(start, sensitivity, proximity, timeout, brightness, sound, level_from, cycles,
                trials, reverse_tap, rounds_set, rest_time, colors);
        this.preset_id = preset_id;
        this.groups = groups;
    }

    // 无preset_id和groups的构造函数
    public MemoryParameters(String start, String sensitivity, String proximity, String timeout,
                            String brightness, String sound, int level_from, int cycles,
                            String trials, boolean reverse_tap, int rounds_set, int rest_time,
                            List<String> colors) {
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
        // The setter lower-cases each entry instead of keeping the caller's list.
        setColors(colors);
        setRoundsSet(rounds_set);
        setRestTime(rest_time);
    }

    /**
     * Builds a new upper-cased list on every call, using the default locale, so edits to the
     * result never reach the stored list. For example, a stored "red" comes back as "RED".
     */
    public List<String> getColors() {
        List<String> upperCaseList = new ArrayList<>();
        for (String item : colors) {
            upperCaseList.add(item.toUpperCase());
        }
        return upperCaseList;
    }

    /**
     * Reuses one list and clears it before copying, so repeated calls replace the colours rather
     * than append to them. A null argument throws NullPointerException in the loop, after the old
     * colours are already cleared.
     */
    public void setColors(List<String> colors) {
        if (this.colors == null) {
            this.colors = new ArrayList<>();
        }
        this.colors.clear();
        for (String item : colors) {
            this.colors.add(item.toLowerCase());
        }
    }

    @Override
    public String toString() {
        // Rounds and rest time are not printed; this class reads them only through inherited
        // getters.
        return RecyclerLayoutHelper.appendClosing(new StringBuilder("MemoryParameters{preset_id=").append(preset_id)
                .append(", start='").append(start)
                .append("', sensitivity='").append(sensitivity)
                .append("', proximity='").append(proximity)
                .append("', timeout='").append(timeout)
                .append("', brightness='").append(brightness)
                .append("', sound='").append(sound)
                .append("', level_from=").append(level_from)
                .append(", cycles=").append(cycles)
                .append(", trials='").append(trials)
                .append("', reverse_tap=").append(reverse_tap)
                .append(", colors=").append(colors)
                .append(", groups="),
                groups, '}');
    }

    /**
     * 获取所有参数的Span用于展示
     */

    public SpannableStringBuilder getSpan(Context context) {
        // Shows rounds with rest time, then start, brightness, sound, sensitivity, proximity and
        // timeout; level, cycles, trials, reverse tap and colours are not shown. Each label gets a
        // two-space separator and sets indentNext before its value. For start, sound and
        // sensitivity, the value is written by a SettingLabels.appendLabel call nested as an
        // argument of the next label's call. Java evaluates that argument first, so each value is
        // handled before the following label.
        SettingLabels settingLabels = SettingLabels.getInstance();
        LevelNames levelNames = LevelNames.getInstance();
        final SpanTextBuilder b = new SpanTextBuilder();
        RecyclerUtils.appendLabel(context, R.string.sett_rounds_set, new StringBuilder(), "  ", b);
        b.indentNext = true;
        b.append(SequenceViewHelper.formatFraction(context, getRoundsSet(), getRestTime()));
        b.append("\n");

        RecyclerUtils.appendLabel(context, R.string.sett_start, new StringBuilder(), "  ", b);
        b.indentNext = true;

        RecyclerUtils.appendLabel(context, R.string.sett_brightness,
                SettingLabels.appendLabel(settingLabels, start, b, "\n"), "  ", b);
        b.indentNext = true;
        b.append(levelNames.getLabel(brightness));
        b.append("\n");

        RecyclerUtils.appendLabel(context, R.string.sett_sound, new StringBuilder(), "  ", b);
        b.indentNext = true;

        RecyclerUtils.appendLabel(context, R.string.sett_sensitivity,
                SettingLabels.appendLabel(settingLabels, sound, b, "\n"), "  ", b);
        b.indentNext = true;

        RecyclerUtils.appendLabel(context, R.string.sett_proximity,
                SettingLabels.appendLabel(settingLabels, sensitivity, b, "\n"), "  ", b);
        b.indentNext = true;
        b.append(SequenceViewHelper.getTypeLabel(context, proximity));
        b.append("\n");

        RecyclerUtils.appendLabel(context, R.string.sett_timeout, new StringBuilder(), "  ", b);
        b.indentNext = true;
        // Timeout is the last entry and ends without a newline; formatValueOrDefault is given
        // label_no_timeout as its fallback text.
        b.append(SequenceViewHelper.formatValueOrDefault(R.string.label_no_timeout, context, timeout));

        // result is read only after finish() has run on the builder.
        b.finish();
        return b.result;
    }

    @Override
    public Memory getGameModel(String presetTitle) {
        // Passes the upper-cased copy of the colours plus the inherited rounds and rest values;
        // preset_id and groups are not carried into the Memory.
        return new Memory(start, sensitivity, proximity, timeout, brightness, sound,
                level_from, cycles, trials, reverse_tap, getRoundsSet(), getRestTime(),
                getColors(), presetTitle);
    }
}
