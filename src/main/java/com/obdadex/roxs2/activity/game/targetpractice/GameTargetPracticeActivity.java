/*
 * Runs a target-practice game: each group's pods are lit with a randomly chosen red, green or blue
 * target that times out, and a hit or a timeout on a pod leads to a fresh target for that pod,
 * while hits and targets per colour are counted into rounds. The game starts according to the
 * configured start condition (from the app, after a countdown, or by tapping a pod). Starting a
 * group stamps it, opens a round and sends a target to every pod; BLE tap and timeout callbacks
 * are matched back to a group by host MAC and pod index. The inner adapter renders each group from
 * its flags (started, countdownBeganRound, countdownRestIn, endRound) and starts any game, start
 * or rest timer it finds idle, registering it in mTimerMap so endRound and stopGameBefore can stop
 * it. endRound scores the round, saves a result event and either schedules a rest or, once every
 * group has stopped, ends the game; nextPage then opens the settlement screen.
 */
package com.obdadex.roxs2.activity.game.targetpractice;

import app.listeners.ActivityCommandRouter;
import app.listeners.PromptActionClickListener;
import app.listeners.SecondaryCommandRouter;

import app.settings.LevelTable;
import app.settings.PatternCodes;
import app.settings.TapSensitivityPresets;
import app.settings.ToneCodes;

import app.callback2.BleWriteCallback;
import app.callback2.UiTaskRunnable;

import app.ble.BleUuids;

import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.VolumePacket;

import app.util.AppHelper;
import app.icon.ImageResolver;
import app.layout2.SequenceViewHelper;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;

