/*
 * Lists the user's own LED program presets as expandable cards and lets the user edit or start
 * one. onGetCustomGameSuccess parses the fetched presets into the main adapter built in
 * initAdapter. Each unfolded card nests a list of parameter groups, and each group nests two
 * four-column grids of signals. editPreset and startGame first pass the preset's group setup and
 * the game groups loaded in initData to AppHelper.applyProgramParameters, and go on only when it
 * returns true. startGame then sets the model and preset id on the shared mGame before opening
 * PlaceRoxsActivity.
 */
package com.obdadex.roxs2.fragment.game.ledprogram;

import app.task2.StringBuilderHelper;

import app.brightness.GameRegistry;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.ledprogram.LedProgram;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParametersGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramPreset;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.session.RoxComparatorFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.layout2.SequenceViewHelper;

import app.util3.TimeFormats;
import app.util3.RoxsUtils;
import app.util.AppHelper;
import app.ui.CommonUtils;
import app.collection.CollectionUtils;
import app.json.JsonParser;
import logging.CodeLogger;
import app.views.ViewHelper;

public class LedProgramPresetOwnFragment extends BasePresetOwnFragment {
    /**
     * Game groups taken from the app-wide game in initData; editPreset and startGame both read it,
     * so initData has to run before either of them.
     */
    private ArrayList<LedProgramGameGroup> mGameGroups;

    /**
     * The anonymous adapters call these static bridges to reach the private setup methods; the
     * List is raw, so its element type is not checked here.
     */
    public static void bindGroups(LedProgramPresetOwnFragment fragment, RecyclerView view, List list) {
        fragment.setRvGroups(view, list);
    }

    public static void bindSignals(LedProgramPresetOwnFragment fragment, RecyclerView view, List list) {
        fragment.setRvSignals(view, list);
    }

    public static LedProgramPresetOwnFragment newInstance() {
        return new LedProgramPresetOwnFragment();
    }

    /**
     * Vertical list with one row per parameter group, showing its active and wrong rox counts and
     * two signal grids.
     */
    private void setRvGroups(RecyclerView view, List<LedProgramParametersGroup> list) {
        SequenceViewHelper.configureRecyclerView(view, true);
        view.setLayoutManager(new LinearLayoutManager(_mActivity));
        view.setAdapter(new BaseQuickAdapter(R.layout.item_group_on_preset, list) {
            @Override
            public final void convert(BaseViewHolder holder, Object o) {
                LedProgramParametersGroup group = (LedProgramParametersGroup) o;
                LedProgramPresetOwnFragment fragment = LedProgramPresetOwnFragment.this;
                // The row label is 1-based, so the row at adapter position 0 is labelled with
                // number 1 and position 2 with number 3.
                holder.setText(R.id.name, String.format(fragment.getString(R.string.item_label_number), Integer.valueOf(holder.getAdapterPosition() + 1))).setText(R.id.activeRoxTip, SequenceViewHelper.buildLabelWithSpacing(fragment._mActivity, R.string.attribute_num_of_active_roxs, String.valueOf(group.active_rox))).setText(R.id.wrongRoxTip, SequenceViewHelper.buildLabelWithSpacing(fragment._mActivity, R.string.attribute_num_of_wrong_roxs, String.valueOf(group.wrong_rox)));
                RecyclerView view = (RecyclerView) holder.getView(R.id.rightRoxRecyclerView);
                RecyclerView view1 = (RecyclerView) holder.getView(R.id.wrongRoxRecyclerView);
                // Every group row builds two new inner adapters, one for its right signals and one
                // for its wrong signals, each time the row is bound.
                LedProgramPresetOwnFragment.bindSignals(fragment, view, group.getRightSignals());
                LedProgramPresetOwnFragment.bindSignals(fragment, view1, group.getWrongSignals());
            }
        });
    }

