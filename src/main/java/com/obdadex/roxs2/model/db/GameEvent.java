/*
 * Records one game event as a LitePal row, stamped with the current time and with the id, display
 * name and version of the game held in App.instance.game. Every constructor runs through
 * GameEvent(int), so that game must be set before any event is built. For event_type 100 it reads
 * the running game's model, packs its settings and each group's device MACs into a per-game
 * parameters object, and stores that as JSON in value; the private helpers collect the MACs. The
 * other constructors add a device mac, a player uid or a caller-supplied JSON value, and
 * updateTsAndSave re-stamps and persists a row.
 */
package com.obdadex.roxs2.model.db;

import app.layout2.SequenceViewHelper;

import app.util.AppHelper;

import app.json.JsonParser;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.ballpassing.BallPassing;
import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControl;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlMacs;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.Competition;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.game.AbsGameEventValue;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.game.GroupMacs;
import com.obdadex.roxs2.model.indicator.Indicator;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgram;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlus;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.Memory;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.shooter.Shooter;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;
import com.obdadex.roxs2.model.shooter.ShooterMacs;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPractice;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * As a LitePalSupport subclass, its fields are what LitePal stores; save() writes the current
 * field values as a row.
 */
public class GameEvent extends LitePalSupport {
    /**
     * Epoch milliseconds, set to the current time at construction and replaced by updateTsAndSave.
     */
    public long ts;
    private int game_id;
    private String game_name;
    private String game_version;
    public String mac;
    public String player_uid;
    public int event_type;
    /**
     * JSON text: either the game's parameters (event_type 100, known game id) or a serialized
     * AbsGameEventValue; otherwise null.
     */
    public String value;
    private boolean expire;

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    /**
     * Builds one BodyControlMacs per game group, keeping balance and tap device MACs in separate
     * lists, in the order the group lists them.
     */
    private List<BodyControlMacs> getBodyControlMacs(Game game) {
        ArrayList<? extends GameGroup> gameGroups = game.getGameGroupsInGame();
        ArrayList<BodyControlMacs> list = new ArrayList<>();
        for (GameGroup gameGroup : gameGroups) {
            // Every group of the running game must be a BodyControlGameGroup, or this cast throws
            // ClassCastException.
            BodyControlGameGroup ggg = (BodyControlGameGroup) gameGroup;
            List<SubRoxs> balanceRoxs = ggg.balanceRoxsList;
            List<SubRoxs> tapRoxs = ggg.tapRoxsList;

            ArrayList<String> balanceMacs = new ArrayList<>();
            ArrayList<String> tapMacs = new ArrayList<>();
            for (SubRoxs item : balanceRoxs) {
                balanceMacs.add(item.mac);
            }
            for (SubRoxs item : tapRoxs) {
                tapMacs.add(item.mac);
            }

            // Argument order is group id, balance MACs, then tap MACs.
            BodyControlMacs bodyControlMacs = new BodyControlMacs(gameGroup.groupId, balanceMacs, tapMacs);
            list.add(bodyControlMacs);
        }
        return list;
    }

    /**
     * Generic form of the MAC collection: one GroupMacs per group, holding the MAC of each device
     * in subRoxsList in list order. A game with no groups yields an empty list.
     */
    private List<GroupMacs> getGroupMacs(Game game) {
        ArrayList<? extends GameGroup> gameGroups = game.getGameGroupsInGame();
        ArrayList<GroupMacs> list = new ArrayList<>();
        for (GameGroup gameGroup : gameGroups) {
            ArrayList<String> macList = new ArrayList<>();
            for (SubRoxs item : gameGroup.subRoxsList) {
                macList.add(item.mac);
            }
            GroupMacs groupMacs = new GroupMacs(gameGroup.groupId, macList);
            list.add(groupMacs);
        }

        return list;
    }

