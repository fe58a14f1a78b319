/*
 * Lists the user's own competition presets as cards that expand and collapse, and checks a
 * preset's group players before it can be started or edited. initData caches the current game's
 * groups. onGetCustomGameSuccess parses the server response into CompetitionPreset rows, and the
 * card adapter built in initAdapter binds them. When a row's unfold flag is set, the card fills a
 * nested group list, and each group row holds a two-column grid of players drawn by
 * PresetPlayerAdapter. startGame and editPreset both run CompetitionValidator.validateGroupPlayers
 * against the cached groups first. startGame then stores a Competition model built from the preset
 * on mGame and opens the player identification screen.
 */
package com.obdadex.roxs2.fragment.game.competition;

import app.brightness.GameRegistry;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.competition.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.competition.CompetitionIdentifyPlayersActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.competition.Competition;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroup;
import com.obdadex.roxs2.model.competition.CompetitionParametersGroupPlayer;
import com.obdadex.roxs2.model.competition.CompetitionPreset;
import com.obdadex.roxs2.model.preset.Preset;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util3.TimeFormats;

import app.ui.CommonUtils;

import app.layout2.SequenceViewHelper;

import app.json.JsonParser;

import app.collection.CollectionUtils;

import app.views.ViewHelper;

public class CompetitionPresetOwnFragment extends BasePresetOwnFragment {
    /**
     * Filled in initData and passed to the validator in startGame and editPreset, so initData must
     * run before either of those.
     */
    private ArrayList<CompetitionGameGroup> mGameGroups;

    public static CompetitionPresetOwnFragment newInstance() {
        return new CompetitionPresetOwnFragment();
    }

    @Override
    public void initData() {
        super.initData();
        // The cast is to ArrayList, so a list of any other concrete type from getGameGroups throws
        // ClassCastException here.
        mGameGroups = (ArrayList<CompetitionGameGroup>) App.instance.game.getGameGroups();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_competition_preset_training;
    }

