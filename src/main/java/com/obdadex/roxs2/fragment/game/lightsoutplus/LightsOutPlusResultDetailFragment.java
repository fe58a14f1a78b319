package com.obdadex.roxs2.fragment.game.lightsoutplus;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SizeUtils;

import app.layout.RecyclerLayoutHelper;

import app.recycler.RecyclerUtils;

import app.listener.ViewClickListener;


import app.color.ColorResolver;

import app.chart.ChartStyleUtils;

import app.util2.AppUtils;

import app.util.AppHelper;

import app.icon.ImageResolver;

import app.layout2.SequenceViewHelper;

import app.util3.SpanTextBuilder;

import app.util3.TimeFormats;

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
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlus;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusRound;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusSavePresets;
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

/**
 * Shows one finished Lights Out Plus game, per group and per round. It shows total time, tap
 * count, average reaction time, a scatter chart of reaction times and a list of split times.
 */
public class LightsOutPlusResultDetailFragment extends BaseResultDetailFragment {
    private List<LightsOutPlusGameGroup> mGameGroups;
    private LightsOutPlus mGameModel;
    private LightsOutPlusGameGroup mCurrentGameGroup;
    private List<LightsOutPlusRound> mRoundData;
    private List<RoundTag> mRoundTagData;


    private CommonTabLayout mTabGroup;
    private RecyclerView mRvRoundTag;
    private TextView mTvGoalValue;
    private TextView mTvTotalTime;
    private TextView mTvTotalTaps;
    private TextView mTvTotalAvgReaction;
    private MyScatterChart mChart;
    private TextView mTvSplitTimes;
    private RecyclerView mRvSplitTimes;
    private BaseQuickAdapter<LightsOutPlusRound, BaseViewHolder> mRoundAdapter;
    private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
    private final List<Long> mSplitTimesData = new ArrayList<>();
    private BaseQuickAdapter<Long, BaseViewHolder> mSplitTimesAdapter;
    private ShapeTextView mTvCurrent;


    public static LightsOutPlusResultDetailFragment newInstance() {
        return new LightsOutPlusResultDetailFragment();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(R.layout.item_round, mRoundTagData) {
            @Override
            public final void convert(BaseViewHolder helper, RoundTag item) {
                CheckBox view = helper.getView(R.id.cb_round);
                view.setText(item.getDisplayRound(_mActivity));
                view.setChecked(item.isSelected());
            }
        };
        mSplitTimesAdapter = new BaseQuickAdapter<Long, BaseViewHolder>(R.layout.item_reaction_time, mSplitTimesData) {
            @Override
            public final void convert(BaseViewHolder helper, Long item) {
                SpanTextBuilder builder = new SpanTextBuilder();
                builder.append(getString(R.string.reaction_time) + " " + (helper.getAdapterPosition() + 1));
                builder.bold = true;
                builder.append(" ");
                builder.append(TimeFormats.formatTime(item));
                builder.create();
                helper.setText(R.id.tv_reaction_time, builder.spannable);
            }
        };
    }

    /**
     * Returns the round number of the selected tag, or -1 when no tag is selected.
     */
    @Override
    public int getRound() {
        for (RoundTag mRoundTagDatum : mRoundTagData) {
            if (mRoundTagDatum.isSelected()) {
                return mRoundTagDatum.getRound();
            }
        }
        return -1;
    }

    @Override
    public int getGroupId() {
        return mCurrentGameGroup.groupId;
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (LightsOutPlus) mGame.getGameModel();
        mGameGroups = (List<LightsOutPlusGameGroup>) mGame.getGameGroups();
        // The first group is shown first, so mGameGroups must not be empty.
        mCurrentGameGroup = mGameGroups.get(0);
        mRoundData = new ArrayList<>();
        mRoundTagData = new ArrayList<>();
        // mRoundTagData has to exist before this call. With isInit true, the last round is the one
        // selected.
        resetRoundTagData(true);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        mTabGroup = rootView.findViewById(R.id.tab_group);
        mRvRoundTag = rootView.findViewById(R.id.rv_round_tag);
        mTvGoalValue = rootView.findViewById(R.id.tv_goal_value);
        mTvTotalTime = rootView.findViewById(R.id.tv_total_time);
        mTvTotalTaps = rootView.findViewById(R.id.tv_total_taps);
        mTvTotalAvgReaction = rootView.findViewById(R.id.tv_total_avg_reaction);
        mChart = rootView.findViewById(R.id.chart);
        mTvSplitTimes = rootView.findViewById(R.id.tv_split_times);
        mRvSplitTimes = rootView.findViewById(R.id.rv_split_times);
        mTvCurrent = rootView.findViewById(R.id.tv_current);
        // The views, adapters and chart must be ready before showGroupInfo, because showRoundInfo
        // writes into all of them.
        initUI();
        initRv();
        initChart(mChart);
        showGroupInfo();
    }

