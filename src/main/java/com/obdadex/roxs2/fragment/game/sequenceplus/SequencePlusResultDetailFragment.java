/*
 * Shows the results of a finished sequence game one group and one round at a time. A tab strip
 * picks the group, and a horizontal list of round tags picks the round. A one-item list then shows
 * that round's lap time, taps, misses, average reaction time and a table with one row per step.
 * initData has to fill the group list, the current group and the round tags before setTab, the
 * adapters and getRound read them. Choosing a tab or a tag changes mCurrentGameGroup or the
 * selected flag in mRoundTagData, then refreshes both adapters and the assign button, whose look
 * depends on an athlete cache keyed by group id and round.
 */
package com.obdadex.roxs2.fragment.game.sequenceplus;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import androidx.core.content.ContextCompat;
import com.blankj.utilcode.util.SizeUtils;
import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;


import app.listener.ViewClickListener;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.icon.ImageResolver;
import app.layout2.SequenceViewHelper;
import app.util.AppHelper;
import app.util3.TimeFormats;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.RoundTag;
import com.obdadex.roxs2.model.club.AssignResultsInfo;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReactionTime;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReaultDetail;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRound;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusSavePresets;
import com.obdadex.roxs2.model.view.TabEntity;
import com.obdadex.roxs2.view.CountdownView;
import com.allen.library.shape.ShapeTextView;
import com.allen.library.helper.ShapeBuilder;
import com.bin.david.form.core.SmartTable;
import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.CommonTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SequencePlusResultDetailFragment extends BaseResultDetailFragment {
    private SequencePlus mGameModel;
    /**
     * Round tags in descending round order, so adapter position 0 is the newest round; at most one
     * entry is selected, and getRound reads the selection from this list.
     */
    private List<RoundTag> mRoundTagData;
    private ArrayList<SequencePlusGameGroup> mGameGroups;
    /**
     * Holds only the current group; the same list object is cleared and refilled so that mAdapter,
     * which was built on it, sees each change.
     */
    private final ArrayList<SequencePlusGameGroup> mRvGameGroups = new ArrayList<>();
    private final Map<Integer, Integer> mTabRoundMap = new java.util.HashMap<>();
    private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
    private SequencePlusGameGroup mCurrentGameGroup;
    protected BaseQuickAdapter<SequencePlusGameGroup, BaseViewHolder> mAdapter;
    private RecyclerView mRvRoundTag;
    private RecyclerView mRvGroups;
    private CommonTabLayout mTabGroup;
    private ShapeTextView mTvCurrent;
    /**
     * Adapter position of the selected round tag; since tags run newest first, 0 means the latest
     * round, and resetRoundTagData uses it to carry the selection over to another group.
     */
    private int mCurrentRoundPosition = 0;
    /**
     * Attached to the assign button only while no athlete is assigned for the shown group and
     * round; a click on tv_current hands off to assignResults.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View view) {
            if (view.getId() == R.id.tv_current) {
                assignResults();
            }
        }
    };
    public SequencePlusResultDetailFragment() {
    }

    public static SequencePlusResultDetailFragment newInstance() {
        // initData reads the game only when arguments are set
        SequencePlusResultDetailFragment fragment = new SequencePlusResultDetailFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.game_sequenceplus_result_fragment;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        // Binds each round tag to a checkbox whose checked state mirrors the tag's selected flag,
        // so a refresh after changing flags redraws the selection.
        mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(R.layout.game_round_tag_item, mRoundTagData) {
            @Override
            public void convert(BaseViewHolder helper, RoundTag item) {
                CheckBox checkBox = helper.getView(R.id.cb_round);
                checkBox.setText(item.getDisplayRound(_mActivity));
                checkBox.setChecked(item.isSelected());
            }
        };

        // Renders the single current group; each bind reads the round chosen in the tag list, so
        // notifying this adapter is enough to show another round.
        mAdapter = new BaseQuickAdapter<SequencePlusGameGroup, BaseViewHolder>(R.layout.sequenceplus_result_item, mRvGameGroups) {
            @Override
            public void convert(BaseViewHolder helper, SequencePlusGameGroup item) {
                TextView tv_goal = helper.getView(R.id.tv_goal);
                CountdownView cd_best_lap = helper.getView(R.id.cd_best_lap);
                TextView tv_best_taps = helper.getView(R.id.tv_best_taps);
                TextView tv_best_misses = helper.getView(R.id.tv_best_misses);
                TextView tv_average_reaction_time = helper.getView(R.id.tv_average_reaction_time);
                SmartTable<SequencePlusReaultDetail> st = helper.getView(R.id.st);

                // When no round is found, the card shows zeros and rts stays empty, which leaves
                // the average at 0 and the table without rows.
                SequencePlusRound r = item.getRoundByIndex(getRound());

                tv_goal.setText(SequenceViewHelper.describeSequenceGoal(mGameModel, _mActivity));
                ArrayList<SequencePlusReactionTime> rts = new ArrayList<>();
                if (r != null) {
                    cd_best_lap.setText(TimeFormats.formatLapTime(r.totalTime));
                    tv_best_taps.setText(String.valueOf(r.taps));
                    tv_best_misses.setText(String.valueOf(r.misses));
                    rts = r.reactionTime;
                } else {
                    cd_best_lap.setText(TimeFormats.formatLapTime(0));
                    tv_best_taps.setText(String.valueOf(0));
                    tv_best_misses.setText(String.valueOf(0));
                }

                // Integer mean over every entry, misses included: times of 300, 450 and 500 sum to
                // 1250 and give 416, the remainder dropped; an empty list leaves 0.
                long sum = 0;
                if (!CollectionUtils.isEmpty(rts)) {
                    for (SequencePlusReactionTime rt : rts) {
                        sum += rt.time;
                    }
                    sum /= rts.size();
                }
                tv_average_reaction_time.setText(SequenceViewHelper.buildLabelWithSpacing(
                        _mActivity, R.string.average, TimeFormats.formatLapTime(sum)
                ));

                // The table is rebuilt from scratch on every bind, so it always matches the round
                // just read.
                setTable(st, rts, item);
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null) {
            mGameModel = (SequencePlus) mGame.getGameModel();
            mGameGroups = (ArrayList<SequencePlusGameGroup>) mGame.getGameGroups();
            // The group list must hold at least one group, since get(0) throws on an empty list;
            // the first group matches the first tab.
            mCurrentGameGroup = mGameGroups.get(0);
            mRvGameGroups.add(mCurrentGameGroup);
            for (SequencePlusGameGroup gameGroup : mGameGroups) {
                mTabRoundMap.put(gameGroup.groupId, 0);
            }
        }

        // Filled with the newest round preselected, so a freshly opened result shows the last
        // round played.
        mRoundTagData = new ArrayList<>();
        resetRoundTagData(true);
    }

    /**
     * Rebuilds the tags of mCurrentGameGroup in place, from the highest round index down to 0.
     * With useLastRound false it keeps the previously selected round index, recovered as old size
     * minus position. Example: with 5 old tags and position 1 (round 3), lastRound is 4. A group
     * with 6 rounds selects round 3 again at position 2, and a group with 3 rounds clamps to round
     * 2 at position 0. A group with no rounds gets no tags and no selection.
     */
    private void resetRoundTagData(boolean useLastRound) {
        // Must be read before the clear below; during initData the list is still empty, so the
        // value goes unused.
        int lastRound = mRoundTagData.size() - mCurrentRoundPosition;
        mRoundTagData.clear();
        int len = mCurrentGameGroup.rounds.size();
        int max = len - 1;
        if (useLastRound) {
            // 选中最后一轮
            for (int i = max; i >= 0; i--) {
                mRoundTagData.add(new RoundTag(i, i == max));
            }
        }
        else {
            if (lastRound > len) {
                lastRound = len;
                mCurrentRoundPosition = 0;
            }
            // 按原来选中项的倒数位置重新选中
            int finalLastRound = lastRound;
            for (int i = max; i >= 0; i--) {
                // Math.max selects round 0 when lastRound is 0, as happens when the previous group
                // had no tags.
                boolean selected = i == Math.max(finalLastRound - 1, 0);
                if (selected) {
                    mCurrentRoundPosition = max - i;
                }
                mRoundTagData.add(new RoundTag(i, selected));
            }
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mTabGroup = view.findViewById(R.id.tab_group);
        mRvRoundTag = view.findViewById(R.id.rv_round_tag);
        mRvGroups = view.findViewById(R.id.rv_groups);
        mTvCurrent = view.findViewById(R.id.tv_current);
        initRecyclerView();
        setTab();
    }

    /**
     * Tab order follows mGameGroups, and onTabSelect relies on that to map a tab position back to
     * a group; both the title and the icon are derived from the group id.
     */
    private void setTab() {
        ArrayList<CustomTabEntity> tabData = new ArrayList<>();
        if (isAllGroup()) {
            mTabGroup.setVisibility(View.GONE);
        } else {
            for (GameGroup gameGroup : mGameGroups) {
                String title = getString(R.string._group, gameGroup.groupId);
                int unSelectedIcon = ImageResolver.getGroupIcon(gameGroup.groupId);
                tabData.add(new TabEntity(title, unSelectedIcon));
            }
            mTabGroup.setTabData(tabData);
        }
    }

    /**
     * A single group with id 0 stands for an ungrouped game, so no tab strip is shown.
     */
    private boolean isAllGroup() {
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    @Override
    public void setListener() {
        super.setListener();
        mTabGroup.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public final void onTabReselect(int position) {
            }
            @Override
            public final void onTabSelect(int position) {
                // The group must change before resetRoundTagData, which reads its rounds. The tags
                // must be rebuilt before mAdapter rebinds, because convert asks getRound for the
                // selection.
                mCurrentGameGroup = mGameGroups.get(position);
                resetRoundTagData(false);
                mRoundTagAdapter.notifyDataSetChanged();
                mRvGameGroups.clear();
                mRvGameGroups.add(mCurrentGameGroup);
                mAdapter.notifyDataSetChanged();
                setAssignToAthleteBtnStatus();
                setAssignToLastAthleteStatus();
            }
        });

        mRoundTagAdapter.setOnItemClickListener((adapter, view, position) -> onRoundTagSelected(adapter, view, position));

        mTvCurrent.setOnClickListener(onClickListener);
    }

    /**
     * position is both the adapter index and the index into mRoundTagData; tapping the tag that is
     * already selected changes nothing else.
     */
    public void onRoundTagSelected(BaseQuickAdapter adapter, View view, int position) {
        mCurrentRoundPosition = position;
        RoundTag roundTag = mRoundTagData.get(position);
        if (roundTag.isSelected()) return;
        clearSelected();
        roundTag.setSelected(true);
        mRoundTagAdapter.notifyDataSetChanged();
        // The result card and table rebind to the new round, and the button is refreshed because
        // the athlete cache is keyed by round.
        mAdapter.notifyDataSetChanged();
        setAssignToAthleteBtnStatus();
    }

    private void clearSelected() {
        for (RoundTag roundTag : mRoundTagData) {
            roundTag.setSelected(false);
        }
    }

    private void initRecyclerView() {
        RecyclerLayoutHelper.applyLinearLayout(0, false, mRvRoundTag);
        mRvRoundTag.setAdapter(mRoundTagAdapter);
        // mRvGroups
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        mRvGroups.setAdapter(mAdapter);
        mRvGroups.setLayoutManager(manager);
    }

    /**
     * Looks up the assignment for the current group and round. An entry with an athlete shows that
     * athlete's name in an outlined white style and detaches the click listener. A missing entry,
     * or one without an athlete, shows the filled upper-case assign label and reattaches the
     * listener.
     */
    @Override
    public void setAssignToAthleteBtnStatus() {
        AssignResultsInfo assignResultsInfo = (AssignResultsInfo) SequenceViewHelper.getNested(App.instance.athleteCache, getGroupId(), getRound());
        if (assignResultsInfo != null) {
            Athlete athlete = assignResultsInfo.getAthlete();

            if (athlete != null) {
                ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(Color.WHITE);
                shapeBuilder.setShapeStrokeWidth(SizeUtils.dp2px(1));
                shapeBuilder.setShapeStrokeColor(AppHelper.getColorFromResource(R.color.colorPrimary));
                shapeBuilder.into(mTvCurrent);
                mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.textColorPrimary));
                mTvCurrent.setText(athlete.athlete);
                mTvCurrent.setOnClickListener(null);
            } else {
                ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
                shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.colorPrimary));
                shapeBuilder.setShapeStrokeWidth(0);
                shapeBuilder.into(mTvCurrent);
                mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.colorBackground1));
                mTvCurrent.setText(getString(R.string.Assign).toUpperCase());
                mTvCurrent.setOnClickListener(onClickListener);
            }
        } else {
            ShapeBuilder shapeBuilder = mTvCurrent.getShapeBuilder();
            shapeBuilder.setShapeSolidColor(AppHelper.getColorFromResource(R.color.colorPrimary));
            shapeBuilder.setShapeStrokeWidth(0);
            shapeBuilder.into(mTvCurrent);
            mTvCurrent.setTextColor(AppHelper.getColorFromResource(R.color.colorBackground1));
            mTvCurrent.setText(getString(R.string.Assign).toUpperCase());
            mTvCurrent.setOnClickListener(onClickListener);
        }
    }

    /**
     * Rebuilds preset parameters from the game model as played, including all of its groups, and
     * passes the titled preset to addPreset; goalType is derived from the goal string together
     * with the circle, taps, misses and mins settings.
     */
    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        SequencePlus gameModel = (SequencePlus) mGame.getGameModel();
        String goal = gameModel.type;
        int goalType = SequenceViewHelper.selectByGoalType(goal, gameModel.circle, gameModel.taps, gameModel.misses, gameModel.mins);
        SequencePlusParameters parameters = new SequencePlusParameters(
                goal,
                goalType,
                gameModel.startCondition,
                gameModel.proximity,
                gameModel.brightnessCondition,
                gameModel.blinkingCondition,
                gameModel.soundCondition,
                gameModel.timeout,
                gameModel.delay,
                gameModel.sensitivity,
                gameModel.rounds_set,
                gameModel.rest_time,
                gameModel.random_start,
                gameModel.scanToStart,
                (List<SequencePlusGameGroup>) mGame.getGameGroups()
        );
        SequencePlusSavePresets savePresets = new SequencePlusSavePresets(
                presetInfo.title,
                presetInfo.description,
                parameters
        );
        addPreset(savePresets);
    }

    /**
     * Returns the round index of the first selected tag, or -1 when none is selected, as with a
     * group that has no rounds.
     */
    @Override
    public int getRound() {
        for (RoundTag roundTag : mRoundTagData) {
            if (roundTag.isSelected()) {
                return roundTag.getRound();
            }
        }

        return -1;
    }

    /**
     * Used together with getRound as the key into the athlete cache.
     */
    @Override
    public int getGroupId() {
        return mCurrentGameGroup.groupId;
    }

    /**
     * Fills the SmartTable with one row per reaction-time entry. Each Column pairs a header with
     * the name of a SequencePlusReaultDetail field that the table reads for every row, so renaming
     * those fields means changing these strings.
     */
    private void setTable(SmartTable<SequencePlusReaultDetail> st, ArrayList<SequencePlusReactionTime> rts, SequencePlusGameGroup item) {
        String prefix = getString(R.string.Step).toUpperCase();
        Column columnStep = new Column<>(prefix, "step");
        // The spaces around the header widen the letter column.
        String letterFormat = "   " + getString(R.string.Letter).toUpperCase() + "   ";
        Column columnLetter = new Column<>(letterFormat, "letter");
        Column columnTapMiss = new Column<>(getString(R.string.TapMiss).toUpperCase(), "tapMiss");
        Column time = new Column<>(getString(R.string.Time).toUpperCase(), "reactionTime");
        TableConfig config = st.getConfig();

        config.setShowXSequence(false);
        config.setShowYSequence(false);
        config.setShowTableTitle(false);

        // Sizes are converted from sp to pixels with the screen density; FontStyle's defaults are
        // set through static calls, so they apply to every table drawn afterwards, not only this
        // one.
        FontStyle.setDefaultTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10, _mActivity.getResources().getDisplayMetrics()
        ));
        FontStyle.setDefaultTextColor(ContextCompat.getColor(
                _mActivity, R.color.divider
        ));
        int textColorPrimary = ContextCompat.getColor(_mActivity, R.color.textColorPrimary);
        FontStyle headFontStyle = new FontStyle();
        headFontStyle.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, _mActivity.getResources().getDisplayMetrics()
        ));
        headFontStyle.setTextColor(textColorPrimary);
        config.setColumnTitleStyle(headFontStyle);
        config.setColumnTitleHorizontalPadding(18);

        // This grid format leaves out the outer border and the left and top grid lines.
        config.setTableGridFormat(new TableBorderDrawer(rts));

        List<SequencePlusReaultDetail> result = new ArrayList<>();
        for (SequencePlusReactionTime rt : rts) {
            // Only entries of type 1 count as hits and show a time; any other type is labeled a
            // miss and shows a dash. The step label appears only on rows whose stepId is 1, with
            // cycles counted from one, so cycle 0 reads as the cycle string followed by 1.
            String rtTimeStr = rt.type == 1 ? TimeFormats.formatLapTime(rt.time) : "—";
            String step = rt.stepId == 1 ? getString(R.string.Cycle) + (rt.cycle + 1) : "";
            SequencePlusReaultDetail detail = new SequencePlusReaultDetail(
                    step,
                    rt.stepId,
                    rt.roxLetter,
                    getString(rt.type == 1 ? R.string.TapHit : R.string.tap_miss),
                    rtTimeStr
            );
            result.add(detail);
        }
        List<Column> columns = Arrays.asList(columnStep, columnLetter, columnTapMiss, time);
        TableData<SequencePlusReaultDetail> tableData = new TableData<>("Detail", result, columns);
        st.setTableData(tableData);
    }

}
