/*
 * Holds the live state of one drill inside a session: the sets it will play, the rest timer before
 * the next drill, and a cached goal text. The constructor builds one SessionSubSet per set from
 * SessionInfo. info.game_type decides whether each parameter getter reads a lazily built
 * AbstractPreset or a lazily built VideoItem. info.game_id picks which parameter type
 * getGoalValue, getGameModel and getGameProgress use. goalNumber and isGoalTypeMins are only
 * filled as a side effect of getGoalValue, so getCurrentProgressText calls it before reading them.
 */
package com.obdadex.roxs2.model.session;

import app.task2.StringBuilderHelper;

import app.recycler.RecyclerUtils;

import app.brightness.GameRegistry;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroupPlayer;
import com.obdadex.roxs2.model.competition.CompetitionRound;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.game.GameModel;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusRound;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.remote.RemoteParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.shooter.ShooterGameGroup;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;
import com.obdadex.roxs2.model.video.VideoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.color.ColorResolver;

import app.util.AppHelper;

import app.layout2.SequenceViewHelper;

import logging.CodeLogger;

import app.units.LengthConverter;

import app.util3.TimeFormats;
import app.util3.SpanTextBuilder;

public class SessionSubGame implements Serializable {

    private static final long serialVersionUID = -4801637858928091664L;

    /**
     * Fixed for the object's life. The parameter getters, the lazy caches and the game-id switches
     * all read its game_id, game_type, preset and timing fields.
     */
    private final SessionInfo           info;
    /** Multi-player. */
    private final CollectionSessionMulti multi_player;

    /** Sub-sets. */
    public List<SessionSubSet> subSets;

    /** Progress of the rest between sub-games, in percent. */
    public int                 restProgress;
    /** Start time for rest between sub-games, or zero when not started. */
    public long                restStartTime;

    /**
     * Numeric goal (rounds, counts or seconds, depending on the game) that getGoalValue writes on
     * its first computation. It stays zero until then.
     */
    public int     goalNumber;
    /**
     * Marks a time-based goal so progress text is formatted as minutes and seconds. Several
     * branches of getGoalValue only ever set it to true, while the OpenReact3 and SequencePlus
     * branches assign it from the goal type.
     */
    public boolean isGoalTypeMins;

    /**
     * Lazy cache built by getAbstractPreset. It reads game id and preset from info on every call
     * rather than copying them.
     */
    private AbstractPreset mAbstractPreset;

    /**
     * Lazy cache built by getVideoItem. It copies game id, rock count and preset from info once,
     * so later changes to those info fields are not seen by it.
     */
    private VideoItem mVideoItem;

    public boolean expandSets;
    public boolean expandGraphic;
    public boolean previewPresetVideo;
    /**
     * Cached goal text; an empty string means "not yet computed" and makes getGoalValue run its
     * switch again.
     */
    public String  goalValue     = "";
    public boolean gameStart;


    /**
     * Builds info.sets sub-sets, giving every set except the last the session rest time and the
     * last one -1. For example, sets = 3 and rest_time = 30 gives 30, 30, -1. A zero or negative
     * set count leaves subSets empty.
     */
    public SessionSubGame(SessionInfo info, String path, CollectionSessionMulti multi_player) {

        this.info = info;
        this.multi_player = multi_player;

        subSets = new ArrayList<>();

        for (int i = 0; i < info.sets; i++) {
            int rest_time = info.rest_time;
            if (i == info.sets - 1) {
                rest_time = -1;
            }
            // With no base path, sets are created without audio. Otherwise each set's playing and
            // rest audio names are joined onto the path.
            if (TextUtils.isEmpty(path)) {
                subSets.add(new SessionSubSet(rest_time));
            } else {
                String playing_audio = info.getPlayingAudio(i);
                // Empty audio names are normalised to null so SessionSubSet receives either a full
                // path or null, never an empty string.
                if (TextUtils.isEmpty(playing_audio)) {
                    playing_audio = null;
                } else {
                    playing_audio = RecyclerUtils.concat(path, playing_audio);
                }
                String rest_audio = info.getRestAudio(i);
                if (TextUtils.isEmpty(rest_audio)) {
                    rest_audio = null;
                } else {
                    rest_audio = RecyclerUtils.concat(path, rest_audio);
                }
                subSets.add(new SessionSubSet(rest_time, playing_audio, rest_audio));
            }
        }
    }

