/*
 * Shows the user's own saved indicator presets as expandable cards and starts a game from a chosen
 * one. initAdapter builds the card adapter, and its convert fills each card from the preset's
 * IndicatorParameters, including two color grids built by setRvSignals. onGetCustomGameSuccess
 * parses the server response and replaces the adapter's rows. startGame turns the chosen preset
 * into an Indicator model on the shared mGame before opening PlaceRoxsActivity. Whether a card is
 * expanded follows the preset's unfold flag.
 */
package com.obdadex.roxs2.fragment.game.indicator;

import app.task2.StringBuilderHelper;

import app.brightness.GameRegistry;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.indicator.Indicator;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.indicator.IndicatorPreset;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.session.RoxComparatorFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

import app.layout2.SequenceViewHelper;

import app.util3.TimeFormats;
import app.util3.RoxsUtils;

import app.json.JsonParser;

import app.collection.CollectionUtils;

import app.views.ViewHelper;

import logging.CodeLogger;

import app.ui.CommonUtils;

public class IndicatorPresetOwnFragment extends BasePresetOwnFragment {
    public static IndicatorPresetOwnFragment newInstance() {
        return new IndicatorPresetOwnFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.preset_own;
    }

    @Override
    public int getOwnItemLayout() {
        return R.layout.item_indicator_preset_own;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // This adapter replaces whatever mAdapter the base initAdapter created, and it expects
        // each row to be an IndicatorPreset.
        mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {
            @Override
            public void convert(BaseViewHolder holder, Preset preset) {
                ImageView imgPreset = holder.getView(R.id.img_preset);
                TextView tvLabel = holder.getView(R.id.tv_label);
                TextView tvGoalValue = holder.getView(R.id.tv_goal_value);
                ImageView imgUp = holder.getView(R.id.img_up);
                TextView tvDetails = holder.getView(R.id.tv_details)
                        , tvDescription = holder.getView(R.id.tv_description)
                        , tvGameName = holder.getView(R.id.tv_game_name);
                RecyclerView rvSignals = holder.getView(R.id.rv_signals)
                        , rvSignals2 = holder.getView(R.id.rv_signals2);
                TextView tvSpan = holder.getView(R.id.tv_span);
                ImageView imgMenu = holder.getView(R.id.img_menu)
                        , imgDelete = holder.getView(R.id.img_delete);
                TextView tvStartPreset = holder.getView(R.id.tv_start_preset);
                Group groupExpand = holder.getView(R.id.group_expand);

                // The cast throws ClassCastException if any other Preset subtype reaches this
                // adapter.
                IndicatorPreset indicatorPreset = (IndicatorPreset) preset;
                IndicatorParameters details = indicatorPreset.details;
                String goalValue = null;
                // set goalValue
                if ("cycles".equals(details.goal_type)) {
                    // A "cycles" goal is shown as a count followed by the Roxs unit; every other
                    // goal type is read as minutes and formatted through formatMinutes with the
                    // Min unit.
                    goalValue = StringBuilderHelper.appendUnit(details.goal_value
                            , " ", getString(R.string.Roxs)
                    );
                } else {
                    goalValue = CodeLogger.join(TimeFormats.formatMinutes(details.goal_value)
                            , " ", getString(R.string.Min)
                    );
                }

                // set imgPreset
                CommonUtils.loadImage(_mActivity, indicatorPreset.img_url, imgPreset);
                // set tvLabel
                tvLabel.setText(preset.preset_title);
                // set tvGoalValue
                tvGoalValue.setText(goalValue);
                // set tvDescription
                tvDescription.setText(indicatorPreset.preset_description);

                // set game name
                tvGameName.setText(GameRegistry.getNameResId(mGame.getId()));

                // set tvSpan
                tvSpan.setText(details.getSpan(_mActivity));

                ViewHelper.styleLabel(tvDetails);
                ViewHelper.styleLabel(tvStartPreset);

                // set click listener
                holder.addOnClickListener(R.id.img_up
                        , R.id.tv_details, R.id.tv_start_preset, R.id.img_menu
                        , R.id.img_delete
                );

                // Each card shows two separate color grids, one for details.colors and one for
                // details.colors2.
                setRvSignals(rvSignals, details.colors);
                setRvSignals(rvSignals2, details.colors2);

                // up and down
                if (preset.unfold) {
                    // Expanded cards hide the details button and show the expand group; collapsed
                    // cards do the reverse, and both branches set both views because holders are
                    // recycled.
                    imgUp.setImageResource(R.mipmap.up);
                    // expand layout
                    tvDetails.setVisibility(View.GONE);
                    groupExpand.setVisibility(View.VISIBLE);
                } else {
                    imgUp.setImageResource(R.mipmap.down);
                    // collapse layout
                    tvDetails.setVisibility(View.VISIBLE);
                    groupExpand.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Sorts the given list in place with RoxComparatorFactory(3), so the preset's own color list
     * keeps the new order after the first bind. It then gives the RecyclerView a six-column grid
     * and a fresh PresetSignalAdapter each time a card is bound.
     */
    private void setRvSignals(RecyclerView rvSignals, List<String> signals) {
        List<String> orders = RoxsUtils.modelNames;
        // A null list would make Collections.sort throw, so each preset must carry non-null color
        // lists.
        Collections.sort(signals, new RoxComparatorFactory(3));
        SequenceViewHelper.configureRecyclerView(rvSignals, true);
        rvSignals.setLayoutManager(new GridLayoutManager(_mActivity, 6));
        PresetSignalAdapter colorAdapter = new PresetSignalAdapter(R.layout.item_preset_colors
                , signals);
        rvSignals.setAdapter(colorAdapter);
    }

    @Override
    public void onGetCustomGameSuccess(String str) {
        // A null or empty parse result clears the rows. Otherwise the order is
        // reversed, so the last entry in the response is shown first.
        List data = (List) JsonParser.parse(IndicatorPreset.class, str).data;
        // Rows are replaced rather than appended, so each response fully defines the list.
        if (!CollectionUtils.isEmpty(data)) {
            Collections.reverse(data);
            replaceData(data);
        } else {
            replaceData(Collections.emptyList());
        }
    }

    @Override
    public void startGame(Preset preset) {
        // The preset's details build the Indicator, and the title is passed through to
        // getGameModel.
        IndicatorPreset indicatorPreset = (IndicatorPreset) preset;
        String presetTitle = indicatorPreset.preset_title;
        Indicator indicator = indicatorPreset.details.getGameModel(presetTitle);
        // mGame receives the model and preset id before the activity is started, so both are set
        // when PlaceRoxsActivity launches.
        mGame.setGameModel(indicator);
        mGame.setPresetId(preset.id, presetTitle);
        startActivity(new Intent(_mActivity, PlaceRoxsActivity.class));
    }

    /**
     * Nothing is done here, because all card binding happens in the adapter's convert.
     */
    @Override
    public void setItemUI(BaseViewHolder holder, Preset preset) {

    }
}
