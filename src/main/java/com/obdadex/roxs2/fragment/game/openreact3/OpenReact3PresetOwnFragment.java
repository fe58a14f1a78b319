/*
 * Shows the user's own saved presets for one game mode as an expandable list and starts a game
 * from a chosen preset. onGetCustomGameSuccess parses the JSON response, reverses the list and
 * passes it to replaceData. The row binder built in initAdapter fills each row from the preset's
 * details and builds a nested grid of color signals through setRvSignals. Each row's expanded or
 * collapsed look follows the preset's unfold flag. startGame writes the preset's model and id into
 * the shared mGame before opening PlaceRoxsActivity.
 */
package com.obdadex.roxs2.fragment.game.openreact3;

import app.signal.SignalParser;

import app.brightness.GameRegistry;

import app.icon.ImageResolver;

import android.content.Context;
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

import app.util3.AppConstants;
import app.util3.RoxsUtils;
import app.util3.SpanTextBuilder;
import app.util.AppHelper;
import app.util2.AppUtils;
import app.ui.CommonUtils;
import app.layout2.SequenceViewHelper;
import app.color.ColorResolver;
import app.views.ViewHelper;
import app.json.JsonParser;
import app.collection.CollectionUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.model.openreact3.OpenReact3;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Preset;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.session.RoxComparatorFactory;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OpenReact3PresetOwnFragment
        extends BasePresetOwnFragment {

    public static OpenReact3PresetOwnFragment newInstance() {
        return new OpenReact3PresetOwnFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_openreact3_preset_custom;
    }

    @Override
    public void initAdapter() {
        // The base setup runs first, and mAdapter is then replaced with a binder specific to these
        // presets, so the base setup must not depend on keeping its own adapter.
        super.initAdapter();
        mAdapter = new BaseQuickAdapter<Preset, BaseViewHolder>(getOwnItemLayout()) {
            @Override
            public void convert(BaseViewHolder helper, Preset item) {
                ImageView ivGameIcon = helper.getView(R.id.iv_game_icon);
                TextView tvName = helper.getView(R.id.tv_name);
                TextView tvCurrentStatus = helper.getView(R.id.tv_current_status);
                ImageView ivExpand = helper.getView(R.id.iv_expand);
                TextView tvSharedAndComments = helper.getView(R.id.tv_shared_comments);
                TextView tvIntroduction = helper.getView(R.id.tv_introduction);
                TextView tvGameMode = helper.getView(R.id.tv_game_mode);
                TextView tvGoals = helper.getView(R.id.tv_goal);
                ImageView ivExploit = helper.getView(R.id.iv_exploit);
                ImageView ivStart = helper.getView(R.id.iv_start);
                TextView tvAuthor = helper.getView(R.id.tv_author);
                Group mGroupInfo = helper.getView(R.id.group_info);

                // Every item must be an OpenReact3Preset; any other Preset subtype makes this cast
                // throw ClassCastException.
                OpenReact3Preset c = (OpenReact3Preset) item;
                OpenReact3Parameters parameters = c.details;

                // The formatted goal text is shown twice: after the localized goals label in the
                // status line, and again as the span in tvGoals.
                String params = AppHelper.formatParametersGoal(parameters, _mActivity);

                CommonUtils.loadActivityImage(_mActivity, c.img_url, ivGameIcon);

                // 标题
                tvName.setText(item.preset_title);

                // The label and goal text are appended first, then bold and the blue color are
                // set, and only after build() is result read.
                SpanTextBuilder sp = new SpanTextBuilder();
                sp.append(getString(R.string.goals) + " ");
                sp.append(params);
                sp.bold = true;
                sp.color = ColorResolver.resolveColor(_mActivity, R.color.blue_0283f5);
                sp.build();
                tvCurrentStatus.setText(sp.result);

                // 描述
                tvIntroduction.setText(c.preset_description);

                // The mode name comes from the shared mGame, not from the preset, so every row
                // shows the same game name.
                tvGameMode.setText(GameRegistry.getGameName(mGame.getId()));

                tvGoals.setText(parameters.getSpan(_mActivity));

                ViewHelper.resetView(tvSharedAndComments);

                ViewHelper.resetView(tvAuthor);

                // The five child views are registered for clicks again on every bind, because the
                // recycled row view is rebound for each item.
                helper.addOnClickListener(R.id.iv_expand, R.id.tv_shared_comments,
                        R.id.tv_author, R.id.iv_exploit, R.id.iv_start
                );

                // The codes are copied and upper-cased into a new list, so the in-place sort in
                // setRvSignals never reorders parameters.colors; for example ["ab12","Cd"] becomes
                // ["AB12","CD"]. A null colors list throws NullPointerException in this loop.
                RecyclerView rvSignals = helper.getView(R.id.rv_signals);
                List<String> colors = parameters.colors;
                List<String> modelNames = RoxsUtils.modelOrder;
                ArrayList<String> sortedColors = new ArrayList<>();
                for (String code : colors) {
                    sortedColors.add(code.toUpperCase());
                }
                setRvSignals(rvSignals, sortedColors);

                // An expanded row shows the up arrow and the info group and hides the
                // shared/comments text. A collapsed row shows the reverse.
                if (item.unfold) {
                    ivExpand.setImageResource(R.drawable.ic_up);
                    tvSharedAndComments.setVisibility(View.GONE);
                    mGroupInfo.setVisibility(View.VISIBLE);
                } else {
                    ivExpand.setImageResource(R.drawable.ic_down);
                    tvSharedAndComments.setVisibility(View.VISIBLE);
                    mGroupInfo.setVisibility(View.GONE);
                }
            }
        };
    }


    @Override
    public int getOwnItemLayout() {
        // Every view id that convert looks up must exist in this row layout, or getView returns
        // views that the binder then dereferences.
        return R.layout.item_openreact1_preset;
    }

    /**
     * Left empty; all row binding is done in the adapter's convert.
     */
    @Override
    public void setItemUI(BaseViewHolder helper, Preset c) {
    }

    @Override
    public void onGetCustomGameSuccess(String data) {
        // On a null or empty list the adapter is emptied.
        List presets = JsonParser.fromJson(OpenReact3Preset.class, data).data;
        if (!CollectionUtils.isEmpty(presets)) {
            // The list is reversed in place, so parsed order [A,B,C] is shown as C, B, A.
            Collections.reverse(presets); // 倒序
            replaceData(presets);
        } else {
            replaceData(Collections.emptyList());
        }
    }



    @Override
    public void startGame(Preset item) {
        OpenReact3Preset p = (OpenReact3Preset) item;
        String presetTitle = p.preset_title;
        OpenReact3 model = p.details.getGameModel(presetTitle);
        mGame.setGameModel(model);
        mGame.setPresetId(p.id, presetTitle);
        startActivity(new Intent(_mActivity, PlaceRoxsActivity.class));
    }

    /**
     * The codes are sorted in place with RoxComparatorFactory(3). The column count is clamped to
     * 1..15: 0 codes give 1 column, 7 give 7, and 20 give 15 columns over two rows.
     */
    private void setRvSignals(RecyclerView recyclerView, List<String> codes) {
        List<String> modelOrder = RoxsUtils.modelOrder;
        Collections.sort(codes, new RoxComparatorFactory(3));
        SequenceViewHelper.configureRecyclerView(recyclerView, true);

        recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, Math.max(1, Math.min(15, codes.size()))));

        recyclerView.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_game_signal, codes) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                ConstraintLayout clContainer = (ConstraintLayout) helper.itemView;

                // The real display size is read on every cell bind. If the WindowManager is
                // unavailable the width stays -1, which makes the computed cell width negative.
                int screenWidth = -1;
                WindowManager windowManager = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    Point point = new Point();
                    windowManager.getDefaultDisplay().getRealSize(point);
                    screenWidth = point.x;
                }
                // 手动计算宽高
                int width = (screenWidth - AppUtils.dpToPx(_mActivity, 35.0F)) / 15; // 假设屏幕宽度最多 15 个
                ViewGroup.LayoutParams layoutParams = clContainer.getLayoutParams();
                layoutParams.width = width;
                // Cells are kept square so the signal grid keeps a fixed aspect regardless of
                // content.
                layoutParams.height = width; // 高度等于宽度
                clContainer.setLayoutParams(layoutParams);

                ImageView ivSymbol = helper.getView(R.id.iv_symbol);
                ImageView ivRox = helper.getView(R.id.iv_rox);
                TextView tvSymbol = helper.getView(R.id.tv_symbol);
                // Each item is split into a color part and a display text. The color passes
                // through mapModelCode and is parsed as "#"+code, so a code that isn't valid hex
                // makes parseColor throw IllegalArgumentException.
                String colorHex = SignalParser.getColorCode(item);
                String action = SignalParser.getDisplayText(item);
                String code = RoxsUtils.mapModelCode(colorHex);

                ivSymbol.setImageTintList(ColorStateList.valueOf(Color.parseColor("#" + code)));
                // For either mode value, an empty action hides both the text and the icon. An
                // action with a known icon shows ivRox with that resource, and any other action is
                // shown as text in tvSymbol.
                if (AppConstants.mode == 0) {
                    if (TextUtils.isEmpty(action)) {
                        tvSymbol.setVisibility(View.GONE);
                        ivRox.setVisibility(View.GONE);
                    } else {
                        if (ImageResolver.hasIcon(action)) {
                            tvSymbol.setVisibility(View.GONE);
                            ivRox.setVisibility(View.VISIBLE);
                            ivRox.setImageResource(ImageResolver.getIconRes(action));
                        } else {
                            tvSymbol.setVisibility(View.VISIBLE);
                            ivRox.setVisibility(View.GONE);
                            tvSymbol.setText(action);
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(action)) {
                        tvSymbol.setVisibility(View.GONE);
                        ivRox.setVisibility(View.GONE);
                    } else {
                        if (ImageResolver.hasIcon(action)) {
                            tvSymbol.setVisibility(View.GONE);
                            ivRox.setVisibility(View.VISIBLE);
                            ivRox.setImageResource(ImageResolver.getIconRes(action));
                        } else {
                            tvSymbol.setVisibility(View.VISIBLE);
                            ivRox.setVisibility(View.GONE);
                            tvSymbol.setText(action);
                        }
                    }
                }
            }
        });
    }
}
