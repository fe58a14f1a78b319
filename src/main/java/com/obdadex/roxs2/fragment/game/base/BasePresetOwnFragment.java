/*
 * Base for fragments that list the current game's saved presets, with pull-to-refresh, folding,
 * editing, deleting and starting. The constructor captures the app-wide Game. initView finds the
 * views and wires the subclass-built adapter and an empty view. doAction and swipe refresh both
 * run getPresets, whose cached and network responses are each passed to the subclass's
 * onGetCustomGameSuccess. Row child clicks are routed by view id. Deleting asks for confirmation,
 * sends a DELETE request, removes the matching row and posts a PresetChange event. Editing hands
 * the preset back to the calling activity as a result and finishes it.
 */
package com.obdadex.roxs2.fragment.game.base;

import org.greenrobot.eventbus.EventBus;
import app.helpers.CommonHelpers;

import app.views.ViewHelper;

import widget.LedImageView;

import app.callback.RequestCallback;

import app.api.ApiUrls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseFragment;
import com.obdadex.roxs2.model.event.PresetChange;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.util3.SpanTextBuilder;
import com.lzy.okgo.model.Response;
import app.collection.CollectionUtils;

public abstract class BasePresetOwnFragment extends BaseFragment {
    /**
     * map whose key is led color, value is led image resource id
     */
    private final Map<String, Integer> mLedColorImageMap = new HashMap<>();
    /**
     * This is the shared App.instance.game object, so setPreset, setPresetId and similar calls
     * here change state that is visible wherever that instance is read.
     */
    protected final Game mGame;
    private SwipeRefreshLayout mSwipeLayout; // swipe refresh layout
    protected RecyclerView mRvPresets;
    /**
     * Subclasses must assign this in initAdapter. It is read by initRecyclerView, setListener, the
     * click router, replaceData and the delete callback.
     */
    protected BaseQuickAdapter<Preset, BaseViewHolder> mAdapter;

    public BasePresetOwnFragment() {
        mGame = App.instance.game;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        mRvPresets = view.findViewById(R.id.rv_presets);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mRvPresets.setAdapter(mAdapter);
        mRvPresets.setLayoutManager(linearLayoutManager);

        /**
         * Create the empty view for mRvPresets
         */
        View emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.view_preset_own_empty, null);
        // The empty view is inflated once here and shown by the adapter whenever its data list is
        // empty.
        TextView tvEmptyTitle = emptyView.findViewById(R.id.tv_title);
        TextView tvEmptyHint = emptyView.findViewById(R.id.tv_hint);

        // The title is built as the prompt text, then "(", then ")." appended after spanType,
        // imageResId and imageAlign are set; each part ends with applySpan.
        SpanTextBuilder spantextb = new SpanTextBuilder();
        spantextb.append(getString(R.string.you_have_not_presets_yet));
        spantextb.append("(");
        spantextb.applySpan();
        spantextb.spanType = 1;
        spantextb.imageResId = R.drawable.ico_photo;
        spantextb.imageAlign = 0;
        spantextb.append(").");
        spantextb.applySpan();
        tvEmptyTitle.setText(spantextb.result);
        ViewHelper.applyLinkStyle(tvEmptyHint);
        // The hint acts as a back link that finishes the hosting activity.
        tvEmptyHint.setOnClickListener(this::onBackClick);

