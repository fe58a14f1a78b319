/*
 * Holds the saved settings of a competition preset and converts between live game groups, stored
 * group data and the game model. The list constructors copy the settings and, through handleData,
 * turn each CompetitionGameGroup into a CompetitionParametersGroup with its usable roxs count and
 * player colors. duplicateGroupInfo pads that list by copying the first group, and getRoxNum and
 * getGroupRoxNum read the counts back. getGameModel builds a Competition, and getSpan renders the
 * settings as highlighted text.
 */
package com.obdadex.roxs2.model.competition;

import app.recycler.RecyclerUtils;

import app.json.JsonParser;

import logging.CodeLogger;

import app.layout2.SequenceViewHelper;
import app.settings.LevelNames;
import app.settings.SettingLabels;
import app.util3.SpanTextBuilder;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.game.GroupMacs;
import com.obdadex.roxs2.model.game.param.BaseParameters;
import com.obdadex.roxs2.model.game.param.IBaseParametersGroupInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CompetitionParameters extends BaseParameters implements IBaseParametersGroupInfo<Competition> {
    private static final long serialVersionUID = -4126654842313312627L;
    public long preset_id;
    /**
     * goal_value is read as both taps and mins by getGameModel.
     */
    public String goal_type; // 一句 目标taps分钟
    public int goal_value;
    public String proximity;
    public String start; // 开始条件
    public String brightness;
    public String blinking;
    public String sound;
    public String timeout;
    public String delay;
    public String sensitivity;
    public boolean deactivate_all;
    public boolean multi_rox;
    public boolean beats_all;

    // 获得是使用的roxs组合
    public List<GroupMacs> groups;
    /**
     * One entry per group, either built from the live groups or passed in as is.
     * duplicateGroupInfo and both roxs count methods read it, so it must be set before they run.
     */
    public List<CompetitionParametersGroup> group_player;

    private CompetitionParameters(String type, int taps, String proximity, String startCondition, String brightnessCondition, String blinkingCondition,
                                  String soundCondition, String timeout, String delay, String sensitivity, boolean deactivate_all, boolean multi_rox,
                                  boolean beats_all, int rounds_set, int rest_time) {
        // The condition settings land in shorter field names here, while rounds and rest time go
        // through the base class setters instead of fields of this class.
        goal_type = type;
        goal_value = taps;
        this.proximity = proximity;
        start = startCondition;
        brightness = brightnessCondition;
        blinking = blinkingCondition;
        sound = soundCondition;
        this.timeout = timeout;
        this.delay = delay;
        this.sensitivity = sensitivity;
        this.deactivate_all = deactivate_all;
        this.multi_rox = multi_rox;
        this.beats_all = beats_all;
        setRoundsSet(rounds_set);
        setRestTime(rest_time);
    }

    private void handleData(List<CompetitionGameGroup> list) {
        // Replaces any earlier list. Each game group gives one entry whose rox_num counts only the
        // roxs not in doze.
        group_player = new ArrayList<>();
        for (CompetitionGameGroup group : list) {
            int rox_num = group.getUseRoxCount();
            List<CompetitionParametersGroupPlayer> gp = new ArrayList<>();
            for (CompetitionPlayer p : group.playerData) {
                // Each player's colors are copied and lowercased by
                // CompetitionParametersGroupPlayer.
                gp.add(new CompetitionParametersGroupPlayer(p.getColors()));
            }
            group_player.add(new CompetitionParametersGroup(rox_num, gp));
        }
    }

    public void duplicateGroupInfo(int group_number) {
        // Pads to group_number by copying the first group, and leaves a list that is already long
        // enough as it is. An empty list cannot be padded because the first entry is read.
        // Example: one group with group_number 3 adds two copies.
        while (group_player.size() < group_number) {
            CompetitionParametersGroup group = group_player.get(0);
            // 通过json深拷贝第一组
            Gson gson = JsonParser.gson;
            // The Gson round trip gives each copy its own player and color lists, so editing a
            // copy leaves the first group untouched.
            CompetitionParametersGroup new_group = gson.fromJson(gson.toJson(group), CompetitionParametersGroup.class);
            group_player.add(new_group);
        }
    }

    @Override
    public List<Integer> getGroupRoxNum() {
        // One count per group in list order; groups of 4 and 6 roxs give [4, 6].
        List<Integer> num = new ArrayList<>();
        for (CompetitionParametersGroup g : group_player) {
            num.add(g.rox_num);
        }
        return num;
    }

    public int getRoxNum() {
        // Sums the counts over all groups, so the same groups give 10.
        int num = 0;
        for (CompetitionParametersGroup g : group_player) {
            num += g.rox_num;
        }
        return num;
    }

    public SpannableStringBuilder getSpan(Context ctx) {
        SettingLabels sl = SettingLabels.getInstance();
        LevelNames ln = LevelNames.getInstance();
        // Each line is a label, then highlight is set on just before the value that follows. The
        // lines cover the three switches, rounds over rest time, start, brightness, sound,
        // blinking, sensitivity, proximity, delay in seconds and timeout in minutes.
        SpanTextBuilder str = new SpanTextBuilder();
        String space = "  ";
        RecyclerUtils.appendLabel(ctx, R.string.sett_deactivate_all, new StringBuilder(), space, str);
        str.highlight = true;
        str.append(SequenceViewHelper.getOnOffText(ctx, deactivate_all));
        str.append("\n");
        RecyclerUtils.appendLabel(ctx, R.string.sett_multi_rox, new StringBuilder(), space, str);
        str.highlight = true;
        str.append(SequenceViewHelper.getOnOffText(ctx, multi_rox));
        str.append("\n");
        RecyclerUtils.appendLabel(ctx, R.string.sett_beats_all, new StringBuilder(), space, str);
        str.highlight = true;
        str.append(SequenceViewHelper.getOnOffText(ctx, beats_all));
        str.append("\n");
        RecyclerUtils.appendLabel(ctx, R.string.sett_rounds_set, new StringBuilder(), space, str);
        str.highlight = true;
        str.append(SequenceViewHelper.formatFraction(ctx, getRoundsSet(), getRestTime()));
        str.append("\n");
        RecyclerUtils.appendLabel(ctx, R.string.sett_start, new StringBuilder(), space, str);
        str.highlight = true;
        // Java evaluates the inner SettingLabels call, which gets str and the start value, before
        // the outer call adds the brightness label. The same nesting below pairs the sound,
        // blinking and sensitivity values with the following label.
        RecyclerUtils.appendLabel(ctx, R.string.sett_brightness, SettingLabels.appendLabel(sl, start, str, "\n"), space, str);
        str.highlight = true;
        str.append(ln.getLabel(brightness));
        str.append("\n");
        RecyclerUtils.appendLabel(ctx, R.string.sett_sound, new StringBuilder(), space, str);
        str.highlight = true;
        RecyclerUtils.appendLabel(ctx, R.string.sett_blinking, SettingLabels.appendLabel(sl, sound, str, "\n"), space, str);
        str.highlight = true;
        RecyclerUtils.appendLabel(ctx, R.string.sett_sensitivity, SettingLabels.appendLabel(sl, blinking, str, "\n"), space, str);
        str.highlight = true;
        RecyclerUtils.appendLabel(ctx, R.string.sett_proximity, SettingLabels.appendLabel(sl, sensitivity, str, "\n"), space, str);
        str.highlight = true;
        str.append(SequenceViewHelper.getTypeLabel(ctx, proximity));
        str.append("\n");
        RecyclerUtils.appendLabel(ctx, R.string.sett_delay, new StringBuilder(), space, str);
        str.highlight = true;
        str.append(SequenceViewHelper.formatValueOrDefault(R.string.sec, ctx, delay));
        str.append("\n");
        RecyclerUtils.appendLabel(ctx, R.string.sett_timeout, new StringBuilder(), space, str);
        str.highlight = true;
        str.append(SequenceViewHelper.formatValueOrDefault(R.string.min, ctx, timeout));
        // build runs once, after every part is appended and before spannable is read.
        str.build();
        return str.spannable;
    }

    @Override
    public String toString() {
        return "CompetitionParameters{" +
                "preset_id=" + preset_id +
                ", goal_type='" + goal_type + '\'' +
                ", goal_value=" + goal_value +
                ", proximity=" + proximity +
                ", start='" + start + '\'' +
                ", brightness='" + brightness + '\'' +
                ", blinking='" + blinking + '\'' +
                ", sound='" + sound + '\'' +
                ", timeout='" + timeout + '\'' +
                ", delay='" + delay + '\'' +
                ", sensitivity='" + sensitivity + '\'' +
                ", deactivate_all=" + deactivate_all +
                ", multi_rox=" + multi_rox +
                ", beats_all=" + beats_all +
                ", groups=" + groups +
                ", group_player=" + group_player +
                '}';
    }

    @Override
    public Competition getGameModel(String presetTitle) {
        // goal_value fills both taps and mins, and rounds and rest time come from the base class
        // getters.
        return new Competition(goal_type, goal_value, goal_value, proximity, start, brightness,
                blinking, sound, timeout, delay, sensitivity, deactivate_all, multi_rox, beats_all,
                getRoundsSet(), getRestTime(), presetTitle);
    }

    public CompetitionParameters(String type, int taps, String proximity, String startCondition, String brightnessCondition, String blinkingCondition,
                                 String soundCondition, String timeout, String delay, String sensitivity, boolean deactivate_all, boolean multi_rox,
                                 boolean beats_all, int rounds_set, int rest_time, List<CompetitionParametersGroup> group_player, String presetTitle) {
        this(type, taps, proximity, startCondition, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, sensitivity, deactivate_all,
                multi_rox, beats_all, rounds_set, rest_time);
        // Stores the given group list directly, without reading any live game groups.
        this.group_player = group_player;
    }

    public CompetitionParameters(String type, int taps, String proximity, String startCondition, String brightnessCondition, String blinkingCondition,
                                 String soundCondition, String timeout, String delay, String sensitivity, boolean deactivate_all, boolean multi_rox,
                                 boolean beats_all, int rounds_set, int rest_time, List<CompetitionGameGroup> list) {
        this(type, taps, proximity, startCondition, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, sensitivity, deactivate_all,
                multi_rox, beats_all, rounds_set, rest_time);
        // Runs after the settings are copied and builds group_player from the live groups.
        this.handleData(list);
    }

    public CompetitionParameters(long preset_id, String type, int taps, String proximity, String startCondition, String brightnessCondition, String blinkingCondition,
                                 String soundCondition, String timeout, String delay, String sensitivity, boolean deactivate_all, boolean multi_rox,
                                 boolean beats_all, int rounds_set, int rest_time, List<CompetitionGameGroup> list, List<GroupMacs> groupMacs) {
        this(type, taps, proximity, startCondition, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, sensitivity, deactivate_all,
                multi_rox, beats_all, rounds_set, rest_time, list);
        // Adds the preset id and the roxs mac groups on top of the group list built from the live
        // groups.
        this.preset_id = preset_id;
        this.groups = groupMacs;
    }
}
