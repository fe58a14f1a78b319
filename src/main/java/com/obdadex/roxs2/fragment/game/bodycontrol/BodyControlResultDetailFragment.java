/*
 * Shows the results of a finished body-control game one group at a time. Each group has a tab, a
 * row of round tags, per-round counters, a scatter chart of reaction times and a list of split
 * times. initData reads the game model and groups from the shared mGame and starts on the first
 * group. initView binds the views, then fills the tabs, lists, chart and first group's data in
 * that order. Whenever the group has rounds, one round tag is selected; getRound reads that
 * selection to choose the round that showRoundInfo displays. onSavePresetsPositiveButtonClick
 * turns the played game's settings into a preset save request.
 */
package com.obdadex.roxs2.fragment.game.bodycontrol;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import app.recycler.RecyclerUtils;


import app.chart.ChartStyleUtils;

import app.color.ColorResolver;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.model.RoundTag;
import com.obdadex.roxs2.model.bodycontrol.BodyControl;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlReactionTime;
import com.obdadex.roxs2.model.bodycontrol.BodyControlRound;
import com.obdadex.roxs2.model.bodycontrol.BodyControlSavePresets;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.view.TabEntity;
import com.obdadex.roxs2.view.chart.MyScatterChart;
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

import app.layout2.SequenceViewHelper;
import app.util2.AppUtils;
import app.util3.SpanTextBuilder;
import app.util3.TimeFormats;

public class BodyControlResultDetailFragment extends BaseResultDetailFragment {

    private List<BodyControlGameGroup> mGameGroups;
    /**
     * The group whose rounds feed the tags, counters, chart and split list. It is replaced when a
     * tab is selected.
     */
    private BodyControlGameGroup mCurrentGameGroup;
    private BodyControl mGameModel;

    private CommonTabLayout mTabGroup;
    private RecyclerView mRvRoundTag;
    private TextView mTvGoalValue;
    private TextView mTvTotalTime;
    private TextView mTvTaps;
    private TextView mTvMisses;
    private TextView mTvDrops;
    private TextView mTvAvgReaction;
    private MyScatterChart mChart;
    private TextView mTvSplitTimes;
    private RecyclerView mRvSplitTimes;

    private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
    /**
     * One tag per round of the current group, in descending round order. resetRoundTagData clears
     * and refills this same list in place.
     */
    private List<RoundTag> mRoundTagData;
    private BaseQuickAdapter<Long, BaseViewHolder> mSplitTimesAdapter;
    /**
     * Reaction times of tap events only, for the displayed round. The field is final, so the split
     * adapter built with this list keeps seeing each refill.
     */
    private final List<Long> mSplitTimesData = new ArrayList<>();

