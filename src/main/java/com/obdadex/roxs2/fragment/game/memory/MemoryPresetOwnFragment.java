/*
 * Shows the user's own saved memory-game presets as a list and starts a game from one of them.
 * initAdapter binds each preset (cast to MemoryPreset) to a row with its settings, a grid of
 * colored signals and a detail group that folds open or shut. onGetCustomGameSuccess parses the
 * response JSON and swaps in the rows. startGame turns the chosen preset's parameters into a
 * Memory model, stores it and the preset id on the shared mGame, and opens PlaceRoxsActivity.
 */
package com.obdadex.roxs2.fragment.game.memory;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collection.CollectionUtils;
import app.ui.CommonUtils;
import app.brightness.GameRegistry;
import app.icon.ImageResolver;
import app.json.JsonParser;
import app.signal.SignalParser;
import app.layout2.SequenceViewHelper;
import app.util3.RoxsUtils;
import app.views.ViewHelper;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.memory.Memory;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.memory.MemoryPreset;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.session.RoxComparatorFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.List;

public class MemoryPresetOwnFragment extends BasePresetOwnFragment {

    public MemoryPresetOwnFragment() {
        // Required empty public constructor
    }


    public static MemoryPresetOwnFragment newInstance() {
        return new MemoryPresetOwnFragment();
    }



    @Override
    public int getLayoutResId() {
        return R.layout.common_fragment_data;
    }

    @Override
    public int getOwnItemLayout() {
        return R.layout.memory_rv_own_item;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Each item is cast to MemoryPreset in convert, so the list may only hold MemoryPreset
        // objects; any other Preset subclass would throw ClassCastException here.
        mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {
            @Override
            public void convert(BaseViewHolder helper, Preset item) {
                ImageView imgGame = helper.getView(R.id.imgGame);
                TextView tvTitle = helper.getView(R.id.tvTitle);
                ImageView imgToggle = helper.getView(R.id.imgToggle);
                TextView tvMoreInfo = helper.getView(R.id.tvMoreInfo);
                TextView tvDescription = helper.getView(R.id.tvDescription);

                TextView tvGame = helper.getView(R.id.tvGame);
                TextView tvLevel = helper.getView(R.id.tvStartLevel);
                TextView tvCycles = helper.getView(R.id.tvCycles);
                TextView tvTrials = helper.getView(R.id.tvTrials);
                TextView tvReverseTaps = helper.getView(R.id.tvReverseTaps);
                RecyclerView rvSignals = helper.getView(R.id.rvSignals);
                TextView tvSpan = helper.getView(R.id.tvSpan);

                ImageView imgUpdate = helper.getView(R.id.imgUpdate);
                ImageView imgDelete = helper.getView(R.id.imgDelete);
                TextView tvLoad = helper.getView(R.id.tvLoad);
                Group groupDetails = helper.getView(R.id.groupDetails);

                //data
                MemoryPreset gamePreset = (MemoryPreset) item;
                MemoryParameters gameModel = gamePreset.details;


                //ui
                CommonUtils.loadActivityImage(_mActivity, gamePreset.img_url, imgGame);
                tvTitle.setText(item.preset_title);
                tvDescription.setText(gamePreset.preset_description);
                tvGame.setText(GameRegistry.getNameResId(mGame.getId()));
                tvLevel.setText(String.valueOf(gameModel.level_from));
                tvCycles.setText(String.valueOf(gameModel.cycles));
                String strTrials = gameModel.trials;
                // A parsed count of 0 means no limit and is shown as the infinity string; any
                // other count is shown as its number.
                int trialsCount = CommonUtils.parseSuffixNumber(strTrials);
                String trialsCountStr;
                if (trialsCount==0) {
                    trialsCountStr = _mActivity.getString(R.string.infinity);
                } else {
                    trialsCountStr = String.valueOf(trialsCount);
                }
                String trialsName;
                // Values starting with TrialsLevel are a per-level limit, the rest a total. A
                // TrialsLevel value whose suffix parses to 3 shows "3 / " then the max_level
                // string. Any other value whose suffix parses to 0 shows the infinity string, then
                // " / " and the total string.
                if (strTrials.startsWith("TrialsLevel")) {
                    trialsName = trialsCountStr + " / " + _mActivity.getString(R.string.max_level);
                } else {
                    trialsName = trialsCountStr + " / " + _mActivity.getString(R.string.total);
                }
                tvTrials.setText(trialsName);
                tvReverseTaps.setText(gameModel.reverse_tap? R.string.yes : R.string.no);
                tvSpan.setText(gameModel.getSpan(_mActivity));

                ViewHelper.styleClickableText(tvMoreInfo);
                ViewHelper.styleClickableText(tvLoad);

                // These five child views report taps through the adapter's item-child click
                // listener rather than the row click, so the listener can tell toggle, more info,
                // load, update and delete apart by view id.
                helper.addOnClickListener(R.id.imgToggle, R.id.tvMoreInfo, R.id.tvLoad, R.id.imgUpdate, R.id.imgDelete);


                //color recycler view
                setRvSignals(rvSignals, gameModel.getColors());

                //details
                if (gamePreset.unfold) {
                    // The fold state comes from the preset object and is applied again on every
                    // bind, so a recycled row always matches its item. When unfolded, the close
                    // icon shows, more info hides and the detail group shows.
                    imgToggle.setImageResource(R.drawable.ic_close_black_24dp);
                    tvMoreInfo.setVisibility(View.GONE);
                    groupDetails.setVisibility(View.VISIBLE);
                } else {
                    imgToggle.setImageResource(R.drawable.ic_more_horiz_black_24dp);
                    tvMoreInfo.setVisibility(View.VISIBLE);
                    groupDetails.setVisibility(View.GONE);
                }
            }
        };
    }



