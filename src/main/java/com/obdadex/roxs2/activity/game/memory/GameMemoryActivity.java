/*
 * Runs the memory game screen: each group of pods is shown a random sequence of lights, and the
 * player must then tap the same pods back. A cycle moves through numbered cycle states on the
 * group, each step on its own delayed runnable: focus (1), show (2), wait for taps (3), then 4
 * once the tap result says the cycle or game cannot go on, and back to 0 on cycle end. Each state
 * change returns a token that is handed to the runnables, which do nothing unless the group is
 * still in that state. Taps arrive through onTapNotify and onWindowRangeDetected, are scored in
 * onTapAfter, and drive the next light or the end of the round. Round and rest countdowns, live
 * stats and a scatter chart of reaction times are drawn per group by the inner RecyclerView
 * adapter.
 */
package com.obdadex.roxs2.activity.game.memory;

import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;

import app.ble.BleUuids;

import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.LedSymbolPacket;
import app.mivoro.ScenePacket;
import app.mivoro.VolumePacket;

import app.settings.LevelTable;
import app.settings.TapSensitivityPresets;
import app.settings.ToneCodes;

import app.icon.ImageResolver;
import app.icon.SymbolCodes;

import app.util.AppHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;

import app.ui.CommonUtils;
import app.ui.dialog.ActionClickListener;
import app.layout2.SequenceViewHelper;