    public static BodyControlResultDetailFragment newInstance() {
        return new BodyControlResultDetailFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_result_detail_bodycontrol;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(R.layout.item_fragment_result_detail_roundtag,
                mRoundTagData) {
            @Override
            protected void convert(BaseViewHolder helper, RoundTag item) {
                CheckBox checkBox = helper.getView(R.id.checkbox);
                String round = item.getDisplayRound(_mActivity);
                checkBox.setText(round);
                checkBox.setChecked(item.isSelected());
            }
        };

        mSplitTimesAdapter = new BaseQuickAdapter<Long, BaseViewHolder>(R.layout.item_fragment_epictainment_split_times,
                mSplitTimesData) {
            @Override
            protected void convert(BaseViewHolder helper, Long item) {
                // The split number comes from the row position, so the first row reads the split
                // label with 1, followed by the formatted time. Only tap events are put in the
                // list, so the numbering counts taps alone.
                int split = helper.getAdapterPosition() + 1;
                SpanTextBuilder stb = new SpanTextBuilder();
                stb.append(getString(R.string.split) + " " + split);
                stb.bold = true;
                stb.append(" ");
                stb.append(TimeFormats.formatLapTime(item));
                stb.create();
                helper.setText(R.id.tv_time, stb.result);
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        // Assumes mGame already holds a BodyControl model and at least one group. An empty group
        // list makes get(0) throw.
        mGameModel = (BodyControl) mGame.getGameModel();
        mGameGroups = (List<BodyControlGameGroup>) mGame.getGameGroups();
        mCurrentGameGroup = mGameGroups.get(0);
        // Tags are built here for the first group, so the first display already has a selected
        // round.
        mRoundTagData = new ArrayList<>();
        resetRoundTagData();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        mTabGroup = rootView.findViewById(R.id.tab_group);
        mRvRoundTag = rootView.findViewById(R.id.rv_roundtag);
        mTvGoalValue = rootView.findViewById(R.id.tv_goal_value);
        mTvTotalTime = rootView.findViewById(R.id.tv_total_time);
        mTvTaps = rootView.findViewById(R.id.tv_taps);
        mTvMisses = rootView.findViewById(R.id.tv_misses);
        mTvDrops = rootView.findViewById(R.id.tv_drops);
        mTvAvgReaction = rootView.findViewById(R.id.tv_avg_reaction);
        mChart = rootView.findViewById(R.id.chart);
        mTvSplitTimes = rootView.findViewById(R.id.tv_split_times);
        mRvSplitTimes = rootView.findViewById(R.id.rv_split_times);

        // The order matters. initUI fills the tabs and goal text, initRv attaches the adapters,
        // and initChart creates empty ScatterData. Only then does showGroupInfo write into those
        // views and add datasets to the chart's data.
        initUI();
        initRv();
        initChart(mChart);
        showGroupInfo();
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo info) {
        BodyControl game = (BodyControl) mGame.getGameModel();
        String goalType = game.type;
        int goalValue;
        // The goal value follows game.type: "taps" uses taps, "time" uses mins, and any other type
        // falls back to drops. game.type must not be null, because equals is called on it.
        if (goalType.equals("taps")) {
            goalValue = game.taps;
        } else if (goalType.equals("time")) {
            goalValue = game.mins;
        } else {
            goalValue = game.drops;
        }
        BodyControlParameters savePresetsParams = new BodyControlParameters(goalType, goalValue,
                game.rounds_set, game.rest_time, game.startCondition, game.brightnessCondition,
                game.blinkingCondition, game.soundCondition, game.timeout, game.delay,
                game.balanceLevel, game.tapSensitivity, game.proximity, game.colors);
        // The request pairs the title and description from the dialog with the settings of the
        // game just played.
        BodyControlSavePresets req = new BodyControlSavePresets(info.title, info.description, savePresetsParams);
        addPreset(req);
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
                // Switching tabs swaps the current group and rebuilds its tags with the latest
                // round selected. It then redraws the counters, chart and splits, and finally
                // refreshes the assign-to-last-athlete status. The tab position is used directly
                // as an index into mGameGroups.
                mCurrentGameGroup = mGameGroups.get(position);
                resetRoundTagData();
                mRoundTagAdapter.notifyDataSetChanged();
                showGroupInfo();
                setAssignToLastAthleteStatus();
            }
        });