import app.color.ColorResolver;
import app.collection.CollectionUtils;
import app.recycler.RecyclerUtils;
import app.log.Logger3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.ActionDispatcher;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.CountdownFinishAction;
import com.obdadex.roxs2.activity.game.ledprogram.CountdownEndAction;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventLedMp3;
import com.obdadex.roxs2.model.game.GameEventTargetPracticeResult;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.model.targetpractice.TargetPractice;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeRound;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeRoxsState;
import com.obdadex.roxs2.view.CountdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameTargetPracticeActivity extends BaseRoxsActivity {

    /**
     * Static, so it is shared by every instance; it carries the delayed re-arm of a hit pod, and
     * stopGameBefore clears everything pending on it so no target is re-sent after the game stops.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Pause in milliseconds between a hit and the next target on the same pod.
     */
    public static final int DELAY_MILLIS = 1000;

    private TargetPractice mGameModel;
    private RecyclerView mRvGroups;
    private ArrayList<TargetPracticeGameGroup> mGameGroups;
    private GameTargetPracticeAdapter mAdapter;
    private TextView mTvReady;
    private TapSensitivitySingle mSensitivity;
    /**
     * Set only when the proximity setting is a normal level; otherwise it keeps its default of 0
     * and is still passed as brightness in setInteractionLaser.
     */
    private int mLaserDistance;
    /**
     * Configured round count, passed to haveNextRound to decide whether a rest and another round
     * follow.
     */
    private int mRoundsSet;
    /**
     * Rest length passed both to the rest countdown and as the rest progress bar's maximum.
     */
    int mRestTime;

    /**
     * Holds one timer view per group; each put replaces the previous one, so the map keeps
     * whichever view the adapter last started for that group (game timer, start countdown or rest
     * countdown), and stopTimer stops only that view.
     */
    private final Map<TargetPracticeGameGroup, CountdownView> mTimerMap = new HashMap<>();
    /**
     * Last holder bound at each adapter position, replayed by doBindViewHolder.
     */
    private final Map<Integer, GameTargetPracticeAdapter.ViewHolder> mViewHolderMap = new HashMap<>();

    private String mStartCondition;
    private String mLedMode;
    private int mLedFreq;
    private int mLedLight;
    private String mWindowMode;
    private int mMp3Num;

    /**
     * The three target kinds built by initRoxsState; sendCmd picks one at random for each target.
     */
    private List<TargetPracticeRoxsState> mRoxsStates;
    /**
     * Seconds for the get-ready countdown, set in start() and read by the adapter when it starts a
     * group's countdown view.
     */
    private int mCountdownValue;
    /**
     * Number of groups that have finished; endRound stops the game when it reaches the group
     * count.
     */
    private int mStoppedGroupCount;
    /**
     * Round time limit from the model; 0 makes the adapter run an open-ended timer and makes
     * endRound record measured elapsed time.
     */
    private int mTime;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_target_practice;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The adapter keeps the mGameGroups reference it receives here; if the list were still
        // null, getItemCount would report no rows.
        mAdapter = new GameTargetPracticeAdapter(mGameGroups);
    }

    @Override
    public void initData() {
        super.initData();
        // Order matters: initGameParameters sets mGameModel, which initView and the later steps
        // read.
        initGameParameters();
        initGameGroup();
        initRoxsState();
    }

    private void initGameParameters() {
        // The game model must be a TargetPractice, otherwise this cast throws ClassCastException.
        mGameModel = (TargetPractice) mGame.getGameModel();

        mTime = mGameModel.time;
        mRoundsSet = mGameModel.rounds_set;
        mRestTime = mGameModel.rest_time;
        mStartCondition = mGameModel.startCondition;

        String sensitivityId = mGameModel.tapSensitivity;
        // The sensitivity id selects one of two preset kinds: an id found in the high-G map loads
        // a high-G preset, any other id loads a single preset, which readyToComplete later sends.
        mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(sensitivityId);
        if (mHighG) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(sensitivityId);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(sensitivityId);
        }

        String ledLight = mGameModel.blinkingCondition;
        String mp3 = mGameModel.soundCondition;
        String brightnessById = mGameModel.brightnessCondition;

        // Maps the configured brightness, blink pattern and sound names to the device codes that
        // every target packet in sendCmd uses.
        mLedLight = LevelTable.getInstance().getLevel(brightnessById);
        mLedMode = PatternCodes.getInstance().getCode(ledLight);
        mLedFreq = PatternCodes.getInstance().getInterval(ledLight);
        mMp3Num = ToneCodes.getInstance().getCode(mp3);

        String proximity = mGameModel.proximity;
        // A normal proximity level gives window mode "10" plus a parsed laser distance; anything
        // else gives "20". Both values go to setInteractionLaser.
        if (AppHelper.isNormalLevel(proximity)){
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(proximity);
        } else {
            mWindowMode = "20";
        }
    }

    private void initGameGroup() {
        // The game must supply an ArrayList, otherwise this cast fails.
        mGameGroups = (ArrayList<TargetPracticeGameGroup>) mGame.getGameGroups();
        for (TargetPracticeGameGroup gameGroup : mGameGroups) {
            // Clears per-group run state, so a group object reused from an earlier game starts
            // idle and the adapter shows its waiting view.
            gameGroup.started = false;
            gameGroup.sendEventTS = 0;
            gameGroup.startTime = 0;
            gameGroup.endRound = false;

            gameGroup.countdownBeganRound = false;
            gameGroup.countdownRestIn = false;
            gameGroup.isShowDetail = false;

            // Drops this group's pods from its disconnected list; onSubRoxsDisconnected adds them
            // back as disconnect events arrive.
            gameGroup.disconnectedSubRoxsList.removeAll(gameGroup.subRoxsList);
            gameGroup.resetBySensor();
        }
    }

    private void initRoxsState() {
        mRoxsStates = new ArrayList<>();
        // Each state pairs a colour with a random timeout in steps of ten: red 10–30, green 40–90,
        // blue 70–150. For example, nextInt(3) returning 2 gives (2 + 1) * 10 = 30. The values are
        // drawn once, so every red target in this game shares one timeout; endRound scores red
        // highest, green next and blue lowest.
        mRoxsStates.add(new TargetPracticeRoxsState("FF0000", (mRandom.nextInt(3) + 1) * 10));
        mRoxsStates.add(new TargetPracticeRoxsState("00FF00", (mRandom.nextInt(6) + 4) * 10));
        mRoxsStates.add(new TargetPracticeRoxsState("0000FF", (mRandom.nextInt(9) + 7) * 10));
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvPresetName = findViewById(R.id.tv_preset_name);
        mRvGroups = findViewById(R.id.rv_groups);
        mTvReady = findViewById(R.id.tv_ready);

        String presetName = mGameModel.presetTitle;

        // An empty preset title hides the label instead of showing blank text.
        if (!TextUtils.isEmpty(presetName)) {
            tvPresetName.setText(presetName);
        } else {
            tvPresetName.setVisibility(View.GONE);
        }
        initRv();

        String tapSensitivity = mGameModel.tapSensitivity;
        // Applies the configured tap sensitivity through the base class.
        changeTapSensitivity(tapSensitivity);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void readyToComplete() {
        // mSensitivity is set only for non-high-G presets, so the single-preset write is limited
        // to that case; start() follows in both cases.
        if (!mHighG) {
            // 设置底盘灵敏度
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }
        start();
    }

    private void initRv() {
        // The recycler view is configured before the adapter is attached; item animations are
        // turned off.
        SequenceViewHelper.configureRecyclerView(mRvGroups, true);
        mRvGroups.setItemAnimator(null);
        RecyclerUtils.setup(mRvGroups);

        mRvGroups.setAdapter(mAdapter);
    }

    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();

        // Rebinds every remembered holder so counters and timers refresh; each position maps to
        // the last holder bound there.
        for (Map.Entry<Integer, GameTargetPracticeAdapter.ViewHolder> entry : mViewHolderMap.entrySet()) {
            GameTargetPracticeAdapter.ViewHolder viewHolder = entry.getValue();
            int pos = entry.getKey();
            mAdapter.onBindViewHolder(viewHolder, pos);
        }
    }

    boolean isAllGroup() {
        // Whole-group mode means exactly one group and its id is 0; it selects the large ready
        // banner and the all-group item layout.
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    private int getItemLayout() {
        return isAllGroup() ? R.layout.item_list_group_all : R.layout.item_list_group_target_practice;
    }

    void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    /**
     * value is the seconds left on the get-ready countdown of the group at pos. The large banner
     * is used only in whole-group mode.
     */
    void setReadyTime(int value, int pos) {
        if (isAllGroup()) {
            // The first tick shows the banner and hides the quit button; hideReadyTime reverses
            // this.
            if (mTvReady.getVisibility() != View.VISIBLE) {
                mTvReady.setVisibility(View.VISIBLE);
                mBtnQuitGame.setVisibility(View.GONE);
            }
            // For a 5-second countdown, 5 and 4 appear as grey numbers, then 3, 2 and 1 show
            // ready, set and go; the countdown sound starts at 3.
            if (value > 3) {
                setTvReady(R.color.grey_400_74, String.valueOf(value));
            } else if (value == 3) {
                setTvReady(R.color.yellow_600_4249, getString(R.string.game_ready));
                mAudioPlayer.playCountdown(this);
            } else if (value == 2) {
                setTvReady(R.color.orange_600_249, getString(R.string.game_set));
            } else if (value == 1) {
                setTvReady(R.color.red_600_229, getString(R.string.game_go));
            }
        }

        // The LED cue runs in every layout: 3 is red, 2 yellow, 1 green; any other value sends
        // nothing.
        switch (value) {
            case 3:
                // 红色
                ledReady("FF0000", pos);
                break;
            case 2:
                // 黄色
                ledReady("FFFF00", pos);
                break;
            case 1:
                // 绿色
                ledReady("00FF00", pos);
                break;
        }
    }

    private void setTvReady(@ColorRes int colorRed, String value) {
        mTvReady.setBackgroundColor(ColorResolver.getColor(this, colorRed));
        mTvReady.setText(value);
    }

    private void stopTimer(TargetPracticeGameGroup targetGroup) {
        // Stops only the view last registered for this group; a group with no registered view is
        // ignored.
        CountdownView timerView = mTimerMap.get(targetGroup);
        if (timerView != null) {
            timerView.stop();
        }
    }

    private void stopAllTimer() {
        for (Map.Entry<TargetPracticeGameGroup, CountdownView> entry : mTimerMap.entrySet()) {
            CountdownView timerView = entry.getValue();
            if (timerView != null) {
                timerView.stop();
            }
        }
    }

    //方便计算时灯发到底盘
    private void ledReady(String cmd, int pos) {
        // pos indexes mGameGroups, which is the same list and order the adapter shows.
        TargetPracticeGameGroup gameGroup = mGameGroups.get(pos);
        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = gameGroup.disconnectedSubRoxsList;

        // Works on a copy so the group's own lists are not changed; disconnected pods and pods for
        // which isDoze is true are removed from it.
        List<SubRoxs> allSubRoxsList = new ArrayList<>(subRoxsList);
        allSubRoxsList.removeAll(disconnectedSubRoxsList);
        Iterator<SubRoxs> iterator = allSubRoxsList.iterator();
        while (iterator.hasNext()) {
            SubRoxs subRoxs = iterator.next();
            if (gameGroup.isDoze(subRoxs)) {
                iterator.remove();
            }
        }

        // Nothing is sent when every pod was filtered out.
        if (CollectionUtils.isEmpty(allSubRoxsList)) {
            return;
        }
        for (SubRoxs subRoxs : allSubRoxsList) {
            LedPacket ledPacket = new LedPacket();
            ledPacket.mode = "02";
            ledPacket.rgb = cmd;
            ledPacket.freq = 16;
            ledPacket.lightLevel = 100;
            ledPacket.lightStart = 20;
            ledPacket.lightEnd = 100;
            ledPacket.time = 10;
            ledPacket.ledBehavior = "FF";
            ledPacket.mp3Behavior = "FF";
            ledPacket.level = "00";
            ledPacket.subnetControl = new ChannelData(subRoxs.index, "06");

            // One packet per remaining pod, each written to that pod's host MAC.
            mWriter.sendPacket(subRoxs.hostMac, ledPacket, new ActionDispatcher(14));
        }
    }

    private void start() {
        // doCountdownStart returns false, so the start condition decides which branch runs.
        if (doCountdownStart()) {
            mCountdownValue = 3;
            for (TargetPracticeGameGroup gameGroup : mGameGroups) {
                gameGroup.countdownBeganRound = true;
            }
            mAdapter.notifyDataSetChanged();
            notifyDataChanged();
        } else {
            // "From app" starts every group at once.
            if ("From app".equals(mStartCondition)) {
                startAction();
            } else if (RoxsUtils.isCountdownOption(mStartCondition)) {
                if (isSessionStart) { // 如果是session模式，直接开始游戏
                    startAction();
                } else { // 倒计时
                    // The countdown length is parsed from the start condition; flagging each group
                    // makes the next adapter bind start its get-ready countdown with this value.
                    mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                    for (TargetPracticeGameGroup gameGroup : mGameGroups) {
                        gameGroup.countdownBeganRound = true;
                    }
                    mAdapter.notifyDataSetChanged();
                    notifyDataChanged();
                }
            } else {
                // Reached for any other start condition; each group's first pod is read, and only
                // "By tap" arms it, so the game starts later when onTapAfter gets a start result
                // from handleBySensor.
                for (TargetPracticeGameGroup gameGroup : mGameGroups) {
                    SubRoxs subRoxs = gameGroup.subRoxsList.get(0);
                    if ("By tap".equals(mStartCondition)) {
                        writeEventByStartCondition(gameGroup, subRoxs);
                    }
                }
            }
        }

        // Set after every branch, whether the game started immediately or is still waiting.
        safeQuit = true;
    }

    /**
     * Starts every group together and saves the game-start event 100 unconditionally, unlike
     * startAction(group, pos), which saves it only once.
     */
    private void startAction() {
        new GameEvent(100).save();
        isGameStarted = true;
        for (TargetPracticeGameGroup gameGroup : mGameGroups) {
            gameGroup.started = true;
            gameGroup.startTime = System.currentTimeMillis();
            gameGroup.addRound(new TargetPracticeRound());
            new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();
            nextGameGroup(gameGroup);
        }
        mAdapter.notifyDataSetChanged();
        notifyDataChanged();
        // Refreshes the holders after the adapter and data notifications.
        _RefreshViewHolder();
    }

    private boolean doCountdownStart() {
        return false;
    }

    private void nextGameGroup(TargetPracticeGameGroup gameGroup) {
        // The send timestamp is set first, then a target goes to every pod in subRoxsList;
        // disconnected pods are not filtered out here.
        gameGroup.sendEventTS = System.currentTimeMillis();
        for (SubRoxs subRoxsIndex : gameGroup.subRoxsList) {
            sendCmd(gameGroup, subRoxsIndex);
        }
    }

    private void sendCmd(TargetPracticeGameGroup gameGroup, SubRoxs subRoxs) {
        // Picks one of the three states uniformly; for example, nextInt(3) returning 1 selects
        // green.
        TargetPracticeRoxsState targetRoxs = mRoxsStates.get(mRandom.nextInt(mRoxsStates.size()));
        // The target is recorded for the pod through addTarget before any packet is written.
        gameGroup.addTarget(subRoxs, targetRoxs);

        LedPacket ledPacket = new LedPacket();
        ledPacket.mode = mLedMode;
        ledPacket.rgb = targetRoxs.color;
        ledPacket.freq = mLedFreq;
        ledPacket.lightLevel = mLedLight;
        ledPacket.lightStart = 20;
        ledPacket.lightEnd = 100;
        // The state's timeout is the LED time, and the same value is passed to the interaction
        // setup below so the sensing window lasts as long as the light.
        ledPacket.time = targetRoxs.timeout;
        ledPacket.ledBehavior = "FF";
        ledPacket.mp3Behavior = "FF";
        ledPacket.level = "00";
        ledPacket.subnetControl = new ChannelData(subRoxs.index, "80");
        VolumePacket volumePacket = new VolumePacket(mMp3Num);
        BleWriteCallback callback = new BleWriteCallback(21);

        // the sound settings take 4 bytes of the LED packet from offset 13
        byte[] data = ledPacket.getPayload();
        // data must hold at least 17 bytes, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(volumePacket.getPayload(), 0, data, 13, 4);
        mWriter.gattClient.write(subRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, data, callback);

        // An interaction value of 1 selects laser proximity sensing; any other value selects tap
        // sensing.
        if (gameGroup.getInteraction(subRoxs) != 1) {
            setInteractionTap(subRoxs, targetRoxs.timeout);
        } else {
            setInteractionLaser(subRoxs, targetRoxs.timeout);
        }

        // Event 102 logs the pod's MAC together with the sound code, colour and timeout of this
        // target.
        new GameEvent(102, subRoxs.mac, new GameEventLedMp3(mMp3Num, targetRoxs.color, targetRoxs.timeout)).save();
    }

    /**
     * Starts a later round for one group. A countdown option only flags the group and returns,
     * leaving the adapter's next bind to start the countdown; an unknown start condition throws
     * RuntimeException.
     */
    public void startRoundByStartCondition(TargetPracticeGameGroup gameGroup, int pos) {
        SubRoxs subRoxs = gameGroup.subRoxsList.get(0);
        if (doCountdownStart()) {
            gameGroup.countdownBeganRound = true;
        } else {
            switch (mStartCondition) {
                case "From app":
                    startAction(gameGroup, pos);
                    break;
                case "By tap":
                    writeEventByStartCondition(gameGroup, subRoxs);
                    break;
                default:
                    if (RoxsUtils.isCountdownOption(mStartCondition)) {
                        gameGroup.countdownBeganRound = true;
                        return;
                    }
                    throw new RuntimeException("未知StartCondition");
            }
        }
    }

    /**
     * Switches a pod's light off after a hit: a mode "00" packet with volume code 254 spliced in
     * at the same offset as in sendCmd. A null pod sends nothing.
     */
    public void closeRoxLedMp3(SubRoxs subRoxs) {
        if (subRoxs != null) {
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
            ledPacket.subnetControl = new ChannelData(subRoxs.index, "80");
            VolumePacket volumePacket = new VolumePacket(254);
            SecondaryCommandRouter callback = new SecondaryCommandRouter(16);

            byte[] data = ledPacket.getPayload();
            System.arraycopy(volumePacket.getPayload(), 0, data, 13, 4);
            mNRF24Writer.bleWriter.write(subRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, data, callback);
        }
    }

    /**
     * Arms tap sensing on one pod; the duration is carried in the lightLevel field, and channel
     * code "0a" addresses the pod by index.
     */
    private void setInteractionTap(SubRoxs subRoxs, int time) {
        LedFullPacket ledFullPacket = new LedFullPacket();
        ledFullPacket.prefix = "01";
        ledFullPacket.model = "0000";
        ledFullPacket.serial = "0000";
        ledFullPacket.code = "0000";
        ledFullPacket.lightLevel = time;
        ledFullPacket.lightStart = 1;
        ledFullPacket.ledBehavior = "FF";
        ledFullPacket.mp3Behavior = "FF";
        ledFullPacket.level = "FF";
        ledFullPacket.time = "FF";
        ledFullPacket.lightStartAlt = 0;
        ledFullPacket.lightEndAlt = 0;
        ledFullPacket.subnetControl = new ChannelData(subRoxs.index, "0a");

        mWriter.sendPacket(subRoxs.hostMac, ledFullPacket, new ActivityCommandRouter(19));
    }

    /**
     * Arms laser sensing with the window mode and distance from initGameParameters and the given
     * duration.
     */
    private void setInteractionLaser(SubRoxs subRoxs, int time) {
        LedConfig.LedConfigBuilder builder = new LedConfig.LedConfigBuilder();
        builder.mode = mWindowMode;
        builder.brightness = mLaserDistance;
        builder.setDuration(time);
        mNRF24Writer.sendSubLaserConfig(subRoxs, new LedConfig(builder));
    }

    @Override
    public void onTapNotify(String hostMac, int subRoxsIndex) {
        // Tap hits and laser-window hits share onTapAfter, so both are scored the same way.
        super.onTapNotify(hostMac, subRoxsIndex);
        onTapAfter(hostMac, subRoxsIndex);
    }

    @Override
    public void onWindowRangeDetected(String hostMac, int subRoxsIndex) {
        super.onWindowRangeDetected(hostMac, subRoxsIndex);
        onTapAfter(hostMac, subRoxsIndex);
    }

    private void onTapAfter(String hostMac, int subRoxsIndex) {
        // Handles only the first pod that matches the host MAC and index across all groups; the
        // labelled break leaves both loops.
        groups:
        for (int i = 0; i < mGameGroups.size(); i++) {
            TargetPracticeGameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : gameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(hostMac) && subRoxs.index == subRoxsIndex) {
                    if (gameGroup.started) {

                        // Event 2 records a hit on this pod.
                        GameEvent gameEvent = new GameEvent(2, subRoxs.mac);
                        gameEvent.save();

                        gameGroup.addTaps(subRoxs);
                        mAdapter.notifyItemChanged(i);

                        notifyDataChanged();

                        // The light goes off at once, and a new target follows after DELAY_MILLIS;
                        // the runnable checks started, so a round that ends meanwhile gets no new
                        // target.
                        closeRoxLedMp3(subRoxs);

                        mHandler.postDelayed(new SendCmdRunnable(gameGroup, subRoxs), DELAY_MILLIS);
                    } else {
                        // Before the group starts, a tap feeds the start-by-tap logic: 0 starts
                        // this group's round, 1 re-arms the first pod, and any other result does
                        // nothing.
                        int autoAck = gameGroup.handleBySensor(mStartCondition, subRoxs);
                        if (autoAck == 0) { // 开始比赛
                            Logger3.info("拍开始");
                            gameGroup.resetBySensor();
                            startAction(gameGroup, i);
                        } else if (autoAck == 1) { // 拍击事件 - 补发拍击事件
                            Logger3.info("拍开始 - 补发拍击事件");
                            if (!CollectionUtils.isEmpty(gameGroup.subRoxsList)) {
                                writeEventByStartCondition(gameGroup, gameGroup.subRoxsList.get(0));
                            } else {
                                Logger3.warn("gameGroup.subRoxsList is empty");
                            }
                        }
                    }
                    break groups;
                }
            }
        }
    }

    /**
     * Starts one group's round, for a tap start or a later round. Event 100 is saved only for the
     * first group to start; the round flags are cleared so the adapter shows the running view.
     */
    void startAction(TargetPracticeGameGroup gameGroup, int pos) {

        if (!isGameStarted) {
            new GameEvent(100).save();
            isGameStarted = true;
        }

        // Stops whichever countdown view is registered for the group before the game timer takes
        // over.
        stopTimer(gameGroup);

        gameGroup.started = true;
        gameGroup.startTime = System.currentTimeMillis();
        gameGroup.endRound = false;

        gameGroup.countdownBeganRound = false;
        gameGroup.countdownRestIn = false;
        gameGroup.addRound(new TargetPracticeRound());
        new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();

        mAdapter.notifyItemChanged(pos);
        notifyDataChanged();

        // Targets are sent after the round is opened, so addTarget records them in the new round.
        nextGameGroup(gameGroup);

        _RefreshViewHolder();
    }

    @Override
    public void onTapTimeOutNotify(String hostMac, int subRoxsIndex) {
        super.onTapTimeOutNotify(hostMac, subRoxsIndex);
        onTapTimeoutAfter(hostMac, subRoxsIndex);
    }

    @Override
    public void onWindowRangeTimeout(String hostMac, int subRoxsIndex) {
        super.onWindowRangeTimeout(hostMac, subRoxsIndex);
        onTapTimeoutAfter(hostMac, subRoxsIndex);
    }

    /**
     * A timeout saves event 0 and sends a new target at once, without the delay used after a hit;
     * timeouts on pods of idle groups are only logged.
     */
    private void onTapTimeoutAfter(String hostMac, int subRoxsIndex) {
        groups:
        for (int i = 0; i < mGameGroups.size(); i++) {
            TargetPracticeGameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : gameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(hostMac) && subRoxs.index == subRoxsIndex) {
                    if (gameGroup.started) {
                        GameEvent gameEvent = new GameEvent(0, subRoxs.mac);
                        gameEvent.save();

                        mAdapter.notifyItemChanged(i);
                        notifyDataChanged();

                        sendCmd(gameGroup, subRoxs);
                    } else {
                        Logger3.info("onTapTimeOutNotify: 游戏结束状态");
                    }
                    break groups;
                }
            }
        }
    }

    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.info("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        for (TargetPracticeGameGroup groupData : mGameGroups) {
            if (groupData.subRoxsList.contains(connectedSubRoxs)) {
                groupData.disconnectedSubRoxsList.remove(connectedSubRoxs);
                if (groupData.started) {
                    sendCmd(groupData, connectedSubRoxs);
                }
            }
        }
    }

    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.info("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        for (TargetPracticeGameGroup groupData : mGameGroups) {
            if (groupData.subRoxsList.contains(disconnectedSubRoxs)) {
                // Recorded per group so ledReady can skip the pod.
                groupData.disconnectedSubRoxsList.add(disconnectedSubRoxs);
            }
        }
    }


    /**
     * Arms a pod as the start trigger: setBySensor marks it, tap or laser sensing opens with
     * duration 65535, and setSubGreenBright is sent to it.
     */
    private void writeEventByStartCondition(TargetPracticeGameGroup gameGroup, SubRoxs subRoxs) {
        gameGroup.setBySensor(subRoxs);

        if (gameGroup.getInteraction(subRoxs) != 1) {
            setInteractionTap(subRoxs, 65535);
        } else {
            setInteractionLaser(subRoxs, 65535);
        }
        mNRF24Writer.setSubGreenBright(subRoxs);
    }

    public void endRound(TargetPracticeGameGroup gameGroup, boolean isTimeUp) {
        stopTimer(gameGroup);

        // A group with no round gets a fresh empty one, so its scores all come out as zero.
        TargetPracticeRound targetPracticeRound = gameGroup.getLastRound();
        if (targetPracticeRound == null) {
            targetPracticeRound = new TargetPracticeRound();
        }
        // For example, a time-up end with mTime 60 records 60000 ms; an early end records the real
        // elapsed time. When startTime is 0, totalTime keeps the round's current value.
        if (gameGroup.startTime != 0) {
            if (isTimeUp) {
                if (mTime != 0) {
                    targetPracticeRound.totalTime = mTime * 1000L;
                } else {
                    targetPracticeRound.totalTime = System.currentTimeMillis() - gameGroup.startTime;
                }
            } else {
                targetPracticeRound.totalTime = System.currentTimeMillis() - gameGroup.startTime;
            }
        }
        int tapsRed = targetPracticeRound.tapsRed;
        int tapsGreen = targetPracticeRound.tapsGreen;
        int tapsBlue = targetPracticeRound.tapsBlue;
        int targetRed = targetPracticeRound.targetRed;
        int targetGreen = targetPracticeRound.targetGreen;
        int targetBlue = targetPracticeRound.targetBlue;

        int tapsTotal = tapsRed + tapsGreen + tapsBlue;
        int targetsTotal = targetRed + targetGreen + targetBlue;
        // Red hits score 5, green 3, blue 1. For example, 2 red, 4 green and 3 blue hits give 10 +
        // 12 + 3 = 25 points and 9 taps; with 12 targets shown, 3 count as missed.
        int pointsTotal = tapsGreen * 3 + tapsRed * 5 + tapsBlue;

        GameEventTargetPracticeResult eventData = new GameEventTargetPracticeResult(
            gameGroup.groupId,
            pointsTotal,
            tapsTotal,
            targetsTotal - tapsTotal,
            targetPracticeRound.totalTime,
            targetRed,
            tapsRed,
            targetGreen,
            tapsGreen,
            targetBlue,
            tapsBlue
        );

        GameEvent gameEvent = new GameEvent(112, eventData);
        gameEvent.save();

        // Adds this round to the group's running total across rounds.
        gameGroup.statisticsTotalTime += targetPracticeRound.totalTime; // 累加游戏时间

        // When isInitiativeQuit is set, the group state is left as it is and only groupLedMp3
        // runs.
        if (!isInitiativeQuit) {
            gameGroup.started = false;
            gameGroup.sendEventTS = 0;
            gameGroup.endRound = true;

            boolean gameEnded;
            // In session mode every ended round counts the group as stopped and no rest follows;
            // with 2 groups, the second call stops the game. This branch returns before
            // groupLedMp3.
            if (isSessionStart) {
                int size = mGameGroups.size();
                gameEnded = ++mStoppedGroupCount == size;

                if (gameEnded) {
                    stopGame("session");
                }
                return;
            } else {
                // Outside a session, a remaining round flags a rest that the adapter's next bind
                // starts. Otherwise the group counts as stopped, and the last group to stop ends
                // the game and returns.
                boolean nextRound = gameGroup.haveNextRound(mRoundsSet, false);

                if (nextRound) {
                    gameGroup.countdownRestIn = true;
                    mAdapter.notifyItemChanged(mGameGroups.indexOf(gameGroup));
                } else {
                    gameEnded = ++mStoppedGroupCount == mGameGroups.size();

                    if (gameEnded) {
                        stopGame("normal");
                        return;
                    }
                }
            }
        }

        // Reached when a rest was scheduled, when a group stopped but others still run, or on a
        // quit.
        groupLedMp3(gameGroup);
    }

    @Override
    public void stopGameBefore() {
        // Running rounds are ended as not timed out before their timers stop, so each saves a
        // result event with its elapsed time.
        for (TargetPracticeGameGroup gameGroup : mGameGroups) {
            if (gameGroup.started) {
                endRound(gameGroup, false);
            }
        }
        stopAllTimer();
        // Removes every pending re-arm runnable from the shared handler.
        mHandler.removeCallbacksAndMessages(null);
        super.stopGameBefore();
    }

    @Override
    public void goHomePage() {
        // Ends running rounds and clears timers before the base class leaves.
        stopGameBefore();
        super.goHomePage();
    }

    @Override
    public void nextPage() {
        Intent intent = new Intent(this, GameTargetPracticeSettlementActivity.class);
        // In a session the settlement screen opens without animation and a UI task is posted
        // instead of finishing now; otherwise this activity finishes right after starting it.
        boolean sessionFlag = App.instance.sessionFlag;
        if (sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            post(new UiTaskRunnable(8, this));
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Delayed re-arm of one pod after a hit, posted on mHandler.
     */
    class SendCmdRunnable implements Runnable {

        private final SubRoxs roxs;
        private final TargetPracticeGameGroup group;

        private SendCmdRunnable(TargetPracticeGameGroup group, SubRoxs roxs) {
            this.group = group;
            this.roxs = roxs;
        }

        @Override
        public void run() {
            // The group may have ended during the delay; no target is sent then.
            if (!group.started) {
                return;
            }
            sendCmd(group, roxs);
            mAdapter.notifyItemChanged(mGameGroups.indexOf(group));
            notifyDataChanged();
        }
    }

    /**
     * Renders one row per group from its flags; binding a row also starts any timer the row needs
     * and registers it in mTimerMap.
     */
    public class GameTargetPracticeAdapter extends RecyclerView.Adapter {
        public final GameTargetPracticeActivity activity = GameTargetPracticeActivity.this;
        private final List<TargetPracticeGameGroup> groups;

        GameTargetPracticeAdapter(ArrayList<TargetPracticeGameGroup> groups) {
            this.groups = groups;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The layout depends on isAllGroup, and both layouts share one ViewHolder, so views a
            // layout lacks come back null and are checked before use.
            View view = inflater.inflate(getItemLayout(), parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((ViewHolder) holder, position);
        }

        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Remembers the holder for doBindViewHolder.
            mViewHolderMap.put(position, holder);

            TargetPracticeGameGroup gameGroup = groups.get(position);

            TextView groupTile = holder.groupTitle;
            // The count shown is the number of rounds added to the group so far.
            String roundCount = getString(R.string.common_round).toUpperCase() + " " + gameGroup.rounds.size();
            holder.tvRoundCount.setText(roundCount);

            // Only layouts that contain the time-limit view show the limit.
            if (holder.tvTimeLimit != null) {
                String timeLimit = TimeFormats.formatMinutesSeconds(mTime) + " " + getString(R.string.common_time_limit).toUpperCase();
                holder.tvTimeLimit.setText(timeLimit);
            }

            boolean started = gameGroup.started;
            ConstraintLayout layoutReady = holder.layoutReady;
            CountdownView countdownView = holder.countdownView;

            if (started) {
                layoutReady.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);

                CountdownView timerTimer = holder.countdownTimer;
                // The timer starts only when idle, so rebinding does not restart a running round
                // timer.
                if (!timerTimer.running) {
                    // 游戏计时
                    if (mTime == 0) {
                        // With no time limit the timer is started with 65535 and no finish action,
                        // so it never ends the round itself.
                        timerTimer.start(-1, 65535L);
                    } else {
                        // With a limit the timer counts down mTime, and CountdownEndAction runs
                        // when it finishes.
                        timerTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        timerTimer.setOnTimerFinish(new CountdownEndAction(this, gameGroup, position, 1));
                        timerTimer.start(-1, mTime);
                    }
                    // Registered so stopTimer and stopAllTimer can stop it.
                    mTimerMap.put(gameGroup, timerTimer);
                }
            } else if (gameGroup.countdownRestIn) {
                layoutReady.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
            } else if (!gameGroup.endRound) {
                layoutReady.setVisibility(View.INVISIBLE);
                countdownView.setVisibility(View.VISIBLE);
                if ("By tap".equals(mStartCondition)) {
                    countdownView.setText(R.string.target_practice_begin_with_tap_code);
                } else {
                    countdownView.setText("");
                }
            }

            TargetPracticeRound targetPracticeRound = gameGroup.getLastRound();
            TextView tvTargetRed = holder.tvTargetRed;
            TextView tvTapsRed = holder.tvTapsRed;
            TextView tvTargetGreen = holder.tvTargetGreen;
            TextView tvTapsGreen = holder.tvTapsGreen;
            TextView tvTargetBlue = holder.tvTargetBlue;
            TextView tvTapsBlue = holder.tvTapsBlue;
            TextView tvTapsTotal = holder.tvTotalTaps;

            if (targetPracticeRound != null) {
                int targetRed = targetPracticeRound.targetRed;
                int tapsRed = targetPracticeRound.tapsRed;

                tvTapsRed.setText(String.valueOf(tapsRed));
                tvTargetRed.setText(String.valueOf(targetRed));

                int targetGreen = targetPracticeRound.targetGreen;
                int tapsGreen = targetPracticeRound.tapsGreen;

                tvTapsGreen.setText(String.valueOf(tapsGreen));
                tvTargetGreen.setText(String.valueOf(targetGreen));

                int targetBlue = targetPracticeRound.targetBlue;
                int tapsBlue = targetPracticeRound.tapsBlue;
                tvTapsBlue.setText(String.valueOf(tapsBlue));
                tvTargetBlue.setText(String.valueOf(targetBlue));

                // Shows points, not a tap count, with the same weights as endRound; for example, 1
                // red and 2 green hits show 11.
                int tapsTotal = tapsRed * 5 + tapsGreen * 3 + tapsBlue;
                tvTapsTotal.setText(String.valueOf(tapsTotal));
            } else {
                tvTapsRed.setText("0");
                tvTargetRed.setText("0");
                tvTapsGreen.setText("0");
                tvTargetGreen.setText("0");
                tvTapsBlue.setText("0");
                tvTargetBlue.setText("0");
                tvTapsTotal.setText("0");
            }

            // Group id 0 is labelled as the whole group, other ids as a numbered group, and the
            // icon follows the id.
            if (groupTile != null && holder.imageGroupIcon != null) {
                ImageView icon = holder.imageGroupIcon;
                if (gameGroup.groupId == 0) {
                    groupTile.setText(getString(R.string.common_whole_group));
                } else {
                    int groupId = gameGroup.groupId;
                    groupTile.setText(getString(R.string.common_group_with_id, groupId));
                }
                icon.setImageResource(ImageResolver.getGroupIcon(gameGroup.groupId));

            }

            ImageView ivDetail = holder.detailToggle;
            Group groupDetail = holder.groupDetail;

            // The detail toggle exists only in layouts that have both views; its click listener
            // gets code 5 and the group.
            if (ivDetail != null && groupDetail != null) {
                boolean showDetail = gameGroup.isShowDetail;
                if (showDetail) {
                    ivDetail.setImageResource(R.drawable.ic_indicator_down_light);
                    groupDetail.setVisibility(View.VISIBLE);
                } else {
                    ivDetail.setImageResource(R.drawable.ic_indicator_right_light);
                    groupDetail.setVisibility(View.GONE);
                }
                PromptActionClickListener listener = new PromptActionClickListener(this, 5, gameGroup);
                ivDetail.setOnClickListener(listener);
            }

            // Checked after the state block, so it overrides the visibility set there. The
            // countdown starts once from mCountdownValue and is registered so that startAction's
            // stopTimer stops it.
            if (gameGroup.countdownBeganRound) {
                layoutReady.setVisibility(View.INVISIBLE);
                countdownView.setVisibility(View.VISIBLE);
                if (!countdownView.running) {
                    countdownView.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    countdownView.setPrefixText(getString(R.string.common_get_ready) + "  ");
                    countdownView.setFormat(false);
                    countdownView.setOnTimerTick(new RoundTickListener(this, position));
                    countdownView.setOnTimerFinish(new RoundFinishListener(this, countdownView, gameGroup, position));
                    countdownView.start(-1, mCountdownValue);
                    mTimerMap.put(gameGroup, countdownView);
                }
            }

            // The rest panel is shown only when another round remains.
            boolean haveNextRound = gameGroup.haveNextRound(mRoundsSet, true);
            ConstraintLayout layoutRest = holder.layoutRest;

            if (haveNextRound) {
                layoutRest.setVisibility(View.VISIBLE);
                boolean countdownRestIn = gameGroup.countdownRestIn;

                ProgressBar pbProgress = holder.progressRest;
                TextView tvCountdown = holder.tvRestCountdown;

                if (countdownRestIn) {
                    layoutRest.setAlpha(1.0f);
                    // The rest countdown reuses countdownView and starts only if that view is
                    // idle; CountdownFinishAction runs when it ends, and the tick listener drives
                    // the progress bar and text.
                    if (!countdownView.running) {
                        pbProgress.setMax(mRestTime);
                        countdownView.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        countdownView.setFormat(false);
                        countdownView.setOnTimerTick(new CountdownProgressListener(this, pbProgress, tvCountdown));
                        countdownView.setOnTimerFinish(new CountdownFinishAction(this, gameGroup, position, 1));
                        countdownView.start(-1, mRestTime);
                        mTimerMap.put(gameGroup, countdownView);
                    }
                } else {
                    // Dimmed and reset to zero while no rest is running.
                    layoutRest.setAlpha(0.5f);
                    pbProgress.setProgress(0);
                    String countdownValue = SequenceViewHelper.formatInches(0);
                    tvCountdown.setText(countdownValue);
                }
            } else {
                layoutRest.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null group list yields no rows.
            return groups == null ? 0 : groups.size();
        }

        /**
         * Looks up each view once; a view missing from the inflated layout stays null.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView groupTitle;
            final ImageView detailToggle;
            final TextView tvTargetRed;
            final TextView tvTapsRed;
            final TextView tvTargetGreen;
            final TextView tvTapsGreen;
            final TextView tvTargetBlue;
            final TextView tvTapsBlue;
            final ConstraintLayout layoutReady;
            final TextView tvTotalTaps;
            final CountdownView countdownView;
            final Group groupDetail;
            final TextView tvRoundCount;
            final CountdownView countdownTimer;
            final ImageView imageGroupIcon;
            final TextView tvTimeLimit;
            final ConstraintLayout layoutRest;
            final ProgressBar progressRest;
            final TextView tvRestCountdown;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                groupTitle = itemView.findViewById(R.id.tv_group_title);
                detailToggle = itemView.findViewById(R.id.iv_toggle);
                tvTargetRed = itemView.findViewById(R.id.tv_red_target);
                tvTapsRed = itemView.findViewById(R.id.tv_red_taps);
                tvTargetGreen = itemView.findViewById(R.id.tv_green_target);
                tvTapsGreen = itemView.findViewById(R.id.tv_green_taps);
                tvTargetBlue = itemView.findViewById(R.id.tv_blue_target);
                tvTapsBlue = itemView.findViewById(R.id.tv_blue_taps);
                layoutReady = itemView.findViewById(R.id.layout_ready);
                tvTotalTaps = itemView.findViewById(R.id.tv_total_taps);
                countdownView = itemView.findViewById(R.id.between_round_countdown);
                groupDetail = itemView.findViewById(R.id.group_detail);
                tvRoundCount = itemView.findViewById(R.id.tv_round_count);
                countdownTimer = itemView.findViewById(R.id.text_view_countdown_timer);
                imageGroupIcon = itemView.findViewById(R.id.iv_group_icon);
                tvTimeLimit = itemView.findViewById(R.id.tv_time_limit);
                layoutRest = itemView.findViewById(R.id.layout_rest);
                progressRest = itemView.findViewById(R.id.progress_rest);
                tvRestCountdown = itemView.findViewById(R.id.text_view_countdown_rest);
            }
        }
    }
}
