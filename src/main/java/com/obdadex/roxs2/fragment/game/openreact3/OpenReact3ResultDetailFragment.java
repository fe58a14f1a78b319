package com.obdadex.roxs2.fragment.game.openreact3;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.SizeUtils;
import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import app.recycler.RecyclerUtils;

import app.listener.ViewClickListener;


import app.icon.ImageResolver;

import app.chart.ChartStyleUtils;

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
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3ReactionTime;
import com.obdadex.roxs2.model.openreact3.OpenReact3Round;
import com.obdadex.roxs2.model.openreact3.OpenReact3SavePresets;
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

import app.util.AppHelper;
import app.util2.AppUtils;
import app.util3.SpanTextBuilder;
import app.util3.TimeFormats;
import app.layout2.SequenceViewHelper;

import java.util.ArrayList;
import java.util.List;

public class OpenReact3ResultDetailFragment extends BaseResultDetailFragment {
    private CommonTabLayout mTabGroup;
    private RecyclerView mRvRoundTag;
    private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
    private List<RoundTag> mRoundTagData;
    private TextView mTvGoalValue;
    private TextView mTvTotalTime;
    private TextView mTvTaps;
    private TextView mTvMisses;
    private TextView mTvAvgReaction;
    private MyScatterChart mChart;
    private TextView mTvSplitTimes;
    private RecyclerView mRvSplitTimes;
    private BaseQuickAdapter<Long, BaseViewHolder> mSplitTimesAdapter;
    private final List<Long> mSplitTimesData = new ArrayList<>();