        mRoundTagAdapter.setOnItemClickListener((adapter, view, position) -> onRoundTagClick(adapter, view, position));
    }

    /**
     * With 3 rounds, maxIndex is 2 and the tags become 2 (selected), 1, 0, so the newest round
     * comes first and is selected. With no rounds the list stays empty and no tag is selected.
     */
    private void resetRoundTagData() {
        mRoundTagData.clear();
        int maxIndex = mCurrentGameGroup.rounds.size() - 1;
        for (int i = maxIndex; i >= 0; i--) {
            RoundTag roundTag = new RoundTag(i, i == maxIndex);
            mRoundTagData.add(roundTag);
        }
    }

    public void onRoundTagClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        RoundTag item = mRoundTagData.get(position);
        boolean selected = item.isSelected();
        // Tapping the tag that is already selected does nothing. Otherwise every tag is cleared
        // before the tapped one is set, which keeps a single selection.
        if (!selected) {
            clearSelected();
            item.setSelected(!selected);
            mRoundTagAdapter.notifyDataSetChanged();
            showRoundInfo();
        }
    }

    private void clearSelected() {
        for (RoundTag roundTag : mRoundTagData) {
            roundTag.setSelected(false);
        }
    }

    @Override
    public int getRound() {
        for (RoundTag roundTag : mRoundTagData) {
            if (roundTag.isSelected()) {
                return roundTag.getRound();
            }
        }
        return -1;
    }

    @Override
    public int getGroupId() {
        return mCurrentGameGroup.groupId;
    }

    private void initUI() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        // A single group with id 0 is shown as one "all rounds" tab, and the group image and name
        // views are hidden. Otherwise each group gets an upper-cased tab titled from its groupId.
        if (isAllGroup()) {
            String title = getString(R.string.all_rounds);
            tabEntities.add(new TabEntity(title));
            mImgBgRox.setVisibility(View.GONE);
            mTvGroupName.setVisibility(View.GONE);
        } else {
            for (BodyControlGameGroup group : mGameGroups) {
                String groupName = getString(R.string.group_, group.groupId);
                String title = groupName.toUpperCase();
                tabEntities.add(new TabEntity(title));
            }
        }
        // With four or more tabs, the tab layout switches to equal-width tabs with a padding of
        // 10.
        if (tabEntities.size() >= 4) {
            mTabGroup.setTabPadding(10);
            mTabGroup.setTabSpaceEqual(true);
        }
        mTabGroup.setTabData(tabEntities);

        String goalValue;
        // "taps" and "drops" show their count with the upper-cased unit. Every other type is shown
        // as a minutes-and-seconds duration.
        if ("taps".equals(mGameModel.type)) {
            goalValue = mGameModel.taps + " " + getString(R.string.taps).toUpperCase();
        } else if ("drops".equals(mGameModel.type)) {
            goalValue = mGameModel.drops + " " + getString(R.string.drops).toUpperCase();
        } else {
            String minutes = TimeFormats.formatMinutesSeconds(mGameModel.mins);
            goalValue = minutes + " " + getString(R.string.time).toUpperCase();
        }
        mTvGoalValue.setText(goalValue);
    }

    private void initRv() {
        RecyclerLayoutHelper.setLinear(0, false, mRvRoundTag);
        mRvRoundTag.setAdapter(mRoundTagAdapter);

        SequenceViewHelper.configureRecyclerView(mRvSplitTimes, true);
        RecyclerUtils.setUp(mRvSplitTimes);
        mRvSplitTimes.setAdapter(mSplitTimesAdapter);
    }

    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    private void setChartStyle(ScatterChart chart) {
        // The empty no-data text keeps the chart blank when a round has no reaction times.
        chart.setNoDataText("");
        chart.setNoDataTextColor(ColorResolver.getColor(_mActivity,
                R.color.fourteenth_color));
        chart.setDrawBorders(false);
        chart.getDescription().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.getXAxis().setEnabled(false);

        AxisBase leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        // The left axis starts pinned at zero. refreshChart releases this minimum only once a drop
        // point is plotted.
        leftAxis.setAxisMinimum(0f);
        leftAxis.resetAxisMaximum();
        // Each axis value is rounded up to a whole number before formatting, so 2.1 is passed to
        // formatSeconds as 3.
        leftAxis.setValueFormatter((value, axis) -> TimeFormats.formatSeconds((long) Math.ceil(value)));

        chart.getAxisRight().setEnabled(false);
    }

    private void setChartData(ScatterChart chart) {
        // Starts with an empty ScatterData so that refreshChart can later fetch it through
        // getScatterData and add datasets to it.
        ArrayList dataSets = new ArrayList<>();
        chart.setData(new ScatterData(dataSets));
    }

    /**
     * 显示分组信息
     */
    private void showGroupInfo() {
        // Both the first display and every tab switch come through here. setViews runs before the
        // round counters and chart are filled.
        setViews();
        showRoundInfo();
    }

    /**
     * 显示单回合信息
     */
    private void showRoundInfo() {
        ArrayList<BodyControlRound> rounds = mCurrentGameGroup.rounds;
        // With no rounds, all counters show zero and the chart and split list are emptied.
        // Otherwise the round at the selected tag's index is shown; this needs a selected tag,
        // because get(-1) throws.
        if (CollectionUtils.isEmpty(rounds)) {
            showRoundInfo(0, 0, 0, 0, 0, new ArrayList<>());
        } else {
            BodyControlRound round = rounds.get(getRound());
            showRoundInfo(round.totalTime, round.taps, round.misses, round.drops, round.getAvgReactionTime(),
                    round.getReactionTime());
        }
    }

    private void showRoundInfo(long totalTime, int taps, int misses, int drops, long avgReactionTime,
                               List<BodyControlReactionTime> reactionTimes) {
        TextView tv = mTvSplitTimes;

        mTvTotalTime.setText(TimeFormats.formatLapTime(totalTime));
        mTvTaps.setText(SequenceViewHelper.buildSpannedLabel(R.string.taps, _mActivity, String.valueOf(taps)));
        mTvMisses.setText(SequenceViewHelper.buildSpannedLabel(R.string.misses, _mActivity, String.valueOf(misses)));
        mTvDrops.setText(SequenceViewHelper.buildSpannedLabel(R.string.drops, _mActivity, String.valueOf(drops)));
        mTvAvgReaction.setText(SequenceViewHelper.buildSpannedLabel(R.string.avg_reaction,
                _mActivity, TimeFormats.formatLapTime(avgReactionTime)));

        refreshChart(mChart, reactionTimes);

        mSplitTimesData.clear();
        // Only tap events become split times. Misses and drops appear on the chart but not in this
        // list.
        for (BodyControlReactionTime reactionTime : reactionTimes) {
            if (reactionTime.tap()) {
                mSplitTimesData.add(reactionTime.time);
            }
        }
        mSplitTimesAdapter.notifyDataSetChanged();

        // The split-times heading is hidden when the round had no taps.
        boolean visible = !CollectionUtils.isEmpty(mSplitTimesData);
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void refreshChart(ScatterChart chart, List<BodyControlReactionTime> reactionTimes) {
        // Old values are always removed first, so a round with no reaction times leaves an empty
        // chart.
        chart.clearValues();
        if (CollectionUtils.isEmpty(reactionTimes)) {
            return;
        }

        ArrayList<Entry> tapsEntries = new ArrayList<>();
        ArrayList<Entry> missesEntries = new ArrayList<>();
        ArrayList<Entry> dropsEntries = new ArrayList<>();
        boolean hasDrop = false;
        boolean hasTapOrMiss = false;
        // The x value is the event's position in the whole list, so the three series share one x
        // scale. For tap, miss, drop, the points sit at x 0, 1 and 2, each in its own series.
        // Drops are checked first, so an event that reports both drop and miss is plotted as a
        // drop.
        for (int i = 0; i < reactionTimes.size(); i++) {
            BodyControlReactionTime reactionTime = reactionTimes.get(i);
            if (reactionTime.drops()) {
                Entry entry = new Entry(i, reactionTime.time);
                dropsEntries.add(entry);
                hasDrop = true;
            } else {
                if (reactionTime.miss()) {
                    Entry entry = new Entry(i, reactionTime.time);
                    missesEntries.add(entry);
                } else {
                    Entry entry = new Entry(i, reactionTime.time);
                    tapsEntries.add(entry);
                }
                hasTapOrMiss = true;
            }
        }

        // Datasets are added to the data object created in setChartData, in the order taps,
        // misses, drops. addDataSet skips empty ones.
        ScatterData data = chart.getScatterData();
        addDataSet(data, tapsEntries, "taps", R.color.first_sys);
        addDataSet(data, missesEntries, "misses", R.color.sixth_sys);
        addDataSet(data, dropsEntries, "drops", R.color.missed_color);
        ChartStyleUtils.applyStyle(data, _mActivity);
        data.notifyDataChanged();

        // The axis minimum becomes automatic when any drop is plotted, and the maximum becomes
        // automatic when any tap or miss is plotted.
        if (hasDrop) {
            AxisBase leftAxis = chart.getAxisLeft();
            leftAxis.resetAxisMinimum();
        }
        if (hasTapOrMiss) {
            AxisBase leftAxis = chart.getAxisLeft();
            leftAxis.resetAxisMaximum();
        }

// 更新数据并刷新图表
        chart.notifyDataSetChanged();
        chart.invalidate();


        int tapsAndMissesSizes = tapsEntries.size() + missesEntries.size();
        // With more than 12 taps and misses, the view is moved to the x value equal to that count.
        // For example, 15 such events move it to x 15.
        if (tapsAndMissesSizes > 12) {
            chart.moveViewToX(tapsAndMissesSizes);
        }
    }

    private void addDataSet(ScatterData data, List<Entry> entries, String label,
                            @ColorRes int color) {
        // Empty series are skipped, so no empty dataset enters the chart data.
        if (CollectionUtils.isEmpty(entries)) {
            return;
        }
        ScatterDataSet dataSet = new ScatterDataSet(label, entries);
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        // Each point is drawn as a circle 8 dp wide, converted to pixels.
        dataSet.setScatterShapeSize(AppUtils.dpToPx(_mActivity, 8));
        dataSet.setColor(ColorResolver.getColor(_mActivity, color));
        dataSet.setDrawValues(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setDrawVerticalHighlightIndicator(false);
        data.addDataSet(dataSet);
    }

    private boolean isAllGroup() {
        // True only when there is exactly one group and its groupId is 0.
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }
}
