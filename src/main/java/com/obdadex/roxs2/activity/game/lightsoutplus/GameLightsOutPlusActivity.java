/*
 * Runs a multi-group reaction game on networked light devices. Each group's connected, non-dozing
 * devices are lit in the group's color, and every tap or laser detection on a lit device records a
 * reaction time. When every lit device has been hit, the group either relights for its next cycle
 * or ends the round. readyToComplete chooses the start path from the start condition: a
 * set/ready/go banner, a per-group countdown run by the adapter's timers, or waiting for each
 * group's first tap; RFID-gated groups start when onRfidMatched assigns them an athlete. The
 * activity and GroupAdapter share per-group state on the LightsOutPlusGameGroup objects, and
 * endRound saves each result and stops the game once every group has finished.
 */
package com.obdadex.roxs2.activity.game.lightsoutplus;

import com.blankj.utilcode.util.SizeUtils;
import org.greenrobot.eventbus.EventBus;
import app.settings.LevelTable;
import app.settings.TapSensitivityPresets;

import app.callback2.CommandCallback;

import app.ble.BleUuids;

import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.SignedAuthPacket;
import app.mivoro.VolumePacket;

import app.listeners.ActionClickListener;

import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;

import app.util2.AppUtils;
import app.util.AppHelper;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;

