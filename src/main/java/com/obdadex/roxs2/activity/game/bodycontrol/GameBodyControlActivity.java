/*
 * Runs a body-control drill for one or more groups of devices. Each step lights a random tap
 * device and arms the balance devices, then counts taps, timeouts and drops per round until a tap,
 * drop or time goal is met or the drill is stopped. Device callbacks (tap, window range, balance
 * error, throw, roll-down, connect, disconnect) update the matching group's state and schedule the
 * next step on a shared Handler. Each group's flags and counters live on its BodyControlGameGroup,
 * and the nested adapter reads them to rebind rows, run the count-up, countdown and rest timers,
 * and draw a reaction-time scatter chart. endRound closes a round and either opens a rest that
 * leads to startRoundByStartCondition or, once every group has stopped, calls stopGame.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import app.layout2.SequenceViewHelper;
import app.callback2.CommandCallback;

import app.ble.BleCommandSender;
import app.ble.BleUuids;
import app.ble.RoxsCommander;

import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.LedFullPacket;
import app.mivoro.LedPacket;
import app.mivoro.LedSymbolPacket;
import app.mivoro.SignedAuthPacket;
import app.mivoro.VolumePacket;

import app.balance.BalanceAngleTable;
import app.chart.ChartStyleUtils;
import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;
import app.log.Logger3;
import app.recycler.RecyclerUtils;
import app.signal.SignalParser;

import app.settings.LevelTable;
import app.settings.PatternCodes;
import app.settings.TapSensitivityPresets;
import app.settings.ToneCodes;

import app.icon.ImageResolver;
import app.icon.SymbolCodes;

import app.util.AppHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;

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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.bodycontrol.BodyControl;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlReactionTime;
import com.obdadex.roxs2.model.bodycontrol.BodyControlRound;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.OnItemChange;
import com.obdadex.roxs2.model.game.GameEventBodyControlResult;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventLedMp3;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.view.CountdownView;
import com.obdadex.roxs2.view.chart.MyScatterChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameBodyControlActivity extends BaseRoxsActivity {

    /**
     * Static, so every instance shares it. All delayed steps go through it: next light, tap
     * timeout, balance restart, offline retry and the balance start delay. stopGameBefore removes
     * every pending callback with removeCallbacksAndMessages(null), so nothing scheduled here runs
     * after a stop.
     */
    private static final Handler mHandler = new Handler();

    private String mLedMode;//LED 模式
    private int mLedFreq;//LED 频率
    private int mMp3Num;//Mp3
    private TapSensitivitySingle mSensitivity;//拍打灵敏度
    private int mLedLight;//LED灯亮度等级
    private String mTimeout;//随机灯时间
    /**
     * sendCmd stores the converted value in lastTimeout and treats it as seconds. It multiplies by
     * 1000 for the timeout delay and by 10 for the device light time.
     */
    private double getTimeout() {
        return _getTimeout(mTimeout);
    }
    private String mDelay;//随机灯延迟
    /**
     * Callers subtract 0.1 and multiply by 1000 to get the pause in milliseconds before the next
     * light, so a delay of 1.0 gives 900 ms.
     */
    private double getDelay() {
        return _getDelay(mDelay);
    }
    private int mBalanceAngle;//平衡保持角度
    private int mBalanceAngleTime;//设定时间差
    private int mDrops;//掉落次数
    private int mTaps;//对着玩拍打次数
    int mRestTime;//组间间隔等级
    private String mWindowMode;//雷达模式(接近开关)
    private int mLaserDistance;//雷达距离(接近开关)
    /**
     * sendCmd draws one colour key from this list at random for each light. initGameParameters
     * guarantees at least one entry.
     */
    private List<String> mColors;//彩色列表

    /**
     * Length in seconds of the pre-start countdown. start() sets it to 3 or to the seconds parsed
     * from a countdown start condition, and the row's restTimer counts it down.
     */
    private int mCountdownValue;//倒计时的时间
    /**
     * Compared against "By tap", "By toss", "By flip", "From app" and the countdown options in
     * start, in startRoundByStartCondition, when binding rows, and in the countdown finish
     * handler.
     */
    private String mStartCondition;//拍击开始，翻转手柜开始，From app，倒计时（待定）

    /**
     * Passed to haveNextRound to decide whether a group rests and plays again after endRound or
     * counts as finished.
     */
    private int mRoundsSet;//圈数设置
    private String mType;//游戏类型(玩拍次数、玩丢次数、玩时间限制)

    /**
     * Returns mins for the "time" type, or 0xFFFF when the type is not "time" or mins is 0.
     * onBindViewHolder treats 0xFFFF as the signal to run a count-up timer instead of a countdown.
     * endRound multiplies the result by 1000 as the total of a time-limited round, e.g. 60 gives
     * 60000.
     */
    private int getTime() {
        return "time".equals(mGameModel.type) ? (mGameModel.mins != 0 ? mGameModel.mins : 0xFFFF) : 0xFFFF;
    }

    private BodyControl mGameModel;
    /**
     * The same list the adapter shows, so an index here is an adapter position;
     * notifyItemChanged(i) and ledReady(groupIndex) rely on that.
     */
    private ArrayList<BodyControlGameGroup> mGameGroups;

    private TextView mTvReady;
    private TextView mTvGoalValue;//目标数
    private ConstraintLayout mConsGoal;
    private RecyclerView mRvGroups;

    /**
     * Holds the timer most recently started for each group. A later put for the same group
     * replaces the earlier one, so stopTimer stops only the last registered timer, whether
     * count-up, countdown or rest.
     */
    private final Map<BodyControlGameGroup, CountdownView> mTimerMap = new HashMap<>();
    /**
     * Counts groups whose last round has ended. endRound calls stopGame when it reaches the number
     * of groups.
     */
    private int mStoppedGroupCount;

    private GameBodyControlAdapter mAdapter;
    /**
     * Maps each adapter position to the holder last bound there, so doBindViewHolder can rebind
     * every recorded row directly.
     */
    private final Map<Integer, GameBodyControlAdapter.GroupViewHolder> mViewHolderMap = new HashMap<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_body_control;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Wraps mGameGroups, so initGameGroup must already have filled the list. Otherwise the
        // adapter holds null and getItemCount returns 0.
        mAdapter = new GameBodyControlAdapter(mGameGroups);
    }

    @Override
    public void initData() {
        // Order matters: initGameGroup copies mTaps and mDrops into each group's remaining counts,
        // and initGameParameters loads those values first.
        super.initData();
        initGameParameters();
        initGameGroup();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tv_preset_title = findViewById(R.id.tv_preset_title);
        mConsGoal = findViewById(R.id.cons_goal);
        mTvGoalValue = findViewById(R.id.tv_goal_value);
        mRvGroups = findViewById(R.id.rv_groups);
        mTvReady = findViewById(R.id.tv_ready);

        // 预设标题设置
        String title = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(title)) {
            tv_preset_title.setText(title);
        } else {
            tv_preset_title.setVisibility(View.GONE);
        }

        // 目标数设置
        if (isAllGroup()) {
            // The shared goal header is hidden when there is a single group whose groupId is 0,
            // and shown otherwise. Any type other than taps or drops falls through to the time
            // label built from mins.
            mConsGoal.setVisibility(View.GONE);
        } else {
            mConsGoal.setVisibility(View.VISIBLE);
            if ("taps".equals(mType)) {
                mTvGoalValue.setText(mTaps + " " + getString(R.string.TAPS).toUpperCase());
            } else if ("drops".equals(mType)) {
                mTvGoalValue.setText(mDrops + " " + getString(R.string.DROPS).toUpperCase());
            } else { //"time".equals(mode)
                mTvGoalValue.setText(TimeFormats.formatMinutesSeconds(mGameModel.mins) + " " + getString(R.string.TIME).toUpperCase());
            }
        }

        initRv();

        changeTapSensitivity(mGameModel.tapSensitivity);
    }

    /**
     * Picks the row layout by mode. Holder fields whose ids are absent from the inflated layout
     * come back null from findViewById, which is why onBindViewHolder null-checks tvGoal, the
     * chart, the logo and the chart toggle.
     */
    private int getItemLayout() {
        return isAllGroup() ? R.layout.item_group_body_control : R.layout.item_group_body_control_no_goal;
    }

    /**
     * True only when there is exactly one group and its groupId is 0, the case the rows title
     * SINGLE. Two groups, or one group with id 3, both count as grouped mode.
     */
    boolean isAllGroup() {
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    private void initRv() {
        SequenceViewHelper.configureRecyclerView(mRvGroups, true);
        RecyclerUtils.decorate(mRvGroups);
        // With no item animator, the frequent notifyItemChanged calls after taps, misses and drops
        // rebind rows in place instead of animating each change.
        mRvGroups.setItemAnimator(null);
        mRvGroups.setAdapter(mAdapter);
    }

    private void initGameParameters() {
        // Copies the preset into fields once. Later reads of mGameModel happen only where the code
        // uses it directly: the title, the tap sensitivity key, type and mins.
        mGameModel = (BodyControl) mGame.getGameModel();
        mRoundsSet = mGameModel.rounds_set;
        mRestTime = mGameModel.rest_time;
        mType = mGameModel.type;
        mTaps = mGameModel.taps;
        mDrops = mGameModel.drops;
        mStartCondition = mGameModel.startCondition;
        mTimeout = mGameModel.timeout;
        mDelay = mGameModel.delay;
        mColors = mGameModel.colors;
        // A drill's preset may name no colour; the game then lights green, as the setup screen sets it (nextPage there).
        if (CollectionUtils.isEmpty(mColors)) {
            mColors = new ArrayList<>();
            mColors.add("00FF00");
        }

        String strBlinking = mGameModel.blinkingCondition;
        String strSound = mGameModel.soundCondition;
        String strBalanceLevelKey = mGameModel.balanceLevel;
        String strSensitivity = mGameModel.tapSensitivity;
        String strBrightness = mGameModel.brightnessCondition;

        // A key found among the high-G presets loads mHighGSensitivity and leaves mSensitivity
        // unset. readyToComplete sends the single-sensitivity command only when the key is not
        // high-G.
        mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(strSensitivity);//是否是高G设置
        if (mHighG) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(strSensitivity);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(strSensitivity);
        }

        mLedLight = LevelTable.getInstance().getLevel(strBrightness);
        mLedMode = PatternCodes.getInstance().getCode(strBlinking);
        mLedFreq = PatternCodes.getInstance().getInterval(strBlinking);
        mMp3Num = ToneCodes.getInstance().getCode(strSound);
        // Both table lookups unbox an Integer, so a balanceLevel key missing from either table
        // throws a NullPointerException here.
        mBalanceAngle = BalanceAngleTable.getInstance().angles.get(strBalanceLevelKey);
        mBalanceAngleTime = BalanceAngleTable.getInstance().angleTimes.get(strBalanceLevelKey);

        String strProximitySwitch = mGameModel.proximity;
        // A normal-level proximity value selects window mode "10" and uses the parsed level as
        // laser distance. Anything else selects "20" and leaves mLaserDistance at its default of
        // 0, which setInteractionLaser still sends.
        if (AppHelper.isNormalLevel(strProximitySwitch)) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(strProximitySwitch);
        } else {
            mWindowMode = "20";
        }
    }

    private void initGameGroup() {
        // Reuses the group objects held by mGame and resets every per-run field. A replayed game
        // therefore starts with zero counts, full remaining goals, no current device, no pending
        // countdown and a hidden chart.
        mGameGroups = (ArrayList<BodyControlGameGroup>) mGame.getGameGroups();
        for (BodyControlGameGroup gameGroup : mGameGroups) {
            gameGroup.started = false;
            gameGroup.sendEventTS = 0;
            gameGroup.tapsCount = 0;
            gameGroup.remainTapsCount = mTaps;
            gameGroup.startTime = 0;
            gameGroup.currentSubRoxs = null;
            gameGroup.isForcedEndRound = false;
            gameGroup.oneTimeEndRound = false;
            gameGroup.countdownBeganRound = false;
            gameGroup.countdownRestIn = false;
            gameGroup.dropCount = 0;
            gameGroup.remainDropCount = mDrops;
            gameGroup.isShowChart = false;
            // Removes this group's own devices from its offline list, so a device that was offline
            // in a previous run counts as online until a new disconnect arrives.
            gameGroup.disconnectedSubRoxsList.removeAll(gameGroup.subRoxsList);
            gameGroup.resetBySensor();
        }
    }

    // Adapter
    public final class GameBodyControlAdapter
            extends RecyclerView.Adapter<GameBodyControlActivity.GameBodyControlAdapter.GroupViewHolder> {

        public final GameBodyControlActivity activity = GameBodyControlActivity.this;
        public final List<BodyControlGameGroup> groups;

        /**
         * Keeps the activity's own list rather than building one, so flag and counter changes made
         * by the activity's handlers appear on the next bind.
         */
        public GameBodyControlAdapter(ArrayList<BodyControlGameGroup> groups) {
            this.groups = groups;
        }

        /**
         * Every row uses the same layout, chosen by getItemLayout from the group count at creation
         * time; viewType is not used.
         */
        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int itemLayout = getItemLayout();
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            return new GameBodyControlActivity.GameBodyControlAdapter.GroupViewHolder(view);
        }

        /**
         * @param holder   The ViewHolder which should be updated to represent the
         *                 contents of the item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            // Records this holder for the position so doBindViewHolder can rebind it later. Each
            // bind, including those rebinds, also posts an OnItemChange for the group on the
            // default EventBus.
            mViewHolderMap.put(position, holder);

            BodyControlGameGroup gameGroup = groups.get(position);

            EventBus.getDefault().post(new OnItemChange<>(gameGroup));

            TextView tvGoal = holder.tvGoal;
            String roundsGoal = getString(R.string.ROUNDS).toUpperCase() + " " + gameGroup.rounds.size();
            holder.roundsText.setText(roundsGoal);
            if (tvGoal != null) {
                if ("taps".equals(mType)) {
                    tvGoal.setText(mTaps + " " + getString(R.string.TAPS).toUpperCase());
                } else if ("drops".equals(mType)) {
                    tvGoal.setText(mDrops + " " + getString(R.string.DROPS).toUpperCase());
                } else { //"time".equals(mode)
                    tvGoal.setText(TimeFormats.formatMinutesSeconds(mGameModel.mins) + " " + getString(R.string.TIME).toUpperCase());
                }
            }

            // 处理主计时器（已开始游戏 or ” Rest in“）
            MyScatterChart scatterChart = holder.scatterChart;
            ConstraintLayout activeLayout = holder.activeLayout;
            CountdownView countdownTimer = holder.countdownTimer;
            CountdownView restTimer = holder.restTimer;

            // 有几种具体情况
            if (gameGroup.started) {
                // 1. 游戏已开始
                activeLayout.setVisibility(View.VISIBLE);
                restTimer.setVisibility(View.GONE);

                // 当游戏时间选择的是正计时,需要创建正计时计时器
                int time = getTime();
                // A non-time goal, or a time goal with mins 0 (getTime gives 0xFFFF), runs a
                // count-up timer. A real time limit runs a countdown whose finish ends the round
                // with roundByTimeLimit true. The running checks keep repeated binds from
                // restarting a timer that is already going.
                if (!mType.equals("time") || (time == 0xFFFF)) {
                    if (!countdownTimer.running) {
                        countdownTimer.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                        countdownTimer.start(-1, time);
                        mTimerMap.put(gameGroup, countdownTimer);
                    }
                } else {
                    if (!countdownTimer.running) {
                        countdownTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        countdownTimer.setOnTimerFinish(new CountDownRunnable(gameGroup, position));
                        countdownTimer.start(-1, time);
                        mTimerMap.put(gameGroup, countdownTimer);
                    }
                }
            } else {
                // 2. 游戏未开始

                // 每次停止时调用
                if (gameGroup.rounds.size() > 0 && scatterChart != null) {
                    // A stopped group that already has rounds gets its left axis reset to start at
                    // 0 with an automatic maximum. This undoes the axis changes refreshChart made
                    // during play.
                    AxisBase leftAxis = scatterChart.getAxisLeft();
                    leftAxis.setAxisMinimum(0f);
                    leftAxis.resetAxisMaximum();
                }

                // During a rest countdown the active block stays visible. Otherwise a waiting
                // label replaces it, worded by start condition, and it is blank for "From app" and
                // countdown conditions.
                if (gameGroup.countdownRestIn) {
                    // 2.1 休息倒计时期间
                    activeLayout.setVisibility(View.VISIBLE);
                    restTimer.setVisibility(View.GONE);
                } else {
                    // 隐藏主计时器，显示前缀文本（ Rest in ）
                    activeLayout.setVisibility(View.INVISIBLE);
                    restTimer.setVisibility(View.VISIBLE);

                    // 设置前缀文本
                    switch (mStartCondition) {
                        case "By flip":
                            restTimer.setText(R.string.GAME_START_AFTER_FLIPPING_RESTIN);
                            break;
                        case "By tap":
                            restTimer.setText(R.string.GAME_START_AFTER_TAP_RESTIN);
                            break;
                        case "By toss":
                            restTimer.setText(R.string.GAME_START_AFTER_TOSS_RESTIN);
                            break;
                        default:
                            restTimer.setText("");
                            break;
                    }
                }
            }

            // 处理统计信息（Rounds is empty? Start Game : statistics...）
            if (!CollectionUtils.isEmpty(gameGroup.rounds)) {
                // Statistics appear only once a round exists. Taps and drops come from the group's
                // running counters and misses from getMisses, while the average reaction time and
                // the chart use the last round only.
                SpannableStringBuilder strBuilder;

                strBuilder = SequenceViewHelper.buildSpannedLabel(R.string.TAPS, GameBodyControlActivity.this, String.valueOf(gameGroup.tapsCount));
                holder.tapsText.setText(strBuilder);

                strBuilder = SequenceViewHelper.buildSpannedLabel(R.string.MISSES, GameBodyControlActivity.this, String.valueOf(gameGroup.getMisses()));
                holder.missesText.setText(strBuilder);

                strBuilder = SequenceViewHelper.buildSpannedLabel(R.string.DROPS, GameBodyControlActivity.this, String.valueOf(gameGroup.dropCount));
                holder.dropsText.setText(strBuilder);

                BodyControlRound lastRound = gameGroup.getLastRound();
                String formatLapTime = TimeFormats.formatLapTime(lastRound.getAvgReactionTime());
                strBuilder = SequenceViewHelper.buildSpannedLabel(R.string.AVERAGE_REACTION_TIME, GameBodyControlActivity.this, formatLapTime);
                holder.avgReactionText.setText(strBuilder);

                refreshChart(scatterChart, lastRound.getReactionTime());
            }

            // 特殊Header处理（Group Logo、Group Title）
            ImageView groupLogo = holder.groupIcon;
            TextView groupTitle = holder.groupNameText;
            // Both views exist only in layouts that carry a group header. groupId 0 is titled
            // SINGLE; any other id goes into the GROUP_N format, e.g. 2 gives the group 2 title.
            if (groupLogo != null && groupTitle != null) {
                groupLogo.setImageResource(ImageResolver.getGroupIcon(gameGroup.groupId));

                int groupId = gameGroup.groupId;
                if (groupId == 0) {
                    groupTitle.setText(getString(R.string.SINGLE));
                } else {
                    groupTitle.setText(getString(R.string.GROUP_N, groupId));
                }
            }

            // 图表显示/隐藏按钮
            ImageView iv_chart_button = holder.chartToggle;
            // Each click flips isShowChart and rebinds every row, which swaps the button image and
            // shows or hides the chart. The chart is used here without a null check, so a layout
            // with the toggle must also contain the chart.
            if (iv_chart_button != null) {
                if (gameGroup.isShowChart) {
                    iv_chart_button.setImageResource(R.mipmap.chart_hide_button);
                    scatterChart.setVisibility(View.VISIBLE);
                } else {
                    iv_chart_button.setImageResource(R.mipmap.chart_show_button);
                    scatterChart.setVisibility(View.GONE);
                }
                iv_chart_button.setOnClickListener(new ChartShowListener(gameGroup));
            }

            // 处理开始计时器
            if (gameGroup.countdownBeganRound) {
                // The pre-start countdown reuses restTimer for mCountdownValue seconds. Each tick
                // goes to setReadyTime and the finish may start the group. Because the same view
                // also runs the rest countdown, the running check lets whichever timer started
                // first keep going.
                activeLayout.setVisibility(View.INVISIBLE);
                restTimer.setVisibility(View.VISIBLE);

                if (!restTimer.running) {
                    restTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    restTimer.setPrefixText(getString(R.string.COUNTDOWN_STARTING) + "  ");
                    restTimer.setFormat(false);
                    restTimer.setOnTimerTick(new CountdownBeganTickRunnable(position));
                    restTimer.setOnTimerFinish(new CountdownBeganFinishRunnable(restTimer, gameGroup, position));
                    restTimer.start(-1, mCountdownValue);
                    mTimerMap.put(gameGroup, restTimer);
                }
            }

            // 处理休息布局（休息倒计时、休息进度）
            ConstraintLayout restLayout = holder.restLayout;
            // 判断是否进入下一轮（有新轮次时，才显示休息布局）
            if (gameGroup.haveNextRound(mRoundsSet, true)) {
                // The rest block appears only when haveNextRound reports another round for
                // mRoundsSet. Until endRound sets countdownRestIn it is dimmed to half opacity
                // with zero progress. After that the rest timer runs for mRestTime and its finish
                // starts the next round.
                restLayout.setVisibility(View.VISIBLE);

                boolean countdownRestIn = gameGroup.countdownRestIn;
                ProgressBar progressBar = holder.restProgress;
                TextView tvGoal1 = holder.restText;

                if (countdownRestIn) {
                    // 是否已进入休息倒计时阶段
                    restLayout.setAlpha(1f);

                    if (!restTimer.running) {
                        // The bar's maximum equals the rest length, so a tick value maps straight
                        // onto it. With mRestTime 30, a tick of 15 fills half the bar.
                        progressBar.setMax(mRestTime);

                        // 创建并启动休息倒计时器
                        restTimer.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        restTimer.setFormat(false);
                        restTimer.setOnTimerTick(new RestRunnable(progressBar, tvGoal1));
                        restTimer.setOnTimerFinish(new RestFinishRunnable(gameGroup, position));
                        restTimer.start(-1, mRestTime);
                        mTimerMap.put(gameGroup, restTimer);
                    }
                } else {
                    restLayout.setAlpha(0.5f);
                    progressBar.setProgress(0);
                    tvGoal1.setText(SequenceViewHelper.formatInches(0));
                }
            } else {
                // 隐藏休息布局
                restLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives 0 rows instead of throwing.
            return groups == null ? 0 : groups.size();
        }

        // ViewHolder
        public final class GroupViewHolder extends RecyclerView.ViewHolder {

            public final TextView groupNameText;//组名
            public final ImageView chartToggle;//折线图的显示与隐藏
            public final ImageView groupIcon;//组别图标
            public final ConstraintLayout restLayout;//休息布局
            public final ProgressBar restProgress;//休息栏
            public final TextView restText;//休息时间文本
            public final TextView tvGoal;
            public final TextView roundsText;
            public final TextView tapsText;
            public final TextView missesText;
            public final TextView dropsText;
            public final TextView avgReactionText;
            public final ConstraintLayout activeLayout;
            public final MyScatterChart scatterChart;
            public final CountdownView countdownTimer;
            public final CountdownView restTimer;

            /**
             * Looks up all row views once; ids not present in the inflated layout leave their
             * fields null. A chart, when present, is styled and given an empty ScatterData here,
             * so refreshChart always has a data object to add series to.
             */
            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                tvGoal = itemView.findViewById(R.id.tv_goal_value);
                countdownTimer = itemView.findViewById(R.id.countdown_timer);
                scatterChart = itemView.findViewById(R.id.scatter_chart);
                activeLayout = itemView.findViewById(R.id.cons_active);
                tapsText = itemView.findViewById(R.id.tv_taps);
                missesText = itemView.findViewById(R.id.tv_misses);
                dropsText = itemView.findViewById(R.id.tv_drops);
                avgReactionText = itemView.findViewById(R.id.tv_avg_reaction);
                restTimer = itemView.findViewById(R.id.rest_timer);
                roundsText = itemView.findViewById(R.id.tv_rounds);
                groupNameText = itemView.findViewById(R.id.tv_group_name);
                chartToggle = itemView.findViewById(R.id.iv_chart_button);
                groupIcon = itemView.findViewById(R.id.iv_group_icon);
                restLayout = itemView.findViewById(R.id.cons_rest);
                restProgress = itemView.findViewById(R.id.rest_progress);
                restText = itemView.findViewById(R.id.tv_rest_time);
                if (scatterChart != null) {
                    initChart(scatterChart);
                }
            }
        }

        /**
         * Runs when a rest countdown ends and hands the group to startRoundByStartCondition, which
         * arms the start sensor or starts the round.
         */
        private final class RestFinishRunnable implements CountdownView.OnTimerFinishListener {
            private final BodyControlGameGroup gameGroup;
            private final int position;

            public RestFinishRunnable(BodyControlGameGroup gameGroup, int position) {
                this.gameGroup = gameGroup;
                this.position = position;
            }

            @Override
            public void onFinish() {
                startRoundByStartCondition(gameGroup, position);
            }
        }

        /**
         * On each tick of the rest timer, sets the progress bar and the time label from the same
         * tick value.
         */
        private final class RestRunnable implements CountdownView.OnTimerTickListener {
            private final ProgressBar progressBar;
            private final TextView tvTime;

            public RestRunnable(ProgressBar progressBar, TextView textView) {
                this.progressBar = progressBar;
                this.tvTime = textView;
            }

            @Override
            public void onTick(int time) {
                progressBar.setProgress(time);
                tvTime.setText(SequenceViewHelper.formatInches(Integer.valueOf(time)));
            }
        }

        /**
         * Forwards each pre-start tick to setReadyTime with this row's position, which selects the
         * group whose devices flash.
         */
        private final class CountdownBeganTickRunnable implements CountdownView.OnTimerTickListener {
            private final int position;

            public CountdownBeganTickRunnable(int position) {
                this.position = position;
            }

            @Override
            public void onTick(int time) {
                setReadyTime(time, position);
            }
        }

        /**
         * Stops the countdown timer and restores the quit button. It starts the group only for
         * "From app" or a countdown start condition; for tap, toss or flip conditions the finish
         * does nothing more.
         */
        private final class CountdownBeganFinishRunnable implements CountdownView.OnTimerFinishListener {
            private final CountdownView restTimer;
            private final BodyControlGameGroup gameGroup;
            private final int position;

            public CountdownBeganFinishRunnable(CountdownView restTimer, BodyControlGameGroup gameGroup, int position) {
                this.restTimer = restTimer;
                this.gameGroup = gameGroup;
                this.position = position;
            }

            @Override
            public void onFinish() {
                restTimer.stop();
                hideReadyTime();

                if ("From app".equals(mStartCondition)) {
                    startAction(gameGroup, position);
                    return;
                }

                if (RoxsUtils.isCountdownOption(mStartCondition)) {
                    startAction(gameGroup, position);
                }
            }
        }

        /**
         * Fires when a time-limited round's countdown reaches zero. It ends the round with
         * roundByTimeLimit true, so endRound records the full limit as the round's total time.
         */
        private final class CountDownRunnable implements CountdownView.OnTimerFinishListener {
            private final BodyControlGameGroup gameGroup;
            private final int position;

            public CountDownRunnable(BodyControlGameGroup gameGroup, int position) {
                this.gameGroup = gameGroup;
                this.position = position;
            }

            @Override
            public void onFinish() {
                endRound(gameGroup, true);
            }
        }

        /**
         * Flips the chart flag for this group only; notifyDataSetChanged then rebinds every row.
         */
        private final class ChartShowListener implements View.OnClickListener {
            private final BodyControlGameGroup gameGroup;

            public ChartShowListener(BodyControlGameGroup gameGroup) {
                this.gameGroup = gameGroup;
            }
            @Override
            public void onClick(View v) {
                gameGroup.isShowChart = !gameGroup.isShowChart;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Calls onBindViewHolder directly for every recorded position and holder, refreshing labels
     * and starting any timers whose flags were set since the last bind.
     */
    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();
        for (Map.Entry<Integer, GameBodyControlAdapter.GroupViewHolder> entry : mViewHolderMap.entrySet()) {
            mAdapter.onBindViewHolder(entry.getValue(), entry.getKey());
        }
    }

    /**
     * When the preset is not high-G, sends the single tap sensitivity first. It then lights every
     * device's idle pattern before start() arms the first round. The base implementation is not
     * called here.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void readyToComplete() {
        if (!mHighG) { // 传单灵敏度为NRF设置
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }

        writeLedMp3L1();
        start();
    }

    /**
     * Ends running rounds, stops timers and clears pending Handler work before leaving.
     */
    @Override
    public void goHomePage() {
        stopGameBefore();
        super.goHomePage();
    }

    /**
     * In a session the results screen opens without animation, and this activity finishes later on
     * a post with no transition. Otherwise it finishes right after launching.
     */
    @Override
    public void nextPage() {
        Intent intent;
        intent = new Intent(GameBodyControlActivity.this, GameBodyControlSettlementActivity.class);

        if (App.instance.sessionFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            post(this::finishWithoutTransition);
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Stops every registered timer, skipping null entries; the map keeps its entries.
     */
    private void stopAllTimer() {
        for (Map.Entry<BodyControlGameGroup, CountdownView> entry : mTimerMap.entrySet()) {
            CountdownView timer = entry.getValue();
            if (timer != null) {
                timer.stop();
            }
        }
    }

    private void stopTimer(BodyControlGameGroup gameGroup) {
        CountdownView timer = mTimerMap.get(gameGroup);
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Dispatches on the start condition. "From app" starts all groups together. A countdown
     * condition does the same inside a session; otherwise it flags every group for a pre-start
     * countdown of the parsed seconds. Any other condition arms each group's first tap device with
     * code "01" for tap, "03" for toss or "05" for flip.
     */
    private void start() {
        if (doCountdownStart()) {
            mCountdownValue = 3;
            for (BodyControlGameGroup gameGroup : mGameGroups) {
                gameGroup.countdownBeganRound = true;
            }
            mAdapter.notifyDataSetChanged();
            notifyDataChanged();
        } else if ("From app".equals(mStartCondition)) {
            startAction();
        } else if (RoxsUtils.isCountdownOption(mStartCondition)) {
            if (isSessionStart) {
                startAction();
            } else {
                mCountdownValue = RoxsUtils.parseCountdownSeconds(mStartCondition);
                for (BodyControlGameGroup gameGroup : mGameGroups) {
                    gameGroup.countdownBeganRound = true;
                }
                mAdapter.notifyDataSetChanged();
                notifyDataChanged();
            }
        } else {
            for (BodyControlGameGroup gameGroup : mGameGroups) {
                List<SubRoxs> balanceRoxsList = gameGroup.balanceRoxsList;
                List<SubRoxs> tapRoxsList = gameGroup.tapRoxsList;
                String opt = mStartCondition;
                SubRoxs currentSubRoxs;
                // A group with no tap devices falls back to its first balance device; if it has
                // neither, the get throws IndexOutOfBoundsException.
                if (!CollectionUtils.isEmpty(tapRoxsList)) {
                    currentSubRoxs = tapRoxsList.get(0);
                    gameGroup.currentSubRoxs = currentSubRoxs;
                } else {
                    currentSubRoxs = balanceRoxsList.get(0);
                    gameGroup.currentSubRoxs = currentSubRoxs;
                }
                switch (opt) {
                    case "By tap":
                        writeEventByStartCondition(gameGroup, currentSubRoxs, "01");
                        break;
                    case "By toss":
                        writeEventByStartCondition(gameGroup, currentSubRoxs, "03");
                        break;
                    case "By flip":
                        writeEventByStartCondition(gameGroup, currentSubRoxs, "05");
                        break;
                }
            }
        }
        safeQuit = true;
    }

    public static void onWriteEventAck(int result) {
    }

    /**
     * Sends a LedFullPacket to the device's host address, with the light time in lightLevel and
     * the given LED behaviour. sendCmd passes the timeout in tenths (2.5 s gives 25), while the
     * start-condition path passes 65535.
     */
    private void setInteractionTap(SubRoxs subRoxs, int time, String ledBehavior) {
        BleCommandSender bleCommandSender = mWriter;
        String macAddress = subRoxs.hostMac;
        int subnetMask = subRoxs.index;
        ChannelData subnetControl = new ChannelData(subnetMask, "0a");
        LedFullPacket packet = new LedFullPacket();
        packet.prefix = "01";
        packet.model = "0000";
        packet.serial = "0000";
        packet.code = "0000";
        packet.lightLevel = time; // light_level
        packet.lightStart = 1;     // light_start
        packet.ledBehavior = ledBehavior; // led_behavior
        packet.mp3Behavior = "FF"; // mp3_behavior
        packet.level = "FF";
        packet.time = "FF";
        packet.lightStartAlt = 0;
        packet.lightEndAlt = 0;
        packet.subnetControl = subnetControl;
        bleCommandSender.sendPacket(macAddress, packet, c -> onSetInteractionTapAck(c));
    }

    public static void onSetInteractionTapAck(int result) {
    }

    /**
     * Sends the same time and behaviour as a laser config through mNRF24Writer, adding the
     * preset's window mode and laser distance. It is used for devices whose getInteraction value
     * is 1.
     */
    private void setInteractionLaser(SubRoxs subRoxs, int time, String proLedBehavior) {
        RoxsCommander mNRF24Writer = this.mNRF24Writer;
        LedConfig.LedConfigBuilder b = new LedConfig.LedConfigBuilder();
        b.mode = mWindowMode;
        b.brightness = mLaserDistance;
        b.setDuration(time);
        b.flash = proLedBehavior;
        mNRF24Writer.sendSubLaserConfig(subRoxs, new LedConfig(b));
    }

    /**
     * Records the device as the group's start sensor, then arms it. Code "01" goes through the tap
     * or laser interaction path; any other code sends a LedFullPacket whose prefix is the code
     * itself. The green-bright command follows in every case.
     */
    private void writeEventByStartCondition(BodyControlGameGroup gameGroup, SubRoxs subRoxs, String opt) {
        gameGroup.setBySensor(subRoxs);

        if ("01".equals(opt)) {
            int interaction = gameGroup.getInteraction(subRoxs);
            if (interaction != 1) {
                setInteractionTap(subRoxs, 65535, "01");
            } else {
                setInteractionLaser(subRoxs, 65535, "01");
            }
        } else {
            BleCommandSender bleCommandSender = mWriter;
            String macAddress = subRoxs.hostMac;
            int subnetMask = subRoxs.index;
            ChannelData subnetControl = new ChannelData(subnetMask, "0a");
            LedFullPacket packet = new LedFullPacket();
            packet.prefix = opt;
            packet.model = "0000";    // 待定
            packet.serial = "0000";   // 待定
            packet.code = "0000";     // 待定
            packet.lightLevel = 65535; // 待定 light_level
            packet.lightStart = 1;     // light_start
            packet.ledBehavior = "01";               // led_behavior
            packet.mp3Behavior = "FF";               // mp3_behavior
            packet.level = "FF";      // 待定
            packet.time = "FF";       // 待定
            packet.lightStartAlt = 0;
            packet.lightEndAlt = 0;
            packet.subnetControl = subnetControl;
            bleCommandSender.sendPacket(macAddress, packet, c -> onWriteEventAck(c));
        }
        mNRF24Writer.setSubGreenBright(subRoxs);
    }

    /**
     * Before the first start, sends each balance device a red light with a volume payload and each
     * tap device a green light with a sound packet built field by field. Each light and its sound
     * go out as a single write.
     */
    private void writeLedMp3L1() {
        for (BodyControlGameGroup gameGroup : mGameGroups) {
            for (SubRoxs balanceRoxs : gameGroup.balanceRoxsList) {
                BleCommandSender bleCommandSender = mWriter;
                String macAddress = balanceRoxs.hostMac;
                int subnetMask = balanceRoxs.index;
                ChannelData subnetControl = new ChannelData(subnetMask, "80");

                LedPacket packet = new LedPacket();
                packet.mode = "06";
                packet.rgb = "FF0000";
                packet.freq = 10;
                packet.lightLevel = 100;
                packet.lightStart = 20;
                packet.lightEnd = 100;
                packet.time = 20;
                packet.ledBehavior = "FF";
                packet.mp3Behavior = "FF";
                packet.level = "01";
                packet.subnetControl = subnetControl;

                VolumePacket packetMp3 = new VolumePacket(5, "01");

                // 灯光包后13字节起拼接4字节音效包
                byte[] data = packet.getPayload();
                // arraycopy throws IndexOutOfBoundsException unless the light payload holds at
                // least 17 bytes, since 4 bytes are written starting at offset 13.
                System.arraycopy(packetMp3.getPayload(), 0, data, 13, 4);
                bleCommandSender.gattClient.write(macAddress, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC, data,
                        c -> onWriteLedMp3AckA(c));
            }

            for (SubRoxs tapRoxs : gameGroup.tapRoxsList) {
                BleCommandSender bleCommandSender = mWriter;
                String macAddress = tapRoxs.hostMac;
                int subnetMask = tapRoxs.index;
                ChannelData subnetControl = new ChannelData(subnetMask, "80");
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
                packet.level = "01";
                packet.subnetControl = subnetControl;

                VolumePacket packetMp3 = new VolumePacket();
                packetMp3.typePrefix = "02";
                packetMp3.hash = new ChannelData(0);
                packetMp3.channel = 254;
                packetMp3.mode = "01";

                byte[] data = packet.getPayload();
                System.arraycopy(packetMp3.getPayload(), 0, data, 13, 4);
                bleCommandSender.gattClient.write(macAddress, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC, data,
                        c -> onWriteLedMp3AckB(c));
            }
        }
    }


    /**
     * Marks the device offline only in groups that own it. If it was the lit device of a running
     * group, nextTap picks a new light at once from the devices still online.
     */
    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.info("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        for (BodyControlGameGroup gameGroup : mGameGroups) {
            if (gameGroup.subRoxsList.contains(disconnectedSubRoxs)) {
                gameGroup.disconnectedSubRoxsList.add(disconnectedSubRoxs);
            }

            if (disconnectedSubRoxs.equals(gameGroup.currentSubRoxs) && gameGroup.started) {
                nextTap(gameGroup);
            }
        }
    }

    /**
     * Clears the device from every group's offline list. A balance device rejoining a running
     * group is re-armed through nextBalance.
     */
    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.info("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        for (BodyControlGameGroup gameGroup : mGameGroups) {
            gameGroup.disconnectedSubRoxsList.remove(connectedSubRoxs);

            if (!gameGroup.balanceRoxsList.contains(connectedSubRoxs)) {
                continue;
            }

            if (gameGroup.started) {
                nextBalance(connectedSubRoxs);
            }
        }
    }

    /**
     * Tap notifications and window-range detections both pass through onTapAfter after the base
     * handling, so a laser window hit counts the same as a tap.
     */
    @Override
    public void onTapNotify(String macAddress, int subnetMask) {
        super.onTapNotify(macAddress, subnetMask);
        onTapAfter(macAddress, subnetMask);
    }

    @Override
    public void onWindowRangeDetected(String macAddress, int subnetMask) {
        super.onWindowRangeDetected(macAddress, subnetMask);
        onTapAfter(macAddress, subnetMask);
    }

    /**
     * Searches groups in order, and the first device matching both host address and index decides.
     * A balance device starts its group after 2 s if the group is still stopped. A tap device
     * counts as a hit in a running group only when it is the lit device and a tap is awaited. In a
     * stopped group, the start sensor logic decides.
     */
    private void onTapAfter(String macAddress, int subnetMask) {
        for (int i = 0; i < mGameGroups.size(); i++) {
            BodyControlGameGroup gameGroup = mGameGroups.get(i);

            for (SubRoxs balanceSubRoxs : gameGroup.balanceRoxsList) {
                if (balanceSubRoxs.hostMac.equals(macAddress) && balanceSubRoxs.index == subnetMask) {
                    // 平衡轮开始等待2秒
                    int finalI = i;
                    mHandler.postDelayed(() -> {
                        if (!gameGroup.started) {
                            startAction(gameGroup, finalI);
                        }
                    }, 2000L);
                    return;
                }
            }

            for (SubRoxs tapSubRoxs : gameGroup.tapRoxsList) {
                if (tapSubRoxs.hostMac.equals(macAddress) && tapSubRoxs.index == subnetMask) {
                    if (gameGroup.started) {
                        // isWaitTap is cleared first, so a second event for the same light, or the
                        // pending TapTimeoutRunnable, cannot count this light again.
                        if (gameGroup.currentSubRoxs.equals(tapSubRoxs) && gameGroup.isWaitTap) {
                            gameGroup.isWaitTap = false;
                            long recordNow = System.currentTimeMillis();
                            long reactionTime = recordNow - gameGroup.sendEventTS;
                            long limitTime = (long) (gameGroup.lastTimeout * 1000);
                            // Clamps a late tap to just under the limit. With lastTimeout 1.5 the
                            // limit is 1500 ms, so a tap after 1800 ms is saved at sendEventTS +
                            // 1499 with a reaction time of 1499.
                            if (reactionTime > limitTime) {
                                recordNow = gameGroup.sendEventTS + limitTime - 1;
                                reactionTime = recordNow - gameGroup.sendEventTS;
                            }

                            // 存库
                            new GameEvent(2, tapSubRoxs.mac).updateTsAndSave(recordNow);

                            BodyControlReactionTime reactionTimeItem = new BodyControlReactionTime(1, reactionTime);
                            gameGroup.addReactionTime(reactionTimeItem);

                            // 更新拍击次数并刷新
                            gameGroup.tapsCount++;
                            gameGroup.remainTapsCount--;
                            mAdapter.notifyItemChanged(i);
                            notifyDataChanged();

                            // With a tap goal, the tap that brings the remaining count to zero
                            // ends the round. Otherwise the next light follows after 1000 × (delay
                            // − 0.1) ms.
                            if (mType.equals("taps") && gameGroup.remainTapsCount == 0) {
                                endRound(gameGroup, false);
                                return;
                            }

                            // 延时亮下一个灯
                            mHandler.postDelayed(new DelayedNextTapRunnable(gameGroup),
                                    (long) (1000 * (getDelay() - 0.1)));
                        }
                    } else {
                        // A result of 0 resets the start sensor, turns off the device and starts
                        // the group. A result of 1 re-arms the first tap device, or the first
                        // balance device, with the tap code. Any other value leaves the group
                        // waiting.
                        int retCode = gameGroup.handleBySensor(mStartCondition, tapSubRoxs);
                        if (retCode == 0) {
                            Logger3.info("拍开始");
                            gameGroup.resetBySensor();
                            closeRoxLedMp3(tapSubRoxs);
                            startAction(gameGroup, i);
                        } else if (retCode == 1) {
                            Logger3.info("拍开始 - 补发拍击事件");
                            if (!CollectionUtils.isEmpty(gameGroup.tapRoxsList)) {
                                writeEventByStartCondition(gameGroup, gameGroup.tapRoxsList.get(0), "01");
                            } else if (!CollectionUtils.isEmpty(gameGroup.balanceRoxsList)) {
                                writeEventByStartCondition(gameGroup, gameGroup.balanceRoxsList.get(0), "01");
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
     * Starts one group's round. The game-start event is saved once per run through isGameStarted.
     * It then stops the group's old timer, zeroes the counters, restores the goals, appends a
     * round, saves event 111 with the group id, rebinds the row, lights a tap device and re-arms
     * every balance device.
     */
    void startAction(BodyControlGameGroup gameGroup, int position) {
        if (!isGameStarted) {
            new GameEvent(100).save();
            isGameStarted = true;
        }

        stopTimer(gameGroup); // 每轮开始前, 停止计时器
        gameGroup.tapsCount = 0;

        gameGroup.dropCount = 0;
        gameGroup.started = true;
        gameGroup.startTime = System.currentTimeMillis();
        gameGroup.countdownBeganRound = false;
        gameGroup.countdownRestIn = false;
        gameGroup.remainTapsCount = mTaps;
        gameGroup.remainDropCount = mDrops;
        // The new round becomes getLastRound, which collects this round's reaction times and feeds
        // the row's average and chart.
        gameGroup.addBodyControlRound(new BodyControlRound());

        new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();

        mAdapter.notifyItemChanged(position); // 刷新item并更新时间
        notifyDataChanged();

        nextTap(gameGroup);

        List<SubRoxs> subRoxsList = gameGroup.balanceRoxsList;
        for (SubRoxs subRoxs : subRoxsList) {
            nextBalance(subRoxs);
        }

        _RefreshViewHolder();
    }

    /**
     * Called when a rest countdown ends. Makes the group's first tap device, or its first balance
     * device when there are none, the current device and arms it by start condition. "From app"
     * starts the round at once, a countdown condition sets countdownBeganRound for the next bind,
     * and an unknown condition throws RuntimeException.
     */
    void startRoundByStartCondition(BodyControlGameGroup gameGroup, int position) {
        List<SubRoxs> tapRoxsList = gameGroup.tapRoxsList;

        SubRoxs subRoxs;
        if (!CollectionUtils.isEmpty(tapRoxsList)) {
            subRoxs = tapRoxsList.get(0);
        } else {
            subRoxs = gameGroup.balanceRoxsList.get(0);
        }

        gameGroup.currentSubRoxs = subRoxs;
        gameGroup.countdownRestIn = false;

        // 倒计时
        if (doCountdownStart()) {
            gameGroup.countdownBeganRound = true;
            return;
        }

        // 按开始条件开始本轮
        switch (mStartCondition) {
            case "By tap":
                writeEventByStartCondition(gameGroup, subRoxs, "01");
                break;
            case "By toss":
                writeEventByStartCondition(gameGroup, subRoxs, "03");
                break;
            case "By flip":
                writeEventByStartCondition(gameGroup, subRoxs, "05");
                break;
            case "From app":
                startAction(gameGroup, position);
                break;
            default: {
                if (!RoxsUtils.isCountdownOption(mStartCondition)) {
                    throw new RuntimeException("未知StartCondition");
                }

                gameGroup.countdownBeganRound = true;
            }
        }
    }

    private boolean doCountdownStart() {
        return false;
    }

    public static void onSendCmdAck9(int result) {
    }

    private static void onNextBalanceAck5(int result) {
    }


    /**
     * Counts a drop for the running group that owns the reporting balance device. It saves event
     * 4, adds a zero-time reaction entry and rebinds the row. It then ends the round if a drop
     * goal reaches zero, or re-arms the device after 2 s. A report while the group is stopped is
     * only logged.
     */
    @Override
    public void onBalanceErrorNotify(String macAddress, int subnetMask) {
        super.onBalanceErrorNotify(macAddress, subnetMask);

        for (int i = 0; i < mGameGroups.size(); i++) {
            BodyControlGameGroup gameGroup = mGameGroups.get(i);
            List<SubRoxs> subRoxsList = gameGroup.balanceRoxsList;

            for (SubRoxs subRoxs : subRoxsList) {
                if (subRoxs.hostMac.equals(macAddress) && subRoxs.index == subnetMask) {
                    if (!gameGroup.started) {
                        Logger3.info("onBalanceErrorNotify(游戏未开始)");
                        return;
                    }

                    // 存库
                    new GameEvent(4, subRoxs.mac).save();

                    // 更新掉落次数
                    gameGroup.dropCount++;
                    gameGroup.remainDropCount--;

                    gameGroup.addReactionTime(new BodyControlReactionTime(3, 0));

                    mAdapter.notifyItemChanged(i); // 刷新item并更新时间
                    notifyDataChanged();

                    if (mType.equals("drops") && gameGroup.remainDropCount == 0) {
                        endRound(gameGroup, false);
                        return;
                    }

                    mHandler.postDelayed(() -> onBalanceErrorDeferred(gameGroup, subRoxs), 2000L);
                    return;
                }
            }
        }
    }

    public static void onNextBalanceAck4(int result) {
    }

    /**
     * Starts the first group whose tap devices include the reporting host address and index.
     */
    @Override
    public void onThrowNotify(String macAddress, int subnetMask) {
        super.onThrowNotify(macAddress, subnetMask);

        for (int i = 0; i < mGameGroups.size(); i++) {
            BodyControlGameGroup gameGroup = mGameGroups.get(i);
            List<SubRoxs> tapRoxsList = gameGroup.tapRoxsList;
            for (SubRoxs subRoxs : tapRoxsList) {
                if (subRoxs.hostMac.equals(macAddress) && subRoxs.index == subnetMask) {
                    // 游戏开始
                    startAction(gameGroup, i);
                    return;
                }
            }
        }
    }

    /**
     * Same matching as onThrowNotify: the first group owning the reporting tap device is started.
     */
    @Override
    public void onRollDownNotify(String macAddress, int subnetMask) {
        super.onRollDownNotify(macAddress, subnetMask);

        for (int i = 0; i < mGameGroups.size(); i++) {
            BodyControlGameGroup gameGroup = mGameGroups.get(i);

            List<SubRoxs> tapRoxsList = gameGroup.tapRoxsList;
            for (SubRoxs subRoxs : tapRoxsList) {

                if (subRoxs.hostMac.equals(macAddress) && subRoxs.index == subnetMask) {
                    startAction(gameGroup, i);
                    return;
                }
            }
        }
    }

    /**
     * Ends every running group as a forced end before stopping timers and clearing the Handler, so
     * endRound still saves each open round's result event.
     */
    @Override
    public void stopGameBefore() {
        for (BodyControlGameGroup gameGroup : mGameGroups) {
            if (gameGroup.started) {
                gameGroup.isForcedEndRound = true;
                endRound(gameGroup, false);
            }
        }

        stopAllTimer();

        mHandler.removeCallbacksAndMessages(null);

        super.stopGameBefore();
    }

    /**
     * Unlike the per-group overload, saves event 100 and sets isGameStarted without checking the
     * flag, skips stopTimer, and leaves the counters as initGameGroup set them. The rows rebind
     * once after every group is lit.
     */
    private void startAction() { // 所有组同时开始
        new GameEvent(100).save();
        isGameStarted = true;
        for (BodyControlGameGroup gameGroup : mGameGroups) {
            gameGroup.started = true;
            gameGroup.startTime = System.currentTimeMillis();
            gameGroup.addBodyControlRound(new BodyControlRound());
            new GameEvent(111, new GameEventGroupId(gameGroup.groupId)).save();
            nextTap(gameGroup);
            List<SubRoxs> subRoxsList = gameGroup.balanceRoxsList;
            for (SubRoxs subRoxs : subRoxsList) {
                nextBalance(subRoxs);
            }
        }
        mAdapter.notifyDataSetChanged(); // 刷新所有item并更新时间
        notifyDataChanged();

        _RefreshViewHolder();
    }

    /**
     * Works on a copy of the tap list minus offline devices, so the group's lists stay unchanged.
     * With none online it retries every 2 s until one returns or the Handler is cleared. With one
     * online it relights that device. With two or more it redraws until the device differs from
     * the current one, so no device lights twice in a row. Nothing is sent once isGameOver is set.
     */
    private void nextTap(BodyControlGameGroup gameGroup) {
        List<SubRoxs> onlineTapRoxsList = gameGroup.tapRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = gameGroup.disconnectedSubRoxsList;
        onlineTapRoxsList = new ArrayList<>(onlineTapRoxsList);

        if (onlineTapRoxsList.removeAll(disconnectedSubRoxsList)) {
            Logger3.info("有掉线的ROXs(Tap):" + " gameGroup = [" + gameGroup + "]" + "掉线列表 = [" + disconnectedSubRoxsList + "]");
        }

        if (CollectionUtils.isEmpty(onlineTapRoxsList)) {
            Logger3.warn("onlineTapRoxsList isEmpty!!! 2 秒后重试");
            mHandler.postDelayed(() -> nextTapDeferred(gameGroup), 2000L);
            return;
        }

        if (onlineTapRoxsList.size() < 2) {
            if (!isGameOver) {
                gameGroup.currentSubRoxs = onlineTapRoxsList.get(0);
                sendCmd(gameGroup, gameGroup.currentSubRoxs);
            }
            return;
        }

        SubRoxs subRoxs;
        while (true) {
            int index = mRandom.nextInt(onlineTapRoxsList.size());
            subRoxs = onlineTapRoxsList.get(index);
            if (!subRoxs.equals(gameGroup.currentSubRoxs)) {
                break;
            }
            Logger3.info("nextTap Roxs: 随机到了重复的Roxs");
        }

        gameGroup.currentSubRoxs = subRoxs;
        if (!isGameOver) {
            sendCmd(gameGroup, gameGroup.currentSubRoxs);
        }
    }

    /**
     * Lights one device and starts waiting for its tap. A colour is drawn at random from mColors.
     * Without display text, or when the device has no matrix LED for it, a light packet and the
     * sound share one write. Otherwise a symbol packet and a separate sound packet go through
     * mNRF24Writer.
     */
    private void sendCmd(BodyControlGameGroup gameGroup, SubRoxs subRoxs) {

        // Captures the timeout once per light, so the device time, the timeout delay and the
        // late-tap clamp in onTapAfter all use the same value for this light.
        gameGroup.lastTimeout = getTimeout();

        String color = mColors.get(mRandom.nextInt(mColors.size()));
        String rgb = SignalParser.getColorCode(color);
        String text = SignalParser.getDisplayText(color);

        if (TextUtils.isEmpty(text) || !subRoxs.hasMatrixLED(text)) {
            int interval = mLedFreq;
            BleCommandSender bleCommandSender = mWriter;
            String macAddress = subRoxs.hostMac;
            String mode = mLedMode;
            int lightLevel = mLedLight;

            //点亮时间，0.1S为1单位
            int timeoutTenth = (int) (10 * gameGroup.lastTimeout);
            int subnetMask = subRoxs.index;
            ChannelData subnetControl = new ChannelData(subnetMask, "80");
            LedPacket packet = new LedPacket();
            packet.mode = mode;
            packet.rgb = rgb;
            packet.freq = interval;
            packet.lightLevel = lightLevel;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = timeoutTenth;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = subnetControl;

            VolumePacket packetMp3 = new VolumePacket(mMp3Num);
            byte[] data = packet.getPayload();
            System.arraycopy(packetMp3.getPayload(), 0, data, 13, 4);
            bleCommandSender.gattClient.write(macAddress, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC, data,
                    c -> onSendCmdAck9(c));
        } else {
            //characters A-Z
            String asciiCode = SymbolCodes.getInstance().getCode(text);

            //点亮时间，0.1S为1单位
            int timeoutTenth = (int) (10 * gameGroup.lastTimeout);

            String ledMode = mLedMode;
            int light = 50;
            //频率
            int fq = mLedFreq;

            RoxsCommander commander = mNRF24Writer;
            String macAddress = subRoxs.hostMac;
            String backColor = "000000";
            String direction = "02";
            ChannelData subnetControl = new ChannelData(subRoxs.index, "06");
            LedSymbolPacket packet = new LedSymbolPacket();
            packet.backColor = backColor;
            packet.charColor = rgb;
            packet.character = asciiCode;
            packet.direction = direction;
            packet.displayMode = ledMode;
            packet.dutyRatio = light;
            packet.cycle = fq;
            packet.time = timeoutTenth;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = subnetControl;

            commander.writePacket(macAddress, packet, c -> onSendCmdAck7(c));

            RoxsCommander mNRF24Writer = this.mNRF24Writer;
            String macAddress1 = subRoxs.hostMac;
            int mp3Num = mMp3Num;
            ChannelData subnetControl1 = new ChannelData(subRoxs.index, "08");
            VolumePacket packet1 = new VolumePacket();
            packet1.typePrefix = "02";
            packet1.mode = "00";
            packet1.channel = mp3Num;
            packet1.hash = subnetControl1;
            mNRF24Writer.writePacket(macAddress1, packet1, c -> onSendCmdAck8(c));
        }

        // Sets up hit detection on the lit device with the timeout in tenths and behaviour "FF".
        // An interaction value of 1 routes to the laser window instead of tap.
        int interaction = gameGroup.getInteraction(subRoxs);
        if (interaction != 1) {
            setInteractionTap(subRoxs, (int) (gameGroup.lastTimeout * 10), "FF");
        } else {
            setInteractionLaser(subRoxs, (int) (gameGroup.lastTimeout * 10), "FF");
        }

        long nowTime = System.currentTimeMillis();
        new GameEvent(102, subRoxs.mac, new GameEventLedMp3(mMp3Num, rgb, gameGroup.lastTimeout))
                .updateTsAndSave(nowTime);

        // The timeout runnable keeps nowTime, and sendEventTS is set to the same value just below.
        // A runnable left from an earlier light therefore finds a different sendEventTS and does
        // nothing.
        mHandler.postDelayed(new TapTimeoutRunnable(gameGroup, nowTime), (long) (gameGroup.lastTimeout * 1000));

        gameGroup.sendEventTS = nowTime;
        gameGroup.isWaitTap = true;
    }

    private static void onSendCmdAck8(int result) {
    }

    public static void onSendCmdAck7(int result) {
    }

    // 倒计时显示与各组灯光提示
    void setReadyTime(int seconds, int groupPos) {
        // When there is a single group with id 0, the big ready label replaces the quit button. It
        // shows the number on green above 3, then 3, 2, 1 on red, orange and yellow, and plays the
        // countdown sound at 3.
        if (isAllGroup()) {
            if (mTvReady.getVisibility() != View.VISIBLE) {
                mTvReady.setVisibility(View.VISIBLE);
                mBtnQuitGame.setVisibility(View.GONE);
            }
            if (seconds > 3) {
                setTvReady(R.color.bg_green, String.valueOf(seconds));
            } else if (seconds == 3) {
                setTvReady(R.color.bg_red, getString(R.string.timer_3));
                mAudioPlayer.playCountdown(this);
            } else if (seconds == 2) {
                setTvReady(R.color.bg_orange, getString(R.string.timer_2));
            } else if (seconds == 1) {
                setTvReady(R.color.bg_yellow, getString(R.string.timer_1));
            }
        }
        // In every mode the group's devices flash red, yellow and green on 3, 2 and 1; values
        // above 3 flash nothing.
        switch (seconds) {
            case 3:
                ledReady("FF0000", groupPos);// red
                break;
            case 2:
                ledReady("FFFF00", groupPos);// yellow
                break;
            case 1:
                ledReady("00FF00", groupPos);// green
                break;
        }
    }

    /**
     * Undoes setReadyTime's swap: hides the ready label and shows the quit button again.
     */
    void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    private void setTvReady(int colorRes, String label) {
        mTvReady.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        mTvReady.setText(label);
    }


    /**
     * Sends the colour only to the group's online devices; a group whose devices are all offline
     * gets nothing.
     */
    private void ledReady(String rgb, int groupIndex) {
        BodyControlGameGroup gameGroup = mGameGroups.get(groupIndex);
        List<SubRoxs> subRoxsList = gameGroup.subRoxsList;
        List<SubRoxs> disconnectedSubRoxsList = gameGroup.disconnectedSubRoxsList;
        subRoxsList = new ArrayList<>(subRoxsList);
        subRoxsList.removeAll(disconnectedSubRoxsList);
        if (CollectionUtils.isEmpty(subRoxsList)) {
            return;
        }

        for (SubRoxs subRoxs : subRoxsList) {
            BleCommandSender bleCommandSender = mWriter;
            String macAddress = subRoxs.hostMac;
            ChannelData subnetControl = new ChannelData(subRoxs.index, "06");
            LedPacket packet = new LedPacket();
            packet.mode = "02";
            packet.rgb = rgb;
            packet.freq = 16;
            packet.lightLevel = 100;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = 10;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = subnetControl;

            bleCommandSender.sendPacket(macAddress, packet, c -> onLedReadyAck(c));
        }
    }

    public static void onLedReadyAck(int result) {
    }

    private static void onWriteLedMp3AckB(int result) {
    }

    private static void onWriteLedMp3AckA(int result) {
    }

    /**
     * Rebuilds the chart from one round's reaction times. Each entry goes into the drops, misses
     * or taps series, with x set to its index in the whole list so the three series share one x
     * sequence. A drop lets the y minimum float, a non-drop lets the maximum float, and past 12
     * non-drop points the view scrolls.
     */
    private void refreshChart(ScatterChart chart, ArrayList<BodyControlReactionTime> reactionTimeList) {

        chart.clearValues();

        if (!CollectionUtils.isEmpty(reactionTimeList)) {
            ArrayList<Entry> yVals1 = new ArrayList<>();//击中
            ArrayList<Entry> yVals2 = new ArrayList<>();//丢失
            ArrayList<Entry> yVals3 = new ArrayList<>();//失手
            boolean hasDrop = false;
            boolean hasHit = false;

            for (int i = 0; i < reactionTimeList.size(); i++) {
                BodyControlReactionTime reactionTime = reactionTimeList.get(i);

                if (reactionTime.drops()) {//失手的反应时间列表
                    yVals3.add(new Entry(i, reactionTime.time));
                    hasDrop = true;
                } else {
                    if (reactionTime.miss()) {//丢失的反应时间列表
                        yVals2.add(new Entry(i, reactionTime.time));
                    } else {
                        yVals1.add(new Entry(i, reactionTime.time));//中的反应时间列表
                    }
                    // Set for misses as well as hits, i.e. for every entry that is not a drop.
                    hasHit = true;
                }
            }

            ScatterData data = chart.getScatterData();
            addDataSet(data, yVals1, "taps", R.color.player_female);
            addDataSet(data, yVals2, "misses", R.color.colorMiss);
            addDataSet(data, yVals3, "drops", R.color.colorDropHint);

            ChartStyleUtils.applyStyle(data, this);

            data.notifyDataChanged();//更新数据

            if (hasDrop) {
                AxisBase leftAxis = chart.getAxisLeft();
                leftAxis.resetAxisMinimum();
            }

            if (hasHit) {
                AxisBase leftAxis = chart.getAxisLeft();
                leftAxis.resetAxisMaximum();
            }

            chart.notifyDataSetChanged();

            chart.invalidate();

            int showCount = yVals1.size() + yVals2.size();
            // For example, 15 taps and misses scroll to x = 15. Drops are not counted here,
            // although they also take x positions.
            if (showCount > 12) {
                chart.moveViewToX(showCount);
            }
        }

    }

    /**
     * An empty list adds no series at all. Otherwise a circle series is added in the given colour,
     * with value labels and highlight lines turned off.
     */
    private void addDataSet(ScatterData data, List<Entry> list, String title, int color) {
        if (!CollectionUtils.isEmpty(list)) {
            ScatterDataSet dataSet = new ScatterDataSet(title, list);
            dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            dataSet.setScatterShapeSize(AppUtils.dpToPx(this, 8.0f));
            dataSet.setColor(ContextCompat.getColor(this, color));
            dataSet.setDrawValues(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            data.addDataSet(dataSet);
        }

    }

    /**
     * Gives the chart an empty ScatterData, so refreshChart can add series to getScatterData
     * without a null check.
     */
    private void setChartData(ScatterChart chart) {
        ArrayList values = new ArrayList<>();
        ScatterData data = new ScatterData(values);

        chart.setData(data);
    }

    /**
     * Hides the x axis, right axis, legend and description, disables y scaling and double-tap
     * zoom, and starts the left axis at 0 with labels from axisLabelSeconds.
     */
    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");
        chart.setNoDataTextColor(ContextCompat.getColor(this, R.color.player_white));
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.setScaleYEnabled(false);

        chart.getXAxis().setEnabled(false);

        AxisBase leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.resetAxisMaximum(); // 这样稍微好点
        leftAxis.setValueFormatter(GameBodyControlActivity::axisLabelSeconds);

        AxisBase rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    /**
     * Rounds the axis value up before formatting, so 1.2 is formatted as 2.
     */
    private static String axisLabelSeconds(float value, AxisBase axis) {
        return TimeFormats.formatSeconds((long) Math.ceil(value));
    }

    /**
     * Closes a group's round. It turns off the current light, sends a packet to each balance
     * device, stops the timer, fills the last round's totals and saves event 112. It also adds the
     * round's time to statisticsTotalTime. groupLedMp3 runs at the end, except within a session or
     * when this call ended the game.
     */
    void endRound(BodyControlGameGroup gameGroup, boolean roundByTimeLimit) {
        if (gameGroup.currentSubRoxs != null) {
            closeRoxLedMp3(gameGroup);
        }

        for (SubRoxs balanceRoxs : gameGroup.balanceRoxsList) {
            RoxsCommander mNRF24Writer = this.mNRF24Writer;
            String macAddress = balanceRoxs.hostMac;
            ChannelData subnetControl = new ChannelData(balanceRoxs.index, "0c");
            SignedAuthPacket packet = new SignedAuthPacket();
            packet.head = "09";
            packet.body = "00";
            packet.tail = "010101000000FF";
            packet.key = subnetControl;
            mNRF24Writer.writePacket(macAddress, packet, new CommandCallback(3));
        }

        stopTimer(gameGroup);

        BodyControlRound round = (BodyControlRound) RecyclerLayoutHelper.getItem(gameGroup.rounds, 1); // Items Size > 0

        // 确保已开始过游戏
        if (gameGroup.startTime != 0) {
            // Totals are filled only if the group started since initGameGroup (startTime
            // non-zero). A time-limited round records the full limit; any other end records
            // elapsed wall-clock time.
            if (roundByTimeLimit) {
                round.totalTime = (long) getTime() * 1000L;
            } else {
                round.totalTime = (System.currentTimeMillis() - gameGroup.startTime);// 总时间
            }

            round.taps = gameGroup.tapsCount;//拍数
            round.drops = gameGroup.dropCount;//丢失数目
        }

        long avgReactionTime = round.getAvgReactionTime();// 平均时间
        new GameEvent(112,
                new GameEventBodyControlResult(gameGroup.groupId,
                        round.taps,
                        round.drops,
                        round.misses,
                        round.totalTime,
                        avgReactionTime)).save();
        gameGroup.statisticsTotalTime += round.totalTime;

        gameGroup.started = false; //停止组

        // When isInitiativeQuit is set, none of the rest or game-end handling runs, and the group
        // only gets groupLedMp3.
        if (!isInitiativeQuit) {
            gameGroup.sendEventTS = 0;
            gameGroup.isForcedEndRound = false;
            // In a session every group stops after one round, and the last group to stop ends the
            // game with "session". Outside a session, a group with rounds left enters rest, and
            // stopGame("normal") runs once the last group finishes its final round.
            if (isSessionStart) {
                mStoppedGroupCount++;
                if (mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("session");
                }
                return;
            } else {
                if (gameGroup.haveNextRound(mRoundsSet, false)) {
                    gameGroup.countdownRestIn = true;
                    mAdapter.notifyItemChanged(mGameGroups.indexOf(gameGroup));
                } else {// 所有组都结束时, 完成结算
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

    private static void onCloseRoxLedMp3Ack(int result) {
    }

    private void closeRoxLedMp3(BodyControlGameGroup gameGroup) {
        closeRoxLedMp3(gameGroup.currentSubRoxs);
    }

    /**
     * Sends the idle green pattern with the sound spliced in at byte 13 as one write through
     * mNRF24Writer.bleWriter. A null device sends nothing, which covers groups that never had a
     * current device.
     */
    private void closeRoxLedMp3(SubRoxs subRoxs) {
        if (subRoxs != null) {
            RoxsCommander mNRF24Writer = this.mNRF24Writer;
            String macAddress = subRoxs.hostMac;
            ChannelData subnetControl = new ChannelData(subRoxs.index, "80");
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
            packet.subnetControl = subnetControl;

            VolumePacket packetMp3 = new VolumePacket(254);
            byte[] data = packet.getPayload();
            System.arraycopy(packetMp3.getPayload(), 0, data, 13, 4);
            mNRF24Writer.bleWriter.write(macAddress, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC, data,
                    c -> onCloseRoxLedMp3Ack(c));
        }
    } // 关闭灯光和音效

    /**
     * Finishes and then overrides the transition with no animation in either direction.
     */
    private void finishWithoutTransition() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Called from the Handler while no tap device is online; nextTap may schedule itself again.
     */
    public void nextTapDeferred(BodyControlGameGroup gameGroup) {
        nextTap(gameGroup);
    } // 延时执行nextTap()

    /**
     * Re-arms the balance device after a drop only if the group is still running 2 s later.
     */
    private void onBalanceErrorDeferred(BodyControlGameGroup gameGroup, SubRoxs subRoxs) {
        if (gameGroup.started) {
            nextBalance(subRoxs);
        }
    }

    /**
     * Arms one balance device in three steps. First a cyan light and a volume payload go out in
     * one write. Then a config packet carries the balance angle and angle time from the level
     * table. Finally event 103 records the light.
     */
    public void nextBalance(SubRoxs subRoxs) {
        int lightLevel = mLedLight;
        BleCommandSender bleCommandSender = mWriter;
        String macAddress = subRoxs.hostMac;
        ChannelData subnetControl = new ChannelData(subRoxs.index, "80");
        LedPacket packet = new LedPacket();
        packet.mode = "01";
        packet.rgb = "00FFFF";
        packet.freq = 16;
        packet.lightLevel = lightLevel;
        packet.lightStart = 20;
        packet.lightEnd = 100;
        packet.time = 65535;
        packet.ledBehavior = "FF";
        packet.mp3Behavior = "FF";
        packet.level = "00";
        packet.subnetControl = subnetControl;

        VolumePacket packetMp3 = new VolumePacket(23);
        byte[] data = packet.getPayload();
        System.arraycopy(packetMp3.getPayload(), 0, data, 13, 4);
        bleCommandSender.gattClient.write(macAddress, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC, data,
                c -> onNextBalanceAck5(c));

        BleCommandSender bleCommandSender1 = mWriter;
        String macAddress1 = subRoxs.hostMac;
        int balanceAngle = mBalanceAngle;
        int balanceAngleTime = mBalanceAngleTime;
        ChannelData subnetControl1 = new ChannelData(subRoxs.index, "0a");
        LedFullPacket packet1 = new LedFullPacket();
        packet1.prefix = "07";
        packet1.model = "0000";
        packet1.serial = "0000";
        packet1.code = "0000";
        packet1.lightLevel = 65535;
        packet1.lightStart = 1;
        packet1.ledBehavior = "FF";
        packet1.mp3Behavior = "01";
        packet1.level = "FF";
        packet1.time = "01";
        packet1.lightStartAlt = balanceAngle;
        packet1.lightEndAlt = balanceAngleTime;
        packet1.subnetControl = subnetControl1;
        bleCommandSender1.sendPacket(macAddress1, packet1, c -> onNextBalanceAck4(c));

        new GameEvent(103,
                subRoxs.mac, new GameEventLedMp3(23, "00FFFF"))
                .save();
    }


    /**
     * The constructor runs when the delay is scheduled, not when it fires. It turns the light off
     * at once and moves sendEventTS to now, which makes any pending TapTimeoutRunnable for the old
     * light fail its check. run lights a new device only if the group is still running.
     */
    public final class DelayedNextTapRunnable implements Runnable {
        public final BodyControlGameGroup gameGroup;

        public DelayedNextTapRunnable(BodyControlGameGroup gameGroup) {
            closeRoxLedMp3(gameGroup);
            this.gameGroup = gameGroup;
            this.gameGroup.sendEventTS = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (gameGroup.started) {
                nextTap(gameGroup);
            }
        }

    }

    /**
     * Fires lastTimeout seconds after a light. If that light is still current and untapped, it
     * records a miss, rebinds the row and schedules the next light after the delay. Otherwise a
     * tap or a newer light has taken over, and it only logs.
     */
    public final class TapTimeoutRunnable implements Runnable {
        public final BodyControlGameGroup gameGroup;
        public final long nowTime;

        public TapTimeoutRunnable(BodyControlGameGroup gameGroup, long nowTime) {
            this.gameGroup = gameGroup;
            this.nowTime = nowTime;
        }

        @Override
        public void run() {
            if (nowTime == gameGroup.sendEventTS && gameGroup.isWaitTap) {
                gameGroup.isWaitTap = false;
                // A miss records the whole window as its reaction time, so lastTimeout 2.0 gives
                // 2000 ms.
                long watingTime = (long) (gameGroup.lastTimeout * 1000);
                BodyControlReactionTime reactionTimeItem = new BodyControlReactionTime(2, watingTime);
                gameGroup.addReactionTime(reactionTimeItem);
                gameGroup.addMisses();

                // The runnable holds the group, not a position, so the row is found by looking the
                // group up in the list.
                int groupPos = mGameGroups.indexOf(gameGroup);
                mAdapter.notifyItemChanged(groupPos); // 刷新item并更新时间
                notifyDataChanged();
                long delay = (long) (1000 * (getDelay() - 0.1));
                mHandler.postDelayed(new DelayedNextTapRunnable(gameGroup), delay);
            } else {
                Logger3.info("RunnableTimeout#run(): 发生了新的延时事件");
            }
        }
    }

}
