/*
 * Shows the results of a finished memory game: one tab per group, one tag per round, totals for
 * the selected round and a list of its levels. initData must run first; it reads the Memory model
 * and groups from the shared mGame, picks the first group and fills the round tags. initAdapter
 * then wraps those lists. initView binds the views, builds the tabs and recycler views, and shows
 * the newest round. Picking a tab resets the tags and picking a round tag changes the selection;
 * both then redraw the figures through showRoundInfo. The save dialog copies the current model's
 * settings into a new preset.
 */
package com.obdadex.roxs2.fragment.game.memory;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import app.ui.CommonUtils;
import app.recycler.RecyclerUtils;
import app.layout.RecyclerLayoutHelper;
import app.layout2.SequenceViewHelper;
import app.util3.TimeFormats;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.model.RoundTag;
import com.obdadex.roxs2.model.memory.Memory;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.memory.MemoryRound;
import com.obdadex.roxs2.model.memory.MemoryRoundLevel;
import com.obdadex.roxs2.model.memory.MemorySavePresets;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.view.TabEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.CommonTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MemoryResultDetailFragment extends BaseResultDetailFragment {

    //ui
    private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
    private BaseQuickAdapter<MemoryRoundLevel, BaseViewHolder> mLevelAdapter;

    //tab data
    private CommonTabLayout mTabGroup;
    private RecyclerView mRvRoundTag;
    private RecyclerView mRvLevel;

    private TextView mTvFinishLevel;
    private TextView mTvTotalTime;
    private TextView mTvTotalHits;
    private TextView mTvTotalWrongs;
    private TextView mTvRoundTrials;
    private TextView mTvAvgReaction;


    //data
    private Memory mGameModel;
    /**
     * Indexes here match tab positions, because initUI adds exactly one tab per group in list
     * order.
     */
    private List<MemoryGameGroup> mGameGroups;
    private MemoryGameGroup mCurrentGameGroup;
    private List<RoundTag> mRoundTagData;
    /**
     * This final list is handed to mLevelAdapter. It is cleared and refilled in place so the
     * adapter keeps working on the same instance.
     */
    private final List<MemoryRoundLevel> mLevelData = new ArrayList<>();

    //data
    private String mTrials;
    private int mTrialsCount;

    /**
     * True when the trials setting does not start with TrialsLevel, meaning the limit counts per
     * round. In that case the round trials label is shown and the per-level trials labels are
     * hidden; when false it is the other way round.
     */
    private boolean mTrialsRound;


    public MemoryResultDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void initData() {
        super.initData();
        //gameModel
        mGameModel = (Memory) mGame.getGameModel();

        //data
        mGameGroups = (List<MemoryGameGroup>) mGame.getGameGroups();
        // Throws IndexOutOfBoundsException if the game has no groups; the first group is the one
        // the first tab shows.
        mCurrentGameGroup = mGameGroups.get(0);

        //rounds
        mRoundTagData = new ArrayList<>();
        // mRoundTagData must exist before initAdapter passes it to mRoundTagAdapter; later
        // clear-and-refill calls then change the same list the adapter shows.
        resetRoundTagData();

        mTrials = mGameModel.trials;
        mTrialsRound = !mTrials.startsWith("TrialsLevel");
        mTrialsCount = CommonUtils.parseSuffixNumber(mTrials);
    }
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTabGroup = view.findViewById(R.id.tabGroup);
        mRvRoundTag = view.findViewById(R.id.rvRoundTag);
        mTvGroupName = view.findViewById(R.id.tvGroupName);
        mTvFinishLevel = view.findViewById(R.id.tvFinishLevel);
        mTvTotalTime = view.findViewById(R.id.tvTotalTime);
        mTvTotalHits = view.findViewById(R.id.tvTotalHits);
        mTvTotalWrongs = view.findViewById(R.id.tvTotalWrongs);
        mRvLevel = view.findViewById(R.id.rvLevel);

        mTvRoundTrials = view.findViewById(R.id.tvRoundTrials);
        mTvAvgReaction = view.findViewById(R.id.tvAvgReaction);

        mImgBgRox = view.findViewById(R.id.imgBgRox);

        // initRv attaches the adapters built in initAdapter, so that method must already have run.
        // showGroupInfo then fills the views for the first group's last round.
        initUI();
        initRv();
        showGroupInfo();

    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(R.layout.memory_round_tag_item, mRoundTagData) {
            @Override
            public void convert(BaseViewHolder helper, RoundTag item) {
                CheckBox cbRound = helper.getView(R.id.cbRound);
                cbRound.setText(item.getDisplayRound(_mActivity));
                cbRound.setChecked(item.isSelected());
            }
        };
        mLevelAdapter = new BaseQuickAdapter<MemoryRoundLevel, BaseViewHolder>(R.layout.memory_level_item, mLevelData) {
            @Override
            public void convert(BaseViewHolder helper, MemoryRoundLevel item) {
                helper.setText(R.id.tvLevel, getString(R.string.level) + " " + item.getLevel());
                //imgComplete
                helper.setImageResource(R.id.imgComplete,
                        item.isComplete()? R.drawable.check_circle_24dp_ff118610 : R.drawable.cancel_circle_24dp_ffe81027);
                TextView textView = helper.getView(R.id.tvTrials);
                // The per-level trials label is shown only for per-level limits: this level's
                // trials against mTrialsCount.
                if (!mTrialsRound) {
                    textView.setText(SequenceViewHelper.buildCountLabel(_mActivity, item.getTrials(), mTrialsCount));
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public int getLayoutResId() {
        return R.layout.memory_fragment_result_detail;
    }


    //Save presets

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        //save set
        Memory gameModel = (Memory) mGame.getGameModel();
        // Parameters are read from the model that mGame holds now, in the constructor's fixed
        // order, then wrapped with the dialog's title and description and passed to addPreset.
        MemoryParameters parameters = new MemoryParameters(
                gameModel.start, gameModel.sensitivity, gameModel.proximity, gameModel.timeout, gameModel.brightness, gameModel.sound, gameModel.level_from, gameModel.cycles, gameModel.trials, gameModel.reverse_tap, gameModel.rounds_set, gameModel.rest_time, gameModel.colors);

        MemorySavePresets presets = new MemorySavePresets(presetInfo.title, presetInfo.description, parameters);
        addPreset(presets);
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
                //change currentGameGroup
                mCurrentGameGroup = mGameGroups.get(position);

                //recycler view select round
                resetRoundTagData();
                mRoundTagAdapter.notifyDataSetChanged();

                showGroupInfo();
                setAssignToLastAthleteStatus();
            }
        });

        mRoundTagAdapter.setOnItemClickListener(this::onRoundTagClick);
    }

    @Override
    public int getGroupId() {
        return mCurrentGameGroup.groupId;
    }

    @Override
    public int getRound() {
        // Returns the round of the first selected tag, or -1 when no tag is selected, for example
        // when the group has no rounds.
        for (RoundTag item : mRoundTagData) {
            if (item.isSelected()) return item.getRound();
        }
        return -1;
    }

    private void initUI() {
        ArrayList<CustomTabEntity> groupTabItems = new ArrayList<>();
        String groupStr;
        // A single group with id 0 shows as one All tab, and the background and group name views
        // are hidden.
        if (isAllGroup()) {
            groupStr = getString(R.string.all);
            groupTabItems.add(new TabEntity(groupStr));
            mImgBgRox.setVisibility(View.GONE);
            mTvGroupName.setVisibility(View.GONE);
        } else {
            for (MemoryGameGroup gameGroup : mGameGroups) {
                groupStr = getString(R.string.group_id, gameGroup.groupId).toUpperCase();
                groupTabItems.add(new TabEntity(groupStr));
            }
        }
        // Four or more tabs get padding 10 and equal spacing.
        if (groupTabItems.size()>=4) {
            mTabGroup.setTabPadding(10);
            mTabGroup.setTabSpaceEqual(true);
        }
        mTabGroup.setTabData(groupTabItems);
    }

    private boolean isAllGroup() {
        return mGameGroups.size()==1 && mGameGroups.get(0).groupId==0;
    }

    private void initRv() {
        RecyclerLayoutHelper.setLinearLayout(RecyclerView.HORIZONTAL, false, mRvRoundTag);
        mRvRoundTag.setAdapter(mRoundTagAdapter);
        SequenceViewHelper.configureRecyclerView(mRvLevel, true);
        RecyclerUtils.prepare(mRvLevel);
        mRvLevel.setAdapter(mLevelAdapter);
    }


    private void resetRoundTagData() {
        mRoundTagData.clear();
        int size = mCurrentGameGroup.rounds.size();
        int lastIndex = size - 1;
        // Tags run from the last round down to round 0, and only the last one starts selected.
        // With 3 rounds the tags are 2, 1, 0, and round 2 is shown first.
        for (int i = lastIndex; i>=0; i--) {
            mRoundTagData.add(new RoundTag(i, i==lastIndex));
        }
    }

    private void clearSelected() {
        for (RoundTag roundTag : mRoundTagData) {
            roundTag.setSelected(false);
        }
    }

    private void showGroupInfo() {
        setViews();

        //show the selected round
        showRoundInfo();
    }

    private void showRoundInfo() {
        //update
        MemoryRound round = mCurrentGameGroup.getRoundByIndex(getRound());
        // When the selected index yields no round, every figure shows as zero, the trials label
        // gets 0 of 0, and the level list is emptied.
        if (round!=null) {
            showRoundInfo(round.getFinishLevel(), round.getTotalTime(), round.getTaps(), round.getWrongs(), round.getAvgReactionTime(), round.getTotalTrials(), mTrialsCount, round.getLevelList());
        } else {
            showRoundInfo(0, 0, 0, 0, 0, 0, 0, null);
        }
    }

    private void showRoundInfo(int finishLevel, long totalTime, int taps, int wrongs, long avgReactionTime, int roundTrials, int trialsCount, List<MemoryRoundLevel> levelList) {
        mTvFinishLevel.setText(String.valueOf(finishLevel));
        mTvTotalTime.setText(TimeFormats.formatLapTime(totalTime));
        mTvTotalHits.setText(String.valueOf(taps));
        mTvTotalWrongs.setText(String.valueOf(wrongs));

        // The round trials label applies only to per-round limits: the round's trials against the
        // configured count.
        if (mTrialsRound) {
            //set trial
            mTvRoundTrials.setText(SequenceViewHelper.buildCountLabel(_mActivity, roundTrials, trialsCount));
        } else {
            mTvRoundTrials.setVisibility(View.GONE);
        }

        mTvAvgReaction.setText(
                SequenceViewHelper.buildSpannedLabel(R.string.avg_reaction_time_pattern, _mActivity, TimeFormats.formatLapTime(avgReactionTime))
        );


        mLevelData.clear();
        if (levelList!=null) {
            mLevelData.addAll(levelList);
        }
        mLevelAdapter.notifyDataSetChanged();
    }

    public static MemoryResultDetailFragment newInstance() {
        MemoryResultDetailFragment fragment = new MemoryResultDetailFragment();
        return fragment;
    }

    /**
     * Tapping the tag that is already selected does nothing. Tapping another tag makes it the only
     * selected one and shows its round.
     */
    public void onRoundTagClick(BaseQuickAdapter adapter, View view, int position) {
        RoundTag roundTag = mRoundTagData.get(position);
        if (!roundTag.isSelected()) {
            clearSelected();
            roundTag.setSelected(true);
            mRoundTagAdapter.notifyDataSetChanged();
            //show round info
            showRoundInfo();
        }
    }
}