    public SessionInfo getInfo() {
        return info;
    }

    /**
     * Truncating integer percent, e.g. 3 of 4 gives 75 and 2 of 3 gives 66. The result is not
     * capped, so 6 of 4 gives 150. A zero total makes the double division yield infinity or NaN,
     * which the cast turns into Integer.MAX_VALUE for a positive value and 0 for a zero value.
     */
    private int calculatePercentage(int value, int total) {
        double progress = (double) value / total * 100;
        return (int) progress;
    }

    /**
     * Walks every set and every group in order and keeps the last non-null group, so the most
     * recently filled slot wins. It returns null when no set holds any group, which every progress
     * branch checks before casting.
     */
    public GameGroup getLastGameGroup() {
        GameGroup result = null;
        for (SessionSubSet subSet : subSets) {
            for (GameGroup game : subSet.gameGroups) {
                if (game != null) {
                    result = game;
                }
            }
        }
        return result;
    }

    /**
     * Converts a percent into the matching part of the goal. For a progress of 50, percent is 0.5
     * and is scaled against goalNumber. The result is shown as minutes and seconds for time goals,
     * otherwise as a plain number.
     */
    public String getCurrentProgressText(Context context, int progress) {

        // fills goalNumber and isGoalTypeMins
        getGoalValue(context);

        int    percentage = progress;
        double percent = percentage / 100.0d;
        int    progressInt = (int) LengthConverter.scale(goalNumber, percent, 0);

        return isGoalTypeMins ? TimeFormats.formatMinutesSeconds(progressInt) : String.valueOf(progressInt);
    }

