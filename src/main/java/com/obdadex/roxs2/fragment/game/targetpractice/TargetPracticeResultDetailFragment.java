/*
 * Shows a finished target-practice game's results, one tab per group and one selectable tag per
 * round. initData reads the groups from mGame, makes the first group current and builds its round
 * tags. initView builds the tabs, binds the tag list and shows that group's statistics. Selecting
 * a tab switches mCurrentGameGroup, rebuilds the tags and redraws everything. Tapping a tag makes
 * it the only selected round and redraws the round statistics. mRoundTagData is handed to the
 * adapter once and is refilled in place afterwards, so it must exist before initAdapter runs and
 * must never be reassigned.
 */
package com.obdadex.roxs2.fragment.game.targetpractice;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import app.layout.RecyclerLayoutHelper;


import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.model.RoundTag;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.model.targetpractice.TargetPractice;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeRound;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeSavePresets;
import com.obdadex.roxs2.model.view.TabEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.CommonTabLayout;

import java.util.ArrayList;
import java.util.List;

import app.collection.CollectionUtils;

import app.util3.SpanTextBuilder;

import app.util3.TimeFormats;

public class TargetPracticeResultDetailFragment extends BaseResultDetailFragment {

	private CommonTabLayout mTabGroup;
	private RecyclerView mRvRoundTag;

	private TextView mTvTotalScore;
	private TextView mTvTime;
	private TextView mTvTaps;
	private TextView mTvMisses;
	private TextView mTvRedTaps;
	private TextView mTvGreenTaps;
	private TextView mTvBlueTaps;
	private TextView mTvRedScore;
	private TextView mTvGreenScore;
	private TextView mTvBlueScore;

	/**
	 * The groups read from mGame. Outside the single all-group case, tab positions index directly
	 * into this list.
	 */
	private List<TargetPracticeGameGroup> mGameGroups;

	private BaseQuickAdapter<RoundTag, BaseViewHolder> mRoundTagAdapter;
	/**
	 * One tag per round of the current group, ordered newest first. After a reset, only the last
	 * round is selected.
	 */
	private List<RoundTag> mRoundTagData;

