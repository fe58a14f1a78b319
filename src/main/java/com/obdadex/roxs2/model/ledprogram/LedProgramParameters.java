/*
 * Carries the saved settings of an LED program preset and turns them into runtime objects. The
 * scalar fields hold the goal, start, brightness, blinking, timing and sound options, with rounds
 * and rest time kept through the BaseParameters setters. group_setup holds one
 * LedProgramParametersGroup per group; it is built from live LedProgramGameGroup objects by
 * handleData, passed in directly, or padded by duplicateGroupInfo. getGameModel builds the
 * LedProgram that a game runs with, and getSpan renders a styled text summary of the settings.
 * Only the constructors that receive groups fill group_setup, so the group methods need one of
 * those, or a later assignment, first.
 */
package com.obdadex.roxs2.model.ledprogram;

import app.collection.CollectionUtils;

import app.recycler.RecyclerUtils;

import app.json.JsonParser;

import app.settings.LevelNames;
import app.settings.SettingLabels;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.game.GroupMacs;
import com.obdadex.roxs2.model.game.param.BaseParameters;
import com.obdadex.roxs2.model.game.param.IBaseParametersGroupInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.layout2.SequenceViewHelper;
import app.util3.SpanTextBuilder;

import logging.CodeLogger;

public class LedProgramParameters extends BaseParameters implements IBaseParametersGroupInfo<LedProgram> {

    private static final long serialVersionUID = -6623904227136994254L;

    /**
     * Identifies the preset these parameters belong to; only the constructor that also takes
     * groups sets it.
     */
    public long preset_id;
    public String goal_type;
    public int goal_value;

    public String proximity;
    public String start;
    public String brightness;
    public String blinking;
    public String timeout;

    public String delay;

    public String sensitivity;
    public boolean scan_to_start;
    public String distraction_sound;

    public boolean deactivate_all;
    public List<GroupMacs> groups;
    /**
     * Null after the plain constructor until it is assigned; getGroupRoxNum, getRoxNum and
     * duplicateGroupInfo iterate it directly.
     */
    public List<LedProgramParametersGroup> group_setup; //包含各Group：亮幾個、亮幾個錯，亮什麼色，亮錯的什麼色


    /**
     * group新增逻辑：复制第一个group直到数量足够
     */
    public void duplicateGroupInfo(int settingGroup) {
        // Needs at least one group to copy from when it is short. Example: with one group and
        // settingGroup 3, two copies of group 0 are appended; with a size already at or above
        // settingGroup, nothing changes and no group is removed.
        while (group_setup.size() < settingGroup) {
            Gson gson = JsonParser.gson;
            // A Gson round-trip gives each copy its own signal lists, so editing one group later
            // does not change group 0 or the other copies.
            LedProgramParametersGroup duplicate = gson.fromJson(
                    gson.toJson(group_setup.get(0)),
                    LedProgramParametersGroup.class
            );
            group_setup.add(duplicate);
        }
    }

    @Override
    public LedProgram getGameModel(String title) {
        // goal_value is passed twice, once as the tap target and once as the minute target. The
        // title becomes the program's presetTitle.
        return new LedProgram(goal_type, goal_value, goal_value, proximity, start, brightness, blinking, distraction_sound,
                timeout, delay, sensitivity, deactivate_all, getRoundsSet(), getRestTime(), scan_to_start, title);
    }

    private void handleData(List<LedProgramGameGroup> gameGroups) {
        // Replaces any existing group_setup, with one entry per game group in list order. The
        // group constructor lowercases the signals and rewrites the substituted substring.
        group_setup = new ArrayList<>();
        for (LedProgramGameGroup gameGroup : gameGroups) {
            int active_rox = gameGroup.activeRox;
            int wrong_rox = gameGroup.wrongRox;
            ArrayList<String> right = new ArrayList<>(gameGroup.rightSignals);
            ArrayList<String> wrong = new ArrayList<>(gameGroup.wrongSignals);
            group_setup.add(new LedProgramParametersGroup(
                    active_rox,
                    wrong_rox,
                    right, wrong));
        }
    }