    private void initChart(ScatterChart mChart) {
        setChartStyle(mChart);
        setChartData(mChart);
    }

    /**
     * The chart starts with an empty data container. refreshChart later adds sets to the object
     * returned by getScatterData.
     */
    private void setChartData(ScatterChart chart) {
        ArrayList datasets = new ArrayList<>();
        chart.setData(new ScatterData(datasets));
    }

    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");
        chart.setNoDataTextColor(ColorResolver.getColor(_mActivity, R.color.text_edit_hint));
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
        // Axis labels show the value rounded up as a time
        axisLeft.setValueFormatter((value, axis) -> TimeFormats.formatShortTime((long) Math.ceil(value)));
        chart.getAxisRight().setEnabled(false);

    }

    private void initRv() {
        RecyclerLayoutHelper.setLinearLayout(0, false, mRvRoundTag);
        mRvRoundTag.setAdapter(mRoundTagAdapter);
        SequenceViewHelper.configureRecyclerView(mRvSplitTimes, true);
        RecyclerUtils.applyDefaultStyle(mRvSplitTimes);
        mRvSplitTimes.setAdapter(mSplitTimesAdapter);
    }

    private void initUI() {
        ArrayList<CustomTabEntity> tabGroupItem = new ArrayList<>();
        // A single group with id 0 means the game had no groups, so the group image, group name
        // and tabs are hidden.
        if (isAllGroup()) {
            mImgBgRox.setVisibility(View.GONE);
            mTvGroupName.setVisibility(View.GONE);
            mTabGroup.setVisibility(View.GONE);
        } else {
            for (LightsOutPlusGameGroup groupModel : mGameGroups) {
                // Tabs are added in mGameGroups order, so a tab position can index mGameGroups
                // directly.
                String groupName = getString(R.string.group_x, groupModel.groupId);
                int groupResId = ImageResolver.getGroupIcon(groupModel.groupId);
                tabGroupItem.add(new TabEntity(groupName, groupResId));
            }
            mTabGroup.setTabData(tabGroupItem);
        }

        mTvGoalValue.setText(mGameModel.rounds + " " + getString(R.string.rounds).toUpperCase());
    }

    private boolean isAllGroup() {
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frag_lightsoutplus_result_detail;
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
                // On a group change the tags are rebuilt and redrawn, the stats are shown, and
                // then the assign button is updated for the new group.
                mCurrentGameGroup = mGameGroups.get(position);
                resetRoundTagData(false);
                mRoundTagAdapter.notifyDataSetChanged();
                showGroupInfo();
                setAssignToLastAthleteStatus();
            }

        });
        mRoundTagAdapter.setOnItemClickListener(this::handleRoundTagClick);
        mTvCurrent.setOnClickListener(onClickListener);
    }

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View clickView) {
            switch (clickView.getId()) {
                case R.id.tv_current:
                    assignResults();
                    break;
            }
        }
    };

    public void handleRoundTagClick(BaseQuickAdapter adapter, View view, int position) {
        // The position is stored even when the tag is already selected. Only a switch to an
        // unselected tag redraws the stats.
        mCurrentRoundPosition = position;
        RoundTag item = mRoundTagData.get(position);
        if (!item.isSelected()) {
            clearSelected();
            item.setSelected(true);
            mRoundTagAdapter.notifyDataSetChanged();
            showRoundInfo();
        }
    }

    private void clearSelected() {
        for (RoundTag mRoundTagDatum : mRoundTagData) {
            mRoundTagDatum.setSelected(false);
        }
    }

    private int mCurrentRoundPosition = 0;

    // Tags are listed from the last round down; on a group change the selection keeps its distance from the end
    private void resetRoundTagData(boolean isInit) {
        // Counting from the end, this equals the selected round number plus one. Example: with 5
        // tags at position 1 (round 3), preCount is 4. A 6-round group then selects round 3 at
        // position 2. A 3-round group is clamped to its last round, round 2, at position 0.
        int preCount = mRoundTagData.size() - mCurrentRoundPosition;
        mRoundTagData.clear();
        int rounds = mCurrentGameGroup.rounds.size();
        // A group with no rounds gives last = -1, so no tags are added.
        int last = rounds - 1;
        if (isInit) {
            for (int i = last; i >= 0; i--) {
                mRoundTagData.add(new RoundTag(i, i == last));
            }
        } else {
            if (preCount > rounds) {
                preCount = rounds;
                mCurrentRoundPosition = 0;
            }
            for (int i = last; i >= 0; i--) {
                // When preCount is 0 or 1, the max() makes round 0 the selected one.
                boolean selected = i == Math.max(preCount - 1, 0);
                if (selected) {
                    mCurrentRoundPosition = last - i;
                }
                mRoundTagData.add(new RoundTag(i, selected));
            }
        }
    }

    private void showGroupInfo() {
        setViews();
        showRoundInfo();
    }

    private void showRoundInfo() {
        setAssignToAthleteBtnStatus();
        ArrayList<LightsOutPlusRound> rounds = mCurrentGameGroup.rounds;
        long totalAvgReactionTime = 0;
        long totalTime = 0;
        ArrayList<Long> reactionTimes = null;
        long tapsCount = 0;
        if (!CollectionUtils.isEmpty(rounds)) {
            // The selected round number is used directly as the index into rounds.
            LightsOutPlusRound lightsOutPlusRound = rounds.get(getRound());
            totalTime = lightsOutPlusRound.totalTime;
            reactionTimes = lightsOutPlusRound.getReactionTime();
            long total = 0;
            if (!CollectionUtils.isEmpty(reactionTimes)) {
                for (Long reactionTime : reactionTimes) {
                    total += reactionTime;
                }
            }
            tapsCount = reactionTimes.size();
            if (tapsCount != 0) {
                // This is integer division, so the average truncates. Example: 3 taps totalling
                // 1000 give 333.
                totalAvgReactionTime = total / tapsCount;
            }
        }
        mTvTotalTime.setText(TimeFormats.formatTime(totalTime));
        SpanTextBuilder tapsText = new SpanTextBuilder();
        tapsText.append(getString(R.string.number_of_taps));
        tapsText.bold = true;
        tapsText.append(" ");
        tapsText.append(String.valueOf(tapsCount));
        tapsText.create();
        mTvTotalTaps.setText(tapsText.spannable);
        SpanTextBuilder avgReactionText = new SpanTextBuilder();
        avgReactionText.append(getString(R.string.avg_tap_reaction));
        avgReactionText.bold = true;
        avgReactionText.append(" ");
        avgReactionText.append(TimeFormats.formatTime(totalAvgReactionTime));
        avgReactionText.create();
        mTvTotalAvgReaction.setText(avgReactionText.spannable);
        refreshChart(mChart, reactionTimes);

        mSplitTimesData.clear();
        // reactionTimes stays null only when the group has no rounds. In that case the split list
        // is empty and its header is hidden.
        if (reactionTimes != null) {
            mSplitTimesData.addAll(reactionTimes);
        }
        mSplitTimesAdapter.notifyDataSetChanged();
        mTvSplitTimes.setVisibility(CollectionUtils.isEmpty(mSplitTimesData) ? View.GONE : View.VISIBLE);
    }

    private void refreshChart(ScatterChart mChart, ArrayList<Long> _reactionTimes) {
        mChart.clearValues();
        if (!CollectionUtils.isEmpty(_reactionTimes)) {
            List<Entry> values = new ArrayList<>();
            for (int i = 0; i < _reactionTimes.size(); i++) {
                Long reaction = _reactionTimes.get(i);
                // The x value is the tap index starting at 0, and the y value is that tap's
                // reaction time.
                Entry value = new Entry(i, reaction);
                values.add(value);
            }
            ScatterData chartData = mChart.getScatterData();
            String reaction = "taps";
            addDataSet(chartData, values, reaction, R.color.chart_color_cyan);
            ChartStyleUtils.initChartData(chartData, _mActivity);
            chartData.notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
            int mVisibleXRangeMaximum = 12;
            int size = values.size();
            if (size > mVisibleXRangeMaximum) {
                mChart.moveViewToX(size);
            }
        } else {
            // Without reaction times a single placeholder point is drawn
            ScatterData data = mChart.getScatterData();
            List<Entry> zeroDataPoints = CollectionUtils.newArrayList(new Entry[]{new Entry(0.0F, 1000.0F)});
            addDataSet(data, zeroDataPoints, "", R.color.chart_point);
            data.setHighlightEnabled(false);
            data.notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }
    }

    private void addDataSet(ScatterData data, List<Entry> values1, String setLabel1, int color) {
        // An empty value list adds no data set at all.
        if (!CollectionUtils.isEmpty(values1)) {
            ScatterDataSet set = new ScatterDataSet(setLabel1, values1);
            set.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            set.setScatterShapeSize(AppUtils.dpToPx(_mActivity, 8.0F));
            set.setColor(ColorResolver.getColor(_mActivity, color));
            set.setDrawValues(false);
            set.setDrawHorizontalHighlightIndicator(false);
            set.setDrawVerticalHighlightIndicator(false);
            data.addDataSet(set);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The assign button is refreshed every time the fragment becomes visible again.
        setAssignToAthleteBtnStatus();
    }

    @Override
    public void setAssignToAthleteBtnStatus() {
        // The cache is looked up by group id and round. If there is no entry, or an entry without
        // an athlete, the button shows CURRENT and stays clickable. If an athlete is assigned, the
        // button shows the athlete's name and its click listener is removed.
        AssignResultsInfo assignResultsInfo = (AssignResultsInfo) SequenceViewHelper.getNested((java.util.HashMap) App.instance.athleteCache, getGroupId(), getRound());
        if (assignResultsInfo != null) {
            Athlete athlete = assignResultsInfo.getAthlete();
            if (athlete != null) {
                ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(Color.WHITE);
                shapeBuilder.setShapeStrokeWidth(SizeUtils.dp2px(1.0F));
                shapeBuilder.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.gray_bg));
                shapeBuilder.into(mTvCurrent);
                mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.char_green));
                String ahtleteText = athlete.athlete;
                mTvCurrent.setText(ahtleteText);
                mTvCurrent.setOnClickListener(null);
            } else {
                ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.gray_bg));
                shapeBuilder.setShapeStrokeWidth(0);
                shapeBuilder.into(mTvCurrent);
                mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.white_pressed));
                mTvCurrent.setText(getString(R.string.current).toUpperCase());
                mTvCurrent.setOnClickListener(onClickListener);
            }
        } else {
            ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
            shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.gray_bg));
            shapeBuilder.setShapeStrokeWidth(0);
            shapeBuilder.into(mTvCurrent);
            mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.white_pressed));
            mTvCurrent.setText(getString(R.string.current).toUpperCase());
            mTvCurrent.setOnClickListener(onClickListener);
        }
    }


    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo info) {
        LightsOutPlus gameModel = mGameModel;
        // The preset is built from the game model's settings, not from the recorded results.
        LightsOutPlusParameters presetDetails = new LightsOutPlusParameters(gameModel.rounds, gameModel.rounds_set, gameModel.rest_time, gameModel.proximity, gameModel.startCondition, gameModel.brightnessCondition, gameModel.sensitivity, gameModel.scanToStart);
        LightsOutPlusSavePresets mySavePresets = new LightsOutPlusSavePresets(info.title, info.description, presetDetails);
        addPreset(mySavePresets);
    }

}