    /**
     * Like getBodyControlMacs, but splits each ShooterGameGroup into passer and goal devices.
     */
    private List<ShooterMacs> getShooterMacs(Game game) {
        ArrayList<? extends GameGroup> gameGroups = game.getGameGroupsInGame();
        ArrayList<ShooterMacs> list = new ArrayList<>();
        for (GameGroup gameGroup : gameGroups) {
            ShooterGameGroup ggg = (ShooterGameGroup) gameGroup;
            ArrayList<SubRoxs> passerRoxsArray = ggg.passerRoxs;
            ArrayList<SubRoxs> goalRoxsArray = ggg.goalRoxs;

            ArrayList<String> goalMacs = new ArrayList<>();
            ArrayList<String> passerMacs = new ArrayList<>();
            for (SubRoxs item : passerRoxsArray) {
                passerMacs.add(item.mac);
            }
            for (SubRoxs item : goalRoxsArray) {
                goalMacs.add(item.mac);
            }

            // The constructor takes goal MACs before passer MACs, the reverse of the order the
            // lists were filled; swapping them would mislabel the devices.
            ShooterMacs shooterMacs = new ShooterMacs(gameGroup.groupId, goalMacs, passerMacs);
            list.add(shooterMacs);
        }
        return list;
    }

    public GameEvent() {

    }

    /**
     * Omits game_id and expire, and prints value without quotes because it already holds JSON
     * text.
     */
    @Override
    public String toString() {
        return "GameEvent{" +
                "ts=" + ts +
                ", game_name='" + game_name + '\'' +
                ", game_version='" + game_version + '\'' +
                ", mac='" + mac + '\'' +
                ", player_uid='" + player_uid + '\'' +
                ", event_type=" + event_type +
                ", value=" + value +
                '}';
    }

    /**
     * ts is assigned before save() so the stored row carries the new time; on an already-saved
     * object LitePal updates that row rather than inserting a new one.
     */
    public void updateTsAndSave(long ts) {
        this.ts = ts;
        save();
    }

    public int getGameId() {
        return game_id;
    }

    public String getGameName() {
        return game_name;
    }

    public String getGameVersion() {
        return game_version;
    }