    /**
     * Computes the goal text once and caches it in goalValue, setting goalNumber and
     * isGoalTypeMins on the way. Later calls return the cache without touching those fields. A
     * game id with no case leaves goalValue empty, so the switch is retried on each call and an
     * empty string is returned.
     */
    public String getGoalValue(Context context) {

        if (TextUtils.isEmpty(goalValue)) {
            switch (info.game_id) {
                case 38:
                case 46:
                    // Game ids 38/46, 37/39 and 36 all express the goal as a round count with the
                    // rounds label.
                    LightsOutPlusParameters lightsPlus = getLightsOutPlusParameters();
                    goalNumber = lightsPlus.rounds;
                    goalValue = StringBuilderHelper.appendUnit(
                            goalNumber, " ", context.getString(R.string.rounds));
                    break;
                case 37:
                case 39:
                    ShooterParameters shooterParameters = getShooterParameters();
                    goalNumber = shooterParameters.rounds;
                    goalValue = StringBuilderHelper.appendUnit(
                            goalNumber, " ", context.getString(R.string.rounds));
                    break;
                case 36:
                    BallPassingParameters mBallPassingParameters = getBallPassingParameters();
                    goalNumber = mBallPassingParameters.rounds;
                    goalValue = StringBuilderHelper.appendUnit(
                            goalNumber, " ", context.getString(R.string.rounds));
                    break;
                case 35:
                    BodyControlParameters bodyParameters = getBodyControlParameters();
                    // For this game id, "taps" and "drops" goals are counts; any other goal type
                    // is treated as a duration and formatted as minutes and seconds.
                    String goal_type = bodyParameters.goal_type;
                    goalNumber = bodyParameters.goal_value;
                    if ("taps".equals(goal_type)) {
                        goalValue = StringBuilderHelper.appendUnit(bodyParameters.goal_value, " ", context.getString(R.string.taps));
                    } else if ("drops".equals(goal_type)) {
                        goalValue = StringBuilderHelper.appendUnit(bodyParameters.goal_value, " ", context.getString(R.string.drops));
                    } else {
                        goalValue = CodeLogger.joinText(
                                TimeFormats.formatMinutesSeconds(bodyParameters.goal_value), " ", context.getString(R.string.mins));
                        isGoalTypeMins = true;
                    }
                    break;
                case 34:
                case 44:
                    OpenReact3Parameters openReact3Parameters = getOpenReact3Parameters();
                    // The goal value here is a string, so only its first number is kept for
                    // goalNumber. The display text and the time flag come from helpers that read
                    // the same parameters.
                    goalNumber = AppHelper.parseFirstNumber(openReact3Parameters.goal_value);
                    String result1 = AppHelper.formatParametersGoal(openReact3Parameters, context);
                    goalValue = result1;
                    isGoalTypeMins = AppHelper.isTimeGoalType(openReact3Parameters.goal_type);
                    break;
                case 42:
                    TargetPracticeParameters targetPracticeParameters = getTargetPracticeParameters();
                    // This game's goal is always its time, so it is always a time goal.
                    goalNumber = targetPracticeParameters.time;
                    goalValue = CodeLogger.joinText(
                            TimeFormats.formatMinutesSeconds(goalNumber), " ", context.getString(R.string.mins));
                    isGoalTypeMins = true;
                    break;
                case 45:
                    CompetitionParameters competitionParameters = getCompetitionParameters();
                    goal_type = competitionParameters.goal_type;
                    goalNumber = competitionParameters.goal_value;
                    // A "cycles" goal is shown with the taps label; every other goal type is shown
                    // as a duration.
                    if ("cycles".equals(goal_type)) {
                        goalValue = StringBuilderHelper.appendUnit(competitionParameters.goal_value, " ", context.getString(R.string.taps));
                    } else {
                        goalValue = CodeLogger.joinText(
                                TimeFormats.formatMinutesSeconds(competitionParameters.goal_value), " ", context.getString(R.string.mins));
                        isGoalTypeMins = true;
                    }
                    break;
                case 43:
                case 48:
                case 52:
                    SequencePlusParameters sequencePlusParameters = getSequencePlusParameters();
                    goalNumber = sequencePlusParameters.goal_value;
                    goalValue = SequenceViewHelper.describeGoalParameters(sequencePlusParameters, context);
                    goal_type = sequencePlusParameters.goal_type;
                    // Only "circle", "taps" and "misses" count as non-time goals; any other goal
                    // type, including null, sets the time flag.
                    isGoalTypeMins = (!"circle".equals(goal_type) && !"taps".equals(goal_type)
                            && !"misses".equals(goal_type));
                    break;
                case 47:
                    LedProgramParameters ledParameters = getLedProgramParameters();
                    goal_type = ledParameters.goal_type;
                    goalNumber = ledParameters.goal_value;
                    // "taps", "rights" and "wrongs" are counts with their own labels; anything
                    // else falls through to a duration.
                    if ("taps".equals(goal_type)) {
                        goalValue = StringBuilderHelper.appendUnit(ledParameters.goal_value, " ", context.getString(R.string.taps));
                    } else if ("rights".equals(goal_type)) {
                        goalValue = StringBuilderHelper.appendUnit(ledParameters.goal_value, " ", context.getString(R.string.rights));
                    } else if ("wrongs".equals(goal_type)) {
                        goalValue = StringBuilderHelper.appendUnit(ledParameters.goal_value, " ", context.getString(R.string.wrongs));
                    } else {
                        goalValue = CodeLogger.joinText(
                                TimeFormats.formatMinutesSeconds(ledParameters.goal_value), " ", context.getString(R.string.mins));
                        isGoalTypeMins = true;
                    }
                    break;
                case 49:
                    IndicatorParameters indicatorParameters = getIndicatorParameters();
                    goal_type = indicatorParameters.goal_type;
                    goalNumber = indicatorParameters.goal_value;
                    // As with the competition case, "cycles" uses the taps label and anything else
                    // is a duration.
                    if ("cycles".equals(goal_type)) {
                        goalValue = StringBuilderHelper.appendUnit(indicatorParameters.goal_value, " ", context.getString(R.string.taps));
                    } else {
                        goalValue = CodeLogger.joinText(
                                TimeFormats.formatMinutesSeconds(indicatorParameters.goal_value), " ", context.getString(R.string.mins));
                        isGoalTypeMins = true;
                    }
                    break;
            }
        }

        return goalValue;
    }

    /**
     * Builds a styled line from the goal label resource followed by the cached goal text. The
     * colour is assigned before build() so it applies to the built result.
     */
    public SpannableStringBuilder getGoal(Context context) {
        String goalValue = getGoalValue(context);
        SpanTextBuilder builder = new SpanTextBuilder();
        RecyclerUtils.appendResourceText(context, R.string.goal, new StringBuilder(), " ", builder);
        builder.append(goalValue);
        builder.color = ColorResolver.resolveColor(context, R.color.white40);
        builder.build();
        return builder.result;
    }

