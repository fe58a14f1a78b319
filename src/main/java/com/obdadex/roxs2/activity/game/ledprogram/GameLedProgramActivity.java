/*
 * Runs a reaction drill: each group's devices are lit with right or wrong signals, taps are scored
 * per round, and rounds are split by rests. initData maps the game model into LED, sound, timing
 * and sensitivity fields and resets every group; readyToComplete then starts groups directly, by
 * countdown, by start tap or after an RFID scan. next lights shuffled devices through sendCmd,
 * which posts a TimeoutRunnable for each; taps reach handleTap, and either path may post a
 * RoundRestartRunnable that calls next again. endRound saves results, then starts a rest or stops
 * the game. GroupAdapter renders groups and starts their timers; mHandler and mTimerMap hold
 * pending work that stopGameBefore cancels.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.SizeUtils;
import org.greenrobot.eventbus.EventBus;
import app.listeners.ViewClickRouter;

import app.settings.ToneCodes;
import app.settings.TapSensitivityPresets;
import app.settings.LevelTable;
import app.settings.PatternCodes;

import app.ble.BleUuids;

import app.mivoro.ChannelData;
import app.mivoro.LedConfig;
import app.mivoro.ScenePacket;
import app.mivoro.LedPacket;
import app.mivoro.LedSymbolPacket;
import app.mivoro.VolumePacket;
import app.mivoro.LedFullPacket;

import app.icon.ImageResolver;
import app.icon.SymbolCodes;

import app.layout2.SequenceViewHelper;

import app.util.AppHelper;
import app.util2.AppUtils;
import app.util3.RoxsUtils;
import app.util3.TimeFormats;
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
import com.obdadex.roxs2.activity.game.base.ActionDispatcher;
import com.obdadex.roxs2.activity.game.base.BaseRoxsActivity;
import com.obdadex.roxs2.activity.game.indicator.TimerFinishDispatcher;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.event.OnItemChange;
import com.obdadex.roxs2.model.game.GameEventGroupId;
import com.obdadex.roxs2.model.game.GameEventLedMp3;
import com.obdadex.roxs2.model.game.GameEventLedProgramResult;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgram;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramReactionTime;
import com.obdadex.roxs2.model.ledprogram.LedProgramRound;
import com.obdadex.roxs2.model.ledprogram.LedProgramRoxOrder;
import com.obdadex.roxs2.model.ledprogram.LedProgramRoxState;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;
import com.obdadex.roxs2.view.CountdownView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameLedProgramActivity extends BaseRoxsActivity {
    /**
     * Static handler shared by every instance. It carries per-device TimeoutRunnables,
     * RoundRestartRunnables and the two-second retry in next. stopGameBefore removes all of them
     * at once by passing a null token.
     */
    private final static Handler mHandler = new Handler();
    private GroupAdapter mAdapter;
    private String mType;
    /**
     * Countdown length handed to the ready CountdownView when onBindViewHolder starts it. start
     * and startRoundByStartCondition must set it before they flag a group with
     * setCountdownBeganRound, because the bind reads it at that moment.
     */
    private int mCountdownValue;
    /**
     * Number of groups that have finished for good. endRound increments it, and the game stops
     * once it equals mGameGroups.size(); with three groups, the third group to finish triggers
     * stopGame.
     */
    private int mStoppedGroupCount;
    /**
     * Goal count. handleTap compares it with exact equality against total, right or wrong taps,
     * depending on mType.
     */
    private int mTaps;
    private int mRoundsSet;
    /**
     * Used both as the rest countdown length and as the rest progress bar's maximum, so the bar
     * fills in step with the countdown.
     */
    int mRestTime;
    private String mStartCondition;
    private String mTimeout;
    private String mDelay;
    /**
     * mLedLight comes from the model's brightnessCondition through LevelTable, while mLedMode and
     * mLedFreq both come from blinkingCondition through PatternCodes; see initGameParameters.
     */
    private int mLedLight, mLedFreq;
    private int mMp3Num;
    private String mLedMode;
    /**
     * "10" when proximity is a normal level, in which case mLaserDistance is also parsed;
     * otherwise "20" and mLaserDistance keeps its previous value. setInteractionLaser reads both.
     */
    private String mWindowMode;
    private int mLaserDistance;
    /**
     * mScanToStart is true only if the model asks for it and at least one group has a reader that
     * is not dozing.
     */
    private boolean mDeactivateAll, mScanToStart;
    private TapSensitivitySingle mSensitivity;
    private LedProgram mGameModel;
    private ArrayList<LedProgramGameGroup> mGameGroups;
    /**
     * Holds, for each group, the CountdownView most recently started for it: the running timer,
     * the ready countdown or the rest countdown. A later put replaces the earlier entry, so
     * stopTimer stops whichever was started last.
     */
    private final Map<LedProgramGameGroup, CountdownView> mTimerMap = new HashMap<>();
    /**
     * Maps an adapter position to the holder last bound there, so doBindViewHolder can rebind
     * visible rows in place without a notify call.
     */
    private final Map<Integer, GroupAdapter.GroupViewHolder> mViewHolderMap = new HashMap<>();
    private RecyclerView mRvGroups;
    private TextView mTvGoalValue;
    private TextView mTvReady;
    private ConstraintLayout mConsGoal;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_led_program;
    }

    @Override
    public void initData() {
        super.initData();
        // Order matters: initGameGroup copies mScanToStart into each group, so initGameParameters
        // must compute it first.
        initGameParameters();
        initGameGroup();
    }

    /**
     * Clears per-run state on each group (started flag, start time, tap counts, device states,
     * countdown flags, athlete, RFID result and order history) so a reused game object begins
     * fresh. Existing rounds are kept, and roundsCount is taken from their number.
     */
    private void initGameGroup() {
        mGameGroups = (ArrayList<LedProgramGameGroup>) mGame.getGameGroups();
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            List<SubRoxs> onlineSubRoxsList = gameGroup.getSubRoxsList();
            gameGroup.setStarted(false);
            gameGroup.setStartTime(0L);
            gameGroup.setRightTapsCount(0);
            gameGroup.setWrongTapsCount(0);
            gameGroup.getMacRoxState().clear();
            gameGroup.setCountdownBeganRound(false);
            gameGroup.setCountdownRestIn(false);
            // Removes the group's own devices from its disconnected list, clearing any stale
            // entries left from an earlier run.
            gameGroup.getDisconnectedSubRoxsList().removeAll(onlineSubRoxsList);

            // 初始显示图表
            gameGroup.setShowChart(true);
            gameGroup.getSaveUseRoxOrder().clear();

            gameGroup.resetBySensor();
            gameGroup.setAthlete(null);
            gameGroup.setRfidNotMatched(false);
            gameGroup.setAthletes(new ArrayList<Athlete>());
            gameGroup.setRoundsCount(gameGroup.getRounds().size());
            gameGroup.setScanToStart(mScanToStart);
        }
    }

    private void initGameParameters() {
        // Translates the model's option strings into device codes through the preset tables,
        // storing them in fields that sendCmd, setInteractionLaser and readyToComplete read later.
        mGameModel = (LedProgram) mGame.getGameModel();
        mType = mGameModel.type;
        mTaps = mGameModel.taps;
        mStartCondition = mGameModel.startCondition;
        mTimeout = mGameModel.timeout;
        mDelay = mGameModel.delay;
        final String sensitivity = mGameModel.sensitivity;
        // The assignment sets mHighG as the condition. Only one of mHighGSensitivity or
        // mSensitivity is filled, and readyToComplete sends mSensitivity only when mHighG is
        // false.
        if (mHighG = TapSensitivityPresets.getInstance().highGSettings.containsKey(sensitivity)) {
            mHighGSensitivity = TapSensitivityPresets.getInstance().getHighG(sensitivity);
        } else {
            mSensitivity = TapSensitivityPresets.getInstance().getSingle(sensitivity);
        }
        final String ledLight = mGameModel.blinkingCondition;
        final String ledFreq = mGameModel.brightnessCondition;
        mLedLight = LevelTable.getInstance().getLevel(ledFreq);
        mLedMode = PatternCodes.getInstance().getCode(ledLight);
        mLedFreq = PatternCodes.getInstance().getInterval(ledLight);
        final String music = mGameModel.distractionSound;
        mMp3Num = ToneCodes.getInstance().getCode(music);
        mDeactivateAll = mGameModel.deactivateAll;
        mRoundsSet = mGameModel.rounds_set;
        mRestTime = mGameModel.rest_time;
        final String proximity = mGameModel.proximity;
        if (AppHelper.isNormalLevel(proximity)) {
            mWindowMode = "10";
            mLaserDistance = AppHelper.parseNormalLevel(proximity);
        } else {
            mWindowMode = "20";
        }
        // Builds one flag per group, then checks whether any flag is true. For example, groups
        // with readers [none] and [one awake] give [false, true], so hasReader becomes true.
        final List<GameGroup> gameGroups = (List<GameGroup>) mGame.getGameGroups();
        final ArrayList<Boolean> hasReaders = new ArrayList<>();
        for (GameGroup g : gameGroups) {
            // 该组是否有未休眠的读卡器
            hasReaders.add(CollectionUtils.anyMatch(g.getReaderList(), subRoxs -> !subRoxs.doze));
        }
        boolean hasReader = false;
        for (Boolean b : hasReaders) {
            if (b) {
                hasReader = true;
                break;
            }
        }
        mScanToStart = mGameModel.scanToStart && hasReader;
        // Writes the combined result back into the model, so later reads of mGameModel.scanToStart
        // see the reader check as well.
        mGameModel.scanToStart = mScanToStart;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The adapter keeps a reference to the mGameGroups list itself, so state changes on groups
        // show on the next bind without copying.
        mAdapter = new GroupAdapter(mGameGroups);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvPreset = findViewById(R.id.tv_preset);
        mConsGoal = findViewById(R.id.cons_goal);
        mTvGoalValue = findViewById(R.id.tv_goal_value);
        mRvGroups = findViewById(R.id.rv_groups);
        mTvReady = findViewById(R.id.tv_ready);

        // An empty or null preset title hides the label instead of showing blank text.
        final String presetTitle = mGameModel.presetTitle;
        if (!TextUtils.isEmpty(presetTitle)) {
            tvPreset.setText(presetTitle);
        } else {
            tvPreset.setVisibility(View.GONE);
        }

        // In the single drill group layout the header goal bar is hidden. Any other mType leaves
        // the builder empty, so the goal text is cleared.
        if (isAllGroup()) {
            mConsGoal.setVisibility(View.GONE);
        } else {
            mConsGoal.setVisibility(View.VISIBLE);
            final StringBuilder builder = new StringBuilder();
            switch (mType) {
                case "rights":
                    builder.append(mTaps).append(" ").append(getString(R.string.rights).toUpperCase());
                    break;
                case "wrongs":
                    builder.append(mTaps).append(" ").append(getString(R.string.wrongs).toUpperCase());
                    break;
                case "taps":
                    builder.append(mTaps).append(" ").append(getString(R.string.taps).toUpperCase());
                    break;
                case "time":
                    builder.append(TimeFormats.formatMinutes(mGameModel.mins)).append(" ").append(getString(R.string.time).toUpperCase());
                    break;
            }
            mTvGoalValue.setText(builder.toString());
        }
        initRecyclerView();
        changeTapSensitivity(mGameModel.sensitivity);
    }

    private void initRecyclerView() {
        // Configures the list before the adapter is attached. Removing the item animator stops
        // every notifyItemChanged during play from cross-fading rows.
        SequenceViewHelper.configureRecyclerView(mRvGroups, false);
        RecyclerUtils.setup(mRvGroups);

        // 取消RecyclerView自身动画
        mRvGroups.setItemAnimator(null);
        mRvGroups.setAdapter(mAdapter);
    }

    /**
     * 是否只有一个 groupId 为 0 的组
     */
    boolean isAllGroup() {
        // Checked on every bind. It also chooses the item layout, the title separator and whether
        // setReadyTime drives the full-screen banner.
        return mGameGroups.size() == 1 && mGameGroups.get(0).getGroupId() == 0;
    }

    @Override
    public void doBindViewHolder() {
        super.doBindViewHolder();
        for (Map.Entry<Integer, GroupAdapter.GroupViewHolder> entry : mViewHolderMap.entrySet()) {
            mAdapter.onBindViewHolder(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Each bind derives the whole row from the group's flags (started, rest pending, countdown
     * pending, scan state, athlete). It also starts any needed CountdownView, so binding is how
     * timers and countdowns are launched.
     */
    public final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public final GameLedProgramActivity activity = GameLedProgramActivity.this;

        public final List<LedProgramGameGroup> groups;

        public GroupAdapter(ArrayList<LedProgramGameGroup> groups) {
            this.groups = groups;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger3.debug("onCreateViewHolder() called with: parent = [" + parent + "], viewType = [" + viewType + "]");
            final View v = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            return new GroupViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            // Every bind records the holder and posts an OnItemChange event carrying the group on
            // the default EventBus.
            mViewHolderMap.put(position, holder);
            final LedProgramGameGroup gameGroup = groups.get(position);
            EventBus.getDefault().post(new OnItemChange<>(gameGroup));
            final TextView title = holder.titleView;
            if (isAllGroup()) {
                // Same text either way; the drill layout keeps the round count on one line, while
                // the group layout puts it on a second line.
                title.setText(getString(R.string.rounds_txt).toUpperCase() + " " + gameGroup.getRounds().size());
            } else {
                title.setText(getString(R.string.rounds_txt).toUpperCase() + "\n" + gameGroup.getRounds().size());
            }
            final TextView tapCount = holder.tapCountView;
            // The goal view exists only in some item layouts, so it is null-checked. An unknown
            // mType clears it rather than leaving recycled text.
            if (tapCount != null) {
                switch (mType) {
                    case "rights":
                        tapCount.setText(mTaps + " " + getString(R.string.rights).toUpperCase());
                        break;
                    case "wrongs":
                        tapCount.setText(mTaps + " " + getString(R.string.wrongs).toUpperCase());
                        break;
                    case "taps":
                        tapCount.setText(mTaps + " " + getString(R.string.taps).toUpperCase());
                        break;
                    case "time":
                        tapCount.setText(TimeFormats.formatMinutes(mGameModel.mins) + " " + getString(R.string.time).toUpperCase());
                        break;
                    default:
                        tapCount.setText("");
                        break;
                }
            }
            final ConstraintLayout activeLayout = holder.activeLayout;
            final CountdownView readyCountdownView = holder.readyCountdownView;
            if (gameGroup.isStarted()) {
                activeLayout.setVisibility(View.VISIBLE);
                readyCountdownView.setVisibility(View.GONE);
                final CountdownView timerView = holder.timerView;
                // getTime gives 65535 when no limit applies. In "time" mode with mins 0 that value
                // selects a count-up timer; with mins 5 a countdown from 5 starts instead, and
                // TimerFinishDispatcher handles its end.
                final int timeLimit = getTime();
                // 定时模式 - 正计时(不限时) or 倒计时
                if ("time".equals(mType)) {
                    // The running check keeps repeated binds from restarting the clock, since
                    // handleTap and the timeout path call notifyItemChanged after every tap or
                    // expiry.
                    if (!timerView.running) {
                        timerView.setTimerType(timeLimit == 65535 ? CountdownView.TimerType.COUNT_TIMER : CountdownView.TimerType.COUNT_DOWN_TIMER);
                        timerView.setOnTimerFinish(new TimerFinishDispatcher(this, position, gameGroup));
                        timerView.start(-1, timeLimit);
                        mTimerMap.put(gameGroup, timerView);
                    }
                } else {
                    if (!timerView.running) {
                        timerView.setTimerType(CountdownView.TimerType.COUNT_TIMER);
                        timerView.start(-1, timeLimit);
                        mTimerMap.put(gameGroup, timerView);
                    }
                }
            } else {
                // During a rest the active layout stays visible, so the finished round's stats
                // remain on screen while the rest countdown runs.
                if (gameGroup.isCountdownRestIn()) {
                    activeLayout.setVisibility(View.VISIBLE);
                    readyCountdownView.setVisibility(View.GONE);
                } else {
                    activeLayout.setVisibility(View.INVISIBLE);
                    readyCountdownView.setVisibility(View.VISIBLE);
                    final boolean scanToStart = gameGroup.isScanToStart();
                    // A scan-to-start group with no athlete yet shows a blank prompt, or the
                    // invalid-RFID message after onRfidNotMatched set the flag. Otherwise only "By
                    // tap" gets a prompt.
                    if (scanToStart && gameGroup.getAthlete() == null) {
                        if (!gameGroup.isRfidNotMatched()) {
                            readyCountdownView.setText("");
                        } else {
                            readyCountdownView.setText(R.string.invalid_rfid_tap_to_scan);
                        }
                    } else {
                        if ("By tap".equals(mStartCondition)) {
                            readyCountdownView.setText(R.string.tap_to_start);
                        } else {
                            readyCountdownView.setText("");
                        }
                    }
                }
            }
            final ScatterChart chart = holder.chart;
            // Stats and chart come from the last round only when the group has rounds; the tap
            // counts and misses are read from the group itself.
            if (!CollectionUtils.isEmpty(gameGroup.getRounds())) {
                final String right = getString(R.string.rights) + " " + gameGroup.getRightTapsCount();
                holder.rightTapsView.setText(right);
                final String wrong = getString(R.string.wrongs) + " " + gameGroup.getWrongTapsCount();
                holder.wrongTapsView.setText(wrong);
                final String misses = getString(R.string.misses) + " " + gameGroup.getMisses();
                holder.missesView.setText(misses);
                final LedProgramRound round = gameGroup.getLastRound();
                final SpannableStringBuilder charSequence = SequenceViewHelper.buildSpannedLabel(R.string.average_reaction,
                        GameLedProgramActivity.this, TimeFormats.formatReactionTime(round.getAvgReactionTime()));
                holder.avgReactionView.setText(charSequence);

                refreshChart(chart, round.getReactionTime());
            }

            final ImageView groupIconView = holder.groupIconView;
            // The icon and label views are missing from some item layouts, so both are checked.
            // Group id 0 is labelled as the drill and any other id as "group n".
            if (groupIconView != null) {
                final TextView groupLabelView = holder.groupLabelView;
                if (groupLabelView != null) {
                    groupIconView.setImageResource(ImageResolver.getGroupIcon(gameGroup.getGroupId()));
                    if (gameGroup.getGroupId() == 0) {
                        groupLabelView.setText(getString(R.string.drill));
                    } else {
                        groupLabelView.setText(getString(R.string.group_n, gameGroup.getGroupId()));
                    }
                }
            }

            final ImageView chartToggleView = holder.chartToggleView;
            // The chart's visibility follows the group's isShowChart flag, which initGameGroup
            // sets to true. Clicks are routed through ViewClickRouter with action 1 and this
            // group, and the next bind shows the result.
            if (chartToggleView != null) {
                if (gameGroup.isShowChart()) {
                    chartToggleView.setImageResource(R.drawable.ic_chart_toggle_open);
                    chart.setVisibility(View.VISIBLE);
                } else {
                    chartToggleView.setImageResource(R.drawable.ic_chart_toggle_close);
                    chart.setVisibility(View.GONE);
                }
                chartToggleView.setOnClickListener(new ViewClickRouter(this, 1, gameGroup));
            }

            final Athlete athlete = gameGroup.getAthlete();
            final ShapeTextView athleteView = holder.athleteView;
            // With an athlete, the chip is white with a one-dp brown stroke and chocolate text.
            // Without one, a scan-to-start group shows a filled brown "roster" chip; any other
            // group hides it but keeps its space.
            if (athlete != null) {
                athleteView.setVisibility(View.VISIBLE);
                ShapeBuilder localShapeBuilder2 = athleteView.getShapeBuilder();
                localShapeBuilder2.setShapeSolidColor(-1);
                localShapeBuilder2.setShapeStrokeWidth(SizeUtils.dp2px(1.0F));
                localShapeBuilder2.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.brown));
                localShapeBuilder2.into(athleteView);
                athleteView.setTextColor(AppHelper.getColorFromResource(R.color.chocolate));
                athleteView.setText(gameGroup.getAthlete().athlete);
            } else {
                if (gameGroup.isScanToStart()) {
                    athleteView.setVisibility(View.VISIBLE);
                    ShapeBuilder localShapeBuilder3 = athleteView.getShapeBuilder();
                    localShapeBuilder3.setShapeSolidColor(AppHelper.getColorFromResource(R.color.brown));
                    localShapeBuilder3.setShapeStrokeWidth(0);
                    localShapeBuilder3.into(athleteView);
                    athleteView.setTextColor(AppHelper.getColorFromResource(R.color.white));
                    athleteView.setText(R.string.roster);
                } else {
                    athleteView.setVisibility(View.INVISIBLE);
                }
            }

            // Placed after the earlier visibility choice so a pending start countdown overrides
            // it: the ready view is shown even if the group state chose otherwise. The running
            // check prevents a second start on rebind.
            if (gameGroup.isCountdownBeganRound()) {
                activeLayout.setVisibility(View.INVISIBLE);
                readyCountdownView.setVisibility(View.VISIBLE);
                if (!readyCountdownView.running) {
                    final CountdownView countdownView = readyCountdownView;
                    countdownView.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                    countdownView.setPrefixText(getString(R.string.starting_in) + "  ");
                    countdownView.setFormat(false);
                    countdownView.setOnTimerTick(new LedProgramCallback(position, this));
                    countdownView.setOnTimerFinish(new CountdownFinishListener(this, countdownView, gameGroup, position));
                    countdownView.start(-1, mCountdownValue);
                    mTimerMap.put(gameGroup, countdownView);
                }
            }

            // 还有下一轮时显示休息倒计时
            if (gameGroup.haveNextRound(mRoundsSet, true)) {
                final ConstraintLayout restLayout = holder.restLayout;
                restLayout.setVisibility(View.VISIBLE);
                if (!gameGroup.isCountdownRestIn()) {
                    restLayout.setAlpha(0.5f);
                    final ProgressBar restProgressBar = holder.restProgressBar;
                    restProgressBar.setProgress(0);
                    TextView restTimeView = holder.restTimeView;
                    restTimeView.setText(SequenceViewHelper.formatInches(0));
                } else {
                    restLayout.setAlpha(1.0f);
                    final CountdownView countdownView = readyCountdownView;
                    if (!countdownView.running) {
                        final ProgressBar restProgressBar = holder.restProgressBar;
                        restProgressBar.setMax(mRestTime);
                        TextView restTimeView = holder.restTimeView;
                        countdownView.setTimerType(CountdownView.TimerType.COUNT_DOWN_TIMER);
                        countdownView.setFormat(false);
                        countdownView.setOnTimerTick(new CountdownTickListener(this, restProgressBar, restTimeView));
                        countdownView.setOnTimerFinish(new CountdownEndAction(this, gameGroup, position, 0));
                        countdownView.start(-1, mRestTime);
                        mTimerMap.put(gameGroup, countdownView);
                    }
                }
            } else {
                final ConstraintLayout restLayout = holder.restLayout;
                restLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of throwing.
            return groups == null ? 0 : groups.size();
        }

        /**
         * Views are looked up by id, and several ids exist only in one of the two item layouts, so
         * tapCountView, groupIconView, groupLabelView, chartToggleView and chart may be null; the
         * adapter null-checks them before use.
         */
        public final class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView tapCountView;
            public final TextView rightTapsView;
            public final TextView wrongTapsView;
            public final TextView missesView;
            public final TextView avgReactionView;
            public final TextView titleView;
            public final ShapeTextView athleteView;
            public final CountdownView timerView;
            public final CountdownView readyCountdownView;
            public final ConstraintLayout restLayout;
            public final ImageView chartToggleView;
            public final ProgressBar restProgressBar;
            public final TextView restTimeView;
            public final ConstraintLayout activeLayout;
            public final TextView groupLabelView;
            public final ImageView groupIconView;
            public final ScatterChart chart;

            public GroupViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                tapCountView = itemView.findViewById(R.id.tv_goal_value);
                timerView = itemView.findViewById(R.id.timer);
                chart = itemView.findViewById(R.id.chart);
                activeLayout = itemView.findViewById(R.id.cons_active);
                rightTapsView = itemView.findViewById(R.id.tv_right_taps);
                wrongTapsView = itemView.findViewById(R.id.tv_wrong_taps);
                missesView = itemView.findViewById(R.id.tv_misses);
                avgReactionView = itemView.findViewById(R.id.tv_avg_reaction);
                readyCountdownView = itemView.findViewById(R.id.tv_cara_ready);
                groupIconView = itemView.findViewById(R.id.icon);
                groupLabelView = itemView.findViewById(R.id.label);
                chartToggleView = itemView.findViewById(R.id.toggle);
                restLayout = itemView.findViewById(R.id.cl_rest);
                restProgressBar = itemView.findViewById(R.id.pb_rest_time);
                restTimeView = itemView.findViewById(R.id.tv_rest_time);
                athleteView = itemView.findViewById(R.id.athlete);
                // 初始化图表
                if (chart != null) {
                    // Styling and an empty ScatterData are set once per holder, so refreshChart
                    // can always fetch getScatterData and add sets to it.
                    initChart(chart);
                }
            }
        }

    }

    /**
     * setChartData must follow setChartStyle, and it must run before any refreshChart, because
     * refreshChart adds sets to the existing ScatterData instead of creating one.
     */
    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    private void setChartData(ScatterChart chart) {
        chart.setData(new ScatterData(new ArrayList<>()));
    }

    /**
     * The y axis starts at zero with no grid, the x axis is hidden, and vertical zoom and
     * double-tap zoom are off. The label formatter rounds up, so a value of 412.3 is shown as
     * formatMillis(413).
     */
    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");// 避免无数据时显示无数据文本
        chart.setNoDataTextColor(ContextCompat.getColor(this, R.color.semi_transparent));
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.getXAxis().setEnabled(false);

        final AxisBase yl = chart.getAxisLeft();
        yl.setDrawGridLines(false);
        yl.setDrawAxisLine(true);
        yl.setAxisMinimum(0f);
        // 纵轴标签显示向上取整后的时间
        yl.setValueFormatter((value, axis) -> TimeFormats.formatMillis((long) Math.ceil(value)));

        chart.getAxisRight().setEnabled(false);
    }

    /**
     * clearValues drops the previous sets, then each reaction time goes to a right, wrong or miss
     * set, with its list index as x so points keep order across colours. For [right, miss, right],
     * rights sit at x 0 and 2 and the miss at x 1. When more than 12 points exist, the view
     * scrolls to the newest.
     */
    private void refreshChart(ScatterChart chart, ArrayList<LedProgramReactionTime> reactionTimes) {
        chart.clearValues();

        if (!CollectionUtils.isEmpty(reactionTimes)) {
            final ArrayList<Entry> rights = new ArrayList<>();
            final ArrayList<Entry> wrongs = new ArrayList<>();
            final ArrayList<Entry> misses = new ArrayList<>();
            for (int i = 0; i < reactionTimes.size(); i++) {
                final LedProgramReactionTime reactionTime = reactionTimes.get(i);
                if (reactionTime.rights()) {
                    rights.add(new Entry(i, reactionTime.time));
                } else if (reactionTime.wrongs()) {
                    wrongs.add(new Entry(i, reactionTime.time));
                } else {
                    misses.add(new Entry(i, reactionTime.time));
                }
            }

            final ScatterData sd = chart.getScatterData();
            addDataSet(sd, rights, "rights", R.color.deep_green);
            addDataSet(sd, wrongs, "wrongs", R.color.crimson);
            addDataSet(sd, misses, "misses", R.color.gray);

            ChartStyleUtils.apply(sd, this);

            sd.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
            final int lastXIndex = rights.size() + wrongs.size() + misses.size();
            if (lastXIndex > 12) {
                chart.moveViewToX(lastXIndex);
            }
        } else {
            // With no reaction times, one transparent point at (0, 1000) with highlighting off
            // gives the y axis a non-empty range while drawing nothing visible.
            final Entry entry = new Entry(0.0F, 1000.0F);
            final List<Entry> lineEntries = com.blankj.utilcode.util.CollectionUtils.newArrayList(new Entry[]{entry});
            final ScatterData sd = chart.getScatterData();
            String label = "";
            addDataSet(sd, lineEntries, label, R.color.transparent);
            sd.setHighlightEnabled(false);
            sd.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Empty lists are skipped, so a round with no wrong taps adds no wrong set. Each set uses 8 dp
     * circles and the given colour resource, and draws no values or highlight lines.
     */
    private void addDataSet(ScatterData sd, List<Entry> scatterEntries, String label, int color) {
        if (!CollectionUtils.isEmpty(scatterEntries)) {
            final ScatterDataSet dataSet = new ScatterDataSet(label, scatterEntries);
            dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            dataSet.setScatterShapeSize(AppUtils.dpToPx(this, 8.0F));
            dataSet.setColor(ContextCompat.getColor(this, color));
            dataSet.setDrawValues((false));
            dataSet.setDrawHorizontalHighlightIndicator((false));
            dataSet.setDrawVerticalHighlightIndicator((false));
            sd.addDataSet(dataSet);
        }
    }

    /**
     * Entry for the expiry path: inTime is false, so the device is closed with miss state 3.
     */
    private RoundRestartRunnable handleTapTimeoutLater(LedProgramGameGroup gameGroup, LedProgramRoxState roxState, boolean isShowRight) {
        return handleTapTimeoutAfter(gameGroup, roxState, isShowRight, false);
    }

    /**
     * inTime true means a tap arrived. A right signal closes that device with state 0, which saves
     * no event; a wrong signal is sent again to the same device through sendCmd. Precedence reads
     * (mDeactivateAll && isShowRight) || noRightRoxLight(). When that holds, every still-waiting
     * device is closed with the same state, so on expiry the other right signals also count as
     * misses, and a restart runnable is returned for the caller to post.
     */
    private RoundRestartRunnable handleTapTimeoutAfter(LedProgramGameGroup gameGroup, LedProgramRoxState roxState, boolean isShowRight, boolean inTime) {
        int state;
        if (inTime) {
            if (isShowRight) {
                updateStateCloseRox(gameGroup, roxState, 0);
            } else {
                sendCmd(gameGroup, roxState.getSubRoxs(), roxState.getSignal());
            }
            state = 200;
        } else {
            state = 3;
            updateStateCloseRox(gameGroup, roxState, state);
        }
        if (mDeactivateAll && isShowRight || gameGroup.noRightRoxLight()) {
            updateStateCloseRox(gameGroup, state);
            return new RoundRestartRunnable(gameGroup);
        }
        return null;
    }

    /**
     * Posted by sendCmd for each lit device. sendTime pins the send it belongs to: if the device
     * was sent again since, getSendEventTS differs and the run only logs. A device that is no
     * longer waiting is skipped the same way.
     */
    public final class TimeoutRunnable implements Runnable {
        public final LedProgramGameGroup group;
        public final String mac;
        public final long sendTime;

        public TimeoutRunnable(LedProgramGameGroup group, String mac, long sendTime) {
            this.group = group;
            this.mac = mac;
            this.sendTime = sendTime;
        }

        @Override
        public void run() {
            final LedProgramGameGroup gameGroup = group;
            final LedProgramRoxState roxState = gameGroup.getRoxStateByMac(mac);
            // 延时过后, 当前ROX状态是唯一的, 不存在发生了新的延时事件
            if (roxState != null && sendTime == roxState.getSendEventTS() && roxState.isWaitTap()) {
                final String signal = roxState.getSignal();
                // 延时到点
                final boolean isShowRight = gameGroup.isRightSignal(signal);
                final RoundRestartRunnable roundRestart = handleTapTimeoutLater(group, roxState, isShowRight);
                final LedProgramGameGroup gameGroup1 = group;
                mAdapter.notifyItemChanged(mGameGroups.indexOf(gameGroup1));
                notifyDataChanged();
                if (roundRestart != null) {
                    // The gap before the next lighting is the delay in seconds minus 0.1, in
                    // milliseconds: a delay of 1.0 gives 900 ms.
                    mHandler.postDelayed(roundRestart, (long) ((getDelay() - 0.1) * 1000));
                }
            } else {
                Logger3.debug("RunnableTimeout#run(): 发生了新的延时事件");
            }

        }
    }

    /**
     * Posted after a round of lights is cleared. It acts only while the group is still started, so
     * a restart queued before endRound does not light devices afterwards; it resets all device
     * states to initial before next.
     */
    public final class RoundRestartRunnable implements Runnable {
        public final LedProgramGameGroup group;

        public RoundRestartRunnable(LedProgramGameGroup group) {
            this.group = group;
        }

        @Override
        public void run() {
            final LedProgramGameGroup gameGroup = group;
            if (gameGroup.isStarted()) {
                for (Map.Entry<String, LedProgramRoxState> entry : gameGroup.getMacRoxState().entrySet()) {
                    entry.getValue().setStateInitial();
                }
                next(gameGroup);
            }
        }
    }

    /**
     * Applies the same online and non-dozing filter as next, then sends each remaining device a
     * fixed LED packet in the given colour; an empty result sends nothing. setReadyTime calls it
     * for the counts 3, 2 and 1.
     */
    private void ledReady(String color, final int index) {
        final LedProgramGameGroup gameGroup = mGameGroups.get(index);
        final List<SubRoxs> subRoxsList = gameGroup.getSubRoxsList();
        final List<SubRoxs> disconnectedSubRoxsList = gameGroup.getDisconnectedSubRoxsList();
        final ArrayList<SubRoxs> onlineSubRoxsList = new ArrayList<>(subRoxsList);
        onlineSubRoxsList.removeAll(disconnectedSubRoxsList);
        for (Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator(); iterator.hasNext(); ) {
            final SubRoxs subRoxs = iterator.next();
            if (gameGroup.isDoze(subRoxs)) {
                iterator.remove();
            }
        }
        if (CollectionUtils.isEmpty(onlineSubRoxsList)) return;
        for (final SubRoxs subRoxs : onlineSubRoxsList) {
            String mac = subRoxs.hostMac;
            ChannelData channelData = new ChannelData(subRoxs.index, "06");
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
            ledPacket.subnetControl = channelData;
            mWriter.sendPacket(mac, ledPacket, new ActionDispatcher(5));
        }
    }

    /**
     * Both values are in seconds, which callers multiply by 1000 for milliseconds.
     */
    private double getDelay() {
        return _getDelay(mDelay);
    }

    private double getTimeout() {
        return _getTimeout(mTimeout);
    }

    /**
     * Lights one device. Right signals last the group's lastTimeout; wrong signals last 6553.5 s,
     * which becomes 65535 once scaled to tenths. Right signals carry tone 254, and wrong ones
     * carry the distraction tone. currentTS goes both into the TimeoutRunnable and into
     * updateRoxState; TimeoutRunnable acts only while the device state still reports that same
     * send time.
     */
    private void sendCmd(LedProgramGameGroup gameGroup, SubRoxs v, String currentSignal) {
        boolean isShoutRightColor = gameGroup.isRightSignal(currentSignal);
        double duration = isShoutRightColor ? gameGroup.lastTimeout : 6553.5;
        // light
        String color = SignalParser.getColorCode(currentSignal);
        String digit = SignalParser.getDisplayText(currentSignal);
        // mp3
        final int mp3 = isShoutRightColor ? 254 : mMp3Num;
        // A plain LED packet is used when the signal has no display text or the device cannot show
        // that text on its matrix; otherwise a symbol packet and a separate sound packet are sent.
        if (TextUtils.isEmpty(digit)
                || !v.hasMatrixLED(digit)) {
            final LedPacket ledPacket = new LedPacket();
            ledPacket.mode = mLedMode;
            ledPacket.rgb = color;
            ledPacket.freq = mLedFreq;
            ledPacket.lightLevel = mLedLight;
            ledPacket.lightStart = 20;
            ledPacket.lightEnd = 100;
            // Durations are sent in tenths of a second: a lastTimeout of 1.5 s becomes 15.
            ledPacket.time = (int) (duration * 10.0);
            ledPacket.ledBehavior = "FF";
            ledPacket.mp3Behavior = "FF";
            ledPacket.level = "00";
            ledPacket.subnetControl = new ChannelData(v.index, "80");
            final VolumePacket mp3Packet = new VolumePacket(mp3);
            // ledPacket.getPayload() must be at least 17 bytes long, or arraycopy throws
            // IndexOutOfBoundsException. The four MP3 bytes replace whatever the light packet held
            // there.
            final byte[] bytes = ledPacket.getPayload();
            // 灯光指令第13字节起写入4字节的MP3指令
            System.arraycopy(mp3Packet.getPayload(), 0, bytes, 13, 4);
            // The merged light and sound bytes go out as one write to the service's write
            // characteristic, and the result status is ignored.
            mNRF24Writer.bleWriter.write(v.hostMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC, bytes, status -> { });
        } else {
            // 发送屏幕灯光指令
            final String number = SymbolCodes.getInstance().getCode(digit);
            final LedSymbolPacket symbolPacket = new LedSymbolPacket();
            symbolPacket.backColor = "000000";
            symbolPacket.charColor = color;
            symbolPacket.character = number;
            symbolPacket.direction = "02";
            symbolPacket.displayMode = mLedMode;
            symbolPacket.dutyRatio = 50;
            symbolPacket.cycle = mLedFreq;
            symbolPacket.time = (int) (duration * 10.0);
            symbolPacket.ledBehavior = "FF";
            symbolPacket.mp3Behavior = "FF";
            symbolPacket.level = "00";
            // The symbol path uses two writes, light and sound, each addressed by the device index
            // with its own channel code.
            symbolPacket.subnetControl = new ChannelData(v.index, "06");
            mNRF24Writer.writePacket(v.hostMac, symbolPacket, status -> { });
            // 发送MP3指令
            final VolumePacket mp3Packet = new VolumePacket();
            mp3Packet.channel = mp3;
            mp3Packet.typePrefix = "02";
            mp3Packet.mode = "00";
            mp3Packet.hash = new ChannelData(v.index, "08");
            mNRF24Writer.writePacket(v.hostMac, mp3Packet, status -> { });
        }
        // Group 设置互动
        final int interaction = gameGroup.getInteraction(v);
        if (interaction != 1) {
            setInteractionTap(v, (int) (duration * 10.0));
        } else {
            setInteractionLaser(v, (int) (duration * 10.0));
        }
        // 写入发送事件
        final long currentTS = System.currentTimeMillis();
        final GameEventLedMp3 eventEntity = isShoutRightColor ? new GameEventLedMp3(color, duration) : new GameEventLedMp3(mMp3Num, color, duration);
        new GameEvent(102, v.mac, eventEntity).updateTsAndSave(currentTS);
        // The timeout fires after the full duration in milliseconds; for a wrong signal that is
        // 6,553,500 ms.
        mHandler.postDelayed(new TimeoutRunnable(gameGroup, v.mac, currentTS), (long) (duration * 1000));
        gameGroup.updateRoxState(v, currentSignal, currentTS);
    }

    /**
     * Shuffles in place with the shared mRandom. Once history exists, the new order is compared
     * with earlier orders through haveRepeat, and the list is shuffled again while it repeats one.
     */
    private void shuffle(LedProgramGameGroup gameGroup, List<SubRoxs> onlineSubRoxsList) {
        Collections.shuffle(onlineSubRoxsList, mRandom);
        final List<LedProgramRoxOrder> useRoxOrderList = gameGroup.getSaveUseRoxOrder();
        if (useRoxOrderList.size() > 0) {
            final LedProgramRoxOrder order = new LedProgramRoxOrder();
            for (SubRoxs subRoxs : onlineSubRoxsList) {
                order.add(subRoxs.mac);
            }
            // 已有相同顺序
            if (order.haveRepeat(useRoxOrderList)) {
                shuffle(gameGroup, onlineSubRoxsList);
            }
        }
    }

    private int getTime() {
        // Only "time" mode with a nonzero mins returns mins itself; every other case returns
        // 65535.
        return "time".equals(mGameModel.type) ? mGameModel.mins == 0 ? 65535 : mGameModel.mins : 65535;
    }

    /**
     * Arms the laser window on one device with the mode and distance computed in
     * initGameParameters and a duration in tenths.
     */
    private void setInteractionLaser(SubRoxs v, int duration) {
        final LedConfig.LedConfigBuilder builder = new LedConfig.LedConfigBuilder();
        builder.mode = mWindowMode;
        builder.brightness = mLaserDistance;
        builder.setDuration(duration);
        mNRF24Writer.sendSubLaserConfig(v, new LedConfig(builder));
    }

    /**
     * Arms tap detection on one device; the duration is carried in the packet's lightLevel field,
     * and writeEventByStartCondition passes 0xFFFF.
     */
    private void setInteractionTap(SubRoxs v, int duration) {
        final LedFullPacket tapPacket = new LedFullPacket();
        tapPacket.prefix = "01";
        tapPacket.model = "0000";
        tapPacket.serial = "0000";
        tapPacket.code = "0000";
        tapPacket.lightLevel = duration;
        tapPacket.lightStart = 1;
        tapPacket.ledBehavior = "FF";
        tapPacket.mp3Behavior = "FF";
        tapPacket.level = "FF";
        tapPacket.time = "FF";
        tapPacket.lightStartAlt = 0;
        tapPacket.lightEndAlt = 0;
        tapPacket.subnetControl = new ChannelData(v.index, "0a");
        mWriter.sendPacket(v.hostMac, tapPacket, status -> { });
    }

    private void setInteractionDuo(SubRoxs v, int duration) {
        final ScenePacket duoPacket = new ScenePacket();
        duoPacket.prefix = "0A";
        duoPacket.model = "01";
        duoPacket.serial = mWindowMode;
        duoPacket.speed = mLaserDistance;
        duoPacket.brightness = duration;
        duoPacket.flash = 1;
        duoPacket.ledBehavior = "FF";
        duoPacket.mp3Behavior = "FF";
        duoPacket.level = "FF";
        duoPacket.time = "FF";
        duoPacket.subnetControl = new ChannelData(v.index, "0a");
        mNRF24Writer.writePacket(v.hostMac, duoPacket, new ActionDispatcher(6));
    }

    /**
     * Stops every timer still recorded; stopGameBefore calls this after ending the open rounds.
     */
    private void stopAllTimer() {
        for (Map.Entry<LedProgramGameGroup, CountdownView> entry : mTimerMap.entrySet()) {
            final CountdownView value = entry.getValue();
            if (value != null) value.stop();
        }
    }

    /**
     * Stops only the group's most recently started CountdownView; a group with no entry is left as
     * is.
     */
    private void stopTimer(LedProgramGameGroup gameGroup) {
        if (mTimerMap.get(gameGroup) != null) {
            mTimerMap.get(gameGroup).stop();
        }
    }

    private int getItemLayout() {
        // The drill layout is used when isAllGroup holds, and otherwise the per-group layout.
        return isAllGroup() ? R.layout.item_rv_group_led_program_all : R.layout.item_rv_group_led_program;
    }

    /**
     * Closes only devices still waiting for a tap, applying the same state to each through the
     * single-device overload.
     */
    private void updateStateCloseRox(LedProgramGameGroup gameGroup, int state) {
        for (Map.Entry<String, LedProgramRoxState> entry : gameGroup.getMacRoxState().entrySet()) {
            final LedProgramRoxState roxState = entry.getValue();
            if (roxState.isWaitTap()) {
                updateStateCloseRox(gameGroup, roxState, state);
            }
        }
    }

    /**
     * Undoes setReadyTime's banner by restoring the quit button.
     */
    void hideReadyTime() {
        mTvReady.setVisibility(View.GONE);
        mBtnQuitGame.setVisibility(View.VISIBLE);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void readyToComplete() {
        if (!mHighG) {
            mNRF24Writer.sendTapSensitivitySingle(mSensitivity);
        }
        safeQuit = true;
        if (mScanToStart) {
            sendRfidScanCmdAllRox(mGameGroups);
            final ArrayList<LedProgramGameGroup> noScanGroups = new ArrayList<>();
            for (LedProgramGameGroup gameGroup : mGameGroups) {
                if (!gameGroup.isScanToStart()) {
                    noScanGroups.add(gameGroup);
                }
            }
            start(noScanGroups);
        } else {
            start(mGameGroups);
        }
    }

    @Override
    public void goHomePage() {
        stopGameBefore();
        super.goHomePage();
    }

    /**
     * "From app" starts each listed group at once. A countdown condition either starts all groups
     * together in a session or flags the listed groups so their next bind runs the countdown. Any
     * other condition makes each group's first device the start device, and only "By tap" arms it;
     * get(0) throws if a group has no devices.
     */
    private void start(List<LedProgramGameGroup> gameGroupList) {
        if (doCountdownStart()) {
            mCountdownValue = 3;
            for (LedProgramGameGroup gameGroup : gameGroupList) {
                gameGroup.setCountdownBeganRound(true);
            }
            mAdapter.notifyDataSetChanged();
            notifyDataChanged();
        } else if ("From app".equals(mStartCondition)) {
            for (LedProgramGameGroup gameGroup : gameGroupList) {
                startAction(gameGroup, mGameGroups.indexOf(gameGroup));
            }
        } else if (RoxsUtils.isCountdownCondition(mStartCondition)) {
            if (isSessionStart) {
                startAction();
            } else {
                mCountdownValue = RoxsUtils.getCountdownSeconds(mStartCondition);
                for (LedProgramGameGroup gameGroup : gameGroupList) {
                    gameGroup.setCountdownBeganRound(true);
                }
                mAdapter.notifyDataSetChanged();
                notifyDataChanged();
            }
        } else {
            for (LedProgramGameGroup gameGroup : gameGroupList) {
                final SubRoxs tapSubRoxs = gameGroup.getSubRoxsList().get(0);
                gameGroup.setTapSubRoxs(tapSubRoxs);
                if ("By tap".equals(mStartCondition)) {
                    writeEventByStartCondition(gameGroup, tapSubRoxs);
                }
            }
        }
    }

    private boolean doCountdownStart() {
        return false;
    }

    /**
     * Starts every group together with one start event 100, then for each group a start time, a
     * new round, event 111 with its id, and the first lights through next.
     */
    private void startAction() {
        new GameEvent(100).save();
        isGameStarted = true;
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            gameGroup.setStarted(true);
            gameGroup.setStartTime(System.currentTimeMillis());
            // 开启一轮
            gameGroup.addLedProgramRound(new LedProgramRound());
            new GameEvent(111, new GameEventGroupId(gameGroup.getGroupId())).save();
            next(gameGroup);
        }
        mAdapter.notifyDataSetChanged();
        notifyDataChanged();
        _RefreshViewHolder();
    }

    /**
     * Event mapping: state 200 saves event 200; state 3 on a right signal saves miss event 3 and
     * adds a type 3 reaction equal to the full timeout (1.5 s gives 1500 ms); state 3 on a wrong
     * signal saves 200, since an expired wrong signal is not a miss; state 0 saves nothing. Each
     * path then marks the device as delaying and turns its light off.
     */
    private void updateStateCloseRox(LedProgramGameGroup gameGroup, LedProgramRoxState roxState, int state) {
        final SubRoxs subRoxs = roxState.getSubRoxs();
        final String signal = roxState.getSignal();
        if (state != 3) {
            if (state == 200) {
                new GameEvent(state, subRoxs.mac).save();
            }
        } else if (gameGroup.isRightSignal(signal)) {
            // 正确信号超时未拍击, 记为漏拍
            new GameEvent(state, subRoxs.mac).save();
            final long reactionTime = (long) (gameGroup.lastTimeout * 1000);
            gameGroup.addReactionTime(new LedProgramReactionTime(3, reactionTime));
        } else {
            new GameEvent(200, subRoxs.mac).save();
        }
        roxState.setStateDelayIng();
        clearRoxState(subRoxs);
    }

    /**
     * The first argument is applied as the banner's background colour.
     */
    private void setTvReady(int textColor, String text) {
        mTvReady.setBackgroundColor(ContextCompat.getColor(this, textColor));
        mTvReady.setText(text);
    }

    /**
     * The full-screen banner is used only in the drill layout: 3 shows red "ready" with a sound, 2
     * yellow "set", 1 green "go", and any larger count the number itself. The group's devices
     * light red, yellow and green for 3, 2 and 1 only; zero or below does nothing.
     */
    void setReadyTime(int countdownValue, final int position) {
        if (isAllGroup()) {
            if (mTvReady.getVisibility() != View.VISIBLE) {
                mTvReady.setVisibility(View.VISIBLE);
                mBtnQuitGame.setVisibility(View.GONE);
            }
            switch (countdownValue) {
                case 1:
                    setTvReady(R.color.green, getString(R.string.go));
                    break;
                case 2:
                    setTvReady(R.color.yellow, getString(R.string.set));
                    break;
                case 3:
                    setTvReady(R.color.red_600, getString(R.string.ready));
                    mAudioPlayer.playReady(this);
                    break;
                default:
                    if (countdownValue > 3) {
                        setTvReady(R.color.tomato, countdownValue + "");
                    }
                    break;
            }
        }

        switch (countdownValue) {
            case 1:
                final String color = "00FF00";
                ledReady(color, position);
                break;
            case 2:
                ledReady("FFFF00", position);
                break;
            case 3:
                ledReady("FF0000", position);
                break;
        }
    }

    /**
     * Filters out disconnected and dozing devices; if none remain it retries in two seconds,
     * repeating while the group stays empty. Devices and signals are paired up to the shorter
     * list, so 4 devices with 2 signals light only 2. While isGameOver is set, nothing is sent but
     * the order is still recorded for shuffle's history.
     */
    private void next(LedProgramGameGroup gameGroup) {
        final List<SubRoxs> subRoxsList = gameGroup.getSubRoxsList();
        final List<SubRoxs> disconnectedSubRoxsList = gameGroup.getDisconnectedSubRoxsList();
        final ArrayList<SubRoxs> onlineSubRoxsList = new ArrayList<>(subRoxsList);
        if (onlineSubRoxsList.removeAll(disconnectedSubRoxsList)) {
            Logger3.debug("有掉线的ROXs: gameGroup = [" + gameGroup + "]" + "掉线列表 = [" + disconnectedSubRoxsList + "]");
        }
        for (Iterator<SubRoxs> iterator = onlineSubRoxsList.iterator(); iterator.hasNext(); ) {
            final SubRoxs subRoxs = iterator.next();
            if (gameGroup.isDoze(subRoxs)) {
                iterator.remove();
            }
        }
        if (CollectionUtils.isEmpty(onlineSubRoxsList)) {
            Logger3.warn("onlineSubRoxsList isEmpty!!! 2 秒后重试");
            mHandler.postDelayed(() -> next(gameGroup), 2000);
            return;
        }
        shuffle(gameGroup, onlineSubRoxsList);
        final List<String> showSignals = gameGroup.getShowSignals(mRandom);
        // 在该组存有有效的ROX的同时才切换下一次的超时时间
        gameGroup.lastTimeout = getTimeout();
        final LedProgramRoxOrder order = new LedProgramRoxOrder();
        final Iterator<SubRoxs> iterator1 = onlineSubRoxsList.iterator();
        final Iterator<String> iterator2 = showSignals.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            final SubRoxs subRoxs = iterator1.next();
            final String signal = iterator2.next();
            if (!isGameOver) {
                sendCmd(gameGroup, subRoxs, signal);
            }
            order.add(subRoxs.mac);
        }
        gameGroup.getSaveUseRoxOrder().add(order);
    }

    /**
     * Starts one group: start event 100 is saved only for the first group to begin. Any ready or
     * rest countdown is stopped, flags and counts are reset so the next bind shows the active
     * layout and timer, a new round is added with event 111, and next lights the devices.
     */
    void startAction(LedProgramGameGroup gameGroup, int position) {
        if (!isGameStarted) {
            new GameEvent(100).save();
            isGameStarted = true;
        }
        stopTimer(gameGroup);
        gameGroup.setStarted(true);
        gameGroup.setStartTime(System.currentTimeMillis());
        gameGroup.setCountdownBeganRound(false);
        gameGroup.setCountdownRestIn(false);
        gameGroup.setRightTapsCount(0);
        gameGroup.setWrongTapsCount(0);
        // 开启一轮
        gameGroup.addLedProgramRound(new LedProgramRound());
        new GameEvent(111, new GameEventGroupId(gameGroup.getGroupId())).save();
        mAdapter.notifyItemChanged(position);
        notifyDataChanged();
        next(gameGroup);
        _RefreshViewHolder();
    }

    /**
     * Taps on devices that are not waiting are ignored. Reaction time is clamped just under the
     * timeout: with lastTimeout 1.5 s, a tap seen 1620 ms after sending is stored as 1499 ms.
     * Right taps save event 2 and type 1, and wrong taps save 201 and type 2. Goals use exact
     * equality, so a taps goal of 20 ends the round on the 20th tap; otherwise the restart, if
     * any, is posted after the delay.
     */
    private void handleTap(LedProgramGameGroup gameGroup, SubRoxs subRoxs) {
        final LedProgramRoxState roxState = gameGroup.getRoxStateByMac(subRoxs.mac);
        if (roxState != null && roxState.isWaitTap()) {
            long tapTS = System.currentTimeMillis();
            long sendTime = roxState.getSendEventTS();
            long reactionTime = tapTS - sendTime;
            long timeout = (long) (gameGroup.lastTimeout * 1000);
            if (reactionTime > timeout) {
                // 超时后才收到的拍击, 将拍击时间修正为超时前1毫秒
                tapTS = sendTime + timeout - 1;
                reactionTime = tapTS - sendTime;
            }
            final String color = roxState.getSignal();
            final boolean isRightColor = gameGroup.isRightSignal(color);
            if (isRightColor) {
                gameGroup.setRightTapsCount(gameGroup.getRightTapsCount() + 1);
            } else {
                gameGroup.setWrongTapsCount(gameGroup.getWrongTapsCount() + 1);
            }
            final int type = isRightColor ? 1 : 2;
            final int state = isRightColor ? 2 : 201;
            // 写入拍击事件
            new GameEvent(state, subRoxs.mac).updateTsAndSave(tapTS);
            gameGroup.addReactionTime(new LedProgramReactionTime(type, reactionTime));
            final RoundRestartRunnable roundRestart = handleTapTimeoutAfter(gameGroup, roxState, isRightColor, true);
            mAdapter.notifyItemChanged(mGameGroups.indexOf(gameGroup));
            notifyDataChanged();
            int sumTaps = gameGroup.getRightTapsCount() + gameGroup.getWrongTapsCount();
            if ("taps".equals(mType) && sumTaps == mTaps
                    || "rights".equals(mType) && gameGroup.getRightTapsCount() == mTaps
                    || "wrongs".equals(mType) && gameGroup.getWrongTapsCount() == mTaps
            ) {
                endRound(gameGroup, false);
            } else if (roundRestart != null) {
                mHandler.postDelayed(roundRestart, (long) ((getDelay() - 0.1) * 1000));
            }
        }
    }

    /**
     * All waiting devices are closed with 200 and the group's timer is stopped. Total time is the
     * time limit times 1000 in time mode, or the elapsed time since start otherwise, but only if a
     * start time was set. A result event 112 is saved. Unless the player quit, the group is reset
     * and then counted as finished, sent to rest, or stops the game; groupLedMp3 runs on every
     * path except a session and the final group.
     */
    public void endRound(LedProgramGameGroup gameGroup, boolean isTime) {
        gameGroup.setEndRoundTs(System.currentTimeMillis());
        updateStateCloseRox(gameGroup, 200);// 通知所有正在拍击的ROX
        stopTimer(gameGroup);
        final LedProgramRound round = gameGroup.getLastRound();
        if (gameGroup.getStartTime() != 0L) {
            if (isTime) {
                round.setTotalTime(getTime() * 1000L);
            } else {
                round.setTotalTime(System.currentTimeMillis() - gameGroup.getStartTime());
            }
        }
        final GameEventLedProgramResult eventEntity = new GameEventLedProgramResult(gameGroup.getGroupId(), round.getRightTaps(), round.getWrongTaps(),
                round.getMisses(), round.getTotalTime(), round.getAvgReactionTime(), gameGroup.getRounds().size(), gameGroup.getSn());
        new GameEvent(112, eventEntity).save();
        gameGroup.setStatisticsTotalTime(gameGroup.getStatisticsTotalTime() + round.totalTime);

        if (!isInitiativeQuit) {
            gameGroup.setStarted(false);
            gameGroup.getMacRoxState().clear();
            gameGroup.getSaveUseRoxOrder().clear();
            gameGroup.setAthlete(null);
            gameGroup.setRfidNotMatched(false);

            if (isSessionStart) {
                if (++mStoppedGroupCount == mGameGroups.size()) {
                    stopGame("session");
                }
                return;
            } else if (gameGroup.haveNextRound(mRoundsSet, false)) {
                // 显示剩余时间
                gameGroup.setCountdownRestIn(true);
                mAdapter.notifyItemChanged(mGameGroups.indexOf(gameGroup));
            } else if (++mStoppedGroupCount == mGameGroups.size()) {
                stopGame("normal");
                return;
            }
        }
        groupLedMp3(gameGroup);
    }

    @Override
    public void stopGameBefore() {
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            if (gameGroup.isStarted()) {
                endRound(gameGroup, false);
            }
        }
        stopAllTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.stopGameBefore();
    }

    /**
     * Taps and laser-window detections are handled by the same path.
     */
    @Override
    public void onTapNotify(String clientId, int index) {
        super.onTapNotify(clientId, index);
        onTapAfter(clientId, index);
    }

    @Override
    public void onWindowRangeDetected(String clientId, int index) {
        super.onWindowRangeDetected(clientId, index);
        onTapAfter(clientId, index);
    }

    /**
     * Devices are matched by host MAC and index; the first group containing the device takes the
     * event and the method returns. For a group not yet started, handleBySensor result 0 starts
     * it, result 1 re-arms its first device, and any other result is ignored.
     */
    private void onTapAfter(String clientId, int rox_index) {
        for (int i = 0; i < mGameGroups.size(); i++) {
            final LedProgramGameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : gameGroup.getSubRoxsList()) {
                if (subRoxs.hostMac.equals(clientId) && subRoxs.index == rox_index) {
                    if (gameGroup.isStarted()) {
                        handleTap(gameGroup, subRoxs);
                    } else {
                        int handleRet = gameGroup.handleBySensor(mStartCondition, subRoxs);
                        if (handleRet == 0) {
                            Logger3.debug("拍开始");
                            gameGroup.resetBySensor();
                            clearRoxState(subRoxs);
                            startAction(gameGroup, i);
                        } else if (handleRet == 1) {
                            Logger3.debug("拍开始 - 补发拍击事件");
                            if (!CollectionUtils.isEmpty(gameGroup.getSubRoxsList())) {
                                writeEventByStartCondition(gameGroup, gameGroup.getSubRoxsList().get(0));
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
     * Matches the reporting reader to a group. A group without an athlete takes the athlete mapped
     * to the RFID along with the serial, turns its readers green and resets them, then starts by
     * the start condition. A group that already has one only logs, and the loop keeps searching
     * later groups.
     */
    @Override
    public void onRfidMatched(String clientId, int rox_index, String rfid, String sn) {
        super.onRfidMatched(clientId, rox_index, rfid, sn);
        for (int i = 0; i < mGameGroups.size(); i++) {
            final LedProgramGameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs : gameGroup.getReaderList()) {
                if (subRoxs.hostMac.equals(clientId) && subRoxs.index == rox_index) {
                    if (gameGroup.getAthlete() == null) {
                        final Athlete athlete = (Athlete) App.instance.idToAthlete.get(rfid);
                        gameGroup.setAthlete(athlete);
                        gameGroup.getAthletes().add(athlete);
                        gameGroup.setSn(sn);
                        for (SubRoxs subRoxs1 : gameGroup.getReaderList()) {
                            mNRF24Writer.setSubGreen(subRoxs1);
                            mNRF24Writer.resetSubRoxs(subRoxs1);
                        }
                        startRoundByStartCondition(gameGroup, i);
                        mAdapter.notifyItemChanged(i);
                        return;
                    } else {
                        Logger3.info("GameLedProgramActivity#onRfidMatched: 该组已经有运动员: " + gameGroup.getAthlete().athlete);
                    }
                }
            }
        }
    }

    /**
     * Starts one group after its RFID scan, making its first device the start device. A countdown
     * condition only sets the seconds and flags the group, so the countdown begins on the next
     * bind; any unknown condition throws.
     */
    void startRoundByStartCondition(LedProgramGameGroup gameGroup, int index) {
        final SubRoxs subRoxs = gameGroup.getSubRoxsList().get(0);
        gameGroup.setTapSubRoxs(subRoxs);
        if (doCountdownStart()) {
            mCountdownValue = 3;
            gameGroup.setCountdownBeganRound(true);
            return;
        }
        switch (mStartCondition) {
            case "From app":
                startAction(gameGroup, index);
                break;
            case "By tap":
                writeEventByStartCondition(gameGroup, subRoxs);
                break;
            default:
                if (RoxsUtils.isCountdownCondition(mStartCondition)) {
                    mCountdownValue = RoxsUtils.getCountdownSeconds(mStartCondition);
                    gameGroup.setCountdownBeganRound(true);
                } else {
                    throw new RuntimeException("未知StartCondition");
                }
                break;
        }
    }

    /**
     * Marks the device as the group's start sensor, arms it with a 0xFFFF duration, and lights it
     * bright green to prompt the tap.
     */
    private void writeEventByStartCondition(LedProgramGameGroup gameGroup, SubRoxs subRoxs) {
        gameGroup.setBySensor(subRoxs);
        // Group 设置互动
        final int interaction = gameGroup.getInteraction(subRoxs);
        if (interaction != 1) {
            setInteractionTap(subRoxs, 0xFFFF);
        } else {
            setInteractionLaser(subRoxs, 0xFFFF);
        }
        mNRF24Writer.setSubGreenBright(subRoxs);
    }

    @Override
    public void onSubRoxsDisconnected(SubRoxs disconnectedSubRoxs) {
        Logger3.info("onSubRoxsDisconnected() called with: disconnectedSubRoxs = [" + disconnectedSubRoxs + "]");
        if (disconnectedSubRoxs.isRfidROX()) {
            popupReaderNotConnected();
            return;
        }
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            if (gameGroup.getSubRoxsList().contains(disconnectedSubRoxs)) {
                gameGroup.getDisconnectedSubRoxsList().add(disconnectedSubRoxs);
            }
        }
    }

    @Override
    public void onSubRoxsConnected(SubRoxs connectedSubRoxs) {
        Logger3.info("onSubRoxsConnected() called with: connectedSubRoxs = [" + connectedSubRoxs + "]");
        // Removes the reconnected device from every group's disconnected list so the next call to
        // next can light it again.
        for (LedProgramGameGroup gameGroup : mGameGroups) {
            gameGroup.getDisconnectedSubRoxsList().remove(connectedSubRoxs);
        }
    }

    /**
     * Turns a device's light off (mode "00") with sound 254 merged into the same packet, in one
     * write. A null device is skipped.
     */
    private void clearRoxState(SubRoxs roxs) {
        if (roxs != null) {
            final LedPacket ledPacket = new LedPacket();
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
            ledPacket.subnetControl = new ChannelData(roxs.index, "80");
            final VolumePacket mp3Packet = new VolumePacket(254);
            final byte[] bytes = ledPacket.getPayload();
            // 灯光指令第13字节起写入4字节的MP3指令
            System.arraycopy(mp3Packet.getPayload(), 0, bytes, 13, 4);
            mWriter.gattClient.write(roxs.hostMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC, bytes, status -> { });
        }
    }

    @Override
    public void nextPage() {
        // In session mode the result screen opens without animation, and finish runs in a later
        // post with no transition; otherwise this screen finishes right away.
        final Intent intent = new Intent(this, GameLedProgramSettlementActivity.class);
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

    @Override
    public void onRfidNotMatched(String clientId, int rox_index, SubRoxs subRoxs) {
        super.onRfidNotMatched(clientId, rox_index, subRoxs);
        for (int i = 0; i < mGameGroups.size(); i++) {
            final LedProgramGameGroup gameGroup = mGameGroups.get(i);
            for (SubRoxs subRoxs1 : gameGroup.getReaderList()) {
                if (subRoxs1.hostMac.equals(clientId) && subRoxs1.index == rox_index) {
                    if (gameGroup.getAthlete() == null) {
                        gameGroup.setRfidNotMatched(true);
                        mAdapter.notifyItemChanged(i);
                        mNRF24Writer.setSubVolume(subRoxs, 18);
                        sendRfidScanCmdSubRox(subRoxs);
                        return;
                    } else {
                        Logger3.info("GameLedProgramActivity#onRfidNotMatched: 该组已经有运动员: " + gameGroup.getAthlete().athlete);
                    }
                }
            }
        }
    }
}
