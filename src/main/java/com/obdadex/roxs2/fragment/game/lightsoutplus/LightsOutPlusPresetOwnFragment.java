/*
 * Lists the user's saved Lights Out Plus presets and starts a game from one of them. The adapter
 * built in initAdapter binds each preset row: image, title, rounds count, description, game name,
 * span, and a folded or unfolded details area driven by the preset's unfold flag.
 * onGetCustomGameSuccess fills the list from parsed JSON. startGame turns a chosen preset into a
 * game model on the shared mGame before opening PlaceRoxsActivity.
 */
package com.obdadex.roxs2.fragment.game.lightsoutplus;

import app.brightness.GameRegistry;

import app.views.ViewHelper;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlus;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusPreset;
import com.obdadex.roxs2.model.preset.Preset;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.collection.CollectionUtils;

import app.json.JsonParser;

import java.util.Collections;
import java.util.List;

import app.ui.CommonUtils;

public class LightsOutPlusPresetOwnFragment extends BasePresetOwnFragment {

    public static LightsOutPlusPresetOwnFragment newInstance() {
        return new LightsOutPlusPresetOwnFragment();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // All row binding happens in this anonymous adapter, which is why setItemUI is left empty.
        // Items arrive as Object and are cast to Preset and then to LightsOutPlusPreset, so the
        // list must hold only that subtype.
        mAdapter = new BaseQuickAdapter(getOwnItemLayout()) {
            @Override
            public final void convert(BaseViewHolder helper, Object _item) {
                Preset item = (Preset) _item;
                ImageView ivAvatar = helper.getView(R.id.iv_avatar);
                TextView tvTitle = helper.getView(R.id.tv_title);
                TextView tvParameters = helper.getView(R.id.tv_goal_value);
                ImageView ivArrow = helper.getView(R.id.iv_arrow);
                TextView tvLoadDetails = helper.getView(R.id.tv_load_details);
                TextView tvDescription = helper.getView(R.id.tv_description);
                TextView tvGameName = helper.getView(R.id.tv_game_name);
                TextView tvSpan = helper.getView(R.id.tv_span);
                ImageView ivEdit = helper.getView(R.id.iv_edit);
                ImageView ivDelete = helper.getView(R.id.iv_delete);
                TextView tvRunCustomGame = helper.getView(R.id.tv_run_custom_game);
                Group groupDetails = helper.getView(R.id.group_details);
                final LightsOutPlusPreset lightsOutPlusPreset = (LightsOutPlusPreset) item;
                LightsOutPlusParameters details = lightsOutPlusPreset.details;

                CommonUtils.loadActivityImage(_mActivity, lightsOutPlusPreset.img_url, ivAvatar);

                tvTitle.setText(item.preset_title);
                // With details.rounds of 3, the line reads 3, a space and the localized rounds
                // word.
                tvParameters.setText(String.format("%s %s", details.rounds, getString(R.string.rounds)));
                tvDescription.setText(lightsOutPlusPreset.preset_description);
                tvGameName.setText(GameRegistry.getNameResId(mGame.getId()));
                tvSpan.setText(details.getSpan(_mActivity));

                ViewHelper.applyLinkStyle(tvLoadDetails);
                ViewHelper.applyLinkStyle(tvRunCustomGame);

                // Registers these five child views as click targets, so the adapter reports taps
                // on them to its item-child click listener.
                helper.addOnClickListener(R.id.iv_arrow, R.id.tv_load_details, R.id.tv_run_custom_game, R.id.iv_edit, R.id.iv_delete);

                // unfold selects the expanded form: up arrow, details group shown and the
                // load-details link hidden. Folded rows show the reverse.
                if (item.unfold) {
                    ivArrow.setImageResource(R.drawable.ic_up_r);
                    tvLoadDetails.setVisibility(View.GONE);
                    groupDetails.setVisibility(View.VISIBLE);
                } else {
                    ivArrow.setImageResource(R.drawable.ic_down_r);
                    tvLoadDetails.setVisibility(View.VISIBLE);
                    groupDetails.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void setItemUI(BaseViewHolder helper, Preset item) {
    }

    @Override
    public void onGetCustomGameSuccess(String source) {
        // A missing or empty list clears the rows. Otherwise the rows are
        // shown in the reverse of the parsed order.
        List presets = (List) JsonParser.parse(LightsOutPlusPreset.class, source).data;
        if (!CollectionUtils.isEmpty(presets)) {
            Collections.reverse(presets);
            replaceData(presets);
        } else {
            replaceData(Collections.emptyList());
        }
    }

    @Override
    public void startGame(Preset item) {
        LightsOutPlusPreset lightsOutPlusPreset = (LightsOutPlusPreset) item;
        String presetTitle = lightsOutPlusPreset.preset_title;
        // The preset title is passed into the model built from the stored parameters. The model
        // and the preset's id and title are then set on mGame before the activity starts, and the
        // intent itself carries no extras.
        LightsOutPlus lightsOutPlus = lightsOutPlusPreset.details.getGameModel(presetTitle);
        mGame.setGameModel(lightsOutPlus);
        mGame.setPresetId(lightsOutPlusPreset.id, presetTitle);
        startActivity(new Intent(_mActivity, PlaceRoxsActivity.class));
    }

    @Override
    public int getLayoutResId() {

        return R.layout.frag_list;
    }

    @Override
    public int getOwnItemLayout() {
        // Row layout inflated by the adapter built in initAdapter.
        return R.layout.item_your_lightsoutplus_presets;
    }
}
