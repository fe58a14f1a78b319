package com.obdadex.roxs2.fragment.game.indicator;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.SizeUtils;
import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import app.recycler.RecyclerUtils;

import app.listener.ViewClickListener;


import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.RoundTag;
import com.obdadex.roxs2.model.club.AssignResultsInfo;
import com.obdadex.roxs2.model.indicator.Indicator;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.indicator.IndicatorReactionTime;
import com.obdadex.roxs2.model.indicator.IndicatorRound;
import com.obdadex.roxs2.model.indicator.IndicatorSavePresets;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.view.TabEntity;
import com.obdadex.roxs2.view.chart.MyScatterChart;
import com.allen.library.shape.ShapeTextView;
import com.allen.library.helper.ShapeBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.CommonTabLayout;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppUtils;

import app.util3.TimeFormats;
import app.util3.SpanTextBuilder;

import app.layout2.SequenceViewHelper;

import app.icon.ImageResolver;

import app.util.AppHelper;

import app.chart.ChartStyleUtils;

/**
 * Shows results for one group and one round at a time. Group tabs and round tags choose which one,
 * and the chart and split list are rebuilt on every change.
 */
public class IndicatorResultDetailFragment extends BaseResultDetailFragment {
    private Indicator mGameModel;
    private CommonTabLayout mTabGroup;
    private List<IndicatorGameGroup> mGameGroups;
    private TextView mTvGoalValue, mTvTotalTime, mTvTaps, mTvMisses,
            mTvAvgReaction, mTvSplitTimes;
    private MyScatterChart mChart;
    private RecyclerView mRvSplitTimes;
    private IndicatorGameGroup mCurrentGameGroup;
    private ShapeTextView mTvCurrent;
    private final List<Long> mSplitTimesData = new ArrayList<>();
    private BaseQuickAdapter<Long, BaseViewHolder> mSplitTimesAdapter;
    private RecyclerView mRvRoundTag;
    private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
    private List<RoundTag> mRoundTagData;
    private int mCurrentRoundPosition = 0;
    /**
     * Only tv_current is handled. It opens athlete assignment while no athlete is shown on it.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tv_current: {
                    assignResults();
                    break;
                }
            }
        }
    };

    public static IndicatorResultDetailFragment newInstance() {
        IndicatorResultDetailFragment indicatorResultDetailFragment = new IndicatorResultDetailFragment();

        return indicatorResultDetailFragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_indicator_result_detail;
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (Indicator) mGame.getGameModel();
        mGameGroups = (List<IndicatorGameGroup>) mGame.getGameGroups();
        // The game must have at least one group, or get(0) throws. The first group is the one
        // shown initially.
        mCurrentGameGroup = mGameGroups.get(0);
        mRoundTagData = new ArrayList<>();
        resetRoundTagData(true);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(R.layout.item_round_tag, mRoundTagData) {
            @Override
            public void convert(BaseViewHolder holder, RoundTag roundTag) {
                CheckBox checkBox = holder.getView(R.id.checkbox);
                checkBox.setText(roundTag.getDisplayRound(_mActivity));
                checkBox.setChecked(roundTag.isSelected());
            }
        };
        mSplitTimesAdapter = new BaseQuickAdapter<Long, BaseViewHolder>(R.layout.item_split_time, mSplitTimesData) {
            @Override
            public void convert(BaseViewHolder holder, Long position) {
                SpanTextBuilder spanTextBuilder =
                        new SpanTextBuilder();
                // Split numbers are 1-based from the row position, so the first split reads "Split
                // 1".
                spanTextBuilder.append(getString(R.string.Split) + " " + (holder.getAdapterPosition() + 1));
                spanTextBuilder.emphasized = true;
                spanTextBuilder.append(" ");
                spanTextBuilder.append(TimeFormats.formatDuration(position));
                spanTextBuilder.build();
                holder.setText(R.id.tv_split_time, spanTextBuilder.builtText);
            }
        };
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        mTabGroup = v.findViewById(R.id.tabGroup);
        mRvRoundTag = v.findViewById(R.id.rv_round_tag);
        mTvGoalValue = v.findViewById(R.id.tv_goal_value);
        mTvTotalTime = v.findViewById(R.id.tv_total_time);
        mTvTaps = v.findViewById(R.id.tv_taps);
        mTvMisses = v.findViewById(R.id.tv_misses);
        mTvAvgReaction = v.findViewById(R.id.tv_avg_reaction);
        mChart = v.findViewById(R.id.chart);
        mTvSplitTimes = v.findViewById(R.id.tv_split_times);
        mRvSplitTimes = v.findViewById(R.id.rv_split_time);
        mTvCurrent = v.findViewById(R.id.tv_current);
        initUI();
        initRv();
        initChart(mChart);
        showGroupInfo();
    }

    private void initChart(ScatterChart scatterChart) {
        setChartStyle(scatterChart);
        setChartData(scatterChart);
    }

    private void setChartData(ScatterChart scatterChart) {
        ArrayList scatterDataSets = new ArrayList<>();
        ScatterData scatterData = new ScatterData(scatterDataSets);
        scatterChart.setData(scatterData);
    }

    private void setChartStyle(ScatterChart scatterChart) {
        scatterChart.setNoDataText("");
        scatterChart.setNoDataTextColor(ContextCompat.getColor(_mActivity, R.color.textColor_assist));
        scatterChart.setDrawBorders(false);
        scatterChart.getDescription().setEnabled(false);
        // disable double tap
        scatterChart.setDoubleTapToZoomEnabled(false);
        // disable legend
        scatterChart.getLegend().setEnabled(false);
        // disable scaleY
        scatterChart.setScaleYEnabled(false);
        // disable xAxis
        scatterChart.getXAxis().setEnabled(false);
        // settings yAxis
        AxisBase axisLeft = scatterChart.getAxisLeft();
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setAxisMinimum(0f);
        // The axis labels show a time string for each value.
        axisLeft.setValueFormatter(IndicatorResultDetailFragment::formatAxisLabel);
        // disable yAxisRight
        scatterChart.getAxisRight().setEnabled(false);
    }

    public static String formatAxisLabel(float value, AxisBase axisBase) {
        // The value is rounded up before formatting, so 1234.2 becomes 1235.
        return TimeFormats.formatTime((long) Math.ceil(value));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // This re-reads the athlete assignment whenever the page becomes visible again.
        setAssignToAthleteBtnStatus();
    }

    private boolean isAllGroup() {
        // A single group with groupId 0 means the game has no groups. In that case the tabs, group
        // name and group background are hidden.
        return (mGameGroups.size() == 1) && mGameGroups.get(0).groupId == 0;
    }

    private void initUI() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        // clear BgRox and hide tabGroup
        if (isAllGroup()) {
            mImgBgRox.setVisibility(View.GONE);
            mTvGroupName.setVisibility(View.GONE);
            mTabGroup.setVisibility(View.GONE);
        } else {
            for (IndicatorGameGroup gameGroup : mGameGroups) {
                String title = getString(R.string.Group_num, gameGroup.groupId);
                tabEntities.add(new TabEntity(title, ImageResolver.groupIcon(gameGroup.groupId)));
            }
            // Tab order matches mGameGroups order, so the tab-select listener can index
            // mGameGroups by tab position.
            mTabGroup.setTabData(tabEntities);
        }
        // setTvGoalValue
        if ("cycles".equals(mGameModel.type)) {
            // A "cycles" model shows taps. Any other type shows mins.
            mTvGoalValue.setText(mGameModel.taps + " " + getString(R.string.Roxs).toUpperCase());
        } else {
            mTvGoalValue.setText(TimeFormats.formatMinutes(mGameModel.mins) + " " + getString(R.string.Min).toUpperCase());
        }
    }

    private void initRv() {
        RecyclerLayoutHelper.setLinearLayout(0, false, mRvRoundTag);
        mRvRoundTag.setAdapter(mRoundTagAdapter);

        SequenceViewHelper.configureRecyclerView(mRvSplitTimes, true);
        RecyclerUtils.configure(mRvSplitTimes);
        mRvSplitTimes.setAdapter(mSplitTimesAdapter);
    }

    @Override
    public int getGroupId() {
        return mCurrentGameGroup.groupId;
    }

    @Override
    public int getRound() {
        // Returns the selected tag's round index, not its list position. It returns -1 when no tag
        // is selected, which happens only when the group has no rounds.
        int round = -1;
        for (RoundTag roundTag : mRoundTagData) {
            if (roundTag.isSelected()) return roundTag.getRound();
        }
        return round;
    }

    @Override
    public void setAssignToAthleteBtnStatus() {
        // A missing entry and an entry with no athlete look the same: both show "no athlete
        // assigned" and are clickable. An assigned athlete removes the click listener.
        AssignResultsInfo info = (AssignResultsInfo) SequenceViewHelper.getNested((java.util.HashMap) App.instance.athleteCache, getGroupId(), getRound());
        if (info != null) {
            Athlete athlete = info.getAthlete();
            if (athlete != null) {
                ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(Color.WHITE);
                shapeBuilder.setShapeStrokeWidth(SizeUtils.dp2px(1f));
                shapeBuilder.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.main_color));
                shapeBuilder.into(mTvCurrent);
                mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.textColor_black));
                mTvCurrent.setText(athlete.athlete);
                mTvCurrent.setOnClickListener(null);
            } else {
                ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.main_color));
                shapeBuilder.setShapeStrokeWidth(0);
                shapeBuilder.into(mTvCurrent);
                mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.textColor_white));
                mTvCurrent.setText(getString(R.string.no_athlete_assigned).toUpperCase());
                mTvCurrent.setOnClickListener(onClickListener);
            }
        } else {
            ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
            shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.main_color));
            shapeBuilder.setShapeStrokeWidth(0);
            shapeBuilder.into(mTvCurrent);
            mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.textColor_white));
            mTvCurrent.setText(getString(R.string.no_athlete_assigned).toUpperCase());
            mTvCurrent.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        mTabGroup.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }
            @Override
            public void onTabSelect(int position) {
                // Order matters: the round tags are rebuilt before showGroupInfo reads getRound().
                mCurrentGameGroup = mGameGroups.get(position);
                resetRoundTagData(false);
                mRoundTagAdapter.notifyDataSetChanged();
                showGroupInfo();
                setAssignToLastAthleteStatus();
            }
        });
        // switch round
        mRoundTagAdapter.setOnItemClickListener(this::onRoundTagSelected);
        // set assign teams listener
        mTvCurrent.setOnClickListener(onClickListener);
    }

    /**
     * Clicking a tag that is already selected changes nothing except the remembered position.
     */
    public void onRoundTagSelected(BaseQuickAdapter adapter, View view, int position) {
        mCurrentRoundPosition = position;
        RoundTag item = mRoundTagData.get(position);
        boolean selected = item.isSelected();
        if (!selected) {
            clearSelected();
            item.setSelected(true);
            mRoundTagAdapter.notifyDataSetChanged();
            showRoundInfo();
        }
    }