    private OpenReact3 mGameModel;
    private List<OpenReact3GameGroup> mGameGroups;
    private OpenReact3GameGroup mCurrentGameGroup;
    private int mCurrentRoundPosition = 0;
    private ShapeTextView mTvCurrent;
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            if (view.getId() == R.id.tvCurrent) {
                assignResults();
            }
        }
    };

    public static OpenReact3ResultDetailFragment newInstance() {
        return new OpenReact3ResultDetailFragment();
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (OpenReact3) mGame.getGameModel();
        mGameGroups = (List<OpenReact3GameGroup>) mGame.getGameGroups();

        // Expects mGame to have at least one group. Otherwise get(0) throws. The first group's
        // last round is shown initially.
        mCurrentGameGroup = mGameGroups.get(0);

        mRoundTagData = new ArrayList<>();
        resetRoundTagData(true);
    }

    /**
     * Rebuilds the round tags for the current group. The list runs newest first, so adapter
     * position 0 is the last round and position p is round index size - 1 - p. With showLastRound
     * the last round is selected. Otherwise the same round number as before is kept when the new
     * group has it.
     */
    private void resetRoundTagData(boolean showLastRound) {
        // Converts the old position into a 1-based round number. For example, 5 old tags at
        // position 1 give 4, which is round index 3. This must run before clear(), because it
        // needs the old size.
        int lastRound = mRoundTagData.size() - mCurrentRoundPosition;

        mRoundTagData.clear();

        List<OpenReact3Round> rounds = mCurrentGameGroup.rounds;
        int size = rounds.size();
        int lastIndex = size - 1;

        if (showLastRound) {
            for (int i = lastIndex; i >= 0; i--) {
                RoundTag RoundTag = new RoundTag(i, i == lastIndex);
                mRoundTagData.add(RoundTag);
            }
        } else {
            // If the new group has fewer rounds, selection falls back to its last round. For
            // example, round 4 becomes round 3 of a 3-round group, at position 0.
            if (lastRound > size) {
                mCurrentRoundPosition = 0;
                lastRound = size;
            }

            for (int i = lastIndex; i >= 0; i--) {
                // The clamp keeps the index at least 0. If the old list was empty, lastRound is 0
                // and the first round gets selected. If the new group has no rounds, nothing is
                // selected.
                boolean selected = i == Math.max(lastRound - 1, 0);

                if (selected) {
                    // Keeps the position in step with the new selection. For example, round 4 in a
                    // 6-round group is index 3, so the position is 6 - 1 - 3 = 2.
                    mCurrentRoundPosition = lastIndex - i;
                }

                RoundTag RoundTag = new RoundTag(i, selected);
                mRoundTagData.add(RoundTag);
            }
        }
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_game_openreact3_result_detail;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTabGroup = view.findViewById(R.id.tabGroup);
        mRvRoundTag = view.findViewById(R.id.rv_roundTag);
        mTvGoalValue = view.findViewById(R.id.tvGoalValue);
        mTvTotalTime = view.findViewById(R.id.tvTotalTime);
        mTvTaps = view.findViewById(R.id.tvTaps);
        mTvMisses = view.findViewById(R.id.tvMisses);
        mTvAvgReaction = view.findViewById(R.id.tvAvgReaction);
        mChart = view.findViewById(R.id.chart);
        mTvSplitTimes = view.findViewById(R.id.tvSplitTimes);
        mRvSplitTimes = view.findViewById(R.id.rv_splitTimes);
        mTvCurrent = view.findViewById(R.id.tvCurrent);

        initUI();
        initRv();
        initChart(mChart);
        showGroupInfo();
    }

    private void initUI() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

        if (isAllGroup()) {
            mImgBgRox.setVisibility(View.GONE);
            mTvGroupName.setVisibility(View.GONE);
            mTabGroup.setVisibility(View.GONE);
        } else {
            for (GameGroup group : mGameGroups) {
                int groupId = group.groupId;
                String title = getString(R.string.format_group_id, groupId);
                int iconResId = ImageResolver.getGroupIconRes(groupId);

                tabEntities.add(new TabEntity(title, iconResId));
            }

            mTabGroup.setTabData(tabEntities);
        }

        mTvGoalValue.setText(AppHelper.formatReactGoal(mGameModel, _mActivity));
    }

    /**
     * A single group with id 0 means the results are not split into groups. In that case the tab
     * bar and group header are hidden.
     */
    private boolean isAllGroup() {
        int size = mGameGroups.size();

        return size == 1 && mGameGroups.get(0).groupId == 0;
    }

    private void initRv() {
        RecyclerLayoutHelper.setLinearLayoutManager(0, false, mRvRoundTag);
        mRvRoundTag.setAdapter(mRoundTagAdapter);

        SequenceViewHelper.configureRecyclerView(mRvSplitTimes, true);
        RecyclerUtils.configure(mRvSplitTimes);
        mRvSplitTimes.setAdapter(mSplitTimesAdapter);
    }

    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");
        chart.setNoDataTextColor(ContextCompat.getColor(_mActivity, R.color.color_single_colored));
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
        // Y axis labels show the reaction time, rounded up
        axisLeft.setValueFormatter((value, axis) -> TimeFormats.formatTimeLabel((long) Math.ceil(value)));

        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Installs an empty data container that refreshChart later fills through getScatterData().
     * initView therefore calls initChart before showGroupInfo.
     */
    private void setChartData(ScatterChart chart) {
        List dataSets = new ArrayList<>();
        ScatterData data = new ScatterData(dataSets);

        chart.setData(data);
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
                // Tab positions match indexes in mGameGroups, because initUI builds the tabs in
                // that order.
                mCurrentGameGroup = mGameGroups.get(position);
                // The tags must be rebuilt before the adapter is notified and before showGroupInfo
                // reads getRound().
                resetRoundTagData(false);
                mRoundTagAdapter.notifyDataSetChanged();
                showGroupInfo();

                setAssignToLastAthleteStatus();
            }
        });
        mRoundTagAdapter.setOnItemClickListener(this::onRoundTagSelected);
        mTvCurrent.setOnClickListener(onClickListener);
    }

    public void onRoundTagSelected(BaseQuickAdapter adapter, View view, int position) {
        // position counts from the newest round. Tapping the tag that is already selected changes
        // nothing.
        mCurrentRoundPosition = position;

        RoundTag RoundTag = mRoundTagData.get(position);

        if (!RoundTag.isSelected()) {
            clearSelected();

            RoundTag.setSelected(true);
            mRoundTagAdapter.notifyDataSetChanged();

            showRoundInfo();
        }
    }

    private void clearSelected() {
        for (RoundTag RoundTag : mRoundTagData) {
            RoundTag.setSelected(false);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        setAssignToAthleteBtnStatus();
    }

    @Override
    public void setAssignToAthleteBtnStatus() {
        AssignResultsInfo assignResultsInfo = (AssignResultsInfo) SequenceViewHelper.getNested(
                (java.util.HashMap) App.instance.athleteCache,
                getGroupId(),
                getRound()
        );
        Athlete athlete = assignResultsInfo != null ? assignResultsInfo.getAthlete() : null;

        // When this group and round already have an athlete, the button shows the name and its
        // click listener is removed, so it cannot be assigned again. The other branch attaches the
        // listener again. This overrides the listener that setListener attaches unconditionally.
        if (athlete != null) {
            ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
            shapeBuilder.setShapeSolidColor(Color.WHITE);
            shapeBuilder.setShapeStrokeWidth(SizeUtils.dp2px(1.0F));
            shapeBuilder.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.colorAccent));
            shapeBuilder.into(mTvCurrent);
            mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.color_main_text));
            mTvCurrent.setText(athlete.athlete);

            mTvCurrent.setOnClickListener(null);
        } else {
            ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
            shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.colorAccent));
            shapeBuilder.setShapeStrokeWidth(0);
            shapeBuilder.into(mTvCurrent);
            mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.color_artic_white));
            mTvCurrent.setText(getString(R.string.assign_to_athlete).toUpperCase());

            mTvCurrent.setOnClickListener(onClickListener);
        }
    }

    private void showGroupInfo() {
        setViews();

        showRoundInfo();
    }

    @Override
    public int getGroupId() {
        return mCurrentGameGroup.groupId;
    }

    /**
     * Returns the 0-based round index of the selected tag. It returns -1 only when no tag is
     * selected, which happens when the current group has no rounds.
     */
    @Override
    public int getRound() {
        for (RoundTag RoundTag : mRoundTagData) {
            if (RoundTag.isSelected()) {
                return RoundTag.getRound();
            }
        }

        return -1;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(
                R.layout.layout_round_tag_item,
                mRoundTagData
        ) {
            @Override
            public void convert(BaseViewHolder helper, RoundTag item) {
                CheckBox checkBox = helper.getView(R.id.checkbox);
                checkBox.setText(item.getDisplayRound(_mActivity));
                checkBox.setChecked(item.isSelected());
            }
        };

        mSplitTimesAdapter = new BaseQuickAdapter<Long, BaseViewHolder>(
                R.layout.layout_lap_time_item,
                mSplitTimesData
        ) {
            @Override
            public void convert(BaseViewHolder holder, Long time) {
                SpanTextBuilder splitTimeBuilder = new SpanTextBuilder();
                // The label number is the adapter position plus 1, so the first hit reads as 1.
                splitTimeBuilder.append(getString(R.string.label_split_time_no) + " " + (holder.getAdapterPosition() + 1));
                splitTimeBuilder.bold = true;
                splitTimeBuilder.append(" ");
                splitTimeBuilder.append(TimeFormats.formatLapTime(time));
                splitTimeBuilder.create();

                holder.setText(R.id.tvSplitTime, splitTimeBuilder.builder);
            }
        };
    }

    private void showRoundInfo() {
        // Runs first because the button state depends on the group and round just selected.
        setAssignToAthleteBtnStatus();

        List<OpenReact3Round> rounds = mCurrentGameGroup.rounds;
        // After resetRoundTagData, a non-empty group always has one tag selected, so getRound() is
        // a valid index here.
        if (!CollectionUtils.isEmpty(rounds)) {
            //round start from 0
            OpenReact3Round gameRound = rounds.get(getRound());

            showRoundInfo(
                    gameRound.totalTime,
                    gameRound.taps,
                    gameRound.misses,
                    gameRound.getAvgReactionTime(),
                    gameRound.getReactionTime()
            );
        } else {
            showRoundInfo(0, 0, 0, 0, new ArrayList<>());
        }
    }

    private void showRoundInfo(long totalTimeValue, int tapsValue, int missesValue, long avgReactionValue, List<OpenReact3ReactionTime> rtData) {
        mTvTotalTime.setText(TimeFormats.formatLapTime(totalTimeValue));
        mTvTaps.setText(SequenceViewHelper.buildSpannedLabel(
                R.string.x_taps,
                _mActivity,
                String.valueOf(tapsValue)
        ));
        mTvMisses.setText(SequenceViewHelper.buildSpannedLabel(
                R.string.x_misses,
                _mActivity,
                String.valueOf(missesValue)
        ));
        mTvAvgReaction.setText(SequenceViewHelper.buildSpannedLabel(
                R.string.label_avg_reaction_x,
                _mActivity,
                TimeFormats.formatLapTime(avgReactionValue)
        ));

        refreshChart(mChart, rtData);

        // Only hits are listed as split times, numbered from 1 by adapter position. The header is
        // hidden when there are none, including rounds that are all misses.
        mSplitTimesData.clear();
        for (OpenReact3ReactionTime rt : rtData) {
            if (!rt.miss()) {
                mSplitTimesData.add(rt.time);
            }
        }
        mSplitTimesAdapter.notifyDataSetChanged();
        mTvSplitTimes.setVisibility(CollectionUtils.isEmpty(mSplitTimesData) ? View.GONE
                                                                              : View.VISIBLE);
    }

    private void refreshChart(ScatterChart chart, List<OpenReact3ReactionTime> rtData) {
        chart.clearValues();

        boolean empty = CollectionUtils.isEmpty(rtData);
        if (!empty) {
            List<Entry> tapDatasetValues = new ArrayList<>();
            List<Entry> missDatasetValues = new ArrayList<>();

            // The x value is the reaction's index in rtData, so taps and misses share one sequence
            // in the order they happened. For example, tap, miss, tap puts taps at x 0 and 2 and
            // the miss at x 1.
            for (int i = 0; i < rtData.size(); i++) {
                OpenReact3ReactionTime rt = rtData.get(i);
                if (rt.miss()) {
                    missDatasetValues.add(new Entry(i, rt.time));
                } else {
                    tapDatasetValues.add(new Entry(i, rt.time));
                }
            }

            ScatterData data = chart.getScatterData();
            addDataSet(data, tapDatasetValues, "taps", R.color.colorPrimary);
            addDataSet(data, missDatasetValues, "misses", R.color.color_red);

            ChartStyleUtils.applyStyle(data, _mActivity);
            data.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();

            int tapsNum = tapDatasetValues.size();
            int totalNum = tapsNum + missDatasetValues.size();
            // The count includes both taps and misses. For example, 10 taps plus 3 misses gives
            // 13, which passes the threshold.
            if (totalNum > 12) {
                chart.moveViewToX(totalNum);
            }
        } else {
            // Placeholder point so the empty chart keeps its axis range
            ScatterData data = chart.getScatterData();
            addDataSet(
                    data,
                    com.blankj.utilcode.util.CollectionUtils.newArrayList(new Entry[]{new Entry(0, 1000)}),
                    "",
                    R.color.color_bright_gray
            );

            data.setHighlightEnabled(false);
            data.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    private void addDataSet(ScatterData data, List<Entry> values, String title, int color) {
        // Empty lists add no data set, so a round with only misses shows only the misses set. The
        // color argument is a color resource id, not a color value.
        if (!CollectionUtils.isEmpty(values)) {
            ScatterDataSet taps = new ScatterDataSet(
                    title,
                    values
            );
            taps.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            taps.setScatterShapeSize(AppUtils.dpToPx(_mActivity, 8));
            taps.setColor(ContextCompat.getColor(_mActivity, color));
            taps.setDrawValues(false);
            taps.setDrawHorizontalHighlightIndicator(false);
            taps.setDrawVerticalHighlightIndicator(false);

            data.addDataSet(taps);
        }
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo preset) {
        OpenReact3 gameModel = (OpenReact3) mGame.getGameModel();
        String type = gameModel.type;
        int time = gameModel.time;
        int taps = gameModel.taps;
        int misses = gameModel.misses;

        String goal = AppHelper.formatGoalValue(type, time, gameModel.timeMisses, taps, misses);

        OpenReact3Parameters parameters = new OpenReact3Parameters(
                type,
                goal,
                gameModel.proximity,
                gameModel.startCondition,
                gameModel.brightnessCondition,
                gameModel.blinkingCondition,
                gameModel.soundCondition,
                gameModel.timeout,
                gameModel.delay,
                gameModel.sensitivity,
                gameModel.roxsNum,
                gameModel.rounds_set,
                gameModel.rest_time,
                gameModel.roxRandomEnable,
                gameModel.scanToStart,
                gameModel.colors
        );

        OpenReact3SavePresets presets = new OpenReact3SavePresets(preset.title, preset.description, parameters);
        addPreset(presets);
    }

}
