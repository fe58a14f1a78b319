/*
 * Lists the current game's saved ball passing presets as foldable rows and starts a game from a
 * chosen one. The base fragment fetches presets by game id and hands the JSON to
 * onGetCustomGameSuccess, which parses BallPassingPreset items, reverses them and loads them into
 * the adapter built in initAdapter. Each row's convert binds title, rounds, description, parameter
 * text and small color icons, then shows either the details link or the expanded group according
 * to the item's unfold flag. Child clicks go to the base fragment, and startGame turns the
 * preset's parameters into a game model and opens the placement screen.
 */
package com.obdadex.roxs2.fragment.game.ballpassing;

import app.brightness.GameRegistry;

import app.views.ViewHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.ballpassing.BallPassing;
import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.ballpassing.BallPassingPreset;
import com.obdadex.roxs2.model.preset.Preset;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

import app.ui.CommonUtils;
import app.json.JsonParser;
import app.collection.CollectionUtils;

public class BallPassingPresetOwnFragment extends BasePresetOwnFragment {

    public static BallPassingPresetOwnFragment newInstance() {

        // The arguments bundle is empty; the fragment reads its game from the shared App instance
        // instead.
        Bundle args = new Bundle();

        BallPassingPresetOwnFragment fragment = new BallPassingPresetOwnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The base fragment's initRecyclerView and setListener both dereference mAdapter, so this
        // assignment must happen before they run.
        mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {

            @Override
            public void convert(BaseViewHolder helper, Preset item) {
                // bind the views of the preset item
                ImageView imgActivity = helper.getView(R.id.img_activity);
                TextView tvTitle = helper.getView(R.id.tv_title);

                TextView mTvRounds = helper.getView(R.id.tv_rounds);
                ImageView mImgToggle = helper.getView(R.id.img_toggle);
                TextView mTvDetails = helper.getView(R.id.tv_details);
                TextView mTvDesc = helper.getView(R.id.tv_description);
                TextView mTvGameName = helper.getView(R.id.tv_name);
                TextView mTvContent = helper.getView(R.id.tv_content);
                TextView mTvEdit = helper.getView(R.id.tv_edit);
                Group group = helper.getView(R.id.group);
                // The cast holds because onGetCustomGameSuccess only ever hands the adapter lists
                // parsed as BallPassingPreset.
                BallPassingPreset ballPassingPreset = ((BallPassingPreset) item);
                BallPassingParameters params = ballPassingPreset.details;
                CommonUtils.loadActivityImage(_mActivity, ballPassingPreset.img_url, imgActivity);
                tvTitle.setText(item.preset_title);
                // For example, rounds = 5 shows "5 " followed by the uppercase rounds string.
                mTvRounds.setText(params.rounds + " " + getString(R.string.uppercase_rounds));
                mTvDesc.setText(ballPassingPreset.preset_description);

                mTvGameName.setText(GameRegistry.getNameResId(mGame.getId()));
                mTvContent.setText(params.getSpan(_mActivity));
                ViewHelper.applyLinkStyle(mTvDetails);
                ViewHelper.applyLinkStyle(mTvEdit);
                // Only these registered children reach the base fragment's onItemChildClick; other
                // views in the row produce no child-click event.
                helper.addOnClickListener(R.id.img_toggle, R.id.tv_details, R.id.tv_edit, R.id.img_delete, R.id.img_right);

                // Colors with no entry in the base fragment's color map are skipped, so a row can
                // show fewer icons than params.colors holds.
                addROXsViewSmall((LinearLayout) helper.getView(R.id.lin_roxs), params.colors);

                // The fold state lives on the item rather than the view holder, so it survives row
                // recycling; the base fragment flips it and redraws.
                boolean isUnFold = item.unfold;
                if (isUnFold) {
                    mImgToggle.setImageResource(R.drawable.up);
                    mTvDetails.setVisibility(View.GONE);
                    group.setVisibility(View.VISIBLE);
                } else {
                    mImgToggle.setImageResource(R.drawable.down);
                    mTvDetails.setVisibility(View.VISIBLE);
                    group.setVisibility(View.GONE);
                }

            }

        };
    }

    @Override
    public void onGetCustomGameSuccess(String json) {
        //parse json
        List<BallPassingPreset> datas = (List<BallPassingPreset>) JsonParser.parse(BallPassingPreset.class, json).data;
        // A null or empty result clears the displayed list.
        if (!CollectionUtils.isListEmpty(datas)) {
            // Reverses in place, so a parsed order of [A, B, C] is displayed as [C, B, A].
            Collections.reverse(datas);
            replaceData(datas);
        } else {
            replaceData(Collections.emptyList());
        }
    }

    @Override
    public void startGame(Preset item) {
        BallPassingPreset ballPassingPreset = (BallPassingPreset) item;
        String presetTitle = ballPassingPreset.preset_title;
        // The preset title is passed into the built game model.
        BallPassing ballPassing = ballPassingPreset.details.getGameModel(presetTitle);
        mGame.setGameModel(ballPassing);
        // The preset id and title are stored on the shared game before the next activity starts,
        // so they are already set when it opens.
        mGame.setPresetId(ballPassingPreset.id, presetTitle);
        startActivity(new Intent(_mActivity, PlaceRoxsActivity.class));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_common_preset_own;
    }

    @Override
    public void setItemUI(BaseViewHolder helper, Preset item) {

    }

    @Override
    public int getOwnItemLayout() {
        // Row layout passed to the adapter's constructor in initAdapter.
        return R.layout.item_list_preset_remove;
    }
}
