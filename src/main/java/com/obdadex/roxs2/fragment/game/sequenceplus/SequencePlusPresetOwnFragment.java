/*
 * Shows the user's own Sequence Plus presets in a list and lets each one be edited or started.
 * Presets arrive as JSON in onGetCustomGameSuccess and are filtered and reversed there, then bound
 * by the adapter built in initAdapter. An expanded row nests four levels of lists: groups, their
 * steps, each step's roxs, and each rox's signals through SignalTagAdapter. editPreset and
 * startGame load the preset's parameters into the shared mGame, reset the rox faces of mGameGroups
 * and check the rox count. They then hand the parameters to SequenceLauncher.applyParameters with
 * mode 1 or 2, and a true result continues at once. An OnOrderMatchRoxSaved event received after
 * register continues the same two paths.
 */
package com.obdadex.roxs2.fragment.game.sequenceplus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.brightness.GameRegistry;

import app.brightness.SequenceLauncher;

import app.listeners.CallbackDispatcher;

import app.icon.ImageResolver;


import app.views.ViewHelper;

import app.layout2.SequenceViewHelper;

import app.ui.CommonUtils;

import app.notifications.CallbackAdapter;

import app.collection.CollectionUtils;

import app.json.JsonParser;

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
import com.obdadex.roxs2.model.event.OnOrderMatchRoxSaved;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersStep;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersStepRox;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusPreset;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SequencePlusPresetOwnFragment extends BasePresetOwnFragment {

    /**
     * Game groups taken from the app-wide game in initData. editPreset and startGame reset their
     * rox faces and pass them to applyParameters, so initData must run before either of those
     * calls, or their loops meet a null list.
     */
    private ArrayList<SequencePlusGameGroup> mGameGroups;

    /**
     * Parses the JSON into presets and drops any whose details have neither a group_sequence nor
     * any group step.
     */
    @Override
    public void onGetCustomGameSuccess(String listData) {
        List<SequencePlusPreset> list = (List<SequencePlusPreset>) JsonParser.fromJson(SequencePlusPreset.class, listData).data;
        // Removal goes through the iterator so the list can shrink while it is walked; calling
        // list.remove inside a for-each loop would throw ConcurrentModificationException.
        Iterator<SequencePlusPreset> iterator = list.iterator();
        while (iterator.hasNext()) {
            SequencePlusPreset item = iterator.next();
            SequencePlusParameters param = (SequencePlusParameters) item.details;
            if (param.group_sequence == null && param.getGroupStep().size() == 0) {
                iterator.remove();
            }
        }
        // If every preset was filtered out, the list is cleared. Otherwise the order is reversed
        // before display.
        if (!CollectionUtils.isEmpty(list)) {
            // Reversing puts the last parsed preset first, so presets parsed as A, B, C are shown
            // as C, B, A.
            Collections.reverse(list);
            replaceData(list);
        } else {
            replaceData(Collections.emptyList());
        }
    }

    /**
     * Runs the base setup first, then caches the shared game's groups. The cast assumes
     * getGameGroups returns an ArrayList; any other List type throws ClassCastException here.
     */
    @Override
    public void initData() {
        super.initData();
        mGameGroups = (ArrayList<SequencePlusGameGroup>) App.instance.game.getGameGroups();
    }

    /**
     * Builds the list adapter. Each row shows the image, title, description, goal summary,
     * used-rox count and span, and the preset's unfold flag picks the collapsed or the expanded
     * layout.
     */
    @Override
    public void initAdapter() {
        super.initAdapter();
        mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {
            @Override
            public void convert(BaseViewHolder helper, Preset item) {
                ImageView mImage = helper.getView(R.id.iv_image);
                TextView mTvPresetTitle = helper.getView(R.id.tv_preset_title);
                TextView mTvGameParam = helper.getView(R.id.tv_game_param);
                ImageView mIvExpandMore = helper.getView(R.id.iv_expand_more);
                TextView mTvPreviewParam = helper.getView(R.id.tv_preview_param);
                final TextView mTvTitle = helper.getView(R.id.tv_title);
                TextView mTvId = helper.getView(R.id.tv_id);
                TextView mTvUsedRock = helper.getView(R.id.tv_used_rock);
                TextView mTvGroup = helper.getView(R.id.tv_group);
                final RecyclerView mRvGroups = helper.getView(R.id.rv_groups);
                TextView mTvSpan = helper.getView(R.id.tv_span);
                ImageView mIvEdit = helper.getView(R.id.iv_edit);
                ImageView mIvPlay = helper.getView(R.id.iv_play);
                TextView mTvPlayTitle = helper.getView(R.id.tv_play_title);
                final Group group = helper.getView(R.id.group);
                SequencePlusPreset info = (SequencePlusPreset) item;
                SequencePlusParameters param = (SequencePlusParameters) info.details;

                String goalDesc = SequenceViewHelper.describeGoalParameters(param, _mActivity);
                CommonUtils.loadActivityImage(_mActivity, info.img_url, mImage);
                mTvGameParam.setText(goalDesc);
                mTvPresetTitle.setText(info.preset_title);
                mTvTitle.setText(info.preset_description);
                mTvId.setText(GameRegistry.getNameResId(mGame.getId()));

                mTvUsedRock.setText(SequenceViewHelper.buildTitleLabel(_mActivity, String.valueOf(param.getTotalUsedRocks())));
                mTvSpan.setText(param.getSpan(_mActivity));

                ViewHelper.clear(mTvPreviewParam);
                ViewHelper.clear(mTvPlayTitle);
                // Registers these child view ids with BaseQuickAdapter, so taps on them reach the
                // adapter's item-child click listener instead of the whole-row click.
                helper.addOnClickListener(R.id.iv_expand_more, R.id.tv_preview_param, R.id.tv_play_title, R.id.iv_edit, R.id.iv_play);
                // Expanded rows hide the preview text, show the Group of detail views and bind the
                // nested group list, while collapsed rows never build nested adapters. A preset
                // with 3 group steps shows the amount label followed by " 3".
                if(item.unfold) {
                    mIvExpandMore.setImageResource(R.drawable.shrinking);
                    mTvPreviewParam.setVisibility(View.GONE);
                    group.setVisibility(View.VISIBLE);
                    mTvGroup.setText(getString(R.string.amount_group) + " " + param.getGroupStep().size());
                    bindGroupList(SequencePlusPresetOwnFragment.this, mRvGroups, param.getGroupStep());
                }else {
                    mIvExpandMore.setImageResource(R.drawable.expand);
                    mTvPreviewParam.setVisibility(View.VISIBLE);
                    group.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Continues an edit or a start for the preset held on mGame rather than for one passed in.
     * Types 1 and 2 equal the mode values that editPreset and startGame pass to applyParameters,
     * and any other type does nothing.
     */
    @Subscribe
    public void onOrderMatchRoxSaved(OnOrderMatchRoxSaved event) {
        if (event.type == 1) {
            super.editPreset(mGame.getParamPresetInfo());
        } else if (event.type == 2) {
            SequencePlusPreset preset = (SequencePlusPreset) mGame.getParamPresetInfo();
            startGameByPreset(preset);
        }
    }

    /**
     * Subscribes this fragment to the default EventBus after the base registration; without it
     * onOrderMatchRoxSaved is never called. unRegister must be paired with it, since greenrobot
     * EventBus throws if the same subscriber is registered twice.
     */
    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads the preset's parameters into mGame, resets the rox faces of every game group, and
     * stops if lacksEnoughRoxs reports too few roxs for the game's minimum device count. Otherwise
     * applyParameters runs in mode 1 with a CallbackDispatcher, and only a true result opens the
     * base editor here.
     */
    @Override
    public void editPreset(Preset item) {
        SequencePlusPreset preset = (SequencePlusPreset) item;
        final SequencePlusParameters paramDetails = (SequencePlusParameters) preset.details;

        mGame.setSequencePlusParameters(paramDetails, item);
        // Reset groups before edit preset
        for (SequencePlusGameGroup group : mGameGroups) {
            group.resetRoxFaces(group.subRoxsList);
        }

        mGame.getId();

        int minDeviceCount = mGame.getGameRequirements().getMinDeviceCount();

        if (!SequenceLauncher.lacksEnoughRoxs(paramDetails, minDeviceCount, _mActivity)) {
            final List<SequencePlusParametersGroup> groupStep = paramDetails.getGroupStep();
            CallbackDispatcher listener = new CallbackDispatcher(20, this);
            boolean isUpdated = SequenceLauncher.applyParameters(paramDetails, mGameGroups, groupStep, _mActivity, 1, listener);
            if (isUpdated) {
                super.editPreset(item);
            }
        }
    }

    /**
     * Follows the same steps as editPreset but uses mode 2 and a CallbackAdapter listener; a true
     * result from applyParameters launches the game at once through startGameByPreset.
     */
    @Override
    public void startGame(Preset item) {
        SequencePlusPreset preset = (SequencePlusPreset) item;
        final SequencePlusParameters paramsDetails = (SequencePlusParameters) preset.details;

        mGame.setSequencePlusParameters(paramsDetails, item);

        // Reset groups before starting the game
        for (SequencePlusGameGroup group : mGameGroups) {
            group.resetRoxFaces(group.subRoxsList);
        }

        // Get total roxs needed
        mGame.getId();
        int minDeviceCount = mGame.getGameRequirements().getMinDeviceCount();

        if (!SequenceLauncher.lacksEnoughRoxs(paramsDetails, minDeviceCount, _mActivity)) {
            final List<SequencePlusParametersGroup> groupSteps = paramsDetails.getGroupStep();
            CallbackAdapter listener = new CallbackAdapter(20, this);

            boolean isUpdated = SequenceLauncher.applyParameters(paramsDetails, mGameGroups, groupSteps, _mActivity, 2, listener);
            if (isUpdated) {
                startGameByPreset(preset);
            }
        }
    }

    /**
     * Leaves the base hook empty; rows are bound by the convert method of the adapter built in
     * initAdapter.
     */
    @Override
    public void setItemUI(BaseViewHolder helper, Preset item) {
    }

    /**
     * Builds the game model from the preset's parameters and title, then records that model and
     * the preset id on the shared mGame before opening PlaceRoxsActivity. The intent carries no
     * extras, so the data reaches the next screen only through mGame.
     */
    private void startGameByPreset(SequencePlusPreset preset) {
        String title = preset.preset_title;
        int currentGoal;
        SequencePlusParameters param = preset.details;
        currentGoal = param.goal_value;

        SequencePlus model = param.getGameModel(title);

        mGame.setGameModel(model);
        mGame.setPresetId(preset.id, title);
        Intent intent = new Intent(_mActivity, PlaceRoxsActivity.class);
        startActivity(intent);
    }

    /**
     * Returns a fragment with no arguments; its data comes later from initData and the shared
     * mGame.
     */
    public static SequencePlusPresetOwnFragment newInstance() {
        return new SequencePlusPresetOwnFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_sequence_plus_preset_own;
    }

    /**
     * Row layout used by the adapter created in initAdapter.
     */
    @Override
    public int getOwnItemLayout() {
        return R.layout.item_sequence_plus_preset_new;
    }

    // binding views

    private void setRvGroups(RecyclerView view, List<SequencePlusParametersGroup> groups) {
        // Binds one expanded preset's group steps as a vertical list, and each group row binds its
        // own steps through bindStepList.
        SequenceViewHelper.configureRecyclerView(view, true);
        view.setLayoutManager(new LinearLayoutManager(_mActivity));

        view.setAdapter(new BaseQuickAdapter<SequencePlusParametersGroup, BaseViewHolder>(R.layout.item_sequence_plus_group, groups) {
            @Override
            public void convert(BaseViewHolder helper, SequencePlusParametersGroup item) {
                final int groupId = item.getGroupId();
                // Group id 0 gets the plain no-group label; any other id is filled into the group
                // string, so id 2 shows that string with 2 in it.
                helper.setText(R.id.group_id, groupId == 0 ? getString(R.string.no_group) : getString(R.string.group, groupId));
                bindStepList(SequencePlusPresetOwnFragment.this, helper.getView(R.id.rv_steps), item.getSteps());
            }
        });
    }

    /**
     * Lists a group's steps, and each step row binds its own roxs through bindStepRoxList.
     */
    private void setRvStep(RecyclerView view, List<SequencePlusParametersStep> steps) {
        SequenceViewHelper.configureRecyclerView(view, true);
        view.setLayoutManager(new LinearLayoutManager(_mActivity));

        view.setAdapter(new BaseQuickAdapter<SequencePlusParametersStep, BaseViewHolder>(R.layout.item_sequence_plus_step, steps) {
            @Override
            public void convert(BaseViewHolder helper, SequencePlusParametersStep item) {
                // Step numbers come from the adapter position plus one, so the first row reads as
                // step 1. The targeted or non-targeted label follows isCountToResults.
                helper.setText(R.id.tv_step, String.format(getString(R.string.step), helper.getAdapterPosition() + 1) )
                        .setText(R.id.tv_timeout, SequenceViewHelper.formatValueOrDefault(R.string.timeout, _mActivity, item.getTimeout()))
                        .setText(R.id.tv_delay, SequenceViewHelper.formatValueOrDefault(R.string.delay, _mActivity, item.getDelay()))
                        .setText(R.id.tv_roxs_deactivate, SequenceViewHelper.getOnOffText(_mActivity, item.isDeactivateAll()))

                        .setText(R.id.tv_targeted, item.isCountToResults() ? _mActivity.getString(R.string.targeted_step) : _mActivity.getString(R.string.non_targeted_step));
                bindStepRoxList(SequencePlusPresetOwnFragment.this, helper.getView(R.id.rv_step_roxs), item.getStepRoxList());
            }
        });
    }

    /**
     * Lists the roxs of one step, each with a colour badge, its letter and a nested grid of its
     * signals.
     */
    private void setRvStepRox(RecyclerView view, List<SequencePlusParametersStepRox> roxs) {
        SequenceViewHelper.configureRecyclerView(view, true);
        view.setLayoutManager(new LinearLayoutManager(_mActivity));

        view.setAdapter(new BaseQuickAdapter<SequencePlusParametersStepRox, BaseViewHolder>(R.layout.item_sequence_plus_rox, roxs) {
            @Override
            public void convert(BaseViewHolder helper, SequencePlusParametersStepRox item) {
                // Searches the first 52 entries of ImageResolver.letters for the rox's letter. If
                // none matches, position stays 0 and the rox gets the same colour as the first
                // letter.
                int position = 0;
                for (int i = 0; i < 52; i++) {
                    if (ImageResolver.letters[i].equals(item.getLetter())) {
                        position = i;
                        break;
                    }
                }
                // The colour index repeats every 7 letters and stays in 0 to 6; a position of 9
                // gives 9 % 7 = 2, the third colour resource.
                final int color = position % 7;
                helper.setImageResource(R.id.iv_color, ImageResolver.colorResIds[color])
                        .setText(R.id.tv_letter, item.getLetter());
                RecyclerView rvColor = helper.getView(R.id.rv_rox_signals);

                bindStepRoxSignalList(SequencePlusPresetOwnFragment.this, rvColor, item.getColors());
            }
        });
    }

    /**
     * Shows a rox's signal strings in a four-column grid, so 6 signals fill one row and two cells
     * of the next. SignalTagAdapter tints and labels each cell.
     */
    private void setRvStepRoxSignal(RecyclerView view, List<String> colors ) {
        SequenceViewHelper.configureRecyclerView(view, true);
        final GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 4);
        view.setLayoutManager(layoutManager);
        final SignalTagAdapter rvColorAdapter = new SignalTagAdapter(R.layout.item_sequence_plus_rox_signal, colors);

        view.setAdapter(rvColorAdapter);
    }

    /**
     * Reached from outside only through invokeEditPreset. It calls the base editPreset directly
     * with the preset held on mGame, skipping the group reset, rox count check and applyParameters
     * step of the override.
     */
    private void runEditPreset() {
        super.editPreset(mGame.getParamPresetInfo());
    }

    /**
     * Reached through invokeStartGame. It starts from the preset held on mGame without reapplying
     * parameters, and the cast fails if that preset is not a SequencePlusPreset.
     */
    private void runStartGame() {
        SequencePlusPreset preset = (SequencePlusPreset) mGame.getParamPresetInfo();
        startGameByPreset(preset);
    }

    /**
     * Static entry points that forward to the private binders and runners of the given fragment.
     * The nested adapters call them with SequencePlusPresetOwnFragment.this, and fg must not be
     * null.
     */
    public static void bindGroupList(SequencePlusPresetOwnFragment fg, RecyclerView view, List<SequencePlusParametersGroup> groups) {
        fg.setRvGroups(view, groups);
    }

    public static void invokeStartGame(SequencePlusPresetOwnFragment fg) {
        fg.runStartGame();
    }

    public static void invokeEditPreset(SequencePlusPresetOwnFragment fg) {
        fg.runEditPreset();
    }

    public static void bindStepList(SequencePlusPresetOwnFragment fg, RecyclerView rvSteps, List<SequencePlusParametersStep> steps) {
        fg.setRvStep(rvSteps, steps);
    }

    public static void bindStepRoxList(SequencePlusPresetOwnFragment fg, RecyclerView rvStepRoxs, List<SequencePlusParametersStepRox> roxs) {
        fg.setRvStepRox(rvStepRoxs, roxs);
    }

    public static void bindStepRoxSignalList(SequencePlusPresetOwnFragment fg, RecyclerView rvRoxSignals, List<String> colors) {
        fg.setRvStepRoxSignal(rvRoxSignals, colors);
    }
}