    @Override
    public int getOwnItemLayout() {
        return R.layout.item_competition_preset;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Replaces whatever adapter super.initAdapter set up. This convert does all the row
        // binding, which is why setItemUI below is left empty.
        mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {
            @Override
            protected void convert(BaseViewHolder helper, Preset item) {
                ImageView imgPreset = helper.getView(R.id.img_preset);
                TextView tvPresetTitle = helper.getView(R.id.tv_title);
                TextView tvPresetGoal = helper.getView(R.id.tv_preset_goal);
                ImageView itemIcon = helper.getView(R.id.img_last);
                TextView tvPresetDetail = helper.getView(R.id.tv_preset_detail);
                TextView tvPresetDescription = helper.getView(R.id.tv_preset_description);
                TextView tvGameName = helper.getView(R.id.tv_game_name);
                TextView tvRoxNumber = helper.getView(R.id.tv_rox_number);
                TextView tvGroupCount = helper.getView(R.id.tv_group_count);
                RecyclerView rvGroup = helper.getView(R.id.rv_groups);
                TextView tvSpan = helper.getView(R.id.tv_span);
                ImageView imgEdit = helper.getView(R.id.img_edit);
                ImageView imgStart = helper.getView(R.id.img_start);
                TextView tvEdit = helper.getView(R.id.tv_edit);
                Group groupGroup = helper.getView(R.id.group_group);

                // Every row is assumed to be a CompetitionPreset, and any other Preset subtype
                // fails this cast.
                CompetitionPreset preset = (CompetitionPreset) item;
                CompetitionParameters competitionParameters = preset.details;

                // A goal_type of "cycles" treats goal_value as a tap count, so 30 shows as "30"
                // plus the taps label. Any other goal_type treats goal_value as a time, which
                // formatMinutesSeconds formats before the minutes label is appended.
                String goal = "cycles".equals(competitionParameters.goal_type) ? competitionParameters.goal_value + " " + getString(R.string.taps) : TimeFormats.formatMinutesSeconds(competitionParameters.goal_value) + " " + getString(R.string.min);

                CommonUtils.loadImage(_mActivity, preset.img_url, imgPreset);
                tvPresetTitle.setText(item.preset_title);
                tvPresetGoal.setText(goal);
                tvPresetDescription.setText(preset.preset_description);
                tvGameName.setText(GameRegistry.getNameResId(mGame.getId()));
                tvRoxNumber.setText(SequenceViewHelper.buildTitleLabel(_mActivity, String.valueOf(competitionParameters.getRoxNum())));
                tvSpan.setText(competitionParameters.getSpan(_mActivity));

                ViewHelper.clearView(tvPresetDetail);
                ViewHelper.clearView(tvEdit);
                // Clicks on these child views go to the adapter's item-child click listener, which
                // is not set in this method.
                helper.addOnClickListener(R.id.img_last, R.id.tv_preset_detail, R.id.tv_edit, R.id.img_edit, R.id.img_start);

                // Only an unfolded row builds the group section: the arrow points up, the detail
                // link is hidden, and the group count and nested list are filled. A folded row
                // hides the whole group section and leaves the nested list unbound.
                if (item.unfold) {
                    itemIcon.setImageResource(R.drawable.ic_arrow_up);
                    tvPresetDetail.setVisibility(View.GONE);
                    groupGroup.setVisibility(View.VISIBLE);
                    // For example, three entries in group_player show the amount-of-groups label
                    // followed by " 3".
                    tvGroupCount.setText(getString(R.string.amount_group)+" "+competitionParameters.group_player.size());
                    setRvGroups(rvGroup, competitionParameters.group_player);
                } else {
                    itemIcon.setImageResource(R.drawable.ic_arrow_down);
                    tvPresetDetail.setVisibility(View.VISIBLE);
                    groupGroup.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void setItemUI(BaseViewHolder helper, Preset item) {
    }

    @Override
    public void onGetCustomGameSuccess(String response) {
        // The unchecked cast requires the response's data to be a list of CompetitionPreset. Rows
        // appear in reverse of the response order. A null or empty list clears the
        // rows.
        List<CompetitionPreset> presets = (List<CompetitionPreset>) JsonParser.parseObject(CompetitionPreset.class, response).data;
        if (!CollectionUtils.isNullOrEmpty(presets)) {
            Collections.reverse(presets);
            replaceData(presets);
        } else {
            replaceData(Collections.emptyList());
        }
    }

    @Override
    public void startGame(Preset item) {
        CompetitionPreset preset = (CompetitionPreset) item;
        // The third argument is false. When the check fails, nothing is stored on mGame and no
        // screen is opened.
        if (!CompetitionValidator.validateGroupPlayers(mGameGroups, preset.details.group_player, false)) {
            return;
        }
        String title = preset.preset_title;
        // The preset title goes into the Competition model and, together with the preset id, onto
        // mGame.
        Competition competition = preset.details.getGameModel(title);
        mGame.setGameModel(competition);
        mGame.setPresetId(preset.id, title);

        // This is reached only after the model and preset id are stored on mGame, so both are in
        // place when the next screen starts.
        CompetitionIdentifyPlayersActivity.start(_mActivity, "start_drill");
    }

    @Override
    public void editPreset(Preset item) {
        CompetitionPreset preset = (CompetitionPreset) item;
        if (!CompetitionValidator.validateGroupPlayers(mGameGroups, preset.details.group_player, false)) {
            return;
        }
        super.editPreset(item);
    }

    /**
     * Each group row is titled from its adapter position plus one, so the first row reads as group
     * 1. Its players go into a two-column grid. A new layout manager and a new PresetPlayerAdapter
     * are created every time a group row is bound.
     */
    private void setRvGroups(RecyclerView rv, List<CompetitionParametersGroup> data) {
        SequenceViewHelper.configureRecyclerView(rv, true);
        rv.setLayoutManager(new LinearLayoutManager(_mActivity));
        rv.setAdapter(new BaseQuickAdapter<CompetitionParametersGroup, BaseViewHolder>(R.layout.item_competition_preset_group, data) {
            @Override
            protected void convert(BaseViewHolder helper, CompetitionParametersGroup item) {

                helper.setText(R.id.tv_group_title, String.format(getString(R.string.group_n), helper.getAdapterPosition() + 1));
                RecyclerView rvPlayer = helper.getView(R.id.rv_player);
                SequenceViewHelper.configureRecyclerView(rvPlayer, true);
                rvPlayer.setLayoutManager(new GridLayoutManager(_mActivity, 2));
                List<CompetitionParametersGroupPlayer> playerList = item.players;
                BaseQuickAdapter adapter = new PresetPlayerAdapter(CompetitionPresetOwnFragment.this, playerList);
                rvPlayer.setAdapter(adapter);
            }
        });
    }
}
