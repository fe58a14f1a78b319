/*
 * Runs a timed sequence game on ROX devices. It copies the game model into fields and resets each
 * group. For each group it lights the rox of the current step, waits for a tap, a window detection
 * or a timeout, and records reaction times and misses. It moves from step to step until the taps,
 * misses, cycles or time goal ends the round. Device callbacks come in through onTapAfter and the
 * RFID and connection handlers, while next and sendCmd send the commands, and the static Handler
 * runs the delayed NextRunnable and TimeoutRunnable on the group state they all share.
 * GroupAdapter redraws each group's row from that state and starts its countdown, rest and round
 * timers. initData has to run before initAdapter and initView, which read the groups and model it
 * loads.
 */
package com.obdadex.roxs2.activity.game.sequenceplus;

import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;

import app.settings.LevelTable;
import app.settings.PatternCodes;
import app.settings.TapSensitivityPresets;
import app.settings.ToneCodes;

import app.ble.BleUuids;

import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.LedSymbolPacket;
import app.mivoro.ScenePacket;
import app.mivoro.VolumePacket;

import app.icon.ImageResolver;
import app.icon.SymbolCodes;

import app.layout2.SequenceViewHelper;
import app.util.AppHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;

import app.signal.SignalParser;
import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;
import app.chart.ChartStyleUtils;
import app.log.Logger3;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.bodycontrol.TimerFinishTask;
import com.obdadex.roxs2.activity.game.memory.MemoryCountdownFinishListener;
import com.obdadex.roxs2.activity.game.memory.MemoryFinishListener;
import com.obdadex.roxs2.activity.game.memory.MemoryProgressTickListener;
import com.obdadex.roxs2.activity.game.memory.MemoryTickListener;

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

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventLedMp3Pair;
import com.obdadex.roxs2.model.game.GameEventSequenceResult;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroupStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReactionTime;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRound;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxState;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class GameSequencePlusActivity extends BaseRoxsActivity {
    /**
     * Shared by every instance. It queues NextRunnable and TimeoutRunnable posts, and
     * stopGameBefore clears all of its callbacks in one call, so anything posted here is dropped
     * when a game stops.
     */
    final private static Handler mHandler = new Handler();
    /**
     * Matches a color entry: an optional '#', six hex digits, an optional '-', then an optional
     * run of word characters, ignoring case. Group 1 is the color and group 2 is the symbol. For
     * "#00ff00-7" group 1 is "00ff00" and group 2 is "7"; for "00FF00" group 2 is empty. It is
     * used both to validate ordered-deactivation steps and to sort their colors.
     */
    final private static Pattern RGB_PATTERN = Pattern.compile("^#?([0-9A-F]{6})-?(\\w*)$",
            Pattern.CASE_INSENSITIVE);
    private GroupAdapter mAdapter;

    // Game
    private SequencePlus mGameModel;
    /**
     * The list the base game returns from getGameGroups. A group's index here is the adapter
     * position passed to notifyItemChanged and to the row listeners.
     */
    private ArrayList<SequencePlusGameGroup> mGameGroups;

    // parameters
    private String mType;
    /**
     * Compared against "From app", "By tap" or a countdown form that RoxsUtils recognises; start,
     * startRoundByStartCondition and the row prompt all branch on it.
     */
    private String mStartCondition;
    private String mDelay;
    private String mTimeout;
    /**
     * mCycles, mTaps and mMisses are goal thresholds that goal_refresh_delay compares with ==, so
     * a goal is met on the exact count.
     */
    private int mCycles;
    private int mTaps;
    private int mMisses;
    private TapSensitivitySingle mSensitivity;
    /**
     * Brightness level, blink pattern code and interval, and tone code, resolved once from the
     * condition names in the model and reused for every light sent in sendCmd.
     */
    private int mLedLight;
    private String mLedMode;
    private int mLedFreq;
    private int mMp3Num;
    private int mRoundsSet;
    private int mRestTime;
    private boolean mRandomStart;
    private boolean mScanToStart;
    /**
     * "10" when proximity is a normal level, otherwise "20"; it is passed as the mode of the laser
     * config and the serial of the scene packet.
     */
    private String mWindowMode;
    /**
     * Left at 0 unless proximity is a normal level.
     */
    private int mLaserDistance;
    /**
     * Length of the pre-round countdown. start and startRoundByStartCondition set it from the
     * start condition, and the adapter reads it when it starts the countdown timer.
     */
    private int mCountdownValue;

    /**
     * The number of groups that have ended.
     */
    private int mStoppedGroupCount;

    /**
     * Dashboard. Used to display the goal value
     */
    private ConstraintLayout mConsGoal;
    private TextView mTvGoalValue;

    private RecyclerView mRvGroups;

    private TextView mTvReady;  // Used to display Ready Go and other texts

    @Nullable
    private TextView mTvTitle;

    /**
     * The timer most recently registered for each group: its round timer, or the ready timer used
     * for countdown and rest. stopTimer and stopAllTimer stop timers through this map, and a later
     * put for the same group replaces the earlier entry.
     */
    private final Map<SequencePlusGameGroup, CountdownView> mTimerMap = new HashMap<>();
    /**
     * Holder last bound at each adapter position, filled by onBindViewHolder. doBindViewHolder
     * rebinds all of them, and a recycled holder bound at a new position is stored under that
     * position as well.
     */
    private final Map<Integer, GroupAdapter.GroupViewHolder> mViewHolderMap = new HashMap<>();

    /**
     * Read once when the activity object is created, so a later change to App.instance.newSession
     * does not affect a game that is already running.
     */
    private boolean isChallengeMode = App.instance.newSession;

    /**
     * Controls an extra countdown before groups start; returning false makes start and
     * startRoundByStartCondition go straight to handling the start condition.
     */
    private boolean doCountdownStart() {
        return false; // 不需要再倒计时
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_sequence_plus;
    }

    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();
        // Rebinds every cached holder at its stored position. This refreshes timers, counts and
        // charts without going through adapter notifications.
        for (Map.Entry<Integer, GroupAdapter.GroupViewHolder> entry : mViewHolderMap.entrySet()) {
            Integer position = entry.getKey();
            GroupAdapter.GroupViewHolder viewHolder = entry.getValue();

            mAdapter.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public void goHomePage() {
        // Ends running rounds, stops timers and clears the Handler before leaving, so no delayed
        // step or timeout fires after navigation.
        this.stopGameBefore();
        super.goHomePage();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // mGameGroups must already be loaded by initData. The adapter keeps that same list, so a
        // change to a group's fields shows on its next bind.
        mAdapter = new GroupAdapter(mGameGroups);
    }

    @Override
    public void initData() {
        super.initData();
        // Parameters come first because initGameGroup passes mScanToStart, which is set here, to
        // every group.
        initGameParameters();
        initGameGroup();
    }

    private void initGameParameters() {
        // 1. 游戏模式和参数
        mGameModel = (SequencePlus) mGame.getGameModel();
        mType = mGameModel.type;
        mStartCondition = mGameModel.startCondition;
        mDelay = mGameModel.delay;
        mTimeout = mGameModel.timeout;
        mCycles = mGameModel.circle;
        mTaps = mGameModel.taps;
        mMisses = mGameModel.misses;

        String sensitivity = mGameModel.sensitivity;
        // Whether the name is among the high-G presets decides which sensitivity is resolved. For
        // high-G, mSensitivity stays null, and readyToComplete sends mSensitivity only when mHighG
        // is false.
        mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(sensitivity);
        if (mHighG) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(sensitivity);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(sensitivity);
        }

        String blinkingCondition = mGameModel.blinkingCondition;
        String soundCondition = mGameModel.soundCondition;
        String brightnessCondition = mGameModel.brightnessCondition;
        mLedLight = LevelTable.getInstance().getLevel(brightnessCondition);
        mLedMode = PatternCodes.getInstance().getCode(blinkingCondition);
        mLedFreq = PatternCodes.getInstance().getInterval(blinkingCondition);
        mMp3Num = ToneCodes.getInstance().getCode(soundCondition);

        mRoundsSet = mGameModel.rounds_set;
        mRestTime = mGameModel.rest_time;
        mRandomStart = mGameModel.random_start;

        List<? extends GameGroup> gameGroups = mGame.getGameGroups();
        // True only if at least one group has a reader that is not dozing and the model asks for
        // scan-to-start. For example, two groups whose readers all doze give false even when the
        // model flag is set.
        mScanToStart = gameGroups
                .stream()
                .map(GameSequencePlusActivity::hasReaderMatch)
                .anyMatch(GameSequencePlusActivity::isFlagSet)
                && mGameModel.scanToStart;

        // 当没有满足条件的Reader时，认为不勾选 scan to start
        mGameModel.scanToStart = mScanToStart;

        // 2. 远程窗口 / 激光范围
        String proximity = mGameModel.proximity;
        // A normal level gives window mode "10" and uses the parsed level as the laser distance;
        // any other value gives "20" and leaves the distance at 0.
        if (AppHelper.isNormalLevel(proximity)) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(proximity);
        } else {
            mWindowMode = "20";
        }
    }

    private void initGameGroup() {
        // 3. 从游戏模型创建游戏应用对象
        mGameGroups = (ArrayList<SequencePlusGameGroup>) mGame.getGameGroups();

        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            // An empty step list raises the disconnected dialog, but the loop still goes on to
            // reset this group.
            if (CollectionUtils.isEmpty(gameGroup.stepList)) {
                Logger3.warn("initGameGroup: stepList is empty, gameGroup = " + GsonUtils.getGson().toJson(gameGroup));
                popupDisconnectedDialog();
            }

            List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
            // Clears all per-run state so the group starts fresh: not started, counts at zero, no
            // athlete or card error, and an empty athlete list. roundsCount is taken from the
            // rounds list as it stands now.
            gameGroup.started = false;
            gameGroup.tapsCount = 0;
            gameGroup.cycle = 0;
            gameGroup.startTime = 0L;
            gameGroup.currentSubRoxs = null;
            gameGroup.countdownBeganRound = false;
            gameGroup.countdownRestIn = false;

            gameGroup.isShowChart = false;
            // Removes only this group's own rox from its disconnected list.
            gameGroup.disconnectedSubRoxsList.removeAll(subRoxsList); // clear disconnectedSubRoxsList
            gameGroup.athlete = null;
            gameGroup.rfidNotMatched = false;
            gameGroup.athletes = new ArrayList<>();
            gameGroup.roundsCount = gameGroup.rounds.size();

            gameGroup.setScanToStart(mScanToStart);
            gameGroup.setStepId();
            gameGroup.initStepIndex();
            gameGroup.initRoxState();
            gameGroup.resetBySensor();

            /*
             * deactivateOrder 有值时, 检查步骤中的ROX, 不满足条件则将该步骤的 deactivateOrder 置为0
             */
            for (SequencePlusGameGroupStep step : gameGroup.stepList) {
                // Ordered deactivation is kept only when every rox in the step has a matrix LED
                // and exactly ten colors. Every entry must parse, each rox must use one color and
                // the whole step must share it, and the symbols must be 0 through 9 once each. Any
                // failed check sets the order to 0, so next lights all rox at once. Example: ten
                // entries "#00FF00-0" to "#00FF00-9" on each rox pass; if one rox used a different
                // color, stepColorAll would hold two colors and the step would reset.
                if (step.getDeactivateOrder() != 0) {
                    List<SequencePlusGameGroupStepRox> stepRoxList = step.getStepRoxList();

                    // colorAll covers the device, count, parse and color checks, and symbolAll
                    // covers the digit check. If either ends false, the order is reset below.
                    boolean colorAll = true;
                    boolean symbolAll = true;
                    // Collects the colors from every rox in the step, so the step as a whole can
                    // be required to use a single color.
                    HashSet<String> stepColorAll = new HashSet<>();
                    for (SequencePlusGameGroupStepRox stepRox : stepRoxList) {
                        // 1. ROX必须有矩阵灯
                        if (!stepRox.getRoxsFace().getSubRoxs().hasMatrixLED()) {
                            Logger3.debug("setDeactivateOrderStatus: ROX is not ROXProX");
                            colorAll = false;
                            // Leaves the rox loop and skips the remaining rox; the step-wide check
                            // and the reset below still run.
                            break;
                        }

                        // 2. 必须是同一颜色, 且字符为 0~9
                        List<String> colorList = stepRox.getColors();

                        // 颜色数量必须为10
                        if (colorList.size() != 10) {
                            Logger3.debug("setDeactivateOrderStatus: colors.size() != 10");
                            colorAll = false;
                            break;
                        }

                        HashSet<String> colorSet = new HashSet<>();
                        ArrayList<String> symbolList = new ArrayList<>();
                        for (String s : colorList) {
                            // matches() requires the whole string to fit RGB_PATTERN. A failed
                            // entry breaks only this inner loop, so the colors parsed so far still
                            // join stepColorAll, but colorAll is already false.
                            Matcher matcher = RGB_PATTERN.matcher(s);
                            if (matcher.matches()) {
                                String color = matcher.group(1);
                                String symbol = matcher.group(2);
                                colorSet.add(color);
                                symbolList.add(symbol);
                            } else {
                                Logger3.debug("setDeactivateOrderStatus: color is not RGB");
                                colorAll = false;
                                break;
                            }
                        }

                        stepColorAll.addAll(colorSet);

                        if (colorSet.size() == 1) {
                            if (symbolList.size() == 10) {
                                // Sorting the ten symbols as strings puts single digits in numeric
                                // order, so position i must hold String.valueOf(i). A duplicate, a
                                // gap or a longer symbol fails. For example, the sorted list
                                // "0","1","1",… fails at index 2.
                                Collections.sort(symbolList);
                                for (int i = 0; i < 10; i++) {
                                    if (!String.valueOf(i).equals(symbolList.get(i))) {
                                        Logger3.debug("setDeactivateOrderStatus: symbolList is not 0~9");
                                        symbolAll = false;
                                        // This break ends only the digit loop; the rox loop
                                        // continues with symbolAll set to false.
                                        break;
                                    }
                                }
                            } else {
                                Logger3.debug("setDeactivateOrderStatus: symbolList.size() != 10");
                                symbolAll = false;
                                break;
                            }
                        } else {
                            Logger3.debug("setDeactivateOrderStatus: colorList.size() != 1");
                            colorAll = false;
                            break;
                        }
                    }

                    // 步骤中的颜色不唯一时, deactivateOrder 置为0
                    if (stepColorAll.size() != 1) {
                        Logger3.debug("setDeactivateOrderStatus: stepColorAll.size() != 1");
                        colorAll = false;
                    }

                    if (!colorAll || !symbolAll) {
                        step.setDeactivateOrder(0);
                    }
                }
            }

        }
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        mRvGroups.setAdapter(mAdapter);
        // With no item animator, notifyItemChanged rebinds a row in place without a change
        // animation.
        mRvGroups.setItemAnimator(null);
        mRvGroups.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void initView(Bundle saveInstance) {
        super.initView(saveInstance);

        TextView mTvPresetTitle; // 用来显示预设标题
        mTvPresetTitle = findViewById(R.id.tv_preset_title);
        mRvGroups = findViewById(R.id.recycler_view);
        mConsGoal = findViewById(R.id.cons_goal);
        mTvGoalValue = findViewById(R.id.tv_goal_value);
        mTvReady = findViewById(R.id.tvReady);

        mTvTitle = findViewById(R.id.tv_title);
        // Game id 52 replaces the default title with its own string.
        if (mGame.getId() == 52) {
            mTvTitle.setText(R.string.game_name_52);
        }

        //region 自定义模式设置比赛标题
        String customPresetTitle = mGameModel.presetTitle;
        // The custom preset title shows only outside challenge mode and only when it is not empty;
        // otherwise the view is removed from the layout.
        if (!TextUtils.isEmpty(customPresetTitle) && !isChallengeMode) {
            mTvPresetTitle.setText(customPresetTitle);
        } else {
            mTvPresetTitle.setVisibility(View.GONE);
        }
        //endregion

        // 只有一个组的时候, 不需要这个dashboard
        if (isAllGroup()) {
            mConsGoal.setVisibility(View.GONE);
        } else {
            mConsGoal.setVisibility(View.VISIBLE);
            String goal = SequenceViewHelper.describeSequenceGoal(mGameModel, this);
            mTvGoalValue.setText(goal);
        }

        initRecyclerView();

        changeTapSensitivity(mGameModel.sensitivity);
    }

    private boolean isAllGroup() {
        // True only for exactly one group whose groupId is 0. It decides the row layout, whether
        // the dashboard shows and whether the ready text appears in the middle of the screen.
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    @Override
    public void nextPage() {
        Intent intent = new Intent(this, GameSequencePlusSettlementActivity.class);

        // 打开结算页面时不使用切换动画
        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            post(this::finishWithoutAnimation);
        } else {
            startActivity(intent);
            this.finish();
        }
    }

    private void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRfidMatched(String mac, int portNo, String athleteId, String sn) {
        super.onRfidMatched(mac, portNo, athleteId, sn);

        // Searches groups in order and gives the athlete to the first group that has a reader on
        // this host MAC and port and no athlete yet. A matching group that already has an athlete
        // is logged, and the search continues.
        for (int i = 0; i < mGameGroups.size(); i++) {
            SequencePlusGameGroup gameGroup = mGameGroups.get(i);

            for (SubRoxs readerRox : gameGroup.readerList) {
                if (readerRox.hostMac.equals(mac) && readerRox.index == portNo) {

                    if (gameGroup.athlete == null) {
                        gameGroup.athlete = (Athlete) App.instance.idToAthlete.get(athleteId);
                        gameGroup.athletes.add(gameGroup.athlete);
                        gameGroup.sn = sn;

                        // 扫到卡后, 重设该组所有reader
                        for (SubRoxs mSubRox : gameGroup.readerList) {
                            this.mNRF24Writer.setSubGreen(mSubRox);
                            this.mNRF24Writer.resetSubRoxs(mSubRox);
                        }

                        // Starts the group according to the start condition and redraws its row.
                        // The return keeps any other group from taking the same card.
                        startRoundByStartCondition(gameGroup, i);
                        mAdapter.notifyItemChanged(i);
                        return;
                    } else {
                        Logger3.warn("GameSequencePlusActivity#onRfidMatched: 该组已经有运动员: " + gameGroup.athlete.athlete);
                    }
                }
            }
        }
    }

    @Override
    public void onRfidNotMatched(String hostMac, int index, SubRoxs rfidSubRox) {
        super.onRfidNotMatched(hostMac, index, rfidSubRox);

        // 判断读卡的ROX是否是Group中的, 是否找不到运动员
        for (int j = 0; j < mGameGroups.size(); j++) {
            SequencePlusGameGroup gameGroup = mGameGroups.get(j);

            for (SubRoxs readerRox : gameGroup.readerList) {
                if (readerRox.hostMac.equals(hostMac) && readerRox.index == index) {

                    // A match with no athlete marks the row as card-not-matched, sets the reader
                    // volume to 18 and sends a new scan command so a card can be read again. The
                    // search stops at the first such group.
                    if (gameGroup.athlete == null) {
                        gameGroup.rfidNotMatched = true;
                        mAdapter.notifyItemChanged(j);

                        this.mNRF24Writer.setSubVolume(rfidSubRox, 18);
                        this.sendRfidScanCmdSubRox(rfidSubRox);
                        return;
                    } else {
                        Logger3.warn("GameSequencePlusActivity#onRfidNotMatched: 该组已经有运动员: " + gameGroup.athlete.athlete);
                    }
                }
            }
        }
    }

    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.warn("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        // A disconnected reader only raises the reader dialog; it is never added to any group's
        // disconnected list.
        if (disconnectedSubRoxs.isRfidROX()) {
            popupReaderNotConnected();
            return;
        }

        // 掉线时，记录到所有包含disconnectedSubRoxs的游戏组
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            // Every group that holds the rox records it, and ledReady skips recorded rox during
            // countdowns.
            if (gameGroup.subRoxsList.contains(disconnectedSubRoxs)) {
                gameGroup.disconnectedSubRoxsList.add(disconnectedSubRoxs);
            }
        }
    }

    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.warn("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            // Removed from every group, whether or not the group holds the rox.
            gameGroup.disconnectedSubRoxsList.remove(connectedSubRoxs);
        }
    }

    @Override
    public void onTapNotify(String hostMac, int index) {
        super.onTapNotify(hostMac, index);
        // Taps and window detections (below) both go to onTapAfter, so each counts the same way
        // toward the step.
        onTapAfter(hostMac, index);
    }

    @Override
    public void onWindowRangeDetected(String hostMac, int index) {
        super.onWindowRangeDetected(hostMac, index);
        onTapAfter(hostMac, index);
    }

    // 拍击或远程窗口触发后, 找到对应的游戏组并处理
    private void onTapAfter(String hostMac, int index) {
        // Only the first group in list order that contains the rox handles the event. The break at
        // the end stops the search after that group, whether or not anything was done.
        for (int i = 0; i < mGameGroups.size(); i++) {
            SequencePlusGameGroup gameGroup = mGameGroups.get(i);

            SubRoxs tappedRox = null;
            for (SubRoxs subRox : gameGroup.subRoxsList) {
                if (subRox.hostMac.equals(hostMac) && subRox.index == index) {
                    tappedRox = subRox;
                    break;
                }
            }
            if (tappedRox == null) {
                continue;
            }

            if (gameGroup.started) {
                SequencePlusRoxState roxState = gameGroup.getRoxStateByMac(tappedRox.mac);
                // The event is ignored unless this rox is waiting for a tap, so taps on idle rox
                // or on rox already handled by a timeout are dropped.
                if (roxState != null && roxState.isWaitTap()) {
                    long currentTimeStamp = System.currentTimeMillis();
                    long reactionTime = currentTimeStamp - roxState.getSendEventTS();
                    // A tap that arrives after the timeout is counted as arriving 1 ms before it.
                    // With lastTimeout 2.0 and a tap 2300 ms after sending, reactionTime becomes
                    // 1999 and the timestamp becomes send time + 1999.
                    long timeoutMillis = (long) (gameGroup.lastTimeout * 1000.0);
                    // 超过超时时间的拍击, 按超时前一刻计算
                    if (reactionTime > timeoutMillis) {
                        currentTimeStamp = roxState.getSendEventTS() + timeoutMillis - 1L;
                        reactionTime = currentTimeStamp - roxState.getSendEventTS();
                    }

                    SequencePlusGameGroupStep step = gameGroup.getCurrentStep();
                    // In ordered deactivation, the next rox gets only the time left in the step.
                    // With lastTimeout 5.0 and a tap 1.2 s after eventBaseTime, setInteraction
                    // receives 3.8, which is sent as 38. This runs before the tap is handled, so
                    // the next rox is armed even if the step then completes.
                    if (step.getDeactivateOrder() != 0) {
                        long eventBaseTime = step.getEventBaseTime();
                        double lastTimeout = gameGroup.lastTimeout;
                        double elapsed = (currentTimeStamp - eventBaseTime) / 1000.0;
                        Logger3.info("onTapAfter: lastTimeout: " + lastTimeout + "(ts - eventBaseTime): " + elapsed);
                        // 有序停用时, 下一个ROX使用剩余的时间
                        SubRoxs nextRox = step.getNextRox();
                        if (nextRox != null) {
                            setInteraction(gameGroup, nextRox, lastTimeout - elapsed);
                        }
                    }

                    // handleTapAndTimeout records the tap, adds the reaction time and count, and
                    // turns the rox off. goal_refresh_delay then decides whether the round ends or
                    // the next step is posted after the step's delay.
                    goal_refresh_delay(gameGroup,
                            handleTapAndTimeout(gameGroup, roxState, step, true, currentTimeStamp, reactionTime), i,
                            step.getDelay());
                }
            } else {
                // Before a group starts, handleBySensor judges the tap against the start
                // condition. 0 turns that rox off and starts the group, 1 sends the start prompt
                // again, and any other value does nothing.
                int handleBySensor = gameGroup.handleBySensor(mStartCondition, tappedRox);
                if (handleBySensor == 0) {
                    Logger3.debug("拍开始");
                    gameGroup.resetBySensor();
                    closeRoxLedMp3(tappedRox);
                    startAction(gameGroup, i);
                } else if (handleBySensor == 1) {
                    Logger3.debug("拍开始 - 补发拍击事件");
                    // writeEventByStartCondition falls back to subRoxsList.get(0), so it is
                    // skipped when the list is empty.
                    if (!CollectionUtils.isEmpty(gameGroup.subRoxsList)) {
                        writeEventByStartCondition(gameGroup);
                    } else {
                        Logger3.error("gameGroup.subRoxsList is empty");
                    }
                }
            }
            break;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void readyToComplete() {
        // The single tap sensitivity is sent only for presets that are not high-G, because
        // mSensitivity is null otherwise.
        if (!mHighG) {
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }

        // ready complete成功后, 才能退出比赛
        safeQuit = true;

        // 扫卡开始
        if (mScanToStart) {
            // 1.全体发射RFID扫描
            sendRfidScanCmdAllRox(mGameGroups);
            // 2. 非扫卡游戏组启动游戏
            List<SequencePlusGameGroup> startGameList = mGameGroups
                    .stream()
                    .filter(GameSequencePlusActivity::isNotScanToStart)
                    .collect(Collectors.toList());
            // Groups set to scan-to-start are left waiting for a card, and onRfidMatched starts
            // each one when its reader reads a card.
            start(startGameList);
        } else {
            start(mGameGroups);
        }
    }

    @Override
    public void stopGameBefore() {
        // 未到指定次数停止游戏时, 需要更新数据
        for (SequencePlusGameGroup gameGroup : mGameGroups) {
            // Running groups end with isTimeOut false, so their total time is the time that
            // actually elapsed.
            if (gameGroup.started) {
                endRound(gameGroup, false);
            }
        }

        // endRound already stops each ended group's timer; this also stops the countdown and rest
        // timers of groups that were not running.
        stopAllTimer();

        // 清空 Handler 队列
        mHandler.removeCallbacksAndMessages(null);

        super.stopGameBefore();
    }

    private void stopAllTimer() {
        for (Map.Entry<SequencePlusGameGroup, CountdownView> entry : mTimerMap.entrySet()) {
            CountdownView timer = entry.getValue();
            if (timer != null) {
                timer.stop();
            }
        }
    }

    private void stopTimer(SequencePlusGameGroup gameGroup) {
        // A group with no registered timer is skipped.
        CountdownView timer = mTimerMap.get(gameGroup);
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * 按开始条件启动游戏组
     */
    private void start(List<SequencePlusGameGroup> startGameList) {
        if (doCountdownStart()) {
            mCountdownValue = 3;
            for (SequencePlusGameGroup gameGroup : startGameList) {
                gameGroup.countdownBeganRound = true;
            }

            mAdapter.notifyDataSetChanged();
            notifyDataChanged();
        } else {
            // "From app" starts each listed group at once. A countdown condition also starts at
            // once at session start; otherwise it flags each group so its row starts the countdown
            // on the next bind. "By tap" arms each group's start rox, and any other condition
            // leaves the groups idle.
            if ("From app".equals(mStartCondition)) {
                for (SequencePlusGameGroup gameGroup : startGameList) {
                    // indexOf gives the group's position in the full list, which is its adapter
                    // position, not its position in startGameList.
                    startAction(gameGroup, mGameGroups.indexOf(gameGroup));
                }
            } else if (RoxsUtils.isCountdownCondition(mStartCondition)) {
                // session 开始时, 直接进入游戏不再倒计时
                if (isSessionStart) {
                    for (SequencePlusGameGroup gameGroup : startGameList) {
                        startAction(gameGroup, mGameGroups.indexOf(gameGroup));
                    }
                } else {
                    mCountdownValue = RoxsUtils.getCountdownSeconds(mStartCondition);
                    for (SequencePlusGameGroup gameGroup : startGameList) {
                        gameGroup.countdownBeganRound = true;
                    }

                    mAdapter.notifyDataSetChanged();
                    notifyDataChanged();
                }
            } else {
                for (SequencePlusGameGroup gameGroup : startGameList) {
                    if ("By tap".equals(mStartCondition)) {
                        writeEventByStartCondition(gameGroup);
                    }
                }
            }
        }
    }

    // 单个游戏组开始
    private void startAction(SequencePlusGameGroup gameGroup, int groupIndex) {
        // Event 100 is saved once per game, when the first group starts.
        if (!isGameStarted) {
            new GameEvent(100).save();
            isGameStarted = true;
        }

        // Stops the countdown or rest timer registered for this group; its round timer is then
        // started by the next bind.
        stopTimer(gameGroup);
        gameGroup.started = true;
        gameGroup.startTime = System.currentTimeMillis();
        gameGroup.tapsCount = 0;
        gameGroup.cycle = 0;
        gameGroup.countdownBeganRound = false;
        gameGroup.countdownRestIn = false;
        gameGroup.randomStepIndex(mRandomStart, mRandom);

        // Appends a new round record; endRound and the row statistics read the last one.
        gameGroup.addSequenceRound(new SequencePlusRound());

        // 保存游戏事件
        new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();

        // 游戏组开始
        mAdapter.notifyItemChanged(groupIndex);
        notifyDataChanged();
        next(gameGroup);

        _RefreshViewHolder();
    }

    // 向ROX板子发送当前步骤的signal
    private void next(SequencePlusGameGroup gameGroup) {
        SequencePlusGameGroupStep step = gameGroup.getCurrentStep();
        // The step timeout in seconds, kept on the group; sendCmd, onTapAfter and the miss record
        // all read it until the next step replaces it.
        gameGroup.lastTimeout = getTimeout(step.getTimeout());

        /*
         * deactivateOrder:
         *   0: 无序, 所有ROX同时激活
         *   1 / -1: 按字符升序 / 降序依次停用, 只有第一个ROX立即激活
         */
        int deactivateOrder = step.getDeactivateOrder();
        Logger3.info("next: " + deactivateOrder);
        if (deactivateOrder == 0) {
            // With no ordering, every active rox gets its own random signal and is armed for a
            // tap.
            List<SequencePlusGameGroupStepRox> stepRoxList = step.getActiveStepRox(mRandom);

            for (SequencePlusGameGroupStepRox stepRox : stepRoxList) {
                // 发送本步骤中随机抽到的signal
                SubRoxs signalSubRox = stepRox.getSubRoxs();
                String signal = stepRox.getRandomSignal(mRandom);

                if (!isGameOver) {
                    sendCmd(gameGroup, signalSubRox, signal, true);
                }
            }
        } else {
            List<SequencePlusGameGroupStepRox> stepRoxList = step.getActiveStepRox(mRandom);

            // Ordered steps use at most ten rox, one for each of the ten symbols.
            if (stepRoxList.size() > 10) {
                stepRoxList = stepRoxList.subList(0, 10);
            }

            if (!CollectionUtils.isEmpty(stepRoxList)) {
                // 各ROX的颜色列表相同, 取第一个ROX的颜色列表即可
                SequencePlusGameGroupStepRox stepRox = stepRoxList.get(0);

                // Shuffling and then taking the first n entries picks n colors at random from the
                // first rox's list, one for each rox; sorting by symbol then sets the order in
                // which they are to be tapped.
                List<String> colorList = (List<String>) SignalParser.copyList(stepRox.getColors(), GsonUtils.getListType(String.class));
                Collections.shuffle(colorList);
                ArrayList<String> newColorList = new ArrayList<>(
                        colorList.subList(0, Math.min(stepRoxList.size(), colorList.size()))
                );

                // Example: three rox and shuffled picks with symbols 7, 2 and 5. Ascending order
                // gives 2, 5, 7, so rox 0 shows 2 and is the only one armed; descending order
                // gives 7, 5, 2.
                Collections.sort(newColorList, (o1, o2) -> compareByDeactivateOrder(deactivateOrder, o1, o2));

                Logger3.debug("next: " + newColorList);
                for (int i = 0; i < stepRoxList.size(); i++) {
                    stepRox = stepRoxList.get(i);
                    SubRoxs signalSubRox = stepRox.getSubRoxs();
                    String signal = newColorList.get(i);

                    if (!isGameOver && !CollectionUtils.isEmpty(newColorList)) {
                        // Only i == 0 is armed here. Each later rox is lit now and armed from
                        // onTapAfter, through getNextRox, when the one before it is tapped.
                        sendCmd(gameGroup, signalSubRox, signal, i == 0);
                    }
                }
            } else {
                Logger3.error("[unexpected] activeStepRox is empty");
            }
        }
    }

    /**
     * Symbols are compared as strings, which is numeric order for single digits. If either string
     * does not match, or the order is not 1 or -1, the pair compares as equal.
     */
    private static int compareByDeactivateOrder(final int deactivateOrder, String s1, String s2) {
        Matcher matcher1 = RGB_PATTERN.matcher(s1);
        Matcher matcher2 = RGB_PATTERN.matcher(s2);

        if (matcher1.find() && matcher2.find()) {
            if (deactivateOrder == 1) {
                return matcher1.group(2).compareTo(matcher2.group(2));
            } else if (deactivateOrder == -1) {
                return matcher2.group(2).compareTo(matcher1.group(2));
            } else {
                Logger3.error("[unexpected] deactivateOrder: " + deactivateOrder);
            }
        }

        return 0;
    }

    /**
     * Posted by goal_refresh_delay after the step delay. It does nothing if the group stopped in
     * the meantime, so an ended round sends no further step.
     */
    public final class NextRunnable implements Runnable {
        public final SequencePlusGameGroup gameGroup;

        public NextRunnable(SequencePlusGameGroup gameGroup) {
            this.gameGroup = gameGroup;
        }

        @Override
        public void run() {
            // 游戏组仍在进行时, 发送下一步
            if (gameGroup.started) {
                next(gameGroup);
            }
        }
    }

    /**
     * 结束当前回合, 保存回合结果
     */
    private void endRound(SequencePlusGameGroup gameGroup, boolean isTimeOut) {
        long endRoundTs = System.currentTimeMillis();
        gameGroup.endRoundTs = endRoundTs;
        // Any rox still waiting gets a tap-interrupt event (200, or 204 for steps that do not
        // count) and is turned off.
        int eventTapInterrupt = getEventTypeTapInterrupt(gameGroup);
        deactivateAll(gameGroup, eventTapInterrupt);
        stopTimer(gameGroup);

        SequencePlusRound currentRound = (SequencePlusRound) RecyclerLayoutHelper.getFromEnd(gameGroup.rounds, 1);
        // startTime is 0 until startAction runs. After that, the total time is the set time when
        // the timer expired and the elapsed time otherwise.
        if (gameGroup.startTime != 0) {
            // 计时结束时取设置的时间
            if (isTimeOut) {
                // getTime gives the model's mins value or 65535, and it is multiplied by 1000
                // here.
                currentRound.totalTime = getTime() * 1000L;
            } else {
                currentRound.totalTime = System.currentTimeMillis() - gameGroup.startTime;
            }

            currentRound.taps = gameGroup.tapsCount;
        }

        ArrayList<SequencePlusReactionTime> reactionTimeList = currentRound.reactionTime;
        long averageReactionTime = 0;
        // The average covers every reaction entry of the round, misses included at their timeout
        // value. Taps of 400 and 600 ms plus a 2.0 s miss give (400 + 600 + 2000) / 3 = 1000 ms.
        // An empty list gives 0.
        if (!CollectionUtils.isEmpty(reactionTimeList)) {
            long totalReactionTime = 0;
            for (SequencePlusReactionTime reactionTime : reactionTimeList) {
                totalReactionTime += reactionTime.time;
            }
            averageReactionTime = totalReactionTime / reactionTimeList.size();
        }

        // 保存游戏结果事件
        App app = App.instance;
        Exercise exercise = app.exercise;
        // In challenge mode, the result also carries the exercise, its level, the task number
        // (queue size + 1) and the athlete or player id according to athlete.type. gameGroup.sn is
        // replaced by the athlete's device serial.
        if (isChallengeMode) {
            Exercise.Athlete athlete = app.athlete;
            gameGroup.sn = athlete.dev_sn;
            GameEventSequenceResult seqPlusResult = new GameEventSequenceResult(gameGroup.groupId,
                    currentRound.taps, currentRound.misses, currentRound.totalTime, averageReactionTime,
                    gameGroup.rounds.size(), gameGroup.sn,
                    exercise.uid, app.exerciseLevel, app.taskQueue.size() + 1, exercise.roxs_num);
            if ("athlete".equals(athlete.type)) {
                seqPlusResult.athlete_id = athlete.id;
            } else {
                seqPlusResult.player_id = athlete.id;
            }

            new GameEvent(112, seqPlusResult).save();
        } else {
            new GameEvent(112, new GameEventSequenceResult(gameGroup.groupId,
                    currentRound.taps, currentRound.misses, currentRound.totalTime, averageReactionTime,
                    gameGroup.rounds.size(), gameGroup.sn)).save();
        }

        gameGroup.statisticsTotalTime += currentRound.totalTime;

        // When isInitiativeQuit is set, the group keeps its state and only the LED and sound step
        // at the end runs.
        if (!isInitiativeQuit) {
            gameGroup.started = false;
            gameGroup.initStepIndex();
            gameGroup.initRoxState();
            gameGroup.athlete = null;
            gameGroup.rfidNotMatched = false;

            // In a session, each group stops after one round. The last group to stop ends the game
            // with "session", and the LED and sound step is skipped.
            if (isSessionStart) {
                mStoppedGroupCount++;
                if (mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("session");
                }
                return;
            }

            // If there is another round, the row shows the rest timer on its next bind. Otherwise
            // the group counts as stopped, and the last group to stop ends the game with "normal".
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

        groupLedMp3(gameGroup);
    }

    /**
     * @param tapsOrMisses 当前步骤是否已完成
     */
    private void goal_refresh_delay(SequencePlusGameGroup gameGroup, boolean tapsOrMisses, int groupIndex, String delay) {
        boolean endRound = false; // 判断Goal是否完成，本回合结束
        boolean newRound = false; // 判断是否发送下一步
        // The taps and misses goals are checked on every call, before the step moves on, and use
        // ==, so the round ends on the exact tap or miss that reaches mTaps or mMisses.
        if ("taps".equals(mType) && gameGroup.tapsCount == mTaps) {    // taps模式时
            endRound = true;
        } else if ("misses".equals(mType) && gameGroup.getMisses() == mMisses) {
            endRound = true;
        } else if (tapsOrMisses) {
            newRound = gameGroup.addStepIndex();
            if (newRound && "circle".equals(mType)) {
                if (gameGroup.cycle == mCycles) {
                    endRound = true;
                }
            }

            newRound = !endRound;
        }

        // 达到目标时结束本回合
        if (endRound) {
            endRound(gameGroup, false);
        }

        // The row is redrawn even when nothing moved on, so new tap and miss counts show at once.
        mAdapter.notifyItemChanged(groupIndex);
        notifyDataChanged();

        if (newRound) {
            // The delay is resolved again on each call and shortened by 0.1 s, so a 1.0 s delay
            // posts after 900 ms. A result below zero is treated by Handler as no delay.
            double realDelay = this.getDelay(delay); // 重新获取Delay时间

            realDelay -= 0.1;
            mHandler.postDelayed(new NextRunnable(gameGroup), (long) (realDelay * 1000));
        }
    }

    // 超时后处理仍在等待拍击的ROX
    public final class TimeoutRunnable implements Runnable {
        public final SequencePlusGameGroup gameGroup;
        public final String mac;
        public final long sendTimestamp;

        public TimeoutRunnable(SequencePlusGameGroup gameGroup, SubRoxs rox, long sendTimestamp) {
            this.gameGroup = gameGroup;
            this.mac = rox.mac;
            this.sendTimestamp = sendTimestamp;
        }

        @Override
        public void run() {
            SequencePlusRoxState roxState = gameGroup.getRoxStateByMac(mac);
            if (roxState == null) return;
            // The post is stale if the rox was sent again after it (the timestamp differs) or is
            // no longer waiting for a tap. Only the latest send that is still waiting counts as a
            // miss.
            if (sendTimestamp != roxState.getSendEventTS() || !roxState.isWaitTap()) {
                Logger3.debug("RunnableTimeout#run(): 发生了新的延时事件");
                return;
            }

            SequencePlusGameGroupStep step = gameGroup.getCurrentStep();
            // A timeout always completes the step: handleTapAndTimeout records the miss and turns
            // off every rox still waiting.
            goal_refresh_delay(gameGroup, handleTapAndTimeout(gameGroup, roxState, step, false, 0, 0),
                    mGameGroups.indexOf(gameGroup), step.getDelay());
        }
    }

    private double getTimeout(String timeout) {
        return _getTimeout(timeout);
    }

    private double getDelay(String delay) {
        return _getDelay(delay);
    }

    /**
     * The duration goes to the device as tenths of the seconds value, truncated, so 3.85 s becomes
     * 38. Interaction 1 uses the laser window; any other value arms a tap.
     */
    private void setInteraction(SequencePlusGameGroup gameGroup, SubRoxs subRox, double lastTimeout) {
        int interaction = gameGroup.getInteraction(subRox);
        if (interaction == 1) { // 1: 雷达
            setInteractionLaser(subRox, (int) (lastTimeout * 10));
        } else {
            setInteractionTap(subRox, (int) (lastTimeout * 10));
        }
    }

    // 步骤中需要的灯模式, 频率, 颜色
    private void sendCmd(SequencePlusGameGroup gameGroup, SubRoxs subRox, String existsSignal, boolean needTap) {
        // The step's lastTimeout sets the LED duration, the tap arming and the local timeout post.
        double timeout = gameGroup.lastTimeout;

        String rgb = SignalParser.getColorCode(existsSignal);
        String mark = SignalParser.getDisplayText(existsSignal);

        /*
         * 如果配置的灯带字符, 并且ROX有对应的矩阵灯, 发送字符灯指令
         */
        if (!TextUtils.isEmpty(mark) && subRox.hasMatrixLED(mark)) {
            LedSymbolPacket symbolPacket = new LedSymbolPacket();
            symbolPacket.backColor = "000000";
            symbolPacket.charColor = rgb;
            symbolPacket.character = SymbolCodes.getInstance().getCode(mark);
            symbolPacket.direction = "02";
            symbolPacket.displayMode = mLedMode;
            symbolPacket.dutyRatio = 50;
            symbolPacket.cycle = mLedFreq;
            // Tenths of the timeout, so 1.5 s becomes 15.
            symbolPacket.time = (int) (timeout * 10);
            symbolPacket.ledBehavior = "FF";
            symbolPacket.mp3Behavior = "FF";
            symbolPacket.level = "00";
            symbolPacket.subnetControl = new ChannelData(subRox.index, "06");
            mNRF24Writer.writePacket(subRox.hostMac, symbolPacket, GameSequencePlusActivity::ignoreSendCmdResult6);

            VolumePacket volumePacket = new VolumePacket();
            volumePacket.channel = mMp3Num;
            volumePacket.typePrefix = "02";
            volumePacket.mode = "00";
            volumePacket.hash = new ChannelData(subRox.index, "08");
            mNRF24Writer.writePacket(subRox.hostMac, volumePacket, GameSequencePlusActivity::ignoreSendCmdResult7);
        } else {
            LedPacket ledPacket = new LedPacket();
            ledPacket.mode = mLedMode;
            ledPacket.rgb = rgb;
            ledPacket.freq = mLedFreq;
            ledPacket.lightLevel = mLedLight;
            ledPacket.lightStart = 20;
            ledPacket.lightEnd = 100;
            ledPacket.time = (int) (timeout * 10);
            ledPacket.ledBehavior = "FF";
            ledPacket.mp3Behavior = "FF";
            ledPacket.level = "00";
            ledPacket.subnetControl = new ChannelData(subRox.index, "80");
            VolumePacket volumePacket = new VolumePacket(mMp3Num);

            // 声音指令写入灯指令的第13字节起, 一起发送
            byte[] data = ledPacket.getPayload();
            // Copies the 4-byte volume payload into bytes 13 to 16 of the LED payload, so light
            // and sound go out in one write.
            System.arraycopy(volumePacket.getPayload(), 0, data, 13, 4);
            mNRF24Writer.bleWriter.write(subRox.hostMac, BleUuids.SERVICE, BleUuids.CHARACTERISTIC, data,
                    GameSequencePlusActivity::ignoreSendCmdResult8);
        }

        // Rox that do not need a tap are only lit.
        if (needTap) {
            setInteraction(gameGroup, subRox, timeout);
        }

        // 发送灯的同时, 保存灯的信息到数据库, 为了显示事件列表
        long sendEventTS = System.currentTimeMillis();
        // The same timestamp dates the database event, the step's eventBaseTime, the timeout post
        // and the rox state, so a later tap or timeout can be matched to this send.
        gameGroup.getCurrentStep().setEventBaseTime(sendEventTS);

        new GameEvent(102, subRox.mac, new GameEventLedMp3Pair(mMp3Num, rgb, timeout, true))
                .updateTsAndSave(sendEventTS);

        // Handler Timeout
        mHandler.postDelayed(
                new TimeoutRunnable(gameGroup, subRox, sendEventTS),
                (long) (timeout * 1000));

        // onTapAfter measures reaction time from the timestamp stored here, and TimeoutRunnable
        // compares against it to detect stale posts.
        gameGroup.updateRoxState(subRox, rgb, timeout, sendEventTS);
    }

    private int getEventTypeTapInterrupt(SequencePlusGameGroup gameGroup) {
        // Gives 200 for steps that count toward results and 204 for the others.
        return getEventType(200,
                gameGroup.getCurrentStep().isCountToResults());
    }

    // 不计入结果的步骤使用另一组事件类型
    private int getEventType(int eventType, boolean isCountToResults) {
        // Only 2 (tap), 3 (timeout) and 200 (interrupt) are remapped, to 202, 203 and 204. Every
        // other type passes through unchanged.
        if (!isCountToResults) {
            switch (eventType) {
                case 2:
                    return 202;
                case 3:
                    return 203;
                case 200:
                    return 204;
            }
        }

        return eventType;
    }

    private void setTvReady(@ColorRes int resId, String text) {
        mTvReady.setBackgroundColor(ContextCompat.getColor(this, resId));
        mTvReady.setText(text);
    }

    // 读秒 3, 2, 1
    private void setReadyTime(int currentTime, int groupIndex) {
        // 只有1组, 才在屏幕中间显示"ready..."的字样
        if (isAllGroup()) {
            // Showing the overlay hides the quit button until hideReadyTime restores it.
            if (mTvReady.getVisibility() != View.VISIBLE) {
                mTvReady.setVisibility(View.VISIBLE);
                mBtnQuitGame.setVisibility(View.GONE);
            }

            // Values above 3 show the bare number; 3, 2 and 1 show their ready texts, and only 3
            // plays the ready sound.
            if (currentTime > 3) {
                setTvReady(R.color.ready_count_white, String.valueOf(currentTime));
            } else if (currentTime == 3) {   // 倒计时3s读秒
                setTvReady(R.color.dy_ready_yellow, getString(R.string.ready_set_text));
                mAudioPlayer.playReadySound(this);
            } else if (currentTime == 2) {
                setTvReady(R.color.ready_go, getString(R.string.ready_go_text));
            } else if (currentTime == 1) {
                setTvReady(R.color.ready_start, getString(R.string.ready_start_text));
            }
        }

        // LEDs light only for 3, 2 and 1, each with its own color. This runs for every group
        // whatever the layout, while the text above shows only for a single group.
        switch (currentTime) {
            case 1:
                ledReady("00FF00", groupIndex);
                break;
            case 2:
                ledReady("FFFF00", groupIndex);
                break;
            case 3:
                ledReady("FF0000", groupIndex);
                break;
        }
    }

    private void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    private void ledReady(String hexData, int groupIndex) {
        SequencePlusGameGroup gameGroup = mGameGroups.get(groupIndex);
        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = gameGroup.disconnectedSubRoxsList;

        // Works on a copy, so the group's list stays as it is; disconnected rox are removed along
        // with dozing ones.
        ArrayList<SubRoxs> subRoxs = new ArrayList<>(subRoxsList);
        subRoxs.removeAll(disconnectedSubRoxsList);
        subRoxs.removeIf(s -> gameGroup.isDoze(s)); // 倒计时中不亮卧倒的ROX
        if (!CollectionUtils.isEmpty(subRoxs)) {
            for (SubRoxs rox : subRoxs) {
                LedPacket ledPacket = new LedPacket();
                ledPacket.mode = "02";
                ledPacket.rgb = hexData;
                ledPacket.freq = 16;
                ledPacket.lightLevel = 100;
                ledPacket.lightStart = 20;
                ledPacket.lightEnd = 100;
                // By the tenths scaling sendCmd uses, 10 is one second of light.
                ledPacket.time = 10;
                ledPacket.ledBehavior = "FF";
                ledPacket.mp3Behavior = "FF";
                ledPacket.level = "00";
                ledPacket.subnetControl = new ChannelData(rox.index, "06");
                mWriter.sendPacket(rox.hostMac, ledPacket, GameSequencePlusActivity::ignoreLedReadyResult);
            }
        }
    }

    private void deactivateAll(SequencePlusGameGroup gameGroup, int eventType) {
        for (Map.Entry<String, SequencePlusRoxState> entry : gameGroup.getMacRoxState().entrySet()) {
            SequencePlusRoxState roxState = entry.getValue();

            // Only rox that are waiting get an event and are turned off; idle rox are left as they
            // are.
            if (roxState.isWaitTap()) {
                // 保存Tap Interrupt事件
                new GameEvent(eventType, roxState.getSubRoxs().mac).save();
                updateStateCloseRox(roxState);
            }
        }
    }

    // 处理拍击 (isTap) 或超时, 返回当前步骤是否完成
    private boolean handleTapAndTimeout(SequencePlusGameGroup gameGroup, SequencePlusRoxState roxState, SequencePlusGameGroupStep step,
                                        boolean isTap, long currentTimeStamp, long reactionTime) {
        // The return value reaches goal_refresh_delay as "step complete". Steps that do not count
        // toward results still log their events (202 or 203) but add no reaction time, tap or
        // miss.
        SubRoxs rox = roxState.getSubRoxs();
        boolean isCountToResults = step.isCountToResults();

        if (isTap) {
            int eventType = getEventType(2, isCountToResults);

            GameEvent currentGameEvent = new GameEvent(eventType, rox.mac);
            currentGameEvent.updateTsAndSave(currentTimeStamp);

            if (isCountToResults) {
                // A tap entry has type 1 and the measured reaction time. Each entry is keyed by
                // cycle, step id and the rox's letter.
                SequencePlusReactionTime sequencePlusReactionTime = new SequencePlusReactionTime(gameGroup.cycle, step.getStepId(),
                        step.getLetterByMac(rox.mac), 1,
                        reactionTime);
                gameGroup.addReactionTime(sequencePlusReactionTime);

                gameGroup.tapsCount++;
            }
        } else {
            int eventType = getEventType(3, isCountToResults);

            new GameEvent(eventType, rox.mac).save();

            if (isCountToResults) {
                double lastTimeout = gameGroup.lastTimeout;
                int arrayIndex = gameGroup.cycle;
                // A miss entry has type 2 and the full timeout in milliseconds, so 2.0 s is stored
                // as 2000; the chart plots type 2 as a miss.
                SequencePlusReactionTime sequencePlusReactionTime = new SequencePlusReactionTime(arrayIndex, step.getStepId(),
                        step.getLetterByMac(rox.mac), 2,
                        (long) (lastTimeout * 1000));
                gameGroup.addReactionTime(sequencePlusReactionTime);

                gameGroup.addMisses();
            }
        }

        // 更新状态, 且发送关灯
        updateStateCloseRox(roxState);

        int eventType;
        if (isTap) {
            // 步骤要求全部停用时, 关闭其余等待中的ROX
            if (step.isDeactivateAll()) {
                eventType = getEventType(200, isCountToResults);
                deactivateAll(gameGroup, eventType);
                return true;
            } else {
                // 正常步骤
                return gameGroup.currentStepComplete();
            }
        } else {
            eventType = getEventType(200, isCountToResults);
            deactivateAll(gameGroup, eventType);
            return true;
        }
    }

    private void updateStateCloseRox(SequencePlusRoxState roxState) {
        // 更新状态
        roxState.resetData();

        // 发送关灯
        SubRoxs rox = roxState.getSubRoxs();
        closeRoxLedMp3(rox);
    }

    /**
     * 关闭ROX的灯和声音 (Mp3: 254)
     */
    private void closeRoxLedMp3(SubRoxs subRox) {
        // Does nothing for null. Sends mode "00" together with volume 254 as one write through
        // gattClient, using the same byte-13 merge as sendCmd.
        if (subRox != null) {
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
            ledPacket.subnetControl = new ChannelData(subRox.index, "80");
            VolumePacket volumePacket = new VolumePacket(254);

            byte[] data = ledPacket.getPayload();
            System.arraycopy(volumePacket.getPayload(), 0, data, 13, 4);
            mWriter.gattClient.write(subRox.hostMac, BleUuids.SERVICE, BleUuids.CHARACTERISTIC, data,
                    GameSequencePlusActivity::ignoreCloseLedResult);
        }
    }

    private static boolean isNotScanToStart(SequencePlusGameGroup gameGroup) {
        return !gameGroup.scanToStart;
    }

    /**
     * Returns Boolean so it can be mapped in a stream and tested by isFlagSet.
     */
    private static Boolean hasReaderMatch(GameGroup gameGroup) {
        return CollectionUtils.anyMatch(gameGroup.readerList, GameSequencePlusActivity::isRoxNotDozing);
    }

    public static boolean isRoxNotDozing(SubRoxs s) {
        return !s.doze;
    }

    // 倒计时结束或扫卡后, 按开始条件开始一个回合
    private void startRoundByStartCondition(SequencePlusGameGroup gameGroup, int groupIndex) {
        // do countdown start
        if (doCountdownStart()) {
            gameGroup.countdownBeganRound = true;
        } else {
            // Unlike start, which leaves groups idle for an unknown condition, this method throws.
            switch (mStartCondition) {
                case "From app":
                    startAction(gameGroup, groupIndex);
                    break;
                case "By tap":
                    writeEventByStartCondition(gameGroup);
                    break;
                default:
                    if (RoxsUtils.isCountdownCondition(mStartCondition)) {
                        mCountdownValue = RoxsUtils.getCountdownSeconds(mStartCondition);
                        // 倒计时开始
                        gameGroup.countdownBeganRound = true;
                    } else {
                        throw new RuntimeException("未知StartCondition");
                    }
            }
        }
    }

    // 等待拍击第一个未卧倒的ROX来开始
    private void writeEventByStartCondition(SequencePlusGameGroup gameGroup) {
        SubRoxs subRox = getSubRoxs(gameGroup);
        gameGroup.currentSubRoxs = subRox;

        gameGroup.setBySensor(subRox);
        int interaction = gameGroup.getInteraction(subRox);
        if (interaction == 1) { // 雷达
            // Arms the start rox with 65535 instead of a duration derived from a step timeout.
            setInteractionLaser(subRox, 65535);
        } else {
            setInteractionTap(subRox, 65535);
        }

        mNRF24Writer.setSubGreenBright(subRox);
    }

    @NonNull
    private static SubRoxs getSubRoxs(SequencePlusGameGroup gameGroup) {
        // The first face that is not dozing wins. If every face dozes, the first rox of the group
        // is used, which requires subRoxsList to be non-empty.
        for (SequencePlusRoxsFace roxsFace : gameGroup.roxsFaces) {
            if (!roxsFace.isDoze()) {
                return roxsFace.getSubRoxs();
            }
        }

        return gameGroup.subRoxsList.get(0);
    }

    // 发送雷达信号
    private void setInteractionLaser(SubRoxs subRox, int delaySeconds) {
        // The laser config carries the window mode and laser distance set in initGameParameters,
        // plus the duration from the caller.
        LedConfig.LedConfigBuilder ledConfigBuilder = new LedConfig.LedConfigBuilder();
        ledConfigBuilder.mode = this.mWindowMode;
        ledConfigBuilder.brightness = this.mLaserDistance;
        ledConfigBuilder.setDuration(delaySeconds);
        mNRF24Writer.sendSubLaserConfig(
                subRox,
                new LedConfig(ledConfigBuilder)
        );
    }

    // 发送Tap信号
    private void setInteractionTap(SubRoxs subRox, int timeoutIn100us) {
        // Tap arming packet: the duration goes in lightLevel, and every other field is fixed.
        LedFullPacket tapPacket = new LedFullPacket();
        tapPacket.prefix = "01";
        tapPacket.model = "0000";
        tapPacket.serial = "0000";
        tapPacket.code = "0000";
        tapPacket.lightLevel = timeoutIn100us;
        tapPacket.lightStart = 1;
        tapPacket.ledBehavior = "FF";
        tapPacket.mp3Behavior = "FF";
        tapPacket.level = "FF";
        tapPacket.time = "FF";
        tapPacket.lightStartAlt = 0;
        tapPacket.lightEndAlt = 0;
        tapPacket.subnetControl = new ChannelData(subRox.index, "0a");
        mWriter.sendPacket(subRox.hostMac, tapPacket, GameSequencePlusActivity::ignoreTapResult);
    }

    // 发送Proximity信号
    private void setInteractionDuo(SubRoxs subRox, int timeoutIn100us) {
        // Proximity arming: window mode goes in serial, laser distance in speed, and the duration
        // in brightness.
        ScenePacket scenePacket = new ScenePacket();
        scenePacket.prefix = "0A";
        scenePacket.model = "01";
        scenePacket.serial = this.mWindowMode;
        scenePacket.speed = this.mLaserDistance;
        scenePacket.brightness = timeoutIn100us;
        scenePacket.flash = 1;
        scenePacket.ledBehavior = "FF";
        scenePacket.mp3Behavior = "FF";
        scenePacket.level = "FF";
        scenePacket.time = "FF";
        scenePacket.subnetControl = new ChannelData(subRox.index, "0a");
        mNRF24Writer.writePacket(subRox.hostMac, scenePacket, GameSequencePlusActivity::ignoreDuoResult);
    }

    private int getItemLayout() {
        return isAllGroup() ? R.layout.item_sequence_plus_game_group_all : R.layout.item_sequence_plus_game_group;
    }

    // 指令写入结果不需要处理
    public static void ignoreCloseLedResult(int result) {
    }

    private static void ignoreDuoResult(int result) {
    }

    public static void ignoreLedReadyResult(int result) {
    }

    private static void ignoreSendCmdResult8(int result) {
    }

    public static void ignoreSendCmdResult6(int result) {
    }

    private static void ignoreSendCmdResult7(int result) {
    }

    private static void ignoreTapResult(int result) {
    }

    /**
     * Static accessors over private members, each taking the activity as an explicit argument.
     * GroupAdapter reads state through them.
     */
    public static int getTimeOf(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.getTime();
    }

    // 计时模式下返回设置的时间, 否则为 65535
    private int getTime() {
        // Returns mins only for the "duration" type with a non-zero value, and 65535 otherwise.
        // The adapter compares the result with 65535 to choose a count-up timer over a countdown.
        boolean countdown = "duration".equals(mGameModel.type);
        int time = 65535;

        if (countdown) {
            int mins = mGameModel.mins;
            if (mins != 0) {
                time = mins;
            }
        }
        return (int) time;
    }

    private static boolean isFlagSet(Boolean f) {
        return f;
    }

    public static boolean getChallengeMode(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.isChallengeMode;
    }

    private void calculateTheAverageReactionTime(ArrayList<SequencePlusReactionTime> reactionTimeList,
                                                 TextView averageText) {
        String averageTime;
        // The same averaging as endRound, with misses included; an empty list shows 0 formatted.
        if (!CollectionUtils.isEmpty(reactionTimeList)) {
            long totalReactionTime = 0;
            for (SequencePlusReactionTime reactionTime : reactionTimeList) {
                totalReactionTime += reactionTime.time;
            }
            long roundTime = totalReactionTime / reactionTimeList.size();
            averageTime = TimeFormats.formatReactionTime(roundTime);
        } else {
            averageTime = TimeFormats.formatReactionTime(0);
        }

        averageText.setText(SequenceViewHelper.buildSpannedLabel(R.string.average_time_label, this, averageTime));
    }

    public static void calculateAverageReaction(GameSequencePlusActivity gameSequencePlusActivity,
                                                ArrayList<SequencePlusReactionTime> reactionTimeList, TextView averageText) {
        gameSequencePlusActivity.calculateTheAverageReactionTime(reactionTimeList, averageText);
    }

    /**
     * Passes isTimeOut true, so the round's total time becomes the set time rather than the
     * elapsed time.
     */
    public static void endRoundForGroup(GameSequencePlusActivity gameSequencePlusActivity, SequencePlusGameGroup gameGroupInstance) {
        gameSequencePlusActivity.endRound(gameGroupInstance, true);
    }

    public static void startRoundByStartConditionOf(GameSequencePlusActivity gameSequencePlusActivity, SequencePlusGameGroup gameGroupInstance, int index) {
        gameSequencePlusActivity.startRoundByStartCondition(gameGroupInstance, index);
    }

    public static void startActionForGroup(GameSequencePlusActivity gameSequencePlusActivity, SequencePlusGameGroup gameGroupInstance, int index) {
        gameSequencePlusActivity.startAction(gameGroupInstance, index);
    }

    public static void hideReadyTimeOf(GameSequencePlusActivity gameSequencePlusActivity) {
        gameSequencePlusActivity.hideReadyTime();
    }

    public static void setReadyTimeOf(GameSequencePlusActivity gameSequencePlusActivity, int n, int n2) {
        gameSequencePlusActivity.setReadyTime(n, n2);
    }

    public static int getItemLayoutOf(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.getItemLayout();
    }

    public static boolean isAllGroupOf(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.isAllGroup();
    }

    // Y 轴刻度文字
    private static String formatCeilValue(float f, AxisBase yAxis) {
        // Rounds up, so 1234.2 shows as 1235.
        return TimeFormats.formatAxisLabel((long) Math.ceil(f));
    }

    public static Map getTimerMap(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mTimerMap;
    }

    public static GroupAdapter getAdapter(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mAdapter;
    }

    public static Map getViewHolderMap(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mViewHolderMap;
    }

    public static int getCountdownValue(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mCountdownValue;
    }

    public static SequencePlus getGameModel(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mGameModel;
    }

    public static TextView getTitleView(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mTvTitle;
    }

    public static String getStartCondition(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mStartCondition;
    }

    public static int getRestTime(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mRestTime;
    }

    public static int getRoundsSet(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mRoundsSet;
    }

    public static String getType(GameSequencePlusActivity gameSequencePlusActivity) {
        return gameSequencePlusActivity.mType;
    }

    private void initChart(ScatterChart myScatterChart) {
        // style
        setChartStyle(myScatterChart);
        // data
        setChartData(myScatterChart);
    }

    public static void initChartOf(GameSequencePlusActivity gameSequencePlusActivity, MyScatterChart myScatterChart) {
        gameSequencePlusActivity.initChart(myScatterChart);
    }

    public static void refreshChartOf(GameSequencePlusActivity gameSequencePlusActivity, MyScatterChart myScatterChart, ArrayList<SequencePlusReactionTime> reactionTimesList) {
        gameSequencePlusActivity.refreshChart(myScatterChart, reactionTimesList);
    }

    private void setChartStyle(ScatterChart scatterChart) {
        // common
        scatterChart.setNoDataText("");
        scatterChart.setNoDataTextColor(ContextCompat.getColor(this, R.color.chart_no_data_text));

        scatterChart.setDrawBorders(false);
        scatterChart.getDescription().setEnabled(false);
        scatterChart.setDoubleTapToZoomEnabled(false);     // 双击是否可以缩放图表
        scatterChart.getLegend().setEnabled(false);
        scatterChart.setScaleYEnabled(false);
        scatterChart.getXAxis().setEnabled(false);

        // y-axis
        AxisBase yAxisLeft = scatterChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(true);
        // The y-axis starts at 0, and labels come from formatCeilValue.
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setValueFormatter(GameSequencePlusActivity::formatCeilValue);
        scatterChart.getAxisRight().setEnabled(false);
    }

    private void setChartData(ScatterChart scatterChart) {
        // set dataSet
        ArrayList dataSets = new ArrayList<>();
        // Starts with no data sets; refreshChart adds them on each bind.
        ScatterData lineData = new ScatterData(dataSets);
        scatterChart.setData(lineData);
    }

    private void refreshChart(ScatterChart scatterChart, ArrayList<SequencePlusReactionTime> reactionTimesList) {
        // Clears earlier values on each refresh. Each entry uses its position in the list as x and
        // its time as y, and type 2 (miss) entries go in a separate set so misses and taps get
        // different colors.
        scatterChart.clearValues();
        if (!CollectionUtils.isEmpty(reactionTimesList)) {
            // 先按照 type 分 List
            ArrayList<Entry> tapEntries = new ArrayList<>();
            ArrayList<Entry> missesEntries = new ArrayList<>();

            for (int i = 0; i < reactionTimesList.size(); i++) {
                SequencePlusReactionTime reactionTime = reactionTimesList.get(i);
                // type = 2: 超时, 其它: 拍中
                if (reactionTime.type == 2) {
                    missesEntries.add(new Entry(i, reactionTime.time));
                } else {
                    tapEntries.add(new Entry(i, reactionTime.time));
                }
            }

            ScatterData scatterData = scatterChart.getScatterData();
            addDataSet(scatterData, tapEntries, "taps", R.color.chart_taps);
            addDataSet(scatterData, missesEntries, "misses", R.color.chart_misses);
            ChartStyleUtils.applyStyle(scatterData, this);
            scatterData.notifyDataChanged();

            // 刷新
            scatterChart.notifyDataSetChanged();
            scatterChart.invalidate();

            int taps = tapEntries.size();
            int misses = missesEntries.size();
            // Past 12 points, the view moves toward the newest point.
            if (taps + misses > 12) {
                scatterChart.moveViewToX(taps + misses);
            }
        } else {
            ScatterData scatterData = scatterChart.getScatterData();
            // With no reaction times, a single placeholder point at (0, 1000) is drawn in the
            // grid-line color with highlighting turned off.
            List<Entry> entries = com.blankj.utilcode.util.CollectionUtils.newArrayList(new Entry[]{new Entry(0.0F, 1000.0F)});

            addDataSet(scatterData, entries, "", R.color.chart_grid_line);
            scatterData.setHighlightEnabled(false);
            scatterData.notifyDataChanged();

            // 刷新
            scatterChart.notifyDataSetChanged();
            scatterChart.invalidate();
        }
    }

    private void addDataSet(ScatterData scatterData, List<Entry> entries, String label, @ColorRes int color) {
        // An empty list adds no set, so a round without misses has only the taps set.
        if (!CollectionUtils.isEmpty(entries)) {
            ScatterDataSet dataSet = new ScatterDataSet(label, entries);
            dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            dataSet.setScatterShapeSize(AppUtils.dpToPx(this, 8.0F));
            dataSet.setColor(ContextCompat.getColor(this, color));

            dataSet.setDrawValues(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            scatterData.addDataSet(dataSet);
        }
    }

    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final GameSequencePlusActivity activity = GameSequencePlusActivity.this;
        public final List<SequencePlusGameGroup> groups;

        public GroupAdapter(ArrayList<SequencePlusGameGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return this.groups == null ? 0 : this.groups.size();
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Logger3.debug(String.format("onCreateViewHolder() called with: parent = [%s], viewType = [%s]", parent, viewType));
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(getItemLayoutOf(GameSequencePlusActivity.this), parent, false);
            return new GroupViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            // 记录所有的GroupViewHolder, 用来之后刷新布局
            getViewHolderMap(GameSequencePlusActivity.this).put(position, holder);

            SequencePlusGameGroup gameGroup = groups.get(position);

            TextView mTvTitle = holder.titleText;

            boolean started = gameGroup.started;
            CountdownView mRoundTimer = holder.readyTimer;
            ConstraintLayout mGroupRow = holder.groupRow;

            //region showTimer
            if (started) {
                mGroupRow.setVisibility(View.VISIBLE);
                mRoundTimer.setVisibility(View.GONE);

                int timerMax = getTimeOf(GameSequencePlusActivity.this);
                boolean isCountdownTimer = getType(GameSequencePlusActivity.this).equals("duration");

                CountdownView groupTimer;
                if (isCountdownTimer) {
                    groupTimer = holder.groupTimer;
                    // The running check keeps a rebind from restarting a group's timer; only a
                    // timer that is not running is set up and registered.
                    if (!groupTimer.running) {
                        // 65535 from getTime means there is no limit, so the timer counts up;
                        // otherwise it counts down from the set time.
                        groupTimer.setTimerType(timerMax == 65535 ? CountdownView.TimerType.COUNT_TIMER : CountdownView.TimerType.COUNT_DOWN_TIMER);
                        groupTimer.setOnTimerFinish(new TimerFinishTask(position, this, gameGroup));
                        groupTimer.start(-1, timerMax);

                        // 记录计时器, 以便结束时停止
                        getTimerMap(GameSequencePlusActivity.this).put(gameGroup, groupTimer);
                    }
                } else {
                    groupTimer = holder.groupTimer;
                    if (!groupTimer.running) {
                        groupTimer.setTimerType(CountdownView.TimerType.COUNT_TIMER);

                        groupTimer.start(-1, timerMax);
                        getTimerMap(GameSequencePlusActivity.this).put(gameGroup, groupTimer);
                    }
                }
            } else {
                // A group that is not started shows its row during rest. Otherwise the ready timer
                // shows a prompt: card not matched, blank while waiting for a card, or
                // start-by-tap.
                if (gameGroup.countdownRestIn) {
                    mGroupRow.setVisibility(View.VISIBLE);
                    mRoundTimer.setVisibility(View.GONE);
                } else {
                    mGroupRow.setVisibility(View.INVISIBLE);
                    mRoundTimer.setVisibility(View.VISIBLE);

                    if (gameGroup.scanToStart && gameGroup.athlete == null) {
                        if (gameGroup.rfidNotMatched) {
                            mRoundTimer.setText(R.string.card_not_matched);
                        } else {
                            mRoundTimer.setText("");
                        }
                    } else if ("By tap".equals(getStartCondition(GameSequencePlusActivity.this))) {
                        mRoundTimer.setText(R.string.start_by_tap);
                    } else {
                        mRoundTimer.setText("");
                    }
                }
            }
            //endregion

            boolean hasRounds = !CollectionUtils.isEmpty(gameGroup.rounds);
            // Counts come from the group's counters, and the average and chart come from the last
            // round's reaction list.
            if (hasRounds) {
                // 显示taps, misses, average时间
                String tapsValue = String.valueOf(gameGroup.tapsCount);
                holder.tapsText.setText(tapsValue);

                String missesValue = String.valueOf(gameGroup.getMisses());
                holder.missesText.setText(missesValue);

                ArrayList<SequencePlusReactionTime> reactionTimeList = gameGroup.getLastRound().reactionTime;
                GameSequencePlusActivity.calculateAverageReaction(GameSequencePlusActivity.this,
                        reactionTimeList, holder.averageText);

                MyScatterChart mGroupChart = holder.groupChart;
                if (mGroupChart != null) {
                    GameSequencePlusActivity.refreshChartOf(GameSequencePlusActivity.this, mGroupChart, reactionTimeList);
                }
            }

            ImageView mChartToggleIcon = holder.chartToggleIcon;
            // The chart toggle and chart group exist only in layouts that contain them, so this
            // block is skipped when the toggle is missing.
            if (mChartToggleIcon != null) {
                boolean isShowChart = gameGroup.isShowChart;
                Group chartGroup = holder.chartGroup;
                if (isShowChart) {
                    mChartToggleIcon.setImageResource(R.drawable.ic_chart_shown);
                    chartGroup.setVisibility(View.VISIBLE);
                } else {
                    mChartToggleIcon.setImageResource(R.drawable.ic_chart_hidden);
                    chartGroup.setVisibility(View.GONE);
                }

                mChartToggleIcon.setOnClickListener(new ChartToggleClickListener(position, this, gameGroup));
            }

            {
                boolean isChallenge = getChallengeMode(GameSequencePlusActivity.this);
                ShapeTextView statusButton = holder.statusButton;

                // In challenge mode, the status button is hidden and the athlete panel shows.
                // Otherwise the button shows the athlete's name on an outlined shape, a filled
                // scan prompt while waiting for a card, or nothing.
                if (isChallenge) {
                    statusButton.setVisibility(View.INVISIBLE);

                    ShapeConstraintLayout athleteLayout = holder.athleteLayout;
                    athleteLayout.setVisibility(View.VISIBLE);

                    App app = App.instance;
                    String athleteName = app.athlete.getAthleteName();
                    int benchmark = app.exercise.getBenchmarkLevelText();
                    holder.athleteNameText.setText(athleteName);
                    holder.benchmarkText.setText(String.valueOf(benchmark));

                } else if (gameGroup.athlete != null) {
                    statusButton.setVisibility(View.VISIBLE);
                    ShapeBuilder shapeBuilder = statusButton.getShapeBuilder();

                    shapeBuilder.setShapeSolidColor(Color.WHITE);
                    shapeBuilder.setShapeStrokeWidth(SizeUtils.dp2px(1.0F));
                    shapeBuilder.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.status_button_border));
                    shapeBuilder.into(statusButton);

                    statusButton.setTextColor(AppHelper.getColorFromResource(R.color.status_button_text));
                    statusButton.setText(gameGroup.athlete.athlete);
                } else if (gameGroup.scanToStart) {   // 等待扫卡
                    statusButton.setVisibility(View.VISIBLE);
                    ShapeBuilder shapeBuilder = statusButton.getShapeBuilder();
                    shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.status_button_border));
                    shapeBuilder.setShapeStrokeWidth(0);

                    shapeBuilder.into(statusButton);

                    statusButton.setTextColor(AppHelper.getColorFromResource(R.color.scan_prompt_text));
                    statusButton.setText(R.string.scan_card_to_start);
                } else {
                    statusButton.setVisibility(View.INVISIBLE);
                }
            }

            // 挑战模式显示活动名
            boolean isChallenge = getChallengeMode(GameSequencePlusActivity.this);
            TextView rounds = holder.roundText;
            if (isChallenge) {
                App app = App.instance;
                Exercise exercise = app.exercise;
                String title = exercise.challenge_name;
                // The activity title shows the challenge name. The row title shows the session,
                // the task (queue size + 1) and _round, or the level label when _round is 0. For
                // example, level 2 with three queued tasks shows session 2 and task 4.
                getTitleView(GameSequencePlusActivity.this).setText(title);

                holder.roundLabelText.setVisibility(View.GONE);
                rounds.setVisibility(View.GONE);

                if (mTvTitle != null) {
                    String sessionVal = getString(R.string.session_number, app.exerciseLevel);
                    String task = getString(R.string.task_number, app.taskQueue.size() + 1);
                    String level = getString(R.string.level_label);
                    int val = exercise._round;
                    mTvTitle.setText((sessionVal + "      " + task + " / " + (val == 0 ? level : String.valueOf(val))).toUpperCase());
                }
            } else {
                // The "all" layout joins the round label and count with a space, and the group
                // layout uses a line break; the count is the number of rounds so far.
                if (isAllGroupOf(GameSequencePlusActivity.this)) {
                    String round = getString(R.string.round_label).toUpperCase() + " " + gameGroup.rounds.size();
                    rounds.setText(round);
                } else {
                    String round = getString(R.string.round_label).toUpperCase() + "\n" + gameGroup.rounds.size();
                    rounds.setText(round);
                }
            }

            // Group 0 shows the goal text; other groups show their numbered label and icon.
            if (gameGroup.groupId == 0) {
                String goal = SequenceViewHelper.describeSequenceGoal(getGameModel(GameSequencePlusActivity.this), GameSequencePlusActivity.this);
                holder.groupNameText.setText(goal);
            } else {
                String group = getString(R.string.group_with_id, gameGroup.groupId);
                holder.groupLabelText.setText(group);
                int icon = ImageResolver.getGroupIcon(gameGroup.groupId);
                holder.groupIcon.setImageResource(icon);
            }

            // 倒计时
            if (gameGroup.countdownBeganRound) {
                mGroupRow.setVisibility(View.INVISIBLE);
                mRoundTimer.setVisibility(View.VISIBLE);

                if (!mRoundTimer.running) {
                    mRoundTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    mRoundTimer.setPrefixText(getString(R.string.round_timer_prefix) + "  ");
                    mRoundTimer.setFormat(false);
                    mRoundTimer.setOnTimerTick(new MemoryTickListener(this, position, 1));
                    mRoundTimer.setOnTimerFinish(new MemoryFinishListener(this, mRoundTimer, gameGroup, position, 1));
                    mRoundTimer.start(-1, getCountdownValue(GameSequencePlusActivity.this));

                    // 记录计时器, 以便结束时停止
                    getTimerMap(GameSequencePlusActivity.this).put(gameGroup, mRoundTimer);
                }
            }

            // The rest container shows only when haveNextRound allows it. During rest, the same
            // ready timer counts down mRestTime and fills a progress bar whose maximum is
            // mRestTime; outside rest, the container is dimmed with zero progress.
            boolean isRound = gameGroup.haveNextRound(getRoundsSet(GameSequencePlusActivity.this), true);
            ConstraintLayout mRoundContainer = holder.roundContainer;
            if (isRound) {
                // 有回合数才显示Rest
                mRoundContainer.setVisibility(View.VISIBLE);

                boolean showRest = gameGroup.countdownRestIn;
                ProgressBar mRoundProgress = holder.roundProgress;
                TextView mRestText = holder.restText;
                if (showRest) {
                    mRoundContainer.setAlpha(1.f);
                    if (!mRoundTimer.running) {
                        mRoundProgress.setMax((int) getRestTime(GameSequencePlusActivity.this));
                        mRoundTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        mRoundTimer.setFormat(false);
                        mRoundTimer.setOnTimerTick(new MemoryProgressTickListener(this, mRoundProgress, mRestText, 1));
                        mRoundTimer.setOnTimerFinish(new MemoryCountdownFinishListener(this, gameGroup, position, 2));
                        mRoundTimer.start(-1, (int) (getRestTime(GameSequencePlusActivity.this)));

                        // 记录计时器, 以便结束时停止
                        getTimerMap(GameSequencePlusActivity.this).put(gameGroup, mRoundTimer);
                    }
                } else {
                    mRoundContainer.setAlpha(0.5f);
                    mRoundProgress.setProgress(0);
                    mRestText.setText(SequenceViewHelper.formatInches(Integer.valueOf(0)));
                }
            } else {
                mRoundContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Fields marked Nullable may be missing from the inflated layout, which getItemLayout
         * chooses. The chart is styled once, when the holder is created.
         */
        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView groupNameText;
            public final TextView tapsText;
            public final TextView missesText;
            public final TextView averageText;
            public final TextView roundText;
            public final TextView groupLabelText;
            public final TextView titleText;
            public final TextView athleteNameText;
            public final TextView benchmarkText;

            //图表
            @Nullable
            public final MyScatterChart groupChart;
            @Nullable
            public final ImageView chartToggleIcon;
            @Nullable
            public final Group chartGroup;

            public final ConstraintLayout groupRow;
            public final ConstraintLayout roundContainer;

            public final CountdownView groupTimer;
            public final CountdownView readyTimer;
            public final TextView restText;
            public final ImageView groupIcon;
            public final ProgressBar roundProgress;
            public final ShapeConstraintLayout athleteLayout;
            public final TextView roundLabelText;
            public final ShapeTextView statusButton;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);

                titleText = itemView.findViewById(R.id.title_text);
                groupNameText = itemView.findViewById(R.id.tv_goal_value);
                groupTimer = itemView.findViewById(R.id.group_timer);
                groupChart = itemView.findViewById(R.id.group_chart);

                groupRow = itemView.findViewById(R.id.group_row);

                tapsText = itemView.findViewById(R.id.taps_text);
                missesText = itemView.findViewById(R.id.misses_text);
                averageText = itemView.findViewById(R.id.average_text);
                readyTimer = itemView.findViewById(R.id.timer);
                roundText = itemView.findViewById(R.id.round_text);
                groupLabelText = itemView.findViewById(R.id.group_label_text);
                chartToggleIcon = itemView.findViewById(R.id.chart_toggle_icon);
                chartGroup = itemView.findViewById(R.id.group);

                groupIcon = itemView.findViewById(R.id.group_icon);
                roundContainer = itemView.findViewById(R.id.round_container);
                roundProgress = itemView.findViewById(R.id.round_progress);
                restText = itemView.findViewById(R.id.rest_text);

                statusButton = itemView.findViewById(R.id.status_button);
                roundLabelText = itemView.findViewById(R.id.round_label_text);

                athleteLayout = itemView.findViewById(R.id.athleteLayout);
                athleteNameText = itemView.findViewById(R.id.athlete_name_text);
                benchmarkText = itemView.findViewById(R.id.benchmark_text);

                initChartOf(GameSequencePlusActivity.this, groupChart);
            }
        }
    }
}