    private void setRvSignals(RecyclerView view, List<String> list) {
        List<String> modelNames = RoxsUtils.modelNames;
        // Collections.sort reorders the passed list in place, so whatever list the caller gave
        // keeps the comparator's order after binding.
        Collections.sort(list, new RoxComparatorFactory(3));
        SequenceViewHelper.configureRecyclerView(view, true);
        // Four columns per row, so six signals fill one row of four and a second row of two.
        view.setLayoutManager(new GridLayoutManager(_mActivity, 4));
        view.setAdapter(new SignalAdapter(R.layout.item_rox_model_selected, list));
    }

    @Override
    public void editPreset(Preset preset) {
        LedProgramPreset ledProgramPreset = (LedProgramPreset) preset;
        // The base editPreset runs only when the preset's groups are applied to mGameGroups; on
        // false the edit is dropped without any other feedback here.
        if (AppHelper.applyProgramParameters(mGameGroups, ledProgramPreset.details.group_setup, false)) {
            super.editPreset(preset);
        }
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The adapter is built without a data list; rows come later through replaceData in
        // onGetCustomGameSuccess.
        this.mAdapter = new BaseQuickAdapter(getOwnItemLayout()) {
            @Override
            public final void convert(BaseViewHolder holder, Object o) {
                Preset preset = (Preset) o;
                ImageView ivActivityImage = (ImageView) holder.getView(R.id.ivActivityImage);
                TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
                TextView tvDesc = (TextView) holder.getView(R.id.tvDesc);
                ImageView ivExpand = (ImageView) holder.getView(R.id.ivExpand);
                TextView tvActivityDesc = (TextView) holder.getView(R.id.tvActivityDesc);
                TextView createPreset = (TextView) holder.getView(R.id.createPreset);
                TextView tvGameType = (TextView) holder.getView(R.id.tvGameType);
                TextView warmupRoxNum = (TextView) holder.getView(R.id.warmupRoxNum);
                TextView setupPanelToggle = (TextView) holder.getView(R.id.setupPanelToggle);
                RecyclerView rvGroups = (RecyclerView) holder.getView(R.id.rvGroups);
                TextView tvNumOfGroups = (TextView) holder.getView(R.id.numOfGroups);
                ImageView ivPreview = (ImageView) holder.getView(R.id.iv_preview);
                ImageView ivDelete = (ImageView) holder.getView(R.id.iv_delete);
                TextView tvUnfavorite = (TextView) holder.getView(R.id.unfavorite);
                Group clExtraInfo = (Group) holder.getView(R.id.clExtraInfo);
                // The cast assumes every row holds a LedProgramPreset; any other Preset subtype
                // throws ClassCastException.
                LedProgramPreset ledProgramPreset = (LedProgramPreset) preset;
                LedProgramParameters ledProgramParameters = ledProgramPreset.details;
                String goalType = ledProgramParameters.goal_type;
                // A null goal_type throws NullPointerException here, before the switch is reached.
                goalType.getClass();
                // Any goal_type other than the four cases below leaves the description as
                // "Unknown".
                String goalText = "Unknown";
                switch (goalType) {
                    // A "time" goal is formatted as minutes and seconds; the other three goals put
                    // the raw goal_value before a unit label.
                    case "time" -> goalText = CodeLogger.concat3(TimeFormats.formatMinutesSeconds(ledProgramParameters.goal_value), " ", LedProgramPresetOwnFragment.this.getString(R.string.items_to_dispose));
                    case "rights" -> goalText = StringBuilderHelper.appendUnit(ledProgramParameters.goal_value, " ", LedProgramPresetOwnFragment.this.getString(R.string.reaching_goal_right_roxs));
                    case "taps" -> goalText = StringBuilderHelper.appendUnit(ledProgramParameters.goal_value, " ", LedProgramPresetOwnFragment.this.getString(R.string.reaching_goal_taps));
                    case "wrongs" -> goalText = StringBuilderHelper.appendUnit(ledProgramParameters.goal_value, " ", LedProgramPresetOwnFragment.this.getString(R.string.reaching_goal_wrong_roxs));
                }
                CommonUtils.loadActivityImage(LedProgramPresetOwnFragment.this._mActivity, ledProgramPreset.img_url, ivActivityImage);
                tvTitle.setText(preset.preset_title);
                tvDesc.setText(goalText);
                createPreset.setText(ledProgramPreset.preset_description);
                // The game type name comes from the shared mGame id, so every row shows the same
                // type.
                tvGameType.setText(GameRegistry.getNameResId(LedProgramPresetOwnFragment.this.mGame.getId()));
                warmupRoxNum.setText(SequenceViewHelper.buildTitleLabel(LedProgramPresetOwnFragment.this._mActivity, String.valueOf(ledProgramParameters.getRoxNum())));
                tvNumOfGroups.setText(ledProgramParameters.getSpan(LedProgramPresetOwnFragment.this._mActivity));
                ViewHelper.decorate(tvActivityDesc);
                ViewHelper.decorate(tvUnfavorite);
                // BaseQuickAdapter reports taps on these five child views to its item-child click
                // listener rather than handling them in this method.
                holder.addOnClickListener(R.id.ivExpand, R.id.tvActivityDesc, R.id.unfavorite, R.id.iv_preview, R.id.iv_delete);
                // Every view is set again in both branches because holders are reused, and a
                // folded card must not keep the extra info of an unfolded one.
                if (preset.unfold) {
                    ivExpand.setImageResource(R.drawable.ic_up_data_mini);
                    tvActivityDesc.setVisibility(View.GONE);
                    clExtraInfo.setVisibility(View.VISIBLE);
                    // The header is the group-count label, a space and the number of groups; a
                    // setup with 3 groups gives the label followed by " 3".
                    setupPanelToggle.setText(LedProgramPresetOwnFragment.this.getString(R.string.label_group_count) + " " + ledProgramParameters.group_setup.size());
                    // The nested group list is bound only when the card is unfolded, so folded
                    // cards build no inner adapters.
                    LedProgramPresetOwnFragment.bindGroups(LedProgramPresetOwnFragment.this, rvGroups, ledProgramParameters.group_setup);
                } else {
                    ivExpand.setImageResource(R.drawable.ic_down_data_mini);
                    tvActivityDesc.setVisibility(View.VISIBLE);
                    clExtraInfo.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        // The cast throws ClassCastException if getGameGroups returns a List that is not an
        // ArrayList.
        this.mGameGroups = (ArrayList<LedProgramGameGroup>) App.instance.game.getGameGroups();
    }

    @Override
    public void onGetCustomGameSuccess(String json) {
        // The response order is reversed before display, so the last item returned is shown first.
        // A null or empty result clears the rows.
        List list = (List) JsonParser.parse(LedProgramPreset.class, json).data;
        if (!CollectionUtils.isEmpty(list)) {
            Collections.reverse(list);
            replaceData(list);
        } else {
            replaceData(Collections.emptyList());
        }
    }

    @Override
    public void startGame(Preset preset) {
        LedProgramPreset ledProgramPreset = (LedProgramPreset) preset;
        // The same apply check as in editPreset; on false nothing is set and no activity starts.
        if (AppHelper.applyProgramParameters(this.mGameGroups, ledProgramPreset.details.group_setup, false)) {
            String presetTitle = ledProgramPreset.preset_title;
            LedProgram gameModel = ledProgramPreset.details.getGameModel(presetTitle);
            // The model and preset id are stored on the shared mGame before the activity is
            // launched, so both are in place when it opens.
            this.mGame.setGameModel(gameModel);
            this.mGame.setPresetId(ledProgramPreset.id, presetTitle);
            startActivity(new Intent(this._mActivity, PlaceRoxsActivity.class));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_game_preset_own;
    }

    @Override
    public int getOwnItemLayout() {
        return R.layout.item_led_program_preset_own;
    }

    @Override
    public void setItemUI(BaseViewHolder holder, Preset preset) {
    }
}
