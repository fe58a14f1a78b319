/*
 * Lists the user's own shooter presets as expandable cards and starts a game from one of them.
 * initAdapter builds a list adapter whose convert method casts each Preset to ShooterPreset and
 * fills one card from its details. onGetCustomGameSuccess parses a JSON response into presets,
 * reverses their order and passes them to replaceData. startGame copies the chosen preset's
 * parameters into the shared mGame, then opens PlaceRoxsActivity. Each card's unfold flag decides
 * whether it shows the start button or the folded detail group.
 */
package com.obdadex.roxs2.fragment.game.shooter;

import app.brightness.GameRegistry;

import app.views.ViewHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.shooter.ShooterPreset;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.CommonUtils;

import app.collection.CollectionUtils;

import app.json.JsonParser;

public class ShooterPresetOwnFragment extends BasePresetOwnFragment {


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_shooter_preset_own;
    }

    public static ShooterPresetOwnFragment newInstance() {
        Bundle args = new Bundle();
        ShooterPresetOwnFragment fragment = new ShooterPresetOwnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getOwnItemLayout() {
        return R.layout.item_shooter_preset_own;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // This replaces any adapter that super.initAdapter assigned, so mAdapter must be set only
        // after that call.
        mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {
            @Override
            protected void convert(BaseViewHolder helper, Preset item) {
                ImageView imgPreset = helper.getView(R.id.img_preset);
                TextView tvTitle = helper.getView(R.id.tv_title);
                TextView tvRound = helper.getView(R.id.tv_round);
                ImageView imgUnfold = helper.getView(R.id.img_unfold);
                TextView tvAssign = helper.getView(R.id.tv_start);
                TextView tvDescription = helper.getView(R.id.tv_description);
                TextView tvGame = helper.getView(R.id.tv_game);
                TextView tvSpan = helper.getView(R.id.tv_span);
                TextView tvFold = helper.getView(R.id.tv_fold);
                Group gFold = helper.getView(R.id.g_fold);

                // The cast throws ClassCastException if a Preset of another subtype reaches this
                // adapter.
                ShooterPreset shooterPreset = (ShooterPreset) item;
                ShooterParameters shooterParameters = shooterPreset.details;

                CommonUtils.loadActivityImage(_mActivity, shooterPreset.img_url, imgPreset);
                tvTitle.setText(item.preset_title);
                // For example, 3 rounds gives "3 " followed by the localized round string.
                tvRound.setText(shooterParameters.rounds + " " + getString(R.string.round));
                tvDescription.setText(shooterPreset.preset_description);
                // The game name comes from the fragment's mGame, not from the preset, so every
                // card shows the same game.
                tvGame.setText(GameRegistry.getNameResId(mGame.getId()));
                tvSpan.setText(shooterParameters.getSpan(_mActivity));

                ViewHelper.setupActionView(tvAssign);
                ViewHelper.setupActionView(tvFold);

                // These five child ids are only registered here, not handled, so a new clickable
                // view on the card must be added to this list.
                helper.addOnClickListener(R.id.img_unfold, R.id.tv_start, R.id.tv_fold, R.id.img_stat, R.id.img_reset);

                // The small color views are rebuilt from the preset's colors on every bind.
                addROXsViewSmall(helper.getView(R.id.ll_roxs), shooterParameters.colors);
                // Both branches set all three views because recycled rows would otherwise keep the
                // previous item's expanded or collapsed state.
                if (item.unfold) {
                    imgUnfold.setImageResource(R.drawable.ic_minus);
                    tvAssign.setVisibility(View.GONE);
                    gFold.setVisibility(View.VISIBLE);
                } else {
                    imgUnfold.setImageResource(R.drawable.ic_add);
                    tvAssign.setVisibility(View.VISIBLE);
                    gFold.setVisibility(View.GONE);
                }
            }
        };
    }


    @Override
    public void startGame(Preset preset) {
        ShooterPreset shooterPreset = (ShooterPreset) preset;
        String presetTitle = shooterPreset.preset_title;

        // Both mGame updates happen before startActivity, and the Intent carries no extras, so the
        // game state must be complete at this point.
        mGame.setGameModel(shooterPreset.details.getGameModel(presetTitle));
        mGame.setPresetId(shooterPreset.id, presetTitle);
        startActivity(new Intent(_mActivity, PlaceRoxsActivity.class));
    }


    /**
     * This is left empty because all binding happens in the adapter's convert method.
     */
    @Override
    public void setItemUI(BaseViewHolder helper, Preset item) {
    }

    @Override
    public void onGetCustomGameSuccess(String data) {
        // The parsed data field is cast to a raw List, so its elements are only checked later,
        // when convert casts them.
        List presets = (List) JsonParser.parse(ShooterPreset.class, data).data;
        // A parse with no presets clears the current list.
        if (CollectionUtils.isEmpty(presets)) {
            replaceData(new ArrayList());
            return;
        }
        // The list is reversed in place, so the last preset in the response is shown first. For
        // example, A, B, C are displayed as C, B, A.
        Collections.reverse(presets);
        replaceData(presets);
    }


}