    /**
     * Like the getters below, this reads from the preset source when game_type is 1 and from the
     * video item for any other game_type.
     */
    public SequencePlusParameters getSequencePlusParameters() {
        SequencePlusParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getSequencePlusParameters();
        } else {
            params = getVideoItem().getSequencePlusParameters();
        }
        return params;
    }

    public LedProgramParameters getLedProgramParameters() {
        LedProgramParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getLedProgramParameters();
        } else {
            params = getVideoItem().getLedProgramParameters();
        }
        return params;
    }

    /**
     * True only for game id 45, the same id that getGoalValue and getGameProgress route to
     * competition parameters.
     */
    public boolean isBeatMe() {
        return info.game_id == 45;
    }
    
    public OpenReact3Parameters getOpenReact3Parameters() {
        OpenReact3Parameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getOpenReact3Parameters();
        } else {
            params = getVideoItem().getOpenReact3Parameters();
        }
        return params;
    }

    public ShooterParameters getShooterParameters() {
        ShooterParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getShooterParameters();
        } else {
            params = getVideoItem().getShooterParameters();
        }
        return params;
    }

    public LightsOutPlusParameters getLightsOutPlusParameters() {
        LightsOutPlusParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getLightsOutPlusParameters();
        } else {
            params = getVideoItem().getLightsOutPlusParameters();
        }
        return params;
    }

    /**
     * Maps the game id to its parameter family and asks it for a GameModel titled with info.title.
     * Game id 40 is handled only here, and any id without a case returns null.
     */
    public GameModel getGameModel() {
        GameModel gameModel = null;
        switch (info.game_id) {
            case 35:
                gameModel = getBodyControlParameters().getGameModel(getPresetTitle());
                break;
            case 36:
                gameModel = getBallPassingParameters().getGameModel(getPresetTitle());
                break;
            case 37:
            case 39:
                gameModel = getShooterParameters().getGameModel(getPresetTitle());
                break;
            case 34:
            case 44:
                gameModel = getOpenReact3Parameters().getGameModel(getPresetTitle());
                break;
            case 38:
            case 46:
                gameModel = getLightsOutPlusParameters().getGameModel(getPresetTitle());
                break;
            case 42:
                gameModel = getTargetPracticeParameters().getGameModel(getPresetTitle());
                break;
            case 45:
                gameModel = getCompetitionParameters().getGameModel(getPresetTitle());
                break;
            case 43:
            case 48:
            case 52:
                gameModel = getSequencePlusParameters().getGameModel(getPresetTitle());
                break;
            case 47:
                gameModel = getLedProgramParameters().getGameModel(getPresetTitle());
                break;
            case 40:
                gameModel = getRemoteParameters().getGameModel(getPresetTitle());
                break;
            case 49:
                gameModel = getIndicatorParameters().getGameModel(getPresetTitle());
                break;
        }
        return gameModel;
    }

    private String getPresetTitle() {
        return info.title;
    }

    public IndicatorParameters getIndicatorParameters() {
        IndicatorParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getIndicatorParameters();
        } else {
            params = getVideoItem().getIndicatorParameters();
        }
        return params;
    }

    public TargetPracticeParameters getTargetPracticeParameters() {
        TargetPracticeParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getTargetPracticeParameters();
        } else {
            params = getVideoItem().getTargetPracticeParameters();
        }
        return params;
    }

    public RemoteParameters getRemoteParameters() {
        RemoteParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getRemoteParameters();
        } else {
            params = getVideoItem().getRemoteParameters();
        }
        return params;
    }

    public BodyControlParameters getBodyControlParameters() {
        BodyControlParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getBodyControlParameters();
        } else {
            params = getVideoItem().getBodyControlParameters();
        }
        return params;
    }

    public BallPassingParameters getBallPassingParameters() {
        BallPassingParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getBallPassingParameters();
        } else {
            params = getVideoItem().getBallPassingParameters();
        }
        return params;
    }

    /**
     * The base parameters come from the preset or the video item. In a multi-player session, the
     * first group's players are then recoloured in order with the session's players' colours.
     */
    public CompetitionParameters getCompetitionParameters() {
        CompetitionParameters params;
        if (isPresetDrill()) {
            params = getAbstractPreset().getCompetitionParameters();
        } else {
            params = getVideoItem().getCompetitionParameters();
        }
        if (multi_player != null) {
            // The two lists are walked in step and stop at the shorter one, so extra players on
            // either side keep their colours. This code reads only the first entry of
            // group_player.
            Iterator<CollectionSessionMultiColors> playersIterator =
                multi_player.players_colors.iterator();
            Iterator<CompetitionParametersGroupPlayer> groupPlayerIterator =
                params.group_player.get(0).players.iterator();
            while (playersIterator.hasNext() && groupPlayerIterator.hasNext()) {
                CollectionSessionMultiColors players = playersIterator.next();
                CompetitionParametersGroupPlayer groupPlayer = groupPlayerIterator.next();
                // Colours are replaced only when both sides have the same number of colours. For
                // example, 3 session colours replace 3 configured ones, while 2 against 3 leaves
                // the configured set untouched.
                if (players.getColorsLower().size() == groupPlayer.getColors().size()) {
                    groupPlayer.setColors(players.getColorsLower());
                }
            }
        }
        return params;
    }

    /**
     * Creates the preset view once and reuses it. The anonymous subclass captures this sub-game
     * and reads game id and preset from info on every call, so it always reflects the current info
     * fields.
     */
    private AbstractPreset getAbstractPreset() {
        if (mAbstractPreset == null) {
            mAbstractPreset = new AbstractPreset() {

                private static final long serialVersionUID = -8835206665607011650L;

                @Override
                public int getGameId() {
                    return SessionSubGame.extractInfo(SessionSubGame.this).game_id;
                }

                @Override
                public String getPreset() {
                    return SessionSubGame.extractInfo(SessionSubGame.this).preset;
                }
            };
        }

        return mAbstractPreset;
    }

    /**
     * Static accessor the anonymous preset uses to reach the enclosing sub-game's info.
     */
    public static SessionInfo extractInfo(SessionSubGame subGame) {
        return subGame.info;
    }

    /**
     * Builds the video item on first use, copying game id, rock count and preset from info. Later
     * edits to those info fields do not reach the cached item.
     */
    private VideoItem getVideoItem() {
        if (mVideoItem == null) {
            VideoItem item = new VideoItem();
            mVideoItem = item;
            item.game_id = info.game_id;
            item.rocks_num = info.rocks_num;
            item.preset = info.preset;
        }
        return mVideoItem;
    }

    /**
     * Starts from the registered game's minimum device count. Game ids 43, 48, 52 and 47 replace
     * it with the rock count of their first group, which may be lower. For other games, video
     * drills take the larger of the two values. For example, a requirement of 2 and a video rock
     * count of 4 gives 4.
     */
    public int getMinDeviceCount() {
        Game game = newGame();
        int roxQnt = game.getGameRequirements().getMinDeviceCount();

        switch (info.game_id) {
            case 43:
            case 48:
            case 52:
                SequencePlusParameters parameters = getSequencePlusParameters();
                roxQnt = parameters.getFirstGroupRoxNum();
                break;
            case 47:
                LedProgramParameters params = getLedProgramParameters();
                roxQnt = params.getFirstGroupRoxNum();
                break;
            default:
                if (isVideoDrill()) {
                    int videoSessionRoxQnt = info.getVideoRoxNum();
                    roxQnt = videoSessionRoxQnt > roxQnt ? videoSessionRoxQnt : roxQnt;
                }
                break;
        }
        return roxQnt;
    }

    /**
     * Looks the game up by info.game_id each time rather than caching it.
     */
    public Game newGame() {
        return GameRegistry.findGame(info.game_id);
    }

    public boolean isVideoDrill() {
        return info.game_type == 2;
    }

    public boolean isPresetDrill() {
        return info.game_type == 1;
    }

    /**
     * Once restProgress reaches 100 it stays pinned there until resetRestProgress. Otherwise it is
     * recomputed from the elapsed whole seconds against rest_between_drills. For example, 15 s of
     * a 60 s rest gives 25. A restStartTime of zero means the rest has not started and gives 0.
     */
    public int getRestProgress() {
        if (restProgress >= 100) {
            return 100;
        }

        if (restStartTime > 0) {
            int progress = getTimeByStartTime(restStartTime);
            int sec = info.rest_between_drills;
            // The stored value is not capped at 100, so an overrun such as 90 s of a 60 s rest
            // stores 150. The next call then returns 100.
            restProgress = (int) (progress / (sec * 1.0) * 100);
        } else {
            restProgress = 0;
        }

        return restProgress;
    }

    /**
     * Whole seconds since a millisecond timestamp, truncated: a start 5 500 ms ago gives 5. A zero
     * or negative start gives 0.
     */
    private int getTimeByStartTime(long start) {
        int result = 0;
        if (start > 0) {
            long now = System.currentTimeMillis();
            long difference = now - start;
            result = (int) (difference / 1000);
        }

        return result;
    }

    /**
     * Clears both fields so the next getRestProgress reports 0 until a new start time is set.
     */
    public void resetRestProgress() {
        restProgress = 0;
        restStartTime = 0;
    }

    /**
     * Returns the percent of the goal reached by the most recent game group, cast to the group
     * type that matches the game id. Unknown ids, game id 40 and a missing group give 0. Values
     * are not capped at 100.
     */
    public int getGameProgress() {
        int progress = 0;
        switch (info.game_id) {
            case 34:
            case 44:
                OpenReact3Parameters openReactParams = getOpenReact3Parameters();
                OpenReact3GameGroup openReactGroup = (OpenReact3GameGroup) getLastGameGroup();
                if (openReactGroup != null) {
                    String goalType = openReactParams.goal_type;
                    // The goal value is parsed from its first number. Time-based goals compare
                    // elapsed seconds since the group's start with it.
                    int value = AppHelper.parseFirstNumber(openReactParams.goal_value);
                    // A switch on a String throws a NullPointerException when goalType is null.
                    // Unknown goal types fall to the default branch and are measured by elapsed
                    // time.
                    switch (goalType) {
                        case "misses":
                            progress = calculatePercentage(openReactGroup.getMisses(), value);
                            break;
                        case "cycles":
                            progress = calculatePercentage(openReactGroup.tapsCount, value);
                            break;
                        case "time/misses":
                        case "duration":
                        default:
                            progress = calculatePercentage(getTimeByStartTime(openReactGroup.startTime), value);
                            break;
                    }
                }
                break;
            case 37:
            case 39:
                ShooterParameters shooterParameters = getShooterParameters();
                ShooterGameGroup shooterGameGroup = (ShooterGameGroup) getLastGameGroup();
                if (shooterGameGroup != null) {
                    // Rounds played against configured rounds, e.g. 3 of 5 gives 60.
                    progress = calculatePercentage(shooterGameGroup.roundCount, shooterParameters.rounds);
                }
                break;
            case 38:
            case 46:
                int roundsNumber = 0;
                LightsOutPlusParameters lightsOutPlusParameters = getLightsOutPlusParameters();
                LightsOutPlusGameGroup lightsOutPlusGameGroup = (LightsOutPlusGameGroup) getLastGameGroup();
                if (lightsOutPlusGameGroup != null) {
                    List<LightsOutPlusRound> rounds = lightsOutPlusGameGroup.rounds;
                    // Progress counts end cycles summed over every round of the group, not the
                    // number of rounds. For example, rounds ending at cycles 2 and 3 against a
                    // goal of 10 give 50.
                    for (LightsOutPlusRound round : rounds) {
                        roundsNumber += round.getEndCycleNum();
                    }
                    progress = calculatePercentage(roundsNumber, lightsOutPlusParameters.rounds);
                }
                break;
            case 36:
                BallPassingParameters ballPassingParameters = getBallPassingParameters();
                BallPassingGameGroup ballPassingGameGroup = (BallPassingGameGroup) getLastGameGroup();
                if (ballPassingGameGroup != null) {
                    progress = calculatePercentage(ballPassingGameGroup.roundCount, ballPassingParameters.rounds);
                }
                break;
            case 35:
                BodyControlParameters bodyControlParameters = getBodyControlParameters();
                BodyControlGameGroup bodyControlGameGroup = (BodyControlGameGroup) getLastGameGroup();
                if (bodyControlGameGroup != null) {
                    String goalType = bodyControlParameters.goal_type;
                    if ("taps".equals(goalType)) {
                        progress = calculatePercentage(bodyControlGameGroup.tapsCount, bodyControlParameters.goal_value);
                    } else if ("drops".equals(goalType)) {
                        progress = calculatePercentage(bodyControlGameGroup.dropCount, bodyControlParameters.goal_value);
                    } else {
                        progress = calculatePercentage(getTimeByStartTime(bodyControlGameGroup.startTime), bodyControlParameters.goal_value);
                    }
                }
                break;
            case 45:
                CompetitionParameters competitionParameters = getCompetitionParameters();
                CompetitionGameGroup competitionGameGroup = (CompetitionGameGroup) getLastGameGroup();
                if (competitionGameGroup != null) {
                    String goalType = competitionParameters.goal_type;
                    if ("cycles".equals(goalType)) {
                        // A "cycles" goal uses the highest tap count of the last round, or 0 when
                        // there is no round yet.
                        CompetitionRound competitionRound = competitionGameGroup.getLastRound();
                        progress = calculatePercentage(competitionRound != null ? competitionRound.getMaxTaps() : 0, competitionParameters.goal_value);
                    } else {
                        progress = calculatePercentage(getTimeByStartTime(competitionGameGroup.startTime), competitionParameters.goal_value);
                    }
                }
                break;
            case 42:
                TargetPracticeParameters targetPracticeParameters = getTargetPracticeParameters();
                TargetPracticeGameGroup targetPracticeGameGroup = (TargetPracticeGameGroup) getLastGameGroup();
                if (targetPracticeGameGroup != null) {
                    // This game is always measured by elapsed seconds against its configured time.
                    progress = calculatePercentage(getTimeByStartTime(targetPracticeGameGroup.startTime), targetPracticeParameters.time);
                }
                break;
            case 43:
            case 48:
            case 52:
                SequencePlusParameters sequencePlusParameters = getSequencePlusParameters();
                SequencePlusGameGroup sequencePlusGameGroup = (SequencePlusGameGroup) getLastGameGroup();
                if (sequencePlusGameGroup != null) {
                    String goalType = sequencePlusParameters.goal_type;
                    if ("circle".equals(goalType)) {
                        progress = calculatePercentage(sequencePlusGameGroup.cycle, sequencePlusParameters.goal_value);
                    } else if ("taps".equals(goalType)) {
                        progress = calculatePercentage(sequencePlusGameGroup.tapsCount, sequencePlusParameters.goal_value);
                    } else if ("misses".equals(goalType)) {
                        progress = calculatePercentage(sequencePlusGameGroup.getMisses(), sequencePlusParameters.goal_value);
                    } else {
                        progress = calculatePercentage(getTimeByStartTime(sequencePlusGameGroup.startTime), sequencePlusParameters.goal_value);
                    }
                }
                break;
            case 47:
                LedProgramParameters ledProgramParameters = getLedProgramParameters();
                LedProgramGameGroup ledProgramGameGroup = (LedProgramGameGroup) getLastGameGroup();
                if (ledProgramGameGroup != null) {
                    String goalType = ledProgramParameters.goal_type;
                    if ("taps".equals(goalType)) {
                        // A "taps" goal counts right and wrong taps together. For example, 4 right
                        // and 2 wrong against a goal of 12 give 50.
                        progress = calculatePercentage(ledProgramGameGroup.getRightTapsCount() + ledProgramGameGroup.getWrongTapsCount(), ledProgramParameters.goal_value);
                    } else if ("rights".equals(goalType)) {
                        progress = calculatePercentage(ledProgramGameGroup.getRightTapsCount(), ledProgramParameters.goal_value);
                    } else if ("wrongs".equals(goalType)) {
                        progress = calculatePercentage(ledProgramGameGroup.getWrongTapsCount(), ledProgramParameters.goal_value);
                    } else {
                        progress = calculatePercentage(getTimeByStartTime(ledProgramGameGroup.startTime), ledProgramParameters.goal_value);
                    }
                }
                break;
            case 49:
                IndicatorParameters indicatorParameters = getIndicatorParameters();
                IndicatorGameGroup indicatorGameGroup = (IndicatorGameGroup) getLastGameGroup();
                if (indicatorGameGroup != null) {
                    if ("cycles".equals(indicatorParameters.goal_type)) {
                        progress = calculatePercentage(indicatorGameGroup.tapsCount, indicatorParameters.goal_value);
                    } else {
                        progress = calculatePercentage(getTimeByStartTime(indicatorGameGroup.startTime), indicatorParameters.goal_value);
                    }
                }
                break;
        }
        return progress;
    }

    /**
     * True only for the listed game ids. Ids 36, 37, 39, 40 and 42, and any others, report no
     * chart.
     */
    public boolean haveChart() {
        boolean have = false;
        switch (info.game_id) {
            case 34:
            case 35:
            case 38:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 52:
                have = true;
                break;
        }

        return have;
    }
}
