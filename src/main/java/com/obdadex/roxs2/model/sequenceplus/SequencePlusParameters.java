/*
 * Holds the settings of one sequence-plus game and its per-group step layout, and turns them into
 * a game model, a display span or group summaries. The layout lives in group_step, which can be
 * filled in three ways: from live game groups at construction, by deep copies in setGroupSequence,
 * or lazily from the older group_sequence form on the first getGroupStep call, which then empties
 * group_sequence. Every reader of the layout goes through getGroupStep, so that conversion runs
 * before any count, map, duplication or group check. Empty start, proximity and brightness fall
 * back to fixed defaults in their getters.
 */
package com.obdadex.roxs2.model.sequenceplus;

import app.collection.CollectionUtils;

import app.recycler.RecyclerUtils;

import app.json.JsonParser;

import logging.CodeLogger;

import app.settings.LevelNames;
import app.settings.SettingLabels;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.layout2.SequenceViewHelper;
import app.util3.SpanTextBuilder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.game.GroupMacs;
import com.obdadex.roxs2.model.game.param.BaseParameters;
import com.obdadex.roxs2.model.game.param.IBaseParametersGroupInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequencePlusParameters extends BaseParameters implements IBaseParametersGroupInfo<SequencePlus> {
    private static final long serialVersionUID = 7807910288110483547L;

    public String goal_type;
    public int goal_value;
    private final String start;
    private final String proximity;
    private final String brightness;
    public String blinking;
    public String sound;
    public String timeout;
    public String delay;
    public String sensitivity;
    private final boolean random_start;
    public boolean scan_to_start;

    /**
     * Device MACs per group; set by the full constructor, and nothing in this class reads it
     * besides toString.
     */
    public List<GroupMacs> groups;
    /**
     * Older per-group sequence form; getGroupStep converts it into group_step once and then clears
     * it.
     */
    public List<GroupSequencePlus> group_sequence;
    public long preset_id;


    /**
     * Per-group step layout; null until a constructor, setGroupSequence or getGroupStep builds it.
     */
    private List<SequencePlusParametersGroup> group_step;


    /**
     * Leaves group_step null, so the first getGroupStep call builds it from group_sequence or
     * returns an empty list.
     */
    public SequencePlusParameters(String goal_type, int goal_value,
                                  String start, String proximity, String brightness, String blinking,
                                  String sound, String timeout, String delay, String sensitivity,
                                  int roundsSet, int restTime, boolean random_start, boolean scan_to_start) {
        this.goal_type = goal_type;
        this.goal_value = goal_value;
        this.start = start;
        this.proximity = proximity;
        this.brightness = brightness;
        this.blinking = blinking;
        this.sound = sound;
        this.timeout = timeout;
        this.delay = delay;
        this.sensitivity = sensitivity;
        this.setRoundsSet(roundsSet);
        this.setRestTime(restTime);
        this.random_start = random_start;
        this.scan_to_start = scan_to_start;

    }
    /**
     * 将每个group中每个step数据转换为group_step结构
     */
    private void setGroupSequenceByGameGroup(List<SequencePlusGameGroup> list) {
        // Clears an existing list so a repeated call replaces the groups rather than appending to
        // them.
        if (group_step == null){
            group_step = new ArrayList<>();
        } else {
            group_step.clear();
        }
        // Each game group becomes one parameters group with the same id. Each step keeps its
        // timeout, delay, active number, deactivate flags and order, and each rox keeps its
        // letter, normalized MAC and colors. Two groups of three steps with two roxs each give two
        // groups, six steps and twelve step roxs.
        for(SequencePlusGameGroup sequencePlusGameGroup: list){
            ArrayList<SequencePlusParametersStep> arrayList = new ArrayList();
            for(SequencePlusGameGroupStep sequencePlusGameGroupStep : sequencePlusGameGroup.stepList){
                ArrayList<SequencePlusParametersStepRox> arrayList_step = new ArrayList();
                for(SequencePlusGameGroupStepRox sequencePlusGameGroupStepRox  : sequencePlusGameGroupStep.getStepRoxList()){
                    // The step-rox constructor passes the colors through setColors, so they are
                    // stored lowercased.
                    arrayList_step.add(new SequencePlusParametersStepRox(sequencePlusGameGroupStepRox.getLetter(), sequencePlusGameGroupStepRox.getMac(),sequencePlusGameGroupStepRox.getColors()));
                }
                arrayList.add(new SequencePlusParametersStep(arrayList_step, sequencePlusGameGroupStep.getTimeout(), sequencePlusGameGroupStep.getDelay(),
                        sequencePlusGameGroupStep.getActiveNumber(), sequencePlusGameGroupStep.isDeactivateAll(),sequencePlusGameGroupStep.isCountToResults(),sequencePlusGameGroupStep.getDeactivateOrder()));
            }
            // group_rocks_num stays zero here; getGroupRocksNum counts distinct letters instead,
            // so that field does not change any count.
            this.group_step.add(new SequencePlusParametersGroup(arrayList, sequencePlusGameGroup.groupId));
        }
    }


    public SequencePlusParameters(String goal_type, int goal_value,
                                  String start, String proximity, String brightness, String blinking,
                                  String sound, String timeout, String delay, String sensitivity,
                                  int roundsSet, int restTime, boolean random_start, boolean scan_to_start, List<SequencePlusGameGroup> list) {
        this(goal_type,goal_value,start,proximity,brightness,blinking,sound,timeout,delay,sensitivity,roundsSet,
                restTime,random_start, scan_to_start);
        // Runs after the basic constructor so group_step is built from the live groups; a null
        // list throws NullPointerException in the loop.
        this.setGroupSequenceByGameGroup(list);
    }


    public SequencePlusParameters(long preset_id, String goal_type, int goal_value,
                                  String start, String proximity, String brightness, String blinking,
                                  String sound, String timeout, String delay, String sensitivity,
                                  int roundsSet, int restTime, boolean random_start, boolean scan_to_start, List<SequencePlusGameGroup> sequencePlusGameGroupList, List<GroupMacs> groups) {
        this(goal_type,goal_value,start,proximity,brightness,blinking,sound,timeout,delay,sensitivity,roundsSet,
                restTime,random_start, scan_to_start,sequencePlusGameGroupList);
        this.preset_id = preset_id;
        this.groups = groups;
    }


    /**
     * Pads the group list to groupIds.size() by deep-copying the first group, then assigns the ids
     * in order. With one group and ids [3, 5, 7], two copies are added and the groups get ids 3, 5
     * and 7. Groups beyond the length of groupIds keep their ids. An empty layout with a non-empty
     * groupIds throws at groups.get(0).
     */
    public void duplicateGroupInfo(List<Integer> groupIds) {

        // This is group_step itself, so the padding stays in this object.
        List<SequencePlusParametersGroup> groups = getGroupStep();
        // 开始克隆为所需要的size
        while (groups.size() < groupIds.size()) {
            SequencePlusParametersGroup stepGroup = groups.get(0);
            Gson gson = JsonParser.gson;
            // The JSON round trip gives copies that share no step or rox objects with the first
            // group, so setting one group's id leaves the others unchanged.
            groups.add(gson.fromJson(gson.toJson(stepGroup), SequencePlusParametersGroup.class));
        }
        for (int i = 0; i < groupIds.size(); i++) {
            Integer groupId = groupIds.get(i);
            groups.get(i).setGroup_id(groupId);
        }
    }

    public String getBrightness() {
        // Null or empty falls back to Mid.
        return !TextUtils.isEmpty(this.brightness) ? this.brightness : "Mid";
    }

    public int getFirstGroupRoxNum() {
        List<SequencePlusParametersGroup> stepGroups = getGroupStep();
        if (!CollectionUtils.isEmpty(stepGroups)) {
            // Counts distinct letters in the first group rather than using a stored number.
            return stepGroups.get(0).getGroupRocksNum();
        }
        return 0;
    }

    @Override
    public List<Integer> getGroupRoxNum() {
        List<Integer> rt = new ArrayList<>();
        for (SequencePlusParametersGroup stepGroup : getGroupStep()) {
            rt.add(stepGroup.getGroupRocksNum());
        }
        return rt;
    }

    public List<SequencePlusParametersGroup> getGroupStep() {
        // Builds group_step only once, so a group_sequence set after the first call is never
        // converted.
        if (group_step == null){
            group_step = new ArrayList<>();
            
            // Each detail of the older form becomes a step with a single rox that carries its
            // letter and colors but no MAC. The step uses the shared timeout and delay and the
            // defaults of one active rox. A group of four details turns into four one-rox steps.
            if (!CollectionUtils.isEmpty(group_sequence)) {
                for (GroupSequencePlus sequencePlus:group_sequence) {
                    List<SequencePlusParametersStep> oneGroup = new ArrayList<>();
                    for (GroupSequencePlusDetail detail:sequencePlus.sequence) {
                        List<SequencePlusParametersStepRox> oneStep = new ArrayList<>();
                        SequencePlusParametersStepRox stepRox = new SequencePlusParametersStepRox(detail.letter,detail.getOriginalColors());
                        oneStep.add(stepRox);
                        oneGroup.add(new SequencePlusParametersStep(oneStep, timeout, delay));
                    }
                    // group_rocks_num is copied over, but counts still come from distinct letters.
                    group_step.add(new SequencePlusParametersGroup(oneGroup, sequencePlus.group_id, sequencePlus.group_rocks_num));
                }
                // Clears the source list in place, so any other holder of that list sees it empty,
                // and a later serialization carries an empty group_sequence.
                group_sequence.clear();

            }
        }

        return group_step;
    }

    public Map<Integer, SequencePlusParametersGroup> getGroupStepMap() {
        // If several groups share an id, the last one in list order wins.
        List<SequencePlusParametersGroup> errorLessGroupList = getGroupStep();
        Map<Integer, SequencePlusParametersGroup> rt = new HashMap<>();
        for (SequencePlusParametersGroup sequencePlusParametersGroup : errorLessGroupList) {
            rt.put(sequencePlusParametersGroup.getGroupId(), sequencePlusParametersGroup);
        }
        return rt;
    }

    public String getProximity() {
        // Null or empty falls back to Normal_15.
        return !TextUtils.isEmpty(proximity) ? proximity : "Normal_15";
    }

    /**
     * Builds a multi-line summary in this order: rounds and rest, game start, round start mode,
     * brightness, then sensitivity, blinking, sound and proximity. Each label is followed by a
     * value appended after builder.bold is set.
     */
    public SpannableStringBuilder getSpan(Context context) {
        SettingLabels sl = SettingLabels.getInstance();
        LevelNames ln = LevelNames.getInstance();

        SpanTextBuilder builder = new SpanTextBuilder();
        String LS = "\n";
        RecyclerUtils.appendLabel(context, R.string.sett_rounds_set, new StringBuilder(), "  ", builder);
        builder.bold = true;
        builder.append(SequenceViewHelper.formatFraction(context,getRoundsSet(), getRestTime()));
        builder.append(LS);

        RecyclerUtils.appendLabel(context, R.string.games_game_start, new StringBuilder(), "  ", builder);
        builder.bold = true;
        // The description depends on both the start value and scan_to_start.
        builder.append(sl.getDescription(getStart(),scan_to_start));
        builder.append(LS);

        RecyclerUtils.appendLabel(context, R.string.games_round_start, new StringBuilder(), "  ", builder);
        builder.bold = true;
        builder.append(isRandomStart()? context.getString(R.string.games_random): context.getString(R.string.games_fixed));
        builder.append(LS);

        RecyclerUtils.appendLabel(context, R.string.games_brightness, new StringBuilder(), "  ", builder);
        builder.bold = true;
        builder.append(ln.getLabel(getBrightness()));
        builder.append(LS);

        RecyclerUtils.appendLabel(context, R.string.games_sensitivity, new StringBuilder(), "  ", builder);
        builder.bold = true;
        // each value is appended with a line break; the returned builder starts the next label
        RecyclerUtils.appendLabel(context, R.string.games_blinking, SettingLabels.appendLabel(sl, sensitivity, builder, LS), "  ", builder);
        builder.bold = true;
        RecyclerUtils.appendLabel(context, R.string.games_sound, SettingLabels.appendLabel(sl, blinking, builder, LS), "  ", builder);
        builder.bold = true;
        RecyclerUtils.appendLabel(context, R.string.games_proximity, SettingLabels.appendLabel(sl, sound, builder, LS), "  ", builder);
        builder.bold = true;

        // Proximity is the last row and gets no trailing line break.
        builder.append(SequenceViewHelper.getTypeLabel(context,getProximity()));
        builder.finish();
        return builder.text;
    }

    public String getStart() {
        return !TextUtils.isEmpty(start) ? start : "From app";
    }

    /**
     * Sums the distinct letters of each group, so a letter used in two groups counts twice. Groups
     * with 3 and 4 letters give 7.
     */
    public int getTotalUsedRocks() {
        int sum = 0;

        List<SequencePlusParametersGroup> groups = getGroupStep();
        for (SequencePlusParametersGroup group : groups) {
            sum += group.getGroupRocksNum();
        }
        return sum;
    }

    /**
     * True as soon as any group id is above zero; an empty layout, or one whose ids are all zero
     * or below, counts as not grouped.
     */
    public boolean isGroupParams() {

        List<SequencePlusParametersGroup> groups = getGroupStep();

        for (SequencePlusParametersGroup parametersGroup:groups) {
            if (parametersGroup.getGroupId() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isRandomStart() {
        return this.random_start;
    }

    /**
     * Stores Gson round-trip copies of the non-empty inputs, so later edits to the caller's lists
     * do not reach this object; a null or empty input leaves its field as it is. Setting
     * group_step here means a later getGroupStep skips the group_sequence conversion. Returns this
     * for chaining.
     */
    public SequencePlusParameters setGroupSequence(List<GroupSequencePlus> group_version,List<SequencePlusParametersGroup> group) {
        if (!CollectionUtils.isEmpty(group_version)) {
            this.group_sequence = JsonParser.parseList(GroupSequencePlus.class, JsonParser.gson.toJson(group_version));
        }
        if (!CollectionUtils.isEmpty(group)) {

            this.group_step = JsonParser.parseList(SequencePlusParametersGroup.class, JsonParser.gson.toJson(group));
        }
        return this;
    }

    @Override
    public String toString() {
        return "SequencePlusParameters{preset_id=" + this.preset_id + ", goal_type='" + this.goal_type + '\'' + ", goal_value=" + this.goal_value + ", start='" + this.start + '\'' + ", proximity='" + this.proximity + '\'' + ", brightness='" + this.brightness + '\'' + ", blinking='" + this.blinking + '\'' + ", sound='" + this.sound + '\'' + ", timeout='" + this.timeout + '\'' + ", delay='" + this.delay + '\'' + ", sensitivity='" + this.sensitivity + '\'' + ", random_start=" + this.random_start + ", scan_to_start=" + this.scan_to_start + ", groups=" + this.groups + ", group_sequence=" + this.group_sequence + ", group_step=" + this.group_step + '}';
    }

    @Override
    public SequencePlus getGameModel(String model) {
        // Start, proximity and brightness pass through their getters and so carry their defaults,
        // while blinking, sound, timeout, delay and sensitivity go through unchanged, even when
        // null.
        return new SequencePlus(this.goal_type, this.goal_value,
                this.goal_value, this.goal_value, this.goal_value,
                getStart(), getProximity(), getBrightness(),
                this.blinking, this.sound, this.timeout, this.delay, this.sensitivity, getRoundsSet(), getRestTime(), isRandomStart(),scan_to_start, model);
    }
}
