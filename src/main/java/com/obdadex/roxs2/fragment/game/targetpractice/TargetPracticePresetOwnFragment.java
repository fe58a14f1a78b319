/*
 * Lists the user's own target-practice presets as expandable cards and starts a game from one of
 * them. The fragment reuses the shooter fragment's layout but uses its own item layout. Each card
 * shows the preset's time and span, and it draws no color views. onGetCustomGameSuccess parses the
 * JSON response, reverses it and hands it to replaceData. startGame writes the preset's game model
 * and id into mGame, then opens TargetPracticePlaceRoxsActivity.
 */
package com.obdadex.roxs2.fragment.game.targetpractice;

import app.brightness.GameRegistry;

import app.views.ViewHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticePlaceRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticePreset;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

import app.ui.CommonUtils;

import app.util3.TimeFormats;

import app.collection.CollectionUtils;

import app.json.JsonParser;

public class TargetPracticePresetOwnFragment extends BasePresetOwnFragment {

	@Override
	public int getLayoutResId() {
		// The fragment layout is shared with ShooterPresetOwnFragment, so a change to that layout
		// affects both screens.
		return R.layout.fragment_shooter_preset_own;
	}

	public static TargetPracticePresetOwnFragment newInstance() {
		Bundle args = new Bundle();
		TargetPracticePresetOwnFragment fragment = new TargetPracticePresetOwnFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getOwnItemLayout() {
		return R.layout.item_target_practice_preset_own;
	}

	@Override
	public void initAdapter() {
		super.initAdapter();
		// The adapter is created after super.initAdapter, so it replaces any adapter the base
		// class assigned.
		mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {
			@Override
			protected void convert(BaseViewHolder helper, Preset item) {
				ImageView imgPreset = helper.getView(R.id.img_preset);
				TextView tvTitle = helper.getView(R.id.tv_title);
				TextView tvRound = helper.getView(R.id.tv_round);
				ImageView imgUnfold = helper.getView(R.id.img_unfold);
				TextView tvStart = helper.getView(R.id.tv_start);
				TextView tvDescription = helper.getView(R.id.tv_description);
				TextView tvGame = helper.getView(R.id.tv_game);
				TextView tvSpan = helper.getView(R.id.tv_span);
				ImageView imgStat = helper.getView(R.id.img_stat);
				ImageView imgReset = helper.getView(R.id.img_reset);
				TextView tvFold = helper.getView(R.id.tv_fold);
				Group gFold = helper.getView(R.id.g_fold);

				// Every item must be a TargetPracticePreset, or this cast throws
				// ClassCastException.
				TargetPracticePreset targetPracticePreset = (TargetPracticePreset) item;
				TargetPracticeParameters targetPracticeParameters = targetPracticePreset.details;

				CommonUtils.loadActivityImage(_mActivity, targetPracticePreset.img_url, imgPreset);
				tvTitle.setText(item.preset_title);
				// The round count is replaced by the preset's time, formatted by
				// TimeFormats.formatMinutesSeconds and followed by the localized time label.
				tvRound.setText(TimeFormats.formatMinutesSeconds(targetPracticeParameters.time) + " " + getString(R.string.time));
				tvDescription.setText(targetPracticePreset.preset_description);
				tvGame.setText(GameRegistry.getNameResId(mGame.getId()));
				tvSpan.setText(targetPracticeParameters.getSpan(_mActivity));

				ViewHelper.setupActionView(tvStart);
				ViewHelper.setupActionView(tvFold);

				// Only these five ids produce child-click callbacks, so a new clickable view must
				// be added here.
				helper.addOnClickListener(R.id.img_unfold, R.id.tv_start, R.id.tv_fold, R.id.img_stat, R.id.img_reset);

				// All three views are set in both branches so that recycled rows do not keep
				// another item's fold state.
				if (item.unfold) {
					imgUnfold.setImageResource(R.drawable.ic_minus);
					tvStart.setVisibility(View.GONE);
					gFold.setVisibility(View.VISIBLE);
				} else {
					imgUnfold.setImageResource(R.drawable.ic_add);
					tvStart.setVisibility(View.VISIBLE);
					gFold.setVisibility(View.GONE);
				}
			}
		};
	}


	@Override
	public void setItemUI(BaseViewHolder helper, Preset item) {
	}

	@Override
	public void onGetCustomGameSuccess(String data) {
		List presets = (List) JsonParser.parse(TargetPracticePreset.class, data).data;
		// A parse with no presets clears the current list.
		if (CollectionUtils.isEmpty(presets)) {
			// Unlike the non-empty path, this passes an immutable empty list.
			replaceData(Collections.emptyList());
			return;
		}
		// The list is reversed in place, so the response's last preset is displayed first.
		Collections.reverse(presets);
		replaceData(presets);
	}

	@Override
	public void startGame(Preset preset) {
		TargetPracticePreset targetPracticePreset = (TargetPracticePreset) preset;
		String presetTitle = targetPracticePreset.preset_title;

		// mGame is fully updated before the activity starts, because the Intent carries no extras.
		mGame.setGameModel(targetPracticePreset.details.getGameModel(presetTitle));
		mGame.setPresetId(targetPracticePreset.id, presetTitle);
		startActivity(new Intent(_mActivity, TargetPracticePlaceRoxsActivity.class));
	}

}