import app.layout2.SequenceViewHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.OnItemChange;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventLedMp3;
import com.obdadex.roxs2.model.game.GameEventLightsOutResult;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlus;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusRound;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.view.CountdownView;
import com.allen.library.shape.ShapeTextView;
import com.allen.library.helper.ShapeBuilder;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import app.log.Logger3;
import app.collection.CollectionUtils;
import app.lists.ListUtils;
import app.recycler.RecyclerUtils;
import app.chart.ChartStyleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class GameLightsOutPlusActivity extends BaseRoxsActivity {
    /**
     * Static, so it is shared by every instance of this activity. stopGameBefore removes all
     * callbacks and messages from it, which also cancels a ready sequence that is still pending.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Holds the CountdownView currently counting for each group. That is the count-up view while
     * the group plays, or the countdown view during the start or rest countdown. Entries are
     * written in onBindViewHolder, and a later put replaces the earlier view, so stopTimer only
     * stops the most recently registered one.
     */
    private final Map<LightsOutPlusGameGroup, CountdownView> mTimerMap = new HashMap<>();
    /**
     * Maps each adapter position to the holder last bound there, so doBindViewHolder can bind
     * those holders again without a full adapter refresh.
     */
    private final Map<Integer, GroupAdapter.GroupViewHolder> mViewHolderMap = new HashMap<>();
    private LightsOutPlus mGameModel;
    private GroupAdapter mAdapter;
    private ConstraintLayout mConsGoal;
    private RecyclerView mRvGroups;
    private TextView mTvReady;
    private ArrayList<LightsOutPlusGameGroup> mGameGroups;
    /**
     * Start countdown length parsed from the start condition. onBindViewHolder passes it to each
     * group's countdown view when countdownBeganRound is set.
     */
    private int mCountdownValue;
    /**
     * Brightness level looked up from the brightness setting; sendCmd writes it into every
     * lighting packet.
     */
    private int mLedLight;
    /**
     * Set only when the proximity setting is a normal level; otherwise it keeps its current value,
     * which starts at 0.
     */
    private int mLaserDistance;
    /**
     * Cycles per round: onTapAfter ends the round once the last round's cycle is no longer below
     * this value.
     */
    private int mRounds;
    /**
     * Passed to haveNextRound to decide whether a rest and another round follow the current one.
     */
    private int mRoundsSet;
    /**
     * Step counter for mReadyRunnable; each run increments it before choosing the step.
     */
    private int mReadyIndex;
    /**
     * Rest length between rounds, used both as the rest countdown start value and as the rest
     * progress bar's maximum.
     */
    int mRestTime;
    /**
     * Either "10" (proximity is a normal level) or "20"; setInteraction sends it as the laser
     * config mode.
     */
    private String mWindowMode;
    private TextView mTvGoalValue;
    /**
     * Compared against "From app", "By tap" and "By tap/laser"; any other value must pass
     * RoxsUtils.isCountdownOption, or startRoundByStartCondition throws.
     */
    private String mStartCondition;
    private TapSensitivitySingle mSensitivity;
    /**
     * Incremented in endRound each time a group finishes for good; the game stops when it equals
     * the number of groups.
     */
    private int mStoppedGroupCount;
    /**
     * True only when the model asks for scan-to-start and the reader check in initGameParameters
     * passes for at least one group.
     */
    private boolean mScanToStart;
    /**
     * Three steps, each one second apart. fromAppCountdown shows "set" and resets mReadyIndex to
     * 0. Step 1 shows "ready" in yellow, step 2 shows "go" and starts every group not waiting for
     * a scan, and step 3
     * hides the banner. Steps 1 and 2 repost through setTvReady(int, int), and step 3 does not,
     * which ends the chain.
     */
    private final Runnable mReadyRunnable = new Runnable() {
        @Override
        public final void run() {
            mReadyIndex++;
            switch (mReadyIndex) {
                case 1:
                    ledReadyYellow();
                    setTvReady(R.string.lb_ready, R.color.color_yellow);
                    break;
                case 2:
                    setTvReady(R.string.lb_go, R.color.color_green);
                    // Groups waiting for an RFID scan are left out here; they start later, one at
                    // a time, through onRfidMatched.
                    startAction(mGameGroups.stream()
                            .filter(group -> !group.scanToStart)
                            .collect(Collectors.toList()));
                    break;
                default:
                    // Handles step 3 and any later value of mReadyIndex.
                    mBtnQuitGame.setVisibility(View.VISIBLE);
                    mTvReady.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * The only place the ready sequence is scheduled. Unlike the (int, String) overload further
     * down, this overload always posts mReadyRunnable again one second later.
     */
    private void setTvReady(int strId, int colorId) {
        mTvReady.setText(strId);
        mTvReady.setBackgroundColor(ContextCompat.getColor(this, colorId));
        mHandler.postDelayed(mReadyRunnable, 1000);
    }

    /**
     * Starts all given groups at once and saves event 100 on every call. Groups flagged
     * isByTapNoStart are not timed here: no round is added and started stays false until their
     * first tap in onTapAfter. nextGameGroup still lights their devices so that a first tap is
     * possible.
     */
    private void startAction(List<LightsOutPlusGameGroup> groups) {
        new GameEvent(100).save();
        isGameStarted = true;
        for (LightsOutPlusGameGroup group : groups) {
            if (!group.isByTapNoStart) {
                group.started = true;
                group.startTime = System.currentTimeMillis();
                group.addLightsOutPlusRound(new LightsOutPlusRound());
                new GameEvent(111, new GameEventGroupId(group.groupId)).save();
            }
            // For groups waiting on a tap, sendCmd skips saveTapListener; onTapAfter registers
            // those listeners after the first hit.
            nextGameGroup(group);
        }
        mAdapter.notifyDataSetChanged();
        notifyDataChanged();
        _RefreshViewHolder();
    }

    /**
     * Dispatches on the start condition. "From app" ignores the groups argument, because
     * fromAppCountdown and mReadyRunnable select the groups themselves. A countdown start flags
     * only the given groups, and the adapter then starts their timers. Any other condition flags
     * every group to wait for its first tap before starting the given ones.
     */
    private void start(List<LightsOutPlusGameGroup> groups) {
        if ("From app".equals(mStartCondition)) {
            fromAppCountdown();
        } else if (RoxsUtils.isCountdownOption(mStartCondition)) {

            // During a session no countdown is shown, and every group starts immediately, not only
            // the ones passed in.
            if (isSessionStart) {
                startAction(mGameGroups);
            } else {
                //各组显示开始前的倒计时
                mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                for (LightsOutPlusGameGroup group : groups) {
                    // onBindViewHolder sees this flag and starts the group's start countdown with
                    // mCountdownValue; the adapter refresh below triggers that bind.
                    group.countdownBeganRound = true;
                }
                mAdapter.notifyDataSetChanged();
                notifyDataChanged();
            }

        } else {
            //所有组都等第一次敲击才开始计时
            for (LightsOutPlusGameGroup group : mGameGroups) {
                // Every group is flagged, scan-gated ones included, so no group's clock runs
                // before its first tap.
                group.isByTapNoStart = true;
            }
            startAction(groups);
        }
    }

    /**
     * Starts a single group, as onRfidMatched does once an athlete is assigned. "From app" starts
     * at once, without the set/ready/go banner. The tap conditions light the devices but defer
     * timing to the first tap. A countdown condition only sets the flag and relies on the caller
     * refreshing the row so the countdown starts on bind.
     */
    void startRoundByStartCondition(LightsOutPlusGameGroup group, int position) {
        switch (mStartCondition) {
            case "From app":
                startAction(group, position);
                break;
            case "By tap":
            case "By tap/laser":
                //这里需要屏蔽自动开始
                group.isByTapNoStart = true;
                startAction(group, position);
                break;
            default:
                if (RoxsUtils.isCountdownOption(mStartCondition)) {
                    mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                    group.countdownBeganRound = true;
                } else {
                    // Any start condition outside the listed cases and the countdown options fails
                    // fast here.
                    throw new RuntimeException("未知StartCondition");
                }
                break;
        }
    }

    /**
     * During a session the banner is skipped and all groups start. Otherwise the countdown sound
     * plays, every group's devices flash red, and the "set" step is shown, with mReadyRunnable
     * taking over one second later.
     */
    private void fromAppCountdown() {
        if (isSessionStart) {
            startAction(mGameGroups);
        } else {
            mAudioPlayer.playCountdown(this);
            mReadyIndex = 0;
            // INVISIBLE keeps the button's layout space. mReadyRunnable's last step or
            // hideReadyTime shows it again.
            mBtnQuitGame.setVisibility(View.INVISIBLE);
            mTvReady.setVisibility(View.VISIBLE);
            ledReady("FF0000");
            setTvReady(R.string.lb_set, R.color.color_red);
        }
    }

    /**
     * Event 100 is saved only by the first start of the game, so later single-group starts, such
     * as a late RFID match, add only event 111. Both countdown flags are cleared so the next bind
     * shows the playing layout instead of a countdown.
     */
    void startAction(LightsOutPlusGameGroup group, int adapterPosition) {
        if (!isGameStarted) {
            new GameEvent(100).save();
            isGameStarted = true;
        }
        // Stops the start or rest countdown registered for this group, so it does not keep
        // counting after the round has begun.
        stopTimer(group);
        group.countdownBeganRound = false;
        group.countdownRestIn = false;
        if (!group.isByTapNoStart) {
            group.started = true;
            group.startTime = System.currentTimeMillis();
            group.addLightsOutPlusRound(new LightsOutPlusRound());
            new GameEvent(111, new GameEventGroupId(group.groupId)).save();
        }
        mAdapter.notifyItemChanged(adapterPosition);
        notifyDataChanged();
        nextGameGroup(group);
        _RefreshViewHolder();
    }

    /**
     * Stops every view registered in mTimerMap and skips null entries.
     */
    private void stopAllTimer() {
        for (Map.Entry<LightsOutPlusGameGroup, CountdownView> e : mTimerMap.entrySet()) {
            CountdownView countdownView = e.getValue();
            if (countdownView != null) {
                countdownView.stop();
            }
        }
    }

    private void initRv() {
        SequenceViewHelper.configureRecyclerView(mRvGroups, false);
        // With no item animator, notifyItemChanged redraws a row in place instead of cross-fading
        // it, which matters because rows refresh on every tap.
        mRvGroups.setItemAnimator(null);
        RecyclerUtils.decorate(mRvGroups);
        mRvGroups.setAdapter(mAdapter);
    }

    /**
     * Sent once per host from readyToComplete, before any group starts. Unlike the per-device
     * packets elsewhere, it is written straight through the GATT client.
     */
    private void writeLedMp3L1() {
        for (HostRoxs hostRoxs : mHostRoxsList) {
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
            ledPacket.level = "01";
            ledPacket.subnetControl = new ChannelData(255, "80");
            VolumePacket volumePacket = new VolumePacket(26, "01");
            //把mp3的4个字节拼到灯光指令的第13个字节处
            byte[] bytes = ledPacket.getPayload();
            // The 4 bytes of the volume packet overwrite bytes 13 to 16 of the LED packet, so the
            // mp3 settings travel in the same write. ledPacket.getPayload() must be at least 17 bytes
            // long, or arraycopy throws. This goes straight to the host through client.write, once
            // per host rather than once per sub device.
            System.arraycopy(volumePacket.getPayload(), 0, bytes, 13, 4);
            mWriter.gattClient.write(hostRoxs.mac, BleUuids.SERVICE, BleUuids.CHARACTERISTIC, bytes, status -> {
            });
        }
    }

    /**
     * Updates the banner without scheduling anything. setReadyTime uses it because the adapter's
     * countdown ticks, not mHandler, drive those steps.
     */
    private void setTvReady(int colorId, String str) {
        mTvReady.setBackgroundColor(ContextCompat.getColor(this, colorId));
        mTvReady.setText(str);
    }

    /**
     * Flashes every group's connected, non-dozing devices in one color; mReadyRunnable's sequence
     * uses it for red at "set" and yellow at "ready". Scan-gated groups flash as well, even though
     * they do not start at "go".
     */
    private void ledReady(String color) {
        for (LightsOutPlusGameGroup group : mGameGroups) {
            // Works on a copy so the removals below never change the group's own device list.
            List<SubRoxs> onlineSubRoxsList = new ArrayList<>(group.subRoxsList);
            onlineSubRoxsList.removeAll(group.disconnectedSubRoxsList);
            onlineSubRoxsList.removeIf(group::isDoze);

            for (SubRoxs subRoxs : onlineSubRoxsList) {
                LedPacket ledPacket = new LedPacket();
                ledPacket.mode = "02";
                ledPacket.rgb = color;
                ledPacket.freq = 16;
                ledPacket.lightLevel = 100;
                ledPacket.lightStart = 20;
                ledPacket.lightEnd = 100;
                ledPacket.time = 10;
                ledPacket.ledBehavior = "FF";
                ledPacket.mp3Behavior = "FF";
                ledPacket.level = "00";
                ledPacket.subnetControl = new ChannelData(subRoxs.index, "06");
                mWriter.sendPacket(subRoxs.hostMac, ledPacket, status -> {
                });
            }
        }
    }

    /**
     * Must run before initGameGroup, which copies mScanToStart into each group; initData keeps
     * that order.
     */
    private void initGameParameters() {
        mGameModel = (LightsOutPlus) mGame.getGameModel();
        mRounds = mGameModel.rounds;
        mStartCondition = mGameModel.startCondition;
        String tapSensitivity = mGameModel.sensitivity;
        //高g的情况
        mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(tapSensitivity);
        if (mHighG) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(tapSensitivity);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(tapSensitivity);
        }
        String brightness = mGameModel.brightnessCondition;
        mLedLight = LevelTable.getInstance().getLevel(brightness);
        mRoundsSet = mGameModel.rounds_set;
        mRestTime = mGameModel.rest_time;
        String laserDistance = mGameModel.proximity;
        // Example: a normal level gives window mode "10" plus the parsed distance. Any other value
        // gives "20" and leaves mLaserDistance unchanged.
        if (AppHelper.isNormalLevel(laserDistance)) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(laserDistance);
        } else {
            mWindowMode = "20";
        }
        List<GameGroup> gameGroups = (List<GameGroup>) mGame.getGameGroups();
        List<Boolean> readyList = new ArrayList<>();
        for (GameGroup gameGroup : gameGroups) {
            // One entry per group: the result of CollectionUtils.match over that group's reader
            // list with a non-doze test.
            Boolean isReady = CollectionUtils.match(gameGroup.readerList, subRoxs -> !subRoxs.doze);
            readyList.add(isReady);
        }
        boolean hasReader = readyList
                .stream()
                .anyMatch(isReady -> isReady);
        LightsOutPlus gameModel = mGameModel;
        // Written back to the model as well, so if scan-to-start was requested but no group's
        // readers pass the check, the model itself reads false from here on.
        mScanToStart = gameModel.scanToStart && hasReader;
        gameModel.scanToStart = mScanToStart;
    }

    /**
     * Resets run state on the group objects held by mGame, so the adapter, built later over the
     * same list, sees a fresh game.
     */
    private void initGameGroup() {
        mGameGroups = (ArrayList<LightsOutPlusGameGroup>) mGame.getGameGroups();
        for (LightsOutPlusGameGroup group : mGameGroups) {
            group.started = false;
            group.sendEventTS = 0;
            group.startTime = 0;
            group.countdownBeganRound = false;
            group.countdownRestIn = false;
            group.isShowChart = false;
            group.isByTapNoStart = false;
            // Forgets disconnections of this group's devices, so the game begins treating all of
            // them as connected.
            group.disconnectedSubRoxsList.removeAll(group.subRoxsList);
            group.athlete = null;
            group.rfidNotMatched = false;
            group.athletes = new ArrayList<>();
            // Records how many rounds the group already holds when this game is set up.
            group.roundsCount = group.rounds.size();
            group.setScanToStart(mScanToStart);
        }
    }

    /**
     * A single group with id 0 means the combined "all" layout. It changes the item layout, the
     * titles and the goal view, and it moves the countdown banner to the top of the screen.
     */
    boolean isAllGroup() {
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();
        // Binds each remembered holder again at its recorded position. Because onBindViewHolder
        // checks whether a timer is already running, this refreshes text without restarting
        // timers.
        for (Map.Entry<Integer, GroupAdapter.GroupViewHolder> entry : mViewHolderMap.entrySet()) {
            mAdapter.onBindViewHolder(entry.getValue(), entry.getKey());
        }
    }

    private int getItemLayout() {

        // All rows share one layout, chosen from isAllGroup, so the adapter needs no view types.
        if (isAllGroup()) {
            //如果是all走这里
            return R.layout.item_game_lightsoutplus_all;
        } else {
            return R.layout.item_game_lightsoutplus;
        }
    }

    void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    private void ledReadyYellow() {
        ledReady("FFFF00");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.act_game_default;
    }

    /**
     * Relies on initData having already set mGameModel and mGameGroups: both the preset title and
     * isAllGroup read them here.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvPresetTitle = findViewById(R.id.tv_preset_title);
        mConsGoal = findViewById(R.id.cons_goal);
        mTvGoalValue = findViewById(R.id.tv_goal_value);
        mRvGroups = findViewById(R.id.rv_groups);
        mTvReady = findViewById(R.id.tv_ready);
        String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            tvPresetTitle.setText(presetTitle);
        } else {
            tvPresetTitle.setVisibility(View.GONE);
        }

        if (isAllGroup()) {
            //如果是all的界面，隐藏这个goal
            mConsGoal.setVisibility(View.GONE);
        } else {
            mConsGoal.setVisibility(View.VISIBLE);
            // Shows mRounds followed by the upper-cased rounds label, for example 5 and the label.
            mTvGoalValue.setText(mRounds + " " + getString(R.string.lb_rounds).toUpperCase());
        }

        initRv();
        changeTapSensitivity(mGameModel.sensitivity);

    }

    /**
     * Called with the seconds left in a group's start countdown. In the "all" layout it also
     * drives the screen banner: above 3 it shows the number on white, at 3 "set" on red with the
     * countdown sound, at 2 "ready" on yellow, and at 1 "go" on green. The group's devices flash
     * red, yellow and green only at 3, 2 and 1; other counts leave them unchanged.
     */
    void setReadyTime(int count, int index) {

        if (isAllGroup()) {

            if (!(mTvReady.getVisibility() == View.VISIBLE)) {
                mTvReady.setVisibility(View.VISIBLE);
                mBtnQuitGame.setVisibility(View.GONE);
            }


            if (count > 3) {
                setTvReady(R.color.color_white, String.valueOf(count));
            } else if (count == 3) {
                setTvReady(R.color.color_red, getString(R.string.lb_set));
                mAudioPlayer.playCountdown(this);
            } else if (count == 2) {
                setTvReady(R.color.color_yellow, getString(R.string.lb_ready));
            } else if (count == 1) {
                setTvReady(R.color.color_green, getString(R.string.lb_go));
            }
        }

        //该组的灯按倒计时闪红、黄、绿
        switch (count) {
            case 3:
                ledReady("FF0000", index);
                break;
            case 2:
                ledReady("FFFF00", index);
                break;
            case 1:
                ledReady("00FF00", index);
                break;
        }
    }

    /**
     * Same packet as the all-groups ledReady, limited to the group at this index of mGameGroups. A
     * group with no connected, non-dozing devices sends nothing.
     */
    private void ledReady(String color, int index) {
        List<SubRoxs> onlineSubRoxsList = new ArrayList<>(mGameGroups.get(index).subRoxsList);
        List<SubRoxs> disconnectedSubRoxsList = mGameGroups.get(index).disconnectedSubRoxsList;
        onlineSubRoxsList.removeAll(disconnectedSubRoxsList);
        onlineSubRoxsList.removeIf(subRoxs -> mGameGroups.get(index).isDoze(subRoxs));
        if (!CollectionUtils.isEmpty(onlineSubRoxsList)) {
            for (SubRoxs subRoxs : onlineSubRoxsList) {
                LedPacket ledPacket = new LedPacket();
                ledPacket.mode = "02";
                ledPacket.rgb = color;
                ledPacket.freq = 16;
                ledPacket.lightLevel = 100;
                ledPacket.lightStart = 20;
                ledPacket.lightEnd = 100;
                ledPacket.time = 10;
                ledPacket.ledBehavior = "FF";
                ledPacket.mp3Behavior = "FF";
                ledPacket.level = "00";
                ledPacket.subnetControl = new ChannelData(subRoxs.index, "06");
                mWriter.sendPacket(subRoxs.hostMac, ledPacket, status -> {
                });
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Parameters first, because initGameGroup reads mScanToStart.
        initGameParameters();
        initGameGroup();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The adapter holds the same list as mGameGroups, so changes to group fields appear on the
        // next bind.
        mAdapter = new GroupAdapter(mGameGroups);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void readyToComplete() {
        //低g时发送单击灵敏度
        if (!mHighG) {
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }
        safeQuit = true;
        writeLedMp3L1();
        if (mScanToStart) {
            // Readers are told to scan, and only groups that are not scan-gated start now; the
            // rest wait for onRfidMatched.
            sendRfidScanCmdAllRox(mGameGroups);
            List<LightsOutPlusGameGroup> groups = mGameGroups.stream()
                    .filter(group -> !group.scanToStart)
                    .collect(Collectors.toList());
            start(groups);
        } else {
            start(mGameGroups);
        }

    }

    /**
     * Finds the group whose reader list contains the reporting reader, matched by host MAC and
     * index. The first such group without an athlete gets the athlete and starts. The method
     * returns right after that, so one scan assigns at most one group. Groups that already have an
     * athlete are only logged, and the search goes on.
     */
    @Override
    public void onRfidMatched(String hostMac, int index, String athlete, String uid) {
        super.onRfidMatched(hostMac, index, athlete, uid);

        for (int i = 0; i < mGameGroups.size(); i++) {
            LightsOutPlusGameGroup group = mGameGroups.get(i);
            for (SubRoxs subRoxs : group.readerList) {
                if (subRoxs.hostMac.equals(hostMac) && subRoxs.index == index) {
                    if (group.athlete == null) {
                        //当没有运动员的时候
                        group.athlete = App.instance.idToAthlete.get(athlete);
                        group.athletes.add(group.athlete);
                        // The card's uid is kept as sn and later written into the round result by
                        // endRound.
                        group.sn = uid;
                        for (SubRoxs subRoxs2 : group.readerList) {
                            mNRF24Writer.setSubGreen(subRoxs2);
                            mNRF24Writer.resetSubRoxs(subRoxs2);
                        }
                        // i is both the index into mGameGroups and the adapter position, because
                        // the adapter wraps the same list.
                        startRoundByStartCondition(group, i);
                        mAdapter.notifyItemChanged(i);
                        return;
                    } else {
                        Logger3.log("GameLightsOutPlusActivity#onRfidMatched: 该组已经有运动员: " + group.athlete.athlete);
                    }
                }
            }
        }
    }

    /**
     * For the first owning group still without an athlete, the row is marked so it shows the
     * matching message. The reporting device gets volume 18 and a new scan command so the next
     * card can be read.
     */
    @Override
    public void onRfidNotMatched(String hostMac, int index, SubRoxs subRoxs) {
        super.onRfidNotMatched(hostMac, index, subRoxs);
        for (int i = 0; i < mGameGroups.size(); i++) {
            LightsOutPlusGameGroup group = mGameGroups.get(i);
            for (SubRoxs subRoxs2 : group.readerList) {
                if (subRoxs2.hostMac.equals(hostMac) && subRoxs2.index == index) {
                    if (group.athlete == null) {
                        //当该组没有运动员的时候
                        //音量18
                        group.rfidNotMatched = true;
                        mAdapter.notifyItemChanged(i);
                        mNRF24Writer.setSubVolume(subRoxs, 18);
                        sendRfidScanCmdSubRox(subRoxs);
                        return;
                    } else {
                        Logger3.log("GameLightsOutPlusActivity#onRfidNotMatched: 该组已经有运动员: " + group.athlete.athlete);
                    }
                }
            }
        }
    }

    /**
     * Drops the device from every group's disconnected list. A group restarts only when its lit
     * list is empty, meaning every device it lit has since gone, and it was either playing or
     * waiting for a tap without still waiting for a scan. startAction then recomputes the lit
     * devices, so the reconnected one is included.
     */
    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.log("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        for (LightsOutPlusGameGroup group : mGameGroups) {
            // remove returns true only for groups that had recorded this device as disconnected.
            if (group.disconnectedSubRoxsList.remove(connectedSubRoxs)) {
                if (CollectionUtils.isEmpty(group.onlineSubRoxsList)
                        && (group.started || (group.isByTapNoStart && !(group.scanToStart && group.athlete == null)))) {
                    startAction(group, mGameGroups.indexOf(group));
                }
            }
        }
    }

    /**
     * A lost RFID reader only raises a popup. A lost game device is marked disconnected in each
     * group that contains it and removed from that group's lit list, so it no longer blocks
     * completion.
     */
    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.log("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        if (disconnectedSubRoxs.isRfidROX()) {
            popupReaderNotConnected();
        } else {
            //将断开连接的设备加入到断开连接的list中
            for (LightsOutPlusGameGroup group : mGameGroups) {
                if (group.subRoxsList.contains(disconnectedSubRoxs)) {
                    group.disconnectedSubRoxsList.add(disconnectedSubRoxs);
                    List<SubRoxs> onlineSubRoxsList = group.onlineSubRoxsList;
                    onlineSubRoxsList.remove(disconnectedSubRoxs);
                    List<SubRoxs> hitSubRoxsList = group.hitSubRoxsList;
                    //剩下的在线设备都已被击中则结束本轮
                    if (group.started && !CollectionUtils.isEmpty(hitSubRoxsList) && hitSubRoxsList.containsAll(onlineSubRoxsList)) {
                        endRound(group);
                    }
                }
            }

        }
    }

    @Override
    public void onWindowRangeDetected(String hostMac, int index) {
        super.onWindowRangeDetected(hostMac, index);
        // Laser detections and taps take the same path.
        onTapAfter(hostMac, index);
    }

    @Override
    public void onTapNotify(String hostMac, int index) {
        super.onTapNotify(hostMac, index);
        onTapAfter(hostMac, index);
    }

    /**
     * Uses the first group that lists the device, matched by host MAC and index, and then stops
     * the search, so a device listed in two groups only counts for the first. A group waiting for
     * its first tap starts its round and clock on that tap. A started group records a reaction
     * time, and once every lit device is hit it relights for the next cycle or ends the round. A
     * group in neither state ignores the tap.
     */
    private void onTapAfter(String hostMac, int index) {
        //找到组里的包含的SubRoxs
        for (int groupIndex = 0; groupIndex < mGameGroups.size(); groupIndex++) {
            LightsOutPlusGameGroup group = mGameGroups.get(groupIndex);
            boolean isMine = false;
            for (SubRoxs subRoxs : group.subRoxsList) {
                if (subRoxs.hostMac.equals(hostMac) && subRoxs.index == index) {
                    isMine = true;
                    if (group.isByTapNoStart) {
                        //第一次敲击，开始计时
                        group.isByTapNoStart = false;
                        group.started = true;
                        group.startTime = System.currentTimeMillis();
                        group.sendEventTS = System.currentTimeMillis();
                        // The first tap counts as a hit but adds no reaction time; sendEventTS is
                        // reset so the next reaction is measured from this tap.
                        group.hitSubRoxsList.add(subRoxs);
                        group.addLightsOutPlusRound(new LightsOutPlusRound());
                        new GameEvent(111, new GameEventGroupId(group.groupId)).save();
                        // The count-up view is in mTimerMap only if this group's row was bound
                        // while isByTapNoStart was set, because binding registers it without
                        // starting it. If the row was never bound that way, get returns null here
                        // and the next bind starts the clock.
                        CountdownView goUpTimer = mTimerMap.get(group);
                        if (goUpTimer != null) {
                            goUpTimer.start(-1, 0xFFFF);
                        }
                        // Registers the tap listeners that sendCmd skipped while the group was
                        // waiting, stamped with the new sendEventTS.
                        for (SubRoxs subRoxs1 : group.onlineSubRoxsList) {
                            if (!group.hitSubRoxsList.contains(subRoxs1)) {
                                saveTapListener(group, subRoxs1);
                            }
                        }
                        mAdapter.notifyItemChanged(groupIndex);
                        notifyDataChanged();
                        _RefreshViewHolder();
                    } else if (group.started) {
                        long current = System.currentTimeMillis();
                        new GameEvent(2, subRoxs.mac)
                                .updateTsAndSave(current);
                        // Reaction time is measured from the previous tap or from the relighting.
                        // Example: sendEventTS 1000 ms and tap at 1450 ms record 450, and 1450
                        // becomes the base for the next tap.
                        group.addReactionTime(current - group.sendEventTS);
                        group.sendEventTS = current;
                        group.hitSubRoxsList.add(subRoxs);
                        mAdapter.notifyItemChanged(groupIndex);
                        notifyDataChanged();
                        LightsOutPlusRound lastRound = group.getLastRound();
                        if (lastRound != null &&
                                group.hitSubRoxsList.containsAll(group.onlineSubRoxsList)) {
                            // With mRounds 3, a round whose cycle is 2 moves to 3 and relights
                            // every lit device; a round already at 3 ends instead.
                            if (lastRound.cycle < mRounds) {
                                lastRound.cycle = lastRound.cycle + 1;
                                nextGameGroup(group);
                            } else {
                                endRound(group);
                            }
                        }
                    }
                    // 针对特定在这次group中的subRoxs处理完后，退出循环
                    break;
                }
            }
            if (isMine) {
                // 已经找到对应的subRoxs，退出forloop
                return;
            }
        }
    }

    /**
     * Stops the group's timer and fills in the last round's total time if the clock ran. It then
     * saves result event 112 and adds the total time to the group's statistics. After an ordinary
     * end the group is reset and either begins a rest or counts as finished. The last finished
     * group stops the game without the LED/MP3 step below.
     */
    private void endRound(LightsOutPlusGameGroup group) {
        stopTimer(group);
        LightsOutPlusRound roundCurrent = (LightsOutPlusRound) ListUtils.fromEnd(group.rounds, 1);
        // startTime 0 means the clock never started in this game, so the total time is not
        // calculated.
        if (group.startTime != 0) {
            roundCurrent.calculateTotalTime();
        }

        ArrayList<Long> reactionTime = roundCurrent.getReactionTime();
        long avgReactionTime = roundCurrent.getAvgReactionTime();

        // The tap count is the number of reaction times, so a by-tap first tap is not included.
        GameEventLightsOutResult result = new GameEventLightsOutResult(group.groupId, reactionTime.size(),
                roundCurrent.totalTime, avgReactionTime, group.rounds.size(), group.sn);
        new GameEvent(112, result)
                .save();
        group.statisticsTotalTime += roundCurrent.totalTime;
        // When isInitiativeQuit is set, the group's state is kept and neither a rest nor stopGame
        // follows; only groupLedMp3 runs.
        if (!isInitiativeQuit) {
            group.started = false;
            group.sendEventTS = 0;
            group.athlete = null;
            group.rfidNotMatched = false;
            // 判断进行状态
            if (isSessionStart) {
                // In a session there are no rests between rounds. With 3 groups, the third to end
                // calls stopGame("session").
                if (++mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("session");
                }
                return;
            } else {
                if (group.haveNextRound(mRoundsSet, false)) {
                    // onBindViewHolder sees countdownRestIn and starts the rest countdown on the
                    // rebind triggered next.
                    group.countdownRestIn = true;
                    mAdapter.notifyItemChanged(mGameGroups.indexOf(group));
                } else {
                    if (++mStoppedGroupCount == mGameGroups.size()) {
                        stopGame("normal");
                        return;
                    }
                }
            }
        }

        groupLedMp3(group);
    }

    /**
     * Starts one cycle. It recomputes the lit devices, leaving out disconnected and dozing ones,
     * and clears the hits. It sets sendEventTS to now as the base for the first reaction, then
     * lights each device. onlineSubRoxsList is replaced by a new list on every cycle.
     */
    private void nextGameGroup(LightsOutPlusGameGroup group) {
        //组内重新算了一遍在线的设备
        List<SubRoxs> onlineSubRoxsList = new ArrayList<>(group.subRoxsList);
        onlineSubRoxsList.removeAll(group.disconnectedSubRoxsList);
        onlineSubRoxsList.removeIf(group::isDoze);

        group.hitSubRoxsList.clear();
        group.onlineSubRoxsList = onlineSubRoxsList;
        group.sendEventTS = System.currentTimeMillis();

        for (SubRoxs subRoxs : onlineSubRoxsList) {
            sendCmd(group, subRoxs);
        }
    }

    private void sendCmd(LightsOutPlusGameGroup group, SubRoxs subRoxs) {
        LedPacket ledPacket = new LedPacket();
        ledPacket.mode = "01";
        // groupId indexes the color table directly, so it must be a valid index into
        // RoxsTypeLabels.colors.
        ledPacket.rgb = RoxsTypeLabels.colors[group.groupId];
        ledPacket.freq = 16;
        ledPacket.lightLevel = mLedLight;
        ledPacket.lightStart = 20;
        ledPacket.lightEnd = 100;
        ledPacket.time = 0xFFFF;
        ledPacket.ledBehavior = "FF";
        ledPacket.mp3Behavior = "FF";
        ledPacket.level = "00";
        ledPacket.subnetControl = new ChannelData(subRoxs.index, "06");
        mWriter.sendPacket(subRoxs.hostMac, ledPacket, status -> {
        });
        // Arms the device for tap or laser input according to the group's setting for it. A group
        // waiting for its first tap gets the interaction but no tap-listener event yet.
        setInteraction(group.getInteraction(subRoxs), subRoxs);
        if (!group.isByTapNoStart) {
            saveTapListener(group, subRoxs);
        }
    }

    /**
     * @param value 1 为激光感应，其余为敲击
     */
    private void setInteraction(int value, SubRoxs subRoxs) {
        // Tap mode sends a full LED packet through the host writer. Laser mode goes through
        // mNRF24Writer with a config built from the window mode and distance that
        // initGameParameters chose.
        if (value != 1) {
            LedFullPacket packet = new LedFullPacket();
            packet.prefix = "01";
            packet.model = "0000";
            packet.serial = "0000";
            packet.code = "0000";
            packet.lightLevel = 0xFFFF;
            packet.lightStart = 0x01;
            packet.ledBehavior = "01";
            packet.mp3Behavior = "FF";
            packet.level = "01";
            packet.time = "FF";
            packet.lightStartAlt = 0;
            packet.lightEndAlt = 0;
            packet.subnetControl = new ChannelData(subRoxs.index, "0a");
            mWriter.sendPacket(subRoxs.hostMac, packet, status -> {
            });
        } else {
            LedConfig.LedConfigBuilder builder = new LedConfig.LedConfigBuilder();
            builder.mode = mWindowMode;
            builder.brightness = mLaserDistance;
            builder.setDuration(0xFFFF);
            builder.color = "01";
            builder.flash = "01";
            mNRF24Writer.sendSubLaserConfig(subRoxs, new LedConfig(builder));
        }
    }

    private void saveTapListener(LightsOutPlusGameGroup group, SubRoxs subRoxs) {
        // Saves event 102 for the device, stamped with the group's sendEventTS instead of the
        // current time, so it marks the moment the cycle's lighting began.
        new GameEvent(102, subRoxs.mac, new GameEventLedMp3(26, RoxsTypeLabels.colors[group.groupId]))
                .updateTsAndSave(group.sendEventTS);
    }

    /**
     * Style must come first, and the chart needs the empty data object from setChartData before
     * refreshChart adds data sets to it.
     */
    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    private void setChartData(ScatterChart chart) {
        List<IScatterDataSet> dataSets = new ArrayList<>();
        ScatterData scatterData = new ScatterData(dataSets);
        // Installs an empty ScatterData so refreshChart can always fetch it with getScatterData
        // and add to it.
        chart.setData(scatterData);
    }

    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");
        chart.setNoDataTextColor(ContextCompat.getColor(this, R.color.color_gray));
        chart.setDrawBorders(false);
        Description description = chart.getDescription();
        description.setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        chart.setScaleYEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisMinimum(0f);
        // Axis labels round the value up before formatting. Example: 450.2 is shown as the
        // formatted value of 451.
        leftAxis.setValueFormatter((value, axis) -> TimeFormats.formatSeconds((long) Math.ceil(value)));
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Clears the old points and redraws. With no reaction times, it adds one transparent point at
     * (0, 1000) with highlighting disabled, so the chart has data but shows nothing. Otherwise
     * there is one point per reaction time, with its index as x.
     */
    private void refreshChart(ScatterChart scatterChart, ArrayList<Long> reactionTime) {
        scatterChart.clearValues();
        if (CollectionUtils.isEmpty(reactionTime)) {
            //如果还没开始
            ScatterData scatterData = scatterChart.getScatterData();
            addDataSet(scatterData,
                    com.blankj.utilcode.util.CollectionUtils.newArrayList(
                            new Entry(0, 1000)),
                    "",
                    R.color.color_transparent);
            scatterData.setHighlightEnabled(false);
            scatterData.notifyDataChanged();
            scatterChart.notifyDataSetChanged();
            scatterChart.invalidate();
        } else {
            List<Entry> entries = new ArrayList<>();
            for (int j = 0; j < reactionTime.size(); j++) {
                Long time = reactionTime.get(j);
                Entry entry = new Entry(j, time);
                entries.add(entry);
            }
            ScatterData scatterData = scatterChart.getScatterData();
            ScatterDataSet scatterDataSet = new ScatterDataSet("taps", entries);
            scatterDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            scatterDataSet.setScatterShapeSize(AppUtils.dpToPx(this, 10));
            scatterDataSet.setColor(ContextCompat.getColor(this, R.color.color_chart_dot));
            scatterDataSet.setDrawValues(false);
            scatterDataSet.setDrawHorizontalHighlightIndicator(false);
            scatterDataSet.setDrawVerticalHighlightIndicator(false);
            scatterData.addDataSet(scatterDataSet);
            ChartStyleUtils.apply(scatterData, this);
            scatterData.notifyDataChanged();
            scatterChart.notifyDataSetChanged();
            scatterChart.invalidate();
            int size = entries.size();
            // Past 12 points the view scrolls to the newest one. Example: 15 reaction times move
            // the view to x = 15.
            if (size > 12) {
                scatterChart.moveViewToX(size);
            }
        }
    }


    private void addDataSet(ScatterData scatterData, List<Entry> entries, String title, int colorResId) {
        // Empty or null entries add no data set.
        if (!CollectionUtils.isEmpty(entries)) {
            ScatterDataSet dataSet = new ScatterDataSet(title, entries);
            dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            dataSet.setScatterShapeSize(AppUtils.dpToPx(this, 8));
            dataSet.setColor(ContextCompat.getColor(this, colorResId));
            dataSet.setDrawValues(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            scatterData.addDataSet(dataSet);
        }
    }

    /**
     * Does nothing for a group that has never registered a timer.
     */
    private void stopTimer(LightsOutPlusGameGroup group) {
        CountdownView timerManager = mTimerMap.get(group);
        if (timerManager != null) {
            timerManager.stop();
        }
    }

    @Override
    public void stopGameBefore() {
        // Ends every running round first, so each saves its result event before the timers and the
        // pending ready steps are cleared.
        for (LightsOutPlusGameGroup group : mGameGroups) {
            if (group.started) {
                endRound(group);
            }
        }
        stopAllTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.stopGameBefore();
    }

    @Override
    public void goHomePage() {
        // Ends running rounds and clears timers before leaving, so their results are saved.
        stopGameBefore();
        super.goHomePage();
    }

    @Override
    public void nextPage() {
        Intent intent = new Intent(this, GameLightsOutPlusSettlementActivity.class);
        // In a session the settlement screen opens without animation. This activity finishes on a
        // later post, also without a transition.
        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            post(() -> {
                finish();
                overridePendingTransition(0, 0);
            });
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds a signed packet with fixed head, body and tail for the device's channel and writes it
     * through mNRF24Writer.
     */
    private void closeGyroSubRoxs(SubRoxs subRoxs) {
        SignedAuthPacket packet = new SignedAuthPacket();
        packet.head = "09";
        packet.body = "00";
        packet.tail = "000001000000FF";
        packet.key = new ChannelData(subRoxs.index, "0c");
        mNRF24Writer.writePacket(subRoxs.hostMac, packet, new CommandCallback(3));
    }

    /**
     * Shows one row per group. Binding also drives timers: it starts the count-up, start and rest
     * countdowns and registers them in mTimerMap. It is re-run on every notify and by
     * doBindViewHolder, so each timer start first checks that the view is not already running.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        /**
         * Passed along with the adapter to the click, tick and finish listeners, which can reach
         * the activity through this field.
         */
        public final GameLightsOutPlusActivity activity = GameLightsOutPlusActivity.this;
        public final List<LightsOutPlusGameGroup> groups;

        public GroupAdapter(ArrayList<LightsOutPlusGameGroup> gameGroups) {
            groups = gameGroups;
        }

        @NonNull
        @Override
        public GroupAdapter.GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            GroupAdapter.GroupViewHolder holder;
            View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            holder = new GroupAdapter.GroupViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GroupAdapter.GroupViewHolder holder, int position) {
            mViewHolderMap.put(position, holder);
            LightsOutPlusGameGroup group = groups.get(position);

            // Every bind, including each rebind, posts an OnItemChange for the group on the
            // default EventBus.
            EventBus.getDefault().post(new OnItemChange<>(group));

            //标题设置
            TextView groupTitle = holder.groupTitle;
            if (isAllGroup()) {
                //设置all的title
                groupTitle.setText(getString(R.string.lb_group).toUpperCase() + " " + group.rounds.size());
            } else {
                int groupSize = group.rounds.size();
                groupTitle.setText(getString(R.string.lb_group).toUpperCase() + "\n" + groupSize);
            }

            //副标题设置
            TextView roundsText = holder.roundsText;
            // Null in the "all" layout, which has no such view.
            if (roundsText != null) {
                //在all上没有这项目
                roundsText.setText(mRounds + " " + getString(R.string.lb_rounds).toUpperCase());
            }

            // 倒计时+红绿灯 的布局
            boolean started = group.started;
            CountdownView tvGoUp = holder.startTimer;
            View consReady = holder.readyLayout;
            CountdownView tvStartTimer = holder.countdownTimer;

            if (started) {

                consReady.setVisibility(View.VISIBLE);
                tvStartTimer.setVisibility(View.GONE);

                // Prevents rebinds from restarting the count-up. A group that is waiting for a tap
                // gets the view registered but not started.
                if (!tvGoUp.running) {
                    tvGoUp.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                    if (!group.isByTapNoStart) {
                        tvGoUp.start(-1, 0xFFFF);
                    }
                    mTimerMap.put(group, tvGoUp);
                }

            } else {
                // The count-up is registered but not started; onTapAfter finds it in mTimerMap and
                // starts it on the first tap.
                if (group.isByTapNoStart) {
                    if (!tvGoUp.running) {
                        tvGoUp.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                        mTimerMap.put(group, tvGoUp);
                    }
                }
                // While resting, the row shows the last round's stats rather than the start text.
                if (group.countdownRestIn) {
                    consReady.setVisibility(View.VISIBLE);
                    tvStartTimer.setVisibility(View.GONE);
                } else {
                    consReady.setVisibility(View.INVISIBLE);
                    tvStartTimer.setVisibility(View.VISIBLE);
                    // A scan-gated group without an athlete shows the matching message after a
                    // failed scan, and otherwise shows nothing.
                    if (group.scanToStart && group.athlete == null) {
                        if (group.rfidNotMatched) {
                            tvStartTimer.setText(R.string.lb_rfid_matching);
                        } else {
                            tvStartTimer.setText("");
                        }
                    } else {
                        switch (mStartCondition) {
                            case "From app":
                                tvStartTimer.setText(R.string.lb_ready_countdown);
                                break;
                            case "By tap/laser":
                            case "By tap":
                                tvStartTimer.setText(R.string.lb_start_by_tapping);
                                break;
                            default:
                                tvStartTimer.setText("");
                                break;
                        }
                    }
                }
            }

            if (group.getLastRound() != null) {
                LightsOutPlusRound lastRound = group.getLastRound();
                ScatterChart chart = holder.reactionChart;
                // Example: cycle 2 with mRounds 5 shows "2/5".
                String cycle = String.format(Locale.US, "%d/%d", lastRound.cycle, mRounds);
                holder.cycleText.setText(cycle);
                holder.avgReactionText.setText(TimeFormats.formatLapTime(lastRound.getAvgReactionTime()));
                refreshChart(chart, lastRound.getReactionTime());
            }

            if (!group.started && group.rounds.size() > 0 && holder.reactionChart != null) {
                holder.reactionChart.getAxisLeft().setAxisMinimum(0f);
            }

            ImageView groupIcon = holder.groupIcon;
            if (groupIcon != null) {
                TextView groupName = holder.groupName;
                if (groupName != null) {
                    int groupId = group.groupId;
                    groupIcon.setImageResource(ImageResolver.getGroupIcon(groupId));
                    // Group id 0 is labeled with the "all" label instead of a group number.
                    if (groupId == 0) {
                        groupName.setText(getString(R.string.lb_all));
                    } else {
                        groupName.setText(getString(R.string.template_group1, groupId));
                    }
                }
            }

            ImageView ivChart = holder.chartToggle;
            if (ivChart != null) {
                // isShowChart alone decides the chart's visibility on each bind; the click
                // listener gets the group to change it.
                if (group.isShowChart) {
                    ivChart.setImageResource(R.mipmap.ic_chart_slow);
                    holder.reactionChart.setVisibility(View.VISIBLE);
                } else {
                    ivChart.setImageResource(R.mipmap.ic_chart);
                    holder.reactionChart.setVisibility(View.GONE);
                }
                ivChart.setOnClickListener(new ActionClickListener(GroupAdapter.this, 4, group));
            }

            ShapeTextView tvAthlete = holder.athleteText;
            // An assigned athlete shows as a white badge with a black outline. A scan-gated group
            // without an athlete shows the scan prompt on black. Otherwise the badge is invisible
            // but keeps its space.
            if (group.athlete != null) {
                tvAthlete.setVisibility(View.VISIBLE);
                ShapeBuilder shape = tvAthlete.getShapeBuilder();
                shape.setShapeSolidColor(Color.WHITE);
                shape.setShapeStrokeWidth(SizeUtils.dp2px(1));
                shape.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.color_black));
                shape.into(tvAthlete);
                tvAthlete.setTextColor(AppHelper.getColorFromResource(R.color.color_athlete_text));
                tvAthlete.setText(group.athlete.athlete);
            } else if (group.scanToStart) {
                tvAthlete.setVisibility(View.VISIBLE);
                ShapeBuilder shape = tvAthlete.getShapeBuilder();
                shape.setShapeSolidColor(AppHelper.getColorFromResource(R.color.color_black));
                shape.setShapeStrokeWidth(0);
                shape.into(tvAthlete);
                tvAthlete.setTextColor(AppHelper.getColorFromResource(R.color.color_scan_text));
                tvAthlete.setText(R.string.msg_scan_to_play);
            } else {
                tvAthlete.setVisibility(View.INVISIBLE);
            }
            //开始前倒计时
            if (group.countdownBeganRound) {

                consReady.setVisibility(View.INVISIBLE);
                tvStartTimer.setVisibility(View.VISIBLE);
                // An already running countdown is left alone, so rebinds during the countdown do
                // not reset it.
                if (!tvStartTimer.running) {

                    tvStartTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    tvStartTimer.setPrefixText(getString(R.string.lb_starts_in) + "  ");
                    tvStartTimer.setFormat(false);
                    tvStartTimer.setOnTimerTick(new ItemTickListener(GroupAdapter.this, position, 0));
                    tvStartTimer.setOnTimerFinish(new CountdownFinishListener(GroupAdapter.this, tvStartTimer, group, position, 0));
                    // The same view is used for the rest countdown below, so a group never runs
                    // both at once.
                    tvStartTimer.start(-1, mCountdownValue);
                    mTimerMap.put(group, tvStartTimer);
                }

            }

            boolean haveNextRound = group.haveNextRound(mRoundsSet, true);
            View restLayout = holder.restLayout;
            // The rest row appears whenever another round follows. It is fully visible while the
            // rest countdown runs and dimmed otherwise.
            if (haveNextRound) {

                restLayout.setVisibility(View.VISIBLE);
                boolean countdownRestIn = group.countdownRestIn;
                ProgressBar restTimer = holder.restProgress;
                TextView restSeconds = holder.restTimeText;
                if (countdownRestIn) {
                    restLayout.setAlpha(1F);

                    //该group的休息倒计时进度条
                    if (!tvStartTimer.running) {
                        restTimer.setMax(mRestTime);
                        tvStartTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        tvStartTimer.setFormat(false);
                        tvStartTimer.setOnTimerTick(new MultiCallback(GroupAdapter.this, restTimer, restSeconds, 0));
                        tvStartTimer.setOnTimerFinish(new CountdownEndListener(GroupAdapter.this, group, position, 0));
                        tvStartTimer.start(-1, mRestTime);
                        mTimerMap.put(group, tvStartTimer);
                    }
                } else {
                    // Shows an idle rest bar at half opacity with zero progress.
                    restLayout.setAlpha(0.5F);
                    restTimer.setProgress(0);
                    restSeconds.setText(SequenceViewHelper.formatInches(0));
                }

            } else {
                restLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        /**
         * Several of these views are absent in the "all" layout and are then null, which is why
         * the bind code checks roundsText, groupIcon, groupName and chartToggle.
         */
        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView groupTitle;
            public final TextView roundsText;
            public final CountdownView startTimer;
            public final ScatterChart reactionChart;
            public final ConstraintLayout readyLayout;
            public final TextView cycleText;
            public final TextView avgReactionText;
            public final CountdownView countdownTimer;
            public final ImageView groupIcon;
            public final TextView groupName;
            public final ImageView chartToggle;
            public final ConstraintLayout restLayout;
            public final ProgressBar restProgress;
            public final TextView restTimeText;
            public final ShapeTextView athleteText;

            public GroupViewHolder(View view) {
                super(view);
                groupTitle = view.findViewById(R.id.tv_group_title);
                roundsText = view.findViewById(R.id.tv_goal_value);
                startTimer = view.findViewById(R.id.tv_start_timer);
                reactionChart = view.findViewById(R.id.chart);
                readyLayout = view.findViewById(R.id.cons_ready);
                cycleText = view.findViewById(R.id.tv_cycle_value);
                avgReactionText = view.findViewById(R.id.tv_avg_reaction_value);
                countdownTimer = view.findViewById(R.id.tv_countdown_timer);
                groupIcon = view.findViewById(R.id.iv_group_icon);
                groupName = view.findViewById(R.id.tv_group_name);
                chartToggle = view.findViewById(R.id.iv_chart);
                restLayout = view.findViewById(R.id.cons_rest);
                restProgress = view.findViewById(R.id.pb_progress);
                restTimeText = view.findViewById(R.id.tv_seconds_value);
                athleteText = view.findViewById(R.id.tv_athlete);

                // Styles the chart once per holder and installs its empty data, so later binds
                // only swap data sets.
                initChart(reactionChart);

            }
        }
    }
}
