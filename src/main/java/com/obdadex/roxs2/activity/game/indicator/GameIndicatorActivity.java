/*
 * Runs a timed reaction game for one or more groups of SubRoxs devices. Each started group lights
 * a random online device, arms it for a tap or a laser trigger, and records either a reaction time
 * or a miss at the timeout. After a delay it lights another device. Device callbacks go to the
 * first group that contains the reporting device. A group can start from the app, after a
 * countdown, after a sensor action or after a card scan. Per-group state lives on
 * IndicatorGameGroup, and a static Handler runs the timeouts, the next-step delays and the
 * retries. TimeoutRunnable and NextRoundRunnable treat the group's sendEventTS as a token, so
 * stale callbacks do nothing. GroupAdapter draws one row per group and starts the round,
 * start-countdown and rest timers that the group's state calls for.
 */
package com.obdadex.roxs2.activity.game.indicator;

import com.blankj.utilcode.util.SizeUtils;
import org.greenrobot.eventbus.EventBus;


import app.chart.ChartStyleUtils;

import app.collection.CollectionUtils;
import app.lists.ListUtils;

import app.listeners.ConfirmClickListener;

import app.settings.LevelTable;
import app.settings.PatternCodes;
import app.settings.TapSensitivityPresets;
import app.settings.ToneCodes;

import app.ble.BleUuids;

import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.ScenePacket;
import app.mivoro.VolumePacket;

import app.util.AppHelper;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;

import app.recycler.RecyclerUtils;
import app.layout2.SequenceViewHelper;

import app.color.ColorResolver;
import app.util2.AppUtils;
import app.icon.ImageResolver;
import app.log.Logger3;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.OnItemChange;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventIndicatorResult;
import com.obdadex.roxs2.model.game.GameEventLedMp3;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.indicator.Indicator;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorReactionTime;
import com.obdadex.roxs2.model.indicator.IndicatorRound;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.view.CountdownView;
import com.obdadex.roxs2.view.chart.MyScatterChart;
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

