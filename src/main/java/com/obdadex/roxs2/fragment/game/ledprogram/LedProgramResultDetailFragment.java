package com.obdadex.roxs2.fragment.game.ledprogram;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.SizeUtils;
import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import app.listener.ViewClickListener;


import app.chart.ChartStyleUtils;

import app.icon.ImageResolver;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.RoundTag;
import com.obdadex.roxs2.model.club.AssignResultsInfo;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgram;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramReactionTime;
import com.obdadex.roxs2.model.ledprogram.LedProgramRound;
import com.obdadex.roxs2.model.ledprogram.LedProgramSavePresets;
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

import app.layout2.SequenceViewHelper;

import app.util3.TimeFormats;

import java.util.ArrayList;
import java.util.List;

public class LedProgramResultDetailFragment extends BaseResultDetailFragment {
    private CommonTabLayout mTabGroup;

    private List<LedProgramGameGroup> mGameGroups;
    private int mCurrentRoundPosition = 0;
    private LedProgram mGameModel;
    private LedProgramGameGroup mCurrentGameGroup;
    private List<RoundTag> mRoundTagData;

    private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
    private RecyclerView mRvRoundTag;
    private TextView mTvGoalValue;
    private TextView mTvTotalTime;
    private TextView mTvGroupName2;
    private MyScatterChart mChart;
    private TextView mTvRights;
    private TextView mTvWrongs;
    private TextView mTvMisses;

    private TextView mTvAvgReaction;
    private ShapeTextView mTvCurrent;

    public static LedProgramResultDetailFragment newInstance() {
        return new LedProgramResultDetailFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tri_rox_result_detail;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTabGroup = view.findViewById(R.id.tab_group);
        mRvRoundTag = view.findViewById(R.id.rv_round);
        mTvGoalValue = view.findViewById(R.id.tv_goal_value);
        mTvTotalTime = view.findViewById(R.id.tv_total_time);
        mTvGroupName2 = view.findViewById(R.id.tv_group_name_2);
        mChart = view.findViewById(R.id.chart);
        mTvRights = view.findViewById(R.id.tv_rights);
        mTvWrongs = view.findViewById(R.id.tv_wrongs);
        mTvMisses = view.findViewById(R.id.tv_misses);
        mTvAvgReaction = view.findViewById(R.id.tv_avg_reaction);
        mTvCurrent = view.findViewById(R.id.tv_current);

        // Tabs and goal text come first, then the round list and chart, and showGroupInfo fills
        // them for the first group.
        initUI();
        initRv();
        initChart(mChart);
        showGroupInfo();
    }

    @Override
    public void initData() {
        super.initData();

        mGameModel = (LedProgram) mGame.getGameModel();
        mGameGroups = (List<LedProgramGameGroup>) mGame.getGameGroups();
        // Assumes the game has at least one group; the first group is shown on open.
        mCurrentGameGroup = mGameGroups.get(0);

        mRoundTagData = new ArrayList<>();

        resetRoundTagData(true);
    }

    @Override
    public int getGroupId() {
        return mCurrentGameGroup.groupId;
    }

