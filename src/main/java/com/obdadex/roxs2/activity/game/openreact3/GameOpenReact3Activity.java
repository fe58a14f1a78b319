/*
 * Runs a reaction drill for groups of sensor devices. Each started group lights one randomly
 * chosen online device with a random configured color and sound, then waits for a tap or proximity
 * detection, which logs a reaction time, or for a TimeoutTask, which logs a miss. A NextGroupTask
 * then lights another device after the configured delay. initData copies the game model into
 * fields and resets each group, and readyToComplete starts groups by the start condition or waits
 * for an RFID scan. All delayed tasks share mHandler, and each group's sendEventTS and isWaitTap
 * tie a timeout to its own command. endRound saves a result, then starts a rest countdown or stops
 * the game, while GroupAdapter renders groups and starts their timers while binding.
 */
package com.obdadex.roxs2.activity.game.openreact3;

import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.SizeUtils;
import org.greenrobot.eventbus.EventBus;
import app.task2.SwitchRunnable;

import app.recycler.RecyclerUtils;

import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;
import app.log.Logger3;

import app.settings.LevelTable;
import app.settings.PatternCodes;
import app.settings.TapSensitivityPresets;
import app.settings.ToneCodes;

import app.callback2.ListenForAckCallback;
import app.callback2.CommandCallback;
import app.callback2.BleWriteCallback;
import app.callback2.DelayedTask;

import app.ble.BleUuids;

import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.LedSymbolPacket;
import app.mivoro.ScenePacket;
import app.mivoro.VolumePacket;

import app.listeners.ActionClickListener;
import app.listeners.SecondaryCommandRouter;

import app.util.AppHelper;
import app.util2.AppUtils;
import app.util3.AppConstants;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;
import app.layout2.SequenceViewHelper;
import app.icon.ImageResolver;
import app.icon.SymbolCodes;