public class GameIndicatorActivity extends BaseRoxsActivity {
    /**
     * Static, so a single Handler is shared by every instance of this activity. stopGameBefore
     * clears all of its pending callbacks, which covers timeouts, next-step delays and the
     * two-second retry in next().
     */
    private static final Handler mHandler = new Handler();
    private ConstraintLayout mConsGoal;
    private TextView mTvGoalValue;
    private TextView mTvReady;
    private RecyclerView mRvGroups;
    private String mType;
    /**
     * Tap goal per round in "cycles" mode. It is copied into each group's remainTapsCount when a
     * round starts, and the round ends when that count reaches zero.
     */
    private int mTaps;
    private String mStartCondition;
    /**
     * Raw timeout and delay settings. getTimeout and getDelay turn them into seconds through
     * _getTimeout and _getDelay; callers multiply by 1000 for Handler milliseconds or by 10 for
     * device packets.
     */
    private String mTimeout;
    private String mDelay;
    private ArrayList<IndicatorGameGroup> mGameGroups;
    private TapSensitivitySingle mSensitivity;
    private Indicator mGameModel;
    /**
     * Palettes for the lit target and for the previewed next device. sendCmd draws one entry from
     * each at random, so both lists must be non-empty or Random.nextInt throws.
     */
    private List<String> mColors;
    private List<String> mColors2;
    private int mRoundsSet;
    private int mRestTime;
    /**
     * Seconds for the pre-start countdown, shared by all groups. start or
     * startRoundByStartCondition set it before rows are rebound, and onBindViewHolder reads it
     * when it starts the ready timer.
     */
    private int mCountdownValue;
    /**
     * Counts groups that have stopped for good. When it equals the number of groups, endRound
     * calls stopGame. Nothing in this class ever lowers it.
     */
    private int mStoppedGroupCount;
    private int mLedLight;
    private String mLedMode;
    private int mLedFreq;
    private int mMp3Num;
    private String mWindowMode;
    private int mLaserDistance;
    private GroupAdapter mAdapter;
    /**
     * True only when the preset asks for scan-to-start and at least one group has a reader that is
     * not dozing. readyToComplete uses it to hold such groups back until a card is scanned.
     */
    private boolean mScanToStart;
    /**
     * Holds one timer per group: whichever the adapter started last (round, start countdown or
     * rest). A later put replaces the earlier entry, so stopTimer stops only that most recent
     * timer.
     */
    private final Map<IndicatorGameGroup, CountdownView> mTimerMap = new HashMap<>();
    /**
     * Last bound holder for each adapter position, filled by onBindViewHolder, so that
     * doBindViewHolder can rebind rows without a full adapter refresh.
     */
    private final Map<Integer, GameIndicatorActivity.GroupAdapter.GroupViewHolder> mViewHolderMap = new HashMap<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_indicator;
    }

    @Override
    public void initAdapter() {
        // The adapter keeps the list reference it is given, so mGameGroups must already be set by
        // initGameGroup. A null list makes getItemCount report zero rows.
        super.initAdapter();
        mAdapter = new GroupAdapter(mGameGroups);
    }

    @Override
    public void initData() {
        // initGameParameters must run first, because initGameGroup copies mTaps into every group
        // and passes mScanToStart to setScanToStart.
        super.initData();
        initGameParameters();
        initGameGroup();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvTitle = findViewById(R.id.tv_title);
        mConsGoal = findViewById(R.id.cons_goal);
        mTvGoalValue = findViewById(R.id.tv_goal_value);
        mRvGroups = findViewById(R.id.rv_groups);
        mTvReady = findViewById(R.id.tv_ready);

        // Needs mGameModel, which initData sets. An empty preset title hides the title view
        // instead of leaving a blank line.
        String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            tvTitle.setText(presetTitle);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // With the single all-groups row the header goal is hidden. Otherwise it shows the tap
        // goal in cycles mode, or the formatted time limit in any other mode.
        if (isAllGroup()) {
            mConsGoal.setVisibility(View.GONE);
        } else {
            mConsGoal.setVisibility(View.VISIBLE);
            if ("cycles".equals(mType)) {
                mTvGoalValue.setText(mTaps + " " + getString(R.string.taps_unit).toUpperCase());
            } else {
                mTvGoalValue.setText(TimeFormats.formatTime(mGameModel.mins) + " " + getString(R.string.unit_min).toUpperCase());
            }
        }
        initRv();
        changeTapSensitivity(mGameModel.sensitivity);
    }

    @Override
    public void nextPage() {
        // In a session the settlement screen opens without animation, and this activity finishes
        // later through a posted finishAndTransition, also without animation. Otherwise it
        // finishes at once.
        Intent intent = new Intent(this, GameIndicatorSettlementActivity.class);
        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            post(this::finishAndTransition);
            return;
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void goHomePage() {
        // Force-ends every running round before the base class goes home, so each group's result
        // event is saved first.
        stopGameBefore();
        super.goHomePage();
    }

    @Override
    public void stopGameBefore() {
        // Setting isForcedEndRound before endRound leaves bestTime and mostTaps unchanged for
        // these rounds. Passing isForceQuit as false keeps the measured elapsed time as totalTime.
        for (IndicatorGameGroup gameGroup : mGameGroups) {
            if (gameGroup.started) {
                gameGroup.isForcedEndRound = true;
                endRound(gameGroup, false);
            }
        }
        // After the rounds end, every round, countdown and rest timer is stopped. All pending
        // Handler callbacks are dropped, so no TimeoutRunnable, NextRoundRunnable or retry fires
        // afterwards.
        stopAllTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.stopGameBefore();
    }

    @Override
    public void onRfidMatched(String hostMac, int index, String athlete, String sn) {
        super.onRfidMatched(hostMac, index, athlete, sn);
        // Searches for a group whose readerList holds the reader at hostMac and index. The first
        // such group without an athlete takes the card: the athlete comes from
        // App.instance.idToAthlete and is added to athletes, and the card serial is kept for the
        // result event.
        for (int i = 0; i < mGameGroups.size(); i++) {
            IndicatorGameGroup indicatorGameGroup = mGameGroups.get(i);
            for (SubRoxs rfidSubRoxs : indicatorGameGroup.readerList) {
                if (rfidSubRoxs.hostMac.equals(hostMac) && rfidSubRoxs.index == index) {
                    if (indicatorGameGroup.athlete == null) {
                        indicatorGameGroup.athlete = (Athlete) App.instance.idToAthlete.get(athlete);
                        indicatorGameGroup.athletes.add(indicatorGameGroup.athlete);
                        indicatorGameGroup.sn = sn;
                        // Every reader of the group is set green and reset. The round then starts
                        // by the start condition, and the row is redrawn so the athlete badge
                        // appears.
                        for (SubRoxs subRoxs : indicatorGameGroup.readerList) {
                            mNRF24Writer.setSubGreen(subRoxs);
                            mNRF24Writer.resetSubRoxs(subRoxs);
                        }
                        //  开始
                        startRoundByStartCondition(indicatorGameGroup, i);
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                    // A group that already has an athlete only logs. The search goes on, so
                    // another group holding the same reader can still take the card.
                    Logger3.info("GameIndicatorActivity#onRfidMatched: 该组已经有运动员: " +
                            indicatorGameGroup.athlete.athlete);
                }
            }
        }
    }

    @Override
    public void onRfidNotMatched(String hostMac, int index, SubRoxs subRoxs) {
        super.onRfidNotMatched(hostMac, index, subRoxs);
        // The first group without an athlete that owns the reader is flagged rfidNotMatched, so
        // its row shows card_not_matched. The reporting device then gets a volume setting and a
        // fresh scan command, so another card can be tried.
        for (int i = 0; i < mGameGroups.size(); i++) {
            IndicatorGameGroup indicatorGameGroup = mGameGroups.get(i);
            for (SubRoxs rfidSubRoxs : indicatorGameGroup.readerList) {
                if (rfidSubRoxs.hostMac.equals(hostMac) && rfidSubRoxs.index == index) {
                    if (indicatorGameGroup.athlete == null) {
                        indicatorGameGroup.rfidNotMatched = true;
                        mAdapter.notifyItemChanged(i);
                        mNRF24Writer.setSubVolume(subRoxs, 18);
                        sendRfidScanCmdSubRox(subRoxs);
                        return;
                    }
                    Logger3.info("GameIndicatorActivity#onRfidNotMatched: 该组已经有运动员: " +
                            indicatorGameGroup.athlete.athlete);
                }
            }
        }
    }

    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.info("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        // Removing the device from every group's list is harmless for groups that never held it,
        // because List.remove simply returns false.
        for (IndicatorGameGroup gameGroup : mGameGroups) {
            gameGroup.disconnectedSubRoxsList.remove(connectedSubRoxs);
        }
    }

    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.info("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        // Losing a reader only raises the reader popup. Group device lists and the target rotation
        // stay unchanged.
        if (disconnectedSubRoxs.isRfidROX()) {
            //  读卡器
            popupReaderNotConnected();
            return;
        }
        //  普通ROX
        for (IndicatorGameGroup gameGroup : mGameGroups) {
            List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
            // Each group that owns the device records it as offline. next() and ledReady then skip
            // it until onSubRoxsConnected removes it again.
            if (subRoxsList.contains(disconnectedSubRoxs)) {
                gameGroup.disconnectedSubRoxsList.add(disconnectedSubRoxs);
            }
            // If the lost device was the target of a started group, that group moves on
            // immediately. The new sendCmd stores a new sendEventTS, so the old timeout no longer
            // matches and records no miss.
            if (disconnectedSubRoxs.equals(gameGroup.currentSubRoxs) && gameGroup.started) {
                next(gameGroup);
            }
        }
    }

    @Override
    public void onTapNotify(String hostMac, int index) {
        // Taps and window-range detections both go through onTapAfter, so a laser trigger is
        // scored exactly like a tap.
        super.onTapNotify(hostMac, index);
        onTapAfter(hostMac, index);
    }

    @Override
    public void onThrowNotify(String hostMac, int index) {
        super.onThrowNotify(hostMac, index);
        // The first group containing the reporting device starts a round through
        // startAction(group, i), and the search stops at that match.
        for (int i = 0; i < mGameGroups.size(); i++) {
            IndicatorGameGroup indicatorGameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : indicatorGameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(hostMac) && subRoxs.index == index) {
                    startAction(indicatorGameGroup, i);
                    return;
                }
            }
        }
    }

    @Override
    public void onRollDownNotify(String hostMac, int index) {
        super.onRollDownNotify(hostMac, index);
        // Routed the same way as onThrowNotify: the first group owning the device starts a round.
        for (int i = 0; i < mGameGroups.size(); i++) {
            IndicatorGameGroup indicatorGameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : indicatorGameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(hostMac) && subRoxs.index == index) {
                    startAction(indicatorGameGroup, i);
                    return;
                }
            }
        }
    }

    @Override
    public void onWindowRangeDetected(String hostMac, int index) {
        super.onWindowRangeDetected(hostMac, index);
        onTapAfter(hostMac, index);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void readyToComplete() {
        // Replaces the base implementation without calling super. Only the single-sensitivity
        // preset is sent here; initGameParameters keeps any high-G setting in mHighGSensitivity
        // instead.
        if (!mHighG) {
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }
        safeQuit = true;
        if (mScanToStart) {
            // Every reader is told to scan. Groups flagged scanToStart then wait for
            // onRfidMatched, and only the remaining groups start now.
            sendRfidScanCmdAllRox(mGameGroups);
            // 需要扫卡的组等待扫卡后再开始
            List<IndicatorGameGroup> needStartup = new ArrayList<>();
            for (IndicatorGameGroup indicatorGameGroup : mGameGroups) {
                if (notScanToStart(indicatorGameGroup)) {
                    needStartup.add(indicatorGameGroup);
                }
            }
            start(needStartup);
        } else {
            start(mGameGroups);
        }
    }

    /**
     * A dozing device counts as inactive. hasMatchingReader uses this to decide whether any group
     * has a usable reader.
     */
    private static boolean isRoxsActive(SubRoxs subRoxs) {
        return !subRoxs.doze;
    }

    private static boolean notScanToStart(IndicatorGameGroup indicatorGameGroup) {
        return !indicatorGameGroup.scanToStart;
    }

    /**
     * Chooses and lights the next target for a group. The candidates are the group's devices minus
     * those marked disconnected and those the group reports as dozing. The filtering works on a
     * copy, so subRoxsList itself never changes.
     */
    private void next(IndicatorGameGroup indicatorGameGroup) {
        List<SubRoxs> subRoxsList = indicatorGameGroup.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = indicatorGameGroup.disconnectedSubRoxsList;
        List<SubRoxs> onlineSubRoxsList = new ArrayList<>(subRoxsList);
        if (onlineSubRoxsList.removeAll(disconnectedSubRoxsList)) {
            Logger3.debug("有掉线的ROXs: gameGroup = [" + indicatorGameGroup + "]" + "掉线列表 = [" + disconnectedSubRoxsList + "]");
        }
        Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator();
        while (iterator.hasNext()) {
            if (indicatorGameGroup.isDoze(iterator.next())) {
                iterator.remove();
            }
        }
        if (CollectionUtils.isEmpty(onlineSubRoxsList)) {
            Logger3.warn("onlineSubRoxsList isEmpty!!! 2 秒后重试");
            // With no usable device, nothing is lit and the group retries every 2 s until one
            // becomes available. Retries stop once the group is no longer started.
            mHandler.postDelayed(() -> {
                if (indicatorGameGroup.started) {
                    nextGroupOf(indicatorGameGroup);
                }
            }, 2000L);
            return;
        }
        // With one candidate, that device is lit every time and nothing is previewed. nextSubRoxs
        // is cleared so that a later pass with more devices chooses afresh. No command is sent
        // once isGameOver is set.
        if (onlineSubRoxsList.size() < 2) {
            if (!isGameOver) {
                SubRoxs subRoxs = onlineSubRoxsList.get(0);
                indicatorGameGroup.currentSubRoxs = subRoxs;
                indicatorGameGroup.nextSubRoxs = null;
                sendCmd(indicatorGameGroup, subRoxs, null);
            }
        } else {
            // With two or more candidates, the device previewed last time becomes the target if it
            // is still online, so the player sees what was announced. A new preview is then drawn
            // that differs from the target. Example: candidates A, B and C with a previous preview
            // of B; B is lit and the preview becomes A or C.
            SubRoxs nextRox = indicatorGameGroup.nextSubRoxs;
            if (nextRox != null && onlineSubRoxsList.contains(nextRox)) {
                indicatorGameGroup.currentSubRoxs = nextRox;
            } else {
                // 保证第一轮前两个不为同一个Rox
                indicatorGameGroup.currentSubRoxs = randomSubRoxs(onlineSubRoxsList, indicatorGameGroup.currentSubRoxs);
            }
            nextRox = randomSubRoxs(onlineSubRoxsList, indicatorGameGroup.currentSubRoxs);
            indicatorGameGroup.nextSubRoxs = nextRox;
            if (!isGameOver) {
                sendCmd(indicatorGameGroup, indicatorGameGroup.currentSubRoxs, nextRox);
            }
        }
    }

    /**
     * Draws uniformly from onlineList until the pick differs from roxs. Callers pass at least two
     * devices. A null roxs accepts the first draw, because equals on a non-null element returns
     * false for null.
     */
    private SubRoxs randomSubRoxs(List<SubRoxs> onlineList, SubRoxs roxs) {
        while (true) {
            int index = mRandom.nextInt(onlineList.size());
            SubRoxs source = onlineList.get(index);
            if (!source.equals(roxs)) {
                return source;
            }
            Logger3.debug("randomSubRoxs() called with: 随机到了重复的Roxs");
        }
    }

    /**
     * Lights currentRoxs as the target and nextRoxs, if present, as a preview. It then arms the
     * reaction sensor on the target and schedules the timeout. lastTimeout is read once, in
     * seconds, so the packets, the sensor, the event and the Handler delay all use the same value.
     */
    private void sendCmd(IndicatorGameGroup indicatorGameGroup, SubRoxs currentRoxs, SubRoxs nextRoxs) {
        indicatorGameGroup.lastTimeout = getTimeout();

        List<String> colors = mColors;
        String led1Color = colors.get(mRandom.nextInt(colors.size()));
        List<String> colors2 = mColors2;
        String led2Color = colors2.get(mRandom.nextInt(colors2.size()));

        LedPacket currentPacket = new LedPacket();
        currentPacket.mode = mLedMode;
        currentPacket.rgb = led1Color;
        currentPacket.freq = mLedFreq;
        currentPacket.lightLevel = mLedLight;
        currentPacket.lightStart = 20;
        currentPacket.lightEnd = 100;
        // Device durations are in tenths of a second, and the int cast truncates. A 1.5 s timeout
        // gives 15 here and a 1500 ms Handler delay below; 1.25 s gives 12.
        currentPacket.time = (int) (indicatorGameGroup.lastTimeout * 10.0);
        currentPacket.ledBehavior = "FF";
        currentPacket.mp3Behavior = "FF";
        currentPacket.level = "00";
        // The target and preview packets differ only in their colour list and in the second
        // argument given to ChannelData.
        currentPacket.subnetControl = new ChannelData(currentRoxs.index, "80");
        // 灯光指令后附带声音指令
        byte[] bytes = currentPacket.getPayload();
        // arraycopy writes four bytes of the volume payload over positions 13 to 16 of the LED
        // payload, so light and sound go out in a single write. The LED payload must be at least
        // 17 bytes long, or arraycopy throws.
        System.arraycopy(new VolumePacket(mMp3Num).getPayload(), 0, bytes, 13, 4);
        // The combined bytes go straight to the GATT client for the target's host, while the
        // preview below goes through sendPacket. Write results are ignored in both cases.
        mWriter.gattClient.write(currentRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, bytes, result -> {
        });
        if (nextRoxs != null) {
            LedPacket nextPacket = new LedPacket();
            nextPacket.mode = mLedMode;
            nextPacket.rgb = led2Color;
            nextPacket.freq = mLedFreq;
            nextPacket.lightLevel = mLedLight;
            nextPacket.lightStart = 20;
            nextPacket.lightEnd = 100;
            nextPacket.time = (int) (indicatorGameGroup.lastTimeout * 10.0);
            nextPacket.ledBehavior = "FF";
            nextPacket.mp3Behavior = "FF";
            nextPacket.level = "00";
            nextPacket.subnetControl = new ChannelData(nextRoxs.index, "06");
            mWriter.sendPacket(nextRoxs.hostMac, nextPacket, result -> {
            });
        }
        // 设置反应条件
        int interaction = indicatorGameGroup.getInteraction(currentRoxs);
        // An interaction value of 1 arms the laser window using mWindowMode and mLaserDistance;
        // any other value arms tap detection. Both use the same tenths-of-a-second duration as the
        // LED.
        if (interaction == 1) {
            setInteractionLaser(currentRoxs, (int) (indicatorGameGroup.lastTimeout * 10));
        } else {
            setInteractionTap(currentRoxs, (int) (indicatorGameGroup.lastTimeout * 10));
        }
        // 应该在发送Cmd的时候就应该计时
        long sendTs = System.currentTimeMillis();
        // The same sendTs is saved on the event, handed to the TimeoutRunnable and stored as
        // sendEventTS. The runnable acts only if sendEventTS still equals it, which lets a tap or
        // a newer command cancel it without removing the callback.
        new GameEvent(102, currentRoxs.mac, new GameEventLedMp3(mMp3Num, led1Color,
                indicatorGameGroup.lastTimeout)).updateTsAndSave(sendTs);
        mHandler.postDelayed(new TimeoutRunnable(indicatorGameGroup, sendTs),
                (long) (indicatorGameGroup.lastTimeout * 1000));
        // 发送时赋值
        indicatorGameGroup.sendEventTS = sendTs;
        // isWaitTap is set last. onTapAfter and TimeoutRunnable each clear it, so whichever runs
        // first decides the outcome and the other does nothing.
        indicatorGameGroup.isWaitTap = true;
    }

    private double getDelay() {
        return _getDelay(mDelay);
    }

    private double getTimeout() {
        return _getTimeout(mTimeout);
    }

    /**
     * True for a single row with groupId 0. It selects the all-groups row layout, hides the header
     * goal and enables the large ready text.
     */
    private boolean isAllGroup() {
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    /**
     * Arms tap detection on one device. The duration travels in lightLevel: tenths of a second
     * when called from sendCmd, 65535 when called from writeEventByStartCondition. Apart from the
     * prefix, the fields match the packet writeEventByStartCondition builds.
     */
    private void setInteractionTap(SubRoxs subRoxs, int duration) {
        LedFullPacket packet = new LedFullPacket();
        packet.prefix = "01";
        packet.model = "0000";
        packet.code = "0000";
        packet.serial = "0000";
        packet.lightLevel = duration;
        packet.lightStart = 1;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "FF";
        packet.time = "FF";
        packet.lightStartAlt = 0;
        packet.lightEndAlt = 0;
        packet.subnetControl = new ChannelData(subRoxs.index, "0a");
        mWriter.sendPacket(subRoxs.hostMac, packet, result -> {
        });
    }

    /**
     * Arms laser window detection with the window mode and distance taken from the proximity
     * preset. When proximity is not a normal level, mLaserDistance keeps its default of 0.
     */
    private void setInteractionLaser(SubRoxs subRoxs, int s) {
        LedConfig.LedConfigBuilder builder = new LedConfig.LedConfigBuilder();
        builder.mode = mWindowMode;
        builder.brightness = mLaserDistance;
        builder.setDuration(s);
        mNRF24Writer.sendSubLaserConfig(subRoxs, new LedConfig(builder));
    }

    private void setInteractionDuo(SubRoxs subRoxs, int remain) {
        ScenePacket packet = new ScenePacket();
        packet.prefix = "0A";
        packet.model = "01";
        packet.serial = mWindowMode;
        packet.speed = mLaserDistance;
        packet.brightness = remain;
        packet.flash = 1;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "FF";
        packet.time = "FF";
        packet.subnetControl = new ChannelData(subRoxs.index, "0a");
        mNRF24Writer.writePacket(subRoxs.hostMac, packet, result -> {
        });
    }

    /**
     * Shows one tick of the pre-start countdown. Text appears only in all-groups mode: values
     * above 3 show the number, 3 shows the set text and plays the audio, 2 shows the go text and 1
     * shows the start text. The first visible tick hides the quit button until hideReadyTime
     * restores it.
     */
    private void setReadyTime(int remain, int ledIndex) {
        if (isAllGroup()) {
            int visibility = mTvReady.getVisibility();
            if (visibility != View.VISIBLE) {
                mTvReady.setVisibility(View.VISIBLE);
                mBtnQuitGame.setVisibility(View.GONE);
            }
            if (remain > 3) {
                setTvReady(R.color.ready_count_white, String.valueOf(remain));
            } else if (remain == 3) {
                setTvReady(R.color.dy_ready_yellow, getString(R.string.ready_set_text));
                mAudioPlayer.play(this);
            } else if (remain == 2) {
                setTvReady(R.color.ready_go, getString(R.string.ready_go_text));
            } else if (remain == 1) {
                setTvReady(R.color.ready_start, getString(R.string.ready_start_text));
            }
        }
        // LED cues are sent in every mode, but only for 3, 2 and 1. Each goes to every online,
        // awake device of the group at ledIndex; any other value sends nothing.
        switch (remain) {
            case 3:
                ledReady("FF0000", ledIndex);
                break;
            case 2:
                ledReady("FFFF00", ledIndex);
                break;
            case 1:
                ledReady("00FF00", ledIndex);
                break;
            default: {
                break;
            }
        }
    }

    private void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    private void setTvReady(int color, String text) {
        mTvReady.setBackgroundColor(ColorResolver.getColor(this, color));
        mTvReady.setText(text);
    }

    /**
     * Returns the round limit in duration mode. A limit of zero, or any other mode, gives 65535,
     * which the adapter treats as no limit by running a count-up timer. A forced endRound
     * multiplies the result by 1000, so a limit of 90 yields a totalTime of 90000.
     */
    private int getTime() {
        int time = "duration".equals(mGameModel.type) ? mGameModel.mins : 0;
        return time != 0 ? time : 65535;
    }

    private void start(List<IndicatorGameGroup> needStartup) {
        if (doCountdownStart()) {
            mCountdownValue = 3;
            for (IndicatorGameGroup indicatorGameGroup : needStartup) {
                indicatorGameGroup.countdownBeganRound = true;
            }
            mAdapter.notifyDataSetChanged();
            notifyDataChanged();
        } else {
            // These two conditions start play at once through startAction(). That method picks
            // groups by each group's own scanToStart flag rather than from needStartup.
            if ("One time".equals(mStartCondition) ||
                    "From app".equals(mStartCondition)) {
                startAction();
            } else if (RoxsUtils.isCountdownOption(mStartCondition)) {
                // When this game was started from a session, the countdown is skipped and play
                // begins immediately.
                if (isSessionStart) {
                    startAction();
                } else {
                    // 倒计时开始
                    mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                    //  先设置标记
                    for (IndicatorGameGroup indicatorGameGroup : needStartup) {
                        indicatorGameGroup.countdownBeganRound = true;
                    }
                    // Flagging countdownBeganRound and rebinding makes onBindViewHolder start each
                    // row's ready timer from mCountdownValue. GroupStartTimerFinish receives the
                    // end of that timer.
                    mAdapter.notifyDataSetChanged();
                    notifyDataChanged();
                }
            } else {
                // Sensor start conditions arm only the first device of each group, which also
                // becomes currentSubRoxs. get(0) throws if a group has no devices, and an
                // unrecognised condition arms nothing.
                for (IndicatorGameGroup gameGroup : needStartup) {
                    List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
                    SubRoxs subRoxs = subRoxsList.get(0);
                    gameGroup.currentSubRoxs = subRoxs;
                    switch (mStartCondition) {
                        case "By flip":
                            // 翻转
                            writeEventByStartCondition(gameGroup, subRoxs, "05");
                            break;
                        case "By toss":
                            // 抛起
                            writeEventByStartCondition(gameGroup, subRoxs, "03");
                            break;
                        case "By tap":
                            // 触击
                            writeEventByStartCondition(gameGroup, subRoxs, "01");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sends one fixed LED packet, combined with a volume payload the same way sendCmd does, to a
     * single device. It replaces whatever sendCmd or ledReady last set on that device. A null
     * device, such as a missing preview, is skipped.
     */
    private void closeRoxLedMp3(SubRoxs subRoxs) {
        if (subRoxs == null) {
            return;
        }
        LedPacket packet = new LedPacket();
        packet.mode = "00";
        packet.rgb = "00FF00";
        packet.freq = 16;
        packet.lightLevel = 100;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 30;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = new ChannelData(subRoxs.index, "80");
        byte[] bytes = packet.getPayload();
        System.arraycopy(new VolumePacket(254).getPayload(), 0, bytes, 13, 4);
        mNRF24Writer.bleWriter.write(subRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, bytes, result -> {
        });
    }

    /**
     * Covers both devices that sendCmd may have lit: the target and the preview.
     */
    private void closeRoxLedMp3(IndicatorGameGroup gameGroup) {
        closeRoxLedMp3(gameGroup.currentSubRoxs);
        closeRoxLedMp3(gameGroup.nextSubRoxs);
    }

    /**
     * Filters devices the same way next() does, keeping only online, awake devices; if none are
     * left, no packet is sent. Each remaining device gets the given colour for the ready cue.
     */
    private void ledReady(String color, int ledIndex) {
        IndicatorGameGroup gameGroup = mGameGroups.get(ledIndex);
        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = gameGroup.disconnectedSubRoxsList;
        List<SubRoxs> onlineSubRoxsList = new ArrayList<>(subRoxsList);
        onlineSubRoxsList.removeAll(disconnectedSubRoxsList);
        Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator();
        while (iterator.hasNext()) {
            if (gameGroup.isDoze(iterator.next())) {
                iterator.remove();
            }
        }
        if (!CollectionUtils.isEmpty(onlineSubRoxsList)) {
            for (SubRoxs subRoxs : onlineSubRoxsList) {
                LedPacket packet = new LedPacket();
                packet.mode = "02";
                packet.rgb = color;
                packet.freq = 16;
                packet.lightLevel = 100;
                packet.lightStart = 20;
                packet.lightEnd = 100;
                packet.time = 10;
                packet.ledBehavior = "FF";
                packet.mp3Behavior = "FF";
                packet.level = "00";
                packet.subnetControl = new ChannelData(subRoxs.index, "06");
                mWriter.sendPacket(subRoxs.hostMac, packet, result -> {
                });
            }
        }
    }

    /**
     * Starts one round for a group. Lights from any earlier step are switched off first. Event 100
     * is saved only by the first start of the game. The per-round counters are reset, including
     * remainTapsCount from mTaps and nextSubRoxs, so next() chooses the first target afresh.
     */
    private void startAction(IndicatorGameGroup gameGroup, int i) {
        closeRoxLedMp3(gameGroup);
        if (!isGameStarted) {
            new GameEvent(100).save();
            isGameStarted = true;
        }
        // 关闭倒计时
        stopTimer(gameGroup);
        // 组开始 开始轮次-计时
        gameGroup.started = true;
        gameGroup.startTime = System.currentTimeMillis();
        gameGroup.countdownBeganRound = false;
        gameGroup.countdownRestIn = false;
        gameGroup.remainTapsCount = mTaps;
        gameGroup.tapsCount = 0;
        gameGroup.nextSubRoxs = null;
        // The new IndicatorRound is appended before the first target is lit. The adapter's average
        // and chart read the group's last round.
        IndicatorRound indicatorRound = new IndicatorRound();
        gameGroup.addIndicatorRound(indicatorRound);
        new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();
        mAdapter.notifyItemChanged(i);
        notifyDataChanged();
        next(gameGroup);
        _RefreshViewHolder();
    }

    /**
     * Starts every group that does not wait for a card scan at the same moment, used for
     * "One time", "From app" and session countdowns.
     */
    private void startAction() {
        // Unlike the per-group start, this neither resets the tap counters nor closes the LEDs.
        // The counters keep the values initGameGroup set: zero taps, with remainTapsCount equal to
        // mTaps.
        new GameEvent(100).save();
        isGameStarted = true;
        for (IndicatorGameGroup gameGroup : mGameGroups) {
            if (!notScanToStart(gameGroup)) {
                continue;
            }
            gameGroup.started = true;
            gameGroup.startTime = System.currentTimeMillis();
            IndicatorRound indicatorRound = new IndicatorRound();
            gameGroup.addIndicatorRound(indicatorRound);
            new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();
            next(gameGroup);
        }
        mAdapter.notifyDataSetChanged();
        notifyDataChanged();
        _RefreshViewHolder();
    }

    private boolean doCountdownStart() {
        return false;
    }

    /**
     * Handles a tap or laser trigger from the device at hostMac and index. Only the first group
     * that contains that device is considered, and the method returns after handling it whatever
     * the outcome.
     */
    private void onTapAfter(String hostMac, int index) {
        // 第一次取到对应ROXs时符合游戏需求 直接进行下一步 无需继续遍历
        for (int i = 0; i < mGameGroups.size(); i++) {
            IndicatorGameGroup indicatorGameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : indicatorGameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(hostMac) && subRoxs.index == index) {
                    // In a started group only the current target counts, and only while isWaitTap
                    // is set. Hits on other devices, or after a timeout, are ignored and are not
                    // counted as misses.
                    if (indicatorGameGroup.started) {
                        if (indicatorGameGroup.currentSubRoxs.equals(subRoxs)) {
                            if (indicatorGameGroup.isWaitTap) {
                                indicatorGameGroup.isWaitTap = false;
                                long tapAfterTs = System.currentTimeMillis();
                                long sendEventTS = indicatorGameGroup.sendEventTS;
                                long intervalTs = tapAfterTs - sendEventTS;
                                // A tap handled after the timeout window is clamped to just inside
                                // it. Example: timeout 2.0 s, sent at 10000 ms, tap seen at 12050
                                // ms. The interval of 2050 exceeds 2000, so the tap is stored at
                                // 11999 and its reaction time is 1999 ms.
                                long timeoutMs = (long) (indicatorGameGroup.lastTimeout * 1000.0);
                                // 有可能定时器超时在记录触击时间事件的像前面 - 需要重新整理时间
                                if (intervalTs > timeoutMs) {
                                    // 减1毫秒
                                    tapAfterTs = timeoutMs + sendEventTS - 1L;
                                    intervalTs = tapAfterTs - sendEventTS;
                                }
                                new GameEvent(2, subRoxs.mac).updateTsAndSave(tapAfterTs);
                                // Reaction type 1 marks a hit; TimeoutRunnable stores type 2 with
                                // the full timeout as a miss. refreshChart plots the two types as
                                // separate sets.
                                IndicatorReactionTime reactionTime = new IndicatorReactionTime(1, intervalTs);
                                indicatorGameGroup.addReactionTime(reactionTime);
                                indicatorGameGroup.tapsCount++;
                                indicatorGameGroup.remainTapsCount--;
                                mAdapter.notifyItemChanged(i);
                                notifyDataChanged();
                                // In cycles mode, the hit that brings remainTapsCount to zero ends
                                // the round: with mTaps 10, the tenth hit does it. Otherwise the
                                // next target follows after the delay minus 0.1 s, so a 1.0 s
                                // delay waits 900 ms. In duration mode remainTapsCount simply
                                // keeps falling below zero.
                                if (mType.equals("cycles") && indicatorGameGroup.remainTapsCount == 0) {
                                    endRound(indicatorGameGroup, false);
                                } else {
                                    mHandler.postDelayed(new NextRoundRunnable(indicatorGameGroup),
                                            (long) ((getDelay() - 0.1) * 1000));
                                }
                            }
                        }
                    } else {
                        // 判断是否满足拍开始事件
                        int startType = indicatorGameGroup.handleBySensor(mStartCondition, subRoxs);
                        // handleBySensor decides from the start condition and the device. A result
                        // of 0 starts the round, 1 re-arms tap detection on the first device, and
                        // any other value is ignored.
                        if (startType == 0) {
                            Logger3.debug("拍开始");
                            indicatorGameGroup.resetBySensor();
                            // 开始Round
                            startAction(indicatorGameGroup, i);
                        } else if (startType == 1) {
                            Logger3.debug("拍开始 - 补发拍击事件");
                            List<SubRoxs> subRoxsList = indicatorGameGroup.subRoxsList;
                            if (!CollectionUtils.isEmpty(subRoxsList)) {
                                writeEventByStartCondition(indicatorGameGroup, subRoxsList.get(0), "01");
                            } else {
                                Logger3.warn("gameGroup.subRoxsList is empty");
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Arms the start action on one device and records that device through setBySensor, so
     * handleBySensor can match it later. Prefix 01 uses the same tap or laser arming as play, with
     * 65535 as the duration. The other prefixes (05 for flip, 03 for toss) send an LedFullPacket
     * carrying the prefix. setSubGreenBright is then applied to the device.
     */
    private void writeEventByStartCondition(IndicatorGameGroup gameGroup, SubRoxs subRoxs, String prefix) {
        gameGroup.setBySensor(subRoxs);
        if ("01".equals(prefix)) {
            if (gameGroup.getInteraction(subRoxs) != 1) {
                setInteractionTap(subRoxs, 65535);
            } else {
                setInteractionLaser(subRoxs, 65535);
            }
        } else {
            LedFullPacket packet = new LedFullPacket();
            packet.prefix = prefix;
            packet.model = "0000";
            packet.code = "0000";
            packet.serial = "0000";
            packet.lightLevel = 65535;
            packet.lightStart = 1;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "FF";
            packet.time = "FF";
            packet.lightStartAlt = 0;
            packet.lightEndAlt = 0;
            packet.subnetControl = new ChannelData(subRoxs.index, "0a");
            mWriter.sendPacket(subRoxs.hostMac, packet, result -> {
            });
        }
        mNRF24Writer.setSubGreenBright(subRoxs);
    }

    /**
     * Records a miss when the target was not hit in time. It acts only if the group's sendEventTS
     * still equals the sendTs it was created with and isWaitTap is still set. A hit clears
     * isWaitTap, and NextRoundRunnable, endRound or a later sendCmd replace sendEventTS, so stale
     * instances only log.
     */
    public final class TimeoutRunnable implements Runnable {
        public final IndicatorGameGroup group;
        public final long sendTs;

        public TimeoutRunnable(IndicatorGameGroup group, long sendTs) {
            this.group = group;
            this.sendTs = sendTs;
        }

        @Override
        public final void run() {
            long actualSendTS = group.sendEventTS;
            if (sendTs == actualSendTS && group.isWaitTap) {
                group.isWaitTap = false;
                // The miss is stored with the full timeout as its time, so 2.0 s becomes 2000 ms.
                // The next target then follows after the same delay minus 0.1 s used after a hit.
                long intervalTs = (long) (group.lastTimeout * 1000);
                IndicatorReactionTime reactionTime = new IndicatorReactionTime(2, intervalTs);
                group.addReactionTime(reactionTime);
                group.addMisses();
                int groupIndex = getGameGroups(GameIndicatorActivity.this).indexOf(group);
                getAdapter(GameIndicatorActivity.this).notifyItemChanged(groupIndex);
                notifyDataChanged();
                getHandler().postDelayed(new NextRoundRunnable(group),
                        (long) ((getDelayValue(GameIndicatorActivity.this) - 0.1) * 1000));
            } else {
                Logger3.debug("RunnableTimeout#run(): 发生了新的延时事件");
            }
        }
    }

    /**
     * The constructor does its work when the step is scheduled. It switches the group's lights off
     * at once and overwrites sendEventTS, which disarms any pending TimeoutRunnable for the
     * finished step. run lights the next target after the delay, but only if the group is still
     * started, so a round ended in between stays dark.
     */
    public final class NextRoundRunnable implements Runnable {
        public final IndicatorGameGroup group;

        public NextRoundRunnable(IndicatorGameGroup indicatorGameGroup) {
            closeGroupLedMp3(GameIndicatorActivity.this, indicatorGameGroup);
            group = indicatorGameGroup;
            indicatorGameGroup.sendEventTS = System.currentTimeMillis();
        }

        @Override
        public final void run() {
            if (group.started) {
                nextGroupRound(GameIndicatorActivity.this, group);
            }
        }
    }

    /**
     * Closes a group's round. The lights go off, its timer stops, totals are written to the round
     * taken from the end of rounds, and event 112 is saved with the athlete's card serial. A group
     * with no rounds returns right after switching off its lights and stopping its timer.
     */
    private void endRound(IndicatorGameGroup gameGroup, boolean isForceQuit) {
        gameGroup.endRoundTs = System.currentTimeMillis();
        // ROXs硬件指令 - 关闭亮灯
        closeRoxLedMp3(gameGroup);
        // 关闭倒计时
        stopTimer(gameGroup);
        ArrayList<IndicatorRound> indicatorRoundList = gameGroup.rounds;
        if (indicatorRoundList.size() < 1) {
            Logger3.warn("IndicatorActivity#endRound#: indicatorRound.size() < 1");
            return;
        }
        IndicatorRound indicatorRound = (IndicatorRound) ListUtils.getFromEnd(indicatorRoundList, 1);
        // startTime stays 0 until a round is started, so a group that never started keeps its
        // round totals. Elapsed time is counted from startTime: started at 5000 ms and ended at
        // 50300 ms gives 45300. An end with isForceQuit replaces this with getTime() * 1000.
        if (gameGroup.startTime != 0L) {
            long realIntervalTs = System.currentTimeMillis() - gameGroup.startTime;
            if (isForceQuit) {
                realIntervalTs = getTime() * 1000L;
            }
            indicatorRound.totalTime = realIntervalTs;
            indicatorRound.taps = gameGroup.tapsCount;
            if (!gameGroup.isForcedEndRound) {
                // 强制结束一轮的记录不更新最快反应速度及最多击中数
                indicatorRound.bestTime = realIntervalTs;
                indicatorRound.mostTaps = indicatorRound.taps;
            }
        }
        long avgReactionTime = indicatorRound.getAvgReactionTime();
        new GameEvent(112, new GameEventIndicatorResult(gameGroup.groupId,
                indicatorRound.taps,
                indicatorRound.misses,
                indicatorRound.totalTime,
                avgReactionTime,
                gameGroup.rounds.size(),
                gameGroup.sn)).save();

        // statisticsTotalTime adds up totalTime across all of the group's rounds.
        gameGroup.statisticsTotalTime += indicatorRound.totalTime;

        if (isInitiativeQuit) {
            // 主动退出立刻结束
        } else {
            // Otherwise the group is reset for its next round and athlete: not started, no pending
            // step, no athlete and no card error.
            gameGroup.started = false;
            gameGroup.sendEventTS = 0;
            gameGroup.isForcedEndRound = false;
            gameGroup.athlete = null;
            gameGroup.rfidNotMatched = false;
            // In a session each group plays one round. The game stops once every group has ended,
            // and no groupLedMp3 cue follows.
            if (isSessionStart) {
                mStoppedGroupCount++;
                if (mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("session");
                }
                return;
            }
            // With rounds left, countdownRestIn makes the row show and start the rest countdown.
            // Without rounds left the group counts as stopped, and the last group to stop ends the
            // game before any LED cue.
            if (gameGroup.haveNextRound(mRoundsSet, false)) {
                gameGroup.countdownRestIn = true;
                mAdapter.notifyItemChanged(mGameGroups.indexOf(gameGroup));
            } else {
                mStoppedGroupCount++;
                if (mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("normal");
                    return;
                }
            }
        }
        // groupLedMp3 runs for a quit the player started, for groups entering rest, and for groups
        // that have finished while others still play.
        groupLedMp3(gameGroup);
    }

    private void initRv() {
        SequenceViewHelper.configureRecyclerView(mRvGroups, false);
        RecyclerUtils.initLayout(mRvGroups);
        // With item animations off, the frequent notifyItemChanged calls during play redraw rows
        // in place.
        mRvGroups.setItemAnimator(null);
        mRvGroups.setAdapter(mAdapter);
    }

    /**
     * Only the timer last stored for this group is stopped. A group with no stored timer is
     * skipped.
     */
    private void stopTimer(IndicatorGameGroup indicatorGameGroup) {
        CountdownView countdownView = mTimerMap.get(indicatorGameGroup);
        if (countdownView != null) {
            countdownView.stop();
        }
    }

    private void stopAllTimer() {
        for (Map.Entry<IndicatorGameGroup, CountdownView> entry : mTimerMap.entrySet()) {
            CountdownView countdownView = entry.getValue();
            if (countdownView != null) {
                countdownView.stop();
            }
        }
    }

    /**
     * Starts one group once its card has matched. The group's first device becomes currentSubRoxs,
     * and get(0) throws on an empty list. "One time" and "From app" start at once; flip, toss and
     * tap arm the first device. A countdown option sets mCountdownValue and flags the row, and the
     * caller's notifyItemChanged then starts the timer. Any other condition throws.
     */
    private void startRoundByStartCondition(IndicatorGameGroup indicatorGameGroup, int groupIndex) {
        List<SubRoxs> subRoxsList = indicatorGameGroup.subRoxsList;
        SubRoxs subRoxs = subRoxsList.get(0);
        indicatorGameGroup.currentSubRoxs = subRoxs;

        if (doCountdownStart()) {
            mCountdownValue = 3;
            indicatorGameGroup.countdownBeganRound = true;
            return;
        }

        switch (mStartCondition) {
            case "One time":
            case "From app":
                startAction(indicatorGameGroup, groupIndex);
                break;
            case "By flip":
                writeEventByStartCondition(indicatorGameGroup, subRoxs, "05");
                break;
            case "By toss":
                writeEventByStartCondition(indicatorGameGroup, subRoxs, "03");
                break;
            case "By tap":
                writeEventByStartCondition(indicatorGameGroup, subRoxs, "01");
                break;
            default: {
                if (RoxsUtils.isCountdownOption(mStartCondition)) {
                    mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                    indicatorGameGroup.countdownBeganRound = true;
                } else {
                    throw new RuntimeException("未知StartCondition");
                }
                break;
            }
        }
    }

    /**
     * Rebinds every cached holder at its recorded position, refreshing counters, charts and timers
     * for all visible rows in one pass.
     */
    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();
        for (Map.Entry<Integer, GameIndicatorActivity.GroupAdapter.GroupViewHolder> entry : mViewHolderMap.entrySet()) {
            mAdapter.onBindViewHolder(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Static bridges that let GroupAdapter, the holder, the runnables and the listener classes
     * reach this activity's private state through an explicit reference.
     */
    public static void hideReadyTimeView(GameIndicatorActivity activity) {
        activity.hideReadyTime();
    }

    public static int getCountdownValue(GameIndicatorActivity activity) {
        return activity.mCountdownValue;
    }

    public static boolean isAllGroupOf(GameIndicatorActivity activity) {
        return activity.isAllGroup();
    }

    public static int getItemLayoutRes(GameIndicatorActivity activity) {
        return activity.getItemLayout();
    }

    public static GroupAdapter getAdapter(GameIndicatorActivity activity) {
        return activity.mAdapter;
    }

    public static ArrayList getGameGroups(GameIndicatorActivity activity) {
        return activity.mGameGroups;
    }

    public static double getDelayValue(GameIndicatorActivity activity) {
        return activity.getDelay();
    }

    public static void initGroupChart(GameIndicatorActivity activity, MyScatterChart chart) {
        activity.initChart(chart);
    }

    public static void nextGroupRound(GameIndicatorActivity activity, IndicatorGameGroup gameGroup) {
        activity.next(gameGroup);
    }

    /**
     * Passes isForceQuit as true, so the round's totalTime becomes the full time limit instead of
     * the measured elapsed time.
     */
    public static void endRoundByTimer(GameIndicatorActivity activity, IndicatorGameGroup gameGroup) {
        activity.endRound(gameGroup, true);
    }

    public static int getRoundsSet(GameIndicatorActivity activity) {
        return activity.mRoundsSet;
    }

    public static int getRestTime(GameIndicatorActivity activity) {
        return activity.mRestTime;
    }

    public static Map getViewHolderMap(GameIndicatorActivity activity) {
        return activity.mViewHolderMap;
    }

    public static int getTimeLimit(GameIndicatorActivity activity) {
        return activity.getTime();
    }

    public static Map getTimerMap(GameIndicatorActivity activity) {
        return activity.mTimerMap;
    }

    public static String getType(GameIndicatorActivity activity) {
        return activity.mType;
    }

    public static Indicator getGameModel(GameIndicatorActivity activity) {
        return activity.mGameModel;
    }

    public static String getStartCondition(GameIndicatorActivity activity) {
        return activity.mStartCondition;
    }

    public static int getTaps(GameIndicatorActivity activity) {
        return activity.mTaps;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static void setReadyTimeValue(GameIndicatorActivity activity, int remain, int ledIndex) {
        activity.setReadyTime(remain, ledIndex);
    }

    public static void startGroupAction(GameIndicatorActivity gameIndicatorActivity, IndicatorGameGroup indicatorGameGroup, int i) {
        gameIndicatorActivity.startAction(indicatorGameGroup, i);
    }

    public static void startGroupRoundByStartCondition(GameIndicatorActivity activity, IndicatorGameGroup indicatorGameGroup, int i) {
        activity.startRoundByStartCondition(indicatorGameGroup, i);
    }

    public static void closeGroupLedMp3(GameIndicatorActivity activity, IndicatorGameGroup gameGroup) {
        activity.closeRoxLedMp3(gameGroup);
    }

    public static void refreshGroupChart(GameIndicatorActivity activity, MyScatterChart chart, ArrayList reactionTime) {
        activity.refreshChart(chart, reactionTime);
    }

    /**
     * Styles the chart and gives it an empty ScatterData, so refreshChart can always call
     * getScatterData and add sets to it.
     */
    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    private void setChartData(ScatterChart chart) {
        chart.setData(new ScatterData(new ArrayList<>()));
    }

    /**
     * The X axis is hidden and Y scaling is disabled, which leaves only horizontal scrolling. The
     * left axis starts at 0 and labels its values with axisValueText.
     */
    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");
        chart.setNoDataTextColor(ColorResolver.getColor(this, R.color.chart_no_data_text));
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.getXAxis().setEnabled(false);
        AxisBase axisLeft = chart.getAxisLeft();
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setValueFormatter(GameIndicatorActivity::axisValueText);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Empty lists are skipped, so a round with only misses draws no taps set, and the reverse.
     * Point size is 8 dp converted to pixels.
     */
    private void addDataSet(ScatterData scatterData, List<Entry> entries, String label, int color) {
        if (!CollectionUtils.isEmpty(entries)) {
            ScatterDataSet dataSet = new ScatterDataSet(label, entries);
            dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            dataSet.setScatterShapeSize(AppUtils.dpToPx(this, 8.0F));
            dataSet.setColor(ColorResolver.getColor(this, color));
            dataSet.setDrawValues(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            scatterData.addDataSet(dataSet);
        }
    }

    /**
     * Rebuilds the chart from reactionTimes. clearValues drops the previous sets first, so
     * repeated binds do not stack points.
     */
    private void refreshChart(ScatterChart chart, ArrayList<IndicatorReactionTime> reactionTimes) {
        chart.clearValues();
        // 没时间显示图表，显示一个大于1秒的空数据，令Y轴能正确显示
        if (CollectionUtils.isEmpty(reactionTimes)) {
            ScatterData scatterData = chart.getScatterData();
            // The placeholder point is drawn in the grid-line colour, and highlighting is turned
            // off so it cannot be selected.
            List<Entry> entryList = com.blankj.utilcode.util.CollectionUtils.newArrayList(new Entry[]{new Entry(0.0F, 1000.0F)});
            addDataSet(scatterData, entryList, "", R.color.chart_grid_line);
            scatterData.setHighlightEnabled(false);
            scatterData.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        } else {
            ArrayList<Entry> yValueTaps = new ArrayList<>();
            ArrayList<Entry> yValueMisses = new ArrayList<>();
            // X is each entry's index in the full list, so hits and misses keep their order on one
            // shared axis. Y is the stored time in milliseconds.
            for (int i = 0; i < reactionTimes.size(); i++) {
                IndicatorReactionTime reactionTime = reactionTimes.get(i);
                if (reactionTime.miss()) {
                    yValueMisses.add(new Entry(i, reactionTime.time));
                } else {
                    yValueTaps.add(new Entry(i, reactionTime.time));
                }
            }
            ScatterData scatterData = chart.getScatterData();
            addDataSet(scatterData, yValueTaps, "taps", R.color.chart_taps);
            addDataSet(scatterData, yValueMisses, "misses", R.color.chart_misses);
            ChartStyleUtils.applyStyle(scatterData, this);
            scatterData.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
            int hits = yValueTaps.size();
            int total = hits + yValueMisses.size();
            // Past 12 points the view scrolls to the newest one: with 15 entries it moves to x =
            // 15.
            if (total > 12) {
                chart.moveViewToX(total);
            }
        }
    }

    private void nextGroupOf(IndicatorGameGroup indicatorGameGroup) {
        next(indicatorGameGroup);
    }

    /**
     * Passing 0 and 0 to overridePendingTransition suppresses the closing animation. nextPage
     * posts this method in session mode.
     */
    public void finishAndTransition() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Both layouts feed the same GroupViewHolder, so any view a layout lacks is null. The adapter
     * checks tvGoal, the header views, the chart toggle and the chart before using them.
     */
    private int getItemLayout() {
        return isAllGroup() ? R.layout.item_indicator_group_all : R.layout.item_indicator_group;
    }

    /**
     * Rounds the axis value up to a whole millisecond before formatting, so 1234.2 becomes 1235.
     */
    public static String axisValueText(float value, AxisBase axis) {
        return TimeFormats.formatAxisTime((long) Math.ceil(value));
    }

    /**
     * mGameGroups is the same list object that mGame returns, cast rather than copied, so changes
     * made here are visible through mGame. Each group is cleared of play state while its existing
     * rounds are kept, and roundsCount records how many there were.
     */
    private void initGameGroup() {
        List<IndicatorGameGroup> gameGroups = (List<IndicatorGameGroup>) mGame.getGameGroups();
        mGameGroups = (ArrayList<IndicatorGameGroup>) gameGroups;
        // 初始化gameGroup数据
        for (IndicatorGameGroup gameGroup : gameGroups) {
            List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
            gameGroup.started = false;
            gameGroup.sendEventTS = 0;
            gameGroup.tapsCount = 0;
            gameGroup.remainTapsCount = mTaps;
            gameGroup.startTime = 0;
            gameGroup.currentSubRoxs = null;
            gameGroup.nextSubRoxs = null;
            gameGroup.isForcedEndRound = false;
            gameGroup.oneTimeEndRound = false;
            gameGroup.countdownBeganRound = false;
            gameGroup.countdownRestIn = false;
            gameGroup.isShowChart = false;
            // Removing the group's own devices empties its disconnected list for them at the
            // start. From then on the connect and disconnect callbacks track connectivity.
            gameGroup.disconnectedSubRoxsList.removeAll(subRoxsList);
            gameGroup.resetBySensor();
            gameGroup.athlete = null;
            gameGroup.rfidNotMatched = false;
            gameGroup.athletes = new ArrayList<>();
            gameGroup.roundsCount = gameGroup.rounds.size();
            gameGroup.setScanToStart(mScanToStart);
        }
    }

    /**
     * Reads the preset into fields. The sensitivity name is looked up in the high-G table first.
     * When it is found, mHighG is true and mSensitivity stays null, which readyToComplete allows
     * for by sending the single setting only when mHighG is false.
     */
    private void initGameParameters() {
        Indicator indicator = (Indicator) mGame.getGameModel();
        mGameModel = indicator;
        mType = indicator.type;
        mTaps = indicator.taps;
        mStartCondition = indicator.startCondition;
        mTimeout = indicator.timeout;
        mDelay = indicator.delay;
        String sensitivity = indicator.sensitivity;
        if (mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(sensitivity)) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(sensitivity);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(sensitivity);
        }

        mColors = mGameModel.colors;
        mColors2 = mGameModel.colors2;
        mRoundsSet = mGameModel.rounds_set;
        mRestTime = mGameModel.rest_time;
        String ledModePreset = mGameModel.blinkingCondition; // 闪烁模式
        String mp3 = mGameModel.soundCondition; // 声音模式
        String brightness = mGameModel.brightnessCondition; // 亮度级别
        // The brightness, blink-pattern and sound names are mapped through LevelTable,
        // PatternCodes and ToneCodes to the values that sendCmd writes into every packet.
        mLedLight = LevelTable.getInstance().getLevel(brightness);
        mLedMode = PatternCodes.getInstance().getCode(ledModePreset);
        mLedFreq = PatternCodes.getInstance().getInterval(ledModePreset);
        mMp3Num = ToneCodes.getInstance().getCode(mp3);

        // A normal proximity level picks one window mode together with its parsed distance. Any
        // other value picks the other mode and leaves mLaserDistance unchanged.
        String proximity = mGameModel.proximity;
        if (AppHelper.isNormalLevel(proximity)) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(proximity);
        } else {
            mWindowMode = "20";
        }

        // 只有分组中有可用读卡器时才扫卡开始
        List<GameGroup> groupList = (List<GameGroup>) mGame.getGameGroups();
        List<Boolean> hasInvolvedList = new ArrayList<>();
        for (GameGroup gameGroup : groupList) {
            Boolean hasReader = hasMatchingReader(gameGroup);
            hasInvolvedList.add(hasReader);
        }
        boolean b = false;
        for (Boolean involve : hasInvolvedList) {
            if (isTrue(involve)) {
                b = true;
                break;
            }
        }
        // Scan-to-start is kept only when at least one group has a reader that is not dozing. The
        // result is written back to the preset so that the stored model agrees with this activity.
        mScanToStart = mGameModel.scanToStart && b == true;
        mGameModel.scanToStart = mScanToStart;
    }

    private static Boolean hasMatchingReader(GameGroup gameGroups) {
        return CollectionUtils.anyMatch(gameGroups.readerList, GameIndicatorActivity::isRoxsActive);
    }

    /**
     * Auto-unboxes the value, so a null Boolean would throw NullPointerException.
     */
    private static boolean isTrue(Boolean bool) {
        return bool;
    }

    /**
     * Draws one row per group from IndicatorGameGroup state. Play code changes that state and
     * calls notifyItemChanged or notifyDataSetChanged, and binding then starts whatever timer the
     * state calls for.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GameIndicatorActivity.GroupAdapter.GroupViewHolder> {
        public final GameIndicatorActivity activity = GameIndicatorActivity.this;
        public final List<IndicatorGameGroup> groups;

        public GroupAdapter(ArrayList<IndicatorGameGroup> data) {
            this.groups = data;
        }

        @Override
        public final GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger3.debug("onCreateViewHolder() called with: parent = [" + parent + "], viewType = [" + viewType + "]");
            // The layout is chosen per activity rather than per viewType, so every row uses the
            // same layout.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayoutRes(GameIndicatorActivity.this), parent, false);
            return new GroupViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(GroupViewHolder holder, int position) {
            GameIndicatorActivity activity = GameIndicatorActivity.this;
            // Each bind records the holder for doBindViewHolder and posts OnItemChange with the
            // group on the default EventBus.
            getViewHolderMap(activity).put(position, holder);
            IndicatorGameGroup gameGroup = groups.get(position);
            EventBus.getDefault().post(new OnItemChange<>(gameGroup));
            TextView tvGoal = holder.tvGoal;
            if (isAllGroupOf(activity)) {
                // The round label and the count share one line in the all-groups layout and are
                // split over two lines otherwise.
                holder.tvRoundCount.setText(activity.getString(R.string.round_label).toUpperCase() +
                        " " + gameGroup.rounds.size());
            } else {
                holder.tvRoundCount.setText(activity.getString(R.string.round_label).toUpperCase() +
                        "\n" + gameGroup.rounds.size());
            }
            if (tvGoal != null) {
                if ("cycles".equals(getType(activity))) {
                    tvGoal.setText(getTaps(activity) + " " +
                            activity.getString(R.string.taps_unit).toUpperCase());
                } else {
                    tvGoal.setText(TimeFormats.formatTime(getGameModel(activity).mins) + " " +
                            activity.getString(R.string.unit_min).toUpperCase());
                }
            }

            // A started group shows its live area. Timers start only when not already running, so
            // repeated binds during play never restart them. Duration mode counts down from the
            // limit and reports the end through PositionTimerFinishListener, or counts up when
            // getTime returned 65535. Cycles mode always counts up, with no finish listener.
            if (gameGroup.started) {
                holder.layoutStarted.setVisibility(View.VISIBLE);
                holder.timerReady.setVisibility(View.GONE);
                int countdownSeconds = getTimeLimit(activity);
                if (getType(activity).equals("duration")) {
                    // Countdown
                    CountdownView timer = holder.timerTap;
                    if (!timer.running) {
                        CountdownView.TimerType timerType;
                        if (countdownSeconds == 65535) {
                            timerType = CountdownView.TimerType.COUNT_TIMER;
                        } else {
                            timerType = CountdownView.TimerType.COUNT_DOWN_TIMER;
                        }
                        timer.setTimerType(timerType);
                        timer.setOnTimerFinish(new PositionTimerFinishListener(position, this, gameGroup));
                        timer.start(-1, countdownSeconds);
                        getTimerMap(activity).put(gameGroup, timer);
                    }
                } else {
                    // Count
                    CountdownView timer = holder.timerTap;
                    if (!timer.running) {
                        timer.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                        timer.start(-1, countdownSeconds);
                        getTimerMap(activity).put(gameGroup, timer);
                    }
                }
            } else {
                // A resting group keeps its live area visible. An idle group shows timerReady as a
                // prompt: empty or card_not_matched while waiting for a card, otherwise the flip,
                // toss or tap hint, and empty for any other condition.
                if (gameGroup.countdownRestIn) {
                    holder.layoutStarted.setVisibility(View.VISIBLE);
                    holder.timerReady.setVisibility(View.GONE);
                } else {
                    holder.layoutStarted.setVisibility(View.INVISIBLE);
                    holder.timerReady.setVisibility(View.VISIBLE);
                    if (gameGroup.scanToStart && gameGroup.athlete == null) {
                        if (gameGroup.rfidNotMatched) {
                            holder.timerReady.setText(R.string.card_not_matched);
                        } else {
                            holder.timerReady.setText("");
                        }
                    } else {
                        switch (getStartCondition(activity)) {
                            case "By flip":
                                holder.timerReady.setText(R.string.start_by_flip);
                                break;
                            case "By toss":
                                holder.timerReady.setText(R.string.start_by_toss);
                                break;
                            case "By tap":
                                holder.timerReady.setText(R.string.start_by_tap);
                                break;
                            default: {
                                holder.timerReady.setText("");
                                break;
                            }
                        }
                    }
                }
            }
            // 更新图表
            if (!CollectionUtils.isEmpty(gameGroup.rounds)) {
                // Counters, the average and the chart appear once a round exists. Taps and misses
                // come from the group; the average and the chart points come from its last round.
                CharSequence text = SequenceViewHelper.buildSpannedLabel(R.string.taps_unit,
                        activity, String.valueOf(gameGroup.tapsCount));
                holder.tvTaps.setText(text);
                text = SequenceViewHelper.buildSpannedLabel(R.string.misses_label,
                        activity, String.valueOf(gameGroup.getMisses()));
                holder.tvMisses.setText(text);
                IndicatorRound indicatorRound = gameGroup.getLastRound();
                long avgReactionTime = indicatorRound.getAvgReactionTime();
                text = SequenceViewHelper.buildSpannedLabel(R.string.average_time_label,
                        activity, TimeFormats.formatReactionTime(avgReactionTime));
                holder.tvAvgTime.setText(text);
                refreshGroupChart(activity, holder.chart,
                        indicatorRound.getReactionTime());
            }

            // 更新组的头部信息
            ImageView ivGroupIcon = holder.ivGroupIcon;
            TextView tvGroupName = holder.tvGroupName;
            // Header views exist in only one of the two layouts. Group 0 is labelled as all
            // groups, and any other id is formatted into group_with_id.
            if (ivGroupIcon != null && tvGroupName != null) {
                int resId = ImageResolver.getGroupIcon(gameGroup.groupId);
                ivGroupIcon.setImageResource(resId);
                int groupId = gameGroup.groupId;
                if (groupId == 0) {
                    tvGroupName.setText(activity.getString(R.string.all_groups));
                } else {
                    tvGroupName.setText(activity.getString(R.string.group_with_id, groupId));
                }
            }

            ImageView ivChartToggle = holder.ivChartToggle;
            if (ivChartToggle != null) {
                // isShowChart chooses both the toggle icon and the chart's visibility. The click
                // listener receives this adapter and the group.
                if (gameGroup.isShowChart) {
                    ivChartToggle.setImageResource(R.drawable.ic_chart_shown);
                    holder.chart.setVisibility(View.VISIBLE);
                } else {
                    ivChartToggle.setImageResource(R.drawable.ic_chart_hidden);
                    holder.chart.setVisibility(View.GONE);
                }
                ivChartToggle.setOnClickListener(new ConfirmClickListener(this, 4, gameGroup));
            }
            // 设置运动员view
            ShapeTextView tvAthlete = holder.tvAthlete;
            // With an athlete, the badge shows the name on a white outlined shape. A scan-to-start
            // group without an athlete shows a filled scan prompt. Otherwise the badge is
            // invisible but keeps its space.
            if (gameGroup.athlete != null) {
                tvAthlete.setVisibility(View.VISIBLE);
                ShapeBuilder shapeBuilder = tvAthlete.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(Color.WHITE);
                shapeBuilder.setShapeStrokeWidth(SizeUtils.dp2px(1.0F));
                shapeBuilder.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.status_button_border));
                shapeBuilder.into(tvAthlete);
                tvAthlete.setTextColor(AppHelper.getColorFromResource(R.color.status_button_text));
                tvAthlete.setText(gameGroup.athlete.athlete);
            } else {
                if (gameGroup.scanToStart) {
                    tvAthlete.setVisibility(View.VISIBLE);
                    ShapeBuilder shapeBuilder = tvAthlete.getShapeBuilder();
                    shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.status_button_border));
                    shapeBuilder.setShapeStrokeWidth(0);
                    shapeBuilder.into(tvAthlete);
                    tvAthlete.setTextColor(AppHelper.getColorFromResource(R.color.scan_prompt_text));
                    tvAthlete.setText(R.string.scan_card_to_start);
                } else {
                    tvAthlete.setVisibility(View.INVISIBLE);
                }
            }

            // 开始前倒计时
            if (gameGroup.countdownBeganRound) {
                // Placed after the started and idle branches so that the pre-start countdown
                // overrides their visibility. timerReady counts down from mCountdownValue, passing
                // ticks to IndicatorStateForwarder and the end to GroupStartTimerFinish. It is
                // stored in mTimerMap so that startAction's stopTimer can stop it.
                holder.layoutStarted.setVisibility(View.INVISIBLE);
                holder.timerReady.setVisibility(View.VISIBLE);
                CountdownView timer = holder.timerReady;
                if (!timer.running) {
                    timer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    timer.setPrefixText(activity.getString(R.string.round_timer_prefix) + "  ");
                    timer.setFormat(false);

                    timer.setOnTimerTick(new IndicatorStateForwarder(position, this));
                    timer.setOnTimerFinish(new GroupStartTimerFinish(this, timer, gameGroup,
                            position));
                    timer.start(-1, getCountdownValue(activity));
                    getTimerMap(activity).put(gameGroup, timer);
                }
            }

            // 轮间休息
            if (gameGroup.haveNextRound(getRoundsSet(activity), true)) {
                // haveNextRound with true decides whether the rest panel appears at all. During
                // countdownRestIn, timerReady also runs the rest countdown, with the progress
                // bar's maximum set to the rest time and ticks handled by DroppedEventsLoader.
                // Outside rest the panel is dimmed to half opacity and reset to zero. Because
                // timerReady serves the prompt, the start countdown and the rest countdown, the
                // running check lets whichever timer started first carry on.
                ConstraintLayout layoutRest = holder.layoutRest;
                layoutRest.setVisibility(View.VISIBLE);
                ProgressBar progressRest = holder.progressRest;
                if (gameGroup.countdownRestIn) {
                    layoutRest.setAlpha(1f);
                    CountdownView timer = holder.timerReady;
                    if (!timer.running) {
                        progressRest.setMax(getRestTime(activity));
                        timer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        timer.setFormat(false);
                        timer.setOnTimerTick(new DroppedEventsLoader(this, progressRest,
                                holder.tvRestTime));
                        timer.setOnTimerFinish(new TimerFinishDispatcher(position, this, gameGroup));
                        int restTime = getRestTime(activity);
                        timer.start(-1, restTime);
                        getTimerMap(activity).put(gameGroup, timer);
                    }
                } else {
                    layoutRest.setAlpha(0.5f);
                    progressRest.setProgress(0);
                    holder.tvRestTime.setText(SequenceViewHelper.formatInches(Integer.valueOf(0)));
                }
            } else {
                holder.layoutRest.setVisibility(View.GONE);
            }
        }

        @Override
        public final int getItemCount() {
            // A null list gives zero rows instead of throwing.
            return groups == null ? 0 : groups.size();
        }

        /**
         * Views are looked up once per holder. Any id missing from the inflated layout leaves its
         * field null.
         */
        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView tvGoal;
            public final CountdownView timerTap;
            public final MyScatterChart chart;
            public final ConstraintLayout layoutStarted;
            public final TextView tvTaps;
            public final TextView tvMisses;
            public final TextView tvAvgTime;
            public final CountdownView timerReady;
            public final TextView tvRoundCount;
            public final TextView tvGroupName;
            public final ImageView ivChartToggle;
            public final ImageView ivGroupIcon;
            public final ConstraintLayout layoutRest;
            public final ProgressBar progressRest;
            public final TextView tvRestTime;
            public final ShapeTextView tvAthlete;

            public GroupViewHolder(View itemView) {
                super(itemView);
                tvGoal = itemView.findViewById(R.id.tv_goal_value);
                timerTap = itemView.findViewById(R.id.tv_countdown);
                chart = itemView.findViewById(R.id.chart);
                layoutStarted = itemView.findViewById(R.id.layout_started);
                tvTaps = itemView.findViewById(R.id.tv_taps);
                tvMisses = itemView.findViewById(R.id.tv_misses);
                tvAvgTime = itemView.findViewById(R.id.tv_avg_time);
                timerReady = itemView.findViewById(R.id.timer_ready);
                tvRoundCount = itemView.findViewById(R.id.tv_round_count);
                tvGroupName = itemView.findViewById(R.id.tv_group_name);
                ivChartToggle = itemView.findViewById(R.id.img_item);
                ivGroupIcon = itemView.findViewById(R.id.iv_group_icon);
                layoutRest = itemView.findViewById(R.id.layout_rest);
                progressRest = itemView.findViewById(R.id.progress_rest);
                tvRestTime = itemView.findViewById(R.id.tv_rest_time);
                tvAthlete = itemView.findViewById(R.id.tv_athlete);
                // The chart is styled and given empty data once, when the holder is created, so
                // later binds only refresh its points.
                if (chart != null) {
                    initGroupChart(GameIndicatorActivity.this, chart);
                }
            }
        }
    }
}