    public int getFirstGroupRoxNum() {
        // Returns 0 when group_setup holds no groups; otherwise only the first group's active
        // count is reported.
        if (!CollectionUtils.isEmpty(group_setup)) {
            return group_setup.get(0).active_rox;
        }
        return 0;
    }

    @Override
    public List<Integer> getGroupRoxNum() {
        List<Integer> roxNum = new ArrayList<>();
        // Example: groups with active_rox 2 and 3 give [2, 3] here and 5 from getRoxNum.
        for (LedProgramParametersGroup group : group_setup) {
            roxNum.add(group.active_rox);
        }
        return roxNum;
    }

    public int getRoxNum() {
        int roxNum = 0;
        for (LedProgramParametersGroup group : group_setup) {
            roxNum += group.active_rox;
        }
        return roxNum;
    }

    /**
     * Builds a summary with a label and a bolded value on each line, in this order: deactivate-all
     * switch, distraction sound, a blank line, rounds over rest time, start condition with
     * scan-to-start, brightness, blinking, tap recognition, proximity type, delay, timeout.
     */
    public SpannableStringBuilder getSpan(Context context) {
        SettingLabels settingLabels = SettingLabels.getInstance();
        LevelNames labels = LevelNames.getInstance();
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder();
        RecyclerUtils.appendLabel(
                context, R.string.label_deactivate_all_LEDs, new StringBuilder(), "  ", spanTextBuilder
        );
        spanTextBuilder.boldNext = true;
        spanTextBuilder.append(SequenceViewHelper.getOnOffText(context, deactivate_all));
        spanTextBuilder.append("\n");
        RecyclerUtils.appendLabel(
                context, R.string.label_distraction_sound, new StringBuilder(), "  ", spanTextBuilder
        );
        spanTextBuilder.boldNext = true;
        spanTextBuilder.append(settingLabels.getLabel(distraction_sound));
        spanTextBuilder.append("\n");
        spanTextBuilder.append("\n");
        RecyclerUtils.appendLabel(
                context, R.string.goal_round_label, new StringBuilder(), "  ", spanTextBuilder
        );
        spanTextBuilder.boldNext = true;
        spanTextBuilder.append(SequenceViewHelper.formatFraction(
                context, getRoundsSet(), getRestTime()));
        spanTextBuilder.append("\n");

        RecyclerUtils.appendLabel(
                context, R.string.start_condition_label, new StringBuilder(), "  ", spanTextBuilder
        );
        spanTextBuilder.boldNext = true;
        spanTextBuilder.append(settingLabels.getDescription(start, scan_to_start));
        spanTextBuilder.append("\n");

        RecyclerUtils.appendLabel(
                context, R.string.brightness_label, new StringBuilder(), "  ", spanTextBuilder
        );
        spanTextBuilder.boldNext = true;
        spanTextBuilder.append(labels.getLabel(brightness));
        spanTextBuilder.append("\n");

        RecyclerUtils.appendLabel(
                context, R.string.blinking_label, new StringBuilder(), "  ", spanTextBuilder
        );
        spanTextBuilder.boldNext = true;
        // For blinking and tap recognition, the setting's text comes from
        // SettingLabels.appendLabel with a newline separator and is passed in as the label's
        // builder argument, not appended afterwards.
        RecyclerUtils.appendLabel(
                context,
                R.string.on_label,
                SettingLabels.appendLabel(settingLabels, blinking, spanTextBuilder, "\n"),
                "  ",
                spanTextBuilder
        );
        spanTextBuilder.boldNext = true;

        RecyclerUtils.appendLabel(
                context,
                R.string.tap_recognition_label,
                SettingLabels.appendLabel(settingLabels, sensitivity, spanTextBuilder, "\n"),
                "  ",
                spanTextBuilder
        );
        spanTextBuilder.boldNext = true;

        spanTextBuilder.append(SequenceViewHelper.getTypeLabel(context, proximity));
        spanTextBuilder.append("\n");

        RecyclerUtils.appendLabel(
                context, R.string.delay_label, new StringBuilder(), "  ", spanTextBuilder
        );
        spanTextBuilder.boldNext = true;
        // Delay and timeout go through formatValueOrDefault with their own string resources.
        spanTextBuilder.append(SequenceViewHelper.formatValueOrDefault(R.string.delay, context, delay));
        spanTextBuilder.append("\n");

        RecyclerUtils.appendLabel(
                context, R.string.timeout_label, new StringBuilder(), "  ", spanTextBuilder
        );
        spanTextBuilder.boldNext = true;
        spanTextBuilder.append(
                SequenceViewHelper.formatValueOrDefault(
                        R.string.timeout, context, timeout
                ));
        // The finished text is read from spanned only after build() runs.
        spanTextBuilder.build();
        return spanTextBuilder.spanned;
    }