    private void clearSelected() {
        for (RoundTag tag : mRoundTagData) {
            tag.setSelected(false);
        }
    }

    /**
     * Tags run from the newest round down, so position p stands for round size-1-p. Init selects
     * the newest round. Otherwise the same round index is kept if the new group has it, else its
     * newest round.
     */
    private void resetRoundTagData(boolean init) {
        // This is the selected round index plus 1. Example: 5 old tags with position 2 selected
        // means round 2, so lastRoundSize is 3.
        int lastRoundSize = mRoundTagData.size() - mCurrentRoundPosition;
        mRoundTagData.clear();
        int size = mCurrentGameGroup.rounds.size();
        int minRoundIndex = size - 1;
        int maxRoundIndex = 0;
        if (init) {
            for (int i = minRoundIndex; i >= maxRoundIndex; i--) {
                boolean default_checked = i == minRoundIndex;
                mRoundTagData.add(new RoundTag(i, default_checked));
            }
        } else {
            // The selected round is missing in the new group. Example: 3 exceeds 2 rounds, so
            // round 1 is selected at position 0.
            if (lastRoundSize > size) {
                mCurrentRoundPosition = 0;
                lastRoundSize = size;
            }
            minRoundIndex = Math.max(lastRoundSize - 1, 0);
            maxRoundIndex = size - 1;
            for (int i = maxRoundIndex; i >= 0; i--) {
                boolean default_checked = i == minRoundIndex;
                if (default_checked) {
                    // This keeps the position in step with the checked round. Example: size 4 and
                    // round 2 give position 1.
                    mCurrentRoundPosition = maxRoundIndex - i;
                }
                mRoundTagData.add(new RoundTag(i, default_checked));
            }
        }
    }