    @Override
    public int getRound() {
        // Returns the round index of the selected tag, or -1 when the group has no rounds and so
        // no tags.
        for (RoundTag rt : mRoundTagData) {
            if (rt.isSelected()) {
                return rt.getRound();
            }
        }
        return -1;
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
                mCurrentGameGroup = mGameGroups.get(position);

                // Keeps the same round number selected across groups where the new group has
                // enough rounds; otherwise its last round is selected.
                resetRoundTagData(false);
                mRoundTagAdapter.notifyDataSetChanged();
                showGroupInfo();
                setAssignToLastAthleteStatus();
            }
        });

        mRoundTagAdapter.setOnItemClickListener(this::onRoundTagItemClick);
        mTvCurrent.setOnClickListener(onClickListener);

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads the button state each time the fragment becomes visible, so it matches the
        // current assignment map.
        setAssignToAthleteBtnStatus();
    }

    public static String formatAxisValue(float value, AxisBase yAxis) {
        // Rounds up, so 2.1 becomes 3 before formatting.
        return TimeFormats.formatSeconds((long) Math.ceil(value));
    }


    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo info) {
        String type = mGameModel.type;
        // The goal value is stored in minutes for time goals and as a tap count for every other
        // type.
        int value = "time".equals(type) ? mGameModel.mins : mGameModel.taps;
        LedProgramParameters parameters = new LedProgramParameters(type, value,
                mGameModel.proximity, mGameModel.startCondition, mGameModel.brightnessCondition,
                mGameModel.blinkingCondition, mGameModel.timeout, mGameModel.delay,
                mGameModel.sensitivity, mGameModel.distractionSound, mGameModel.deactivateAll,
                mGameModel.rounds_set, mGameModel.rest_time, mGameModel.scanToStart,
                mGameGroups);

        LedProgramSavePresets savePresets = new LedProgramSavePresets(info.title, info.description, parameters);
        addPreset(savePresets);
    }

    private void initRv() {
        RecyclerLayoutHelper.setLinearLayout(0, false, mRvRoundTag);
        mRvRoundTag.setAdapter(mRoundTagAdapter);
    }

    private void initUI() {
        ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
        if (isAllGroup()) {
            mImgBgRox.setVisibility(View.GONE);
            mTvGroupName.setVisibility(View.GONE);
            mTabGroup.setVisibility(View.GONE);
            mTvGroupName2.setText(R.string.no_groups);
        } else {
            for (GameGroup gameGroup : mGameGroups) {
                String groupName = getString(R.string.group_number, gameGroup.groupId);
                int normalIconResId = ImageResolver.getGroupIcon(gameGroup.groupId);
                tabItems.add(new TabEntity(groupName, normalIconResId));
            }
            mTabGroup.setTabData(tabItems);
        }

        String type = mGameModel.type;
        StringBuilder sb = new StringBuilder();
        // An unknown type leaves the goal text empty.
        switch (type) {
            case "rights":
                sb.append(mGameModel.taps).append(" ").append(getString(R.string.rights).toUpperCase());
                break;
            case "wrongs":
                sb.append(mGameModel.taps).append(" ").append(getString(R.string.wrongs).toUpperCase());
                break;
            case "time":
                sb.append(TimeFormats.formatMinutesSeconds(mGameModel.mins)).append(" ").append(getString(R.string.in_minute).toUpperCase());
                break;
            case "taps":
                sb.append(mGameModel.taps).append(" ").append(getString(R.string.taps).toUpperCase());
                break;
        }
        mTvGoalValue.setText(sb.toString());
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(R.layout.rv_item_round_tag, mRoundTagData) {
            @Override
            protected void convert(BaseViewHolder helper, RoundTag item) {
                CheckBox cb = helper.getView(R.id.cb);

                cb.setText(item.getDisplayRound(_mActivity));
                cb.setChecked(item.isSelected());
            }
        };
    }

    private void initChart(ScatterChart chart) {
        setChartStyle(chart);
        setChartData(chart);
    }

    private void setChartStyle(ScatterChart chart) {
        chart.setNoDataText("");
        chart.setNoDataTextColor(ContextCompat.getColor(_mActivity, R.color.text_gray));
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
        axisLeft.setValueFormatter(LedProgramResultDetailFragment::formatAxisValue);
        chart.getAxisRight().setEnabled(false);
    }

    private void showGroupInfo() {
        setViews();

        int group_id = getGroupId();
        // Group id 0 stands for the all-groups case.
        if (group_id == 0) {
            mTvGroupName2.setText(getString(R.string.all_groups));
        } else {
            mTvGroupName2.setText(getString(R.string.group_number, group_id));
        }
        showRoundInfo();
    }

    private void showRoundInfo() {
        setAssignToAthleteBtnStatus();

        ArrayList<LedProgramRound> rounds = mCurrentGameGroup.rounds;
        // The round list is indexed only when it is non-empty, and then a tag is always selected,
        // so getRound() is a valid index here.
        if (!CollectionUtils.isEmpty(rounds)) {
            LedProgramRound round = rounds.get(getRound());

            showRoundInfo(round.totalTime, round.rightTaps, round.wrongTaps, round.misses, round.getAvgReactionTime(), round.getReactionTime());
        } else {
            showRoundInfo(0, 0, 0, 0, 0, new ArrayList<>());
        }
    }

    private void clearSelected() {
        for (RoundTag data : mRoundTagData) {
            data.setSelected(false);
        }
    }

    private void showRoundInfo(long totalTime, int rights, int wrongs, int misses, long avgReactionTime, List<LedProgramReactionTime> reactionTimes) {
        mTvTotalTime.setText(TimeFormats.formatLapTime(totalTime));
        mTvRights.setText(getString(R.string.rights) + " " + rights);
        mTvWrongs.setText(getString(R.string.wrongs) + " " + wrongs);
        mTvMisses.setText(getString(R.string.misses) + " " + misses);

        mTvAvgReaction.setText(SequenceViewHelper.buildSpannedLabel(R.string.avg_reaction, _mActivity, TimeFormats.formatLapTime(avgReactionTime)));

        refreshChart(mChart, reactionTimes);
    }

    private void refreshChart(ScatterChart chart, List<LedProgramReactionTime> roundData) {
        chart.clearValues();

        if (!CollectionUtils.isEmpty(roundData)) {
            ArrayList<Entry> rightsEntries = new ArrayList<>();
            ArrayList<Entry> wrongsEntries = new ArrayList<>();
            ArrayList<Entry> missesEntries = new ArrayList<>();
            // The x value is the tap's place in the round's order, so the three sets share one
            // sequence. Rights are checked first, then wrongs, and anything else counts as a miss.
            for (int i = 0; i < roundData.size(); i++) {
                LedProgramReactionTime rt = roundData.get(i);
                if (rt.rights()) {
                    rightsEntries.add(new Entry(i, rt.time));
                } else if (rt.wrongs()) {
                    wrongsEntries.add(new Entry(i, rt.time));
                } else {
                    missesEntries.add(new Entry(i, rt.time));
                }
            }

            ScatterData scatterData = chart.getScatterData();
            addDataSet(scatterData, rightsEntries, "rights", R.color.green);
            addDataSet(scatterData, wrongsEntries, "wrongs", R.color.red);
            addDataSet(scatterData, missesEntries, "misses", R.color.deep_gray_3);
            ChartStyleUtils.applyStyle(scatterData, _mActivity);
            scatterData.notifyDataChanged();

            chart.notifyDataSetChanged();
            chart.invalidate();

            int totalSize = rightsEntries.size() + wrongsEntries.size() + missesEntries.size();
            // The count is passed on only when the round has more than 12 points.
            if (totalSize > 12) {
                chart.moveViewToX(totalSize);
            }
        } else {
            // A transparent placeholder point keeps the axes drawn when there is no data
            ScatterData scatterData = chart.getScatterData();
            addDataSet(scatterData, com.blankj.utilcode.util.CollectionUtils.newArrayList(new Entry[]{
                    new Entry(0.0F, 1000.0F)
            }), "", R.color.transparent);
            scatterData.setHighlightEnabled(false);
            scatterData.notifyDataChanged();

            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    private void addDataSet(ScatterData scatterData, List<Entry> entries, String label, @ColorRes int colorResId) {
        // Empty groups get no data set, so labels and colours appear only for kinds that occurred.
        if (!CollectionUtils.isEmpty(entries)) {
            ScatterDataSet dataSet = new ScatterDataSet(label, entries);
            dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            dataSet.setScatterShapeSize(AppUtils.dpToPx(_mActivity, 8.0F));
            dataSet.setColor(ContextCompat.getColor(_mActivity, colorResId));
            dataSet.setDrawValues(false);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            scatterData.addDataSet(dataSet);
        }
    }

    private void setChartData(ScatterChart chart) {
        List iScatterDataSets = new ArrayList<>();

        // Starts with an empty data set list so that refreshChart always has data to add sets to.
        ScatterData chartData = new ScatterData(iScatterDataSets);

        chart.setData(chartData);
    }

    @Override
    public void setAssignToAthleteBtnStatus() {
        // The assignment is keyed by group id and round. With no rounds the round is -1.
        AssignResultsInfo resultsInfo = (AssignResultsInfo) SequenceViewHelper.getNested((java.util.HashMap) App.instance.athleteCache, getGroupId(), getRound());
        if (resultsInfo != null) {
            Athlete athlete = resultsInfo.getAthlete();
            // Once an athlete is assigned, the button shows their name in an outlined style and
            // stops taking clicks.
            if (athlete != null) {
                ShapeBuilder sb = mTvCurrent.getShapeBuilder();
                sb.setShapeSolidColor(Color.WHITE);
                sb.setShapeStrokeWidth(SizeUtils.dp2px(1.0F));
                sb.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.colorPrimary));
                sb.into(mTvCurrent);

                mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.text_main));
                mTvCurrent.setText(athlete.athlete);
                mTvCurrent.setOnClickListener(null);
            } else {
                ShapeBuilder sb = mTvCurrent.getShapeBuilder();
                sb.setShapeSolidColor(AppHelper.getColorFromResource(R.color.colorPrimary));
                sb.setShapeStrokeWidth(0);
                sb.into(mTvCurrent);

                mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.white));
                mTvCurrent.setText(getString(R.string.assign_to_athlete).toUpperCase());
                mTvCurrent.setOnClickListener(onClickListener);
            }
        } else {
            ShapeBuilder sb = mTvCurrent.getShapeBuilder();
            sb.setShapeSolidColor(AppHelper.getColorFromResource(R.color.colorPrimary));
            sb.setShapeStrokeWidth(0);
            sb.into(mTvCurrent);

            mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.white));
            mTvCurrent.setText(getString(R.string.assign_to_athlete).toUpperCase());
            mTvCurrent.setOnClickListener(onClickListener);
        }
    }

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tv_current:
                    assignResults();
                    break;
            }
        }
    };

    private boolean isAllGroup() {
        // A single group with id 0 means the game was played without groups, so the tabs and group
        // badge are hidden.
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    private void resetRoundTagData(boolean reset) {
        // Tags are listed newest round first, so the tag at position p holds round size-1-p and
        // the 1-based round is size-p. This must be read before the list is cleared. Example: 5
        // tags, position 1 gives round 4.
        int lastSelectedRound = mRoundTagData.size() - mCurrentRoundPosition;
        // The list is cleared and refilled in place because the round tag adapter was built on
        // this same list instance.
        mRoundTagData.clear();
        int size = mCurrentGameGroup.rounds.size();
        int last_idx = size - 1;
        if (reset) {
            // A fresh load selects the last round, which sits at position 0.
            for (int i = last_idx; i >= 0; i--) {
                mRoundTagData.add(new RoundTag(i, i == last_idx));
            }
        } else {
            // 如果上次点击的轮次标签索引超过了当前游戏组的总轮数
            if (lastSelectedRound > size) {
                lastSelectedRound = size;
                mCurrentRoundPosition = 0;
            }
            for (int i = last_idx; i >= 0; i--) {
                // Exactly one tag is selected whenever the group has rounds. The max keeps index 0
                // reachable if the computed round is 0.
                boolean selected = i == Math.max(lastSelectedRound - 1, 0);
                if (selected) {
                    // Positions count down from the newest round, so index 2 of 3 rounds is
                    // position 0.
                    mCurrentRoundPosition = last_idx - i;
                }
                mRoundTagData.add(new RoundTag(i, selected));
            }
        }
    }

    public void onRoundTagItemClick(BaseQuickAdapter adapter, View view, int position) {
        mCurrentRoundPosition = position;
        RoundTag tag = mRoundTagData.get(position);
        // Tapping the tag that is already selected does nothing. Otherwise the old selection
        // is cleared so only one tag stays selected.
        if (!tag.isSelected()) {
            clearSelected();
            tag.setSelected(true);
            mRoundTagAdapter.notifyDataSetChanged();
            showRoundInfo();
        }
    }
}
