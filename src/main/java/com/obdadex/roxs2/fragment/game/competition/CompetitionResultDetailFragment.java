/*
 * Shows competition results group by group for a round the user selects, ranks the players and
 * picks the winners. initData builds round tags from the first group's rounds, newest first, with
 * the newest selected. It then calls calculateCurrentRoundRank, which fills and sorts each group's
 * playerResult for that round and moves the winner out into winPlayerResult and winPlayer. The
 * round tag list and the group list read the shared mRoundTagData and mGameGroups; tapping an
 * unselected tag ranks the groups again and redraws them. onSavePresetsPositiveButtonClick turns
 * the current Competition settings and groups into a preset to save.
 */
package com.obdadex.roxs2.fragment.game.competition;

import app.icon.ImageResolver;

import app.util3.ScreenUtils;

import app.layout2.SequenceViewHelper;

import app.util.AppHelper;

import decoration.ListDividerDecoration;

import app.util3.TimeFormats;

import app.recycler.RecyclerUtils;

import app.layout.RecyclerLayoutHelper;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.model.RoundTag;
import com.obdadex.roxs2.model.competition.Competition;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.competition.CompetitionPlayer;
import com.obdadex.roxs2.model.competition.CompetitionPlayerResult;
import com.obdadex.roxs2.model.competition.CompetitionRound;
import com.obdadex.roxs2.model.competition.CompetitionSavePresets;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CompetitionResultDetailFragment extends BaseResultDetailFragment {
    private Competition mGameModel;
    private List<CompetitionGameGroup> mGameGroups;
    private RecyclerView mRvRoundTag, mRvGroup;
    private BaseQuickAdapter<CompetitionGameGroup, BaseViewHolder> mGroupAdapter;
    private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
    /**
     * Round tags in descending round order. initData selects one tag, and onRoundTagClicked clears
     * all tags before selecting another, so getRound reads that single selection.
     */
    private List<RoundTag> mRoundTagData;

    public static CompetitionResultDetailFragment newInstance() {
        return new CompetitionResultDetailFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_result_detail_competition;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mRvRoundTag = view.findViewById(R.id.rv_round_tag);
        mRvGroup = view.findViewById(R.id.rv_group);
        initRv();
    }

    @Override
    public void initData() {
        super.initData();
        mGameModel = (Competition) mGame.getGameModel();
        mGameGroups = (List<CompetitionGameGroup>) mGame.getGameGroups();
        mRoundTagData = new ArrayList<>();
        // The index of the first group's last round. For example, three rounds give 2, so the tags
        // are 2, 1 and 0 with 2 selected. mGameGroups must not be empty here, or get(0) throws. A
        // first group with no rounds gives -1, which creates no tags, and getRound then returns
        // -1.
        int round = mGameGroups.get(0).rounds.size() - 1;
        for (int i = round; i >= 0; i--) {
            RoundTag roundTag = new RoundTag(i, i == round);
            mRoundTagData.add(roundTag);
        }

        calculateCurrentRoundRank();
    }

    /**
     * Rebuilds each group's playerResult in place for the round that getRound returns. Groups that
     * have no round at that index, including the -1 case, get results from getPlayerResultNoRound.
     * The winner is then chosen as described in the branches below.
     */
    private void calculateCurrentRoundRank() {
        for (CompetitionGameGroup groupIt : mGameGroups) {
            groupIt.playerResult.clear();
            CompetitionRound roundIt = groupIt.getRoundByIndex(getRound());

            for (CompetitionPlayer playerIt : groupIt.playerData) {
                if (roundIt != null) {
                    groupIt.playerResult.add(roundIt.getPlayerResult(playerIt));
                } else {
                    groupIt.playerResult.add(CompetitionRound.getPlayerResultNoRound(playerIt));
                }

            }

            // After sorting, the best result is first, using the order defined in compareResults.
            Collections.sort(groupIt.playerResult, mComparator);
        }

        // Get Winner
        if (mGameModel.beats_all) {
            ArrayList<CompetitionPlayerResult> bestResults = new ArrayList<>();
            for (CompetitionGameGroup groupIt : mGameGroups) {
                bestResults.add(groupIt.playerResult.get(0));
            }
            Collections.sort(bestResults, mComparator);
            CompetitionPlayerResult bestPlayerResult = bestResults.get(0);
            for (CompetitionGameGroup groupIt : mGameGroups) {
                groupIt.playerResult.remove(bestPlayerResult);
                groupIt.winPlayerResult = null;
                groupIt.winPlayer = bestPlayerResult.player;
            }

            mGameGroups.get(0).winPlayerResult = bestPlayerResult;
        } else {
            for (CompetitionGameGroup groupIt : mGameGroups) {
                // Each group's best result leaves the list and becomes its winner. A group with no
                // players throws IndexOutOfBoundsException here.
                groupIt.winPlayerResult = groupIt.playerResult.remove(0);
                groupIt.winPlayer = groupIt.winPlayerResult.player;
            }
        }

    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        // round tag
        mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(R.layout.item_round, mRoundTagData) {
            @Override
            protected void convert(BaseViewHolder helper, RoundTag item) {
                CheckBox cbRound = helper.getView(R.id.cb_round);
                cbRound.setText(item.getDisplayRound(_mActivity));
                cbRound.setChecked(item.isSelected());
            }
        };

        // group
        mGroupAdapter = new BaseQuickAdapter<CompetitionGameGroup, BaseViewHolder>(R.layout.item_competition_group_result, mGameGroups) {

            @Override
            protected void convert(BaseViewHolder helper, CompetitionGameGroup item) {
                ConstraintLayout clGroup = helper.getView(R.id.cl_group);
                ImageView imgGroup = helper.getView(R.id.img_group);
                TextView tvRoxUsed = helper.getView(R.id.tv_rox_used);
                TextView tvGroupTitle = helper.getView(R.id.tv_group_title);

                ConstraintLayout clWinner = helper.getView(R.id.cl_winner);
                View imgWinner = helper.getView(R.id.img_winner);
                ImageView ic1 = helper.getView(R.id.ic1);
                ImageView ic2 = helper.getView(R.id.ic2);
                ImageView ic3 = helper.getView(R.id.ic3);
                ImageView ic4 = helper.getView(R.id.ic4);

                RecyclerView rvPlayer = helper.getView(R.id.rv_player);

                // In all-group mode the group header is hidden. Otherwise a groupId of 0 is titled
                // as all players and any other id as that group number.
                if (isAllGroup()) {
                    clGroup.setVisibility(View.GONE);
                } else {
                    clGroup.setVisibility(View.VISIBLE);
                    imgGroup.setImageResource(ImageResolver.getGroupIconRes(item.groupId));
                    tvRoxUsed.setText(String.valueOf(item.getUseRoxCount()));

                    if (item.groupId == 0) {
                        tvGroupTitle.setText(getString(R.string.all_players));
                    } else {
                        tvGroupTitle.setText(getString(R.string.group_n, item.groupId));
                    }
                }

                if (item.winPlayerResult != null) {
                    CompetitionPlayer winPlayer = item.winPlayerResult.player;
                    CompetitionPlayerResult winResult = item.winPlayerResult;
                    clWinner.setVisibility(View.VISIBLE);

                    // In all-group mode the winner image width becomes 72% of the real screen
                    // width, cut down to a whole number. For example, 1080 px gives 777 px. The
                    // layout params object is changed in place.
                    if (isAllGroup()) {
                        ViewGroup.LayoutParams layoutParams = imgWinner.getLayoutParams();
                        layoutParams.width = (int) (ScreenUtils.getRealScreenWidth() * 0.72);
                    }

                    winPlayer.setImgView(8, ic1, ic2, ic3, ic4);

                    // totalTime is divided by 1000 and cast to int before formatting, so 95500
                    // becomes 95.
                    helper.setText(R.id.tv_winner_name, winResult.player.getShowName(_mActivity))
                            .setText(R.id.tv_time, TimeFormats.formatMinutesSeconds((int) (winResult.totalTime / 1000)) + " " + getString(R.string.mins))
                            .setText(R.id.tv_taps, SequenceViewHelper.buildLabelWithWideSpacing(_mActivity, R.string.taps, String.valueOf(winResult.taps)))
                            .setText(R.id.tv_missed, SequenceViewHelper.buildLabelWithWideSpacing(_mActivity, R.string.missed, String.valueOf(winResult.misses)))
                            .setText(R.id.tv_avg, SequenceViewHelper.buildSpannedLabel(R.string.avg, _mActivity, TimeFormats.formatReactionTime(winResult.avgReactionTime)));

                } else {
                    clWinner.setVisibility(View.GONE);
                }

                // Shows the group's playerResult, which no longer holds the winner removed during
                // ranking.
                ResultPlayerAdapter mPlayerAdapter = new ResultPlayerAdapter(CompetitionResultDetailFragment.this, item.playerResult);
                SequenceViewHelper.configureRecyclerView(rvPlayer, true);
                rvPlayer.setLayoutManager(new LinearLayoutManager(_mActivity));
                rvPlayer.setAdapter(mPlayerAdapter);
            }


        };
    }

    @Override
    public void setListener() {
        super.setListener();
        mRoundTagAdapter.setOnItemClickListener(this::onRoundTagClicked);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The null check covers the case where this runs before initAdapter has created the group
        // adapter.
        if (mGroupAdapter != null) {
            mGroupAdapter.notifyDataSetChanged();
        }
    }

    private void clearSelected() {
        for (RoundTag roundTag : mRoundTagData) {
            roundTag.setSelected(false);
        }
    }

    @Override
    public int getRound() {
        // Returns the round of the first selected tag, or -1 when no tag is selected.
        for (RoundTag roundTag : mRoundTagData) {
            if (roundTag.isSelected()) {
                return roundTag.getRound();
            }
        }
        return -1;
    }

    private void initRv() {
        RecyclerLayoutHelper.setupLinearLayout(0, false, mRvRoundTag);

        mRvRoundTag.setAdapter(mRoundTagAdapter);
        SequenceViewHelper.configureRecyclerView(mRvGroup, true);
        RecyclerUtils.disableItemAnimations(mRvGroup);
        // The divider gets thickness 2.0 and a color resource, and its horizontal inset is 14 dp
        // converted to pixels for the current screen.
        ListDividerDecoration itemDecoration = new ListDividerDecoration(_mActivity, 2.0F, R.color.color_b6b6b6);
        itemDecoration.insetHorizontal = AppHelper.dpToPx(_mActivity, 14.0F);
        mRvGroup.addItemDecoration(itemDecoration);
        mRvGroup.setAdapter(mGroupAdapter);

    }

    private boolean isAllGroup() {
        // True only for a single group with groupId 0, which the group rows treat as "all
        // players".
        return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
    }

    @Override
    public void onSavePresetsPositiveButtonClick(PresetInfo presetInfo) {
        Competition gameData = (Competition) mGame.getGameModel();
        String gameType = gameData.type;
        int goal;
        // A "duration" game saves its mins as the goal, and any other type saves its taps.
        if ("duration".equals(gameType)) {
            goal = gameData.mins;
        } else {
            goal = gameData.taps;
        }

        // The current settings are copied field by field from the Competition model, and
        // mGameGroups is passed in as the group data.
        CompetitionParameters parameters = new CompetitionParameters(gameType, goal, gameData.proximity,
                gameData.startCondition, gameData.brightnessCondition, gameData.blinkingCondition, gameData.soundCondition,
                gameData.timeout, gameData.delay, gameData.sensitivity, gameData.deactivate_all,
                gameData.multi_rox, gameData.beats_all, gameData.rounds_set, gameData.rest_time, mGameGroups);

        String title = presetInfo.title;
        String description = presetInfo.description;
        CompetitionSavePresets presets = new CompetitionSavePresets(title, description, parameters);
        addPreset(presets);
    }


    /**
     * Sorts results best first. More taps comes first. When taps are equal, fewer misses comes
     * first. When misses are also equal, the difference in avgReactionTime is cast to int, so the
     * lower time comes first. For example, 20 taps against 18 returns -1, which puts the 20-tap
     * result ahead.
     */
    private static int compareResults(CompetitionPlayerResult lhs, CompetitionPlayerResult rhs) {
        if (lhs.taps < rhs.taps) {
            return 1;
        } else if (lhs.taps == rhs.taps) {

            if (lhs.misses > rhs.misses) {
                return 1;
            } else if (lhs.misses == rhs.misses) {
                return (int) (lhs.avgReactionTime - rhs.avgReactionTime);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    private final Comparator<CompetitionPlayerResult> mComparator = CompetitionResultDetailFragment::compareResults;

    @Override
    public int getGroupId() {
        return 0;
    }

    public void onRoundTagClicked(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the tag that is already selected does nothing. Any other tag moves the
        // selection, redraws the tags, ranks the groups again for the new round and redraws the
        // groups.
        RoundTag roundTag = mRoundTagData.get(position);

        if (!roundTag.isSelected()) {
            clearSelected();
            roundTag.setSelected(true);
            mRoundTagAdapter.notifyDataSetChanged();
            calculateCurrentRoundRank();
            mGroupAdapter.notifyDataSetChanged();
        }
    }
}