    @Override
    public void onGetCustomGameSuccess(String data) {
        // Rows are shown in reverse of the parsed order, so the last preset in the response
        // appears first. An empty result clears the rows.
        List<MemoryPreset> sessionPresetList = (List<MemoryPreset>) JsonParser.parse(MemoryPreset.class, data).data;
        if (!CollectionUtils.isEmpty(sessionPresetList)) {
            Collections.reverse(sessionPresetList);
            replaceData(sessionPresetList);
        } else {
            replaceData(Collections.emptyList());
        }
    }


    //Rv signal

    private void setRvSignals(RecyclerView rv, List<String> signalList) {
        List<String> modelSignals = RoxsUtils.modelNames;
        // Collections.sort reorders the list passed in, so this list stays in
        // RoxComparatorFactory(3) order after each bind.
        Collections.sort(signalList, new RoxComparatorFactory(3));
        SequenceViewHelper.configureRecyclerView(rv, true);
        // Six signals per grid row; a new adapter is built each time the row is bound.
        rv.setLayoutManager(new GridLayoutManager(_mActivity, 6));
        rv.setAdapter(new SignalAdapter(R.layout.memory_roxs_item, signalList));
    }


    /**
     * Binds one signal string to a tinted shape plus an optional icon or text label.
     */
    public static final class SignalAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public SignalAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, String item) {
            ImageView imgRox = helper.getView(R.id.imgRox);
            ImageView imgIcon = helper.getView(R.id.imgIcon);
            TextView tvRox = helper.getView(R.id.tvRox);

            String signal = item;
            String m = SignalParser.getColorCode(signal);

            // The mapped code is used as a hex color once "#" is added in front; a value that is
            // not six or eight hex digits makes Color.parseColor throw IllegalArgumentException.
            String model = RoxsUtils.mapModelCode(m);
            String icon = SignalParser.getDisplayText(signal);
            imgRox.setImageTintList(ColorStateList.valueOf(Color.parseColor("#" + model)));

            // Exactly one of three cases applies. Empty display text hides both label views,
            // leaving only the tinted shape. Text with a matching icon resource shows that icon.
            // Any other text is shown as plain text.
            if (TextUtils.isEmpty(icon)) {
                tvRox.setVisibility(View.GONE);
                imgIcon.setVisibility(View.GONE);
            } else if (ImageResolver.hasIcon(icon)){
                tvRox.setVisibility(View.GONE);
                imgIcon.setVisibility(View.VISIBLE);
                imgIcon.setImageResource(ImageResolver.getIconRes(icon));
            } else {
                tvRox.setVisibility(View.VISIBLE);
                imgIcon.setVisibility(View.GONE);
                tvRox.setText(icon);
            }
        }
    }


    @Override
    public void setItemUI(BaseViewHolder helper, Preset item) {

    }

    @Override
    public void startGame(Preset item) {
        MemoryPreset presetAct = (MemoryPreset) item;
        MemoryParameters details = presetAct.details;

        String presetName = presetAct.preset_title;
        // The preset title goes into the built Memory model and is stored again with the preset
        // id. Both reach mGame before the activity starts, so the game state is already in place
        // at launch.
        Memory gameModel = details.getGameModel(presetName);
        mGame.setGameModel(gameModel);
        mGame.setPresetId(presetAct.id, presetName);

        Intent intent = new Intent(_mActivity, PlaceRoxsActivity.class);
        startActivity(intent);
    }


}