    private void showGroupInfo() {
        setViews();
        // Show interface round_info
        showRoundInfo();
    }

    private void showRoundInfo() {
        setAssignToAthleteBtnStatus();
        ArrayList<IndicatorRound> rounds = mCurrentGameGroup.rounds;
        if (!CollectionUtils.isEmpty(rounds)) {
            // getRound() is a valid index here because resetRoundTagData checks exactly one tag
            // whenever rounds is non-empty.
            IndicatorRound round = rounds.get(getRound());
            showRoundInfo(round.totalTime, round.taps, round.misses, round.getAvgReactionTime(), round.getReactionTime());
        } else {
            showRoundInfo(0, 0, 0, 0, new ArrayList<>());
        }
    }

    private void showRoundInfo(long totalTime, int taps, int misses,
                               long avgReaction, List<IndicatorReactionTime> reactionTime) {
        // total time
        mTvTotalTime.setText(TimeFormats.formatDuration(totalTime));
        // taps
        mTvTaps.setText(SequenceViewHelper.buildSpannedLabel(R.string.Roxs, _mActivity,
                String.valueOf(taps)));
        // misses
        mTvMisses.setText(SequenceViewHelper.buildSpannedLabel(R.string.Misses, _mActivity,
                String.valueOf(misses)));
        // avg reaction time
        mTvAvgReaction.setText(SequenceViewHelper.buildSpannedLabel(R.string.Avg_reaction, _mActivity,
                TimeFormats.formatDuration(avgReaction)));
        // refresh chart
        refreshChart(mChart, reactionTime);
        // set split times
        mSplitTimesData.clear();
        // Only non-miss times become split times. Misses appear on the chart only.
        for (IndicatorReactionTime indicatorReactionTime : reactionTime) {
            if (!indicatorReactionTime.miss()) {
                mSplitTimesData.add(indicatorReactionTime.time);
            }
        }
        mSplitTimesAdapter.notifyDataSetChanged();
        // set visibility tvSplitTimes
        mTvSplitTimes.setVisibility(CollectionUtils.isEmpty(mSplitTimesData) ? View.GONE : View.VISIBLE);
    }