    @Override
    public String toString() {
        return "LedProgramParameters{" +
                "preset_id=" + preset_id +
                ", goal_type='" + goal_type + '\'' +
                ", goal_value=" + goal_value +
                ", proximity=" + proximity +
                ", start='" + start + '\'' +
                ", brightness='" + brightness + '\'' +
                ", blinking='" + blinking + '\'' +
                ", timeout='" + timeout + '\'' +
                ", delay='" + delay + '\'' +
                ", sensitivity='" + sensitivity + '\'' +
                ", scan_to_start=" + scan_to_start +
                ", distraction_sound='" + distraction_sound + '\'' +
                ", deactivate_all=" + deactivate_all +
                ", groups=" + groups +
                ", group_setup=" + group_setup +
                '}';
    }

    /**
     * Base constructor: stores the scalar settings and sets rounds and rest time through the
     * inherited setters, leaving preset_id, groups and group_setup unset.
     */
    public LedProgramParameters(String goal_type, int goal_value, String proximity, String start,
                                String brightness, String blinking, String timeout, String delay,
                                String sensitivity, String distraction_sound, boolean deactivate_all, int roundsSet, int restTime, boolean scan_to_start) {
        this.goal_type = goal_type;
        this.goal_value = goal_value;
        this.proximity = proximity;
        this.start = start;
        this.brightness = brightness;
        this.blinking = blinking;
        this.timeout = timeout;
        this.delay = delay;
        this.sensitivity = sensitivity;
        this.scan_to_start = scan_to_start;
        this.distraction_sound = distraction_sound;
        this.deactivate_all = deactivate_all;
        this.setRoundsSet(roundsSet);
        this.setRestTime(restTime);
    }

    /**
     * Uses the given group list as group_setup without copying it. The title argument is not
     * stored.
     */
    public LedProgramParameters(String goal_type, int goal_value, String proximity, String start,
                                String brightness, String blinking, String timeout, String delay,
                                String sensitivity, String distraction_sound, boolean deactivate_all, int roundsSet, int restTime, boolean scan_to_start
            , List<LedProgramParametersGroup> group_setup, String title) {
        this(goal_type, goal_value, proximity, start, brightness, blinking, timeout, delay, sensitivity,
                distraction_sound, deactivate_all, roundsSet, restTime, scan_to_start);
        this.group_setup = group_setup;
    }

    /**
     * Derives group_setup from the live game groups through handleData, copying their counts and
     * signals.
     */
    public LedProgramParameters(String goal_type, int goal_value, String proximity, String start,
                                String brightness, String blinking, String timeout, String delay,
                                String sensitivity, String distraction_sound, boolean deactivate_all, int roundsSet, int restTime, boolean scan_to_start, List<LedProgramGameGroup> gameGroups) {
        this(goal_type, goal_value, proximity, start, brightness, blinking, timeout, delay, sensitivity,
                distraction_sound, deactivate_all, roundsSet, restTime, scan_to_start);
        handleData(gameGroups);
    }

    /**
     * Adds the preset id and the group MAC lists on top of the game-group constructor, which fills
     * group_setup first.
     */
    public LedProgramParameters(long preset_id, String goal_type, int goal_value, String proximity, String start,
                                String brightness, String blinking, String timeout, String delay,
                                String sensitivity, String distraction_sound, boolean deactivate_all, int roundsSet, int restTime, boolean scan_to_start
            , List<LedProgramGameGroup> gameGroups, List<GroupMacs> groups) {
        this(goal_type, goal_value, proximity, start, brightness, blinking, timeout, delay, sensitivity, distraction_sound, deactivate_all, roundsSet, restTime, scan_to_start, gameGroups);
        this.preset_id = preset_id;
        this.groups = groups;
    }
}