	/**
	 * The group whose statistics are shown. getGroupId also reports it.
	 */
	private TargetPracticeGameGroup mCurrentGameGroup;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_target_practice_result_detail;
	}

	public static TargetPracticeResultDetailFragment newInstance() {
		return new TargetPracticeResultDetailFragment();
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		super.initView(rootView, savedInstanceState);
		mTabGroup = rootView.findViewById(R.id.tab_group);
		mRvRoundTag = rootView.findViewById(R.id.rv_round_tags);
		mTvTotalScore = rootView.findViewById(R.id.tv_total_score);
		mTvTime = rootView.findViewById(R.id.tv_time);
		mTvTaps = rootView.findViewById(R.id.tv_taps);
		mTvMisses = rootView.findViewById(R.id.tv_misses);
		mTvRedTaps = rootView.findViewById(R.id.tv_red_taps);
		mTvGreenTaps = rootView.findViewById(R.id.tv_green_taps);
		mTvBlueTaps = rootView.findViewById(R.id.tv_blue_taps);
		mTvRedScore = rootView.findViewById(R.id.tv_red_score);
		mTvGreenScore = rootView.findViewById(R.id.tv_green_score);
		mTvBlueScore = rootView.findViewById(R.id.tv_blue_score);
		// These calls read mGameGroups, mCurrentGameGroup and the tag list, so initData must
		// already have run.
		initUI();
		initRv();
		showGroupInfo();
	}

	@Override
	public void initData() {
		super.initData();
		mGameGroups = (List<TargetPracticeGameGroup>) mGame.getGameGroups();

		// This assumes at least one group exists, because get(0) on an empty list throws
		// IndexOutOfBoundsException.
		mCurrentGameGroup = mGameGroups.get(0);

		mRoundTagData = new ArrayList<>();
		resetRoundTagData();

	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		// The adapter keeps a reference to mRoundTagData, so later changes mutate that list and
		// call notifyDataSetChanged instead of supplying new data.
		mRoundTagAdapter = new BaseQuickAdapter<RoundTag, BaseViewHolder>(R.layout.item_round_tag, mRoundTagData) {
			@Override
			protected void convert(BaseViewHolder helper, RoundTag item) {
				CheckBox mCheckRound = helper.getView(R.id.check_round);
				mCheckRound.setText(item.getDisplayRound(_mActivity));
				mCheckRound.setChecked(item.isSelected());
			}
		};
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
				// The tab position is used directly as the group index, and the tags are rebuilt
				// before the redraw, so the newest round of the new group is shown.
				mCurrentGameGroup = mGameGroups.get(position);
				resetRoundTagData();
				mRoundTagAdapter.notifyDataSetChanged();
				showGroupInfo();
				setAssignToLastAthleteStatus();
			}
		});
		// Round-tag taps are handled by selectRoundTag.
		mRoundTagAdapter.setOnItemClickListener(this::selectRoundTag);
	}

	private void initUI() {
		ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
		// A single group whose groupId is 0 is shown as one "all groups" tab, and the group
		// background and name are hidden.
		if (isAllGroup()) {
			String allGroups = getString(R.string.all_rox_group);
			tabItems.add(new TabEntity(allGroups));
			mImgBgRox.setVisibility(View.GONE);
			mTvGroupName.setVisibility(View.GONE);
		} else {
			for (TargetPracticeGameGroup gameGroup : mGameGroups) {
				// For example, groupId 2 is formatted into the rox_group string and then
				// uppercased.
				String title = getString(R.string.rox_group, gameGroup.groupId).toUpperCase();
				tabItems.add(new TabEntity(title));
			}
		}
		// With four or more tabs, the padding shrinks to 10 and the tabs share the width equally.
		if (tabItems.size() >= 4) {
			mTabGroup.setTabPadding(10);
			mTabGroup.setTabSpaceEqual(true);
		}
		mTabGroup.setTabData(tabItems);
	}

	private boolean isAllGroup() {
		return (mGameGroups.size() == 1) && (mGameGroups.get(0).groupId == 0);
	}

	private void initRv() {
		RecyclerLayoutHelper.applyLinearLayout(0, false, mRvRoundTag);
		mRvRoundTag.setAdapter(mRoundTagAdapter);
	}

	private void showGroupInfo() {
		setViews();
		showRoundInfo();
	}

	private void showRoundInfo() {
		ArrayList<TargetPracticeRound> resultData = mCurrentGameGroup.rounds;
		// A group with no rounds shows a default TargetPracticeRound. Otherwise some tag is always
		// selected, so getRound never returns -1 here.
		TargetPracticeRound targetPracticeRound = CollectionUtils.isEmpty(resultData) ? new TargetPracticeRound() : resultData.get(getRound());

		int red = targetPracticeRound.tapsRed;
		int green = targetPracticeRound.tapsGreen;
		int blue = targetPracticeRound.tapsBlue;
		int targetRed = targetPracticeRound.targetRed;
		int targetGreen = targetPracticeRound.targetGreen;
		int targetBlue = targetPracticeRound.targetBlue;

		// red taps score 5 points, green 3, blue 1
		int redScore = red * 5;
		int greenScore = green * 3;
		int blueScore = blue;
		int totalHit = red + green + blue;

		mTvTotalScore.setText(String.valueOf(redScore + greenScore + blueScore));
		mTvTime.setText(TimeFormats.formatLapTime(targetPracticeRound.totalTime));
		mTvTaps.setText(String.valueOf(totalHit));
		// Misses are all targets minus all taps. For example, targets 4+3+3 with taps 2+1+1 give 6
		// misses, and a total score of 10+3+1 = 14.
		mTvMisses.setText(String.valueOf(targetRed + targetGreen + targetBlue - totalHit));

		SpanTextBuilder redTaps = new SpanTextBuilder();
		redTaps.append(String.valueOf(red));
		redTaps.emphasized = true;
		redTaps.append(" / " + targetRed);
		redTaps.finish();
		mTvRedTaps.setText(redTaps.result);

		SpanTextBuilder greenTaps = new SpanTextBuilder();
		greenTaps.append(String.valueOf(green));
		greenTaps.emphasized = true;
		greenTaps.append(" / " + targetGreen);
		greenTaps.finish();
		mTvGreenTaps.setText(greenTaps.result);

		SpanTextBuilder blueTaps = new SpanTextBuilder();
		blueTaps.append(String.valueOf(blue));
		blueTaps.emphasized = true;
		blueTaps.append(" / " + targetBlue);
		blueTaps.finish();
		mTvBlueTaps.setText(blueTaps.result);

		mTvRedScore.setText(String.valueOf(redScore));
		mTvGreenScore.setText(String.valueOf(greenScore));
		// The blue score equals the blue tap count, because blue is weighted 1.
		mTvBlueScore.setText(String.valueOf(blue));
	}

	private void resetRoundTagData() {
		mRoundTagData.clear();
		int numberRound = mCurrentGameGroup.rounds.size();
		// The loop counts down, so the newest round comes first and alone starts selected. For
		// example, 3 rounds give tags 2 (selected), 1 and 0.
		for (int i = numberRound - 1; i >= 0; i--) {
			mRoundTagData.add(new RoundTag(i, i == numberRound - 1));
		}
	}

	@Override public int getGroupId() {
		return mCurrentGameGroup.groupId;
	}

	/**
	 * Returns the round of the first selected tag. It returns -1 only when the tag list is empty,
	 * which happens when the group has no rounds.
	 */
	@Override public int getRound() {
		for (RoundTag roundTag : mRoundTagData) {
			if (roundTag.isSelected()) {
				return roundTag.getRound();
			}
		}
		return -1;
	}

	/**
	 * Tapping the tag that is already selected does nothing. Otherwise all tags are cleared first,
	 * so exactly one stays selected.
	 */
	public void selectRoundTag(BaseQuickAdapter adapter, View view, int position) {
		RoundTag roundTag = mRoundTagData.get(position);
		if(!roundTag.isSelected()){
			clearSelected();
			roundTag.setSelected(true);
			mRoundTagAdapter.notifyDataSetChanged();
			showRoundInfo();
		}
	}

	private void clearSelected(){
		for(RoundTag roundTag : mRoundTagData){
			roundTag.setSelected(false);
		}
	}

	@Override
	public void onSavePresetsPositiveButtonClick(PresetInfo data) {
		// The saved parameters are copied from the current game model in the order the
		// TargetPracticeParameters constructor takes them. This assumes the model is a
		// TargetPractice, or the cast throws.
		TargetPractice gameModel = (TargetPractice) mGame.getGameModel();
		TargetPracticeParameters targetPracticeParameters = new TargetPracticeParameters(gameModel.time, gameModel.rounds_set, gameModel.rest_time, gameModel.startCondition, gameModel.brightnessCondition, gameModel.tapSensitivity,
				gameModel.soundCondition, gameModel.blinkingCondition, gameModel.proximity);
		// The dialog supplies only the title and description. Every other setting comes from the
		// game just played.
		addPreset(new TargetPracticeSavePresets(data.title, data.description, targetPracticeParameters));
	}

}