        // For example, after onGetCustomGameSuccess replaces the list with an empty one, this view
        // is shown instead of rows.
        mAdapter.setEmptyView(emptyView);
    }

    @Override
    public void doAction() {
        super.doAction();
        // First load of the list, run when the fragment performs its action.
        getPresets();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void setListener() {
        super.setListener();
        // Pull-to-refresh sends the same request; the spinner is cleared in onRequestFinished.
        mSwipeLayout.setOnRefreshListener(this::getPresets);
        mAdapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    /**
     * requesting all the presets
     */
    private void getPresets() {
        // FIRST_CACHE_THEN_REQUEST delivers a cached body first and then the network body, so
        // onGetCustomGameSuccess can run twice per call, each time replacing the whole list. The
        // game_id parameter limits the results to the current game.
        GetRequest<String> request = new GetRequest<String>(ApiUrls.PRESET_URL)
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("game_id", mGame.getId());
        request.execute(new RequestCallback() {

            @Override
            public void onResponse(Response<String> response) {
                onGetCustomGameSuccess(response.body);
            }

            @Override
            public void onCachedResponse(Response<String> response) {
                onGetCustomGameSuccess(response.body);
            }

            @Override
            public void onRequestFinished() {
                // Stops the pull-to-refresh spinner once the request finishes.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Subclasses parse the preset JSON here and show the result through replaceData.
     */
    public abstract void onGetCustomGameSuccess(String json);

    @Override
    public abstract int getLayoutResId();

    /**
     * set information on each item
     *
     * @param helper the base view holder
     * @param item   the preset item
     */
    public abstract void setItemUI(BaseViewHolder helper, Preset item);

    /**
     * set ROX art visually
     *
     * @param layROX the linear layout to hold ROX view
     * @param list   the list of ROX's color
     */
    public void addROXsView(LinearLayout layROX, List<String> list) {
        // Clearing first keeps a recycled row from stacking new icons on top of the ones from its
        // previous binding.
        layROX.removeAllViews();
        // The map is filled lazily on first use and is shared by both icon methods.
        if (CollectionUtils.isMapEmpty(mLedColorImageMap)) {
            mLedColorImageMap.put("FFFFFF", R.drawable.ico_color_white);
            mLedColorImageMap.put("FF0000", R.drawable.ico_color_red);
            mLedColorImageMap.put("00FF00", R.drawable.ico_color_green);
            mLedColorImageMap.put("0000FF", R.drawable.ico_color_blue);
            mLedColorImageMap.put("FF00FF", R.drawable.ico_color_purple);
            mLedColorImageMap.put("00FFFF", R.drawable.ico_color_light_blue);
            mLedColorImageMap.put("FFFF00", R.drawable.ico_color_yellow);
            mLedColorImageMap.put("BB1000", R.drawable.ico_color_orange);
        }

        // The list must not be null. Keys are matched after upper-casing, so "ff0000" finds the
        // red icon, while an unmapped value such as "123456" adds no view.
        for (String color : list) {
            LedImageView img = new LedImageView(_mActivity);
            img.labelView.setVisibility(View.GONE);
            Integer resId = mLedColorImageMap.get(color.toUpperCase());
            if (resId != null) {
                img.setImage(resId);
                layROX.addView(img);
            }
        }
    }

    public void addROXsViewSmall(LinearLayout layROX, List<String> list) {
        layROX.removeAllViews();
        if (CollectionUtils.isMapEmpty(mLedColorImageMap)) {
            mLedColorImageMap.put("FFFFFF", R.drawable.ico_color_white);
            mLedColorImageMap.put("FF0000", R.drawable.ico_color_red);
            mLedColorImageMap.put("00FF00", R.drawable.ico_color_green);
            mLedColorImageMap.put("0000FF", R.drawable.ico_color_blue);
            mLedColorImageMap.put("FF00FF", R.drawable.ico_color_purple);
            mLedColorImageMap.put("00FFFF", R.drawable.ico_color_light_blue);
            mLedColorImageMap.put("FFFF00", R.drawable.ico_color_yellow);
            mLedColorImageMap.put("BB1000", R.drawable.ico_color_orange);
        }
        for (String color : list) {
            LedImageView img = new LedImageView(_mActivity);
            img.labelView.setVisibility(View.GONE);
            // This is the only difference from addROXsView: each icon's width is set to 35.
            img.setImgWidth(35);
            Integer resId = mLedColorImageMap.get(color.toUpperCase());
            if (resId != null) {
                img.setImage(resId);
                layROX.addView(img);
            }
        }
    }

    /**
     * layout resource of each own preset item
     */
    public abstract int getOwnItemLayout();

    /**
     * delete a preset
     *
     * @param item     the preset
     * @param position the preset position
     */
    public void deletePreset(Preset item, int position) {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        // The confirmation message includes the preset's title.
        builder.setMessage2(getString(R.string.content_confirm_delete_preset_and_replace, item.preset_title));
        builder.setButtonColor(-1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);
        // The lambdas capture the item and position for the server call.
        dialog.setPositiveButton(getString(R.string.delete), v -> onDeleteConfirmed(item, position, dialog, v));
        dialog.setNegativeButton(getString(R.string.cancel), v -> onDeleteCancelled(dialog, v));
        dialog.show(getFragmentManager());
    }

    /**
     * delete a preset in server
     */
    private void onDeleteConfirmed(Preset p, int position, PromptDialog dialog, View v) {
        /**
         * delete
         */
        DeleteRequest<String> request = new DeleteRequest<String>(ApiUrls.PRESET_URL)
                .params("id", p.id);
        // The row is found by id rather than by the captured position, so a refresh that changed
        // the list since the dialog opened still removes the right row. Only the first match is
        // removed.
        request.execute(new RequestCallback() {

            @Override
            public void onResponse(Response<String> response) {
                CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
                String presetTitle = p.preset_title;
                popupDeletePresetSuccessDialog(presetTitle);
                List<Preset> data = mAdapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (Objects.equals(data.get(i).id, p.id)) {
                        mAdapter.remove(i);
                        break;
                    }
                }
                // Subscribers on the default EventBus learn of the deletion through this event,
                // which carries the preset id.
                EventBus.getDefault().post(new PresetChange(2, p.id)); // broadcast the preset change
            }
        });
        // The dialog closes right after the request is sent, without waiting for the response.
        dialog.dismissAllowingStateLoss();
    }

    private static void onDeleteCancelled(PromptDialog dialog, View v) {
        dialog.dismissAllowingStateLoss();
    }

    private void onBackClick(View v) {
        _mActivity.finish();
    }

    /**
     * 编辑某个预设
     *
     * @param item the preset
     */
    public void editPreset(Preset item) {
        // The shared game records the preset before the activity returns it as its result.
        mGame.setPresetId(item.id, item.preset_title);
        Intent intent = new Intent();
        // The Preset is placed in the result intent so the caller can read it under the key
        // "preset".
        intent.putExtra("preset", item);
        _mActivity.setResult(Activity.RESULT_OK, intent);
        _mActivity.finish();
    }

    /**
     * start The Game
     *
     * @param item the preset
     */
    public abstract void startGame(Preset item);

    private static void onSuccessDismissed(PromptDialog dialog, View v) {
        dialog.dismissAllowingStateLoss();
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The null check skips positions that no longer map to a list item.
        Preset item = this.mAdapter.getItem(position);
        if (item != null) {
            // Each program's row registers five controls of its own. A control does what its name
            // says (fold, start/play/load, edit/update, delete); one whose name says none keeps the
            // job of its place in the row (fold toggle, details, start, edit, delete), or takes
            // the job that the named controls of its row leave (img_menu, tv_author: delete).
            // img_delete and tv_edit are the exceptions: they keep the jobs of their places in the
            // ball passing row (edit and start), whose img_right deletes.
            switch (view.getId()) {
                case R.id.img_toggle:
                case R.id.iv_expand: case R.id.iv_unfold: case R.id.img_last: case R.id.img_up: case R.id.ivExpand:
                case R.id.iv_arrow: case R.id.imgToggle: case R.id.iv_expand_more: case R.id.img_unfold: case R.id.tv_fold: {
                    // toggle unfolding of the preset details
                    item.unfold = !item.unfold;
                    // Redraws every row so convert rebinds the toggled row with its new fold
                    // state.
                    this.mAdapter.notifyDataSetChanged();
                    break;
                }
                case R.id.img_delete:
                case R.id.img_edit: case R.id.iv_exploit: case R.id.iv_rocket: case R.id.iv_preview: case R.id.iv_edit:
                case R.id.imgUpdate: case R.id.img_stat: {
                    this.editPreset(item);
                    break;
                }
                case R.id.img_right:
                case R.id.imgDelete:
                case R.id.tv_delete: case R.id.iv_delete: case R.id.img_menu: case R.id.tv_author: case R.id.img_reset: {
                    deletePreset(item, position);
                    break;
                }
                case R.id.tv_details:
                case R.id.tv_edit:
                case R.id.tv_shared_comments: case R.id.tv_create: case R.id.iv_start: case R.id.img_start: case R.id.iv_play:
                case R.id.tv_preset_detail: case R.id.tv_start_preset: case R.id.tvActivityDesc: case R.id.unfavorite:
                case R.id.tv_load_details: case R.id.tv_run_custom_game: case R.id.tvMoreInfo: case R.id.tvLoad:
                case R.id.tv_preview_param: case R.id.tv_play_title: case R.id.tv_start: {
                    // The preset and its video uid are stored on the shared game before the
                    // subclass's startGame builds the model and launches the next screen.
                    mGame.setPreset(item);
                    mGame.setDataCollectionVideoUid(item.getVideo_uid());
                    startGame(item);
                    break;
                }
            }
        }
    }

    private void popupDeletePresetSuccessDialog(String name) {
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setMessage2(getString(R.string.delete_preset_success, name));
        // This dialog passes 1 as its button color, while the delete confirmation passes -1.
        builder.setButtonColor(1);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.okay), v -> onSuccessDismissed(dialog, v));
        dialog.show(getFragmentManager());
    }

    public void replaceData(List<? extends Preset> data) {
        // Unchecked cast; callers pass Preset subclasses, which the adapter treats as Preset.
        mAdapter.replaceData((List<Preset>) data);
    }

    // Static bridges the click and callback routers call.
    public static void requestPresets(BasePresetOwnFragment fragment) {
        fragment.getPresets();
    }

    /**
     * Gives other code the same id-based routing as a click on a registered row child.
     */
    public static void dispatchItemChildClick(BasePresetOwnFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.onItemChildClick(adapter, view, position);
    }

    public static void confirmDeletePreset(BasePresetOwnFragment fragment, Preset preset, int position, PromptDialog dialog, View v) {
        // Runs the server delete and row removal without showing the confirmation dialog first;
        // the given dialog is dismissed after the request is sent.
        fragment.onDeleteConfirmed(preset, position, dialog, v);
    }

    public static void dismissDeleteDialog(PromptDialog dialog, View v) {
        onDeleteCancelled(dialog, v);
    }

    public static void dismissSuccessDialog(PromptDialog dialog, View v) {
        onSuccessDismissed(dialog, v);
    }
}