    /**
     * For event_type 100 the current game's parameters are also stored as JSON in value.
     * @param event_type
     */
    public GameEvent(int event_type) {
        this.event_type = event_type;
        ts = System.currentTimeMillis();
        App app = App.instance;
        // Reads the game being played; if it is null the next line throws NullPointerException, so
        // events can only be built while a game is set.
        Game game = app.game;
        game_id = game.getId();
        // Stores the text app.getString resolves for game.getName(), not the raw value getName()
        // returns.
        game_name = app.getString(game.getName());
        game_version = game.getGameVersion();

        // An event_type 100 whose game id has no case below leaves value null.
        if (event_type == 100) {
            switch (game.getId()) {
                case 45:
                    Competition competition = (Competition) game.getGameModel();
                    // The goal is minutes for a "duration" game and taps otherwise; e.g. type
                    // "duration", mins 5, taps 30 gives 5.
                    int goalValue = "duration".equals(competition.type) ? competition.mins : competition.taps;
                    // The raw (List) cast lets the typed group list be passed as a plain List; the
                    // group objects and their MACs are both serialized.
                    CompetitionParameters competitionParameters = new CompetitionParameters(game.getPresetId(), competition.type, goalValue, competition.proximity, competition.startCondition, competition.brightnessCondition, competition.blinkingCondition, competition.soundCondition, competition.timeout, competition.delay, competition.sensitivity, competition.deactivate_all, competition.multi_rox, competition.beats_all, competition.rounds_set, competition.rest_time, (List) game.getGameGroupsInGame(), getGroupMacs(game));
                    value = JsonParser.parser.toJson(competitionParameters);
                    break;
                case 48:
                case 52:
                    SequencePlus sequencePlus = (SequencePlus) game.getGameModel();
                    // SequenceViewHelper.selectByGoalType picks one of circle, taps, misses or
                    // mins according to type.
                    int goalValueSequencePlus = SequenceViewHelper.selectByGoalType(sequencePlus.type, sequencePlus.circle, sequencePlus.taps, sequencePlus.misses, sequencePlus.mins);
                    SequencePlusParameters sequencePlusParameters = new SequencePlusParameters(game.getPresetId(), sequencePlus.type, goalValueSequencePlus, sequencePlus.startCondition, sequencePlus.proximity, sequencePlus.brightnessCondition, sequencePlus.blinkingCondition, sequencePlus.soundCondition, sequencePlus.timeout,
                            sequencePlus.delay, sequencePlus.sensitivity, sequencePlus.rounds_set, sequencePlus.rest_time, sequencePlus.random_start, sequencePlus.scanToStart, (List) game.getGameGroupsInGame(), getGroupMacs(game));
                    value = JsonParser.parser.toJson(sequencePlusParameters);
                    break;
                case 35:
                    BodyControl bodyControl = (BodyControl) game.getGameModel();
                    String controlGoalType = bodyControl.type;
                    // "taps" picks taps, "time" picks mins, and any other type falls back to
                    // drops; e.g. type "time", mins 3 gives 3.
                    int goalValueBodyControl = "taps".equals(controlGoalType) ? bodyControl.taps : "time".equals(controlGoalType) ? bodyControl.mins : bodyControl.drops;
                    BodyControlParameters controlParameters = new BodyControlParameters(
                            game.getPresetId(), controlGoalType, goalValueBodyControl,
                            bodyControl.rounds_set, bodyControl.rest_time, bodyControl.startCondition,
                            bodyControl.brightnessCondition, bodyControl.blinkingCondition,
                            bodyControl.soundCondition, bodyControl.timeout, bodyControl.delay,
                            bodyControl.balanceLevel, bodyControl.tapSensitivity, bodyControl.proximity,
                            bodyControl.colors, getBodyControlMacs(game)
                    );
                    value = JsonParser.parser.toJson(controlParameters);
                    break;
                case 36:
                    BallPassing ballPassing = (BallPassing) game.getGameModel();
                    BallPassingParameters ballPassingParameters = new BallPassingParameters(game.getPresetId(), ballPassing.rounds, ballPassing.blinkingTime, ballPassing.brightnessCondition, ballPassing.colors, getGroupMacs(game));
                    value = JsonParser.parser.toJson(ballPassingParameters);
                    break;
                case 37:
                case 39:
                    Shooter shooter = (Shooter) game.getGameModel();
                    // Uses the shooter-specific MAC split, so each group of this game must be a
                    // ShooterGameGroup.
                    ShooterParameters shooterParameters = new ShooterParameters(game.getPresetId(), shooter.rounds, shooter.delay, shooter.timeout, shooter.brightnessCondition, shooter.colors, getShooterMacs(game));
                    value = JsonParser.parser.toJson(shooterParameters);
                    break;
                case 42:
                    TargetPractice targetPractice = (TargetPractice) game.getGameModel();
                    TargetPracticeParameters practiceParameters = new TargetPracticeParameters(
                            game.getPresetId(), targetPractice.time, targetPractice.rounds_set, targetPractice.rest_time,
                            targetPractice.startCondition, targetPractice.brightnessCondition, targetPractice.tapSensitivity,
                            targetPractice.soundCondition, targetPractice.blinkingCondition, targetPractice.proximity,
                            getGroupMacs(game));
                    value = JsonParser.parser.toJson(practiceParameters);
                    break;
                case 44:
                    OpenReact3 openReact3 = (OpenReact3) game.getGameModel();
                    String mode = openReact3.type;
                    int timeSeconds = openReact3.time;
                    String timeMisses = openReact3.timeMisses;
                    int tapGoal = openReact3.taps;
                    int misses = openReact3.misses;
                    // Unlike the other games, the goal here is a String built by
                    // AppHelper.formatGoalValue from the mode and all candidate goal fields.
                    String goalValueOpenReact3 = AppHelper.formatGoalValue(mode, timeSeconds, timeMisses, tapGoal, misses);
                    OpenReact3Parameters openReact3Parameters = new OpenReact3Parameters(
                            game.getPresetId(), mode, goalValueOpenReact3, openReact3.proximity, openReact3.startCondition,
                            openReact3.brightnessCondition, openReact3.blinkingCondition, openReact3.soundCondition,
                            openReact3.timeout, openReact3.delay, openReact3.sensitivity, openReact3.roxsNum,
                            openReact3.rounds_set, openReact3.rest_time, openReact3.roxRandomEnable,
                            openReact3.scanToStart, openReact3.colors, getGroupMacs(game));
                    value = JsonParser.parser.toJson(openReact3Parameters);
                    break;
                case 49:
                    Indicator indicator = (Indicator) game.getGameModel();
                    int goalValueIndicator = "duration".equals(indicator.type) ? indicator.mins : indicator.taps;
                    IndicatorParameters indicatorParameters = new IndicatorParameters(game.getPresetId(), indicator.type, goalValueIndicator, indicator.proximity, indicator.startCondition, indicator.brightnessCondition, indicator.blinkingCondition, indicator.soundCondition, indicator.timeout, indicator.delay, indicator.sensitivity, indicator.rounds_set, indicator.rest_time, indicator.scanToStart, indicator.colors, indicator.colors2, getGroupMacs(game));
                    value = JsonParser.parser.toJson(indicatorParameters);
                    break;
                case 47:
                    LedProgram ledProgram = (LedProgram) game.getGameModel();
                    // This game calls its duration goal "time", not "duration": "time" selects
                    // mins, anything else selects taps.
                    int goalValueLedProgram = "time".equals(ledProgram.type) ? ledProgram.mins : ledProgram.taps;
                    LedProgramParameters ledProgramParameters = new LedProgramParameters(game.getPresetId(), ledProgram.type, goalValueLedProgram, ledProgram.proximity, ledProgram.startCondition, ledProgram.brightnessCondition, ledProgram.blinkingCondition, ledProgram.timeout, ledProgram.delay, ledProgram.sensitivity,
                            ledProgram.distractionSound, ledProgram.deactivateAll, ledProgram.rounds_set, ledProgram.rest_time, ledProgram.scanToStart, (List) game.getGameGroupsInGame(), getGroupMacs(game));
                    value = JsonParser.parser.toJson(ledProgramParameters);
                    break;
                case 50:
                    Memory memory = (Memory) game.getGameModel();
                    MemoryParameters memoryParameters = new MemoryParameters(game.getPresetId(), memory.start, memory.sensitivity, memory.proximity, memory.timeout, memory.brightness, memory.sound, memory.level_from, memory.cycles, memory.trials, memory.reverse_tap, memory.rounds_set, memory.rest_time, memory.colors, getGroupMacs(game));
                    value = JsonParser.parser.toJson(memoryParameters);
                    break;
                case 46:
                    LightsOutPlus lightsOutPlus = (LightsOutPlus) game.getGameModel();
                    LightsOutPlusParameters lightsOutPlusParameters = new LightsOutPlusParameters(game.getPresetId(), lightsOutPlus.rounds, lightsOutPlus.rounds_set, lightsOutPlus.rest_time, lightsOutPlus.proximity, lightsOutPlus.startCondition, lightsOutPlus.brightnessCondition, lightsOutPlus.sensitivity, lightsOutPlus.scanToStart, getGroupMacs(game));
                    value = JsonParser.parser.toJson(lightsOutPlusParameters);
                    break;
            }
        }
    }

    /**
     * The timestamp and game fields are filled by this(event_type) before mac is set.
     */
    public GameEvent(int event_type, String mac) {
        this(event_type);
        this.mac = mac;
    }

    public GameEvent(int event_type, String mac, String player_uid) {
        this(event_type, mac);
        this.player_uid = player_uid;
    }

    public GameEvent(int event_type, AbsGameEventValue value) {
        this(event_type);
        // Assigned after this(event_type), so for event_type 100 this JSON replaces the game
        // parameters written there.
        this.value = JsonParser.parser.toJson(value);
    }

    public GameEvent(int event_type, String mac, AbsGameEventValue value) {
        this(event_type, mac);
        // Same overwrite rule as above: the supplied value replaces any parameters JSON.
        this.value = JsonParser.parser.toJson(value);
    }

    public GameEvent(int event_type, String mac, String player_uid, AbsGameEventValue value) {
        this(event_type, mac, player_uid);
        // Chains through the mac and player_uid constructors, then overwrites value last.
        this.value = JsonParser.parser.toJson(value);
    }
}