import app.chart.ChartStyleUtils;
import app.signal.SignalParser;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.ActionDispatcher;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.CountdownEndListener;
import com.obdadex.roxs2.activity.game.lightsoutplus.CountdownFinishListener;
import com.obdadex.roxs2.activity.game.lightsoutplus.ItemTickListener;
import com.obdadex.roxs2.activity.game.lightsoutplus.MultiCallback;
import com.obdadex.roxs2.activity.game.memory.MemoryCountdownFinishListener;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.OnItemChange;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventLedMp3;
import com.obdadex.roxs2.model.game.GameEventOpenReact3Result;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3ReactionTime;
import com.obdadex.roxs2.model.openreact3.OpenReact3Round;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.view.CountdownView;
import com.obdadex.roxs2.view.chart.MyScatterChart;
import com.allen.library.shape.ShapeConstraintLayout;
import com.allen.library.shape.ShapeTextView;
import com.allen.library.helper.ShapeBuilder;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.Entry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameOpenReact3Activity extends BaseRoxsActivity {
    /**
     * Static, so one message queue is shared by every instance of this activity. stopGameBefore
     * clears all callbacks on it, which cancels pending next-device, timeout and retry tasks for
     * every group at once.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Holds, per group, the CountdownView most recently started for it: the group timer, the ready
     * countdown or the rest countdown. A later put replaces the earlier entry, so stopTimer stops
     * whichever timer was registered last for that group.
     */
    private final Map<OpenReact3GameGroup, CountdownView> mTimerMap = new HashMap<>();
    /**
     * Last holder bound at each adapter position, filled in onBindViewHolder, so doBindViewHolder
     * can rebind every remembered holder without going through the adapter's notify calls.
     */
    private final Map<Integer, GroupAdapter.GroupViewHolder> mViewHolderMap = new HashMap<>();
    private TextView mTvTitle;
    private TextView mTvReady;
    /**
     * Seconds for the per-group ready countdown. It must be set before the rebind that starts
     * readyTimer, because onBindViewHolder reads it only when countdownBeganRound is true.
     */
    private int mCountdownValue;
    private String mStartCondition;
    private GroupAdapter mAdapter;
    private List<String> mColors;
    /**
     * True for time-based goal types. The group timer then gets a finish listener, and it counts
     * down when mGoalTimeValue is nonzero.
     */
    private boolean mGoalTime;
    /**
     * True only for the "misses" and "time/misses" types. TimeoutTask then ends the round once a
     * group's misses reach mGoalMissesValue.
     */
    private boolean mGoalMisses;
    private int mLedLight;
    private String mLedMode;
    private int mLedFreq;
    private int mMp3Num;
    private String mType;
    private int mTaps;
    /**
     * Rest between rounds in seconds, used both as the rest countdown length and as the maximum of
     * the next-round progress bar.
     */
    public int mRestTime;
    private int mRoundsSet;
    private int mLaserDistance;
    private String mTimeout;
    private String mDelay;
    /**
     * Either "10", set together with mLaserDistance when proximity is a normal level, or "20",
     * which leaves mLaserDistance at its default. Both values are passed to the laser and scene
     * configuration.
     */
    private String mWindowMode;
    /**
     * Number of groups that have finished all their rounds, or in a session their single round.
     * The game stops when this equals the group count.
     */
    private int mStoppedGroupCount;
    /**
     * Goal time in seconds. Zero means no limit, which getTime turns into the 65535 count-up
     * sentinel.
     */
    private int mGoalTimeValue;
    private int mGoalMissesValue;
    /**
     * True only when the model asks for scan-to-start and at least one group has a reader that is
     * not dozing.
     */
    private boolean mScanToStart;
    private ArrayList<OpenReact3GameGroup> mGameGroups;
    private OpenReact3 mGameModel;
    private TextView mTvGoalValue;
    private ConstraintLayout mConsGoal;
    private RecyclerView mRvGroups;
    /**
     * When false, next never lights the same device twice in a row as long as at least two devices
     * are online.
     */
    private boolean mRoxRandom;
    private TapSensitivitySingle mSensitivity;
    private boolean isChallengeMode;

    {
        // Runs during construction, before any lifecycle callback. The flag switches titles,
        // athlete display and the result event format to challenge mode.
        isChallengeMode = App.instance.newSession;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_open_react3;
    }

    /**
     * The adapter keeps the mGameGroups reference rather than a copy, so it renders the same group
     * objects that the game logic mutates. getItemCount treats a null list as empty.
     */
    @Override
    public void initAdapter() {
        super.initAdapter();
        mAdapter = new GroupAdapter(mGameGroups);
    }

    @Override
    public void initData() {
        super.initData();
        // initGameParameters must run first, because it sets mGameModel, mTaps and mScanToStart,
        // all of which initGameGroup reads.
        initGameParameters();
        initGameGroup();
    }

    /**
     * Prepares every group for a fresh game. It trims each group's device list to the model's
     * device count and clears all per-round runtime flags, counters and athlete data. The rounds
     * list itself is kept and only counted.
     */
    private void initGameGroup() {
        mGameGroups = (ArrayList<OpenReact3GameGroup>) mGame.getGameGroups();
        for (OpenReact3GameGroup gameGroup : mGameGroups) {
            List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
            int size = subRoxsList.size();
            // A positive roxsNum caps the group's devices; for example, five devices with roxsNum
            // 3 keep the first three. The subList is copied so the new list does not stay a view
            // of the old one.
            if (mGameModel.roxsNum > 0) {
                if (size > mGameModel.roxsNum) {
                    gameGroup.subRoxsList = new ArrayList<>(subRoxsList.subList(0, mGameModel.roxsNum));
                }
            }
            // Clears every per-round flag so no leftover started, countdown, rest or chart state
            // from an earlier game shows on the first bind.
            gameGroup.started = false;
            gameGroup.sendEventTS = 0;
            gameGroup.tapsCount = 0;
            // Counts down from the configured taps on every hit. In the "cycles" type the round
            // ends when it reaches zero.
            gameGroup.remainTapsCount = mTaps;
            gameGroup.startTime = 0L;
            gameGroup.currentSubRoxs = null;
            gameGroup.isForcedEndRound = false;
            gameGroup.oneTimeEndRound = false;
            gameGroup.countdownBeganRound = false;
            gameGroup.countdownRestIn = false;
            gameGroup.isShowChart = false;
            // Uses subRoxsList captured before trimming, so devices dropped by the cap are also
            // cleared from the disconnected list.
            gameGroup.disconnectedSubRoxsList.removeAll(subRoxsList);

            gameGroup.athlete = null;
            gameGroup.rfidNotMatched = false;
            gameGroup.athletes = new ArrayList<>();
            // Taken from rounds already stored on the group; the list is not cleared here.
            gameGroup.roundsCount = gameGroup.rounds.size();
            gameGroup.setScanToStart(mScanToStart);
            gameGroup.resetBySensor();
        }

    }

    /**
     * Copies game model settings into fields and derives the codes the device packets need.
     * Brightness, blinking and sound names are mapped through lookup tables, and proximity picks
     * the window mode. The type picks the time and misses goals, and scan-to-start is turned off
     * unless a usable reader exists.
     */
    private void initGameParameters() {
        mGameModel = (OpenReact3) mGame.getGameModel();
        mType = mGameModel.type;
        mTaps = mGameModel.taps;
        mStartCondition = mGameModel.startCondition;
        mTimeout = mGameModel.timeout;
        mDelay = mGameModel.delay;
        String sensitivity = mGameModel.sensitivity;
        // A sensitivity name found in the high-g table selects the high-g preset and leaves
        // mSensitivity null. Otherwise the single preset is stored, and readyToComplete sends it
        // only when mHighG is false.
        mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(sensitivity);
        if (mHighG) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(sensitivity);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(sensitivity);
        }
        mColors = mGameModel.colors;
        mRoundsSet = mGameModel.rounds_set;
        mRestTime = mGameModel.rest_time;
        String blinkingCondition = mGameModel.blinkingCondition;
        String soundCondition = mGameModel.soundCondition;
        String brightnessCondition = mGameModel.brightnessCondition;
        mLedLight = LevelTable.getInstance().getLevel(brightnessCondition);
        mLedMode = PatternCodes.getInstance().getCode(blinkingCondition);
        mLedFreq = PatternCodes.getInstance().getInterval(blinkingCondition);
        mMp3Num = ToneCodes.getInstance().getCode(soundCondition);
        String proximity = mGameModel.proximity;
        if (AppHelper.isNormalLevel(proximity)) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(proximity);
        } else {
            mWindowMode = "20";
        }

        // The type is mapped to a code, and the code to a goal time. For example, "time/misses"
        // gives 2 and takes the first number of timeMisses, and "duration" gives 3 and takes time.
        // "misses" and "cycles" give 0, meaning no limit. A time-goal type not listed keeps -1 and
        // falls to the default, which also takes time.
        mGoalTime = AppHelper.isTimeGoalType(mType);
        if (mGoalTime) {
            int time = -1;
            switch (mType) {
                case "duration":
                    time = 3;
                    break;
                case "time/misses":
                    time = 2;
                    break;
                case "misses":
                    time = 1;
                    break;
                case "cycles":
                    time = 0;
                    break;
            }

            switch (time) {
                case 0:
                case 1:
                    mGoalTimeValue = 0;
                    break;
                case 2:
                    mGoalTimeValue = AppHelper.parseFirstNumber(mGameModel.timeMisses);
                    break;
                case 3:
                default:
                    mGoalTimeValue = mGameModel.time;
                    break;
            }
        }
        // For "time/misses" the misses limit is the second number of the same timeMisses setting
        // whose first number gave the time goal.
        mGoalMisses = mType.equals("misses") || mType.equals("time/misses");
        if (mGoalMisses) {
            switch (mType) {
                case "time/misses":
                    mGoalMissesValue = AppHelper.parseSecondNumber(mGameModel.timeMisses);
                    break;
                case "misses":
                    mGoalMissesValue = mGameModel.misses;
                    break;
                default:
                    mGoalMissesValue = 0;
                    break;

            }
        }

        mRoxRandom = mGameModel.roxRandomEnable;
        List<? extends GameGroup> gameGroups = mGame.getGameGroups();

        // Collects, per group, whether any of its readers is not dozing, then reduces the list to
        // a single any-true flag.
        List<Boolean> readerMatches = new ArrayList<>();
        for (GameGroup gameGroup : gameGroups) {
            readerMatches.add(hasAwakeReader(gameGroup));
        }
        boolean present = false;
        for (Boolean readerMatch : readerMatches) {
            if (isTrue(readerMatch)) {
                present = true;
                break;
            }
        }

        // The result is written back to the model, so later readers of mGameModel.scanToStart see
        // the reduced value, not the user's setting.
        mScanToStart = mGameModel.scanToStart && present;
        mGameModel.scanToStart = mScanToStart;
    }

    /**
     * Binds the header views and shows the preset name only outside challenge mode. It shows the
     * shared goal panel only when there are separate groups, then sets up the list and applies the
     * tap sensitivity setting.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvPresetName = findViewById(R.id.tv_preset_name);
        mConsGoal = findViewById(R.id.cons_goal);
        mTvTitle = findViewById(R.id.tv_title);
        mTvGoalValue = findViewById(R.id.tv_goal_value);
        mRvGroups = findViewById(R.id.rv_groups);
        mTvReady = findViewById(R.id.tv_ready);
        String presetTitle = mGameModel.presetTitle;
        boolean emptyPresetName = TextUtils.isEmpty(presetTitle);
        // A do-while(false) serves as a breakable block: the break skips the hide step. The name
        // is therefore hidden when it is empty or in challenge mode.
        do {
            if (!emptyPresetName) {
                if (!isChallengeMode) {
                    tvPresetName.setText(presetTitle);
                    break;
                }
            }
            tvPresetName.setVisibility(View.GONE);
        } while (false);

        // With a single all-devices group the goal panel is hidden. The item layout used in that
        // case can show the goal through the holder's goalValueText.
        if (isAllGroup()) {
            mConsGoal.setVisibility(View.GONE);
        } else {
            mConsGoal.setVisibility(View.VISIBLE);
            mTvGoalValue.setText(AppHelper.formatReactGoal(mGameModel, GameOpenReact3Activity.this));
        }


        initRv();
        changeTapSensitivity(mGameModel.sensitivity);
    }

    private void initRv() {

        SequenceViewHelper.configureRecyclerView(mRvGroups, false);
        RecyclerUtils.setup(mRvGroups);
        // With no item animator, notifyItemChanged rebinds the existing holder instead of creating
        // a second one for a change animation. A CountdownView already running in that holder is
        // then found with running set and is not restarted.
        mRvGroups.setItemAnimator(null);
        mRvGroups.setAdapter(mAdapter);
    }

    /**
     * Rebinds every holder remembered in mViewHolderMap directly. This refreshes their texts and
     * starts any timer that a state change now calls for.
     */
    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();
        for (Map.Entry<Integer, GroupAdapter.GroupViewHolder> entry : mViewHolderMap.entrySet()) {
            GroupAdapter.GroupViewHolder holder = entry.getValue();
            int position = entry.getKey();
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * Force-ends every running round so its result event is saved, then stops all timers and
     * pending handler tasks before the base class stops the game. isForcedEndRound keeps bestTime
     * and mostTaps unset for those rounds.
     */
    @Override
    public void stopGameBefore() {
        for (OpenReact3GameGroup gameGroup : mGameGroups) {
            if (gameGroup.started) {
                // 未完成的回合 -  强制结束回合，并自动给它发stop灯
                gameGroup.isForcedEndRound = true;
                endRound(gameGroup, false);
            }
        }
        stopAllTimer();
        // Drops pending NextGroupTask, TimeoutTask and retry runnables, so no device is lit and no
        // miss is counted after the game stops.
        mHandler.removeCallbacksAndMessages(null);
        super.stopGameBefore();
    }


    /**
     * Opens the settlement screen. In a session flow the screen opens without animation, and
     * instead of finishing here a DelayedTask is posted. Otherwise this activity finishes
     * immediately.
     */
    @Override
    public void nextPage() {
        Intent intent = new Intent(this, GameOpenReact3SettlementActivity.class);
        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            post(new DelayedTask(7, this));
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Lights every device of the group at position that is connected and not dozing, using one
     * fixed cue pattern in the given color. setReadyTime calls it with red, yellow and green for
     * the last three countdown seconds. Nothing is sent when no such device remains.
     */
    private void ledReady(String colorHex, int position) {
        OpenReact3GameGroup gameGroup = mGameGroups.get(position);
        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = gameGroup.disconnectedSubRoxsList;
        ArrayList<SubRoxs> onlineSubRoxsList = new ArrayList<>(subRoxsList);
        onlineSubRoxsList.removeAll(disconnectedSubRoxsList);
        Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator();
        while (iterator.hasNext()) {
            SubRoxs subRoxs = iterator.next();
            if (gameGroup.isDoze(subRoxs)) {
                iterator.remove();
            }
        }

        if (!CollectionUtils.isEmpty(onlineSubRoxsList)) {
            for (SubRoxs subRoxs : onlineSubRoxsList) {
                ChannelData channelData = new ChannelData(subRoxs.index, "06");
                LedPacket ledPacket = new LedPacket();
                ledPacket.mode = "02";
                ledPacket.rgb = colorHex;
                ledPacket.freq = 16;
                ledPacket.lightLevel = 100;
                ledPacket.lightStart = 20;
                ledPacket.lightEnd = 100;
                ledPacket.time = 10;
                ledPacket.ledBehavior = "FF";
                ledPacket.mp3Behavior = "FF";
                ledPacket.level = "00";
                ledPacket.subnetControl = channelData;
                mWriter.sendPacket(subRoxs.hostMac, ledPacket, new ActionDispatcher(9));
            }
        }
    }

    /**
     * Handles one countdown value. The full-screen overlay appears only with the all-devices
     * group, and it hides the quit button. It shows numbers above 3 in gray, red get ready plus
     * the countdown sound at 3, yellow go at 2 and green start at 1. The device cues at 3, 2 and 1
     * are sent for any group. For a countdown from 5, the values 5 and 4 show as plain numbers,
     * then red, yellow and green follow.
     */
    public void setReadyTime(int restTime, int position) {
        if (isAllGroup()) {
            boolean visibleFlag = mTvReady.getVisibility() == View.VISIBLE;
            if (!visibleFlag) {
                mTvReady.setVisibility(View.VISIBLE);
                mBtnQuitGame.setVisibility(View.GONE);
            }

            if (restTime > 3) {
                setTvReady(R.color.gray_494441, String.valueOf(restTime));
            } else if (restTime == 3) {
                setTvReady(R.color.red_ed4363, getString(R.string.get_ready_txt));
                mAudioPlayer.playCountdown(this);
            } else if (restTime == 2) {
                setTvReady(R.color.color_yellow, getString(R.string.go_txt)); // GO
            } else if (restTime == 1) {
                setTvReady(R.color.green_2cbd7d, getString(R.string.start));
            }
        }

        switch (restTime) {
            case 3:
                ledReady("FF0000", position);
                break;
            case 2:
                ledReady("FFFF00", position);
                break;
            case 1:
                ledReady("00FF00", position);
                break;
        }
    }

    /**
     * Restores the quit button that setReadyTime hid while the overlay was shown.
     */
    public void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    private void setTvReady(int resId, String text) {
        mTvReady.setBackgroundColor(ContextCompat.getColor(this, resId));
        mTvReady.setText(text);
    }

    /**
     * Starts the groups in list according to mStartCondition. Immediate conditions start at once.
     * Countdown conditions only flag the groups, because onBindViewHolder starts the ready
     * countdown on the rebind that the notify calls trigger. Sensor conditions arm the first
     * device of each group and wait for onTapAfter, onThrowNotify or onRollDownNotify. An unknown
     * condition does nothing.
     */
    private void start(List<OpenReact3GameGroup> list) {
        // doCountdownStart always returns false, so this fixed three-second branch is never taken.
        if (doCountdownStart()) {
            mCountdownValue = 3;
            for (OpenReact3GameGroup gameGroup : list) {
                gameGroup.countdownBeganRound = true;
            }
            mAdapter.notifyDataSetChanged();
            notifyDataChanged();
        } else if ("One time".equals(mStartCondition) || "From app".equals(mStartCondition)) {
            // startAction() ignores list and walks all groups, skipping only scan-to-start groups
            // that still have no athlete. The filtered list from readyToComplete therefore gives
            // the same result here.
            startAction();
        } else if (RoxsUtils.isCountdownCondition(mStartCondition)) {
            // 按时间倒计时开始
            if (isSessionStart) {
                // In a session the countdown is skipped and play begins immediately.
                startAction();
            } else {
                mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                for (OpenReact3GameGroup gameGroup : list) {
                    gameGroup.countdownBeganRound = true;
                }
                mAdapter.notifyDataSetChanged();
                notifyDataChanged();
            }
        } else {
            for (OpenReact3GameGroup gameGroup : list) {
                List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
                // The first device is the one armed for starting; an empty device list would throw
                // here.
                SubRoxs subRoxs = subRoxsList.get(0);
                gameGroup.currentSubRoxs = subRoxs;
                switch (mStartCondition) {
                    case "By tap": // 拍开始
                        writeEventByStartCondition(gameGroup, subRoxs, "01");
                        break;
                    case "By flip": // 翻转开始
                        writeEventByStartCondition(gameGroup, subRoxs, "05");
                        break;
                    case "By toss": // 抛物开始
                        writeEventByStartCondition(gameGroup, subRoxs, "03");
                        break;
                }
            }
        }
    }

    /**
     * Starts one group's round. It turns off the armed device, saves the game-start event only
     * once, stops the ready or rest countdown, resets the round counters, adds a new round and
     * lights the first device. The rebind below then sees started and starts the group timer.
     */
    public void startAction(OpenReact3GameGroup gameGroup, int adapterPosition) {
        closeRoxLedMp3(gameGroup);
        if (!isGameStarted) {
            // Game-start event 100 is saved only by the first group to start; later groups save
            // only their own event 111.
            new GameEvent(100).save();
            isGameStarted = true;
        }
        stopTimer(gameGroup);
        gameGroup.started = true;
        gameGroup.startTime = System.currentTimeMillis();
        gameGroup.countdownBeganRound = false;
        gameGroup.countdownRestIn = false;
        gameGroup.remainTapsCount = mTaps;
        gameGroup.tapsCount = 0;
        // Each start appends a new round, so the last round is the one being played.
        gameGroup.addOpenReact3Round(new OpenReact3Round());

        new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();

        mAdapter.notifyItemChanged(adapterPosition);
        notifyDataChanged();
        next(gameGroup);

        _RefreshViewHolder();
    }

    /**
     * Starts every group at once, skipping scan-to-start groups without an athlete, which keep
     * waiting for onRfidMatched. Unlike the single-group version, it saves the game-start event
     * unconditionally and does not reset counters or stop timers.
     */
    private void startAction() {
        new GameEvent(100).save();
        isGameStarted = true;

        for (OpenReact3GameGroup gameGroup : mGameGroups) {
            if (gameGroup.scanToStart && gameGroup.athlete == null) {
                continue;
            }
            gameGroup.started = true;
            gameGroup.startTime = System.currentTimeMillis();
            gameGroup.addOpenReact3Round(new OpenReact3Round());

            new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();

            next(gameGroup);
        }

        mAdapter.notifyDataSetChanged();
        notifyDataChanged();

        _RefreshViewHolder();
    }

    /**
     * Picks and lights the group's next device from those connected and not dozing. With none, it
     * retries through a SwitchRunnable after 2000 ms, and with one, that device is reused. With
     * more, a random one is drawn, and it is redrawn while mRoxRandom is false and it equals the
     * current device. currentSubRoxs is updated even after game over, but no command is sent then.
     */
    private void next(OpenReact3GameGroup gameGroup) {
        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = gameGroup.disconnectedSubRoxsList;
        ArrayList<SubRoxs> onlineSubRoxsList = new ArrayList<>(subRoxsList);
        boolean remove = onlineSubRoxsList.removeAll(disconnectedSubRoxsList);
        if (remove) {
            Logger3.debug("有掉线的ROXs: gameGroup = [" + gameGroup + "]掉线列表 = [" + disconnectedSubRoxsList + "]");
        }
        // 移除 doze ROXs
        Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator();
        while (iterator.hasNext()) {
            SubRoxs subRoxs = iterator.next();
            if (gameGroup.isDoze(subRoxs)) {
                iterator.remove();
            }
        }
        
        if (CollectionUtils.isEmpty(onlineSubRoxsList)) {
            Logger3.warn("onlineSubRoxsList isEmpty!!! 2 秒后重试");
            // Nothing is lit meanwhile. stopGameBefore's removeCallbacksAndMessages cancels a
            // retry that is still pending.
            mHandler.postDelayed(new SwitchRunnable(this, 8, gameGroup), 2000L);
            return;
        }

        if (onlineSubRoxsList.size() < 2) {
            if (!isGameOver) {
                SubRoxs subRoxs = onlineSubRoxsList.get(0);
                gameGroup.currentSubRoxs = subRoxs;
                sendCmd(gameGroup, subRoxs);
            }
            return;
        }

        SubRoxs nextRoxs;
        while (true) {
            // For example, with A, B and C online and B current, a draw of B is rejected and
            // repeated until A or C comes up.
            nextRoxs = onlineSubRoxsList.get(mRandom.nextInt(onlineSubRoxsList.size()));
            if (!mRoxRandom && nextRoxs.equals(gameGroup.currentSubRoxs)) {
                Logger3.debug("next Roxs: 随机到了重复的Roxs");
                continue;
            }
            gameGroup.currentSubRoxs = nextRoxs;
            break;
        }

        if (!isGameOver) {
            sendCmd(gameGroup, nextRoxs);
        }
    }

    /**
     * Lights one device with a random color from mColors and starts the reaction clock. A color
     * with a display symbol goes to a device with a matching matrix as a symbol packet plus a
     * separate sound packet. Otherwise one LED packet carries the sound bytes inside it. It then
     * arms tap or laser detection for the same span, saves the cue event, and schedules a
     * TimeoutTask stamped with the send time.
     */
    private void sendCmd(OpenReact3GameGroup gameGroup, SubRoxs subRoxs) {
        // Fetched fresh per command and kept on the group. The LED time, the detection window, the
        // TimeoutTask delay and the reaction clamp in onTapAfter all have to use this same value.
        gameGroup.lastTimeout = getTimeout();
        // mColors must not be empty, since Random.nextInt(0) throws IllegalArgumentException.
        String colorName = mColors.get(mRandom.nextInt(mColors.size()));
        String rgb = SignalParser.getColorCode(colorName);
        String symbol = SignalParser.getDisplayText(colorName);
        int mode = AppConstants.MODE;

        // A symbol is used only when the color name yields display text and the device reports a
        // matrix able to show it.
        if (!TextUtils.isEmpty(symbol) && subRoxs.hasMatrixLED(symbol)) {
            String characterCode = SymbolCodes.getInstance().getCode(symbol);
            ChannelData channelData = new ChannelData(subRoxs.index, "06");
            LedSymbolPacket symbolPacket = new LedSymbolPacket();
            symbolPacket.backColor = "000000";
            symbolPacket.charColor = rgb;
            symbolPacket.character = characterCode;
            symbolPacket.direction = "02";
            symbolPacket.displayMode = mLedMode;
            symbolPacket.dutyRatio = 50;
            symbolPacket.cycle = mLedFreq;
            // For example, a 1.5 s timeout becomes 15 tenths.
            symbolPacket.time = (int) ((gameGroup.lastTimeout * 10)); // Seconds -> Tenths
            symbolPacket.ledBehavior = "FF";
            symbolPacket.mp3Behavior = "FF";
            symbolPacket.level = "00";
            symbolPacket.subnetControl = channelData;
            mNRF24Writer.writePacket(subRoxs.hostMac, symbolPacket, new SecondaryCommandRouter(14));

            ChannelData volumeChannel = new ChannelData(subRoxs.index, "08");
            VolumePacket volumePacket = new VolumePacket();
            volumePacket.channel = mMp3Num;
            volumePacket.typePrefix = "02";
            volumePacket.mode = "00";
            volumePacket.hash = volumeChannel;
            mNRF24Writer.writePacket(subRoxs.hostMac, volumePacket, new CommandCallback(14));
        } else {
            // The non-matrix path uses subnet type "80" instead of "06", the same type
            // closeRoxLedMp3 uses.
            ChannelData channelData = new ChannelData(subRoxs.index, "80");
            LedPacket ledPacket = new LedPacket();
            ledPacket.mode = mLedMode;
            ledPacket.rgb = rgb;
            ledPacket.freq = mLedFreq;
            ledPacket.lightLevel = mLedLight;
            ledPacket.lightStart = 20;
            ledPacket.lightEnd = 100;
            ledPacket.time = (int) (gameGroup.lastTimeout * 10); // Seconds -> Tenths
            ledPacket.ledBehavior = "FF";
            ledPacket.mp3Behavior = "FF";
            ledPacket.level = "00";
            ledPacket.subnetControl = channelData;
            VolumePacket volumePacket = new VolumePacket(mMp3Num);
            ListenForAckCallback callback = new ListenForAckCallback(17);
            byte[] bytes = ledPacket.getPayload();
            // the 4 MP3 bytes are placed at offset 13 of the LED packet
            System.arraycopy(volumePacket.getPayload(), 0, bytes, 13, 4);
            // One write carries both cue parts, unlike the matrix branch, which sends two packets.
            mWriter.gattClient.write(subRoxs.hostMac, BleUuids.SERVICE, BleUuids.CHARACTERISTIC, bytes, callback);
        }

        // 设置感应方式
        if (gameGroup.getInteraction(subRoxs) != 1) {
            // Interaction type 1 arms laser detection and anything else arms tap detection. Both
            // stay armed for the same tenths as the LED.
            setInteractionTap(subRoxs,
                    (int) (gameGroup.lastTimeout * 10) // Seconds -> Tenths
            );
        } else {
            setInteractionLaser(subRoxs,
                    (int) (gameGroup.lastTimeout * 10) // Seconds -> Tenths
            );
        }

        // One timestamp serves as the event time, the TimeoutTask stamp and sendEventTS.
        // TimeoutTask compares its stamp to sendEventTS, so any later command or NextGroupTask
        // that changes sendEventTS turns this timeout into a no-op.
        long codedNow = System.currentTimeMillis();
        new GameEvent(102, subRoxs.mac,
                new GameEventLedMp3(mMp3Num, rgb, gameGroup.lastTimeout)).updateTsAndSave(codedNow);

        mHandler.postDelayed(new GameOpenReact3Activity.TimeoutTask(gameGroup, codedNow), (long) (gameGroup.lastTimeout * 1000));

        // Set last. isWaitTap lets onTapAfter count exactly one hit for this cue, and lets
        // TimeoutTask count a miss only if no hit came.
        gameGroup.sendEventTS = codedNow;
        gameGroup.isWaitTap = true;
    }

    /**
     * Entry point once the game is ready. It sends the single-sensitivity preset unless high-g is
     * used and sets safeQuit. Without scan-to-start it starts every group. With scan-to-start it
     * sends the RFID scan command to all groups and starts only the groups that do not need a
     * scan; the rest start from onRfidMatched.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void readyToComplete() {
        if (!mHighG) {
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }

        safeQuit = true;
        if (mScanToStart) {
            // 开门读卡
            sendRfidScanCmdAllRox(mGameGroups);
            List<OpenReact3GameGroup> list = new ArrayList<>();
            for (OpenReact3GameGroup gameGroup : mGameGroups) {
                if (isNotScanToStart(gameGroup)) {
                    list.add(gameGroup);
                }
            }
            start(list);
        } else {
            start(mGameGroups);
        }
    }

    /**
     * Taps and window detections both go through onTapAfter, so a proximity hit counts exactly
     * like a tap.
     */
    @Override
    public void onTapNotify(String devSn, int subRoxsIndex) {
        super.onTapNotify(devSn, subRoxsIndex);
        onTapAfter(devSn, subRoxsIndex);
    }

    @Override
    public void onWindowRangeDetected(String devSn, int subRoxsIndex) {
        super.onWindowRangeDetected(devSn, subRoxsIndex);
        onTapAfter(devSn, subRoxsIndex);
    }

    /**
     * A throw only starts a group. The first group owning the reporting device starts if it is not
     * running, and the search stops there. This class does nothing with a throw during a round.
     */
    @Override
    public void onThrowNotify(String devSn, int subRoxsIndex) {
        super.onThrowNotify(devSn, subRoxsIndex);
        for (int i = 0; i < mGameGroups.size(); i++) {
            OpenReact3GameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : gameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(devSn) && subRoxs.index == subRoxsIndex) {
                    if (!gameGroup.started) {
                        startAction(gameGroup, i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Same handling as onThrowNotify, for the roll-down sensor event.
     */
    @Override
    public void onRollDownNotify(String devSn, int subRoxsIndex) {
        super.onRollDownNotify(devSn, subRoxsIndex);
        for (int i = 0; i < mGameGroups.size(); i++) {
            OpenReact3GameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : gameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(devSn) && subRoxs.index == subRoxsIndex) {
                    if (!gameGroup.started) {
                        startAction(gameGroup, i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Finds the group whose reader reported the card. The first scan for an athlete-less group
     * assigns the athlete looked up by rfidCode, turns all the group's readers green and resets
     * them, and starts the round by the start condition. A scan for a group that already has an
     * athlete is only logged, and the search goes on through later groups.
     */
    @Override
    public void onRfidMatched(String hostMac, int subRoxsIndex, String rfidCode, String sn) {
        super.onRfidMatched(hostMac, subRoxsIndex, rfidCode, sn);
        for (int i = 0; i < mGameGroups.size(); i++) {
            OpenReact3GameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs reader : gameGroup.readerList) {
                if (reader.hostMac.equals(hostMac) && reader.index == subRoxsIndex) {
                    if (gameGroup.athlete == null) {
                        Athlete athlete = (Athlete) App.instance.idToAthlete.get(rfidCode);
                        gameGroup.athlete = athlete;
                        gameGroup.athletes.add(athlete);
                        gameGroup.sn = sn;
                        for (SubRoxs groupReader : gameGroup.readerList) {
                            mNRF24Writer.setSubGreen(groupReader);
                            mNRF24Writer.resetSubRoxs(groupReader);
                        }
                        // Starting happens per group here, since readyToComplete left
                        // scan-to-start groups out of its start call.
                        startRoundByStartCondition(gameGroup, i);
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                    Logger3.info("GameOpenReact3Activity#onRfidMatched: 该组已经有运动员: " + gameGroup.athlete.athlete);
                }
            }
        }
    }

    /**
     * Marks the group so its item shows the not-matched text, and sends setSubVolume with 18 to
     * the reporting device. It then sends that device a new scan command so another card can be
     * tried. The scan is ignored when the group already has an athlete.
     */
    @Override
    public void onRfidNotMatched(String hostMac, int subRoxsIndex, SubRoxs subRoxs) {
        super.onRfidNotMatched(hostMac, subRoxsIndex, subRoxs);
        for (int i = 0; i < mGameGroups.size(); i++) {
            OpenReact3GameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs reader : gameGroup.readerList) {
                if (reader.hostMac.equals(hostMac) && reader.index == subRoxsIndex) {
                    if (gameGroup.athlete == null) {
                        gameGroup.rfidNotMatched = true;
                        mAdapter.notifyItemChanged(i);
                        mNRF24Writer.setSubVolume(subRoxs, 18);
                        sendRfidScanCmdSubRox(subRoxs);
                        return;
                    }
                    Logger3.info("GameOpenReact3Activity#onRfidNotMatched: 该组已经有运动员: " + gameGroup.athlete.athlete);
                }
            }
        }
    }

    /**
     * Removes the device from every group's disconnected list, so the next call to next may choose
     * it again; nothing is relit immediately.
     */
    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.info("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        for (OpenReact3GameGroup gameGroup : mGameGroups) {
            gameGroup.disconnectedSubRoxsList.remove(connectedSubRoxs);
        }
    }

    /**
     * A disconnected RFID reader only raises a popup. Any other device is added to the
     * disconnected list of each group containing it. A started group whose lit device it was moves
     * on at once; when next sends a new command, sendEventTS changes and the old TimeoutTask does
     * nothing.
     */
    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.info("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        if (disconnectedSubRoxs.isRfidROX()) {
            popupReaderNotConnected();
            return;
        }
        for (OpenReact3GameGroup gameGroup : mGameGroups) {
            if (gameGroup.subRoxsList.contains(disconnectedSubRoxs)) {
                gameGroup.disconnectedSubRoxsList.add(disconnectedSubRoxs);
            }
            if (gameGroup.currentSubRoxs != null && gameGroup.currentSubRoxs.equals(disconnectedSubRoxs)
                    && gameGroup.started) {
                next(gameGroup);
            }
        }
    }

    /**
     * Handles a tap or detection from the device identified by devSn and subRoxsIndex. The first
     * matching device in group order decides, and the method returns there. Before a round,
     * handleBySensor decides: 0 starts the group and 1 re-arms the first device. During a round
     * only the lit device counts, and only while isWaitTap is set. Taps from other devices are
     * ignored and not counted as misses.
     */
    private void onTapAfter(String devSn, int subRoxsIndex) {
        for (int i = 0; i < mGameGroups.size(); i++) {
            OpenReact3GameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : gameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(devSn) && subRoxs.index == subRoxsIndex) {

                    if (!gameGroup.started) {
                        switch (gameGroup.handleBySensor(mStartCondition, subRoxs)) {
                            case 0:
                                Logger3.debug("拍开始");
                                // resetBySensor clears the arming record before the round starts.
                                gameGroup.resetBySensor();
                                startAction(gameGroup, i);
                                break;
                            case 1:
                                // Code 1 sends the tap arming command to the group's first device
                                // again.
                                Logger3.debug("拍开始 - 补发拍击事件");
                                if (!CollectionUtils.isEmpty(gameGroup.subRoxsList)) {
                                    SubRoxs firstSubRox = gameGroup.subRoxsList.get(0);
                                    writeEventByStartCondition(gameGroup, firstSubRox, "01");
                                } else {
                                    Logger3.warn("gameGroup.subRoxsList is empty");
                                }
                                break;
                        }

                    } else {
                        if (gameGroup.currentSubRoxs.equals(subRoxs) && gameGroup.isWaitTap) {
                            gameGroup.isWaitTap = false;
                            long now = System.currentTimeMillis();
                            long reactionTime = now - gameGroup.sendEventTS;
                            long timeoutMillis = (long) (gameGroup.lastTimeout * 1000.0);

                            // A tap that arrives after the window but before TimeoutTask ran is
                            // kept as a hit, clamped to one millisecond under the timeout. For
                            // example, with a 2.0 s timeout, sendEventTS 10000 and a tap at 12050,
                            // now becomes 11999 and the reaction time 1999.
                            if (reactionTime > timeoutMillis) {
                                now = timeoutMillis + gameGroup.sendEventTS - 1;
                                reactionTime = now - gameGroup.sendEventTS;
                            }

                            // Event 2 is saved with the clamped time, so stored events agree with
                            // the recorded reaction time.
                            new GameEvent(2, subRoxs.mac)
                                    .updateTsAndSave(now);


                            gameGroup.addReactionTime(new OpenReact3ReactionTime(1, reactionTime));
                            gameGroup.tapsCount++;
                            gameGroup.remainTapsCount--;

                            mAdapter.notifyItemChanged(i);
                            notifyDataChanged();

                            // Only "cycles" ends on taps. With taps set to 10, the tenth hit
                            // brings remainTapsCount to 0 and ends the round without scheduling
                            // another device.
                            if ("cycles".equals(mType)) {
                                if (gameGroup.remainTapsCount == 0) {
                                    endRound(gameGroup, false);
                                    return;
                                }
                            }

                            // The next device waits the configured delay less 100 ms, so a 1.0 s
                            // delay gives 900 ms. A delay under 0.1 s gives a negative value,
                            // which Handler treats as no delay.
                            double time = getDelay() - 0.1;
                            mHandler.postDelayed(new NextGroupTask(gameGroup), (long) (time * 1000));
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /** Bridge for the group timer's finish listener (MemoryCountdownFinishListener kind 1). */
    public static void endGroupRound(GameOpenReact3Activity activity, OpenReact3GameGroup gameGroup, boolean goalTime) {
        // Lets code outside this class end a group's round. goalTime true records the exact goal
        // duration as the round's total time.
        activity.endRound(gameGroup, goalTime);
    }

    /**
     * Closes a group's current round. It records the end time, turns off the lit device, stops the
     * timer, fills the last round's totals, saves a result event and adds the time to the group's
     * statistics. Unless the player quit, it clears the group state. It then starts the rest
     * countdown, stops the game once every group is done, or in a session counts the group as done
     * after one round.
     */
    private void endRound(OpenReact3GameGroup gameGroup, final boolean goalTime) {
        gameGroup.endRoundTs = System.currentTimeMillis();
        closeRoxLedMp3(gameGroup);
        stopTimer(gameGroup);
        ArrayList<OpenReact3Round> openReact3Rounds = gameGroup.rounds;
        // With no round there is nothing to fill in. The device is already off, but started and
        // the other flags are left as they were.
        if (openReact3Rounds.size() < 1) {
            Logger3.warn("GameOpenReact3Activity#endRound#: openReact3Rounds.size() < 1");
            return;
        }

        OpenReact3Round lastRound = RecyclerLayoutHelper.getFromEnd(openReact3Rounds, 1);
        if ((gameGroup.startTime != 0)) {
            long finishTime;
            long totalTime;
            finishTime = System.currentTimeMillis();
            totalTime = finishTime - gameGroup.startTime;
            // A time-goal finish stores the goal itself, for example 30 s as 30000 ms, instead of
            // the measured span.
            if (goalTime) {
                totalTime = getTime() * 1000L;
            }

            lastRound.totalTime = totalTime;
            int taps = gameGroup.tapsCount;
            lastRound.taps = taps;

            // 不是强制结束回合
            if (!gameGroup.isForcedEndRound) {

                // Forced ends come from stopGameBefore, so a round cut short never becomes a
                // best-time or most-taps record.
                lastRound.bestTime = totalTime;
                lastRound.mostTaps = taps;
            }
        }

        long avgReactionTime = lastRound.getAvgReactionTime();

        App app = App.instance;
        Exercise exercise = app.exercise;
        if (isChallengeMode) {
            // 运动版挑战 记录事件
            Exercise.Athlete sAthlete = app.athlete;
            // In challenge mode the device serial comes from the session athlete. The event also
            // carries the exercise, its level, the attempt number (queued tasks plus one) and the
            // device count.
            gameGroup.sn = sAthlete.dev_sn;
            GameEventOpenReact3Result openReact3 = new GameEventOpenReact3Result(gameGroup.groupId, lastRound.taps, lastRound.misses,
                    lastRound.totalTime, avgReactionTime,
                    gameGroup.rounds.size(), gameGroup.sn, exercise.uid, app.exerciseLevel, app.taskQueue.size() + 1, gameGroup.getRocksNum());

            // Only the type "athlete" fills athlete_id; every other type is stored as player_id.
            if ("athlete".equals(sAthlete.type)) {
                openReact3.athlete_id = sAthlete.id;
            } else {
                openReact3.player_id = sAthlete.id;
            }
            new GameEvent(112, openReact3).save();
        } else {
            // 普通版记录结果事件
            new GameEvent(112, new GameEventOpenReact3Result(gameGroup.groupId, lastRound.taps, lastRound.misses, lastRound.totalTime, avgReactionTime,
                    gameGroup.rounds.size(), gameGroup.sn)).save();
        }

        gameGroup.statisticsTotalTime += lastRound.totalTime;

        if (isInitiativeQuit) {
            // 主动退出，不需要再继续运行下去
        } else {
            // Clearing athlete means a scan-to-start group needs a new card for its next round.
            gameGroup.started = false;
            gameGroup.sendEventTS = 0;
            gameGroup.isForcedEndRound = false;

            gameGroup.athlete = null;
            gameGroup.rfidNotMatched = false;

            // A session runs a single round per group. Each end counts the group as done, and the
            // last one stops the game with the session reason. groupLedMp3 is skipped on this
            // path.
            if (isSessionStart) {
                mStoppedGroupCount++;
                if (mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("session");
                }
                return;
            } else {
                // Here haveNextRound is asked with false, while the adapter asks it with true to
                // decide whether to show the next-round panel. A group with another round goes
                // into rest, and its rebind starts the rest countdown.
                if (gameGroup.haveNextRound(mRoundsSet, false)) {
                    gameGroup.countdownRestIn = true;
                    mAdapter.notifyItemChanged(mGameGroups.indexOf(gameGroup));
                } else {
                    // 回合已经完成
                    mStoppedGroupCount++;
                    // Only the last group to finish stops the game. The others fall through to
                    // groupLedMp3, like groups entering rest.
                    if (mStoppedGroupCount == mGameGroups.size()) {
                        stopGame("normal");
                        return;
                    }
                }

            }
        }

        groupLedMp3(gameGroup);
    }

    private void closeRoxLedMp3(OpenReact3GameGroup gameGroup) {
        closeRoxLedMp3(gameGroup.currentSubRoxs);
    }

    /**
     * Sends one fixed packet with mode "00" and sound code 0xFE to the device, in the same
     * LED-plus-sound layout as sendCmd, through the NRF24 writer's BLE writer. It runs before a
     * group starts, when a round ends and when a NextGroupTask is created. A null device, as left
     * by initGameGroup, is skipped.
     */
    private void closeRoxLedMp3(SubRoxs subRoxs) {
        if (subRoxs != null) {
            ChannelData channelData = new ChannelData(subRoxs.index, "80");
            LedPacket ledPacket = new LedPacket();
            ledPacket.mode = "00";
            ledPacket.rgb = "00FF00";
            ledPacket.freq = 16;
            ledPacket.lightLevel = 100;
            ledPacket.lightStart = 20;
            ledPacket.lightEnd = 100;
            ledPacket.time = 30;
            ledPacket.ledBehavior = "FF";
            ledPacket.mp3Behavior = "FF";
            ledPacket.level = "00";
            ledPacket.subnetControl = channelData;
            VolumePacket volumePacket = new VolumePacket(0xFE);
            CommandCallback callback = new CommandCallback(14);
            byte[] bytes = ledPacket.getPayload();
            // the 4 MP3 bytes are placed at offset 13 of the LED packet
            System.arraycopy(volumePacket.getPayload(), 0, bytes, 13, 4);
            mNRF24Writer.bleWriter.write(subRoxs.hostMac, BleUuids.SERVICE, BleUuids.CHARACTERISTIC, bytes, callback);
        }
    }

    /**
     * Timeout and delay come back in seconds from the base class helpers. Callers multiply by 10
     * for device tenths and by 1000 for handler milliseconds.
     */
    private double getTimeout() {
        return _getTimeout(mTimeout);
    }

    private double getDelay() {
        return _getDelay(mDelay);
    }

    /**
     * Stops the timer each group last registered in mTimerMap; null entries are skipped.
     */
    private void stopAllTimer() {
        for (Map.Entry<OpenReact3GameGroup, CountdownView> entry : mTimerMap.entrySet()) {
            CountdownView timer = entry.getValue();
            if (timer != null) {
                timer.stop();
            }
        }
    }

    private void stopTimer(OpenReact3GameGroup gameGroup) {
        CountdownView timer = mTimerMap.get(gameGroup);
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Arms a device to start its group. setBySensor records the device for the later
     * handleBySensor check in onTapAfter. Type "01" arms tap or laser detection with light time
     * 0xFFFF. Flip "05" and toss "03" send a full packet whose prefix is that type. The device is
     * then lit bright green.
     */
    private void writeEventByStartCondition(OpenReact3GameGroup gameGroup, SubRoxs subRoxs, String eventType) {
        gameGroup.setBySensor(subRoxs);
        if ("01".equals(eventType)) {

            if (gameGroup.getInteraction(subRoxs) != 1) {
                setInteractionTap(subRoxs, 0xFFFF); // 常亮
            } else {
                setInteractionLaser(subRoxs, 0xFFFF); // 常亮
            }
        } else {
            ChannelData channelData = new ChannelData(subRoxs.index, "0a");
            LedFullPacket fullPacket = new LedFullPacket();
            fullPacket.prefix = eventType;
            fullPacket.model = "0000";
            fullPacket.serial = "0000";
            fullPacket.code = "0000";
            fullPacket.lightLevel = 0xFFFF;
            fullPacket.lightStart = 1;
            fullPacket.ledBehavior = "FF";
            fullPacket.mp3Behavior = "FF";
            fullPacket.level = "FF";
            fullPacket.time = "FF";
            fullPacket.lightStartAlt = 0;
            fullPacket.lightEndAlt = 0;
            fullPacket.subnetControl = channelData;
            mWriter.sendPacket(subRoxs.hostMac, fullPacket, new BleWriteCallback(16));
        }
        mNRF24Writer.setSubGreenBright(subRoxs);
    }

    /**
     * Arms tap detection on one device. lightTime goes into the packet's lightLevel field: tenths
     * of a second as sendCmd passes it, or 0xFFFF when arming for a start.
     */
    private void setInteractionTap(SubRoxs subRoxs, int lightTime) {
        ChannelData channelData = new ChannelData(subRoxs.index, "0a");
        LedFullPacket fullPacket = new LedFullPacket();
        fullPacket.prefix = "01";
        fullPacket.model = "0000";
        fullPacket.serial = "0000";
        fullPacket.code = "0000";
        fullPacket.lightLevel = lightTime;
        fullPacket.lightStart = 1;
        fullPacket.ledBehavior = "FF";
        fullPacket.mp3Behavior = "FF";
        fullPacket.level = "FF";
        fullPacket.time = "FF";
        fullPacket.lightStartAlt = 0;
        fullPacket.lightEndAlt = 0;
        fullPacket.subnetControl = channelData;
        mWriter.sendPacket(subRoxs.hostMac, fullPacket, new ListenForAckCallback(16));
    }

    /**
     * Builds a scene packet from the window mode, the laser distance and the given light time, and
     * sends it through the NRF24 writer.
     */
    private void setInteractionDuo(SubRoxs subRoxs, int lightTime) {
        ChannelData channelData = new ChannelData(subRoxs.index, "0a");
        ScenePacket scenePacket = new ScenePacket();
        scenePacket.prefix = "0A";
        scenePacket.model = "01";
        scenePacket.serial = mWindowMode;
        scenePacket.speed = mLaserDistance; // 距离
        scenePacket.brightness = lightTime;
        scenePacket.flash = 1;
        scenePacket.ledBehavior = "FF";
        scenePacket.mp3Behavior = "FF";
        scenePacket.level = "FF";
        scenePacket.time = "FF";
        scenePacket.subnetControl = channelData;
        mNRF24Writer.writePacket(subRoxs.hostMac, scenePacket, new CommandCallback(15));
    }

    /**
     * Arms proximity detection with the window mode for lightTime tenths, carrying the laser
     * distance in the builder's brightness field.
     */
    private void setInteractionLaser(SubRoxs subRoxs, int lightTime) {
        LedConfig.LedConfigBuilder builder = new LedConfig.LedConfigBuilder();
        builder.mode = mWindowMode;
        builder.brightness = mLaserDistance; // 距离
        builder.setDuration(lightTime);
        mNRF24Writer.sendSubLaserConfig(subRoxs, new LedConfig(builder));
    }

    /**
     * Always false, so the fixed three-second countdown in start and startRoundByStartCondition is
     * never used. Countdowns come only from countdown start conditions.
     */
    private boolean doCountdownStart() {
        return false;
    }

    /**
     * Rounds the axis value up before formatting, so 1234.2 is formatted as 1235.
     */
    private static String formatAxisValue(float v, AxisBase axis) {
        return TimeFormats.formatSeconds((long) Math.ceil(v));
    }

    /**
     * Gives each chart an empty ScatterData up front, because refreshChart adds data sets to
     * getScatterData() and needs it present.
     */
    private void setChartData(ScatterChart lineChart) {
        ArrayList list = new ArrayList<>();
        ScatterData scatterData = new ScatterData(list);
        lineChart.setData(scatterData);
    }

    /**
     * An empty list adds no data set, so a chart with only hits shows no empty misses set. Each
     * point is an 8 dp circle with no value labels or highlight lines.
     */
    private void addDataSet(ScatterData lineData, List<Entry> entries, String label, int colorResId) {
        if (!CollectionUtils.isEmpty(entries)) {
            ScatterDataSet lineDataSet = new ScatterDataSet(label, entries);
            lineDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            lineDataSet.setScatterShapeSize(AppUtils.dpToPx(this, 8.0F));
            lineDataSet.setColor(ContextCompat.getColor(this, colorResId));
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineData.addDataSet(lineDataSet);
        }
    }

    /**
     * True only for exactly one group whose id is 0, the all-devices group. It selects the item
     * layout, the ready overlay and the goal panel.
     */
    public boolean isAllGroup() {
        if (mGameGroups.size() == 1) {
            OpenReact3GameGroup gameGroup = mGameGroups.get(0);
            return gameGroup.groupId == 0;
        }
        return false;
    }

    private int getItemLayout() {
        if (isAllGroup()) {
            return R.layout.item_group_open_react3_show;
        }
        return R.layout.item_group_open_react3_hide;

    }

    /**
     * Returns the goal time in seconds, or 65535 when there is no time goal or its value is 0.
     * onBindViewHolder treats 65535 as count-up.
     */
    private int getTime() {
        int time = 65535;
        if (mGoalTime) {
            int goalTimeValue = mGoalTimeValue;
            if (goalTimeValue != 0) {
                time = goalTimeValue;
            }
        }
        return time;
    }

    /**
     * Keeps one item per group and turns its state into views. Binding is also where group, ready
     * and rest timers start, so the activity changes state by setting flags and then calling
     * notify methods.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final GameOpenReact3Activity activity = GameOpenReact3Activity.this;
        public final List<OpenReact3GameGroup> groups;

        public GroupAdapter(ArrayList list) {
            groups = list;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger3.debug("onCreateViewHolder() called with: parent = [" + parent + "], viewType = [" + viewType + "]");
            View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            return new GroupViewHolder(view);
        }

        /**
         * Called on every notify, so each step checks current state. In order: the challenge
         * header and rounds label, then the group timer when started or the ready or start prompt
         * when not. Stats and chart follow once a round exists, then the athlete badge, the ready
         * countdown and the rest panel. Each timer start is guarded by that timer's running flag,
         * so rebinding the same holder does not restart it.
         */
        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            GameOpenReact3Activity activity = GameOpenReact3Activity.this;
            // Recorded first so doBindViewHolder can rebind this holder later.
            mViewHolderMap.put(position, holder);
            OpenReact3GameGroup gameGroup = groups.get(position);

            // Posts an OnItemChange event on the default EventBus for every bind, not only for
            // real state changes.
            EventBus.getDefault().post(new OnItemChange<>(gameGroup));

            TextView titleText = holder.titleText;
            if (isChallengeMode) {
                App app = App.instance;
                Exercise exercise = app.exercise;
                mTvTitle.setText(exercise.challenge_name);
                holder.statusText.setVisibility(View.GONE);
                holder.roundsText.setVisibility(View.GONE);

                if (titleText != null) {
                    // The header reads round level, attempt (queued tasks plus one) and the
                    // exercise round count, with 0 shown as unlimited, all in upper case.
                    String roundText = getString(R.string.r_d, app.exerciseLevel);
                    String attemptText = getString(R.string.attempt_d, app.taskQueue.size() + 1);
                    int round = exercise._round;
                    String roundsCount = round == 0 ? getString(R.string.unlimited) : String.valueOf(round);
                    titleText.setText((roundText + "      " + attemptText + " / " + roundsCount).toUpperCase());
                }
            } else {
                // The all-devices layout shows the count on one line, the group layouts on two.
                if (activity.isAllGroup()) {
                    holder.roundsText.setText(getString(R.string.rounds_txt).toUpperCase() + " " + gameGroup.rounds.size());
                } else {
                    holder.roundsText.setText(getString(R.string.rounds_txt).toUpperCase() + "\n" + gameGroup.rounds.size());
                }
            }

            if (holder.goalValueText != null) {
                holder.goalValueText.setText(AppHelper.formatReactGoal(mGameModel, activity));
            }

            if (gameGroup.started) {
                holder.startLayout.setVisibility(View.VISIBLE);
                holder.readyTimer.setVisibility(View.GONE);

                int countFrom = getTime();

                // Time goals attach the finish listener, and with no goal value the count is 65535
                // and the timer counts up instead. Without a time goal the timer only counts up
                // and has no finish listener.
                if (mGoalTime) {
                    CountdownView timer = holder.groupTimer;
                    if (!timer.running) {
                        CountdownView.TimerType timerType;
                        if (countFrom == 65535) {
                            timerType = CountdownView.TimerType.COUNT_TIMER;
                        } else {
                            timerType = CountdownView.TimerType.COUNT_DOWN_TIMER;
                        }
                        timer.setTimerType(timerType);
                        timer.setOnTimerFinish(new MemoryCountdownFinishListener(this, position, gameGroup));
                        timer.start(-1, countFrom);
                        // Registered so stopTimer and stopAllTimer can stop it.
                        mTimerMap.put(gameGroup, timer);
                    }
                } else {
                    CountdownView timer = holder.groupTimer;
                    if (!timer.running) {
                        timer.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                        timer.start(-1, countFrom);
                        mTimerMap.put(gameGroup, timer);
                    }
                }
            } else {
                // During rest the start area stays visible while the rest countdown runs in
                // readyTimer.
                if (gameGroup.countdownRestIn) {
                    holder.startLayout.setVisibility(View.VISIBLE);
                    holder.readyTimer.setVisibility(View.GONE);
                } else {
                    holder.startLayout.setVisibility(View.INVISIBLE);
                    holder.readyTimer.setVisibility(View.VISIBLE);
                    // A scan-to-start group without an athlete shows the not-matched text after a
                    // failed scan, and is blank otherwise.
                    if (gameGroup.scanToStart && gameGroup.athlete == null) {
                        if (gameGroup.rfidNotMatched) {
                            holder.readyTimer.setText(R.string.rfid_not_matched);
                        } else {
                            holder.readyTimer.setText("");
                        }
                    } else {
                        CountdownView readyTimer = holder.readyTimer;
                        // The prompt follows the sensor start conditions; any other condition
                        // leaves it blank.
                        switch (mStartCondition) {
                            case "By tap":
                                readyTimer.setText(R.string.tap_to_start);
                                break;
                            case "By toss":
                                readyTimer.setText(R.string.toss_to_start);
                                break;
                            case "By flip":
                                readyTimer.setText(R.string.tap_flip_start);
                                break;
                            default:
                                readyTimer.setText("");
                                break;
                        }
                    }
                }
            }

            MyScatterChart chart = holder.groupChart;
            // Taps and misses come from the group's running counters, but average reaction time
            // and the chart come from the last round only.
            if (!CollectionUtils.isEmpty(gameGroup.rounds)) {

                SpannableStringBuilder tapsText = SequenceViewHelper.buildSpannedLabel(R.string.taps_txt, activity, String.valueOf(gameGroup.tapsCount));
                holder.tapsText.setText(tapsText);

                SpannableStringBuilder missesText = SequenceViewHelper.buildSpannedLabel(R.string.misses_txt, activity, String.valueOf(gameGroup.getMisses()));
                holder.missesText.setText(missesText);

                OpenReact3Round lastRound = gameGroup.getLastRound();
                SpannableStringBuilder avgReactionTimeText = SequenceViewHelper.buildSpannedLabel(R.string.avg_reaction_time, activity, TimeFormats.formatLapTime(lastRound.getAvgReactionTime()));
                holder.avgReactionText.setText(avgReactionTimeText);

                refreshChart(chart, lastRound.getReactionTime());
            }

            if (holder.groupIcon != null && holder.groupNameText != null) {
                holder.groupIcon.setImageResource(ImageResolver.getGroupIcon(gameGroup.groupId));
                if (gameGroup.groupId == 0) {
                    holder.groupNameText.setText(getString(R.string.all_rox_text));
                } else {
                    holder.groupNameText.setText(getString(R.string.group_no, gameGroup.groupId));
                }
            }

            if (holder.chartToggleIcon != null) {
                ImageView toggleIcon = holder.chartToggleIcon;

                if (gameGroup.isShowChart) {
                    toggleIcon.setImageResource(R.drawable.ic_expand_group);
                    chart.setVisibility(View.VISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_expand_group_down);
                    chart.setVisibility(View.GONE);
                }

                // A new listener is set on every bind, so it always refers to the group now at
                // this position.
                toggleIcon.setOnClickListener(new ActionClickListener(this, 5, gameGroup));
            }

            if (isChallengeMode) {
                // 挑战版选手姓名显示
                holder.athleteBadge.setVisibility(View.INVISIBLE);
                holder.athleteLayout.setVisibility(View.VISIBLE);

                App app = App.instance;

                Exercise.Athlete sAthlete = app.athlete;
                Exercise exercise = app.exercise;
                String athleteName = sAthlete.getAthleteName();

                int level = exercise.getBenchmarkLevelText();
                holder.athleteNameText.setText(athleteName);
                holder.benchmarkText.setText(String.valueOf(level));
            } else {
                // An assigned athlete gets a white badge with a blue border and the athlete's
                // name. An unassigned scan-to-start group gets a solid blue badge asking to select
                // an athlete.
                if (gameGroup.athlete != null) {
                    // 有运动员
                    holder.athleteBadge.setVisibility(View.VISIBLE);
                    ShapeTextView athleteBadge = holder.athleteBadge;
                    ShapeBuilder shapeBuilder = athleteBadge.getShapeBuilder();
                    shapeBuilder.setShapeSolidColor(Color.WHITE);
                    shapeBuilder.setShapeStrokeWidth(SizeUtils.dp2px(1.0F));
                    shapeBuilder.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.blue_198fff));
                    shapeBuilder.into(athleteBadge);

                    athleteBadge.setTextColor(AppHelper.getColorFromResource(R.color.blue_1a79d3));
                    athleteBadge.setText(gameGroup.athlete.athlete);
                } else if (gameGroup.scanToStart) {
                    // 开门读卡
                    holder.athleteBadge.setVisibility(View.VISIBLE);
                    ShapeTextView athleteBadge = holder.athleteBadge;
                    ShapeBuilder shapeBuilder = athleteBadge.getShapeBuilder();
                    shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.blue_198fff));
                    shapeBuilder.setShapeStrokeWidth(0);
                    shapeBuilder.into(athleteBadge);

                    athleteBadge.setTextColor(AppHelper.getColorFromResource(R.color.white_fff));
                    athleteBadge.setText(R.string.select_athlete);
                } else {
                    holder.athleteBadge.setVisibility(View.INVISIBLE);
                }
            }

            // countdownBeganRound is set by start or startRoundByStartCondition. The countdown
            // runs mCountdownValue seconds in readyTimer, with tick and finish listeners built for
            // this position and group.
            if (gameGroup.countdownBeganRound) {
                holder.startLayout.setVisibility(View.INVISIBLE);
                CountdownView readyTimer = holder.readyTimer;
                readyTimer.setVisibility(View.VISIBLE);

                if (!readyTimer.running) {
                    readyTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    readyTimer.setPrefixText(getString(R.string.ready_txt) + "  ");
                    readyTimer.setFormat(false);
                    readyTimer.setOnTimerTick(new ItemTickListener(this, position, 1));
                    readyTimer.setOnTimerFinish(new CountdownFinishListener(this, readyTimer, gameGroup, position, 1));
                    readyTimer.start(-1, mCountdownValue);

                    mTimerMap.put(gameGroup, readyTimer);
                }
            }

            // The panel stays at half opacity until endRound sets countdownRestIn. Then readyTimer
            // counts down mRestTime seconds, with the progress bar's maximum equal to mRestTime,
            // and its finish listener handles the end of rest.
            if (gameGroup.haveNextRound(mRoundsSet, true)) {
                holder.nextRoundLayout.setVisibility(View.VISIBLE);

                boolean countdownRestIn = gameGroup.countdownRestIn;
                ProgressBar progress_bar_next_round = holder.nextRoundProgress;
                TextView tvTimeToNextRound = holder.nextRoundText;
                if (countdownRestIn) {
                    holder.nextRoundLayout.setAlpha(1);

                    CountdownView timer = holder.readyTimer;
                    if (!timer.running) {
                        // 间隔时间开始
                        progress_bar_next_round.setMax(mRestTime);

                        timer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        timer.setFormat(false);

                        timer.setOnTimerTick(new MultiCallback(this, progress_bar_next_round, tvTimeToNextRound, 1));
                        timer.setOnTimerFinish(new CountdownEndListener(this, gameGroup, position, 1));
                        timer.start(-1, mRestTime);
                        mTimerMap.put(gameGroup, timer);
                    }

                } else {
                    holder.nextRoundLayout.setAlpha(0.5f);
                    progress_bar_next_round.setProgress(0);
                    tvTimeToNextRound.setText(SequenceViewHelper.formatInches(0));
                }
            } else {
                holder.nextRoundLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        /**
         * Fields are null when the inflated layout lacks that view, since the show and hide
         * layouts differ. The bind code checks the optional ones before use.
         */
        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;
            public final TextView goalValueText;
            public final CountdownView groupTimer;
            public final MyScatterChart groupChart;
            public final ConstraintLayout startLayout;
            public final TextView tapsText;
            public final TextView missesText;
            public final TextView avgReactionText;
            public final CountdownView readyTimer;
            public final TextView roundsText;
            public final TextView groupNameText;
            public final ImageView chartToggleIcon;
            public final ImageView groupIcon;
            public final ConstraintLayout nextRoundLayout;
            public final ProgressBar nextRoundProgress;
            public final TextView nextRoundText;
            public final ShapeTextView athleteBadge;
            public final TextView statusText;

            public final ShapeConstraintLayout athleteLayout;
            public final TextView athleteNameText;
            public final TextView benchmarkText;
            public GroupViewHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.tv_attempt);
                goalValueText = view.findViewById(R.id.tv_goal_value);
                groupTimer = view.findViewById(R.id.timer_group);
                groupChart = view.findViewById(R.id.chart_group);
                startLayout = view.findViewById(R.id.cl_start);
                tapsText = view.findViewById(R.id.tv_taps);
                missesText = view.findViewById(R.id.tv_misses);
                avgReactionText = view.findViewById(R.id.tv_avg_rt);
                readyTimer = view.findViewById(R.id.timer_ready);
                roundsText = view.findViewById(R.id.tv_run);
                groupNameText = view.findViewById(R.id.tv_group_name);
                chartToggleIcon = view.findViewById(R.id.img_expand_toggle);
                groupIcon = view.findViewById(R.id.iv_group);
                nextRoundLayout = view.findViewById(R.id.cl_next_round);

                nextRoundProgress = view.findViewById(R.id.progress_bar_next_round);
                nextRoundText = view.findViewById(R.id.now_to_next_time);
                athleteBadge = view.findViewById(R.id.tv_athlete);
                statusText = view.findViewById(R.id.tv_status);

                athleteLayout = view.findViewById(R.id.sl_athlete);
                athleteNameText = view.findViewById(R.id.tv_athlete_name);
                benchmarkText = view.findViewById(R.id.tv_benchmark);

                // Only layouts with a chart get one initialized, with its style and an empty data
                // object.
                if (groupChart != null) {
                    initChart(groupChart);
                }
            }
        }
    }

    /**
     * Rebuilds a chart from one round's reaction times. Each entry is plotted at its index with
     * its time, green for hits and red for misses. With no entries, a single gray placeholder
     * point at (0, 1000) with highlighting off keeps the chart drawn.
     */
    private void refreshChart(ScatterChart scatterChart, ArrayList<OpenReact3ReactionTime> openReact3ReactionTimes) {
        // Clears earlier data sets first, since this runs on every bind.
        scatterChart.clearValues();
        if (!CollectionUtils.isEmpty(openReact3ReactionTimes)) {
            ArrayList<Entry> hitList = new ArrayList<>();
            ArrayList<Entry> missList = new ArrayList<>();
            for (int i = 0; i < openReact3ReactionTimes.size(); i++) {
                OpenReact3ReactionTime r = openReact3ReactionTimes.get(i);
                if (r.miss()) {
                    missList.add(new Entry(i, r.time));
                } else {
                    hitList.add(new Entry(i, r.time));
                }
            }

            ScatterData scatterData = scatterChart.getScatterData();

            addDataSet(scatterData, hitList, "taps", R.color.color_green_1);
            addDataSet(scatterData, missList, "misses", R.color.color_red_ff);

            ChartStyleUtils.apply(scatterData, this);

            scatterData.notifyDataChanged();
            scatterChart.notifyDataSetChanged();
            scatterChart.invalidate();

            int hitSize = hitList.size();
            int totalSize = hitSize + missList.size();
            // Past 12 points the view scrolls to the end; for example, with 15 points it moves to
            // x 15.
            int visibleLimit = 12;
            if (totalSize > visibleLimit) {
                scatterChart.moveViewToX(totalSize);
            }

        } else {
            ScatterData scatterData = scatterChart.getScatterData();

            List<Entry> entries = com.blankj.utilcode.util.CollectionUtils.newArrayList(new Entry[]{new Entry(0.0F, 1000.0F)});
            addDataSet(scatterData, entries, "", R.color.gray_f2f2f2);
            scatterData.setHighlightEnabled(false);
            scatterData.notifyDataChanged();
            scatterChart.notifyDataSetChanged();
            scatterChart.invalidate();
        }
    }

    private void initChart(ScatterChart scatterChart) {
        setChartStyle(scatterChart);
        setChartData(scatterChart);

    }

    /**
     * Only the left axis is shown, starting at 0 with formatAxisValue labels. The X axis, right
     * axis, legend, description and vertical scaling are all off.
     */
    private void setChartStyle(ScatterChart scatterChart) {
        scatterChart.setNoDataText("");
        scatterChart.setNoDataTextColor(ContextCompat.getColor(this, R.color.red_d4334f));
        scatterChart.setDrawBorders(false);
        scatterChart.getDescription().setEnabled(false);
        scatterChart.setDoubleTapToZoomEnabled(false);
        scatterChart.getLegend().setEnabled(false);
        scatterChart.setScaleYEnabled(false);

        scatterChart.getXAxis().setEnabled(false);

        AxisBase left = scatterChart.getAxisLeft();
        left.setDrawGridLines(false);
        left.setDrawAxisLine(true);

        left.setAxisMinimum(0f);
        left.setValueFormatter(GameOpenReact3Activity::formatAxisValue);
        scatterChart.getAxisRight().setEnabled(false);
    }

    /**
     * stopGameBefore runs first so open rounds are force-ended and saved before the base class
     * leaves.
     */
    @Override
    public void goHomePage() {
        stopGameBefore();
        super.goHomePage();
    }

    /**
     * Public entry so a runnable built outside this class can ask for the group's next device.
     */
    public void nextGroupFromTask(OpenReact3GameGroup gameGroup) {
        next(gameGroup);
    }

    /**
     * Finishes with no exit animation.
     */
    public void finishWithoutTransition() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Starts one group after its RFID scan, mirroring start for a single group. Sensor conditions
     * arm the first device, immediate ones start the round, and countdown ones set
     * countdownBeganRound for the next rebind. Any other condition throws a RuntimeException. The
     * first device becomes currentSubRoxs, so a later startAction turns it off first.
     */
    public void startRoundByStartCondition(OpenReact3GameGroup gameGroup, int position) {
        SubRoxs subRoxs = gameGroup.subRoxsList.get(0);
        gameGroup.currentSubRoxs = subRoxs;

        if (doCountdownStart()) {
            mCountdownValue = 3;
            gameGroup.countdownBeganRound = true;
            return;
        }

        switch (mStartCondition) {
            case "By tap": // 拍开始
                writeEventByStartCondition(gameGroup, subRoxs, "01");
                return;
            case "By flip": // 翻转开始
                writeEventByStartCondition(gameGroup, subRoxs, "05");
                return;
            case "By toss": // 抛物开始
                writeEventByStartCondition(gameGroup, subRoxs, "03");
                return;

            case "From app":
            case "One time":
                startAction(gameGroup, position);
                return;
        }

        if (RoxsUtils.isCountdownCondition(mStartCondition)) {
            // 按时间倒计时开始
            mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
            gameGroup.countdownBeganRound = true;
            return;
        }

        throw new RuntimeException("未知StartCondition");
    }

    /**
     * Unboxes the flag; a null value would throw NullPointerException.
     */
    private static boolean isTrue(Boolean input) {
        return input;
    }

    /**
     * True when any reader in the group is not dozing.
     */
    private static Boolean hasAwakeReader(GameGroup gameGroup) {
        return CollectionUtils.anyMatch(gameGroup.readerList, reader -> !reader.doze);
    }

    private static boolean isRoxAwake(SubRoxs subRoxs) {
                    /*
                        和读卡器状态相统一true代表doze状态 false代表awake状态
                     */
        return !subRoxs.doze;
    }

    private static boolean isNotScanToStart(OpenReact3GameGroup gameGroup) {
        return !gameGroup.scanToStart;
    }

    private static void ignoreSendCmdRetry(int message) {
    }

    private static void ignoreLedReadyAck(int message) {
    }

    private static void ignoreCloseLedAck(int message) {
    }

    private static void ignoreSendCmdSent(int message) {
    }

    private static void ignoreDuoAck(int message) {
    }

    private static void ignoreSendCmdAck(int message) {
    }

    private static void ignoreTapAck(int message) {
    }

    private static void ignoreStartEventAck(int message) {
    }

    /**
     * Created when a hit or miss is handled. The constructor, not run, turns off the lit device
     * and stamps sendEventTS, so the pending TimeoutTask for that cue can no longer match. run
     * lights the next device only if the round is still going, so a round ended during the delay
     * stays ended.
     */
    public final class NextGroupTask implements Runnable {
        public final OpenReact3GameGroup gameGroup;

        public NextGroupTask(OpenReact3GameGroup gameGroup) {
            // 先关闭灯
            closeRoxLedMp3(gameGroup);
            this.gameGroup = gameGroup;
            gameGroup.sendEventTS = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (gameGroup.started) {
                next(gameGroup);
            }
        }
    }

    /**
     * Scheduled by sendCmd for the timeout span. It counts a miss only when its stamp still equals
     * sendEventTS and no hit cleared isWaitTap; any later command or NextGroupTask makes it a
     * no-op.
     */
    public final class TimeoutTask implements Runnable {
        public final OpenReact3GameGroup gameGroup;
        public final long sendTime;

        /**
         * @param sendTime 本次按键的提示音/灯发送时间
         */
        public TimeoutTask(OpenReact3GameGroup gameGroup, long sendTime) {
            this.gameGroup = gameGroup;
            this.sendTime = sendTime;
        }

        @Override
        public void run() {
            if (sendTime == gameGroup.sendEventTS && gameGroup.isWaitTap) {
                gameGroup.isWaitTap = false;
                // 发生超时
                long timeout = (long) (gameGroup.lastTimeout * 1000);
                // A miss is stored with the full timeout as its time, for example 2000 ms for a
                // 2.0 s timeout, with type 2.
                gameGroup.addReactionTime(new OpenReact3ReactionTime(2, timeout));
                gameGroup.addMisses();

                mAdapter.notifyItemChanged(mGameGroups.indexOf(gameGroup));
                notifyDataChanged();


                if (mGoalMisses) {
                    // Reaching the limit ends the round at once. With a limit of 3, the third miss
                    // ends it and no further device is lit.
                    if (gameGroup.getMisses() >= mGoalMissesValue) {
                        endRound(gameGroup, false);
                        return;
                    }
                }


                // Otherwise the next device follows after the same delay rule as a hit.
                double time = getDelay() - 0.1;
                mHandler.postDelayed(new NextGroupTask(gameGroup), (long) (time * 1000));
            } else {
                Logger3.debug("RunnableTimeout#run(): 发生了新的延时事件");
            }
        }
    }
}
