/*
 * Lists the user's own body-control presets as expandable cards and starts a game from one.
 * initAdapter builds the card adapter: its convert casts each Preset to BodyControlPreset, fills
 * the goal, title, description, game name and span text, and builds a nested grid of colour cells
 * through setRvSignals. onGetCustomGameSuccess parses the server response into rows and passes
 * them to replaceData. startGame copies the chosen preset's settings into the shared mGame before
 * it opens the placement activity, so that activity finds the preset through mGame.
 */
package com.obdadex.roxs2.fragment.game.bodycontrol;

import com.blankj.utilcode.util.Utils;
import app.signal.SignalParser;

import app.task2.StringBuilderHelper;

import app.brightness.GameRegistry;

import app.icon.ImageResolver;

import app.color.ColorResolver;

import logging.CodeLogger;

import app.views.ViewHelper;

import app.json.JsonParser;

import app.collection.CollectionUtils;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlPlaceRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.bodycontrol.BodyControl;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlPreset;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.session.RoxComparatorFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.layout2.SequenceViewHelper;
import app.ui.CommonUtils;
import app.util2.AppUtils;
import app.util3.RoxsUtils;
import app.util3.SpanTextBuilder;
import app.util3.TimeFormats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BodyControlPresetOwnFragment extends BasePresetOwnFragment {

    public static BodyControlPresetOwnFragment newInstance() {
        return new BodyControlPresetOwnFragment();
    }


    @Override
    public void initAdapter() {
        // The base setup runs before mAdapter is assigned, so this card adapter is the value left
        // in the field afterwards.
        super.initAdapter();

        mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {
            @Override
            protected void convert(BaseViewHolder helper, Preset item) {
                ImageView ivImg = helper.getView(R.id.iv_img);
                TextView tvTitle = helper.getView(R.id.tv_title);
                TextView tvGoal = helper.getView(R.id.tv_goal);
                ImageView ivUnfold = helper.getView(R.id.iv_unfold);
                TextView tvCreate = helper.getView(R.id.tv_create);
                TextView tvDescription = helper.getView(R.id.tv_description);
                TextView tvGame = helper.getView(R.id.tv_game);
                TextView tvSpan = helper.getView(R.id.tv_span);
                ImageView ivRocket = helper.getView(R.id.iv_rocket);
                ImageView ivPlay = helper.getView(R.id.iv_play);
                TextView tvDelete = helper.getView(R.id.tv_delete);
                Group groundDetail = helper.getView(R.id.ground_detail);


                // Every row is cast to BodyControlPreset, so the list must hold only that subtype
                // or convert throws ClassCastException.
                BodyControlPreset m = (BodyControlPreset) item;
                BodyControlParameters p = m.details;

                // 目标
                String goalType = p.goal_type;
                String goal;
                // The goal text depends on goal_type: "taps" and "drops" append the matching unit
                // to goal_value. Any other type, null included, is treated as a duration: it is
                // formatted as minutes and seconds and followed by the time label.
                if ("taps".equals(goalType)) {
                    goal = StringBuilderHelper.appendUnit(p.goal_value, " ", getString(R.string.taps));
                } else if ("drops".equals(goalType)) {
                    goal = StringBuilderHelper.appendUnit(p.goal_value, " ", getString(R.string.drops));
                } else {
                    goal = CodeLogger.join(TimeFormats.formatMinutesSeconds(p.goal_value), " ", getString(R.string.time));
                }

                CommonUtils.loadActivityImage(_mActivity, m.img_url, ivImg);
                tvTitle.setText(item.preset_title);
                // The label and the value are appended first, and bold and the sixth_color
                // foreground are set afterwards, before create() builds the spanned result.
                SpanTextBuilder stb = new SpanTextBuilder();
                stb.append(getString(R.string.goal) + " ");
                stb.append(goal);
                stb.bold = true;
                stb.foregroundColor = ColorResolver.getColor(_mActivity, R.color.sixth_color);
                stb.create();
                tvGoal.setText(stb.result);
                tvDescription.setText(m.preset_description);
                // The game label comes from the shared mGame id, not from the preset.
                tvGame.setText(GameRegistry.getNameResId(mGame.getId()));
                tvSpan.setText(p.getSpan(_mActivity));
                ViewHelper.applyStyle(tvCreate);
                ViewHelper.applyStyle(tvDelete);

                // Registers these five views so that taps on them reach the adapter's child-click
                // callback instead of the row click.
                helper.addOnClickListener(R.id.iv_unfold, R.id.tv_create, R.id.tv_delete, R.id.iv_rocket, R.id.iv_play);


                RecyclerView rvSignals = helper.getView(R.id.rv_signals);

                List<String> colors = p.colors;
                List<String> modelNames = RoxsUtils.modelNames;
                ArrayList<String> models = new ArrayList<>();
                // The colour codes are upper-cased into a new list, so the sort in setRvSignals
                // reorders that copy and not p.colors. p.colors must not be null.
                for (String model : colors) {
                    models.add(model.toUpperCase());
                }
                setRvSignals(rvSignals, models);


                // 设置收缩按钮图标
                if (item.unfold) {
                    ivUnfold.setImageResource(R.drawable.general_bg_arrows_up);
                    tvCreate.setVisibility(View.GONE);
                    groundDetail.setVisibility(View.VISIBLE);
                } else {
                    ivUnfold.setImageResource(R.drawable.general_bg_arrows_down);
                    tvCreate.setVisibility(View.VISIBLE);
                    groundDetail.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Sorts the codes in place with RoxComparatorFactory(3), then shows them as a grid of square
     * cells, each tinted with its colour and labelled by an icon or by text.
     */
    private void setRvSignals(RecyclerView recyclerView, List<String> colors) {
        List<String> modelNames = RoxsUtils.modelNames;
        Collections.sort(colors, new RoxComparatorFactory(3));

        SequenceViewHelper.configureRecyclerView(recyclerView, true);

        int count = 15;
        // The column count is the code count clamped to 1..15. Four codes give 4 columns, and
        // twenty give 15 columns over two rows. An empty list still gets 1 column, because
        // GridLayoutManager rejects a span count below 1.
        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, Math.max(1, Math.min(count, colors.size()))));

        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_activity_place_roxes, colors) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                ConstraintLayout root = (ConstraintLayout) helper.itemView;
                // 每行最多 15 个，按屏幕宽度平分单元格大小
                WindowManager windowManager = (WindowManager) Utils.getApp().getSystemService("window");
                // The width is read from the display's real size through the application context,
                // so it does not depend on this fragment's views having been measured.
                int screenWidth;
                if (windowManager == null) {
                    screenWidth = -1;
                } else {
                    Point point = new Point();
                    windowManager.getDefaultDisplay().getRealSize(point);
                    screenWidth = point.x;
                }
                // The cell size is always divided by 15, not by the column count, so a short list
                // keeps the cell size of a full row. For example, on a 1080 px screen where 35 dp
                // converts to 105 px, each cell is (1080 - 105) / 15 = 65 px square.
                int itemSize = (screenWidth - AppUtils.dpToPx(_mActivity, 35.0F)) / count;
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                root.setLayoutParams(layoutParams);

                ImageView ivColor = helper.getView(R.id.iv_color);
                ImageView ivImg = helper.getView(R.id.iv_sign_img);
                TextView tvName = helper.getView(R.id.tv_name);
                // The hex colour comes from SignalParser and RoxsUtils and is parsed as "#" plus
                // that string. Color.parseColor throws IllegalArgumentException if the result is
                // not a valid colour.
                String s = RoxsUtils.mapModelCode(SignalParser.getColorCode(item));
                String n = SignalParser.getDisplayText(item);
                ivColor.setImageTintList(ColorStateList.valueOf(Color.parseColor("#" + s)));
                // The label has three cases. No text hides both views; text with a known icon
                // shows only the icon; any other text shows only the name. Every branch sets both
                // visibilities because cells are recycled.
                if (TextUtils.isEmpty(n)) {
                    tvName.setVisibility(View.GONE);
                    ivImg.setVisibility(View.GONE);
                } else if (ImageResolver.hasIcon(n)) {
                    tvName.setVisibility(View.GONE);
                    ivImg.setVisibility(View.VISIBLE);
                    ivImg.setImageResource(ImageResolver.getIconRes(n));
                } else {
                    tvName.setVisibility(View.VISIBLE);
                    ivImg.setVisibility(View.GONE);
                    tvName.setText(n);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getOwnItemLayout() {
        return R.layout.item_fragment_custom_bodycontrol;
    }

    /**
     * Left empty because all row binding happens in the adapter's convert above.
     */
    @Override
    public void setItemUI(BaseViewHolder helper, Preset item) {
    }

    @Override
    public void startGame(Preset item) {
        BodyControlPreset m = (BodyControlPreset) item;
        String title = m.preset_title;
        BodyControlParameters p = m.details;
        // Builds a BodyControl model from the stored parameters and the preset title. That model
        // and the preset id are stored on mGame before the placement activity starts, so the
        // activity already finds them there when it opens.
        BodyControl game = p.getGameModel(title);
        mGame.setGameModel(game);
        mGame.setPresetId(m.id, title);
        Intent intent = new Intent(_mActivity, BodyControlPlaceRoxsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onGetCustomGameSuccess(String response) {
        // The parsed data field is cast, unchecked, to a list of BodyControlPreset.
        List<BodyControlPreset> data =
                (List<BodyControlPreset>) JsonParser.parse(BodyControlPreset.class, response).data;

        if (!CollectionUtils.isEmpty(data)) {
            // The data is reversed in place, so rows appear in the opposite order to the response.
            // An empty result clears the rows.
            Collections.reverse(data);
            replaceData(data);
        } else {
            replaceData(Collections.emptyList());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_custom;
    }
}