    private void refreshChart(ScatterChart chart, List<IndicatorReactionTime> reactionTime) {
        chart.clearValues();
        if (!CollectionUtils.isEmpty(reactionTime)) {
            List<Entry> successReactionTime = new ArrayList<>();
            List<Entry> failReactionTime = new ArrayList<>();
            // Each point's x is its index in reactionTime, so taps and misses share one axis.
            // Example: [tap, miss, tap] puts taps at x 0 and 2 and the miss at x 1.
            for (int i = 0; i < reactionTime.size(); i++) {
                IndicatorReactionTime reaction_time = reactionTime.get(i);
                if (reaction_time.miss()) {
                    // add miss
                    failReactionTime.add(new Entry(i, reaction_time.time));
                } else {
                    // add tap
                    successReactionTime.add(new Entry(i, reaction_time.time));
                }
            }
            ScatterData scatterData = chart.getScatterData();
            addDataSet(scatterData, successReactionTime, "taps", R.color.main_color_focus);
            addDataSet(scatterData, failReactionTime, "misses", R.color.failed_color_focus);

            ChartStyleUtils.applyStyle(scatterData, _mActivity);
            scatterData.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
            int size = failReactionTime.size() + successReactionTime.size();
            // Runs only when there are more than 12 points, counting taps and misses together.
            if (size > 12) {
                chart.moveViewToX(size);
            }
        } else {
            ScatterData scatterData = chart.getScatterData();
            // With no reaction times, a single grey point at (0, 1000) with an empty label is
            // drawn.
            addDataSet(scatterData, com.blankj.utilcode.util.CollectionUtils.newArrayList(new Entry[]{new Entry(0.0F, 1000.0F)}), "", R.color.grey_700);
            scatterData.setHighlightEnabled(false);
            scatterData.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    private void addDataSet(ScatterData scatterData, List<Entry> taps, String label, int colorFocus) {
        // An empty list adds no data set. A round with no misses therefore has only the "taps"
        // series.
        if (!CollectionUtils.isEmpty(taps)) {
            ScatterDataSet dataSet = new ScatterDataSet(label, taps);
            dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            // The point size is 8dp converted to pixels for this screen.
            dataSet.setScatterShapeSize(AppUtils.dpToPx(_mActivity, 8f));
            dataSet.setColor(ContextCompat.getColor(_mActivity, colorFocus));
            dataSet.setDrawValues(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            scatterData.addDataSet(dataSet);
        }
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        Indicator gameModel = (Indicator) mGame.getGameModel();
        String type = gameModel.type;
        int goalValue;
        // Only "duration" saves mins. Every other type, including "cycles", saves taps as the goal
        // value.
        if ("duration".equals(type)) {
            goalValue = gameModel.mins;
        } else {
            goalValue = gameModel.taps;
        }
        IndicatorParameters details = new IndicatorParameters(type, goalValue, gameModel.proximity, gameModel.startCondition
                , gameModel.brightnessCondition, gameModel.blinkingCondition, gameModel.soundCondition, gameModel.timeout
                , gameModel.delay, gameModel.sensitivity, gameModel.rounds_set, gameModel.rest_time
                , mGameModel.scanToStart, gameModel.colors, gameModel.colors2);
        addPreset(new IndicatorSavePresets(presetInfo.title, presetInfo.description, details));
    }
}