import app.signal.SignalParser;
import app.collection.CollectionUtils;
import app.recycler.RecyclerUtils;
import app.chart.ChartStyleUtils;
import app.log.Logger3;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.OnItemChange;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventLedMp3;
import com.obdadex.roxs2.model.game.GameEventMemoryCycle;
import com.obdadex.roxs2.model.game.GameEventMemoryResult;
import com.obdadex.roxs2.model.memory.Memory;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.model.memory.MemoryReactionTime;
import com.obdadex.roxs2.model.memory.MemoryRound;
import com.obdadex.roxs2.model.memory.MemoryRoxState;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.view.CountdownView;
import com.obdadex.roxs2.view.chart.MyScatterChart;
import com.obdadex.roxs2.view.textview.LastTextView;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameMemoryActivity extends BaseRoxsActivity {
    /**
     * Static, so one handler and its queue are shared by every instance of this activity;
     * stopGameBefore clears all of its pending callbacks at once.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Holds, per group, the CountdownView most recently started for it: the elapsed-time timer,
     * the start countdown or the rest countdown. Each new start replaces the entry, so stopTimer
     * only reaches the latest one.
     */
    private final Map<MemoryGameGroup, CountdownView> mTimerMap = new HashMap<>();
    /**
     * Filled by onBindViewHolder with position as the key, so that doBindViewHolder can rebind
     * every holder it has seen without going through the RecyclerView.
     */
    private final Map<Integer, GroupAdapter.GroupViewHolder> mViewHolderMap = new HashMap<>();
    private ArrayList<MemoryGameGroup> mGameGroups;
    private Memory mGameModel;
    private TapSensitivitySingle mSensitivity;

    /**
     * Brightness level looked up from the model's brightness name, used as lightLevel in every LED
     * packet that does not send a fixed 100.
     */
    private int mLedLight;

    /**
     * Tone code looked up from the model's sound name and sent with each light shown during the
     * sequence.
     */
    private int mMp3Num;
    /**
     * Only set when the proximity setting is a normal level; otherwise it keeps its default of 0
     * and is still sent in laser configs.
     */
    private int mLaserDistance;

    /**
     * Lowest number of online, non-dozing pods a group needs before nextCycle will build a
     * sequence.
     */
    private int mMinDeviceCount;
    private RecyclerView mRvGroups;
    private GroupAdapter mAdapter;
    /**
     * Compared against "From app", "By tap" and the countdown options recognised by RoxsUtils to
     * decide how each round starts.
     */
    private String mStartCondition;
    /**
     * Set only by nextCycleDo for the single all-pods group; cancelGo hides the banner only while
     * this is true, so it will not hide a countdown that is showing instead.
     */
    private boolean showGo;
    private String mTimeout;
    private int mMaxLevel;
    private int mLevelFrom;
    private int mCycles;
    private int mRoundsSet;
    private String mTrials;
    private int mTrialsCount;
    /**
     * False when the trials setting starts with "TrialsLevel", true otherwise; passed with
     * mTrialsCount to continueGame to decide whether a miss or timeout ends the round.
     */
    private boolean mTrialsRound;
    private boolean mReverseTap;
    private List<String> mColors;
    /**
     * Seconds for the start countdown that the adapter runs when a group's countdownBeganRound is
     * set; parsed from the start condition in start().
     */
    private int mCountdownValue;
    int mRestTime;
    /**
     * Counts groups whose rounds are fully over; endRound stops the game when it reaches the group
     * count. Example: with 3 groups, the third group to finish brings it to 3 and calls stopGame.
     */
    private int mStoppedGroupCount;
    /**
     * Sent as the laser mode: "10" when proximity is a normal level, "20" otherwise.
     */
    private String mWindowMode;
    private TextView mTvReady;

    /** The group list's adapter, for the chart toggle's click router. */
    public static GroupAdapter getAdapter(GameMemoryActivity activity) {
        return activity.mAdapter;
    }

    /**
     * Completion callbacks for the packet writes below; each takes the event id and does nothing
     * with it.
     */
    private static void lightShowCallback(int eventId) {

    }

    private static void lightShowSecondCallback(int eventId) {

    }

    public static void lightShowThirdCallback(int eventId) {

    }

    private static void lightTapCallback(int eventId) {

    }

    public static void closeLedCallback(int eventId) {

    }

    public static void closeMp3Callback(int eventId) {

    }

    private static void setInteractionTapCallback(int eventId) {

    }

    private static void setInteractionDuoCallback(int eventId) {

    }

    public static void nextCycleFocusCallback(int eventId) {

    }

    private static void lightTimeoutCallback(int eventId) {

    }

    private static void ledReadyCallback(int eventId) {

    }

    public static void lightDoCallback(int eventId) {

    }

    private static void closeLedMp3Callback(int eventId) {

    }

    private static String chartLabelText(float value, AxisBase axis) {
        return TimeFormats.formatSeconds((long) Math.ceil(value));
    }

    /**
     * True when the game has exactly one group and its groupId is 0, meaning all pods play as one
     * group; this picks the item layout and turns on the full-screen ready and GO text.
     */
    boolean isAllGroup() {
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    private int getItemLayout() {
        return isAllGroup() ? R.layout.item_mission_second : R.layout.item_mission;
    }

    /**
     * Always false, so start() and startRoundByStartCondition always take their branch for no
     * countdown.
     */
    private boolean doCountdownStart() {
        return false;
    }

    /**
     * The first call that makes the ready text visible also hides the quit button; hideReadyTime
     * undoes both.
     */
    private void setTvReady(int bgColor, String text) {
        if (mTvReady.getVisibility() != View.VISIBLE) {
            mTvReady.setVisibility(View.VISIBLE);
            mBtnQuitGame.setVisibility(View.GONE);
        }
        mTvReady.setBackgroundColor(ContextCompat.getColor(this, bgColor));
        mTvReady.setText(text);
    }

    /**
     * Takes the remaining seconds of a start countdown. For the all-pods group the big text shows
     * the number above 3 and a staged ready, set and go label at 3, 2 and 1, with the ready sound
     * at 3. For any group, the pods get a different rgb value at 3, 2 and 1 and no light above 3.
     */
    void setReadyTime(int countdown, int groupIndex) {
        if (isAllGroup()) {
            if (countdown > 3) {
                setTvReady(R.color.ready_count_white, String.valueOf(countdown));
            } else if (countdown == 3) {
                setTvReady(R.color.dy_ready_yellow, getString(R.string.ready_set_text));
                mAudioPlayer.playReadySound(this);
            } else if (countdown == 2) {
                setTvReady(R.color.ready_go, getString(R.string.ready_go_text));
            } else if (countdown == 1) {
                setTvReady(R.color.dy_ready_green, getString(R.string.go));
            }
        }
        if (countdown == 1) {
            ledReady("00FF00", groupIndex);
        } else if (countdown == 2) {
            ledReady("FFFF00", groupIndex);
        } else if (countdown == 3) {
            ledReady("FF0000", groupIndex);
        }
    }

    private void ledReady(String color, int groupIndex) {
        // Only pods that are in the group, not in its disconnected list and not dozing get the
        // light; if none are left, nothing is sent.
        MemoryGameGroup gameGroup = mGameGroups.get(groupIndex);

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

        if (CollectionUtils.isEmpty(onlineSubRoxsList)) {
            return;
        }

        // One LED packet per pod, sent through mWriter rather than mNRF24Writer, with a short time
        // of 10.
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
            mWriter.sendPacket(subRoxs.hostMac, packet, GameMemoryActivity::ledReadyCallback);
        }
    }

    /**
     * Delay after lighting a sequence element: 1500 ms while more elements remain to be shown,
     * 1000 ms before the last step. Example with 3 elements: the delays are 1500, 1500, then 1000
     * before nextCycleDo.
     */
    private long getShowDelay(int sequenceSize, int currIndex) {
        return sequenceSize > currIndex ? 1500 : 1000;
    }

    /**
     * Upper bound passed to the elapsed-time CountdownView in the adapter when a group's round is
     * running.
     */
    private int getTime() {
        return 65535;
    }

    /**
     * Converts the model's timeout text through the base class into seconds; callers multiply by
     * 1000 for the tap timeout. Example: 2.5 gives a 2500 ms wait.
     */
    private double getTimeout() {
        return _getTimeout(mTimeout);
    }

    void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    /**
     * Called once per view holder; style must be set before the empty data so that refreshChart
     * always finds a ScatterData to fill.
     */
    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");
        chart.setNoDataTextColor(ContextCompat.getColor(this, R.color.chart_no_data_text));
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.getXAxis().setEnabled(false);
        // Only the left axis is drawn, starting at 0 and labelled in whole seconds; the X axis is
        // off because points are placed by their position in the list.
        AxisBase axisLeft = chart.getAxisLeft();
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setValueFormatter(GameMemoryActivity::chartLabelText);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Installs an empty ScatterData so that chart.getScatterData() in refreshChart returns an
     * object to add sets to.
     */
    private void setChartData(ScatterChart chart) {
        ArrayList dataSets = new ArrayList<>();
        chart.setData(new ScatterData(dataSets));
    }

    /**
     * Empty entry lists are skipped, so a round with no misses adds only the taps set.
     */
    private void addDataSet(ScatterData scatterData, List<Entry> entries, String label, int colorRes) {
        if (!CollectionUtils.isEmpty(entries)) {
            ScatterDataSet dataSet = new ScatterDataSet(label, entries);
            dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            dataSet.setScatterShapeSize(AppUtils.dpToPx(this, 8.0F));
            dataSet.setColor(ContextCompat.getColor(this, colorRes));
            dataSet.setDrawValues(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            scatterData.addDataSet(dataSet);
        }
    }

    /**
     * Clears the chart, then rebuilds two sets from the round's reaction times. The x value is the
     * index in the whole list, so hits and misses keep their shared order. With no times the chart
     * is only cleared. After more than 12 points it scrolls to the last x; for example, 15 points
     * move the view to x = 15.
     */
    private void refreshChart(ScatterChart chart, List<MemoryReactionTime> reactionTimes) {
        chart.clearValues();
        if (!CollectionUtils.isEmpty(reactionTimes)) {
            ArrayList<Entry> tapEntries = new ArrayList<>();
            ArrayList<Entry> wrongEntries = new ArrayList<>();
            for (int i = 0; i < reactionTimes.size(); i++) {
                MemoryReactionTime time = reactionTimes.get(i);
                if (time.isWrong()) {
                    wrongEntries.add(new Entry(i, time.getTime()));
                } else {
                    tapEntries.add(new Entry(i, time.getTime()));
                }
            }
            ScatterData scatterData = chart.getScatterData();
            addDataSet(scatterData, tapEntries, "taps", R.color.chart_taps);
            addDataSet(scatterData, wrongEntries, "wrongs", R.color.chart_misses);
            ChartStyleUtils.applyStyle(scatterData, this);
            scatterData.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
            int count = wrongEntries.size() + tapEntries.size();
            if (count > 12) {
                chart.moveViewToX(count);
            }
        }
    }

    /**
     * Every group is initialised and its start-by-sensor state reset before the adapter or the
     * start logic reads it.
     */
    private void initGameGroup() {
        mGameGroups = (ArrayList<MemoryGameGroup>) mGame.getGameGroups();
        for (MemoryGameGroup gameGroup : mGameGroups) {
            gameGroup.initGameGroup();
            gameGroup.resetBySensor();
        }
    }

    /**
     * Reads every setting once from the Memory model; initView later reads presetTitle and
     * sensitivity from mGameModel, so this must run first.
     */
    private void initGameParameters() {
        mGameModel = (Memory) mGame.getGameModel();

        mStartCondition = mGameModel.start;
        mTimeout = mGameModel.timeout;
        // The level ceiling is fixed at 99 instead of being read from the model.
        mMaxLevel = 99;
        mLevelFrom = mGameModel.level_from;
        mCycles = mGameModel.cycles;
        mRoundsSet = mGameModel.rounds_set;
        mRestTime = mGameModel.rest_time;

        mColors = mGameModel.colors;

        String sensitivity = mGameModel.sensitivity;
        // A sensitivity name found in the high-G presets sets mHighGSensitivity; any other name
        // sets mSensitivity. readyToComplete only sends mSensitivity when not high-G.
        mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(sensitivity);
        if (mHighG) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(sensitivity);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(sensitivity);
        }

        String brightness = mGameModel.brightness;
        String sound = mGameModel.sound;
        mLedLight = LevelTable.getInstance().getLevel(brightness);
        mMp3Num = ToneCodes.getInstance().getCode(sound);

        mTrials = mGameModel.trials;
        // The count read here is used by continueGame as the number of trials allowed, together
        // with the round-or-level flag above.
        mTrialsRound = !mTrials.startsWith("TrialsLevel");
        mTrialsCount = CommonUtils.parseSuffixNumber(mTrials);

        mReverseTap = mGameModel.reverse_tap;

        String proximity = mGameModel.proximity;
        if (AppHelper.isNormalLevel(proximity)) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(proximity);
        } else {
            mWindowMode = "20";
        }
    }

    /**
     * The item animator is removed, so the frequent notifyItemChanged calls during play rebind
     * rows without running change animations.
     */
    private void initRv() {
        SequenceViewHelper.configureRecyclerView(mRvGroups, true);
        RecyclerUtils.applyDefaults(mRvGroups);
        mRvGroups.setItemAnimator(null);
        mRvGroups.setAdapter(mAdapter);
    }

    /**
     * Lights the pod with a long time of 65535 and arms its tap or laser input for the same
     * duration, depending on getInteraction. With a positive timestamp it also saves event 102 and
     * records that time in the pod's state. ContinueRunnable passes 0, so only updateRoxState
     * without a time is called and no event is saved.
     */
    private void lightDo(final MemoryGameGroup gameGroup, final SubRoxs subRoxs, long when) {
        LedPacket packet = new LedPacket();
        packet.mode = "01";
        packet.rgb = "FFFFFF";
        packet.freq = 16;
        packet.lightLevel = mLedLight;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = new ChannelData(subRoxs.index, "06");
        mNRF24Writer.writePacket(subRoxs.hostMac, packet, GameMemoryActivity::lightDoCallback);

        if (gameGroup.getInteraction(subRoxs) != 1) {
            setInteractionTap(subRoxs, 65535);
        } else {
            setInteractionLaser(subRoxs, 65535);
        }
        if (when > 0) {
            new GameEvent(102, subRoxs.mac, new GameEventLedMp3("FFFFFF")).updateTsAndSave(when);
            gameGroup.updateRoxState(subRoxs, when);
        } else {
            gameGroup.updateRoxState(subRoxs);
        }
    }

    /**
     * Picks a random entry of mColors, so mColors must be non-empty: nextInt(0) would throw. If
     * the entry has matrix text the pod can show, a symbol packet and a separate sound packet are
     * sent. Otherwise one combined LED-and-sound payload is written.
     */
    private void lightShow(SubRoxs subRoxs) {
        String imageIcon = mColors.get(mRandom.nextInt(mColors.size()));
        String color = SignalParser.getColorCode(imageIcon);
        String matrixIcon = SignalParser.getDisplayText(imageIcon);
        if (!TextUtils.isEmpty(matrixIcon) && subRoxs.hasMatrixLED(matrixIcon)) {
            String code = SymbolCodes.getInstance().getCode(matrixIcon);
            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = "000000";
            packet.charColor = color;
            packet.character = code;
            packet.direction = "02";
            packet.displayMode = "01";
            packet.dutyRatio = 50;
            packet.cycle = 10;
            packet.time = 10;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = new ChannelData(subRoxs.index, "06");
            mNRF24Writer.writePacket(subRoxs.hostMac, packet, GameMemoryActivity::lightShowCallback);

            VolumePacket mp3Packet = new VolumePacket();
            mp3Packet.channel = mMp3Num;
            mp3Packet.typePrefix = "02";
            mp3Packet.mode = "00";
            mp3Packet.hash = new ChannelData(subRoxs.index, "08");
            mNRF24Writer.writePacket(subRoxs.hostMac, mp3Packet, GameMemoryActivity::lightShowSecondCallback);
        } else {
            LedPacket packet = new LedPacket();
            packet.mode = "01";
            packet.rgb = color;
            packet.freq = 16;
            packet.lightLevel = mLedLight;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = 10;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = new ChannelData(subRoxs.index, "80");
            // The first 4 bytes of the sound payload overwrite the LED payload from byte 13. The
            // LED payload must therefore be at least 17 bytes long, and the combined form uses
            // channel "80" instead of "06".
            VolumePacket mp3Packet = new VolumePacket(mMp3Num);
            // LED 与 MP3 合并为一条指令发送
            byte[] data = packet.getPayload();
            System.arraycopy(mp3Packet.getPayload(), 0, data, 13, 4);
            mNRF24Writer.bleWriter.write(subRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, data, GameMemoryActivity::lightShowThirdCallback);
        }
    }

    /**
     * Feedback for a tap: the caller picks the rgb value and tone (onTapAfter uses one pair for a
     * hit and another for a miss), sent as one combined write with a short time of 5.
     */
    private void lightTap(SubRoxs subRoxs, String color, int mp3) {
        LedPacket packet = new LedPacket();
        packet.mode = "01";
        packet.rgb = color;
        packet.freq = 16;
        packet.lightLevel = mLedLight;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 5;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = new ChannelData(subRoxs.index, "80");
        VolumePacket mp3Packet = new VolumePacket(mp3);
        byte[] data = packet.getPayload();
        System.arraycopy(mp3Packet.getPayload(), 0, data, 13, 4);
        mNRF24Writer.bleWriter.write(subRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, data, GameMemoryActivity::lightTapCallback);
    }

    /**
     * Timeout feedback for a pod: a fixed rgb value and tone 16 in one combined write, sent to
     * every pod in the current list by TapTimeoutRunnable.
     */
    private void lightTimeout(SubRoxs subRoxs) {
        LedPacket packet = new LedPacket();
        packet.mode = "01";
        packet.rgb = "FF0000";
        packet.freq = 16;
        packet.lightLevel = mLedLight;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 10;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = new ChannelData(subRoxs.index, "80");
        VolumePacket mp3Packet = new VolumePacket(16);
        byte[] data = packet.getPayload();
        System.arraycopy(mp3Packet.getPayload(), 0, data, 13, 4);
        mNRF24Writer.bleWriter.write(subRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, data, GameMemoryActivity::lightTimeoutCallback);
    }

    /**
     * Enters the wait-for-taps state (3). The returned token goes to both runnables posted here,
     * so a later state change makes them do nothing.
     */
    private void nextCycleDo(final MemoryGameGroup gameGroup) {
        final long startToken = gameGroup.setCycleState(3);

        // 对于 ALL START 类型，先闪绿色
        if (isAllGroup()) {
            showGo = true;
            setTvReady(R.color.dy_ready_green, getString(R.string.go));
            mHandler.postDelayed(new CancelGoRunnable(gameGroup, startToken), 2000);
        }

        List<SubRoxs> currRoxList = gameGroup.getCurrRoxList();
        // One timestamp from doMemorySequence is shared by every lightDo call, so all pods in this
        // cycle record the same start time.
        long when = gameGroup.doMemorySequence();
        for (SubRoxs subRoxs : currRoxList) {
            lightDo(gameGroup, subRoxs, when);
        }

        double timeout = getTimeout();
        long delayMs = (long) (timeout * 1000);
        // If no tap arrives before the timeout, TapTimeoutRunnable consumes a trial; a tap calls
        // setInterruptTimeout, which makes the runnable skip that work.
        mHandler.postDelayed(new TapTimeoutRunnable(gameGroup, startToken), delayMs);
    }

    /**
     * Enters the focus state (1): lights every pod in the current list with a time of 20, then
     * FocusRunnable turns them off after 2000 ms and starts the show.
     */
    private void nextCycleFocus(final MemoryGameGroup gameGroup) {
        final long startToken = gameGroup.setCycleState(1);

        if (isAllGroup()) {
            setTvReady(R.color.dy_ready_yellow, getString(R.string.ready));
        }

        for (SubRoxs subRoxs : gameGroup.getCurrRoxList()) {
            LedPacket packet = new LedPacket();
            packet.mode = "01";
            packet.rgb = "FF0000";
            packet.freq = 16;
            packet.lightLevel = mLedLight;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = 20;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = new ChannelData(subRoxs.index, "06");
            mNRF24Writer.writePacket(subRoxs.hostMac, packet, GameMemoryActivity::nextCycleFocusCallback);
        }
        mHandler.postDelayed(new FocusRunnable(gameGroup, startToken), 2000);
    }

    /**
     * Enters the show state (2). The first element is lit here, and ShowSequenceRunnable lights
     * the rest one by one, starting at index 1. An empty sequence would throw on get(0); nextCycle
     * only reaches here after createSequence with at least mMinDeviceCount online pods.
     */
    private void nextCycleShow(final MemoryGameGroup gameGroup) {
        final long startToken = gameGroup.setCycleState(2);

        List<SubRoxs> currSequence = gameGroup.getCurrSequence();
        int lightInit = 1;
        SubRoxs firstSubRoxs = currSequence.get(0);
        lightShow(firstSubRoxs);
        long delayMs = getShowDelay(currSequence.size(), lightInit);
        mHandler.postDelayed(new ShowSequenceRunnable(gameGroup, startToken, lightInit, firstSubRoxs), delayMs);
    }

    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();
        // Rebinds every holder ever bound, so the rows refresh even if the RecyclerView has not
        // asked for it.
        for (Map.Entry<Integer, GroupAdapter.GroupViewHolder> entry : mViewHolderMap.entrySet()) {
            mAdapter.onBindViewHolder(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_memory;
    }

    @Override
    public void goHomePage() {
        // Ends running rounds and clears pending callbacks before leaving, so no delayed packet or
        // state change runs after the page closes.
        stopGameBefore();
        super.goHomePage();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Needs mGameGroups already set by initData; with a null list getItemCount returns 0.
        mAdapter = new GroupAdapter(mGameGroups);
    }

    @Override
    public void initData() {
        super.initData();

        // Parameters must be read before the groups are initialised and before initView uses
        // mGameModel.
        initGameParameters();
        initGameGroup();

        mMinDeviceCount = mGame.getGameRequirements().getMinDeviceCount();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvTitle = findViewById(R.id.tv_title);
        mRvGroups = findViewById(R.id.rv_groups);
        mTvReady = findViewById(R.id.tv_ready);

        String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            tvTitle.setText(presetTitle);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        initRv();

        changeTapSensitivity(mGameModel.sensitivity);
    }

    @Override
    public void nextPage() {
        // With the session flag the settlement page opens without animation and this page finishes
        // on a later post with no exit animation; otherwise it finishes right away.
        Intent intent = new Intent(this, GameMemorySettlementActivity.class);
        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            post(this::finishPage);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSubRoxsConnected(SubRoxs subRoxs) {
        Logger3.debug("onSubRoxsConnected() called with: connectedSubRoxs = [" + subRoxs + "]");
        // Removing from every group's list is enough, because each group only added the pod if it
        // owned it.
        for (MemoryGameGroup gameGroup : mGameGroups) {
            gameGroup.disconnectedSubRoxsList.remove(subRoxs);
        }
    }

    @Override
    public void onSubRoxsDisconnected(SubRoxs subRoxs) {
        Logger3.debug("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + subRoxs + "]");
        for (MemoryGameGroup gameGroup : mGameGroups) {
            List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
            // Only groups that contain the pod mark it as disconnected; nextCycle and ledReady
            // then skip it.
            if (subRoxsList.contains(subRoxs)) {
                gameGroup.disconnectedSubRoxsList.add(subRoxs);
            }
        }
    }

    /**
     * Finds the first pod in any group matching the host MAC and sub-index, handles it, and leaves
     * both loops through the label. A pod in more than one group is only handled for the first.
     * Taps count only for a started group in state 3 and on a pod that isWaitTap accepts. A group
     * that is not started treats the tap as a start trigger.
     */
    private void onTapAfter(String mac, int index) {
        main:
        for (int groupIndex = 0; groupIndex < mGameGroups.size(); groupIndex++) {
            final MemoryGameGroup gameGroup = mGameGroups.get(groupIndex);
            for (final SubRoxs subRoxs : gameGroup.subRoxsList) {
                if (subRoxs.hostMac.equals(mac) && subRoxs.index == index) {
                    if (gameGroup.started) {
                        if (gameGroup.inCurrentState(3) && gameGroup.isWaitTap(subRoxs)) {
                            // tapAfter and setInterruptTimeout run first, so the pending
                            // TapTimeoutRunnable will not also consume a trial for this cycle.
                            gameGroup.tapAfter(subRoxs);

                            long now = System.currentTimeMillis();
                            gameGroup.setInterruptTimeout();

                            if (gameGroup.isCorrectRox(subRoxs, mReverseTap)) {
                                // Reaction time for a hit is measured from the last correct
                                // timestamp. Example: a last correct time of 10,000 ms and a tap
                                // at 10,650 ms give 650 ms, stored with type 1.
                                long reactionTime = now - gameGroup.getLastCorrectTs();
                                new GameEvent(2, subRoxs.mac).updateTsAndSave(now);
                                gameGroup.addReactionTime(new MemoryReactionTime(1, reactionTime));
                                gameGroup.correctAction(now);
                                gameGroup.sequenceIndexNext();

                                lightTap(subRoxs, "00FF00", 25);
                                // The TapResultRunnable constructor runs now and may set state 4,
                                // so a second tap within the 500 ms fails the state 3 check above.
                                mHandler.postDelayed(new TapResultRunnable(gameGroup, groupIndex, subRoxs, true), 500);
                            } else {
                                // A miss is timed from the last hit timestamp, stored with type 2,
                                // and uses up a trial before the result runnable decides whether
                                // play goes on.
                                long wrongTime = now - gameGroup.getLastHitsTs();
                                new GameEvent(201, subRoxs.mac).updateTsAndSave(now);
                                gameGroup.addReactionTime(new MemoryReactionTime(2, wrongTime));
                                gameGroup.wrongAction(now);
                                gameGroup.consumeTrial();

                                lightTap(subRoxs, "FF0000", 16);
                                mHandler.postDelayed(new TapResultRunnable(gameGroup, groupIndex, subRoxs, false), 500);
                            }

                            mAdapter.notifyItemChanged(groupIndex);
                            notifyDataChanged();
                        }
                    } else {
                        // A result of 0 means the start condition is met: the sensor state is
                        // reset, the pod is turned off and only this group starts. A result of 1
                        // re-arms the group's first pod as the start pod.
                        int resultCode = gameGroup.handleBySensor(mStartCondition, subRoxs);
                        if (resultCode == 0) {
                            Logger3.debug("拍开始");
                            gameGroup.resetBySensor();
                            closeLed(subRoxs);
                            startAction(gameGroup, groupIndex);
                        } else if (resultCode == 1) {
                            Logger3.debug("拍开始 - 补发拍击事件");
                            if (!CollectionUtils.isEmpty(gameGroup.subRoxsList)) {
                                writeEventByStartCondition(gameGroup, gameGroup.subRoxsList.get(0));
                            } else {
                                Logger3.warn("gameGroup.subRoxsList is empty");
                            }
                        }
                    }
                    break main;
                }
            }
        }
    }

    @Override
    public void onTapNotify(String mac, int index) {
        super.onTapNotify(mac, index);
        onTapAfter(mac, index);
    }

    @Override
    public void onWindowRangeDetected(String mac, int index) {
        super.onWindowRangeDetected(mac, index);
        onTapAfter(mac, index);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void readyToComplete() {
        // 高感模式不发
        if (!mHighG) {
            // This override does not call super. The single tap sensitivity is sent only when the
            // preset was not high-G.
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }
        start();
    }

    @Override
    public void stopGameBefore() {
        // Every started group has its cycle closed and its round saved before the timers stop and
        // the shared handler is cleared.
        for (MemoryGameGroup gameGroup : mGameGroups) {
            if (gameGroup.started) {
                cycleOverEndRound(gameGroup);
            }
        }

        stopAllTimer();
        // 需要立即取消所有
        mHandler.removeCallbacksAndMessages(null);

        super.stopGameBefore();
    }

    /**
     * Since doCountdownStart is false, the start condition alone decides. "From app" starts all
     * groups now. A countdown option starts now in a session, or else flags each group so the
     * adapter runs a countdown of the parsed seconds. Any other condition arms each group's first
     * pod as a start sensor. In every case safeQuit is set at the end.
     */
    private void start() {
        // 1. 是否有倒计时开始
        if (doCountdownStart()) {
            mCountdownValue = 3;
            for (MemoryGameGroup gameGroup : mGameGroups) {
                gameGroup.countdownBeganRound = true;
            }
            mAdapter.notifyDataSetChanged();
            notifyDataChanged();
        } else {
            // 2. 无倒计时开始
            if ("From app".equals(mStartCondition)) {
                startAction();
            } else if (RoxsUtils.isCountdownOption(mStartCondition)) {
                if (isSessionStart) {
                    startAction();
                } else {
                    // 2.1.1.1 有倒计时 - 其他参数戳起
                    mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                    for (MemoryGameGroup gameGroup : mGameGroups) {
                        gameGroup.countdownBeganRound = true;
                    }
                    mAdapter.notifyDataSetChanged();
                    notifyDataChanged();
                }
            } else {
                // 2.1.2 无倒计时 - 其他参数戳起
                for (MemoryGameGroup gameGroup : mGameGroups) {
                    // subRoxsList.get(0) throws on a group with no pods; onTapAfter checks for
                    // this case, but this loop does not.
                    writeEventByStartCondition(gameGroup, gameGroup.subRoxsList.get(0));
                }
            }
        }

        safeQuit = true;
    }

    /**
     * Starts every group at once: one event 100, then per group a fresh round, event 111 and its
     * first cycle.
     */
    private void startAction() {
        new GameEvent(100).save();
        isGameStarted = true;
        for (MemoryGameGroup gameGroup : mGameGroups) {
            gameGroup.startRound(new MemoryRound(mMaxLevel, mLevelFrom, mCycles));
            new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();
            nextCycle(gameGroup);
        }
        mAdapter.notifyDataSetChanged();
        notifyDataChanged();
        _RefreshViewHolder();
    }

    /**
     * Starts a single group, for example when its start tap or countdown finishes. Event 100 is
     * saved only for the first group to start, because isGameStarted is set the first time.
     */
    void startAction(final MemoryGameGroup gameGroup, final int groupIndex) {
        if (!isGameStarted) {
            new GameEvent(100).save();
            isGameStarted = true;
        }

        // Stops the countdown view that counted down to this start, so the adapter can start the
        // elapsed-time timer for the round.
        stopTimer(gameGroup);
        gameGroup.startRoundSecond(new MemoryRound(mMaxLevel, mLevelFrom, mCycles));
        new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();
        nextCycle(gameGroup);

        mAdapter.notifyItemChanged(groupIndex);
        notifyDataChanged();
        _RefreshViewHolder();
    }

    /**
     * Per-group version of start() used for later rounds: it starts the group, flags a countdown
     * for the adapter, or arms the first pod as a start sensor.
     */
    void startRoundByStartCondition(final MemoryGameGroup gameGroup, final int groupIndex) {
        // 1. 是否有倒计时开始
        if (doCountdownStart()) {
            gameGroup.countdownBeganRound = true;
            return;
        }

        // 2. 无倒计时开始
        if ("From app".equals(mStartCondition)) {
            startAction(gameGroup, groupIndex);
        } else if (RoxsUtils.isCountdownOption(mStartCondition)) {
            // 2.1.1 有倒计时 - 其他参数戳起
            gameGroup.countdownBeganRound = true;
        } else {
            // 2.1.2 无倒计时 - 其他参数戳起
            writeEventByStartCondition(gameGroup, gameGroup.subRoxsList.get(0));
        }
    }

    private void stopAllTimer() {
        for (Map.Entry<MemoryGameGroup, CountdownView> entry : mTimerMap.entrySet()) {
            CountdownView value = entry.getValue();
            if (value != null) {
                value.stop();
            }
        }
    }

    /**
     * Only the view stored last for the group is stopped; a group with no entry is ignored.
     */
    private void stopTimer(MemoryGameGroup gameGroup) {
        CountdownView cvTimer = mTimerMap.get(gameGroup);
        if (cvTimer != null) {
            cvTimer.stop();
        }
    }

    /**
     * Marks the pod as the group's start sensor, arms its tap or laser input for 65535, then sets
     * its green brightness so the player knows which pod starts the round.
     */
    private void writeEventByStartCondition(MemoryGameGroup gameGroup, SubRoxs subRoxs) {
        gameGroup.setBySensor(subRoxs);

        if (gameGroup.getInteraction(subRoxs) != 1) {
            setInteractionTap(subRoxs, 65535);
        } else {
            setInteractionLaser(subRoxs, 65535);
        }

        mNRF24Writer.setSubGreenBright(subRoxs);
    }

    /**
     * The duration is carried in the packet's lightLevel field; callers pass 65535.
     */
    private void setInteractionTap(SubRoxs subRoxs, int duration) {
        LedFullPacket packet = new LedFullPacket();
        packet.prefix = "01";
        packet.model = "0000";
        packet.serial = "0000";
        packet.code = "0000";
        packet.lightLevel = duration;
        packet.lightStart = 1;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "FF";
        packet.time = "FF";
        packet.lightStartAlt = 0;
        packet.lightEndAlt = 0;
        packet.subnetControl = new ChannelData(subRoxs.index, "0a");
        mWriter.sendPacket(subRoxs.hostMac, packet, GameMemoryActivity::setInteractionTapCallback);
    }

    /**
     * Sends the window mode and laser distance read from the proximity setting, with the given
     * duration.
     */
    private void setInteractionLaser(SubRoxs subRoxs, int duration) {
        LedConfig.LedConfigBuilder builder = new LedConfig.LedConfigBuilder();
        builder.mode = mWindowMode;
        builder.brightness = mLaserDistance;
        builder.setDuration(duration);
        mNRF24Writer.sendSubLaserConfig(subRoxs, new LedConfig(builder));
    }

    private void setInteractionDuo(SubRoxs subRoxs, int duration) {
        ScenePacket packet = new ScenePacket();
        packet.prefix = "0A";
        packet.model = "01";
        packet.serial = mWindowMode;
        packet.speed = mLaserDistance;
        packet.brightness = duration;
        packet.flash = 1;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "FF";
        packet.time = "FF";
        packet.subnetControl = new ChannelData(subRoxs.index, "0a");
        mNRF24Writer.writePacket(subRoxs.hostMac, packet, GameMemoryActivity::setInteractionDuoCallback);
    }

    /**
     * Builds the list of online, non-dozing pods. If there are none, or fewer than
     * mMinDeviceCount, it tries again every 2000 ms until enough reconnect or the handler is
     * cleared. Once the game is over it stops without changing the group. Otherwise it moves the
     * group to its next cycle, builds a new random sequence from those pods, saves event 113 and
     * starts the focus step.
     */
    private void nextCycle(final MemoryGameGroup gameGroup) {
        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = gameGroup.disconnectedSubRoxsList;
        List<SubRoxs> onlineSubRoxsList = new ArrayList<>(subRoxsList);
        boolean removed = onlineSubRoxsList.removeAll(disconnectedSubRoxsList);
        if (removed) {
            Logger3.debug("有掉线的ROXs: gameGroup = [" + gameGroup + "]掉线列表 = [" + disconnectedSubRoxsList + "]");
        }

        Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator();
        while (iterator.hasNext()) {
            SubRoxs subRoxs = iterator.next();
            if (gameGroup.isDoze(subRoxs)) {
                iterator.remove();
            }
        }

        if (CollectionUtils.isEmpty(onlineSubRoxsList) || onlineSubRoxsList.size() < mMinDeviceCount) {
            Logger3.warn("onlineSubRoxsList isEmpty!!! 2 秒后重试");
            mHandler.postDelayed(() -> nextCycle(gameGroup), 2000);
            return;
        }

        if (isGameOver) {
            return;
        }

        gameGroup.nextCycle();
        gameGroup.createSequence(onlineSubRoxsList, mRandom);
        new GameEvent(113, new GameEventMemoryCycle(gameGroup)).save();
        nextCycleFocus(gameGroup);
    }

    /**
     * The old state is read before the reset to 0, so every runnable still pending for states 1 to
     * 4 will do nothing. Only a cycle ended during taps (3 or 4) saves event 200 for pods that
     * canInterrupt and resets each pod's state. All current pods are then turned off and any GO
     * banner is hidden.
     */
    private void cycleOver(MemoryGameGroup gameGroup) {
        int cycleState = gameGroup.getCycleState();
        gameGroup.setCycleState(0);

        new GameEvent(114, new GameEventGroupId(gameGroup.groupId)).save();
        if (cycleState == 3 || cycleState == 4) {
            for (Map.Entry<String, MemoryRoxState> entry : gameGroup.getMacRoxState().entrySet()) {
                MemoryRoxState roxState = entry.getValue();
                if (roxState.canInterrupt()) {
                    new GameEvent(200, roxState.getRoxMac()).save();
                }
                roxState.resetRoxState();
            }
        }
        for (SubRoxs roxs : gameGroup.getCurrRoxList()) {
            closeLedMp3(roxs);
        }

        cancelGo();
    }

    private void cycleOverEndRound(MemoryGameGroup gameGroup) {
        cycleOver(gameGroup);
        endRound(gameGroup);
    }

    /**
     * The round time runs from the group's startTime to now. It is saved as event 112 and added to
     * statisticsTotalTime only when there is a last round and startTime is non-zero.
     */
    private void endRound(final MemoryGameGroup gameGroup) {
        gameGroup.endRoundTs = System.currentTimeMillis();

        stopTimer(gameGroup);
        MemoryRound memoryRound = gameGroup.getLastRound();
        if (memoryRound != null && gameGroup.startTime != 0) {
            long roundEnd = System.currentTimeMillis();
            long duration = roundEnd - gameGroup.startTime;
            memoryRound.setTotalTime(duration);
            new GameEvent(112, new GameEventMemoryResult(mTrials, gameGroup, memoryRound)).save();

            gameGroup.statisticsTotalTime += memoryRound.getTotalTime();
        }

        // On a quit started by the player, started stays as it is and no group is counted; the
        // code goes straight to groupLedMp3.
        if (!isInitiativeQuit) {
            gameGroup.started = false;
            // In a session every group stops after one round; the last group to stop ends the game
            // without the group LED step.
            if (isSessionStart) {
                mStoppedGroupCount++;
                if (mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("session");
                }
                return;
            } else {
                // With rounds left, the group is flagged for the rest countdown and its row is
                // rebound so the adapter can start that countdown with mRestTime.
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
        }

        groupLedMp3(gameGroup);
    }

    /**
     * Turns off the pod's LED with a single "06" packet; a null pod is ignored.
     */
    private void closeLed(SubRoxs subRoxs) {
        if (subRoxs != null) {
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
            packet.subnetControl = new ChannelData(subRoxs.index, "06");
            mNRF24Writer.writePacket(subRoxs.hostMac, packet, GameMemoryActivity::closeLedCallback);
        }
    }

    /**
     * Tone number 254 is sent on channel "08" to the given pod; a null pod is ignored.
     */
    private void closeMp3(SubRoxs subRoxs) {
        if (subRoxs != null) {
            VolumePacket packet = new VolumePacket();
            packet.channel = 254;
            packet.typePrefix = "02";
            packet.mode = "00";
            packet.hash = new ChannelData(subRoxs.index, "08");
            mNRF24Writer.writePacket(subRoxs.hostMac, packet, GameMemoryActivity::closeMp3Callback);
        }
    }

    /**
     * Same reset as closeLed, but joined with a tone-254 sound payload in one combined write, like
     * the other combined packets.
     */
    private void closeLedMp3(SubRoxs subRoxs) {
        if (subRoxs != null) {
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
            VolumePacket mp3Packet = new VolumePacket(254);
            byte[] data = packet.getPayload();
            System.arraycopy(mp3Packet.getPayload(), 0, data, 13, 4);
            mNRF24Writer.bleWriter.write(subRoxs.hostMac, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, data, GameMemoryActivity::closeLedMp3Callback);
        }
    }

    private void cancelGo() {
        if (showGo) {
            showGo = false;
            hideReadyTime();
        }
    }

    private void finishPage() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs 1000 ms after a timeout with the same token. If continueGame allows another try, it
     * silences and relights the current pods and posts a new timeout. Otherwise it ends the cycle
     * and the round.
     */
    public final class ContinueRunnable implements Runnable {
        private final MemoryGameGroup mGameGroup;
        private final long stateToken;

        ContinueRunnable(MemoryGameGroup gameGroup, long token) {
            mGameGroup = gameGroup;
            stateToken = token;
        }

        @Override
        public void run() {
            if (!mGameGroup.inCurrentState(3, stateToken)) {
                return;
            }
            if (mGameGroup.continueGame(mTrialsRound, mTrialsCount)) {
                for (SubRoxs subRoxs : mGameGroup.getCurrRoxList()) {
                    closeMp3(subRoxs);
                    lightDo(mGameGroup, subRoxs, 0);
                }
                double timeout = getTimeout();
                mHandler.postDelayed(new TapTimeoutRunnable(mGameGroup, stateToken), (long) (timeout * 1000));
            } else {
                cycleOverEndRound(mGameGroup);
            }
        }
    }

    /**
     * Posted 1000 ms after cycleOver and only acts while the group is still in state 0, so a stop
     * or a new cycle in between cancels it.
     */
    public final class NextCycleRunnable implements Runnable {
        private final MemoryGameGroup mGameGroup;
        private final int groupIndex;

        public NextCycleRunnable(MemoryGameGroup gameGroup, int groupIndex) {
            mGameGroup = gameGroup;
            this.groupIndex = groupIndex;
        }

        @Override
        public void run() {
            if (!mGameGroup.inCurrentState(0)) {
                return;
            }
            nextCycle(mGameGroup);
            mAdapter.notifyItemChanged(groupIndex);
            notifyDataChanged();
        }
    }

    /**
     * Hides the GO banner 2000 ms after nextCycleDo, but only if that same wait-for-taps state is
     * still current; cycleOver hides it earlier otherwise.
     */
    public final class CancelGoRunnable implements Runnable {
        private final MemoryGameGroup mGameGroup;
        private final long stateToken;

        CancelGoRunnable(MemoryGameGroup gameGroup, long token) {
            this.mGameGroup = gameGroup;
            stateToken = token;
        }

        @Override
        public void run() {
            if (!mGameGroup.inCurrentState(3, stateToken)) {
                return;
            }
            cancelGo();
        }
    }

    /**
     * Turns off the focus lights and starts the sequence show, as long as the focus state that
     * posted it is still current.
     */
    public final class FocusRunnable implements Runnable {
        private final MemoryGameGroup mGameGroup;
        private final long stateToken;

        FocusRunnable(MemoryGameGroup gameGroup, long token) {
            this.mGameGroup = gameGroup;
            stateToken = token;
        }

        @Override
        public void run() {
            if (!mGameGroup.inCurrentState(1, stateToken)) {
                return;
            }
            if (isAllGroup()) {
                hideReadyTime();
            }
            for (SubRoxs subRoxs : mGameGroup.getCurrRoxList()) {
                closeLed(subRoxs);
            }
            nextCycleShow(mGameGroup);
        }
    }

    public final class TapResultRunnable implements Runnable {
        private final MemoryGameGroup mGameGroup;
        private final int mGroupIndex;
        private final SubRoxs mSubRoxs;
        private final boolean mCorrect;

        /**
         * The decision is taken at post time: a hit that ends the cycle, or a miss that uses the
         * last trial, moves the group to state 4 at once so no more taps are scored.
         */
        TapResultRunnable(MemoryGameGroup gameGroup, int groupIndex, SubRoxs subRoxs, boolean correct) {
            this.mGameGroup = gameGroup;
            this.mGroupIndex = groupIndex;
            this.mSubRoxs = subRoxs;
            this.mCorrect = correct;

            if (correct) {
                if (!gameGroup.continueCycle()) {
                    gameGroup.setCycleState(4);
                }
            } else if (!gameGroup.continueGame(mTrialsRound, mTrialsCount)) {
                gameGroup.setCycleState(4);
            }
        }

        @Override
        public void run() {
            // Checks only the state number and no token, because the constructor may already have
            // moved the group from 3 to 4.
            if (!mGameGroup.inCurrentState(3) && !mGameGroup.inCurrentState(4)) {
                return;
            }
            closeLedMp3(mSubRoxs);
            if (mCorrect) {
                // After a hit, the tapped pod is relit while the cycle continues. Once the
                // sequence is done, the next cycle starts after 1000 ms if canNextCycle allows it,
                // otherwise the round ends.
                if (mGameGroup.continueCycle()) {
                    lightDo(mGameGroup, mSubRoxs, System.currentTimeMillis());
                } else if (mGameGroup.canNextCycle()) {
                    cycleOver(mGameGroup);
                    mHandler.postDelayed(new NextCycleRunnable(mGameGroup, mGroupIndex), 1000);
                } else {
                    cycleOverEndRound(mGameGroup);
                }
            } else {
                if (mGameGroup.continueGame(mTrialsRound, mTrialsCount)) {
                    lightDo(mGameGroup, mSubRoxs, System.currentTimeMillis());
                } else {
                    cycleOverEndRound(mGameGroup);
                }
            }
        }
    }

    /**
     * Fires after the tap timeout for the cycle that posted it. It acts only if no tap called
     * setInterruptTimeout: taps are blocked, all pods show the timeout light, a trial is consumed
     * and ContinueRunnable decides the rest after 1000 ms.
     */
    public final class TapTimeoutRunnable implements Runnable {
        private final MemoryGameGroup mGameGroup;
        private final long stateToken;

        TapTimeoutRunnable(MemoryGameGroup gameGroup, long token) {
            this.mGameGroup = gameGroup;
            stateToken = token;
        }

        @Override
        public void run() {
            if (!mGameGroup.inCurrentState(3, stateToken)) {
                return;
            }

            if (!mGameGroup.isInterruptTimeout()) {
                mGameGroup.timeoutBanTap();
                for (SubRoxs subRoxs : mGameGroup.getCurrRoxList()) {
                    lightTimeout(subRoxs);
                }
                mGameGroup.consumeTrial();
                mHandler.postDelayed(new ContinueRunnable(mGameGroup, stateToken), 1000);
            }
        }
    }

    /**
     * Each run turns off the previously lit pod, then either lights the element at index next and
     * posts a new runnable for next + 1, or, after the last element, starts the wait-for-taps
     * step.
     */
    public final class ShowSequenceRunnable implements Runnable {
        private final MemoryGameGroup mGameGroup;
        private final long mToken;
        private int next;
        private final SubRoxs mLast;

        public ShowSequenceRunnable(MemoryGameGroup gameGroup, long token, int next, SubRoxs last) {
            this.mGameGroup = gameGroup;
            this.mToken = token;
            this.next = next;
            this.mLast = last;
        }

        @Override
        public void run() {
            if (!mGameGroup.inCurrentState(2, mToken)) {
                return;
            }
            closeLedMp3(mLast);
            List<SubRoxs> currSequence = mGameGroup.getCurrSequence();
            if (currSequence.size() > next) {
                SubRoxs subRoxs = currSequence.get(next);
                lightShow(subRoxs);
                next++;
                mHandler.postDelayed(new ShowSequenceRunnable(mGameGroup, mToken, next, subRoxs), getShowDelay(currSequence.size(), next));
            } else {
                nextCycleDo(mGameGroup);
            }
        }
    }

    /**
     * Binds one row per group; groups is the activity's own list, so state changes on a group show
     * up at the next bind.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final GameMemoryActivity activity = GameMemoryActivity.this;
        public final List<MemoryGameGroup> groups;

        public GroupAdapter(ArrayList<MemoryGameGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            // Every bind posts an OnItemChange for the group on the default EventBus.
            mViewHolderMap.put(position, holder);
            final MemoryGameGroup gameGroup = groups.get(position);
            EventBus.getDefault().post(new OnItemChange<>(gameGroup));

            holder.roundsText.setText(getString(R.string.lvl_s_upper).toUpperCase() + " " + gameGroup.rounds.size());

            if (gameGroup.started) {
                holder.startedLayout.setVisibility(View.VISIBLE);
                holder.countdownView.setVisibility(View.GONE);
                int time = getTime();
                // The running check keeps rebinds from restarting the elapsed timer; the view is
                // stored so stopTimer and stopAllTimer can stop it.
                if (!holder.prepTimer.running) {
                    holder.prepTimer.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                    holder.prepTimer.start(-1, time);
                    mTimerMap.put(gameGroup, holder.prepTimer);
                }
            } else {
                // During rest between rounds the stats stay visible instead of the start prompt.
                if (gameGroup.countdownRestIn) {
                    holder.startedLayout.setVisibility(View.VISIBLE);
                    holder.countdownView.setVisibility(View.GONE);
                } else {
                    holder.startedLayout.setVisibility(View.INVISIBLE);
                    holder.countdownView.setVisibility(View.VISIBLE);
                    if ("By tap".equals(mStartCondition)) {
                        holder.countdownView.setText(R.string.protocol_by_tap);
                    } else {
                        holder.countdownView.setText("");
                    }
                }
            }

            holder.levelText.setText(String.valueOf(gameGroup.getCurrentLevel()));

            holder.cycleText.setText((gameGroup.getCurrentCycle()) + "/" + mCycles);

            MemoryRound lastRound = gameGroup.getLastRound();
            long avgReactionTime = 0;
            List<MemoryReactionTime> reactionTime = null;
            if (lastRound != null) {
                avgReactionTime = lastRound.getAvgReactionTime();
                reactionTime = lastRound.getReactionTime();
            }
            String avgStr = TimeFormats.formatLapTime(avgReactionTime);

            SpannableStringBuilder tapText = SequenceViewHelper.buildSpannedLabel(R.string.total_taps, GameMemoryActivity.this, String.valueOf(gameGroup.getTaps()));
            holder.tapsText.setText(tapText);

            SpannableStringBuilder wrongText = SequenceViewHelper.buildSpannedLabel(R.string.total_wrongs, GameMemoryActivity.this, String.valueOf(gameGroup.getWrongs()));
            holder.wrongsText.setText(wrongText);

            SpannableStringBuilder avgText = SequenceViewHelper.buildSpannedLabel(R.string.avg_time, GameMemoryActivity.this, avgStr);
            holder.avgText.setText(avgText);

            final MyScatterChart chart = holder.chart;
            refreshChart(chart, reactionTime);

            ImageView ivIcon = holder.groupIcon;
            if (ivIcon != null && holder.groupNameText != null) {
                ivIcon.setImageResource(ImageResolver.getGroupIcon(gameGroup.groupId));
                final int groupId = gameGroup.groupId;
                if (groupId == 0) {
                    holder.groupNameText.setText(getString(R.string.all));
                } else {
                    holder.groupNameText.setText(getString(R.string.label_group_s, groupId));
                }
            }

            if (holder.chartToggle != null) {
                if (gameGroup.isShowChart) {
                    holder.chartToggle.setImageResource(R.drawable.up);
                    chart.setVisibility(View.VISIBLE);
                } else {
                    holder.chartToggle.setImageResource(R.drawable.down);
                    chart.setVisibility(View.GONE);
                }
                holder.chartToggle.setOnClickListener(new ActionClickListener(this, 3, gameGroup));
            }

            // Done after the visibility choices above, so a pending start countdown wins. The
            // running check stops a rebind from restarting it, and the tick and finish listeners
            // get this adapter and the row position.
            if (gameGroup.countdownBeganRound) {
                holder.startedLayout.setVisibility(View.INVISIBLE);
                holder.countdownView.setVisibility(View.VISIBLE);
                if (!holder.countdownView.running) {
                    holder.countdownView.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    holder.countdownView.setPrefixText(getString(R.string.starts_in) + "  ");
                    holder.countdownView.setFormat(false);
                    holder.countdownView.setOnTimerTick(new MemoryTickListener(this, position, 0));
                    holder.countdownView.setOnTimerFinish(new MemoryFinishListener(this, holder.countdownView, gameGroup, position, 0));
                    holder.countdownView.start(-1, mCountdownValue);
                    mTimerMap.put(gameGroup, holder.countdownView);
                }
            }

            // The rest panel is shown whenever another round is possible. It counts down only
            // after endRound has set countdownRestIn; until then it is faded to half alpha with
            // the progress at 0.
            if (gameGroup.haveNextRound(mRoundsSet, true)) {
                holder.restLayout.setVisibility(View.VISIBLE);
                boolean go = gameGroup.countdownRestIn;
                ProgressBar progressBar = holder.restProgressBar;
                TextView restText = holder.restText;
                if (go) {
                    holder.restLayout.setAlpha(1);
                    // This reuses the same countdownView as the start countdown, so the rest timer
                    // starts only when that view is not already running.
                    if (!holder.countdownView.running) {
                        progressBar.setMax(mRestTime);
                        holder.countdownView.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        holder.countdownView.setFormat(false);
                        holder.countdownView.setOnTimerTick(new MemoryProgressTickListener(this, progressBar, restText, 0));
                        holder.countdownView.setOnTimerFinish(new MemoryCountdownFinishListener(this, gameGroup, position, 0));
                        holder.countdownView.start(-1, mRestTime);
                        mTimerMap.put(gameGroup, holder.countdownView);
                    }
                } else {
                    holder.restLayout.setAlpha(0.5f);
                    progressBar.setProgress(0);
                    restText.setText(SequenceViewHelper.formatInches(0));
                }
            } else {
                holder.restLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger3.debug("onCreateViewHolder() called with: parent = [" + parent + "], viewType = [" + viewType + "]");
            // The layout is chosen for the whole list by isAllGroup, so every row uses the same
            // one.
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false));
        }

        /**
         * Holds the row's views. groupIcon, groupNameText and chartToggle are null-checked where
         * used, and the chart is only initialised when the layout contains one.
         */
        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView levelText;
            public final TextView cycleText;
            public final CountdownView prepTimer;
            public final MyScatterChart chart;
            public final TextView tapsText;
            public final TextView wrongsText;
            public final LastTextView avgText;
            public final CountdownView countdownView;
            public final ConstraintLayout restLayout;
            public final ProgressBar restProgressBar;
            public final TextView restText;
            public final TextView roundsText;
            public final ConstraintLayout startedLayout;
            public final TextView groupNameText;
            public final ImageView chartToggle;
            public final ImageView groupIcon;

            public GroupViewHolder(View itemView) {
                super(itemView);

                levelText = itemView.findViewById(R.id.tv_level);
                cycleText = itemView.findViewById(R.id.tv_cycle);
                prepTimer = itemView.findViewById(R.id.cv_sequence_prep);
                chart = itemView.findViewById(R.id.chart);
                startedLayout = itemView.findViewById(R.id.group_started);
                tapsText = itemView.findViewById(R.id.tv_taps);
                wrongsText = itemView.findViewById(R.id.tv_wrongs);
                avgText = itemView.findViewById(R.id.tv_avg);
                countdownView = itemView.findViewById(R.id.cv_countdown);
                restLayout = itemView.findViewById(R.id.group_rest);
                restProgressBar = itemView.findViewById(R.id.pb_rest);
                restText = itemView.findViewById(R.id.tv_rest_s);
                roundsText = itemView.findViewById(R.id.tv_rounds);
                groupNameText = itemView.findViewById(R.id.tv_group_name);
                chartToggle = itemView.findViewById(R.id.iv_toggle_chart);
                groupIcon = itemView.findViewById(R.id.iv_group_icon);

                if (chart != null) {
                    initChart(chart);
                }
            }
        }
    }
}
