/*
 * Runs a 60-LED test grid over BLE. Tapping a cell or moving the color picker colors LEDs on
 * screen and writes one frame per LED to the first known host. Presets are loaded through
 * LedPresetFragment or saved with LitePal, and leaving the screen sends a fixed frame and then a
 * disconnect. Each LED frame is "C8", six RRGGBB hex digits, "00" and the LED index padded to two
 * characters by RoxsUtils.toHexPadded, converted to bytes and written to one service and
 * characteristic. mLedList holds every cell in adapter order, while mSelectedLedList holds the
 * colored cells that linked picker changes, saves and resets act on.
 */
package com.obdadex.roxs2.fragment.dev;

import app.util3.RoxsUtils;

import app.hex.HexUtils;

import app.ble.BleUuids;
import app.util.AppHelper;

import app.collection.CollectionUtils;

import app.log.Logger3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.model.db.LedNode;
import com.obdadex.roxs2.model.db.LedSequence;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.litepal.LitePal;

import top.defaults.colorpicker.ColorPickerView;

public class LedTestFragment extends BaseBleFragment {

    /**
     * Passed to startForResult for the preset picker and checked again in onFragmentResult.
     */
    public static final int REQUEST_CODE = 1000;

    //<editor-fold desc="member">

    private final ArrayList<LedNode> mLedList = new ArrayList<>();
    /**
     * Nodes that currently carry a chosen color, in tap order until sortList reorders them.
     */
    private final ArrayList<LedNode> mSelectedLedList = new ArrayList<>();

    private TextView mTvColorHex;
    private TextView mTvCurrent;

    private Switch mSwitchLink;
    private Button mBtnReset;
    private View mViewColorIndicator;
    private View mImgbLoadPresets;
    private View mImgbSavePresets;
    private ColorPickerView mColorPicker;
    private RecyclerView mRvLed;

    /**
     * Color given to tapped cells; it starts as Color.RED, is replaced on every picker callback
     * and is handed back to the picker in doAction.
     */
    private int mCurrentColor = Color.RED;

    /**
     * When true, picker changes recolor every selected node instead of only mCurrentLedNode; the
     * link switch sets it.
     */
    public boolean isLink;

    /**
     * Last tapped node that was given a color, and the picker's target in unlinked mode; it is
     * null after a deselect or a preset load.
     */
    private LedNode mCurrentLedNode;

    private BaseQuickAdapter<LedNode, BaseViewHolder> mAdapter;

    /**
     * MAC of the first host in App.instance.hostRoxsList, or null if that list was empty when
     * initData ran; every write goes to this address.
     */
    private String mCurrentMac;

    //</editor-fold>

    //<editor-fold desc="private method">

    private String colorHex(int color) {
        // Drops alpha and prints each channel as two uppercase hex digits, so Color.RED
        // (0xFFFF0000) gives FF0000; the result is always six characters.
        return String.format(Locale.getDefault(), "%02X%02X%02X",
                Color.red(color), Color.green(color), Color.blue(color));
    }

    private void initRecyclerView() {
        // 每行显示的网格数
        int spanCount = 10;
        // Ten cells per row, and reverseLayout is true, so the first ten nodes fill the row laid
        // out at the bottom.
        GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, spanCount, RecyclerView.VERTICAL, true);
        mRvLed.setAdapter(mAdapter);
        mRvLed.setLayoutManager(layoutManager);
    }

    //</editor-fold>

    //<editor-fold desc="public">

    public static LedTestFragment newInstance() {
        Bundle args = new Bundle();
        LedTestFragment fragment = new LedTestFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //</editor-fold>

    //<editor-fold desc="override method">

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_led_test;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void back() {
        super.back();
        // Sends the 0000FF frame for index 255, which is outside the grid's 1 to 60 range, and
        // then asks the host to disconnect. onBackPressedSupport and onResetClick send the same
        // frame.
        mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                HexUtils.toBytes("C8" + "0000FF" + "00" + RoxsUtils.toHexPadded(255, 2)), result -> {});
        mWriter.sendDisconnectCommand(mCurrentMac, result -> {});
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // initRecyclerView and setListener both dereference mAdapter, so it has to exist before
        // they run.
        mAdapter = new LedAdapter(R.layout.items_led_2, mLedList);
    }

    @Override
    public void initData() {
        super.initData();
        // Builds 60 nodes with index i + 6j for i from 1 to 6 and j from 0 to 9. The first ten
        // entries are 1, 7, 13 up to 55, so each grid row of ten shares one value of (index - 1) %
        // 6.
        for (int i = 1; i <= 6; ++i) {
            for (int j = 0; j < 10; ++j) {
                LedNode node = new LedNode(i + j * 6);
                mLedList.add(node);
            }
        }

        ArrayList<HostRoxs> roxsList = App.instance.hostRoxsList;
        // With no host the MAC stays null, and doAction turns that into the connect prompt.
        if (!CollectionUtils.isEmpty(roxsList)) {
            mCurrentMac = roxsList.get(0).mac;
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mSwitchLink = view.findViewById(R.id.s_is_link);
        mBtnReset = view.findViewById(R.id.btn_reset);
        mRvLed = view.findViewById(R.id.rv_led_items);
        mColorPicker = view.findViewById(R.id.color_picker_view);
        mImgbLoadPresets = view.findViewById(R.id.imgb_load_led_presets);
        mImgbSavePresets = view.findViewById(R.id.imgb_save_led_presets);
        mViewColorIndicator = view.findViewById(R.id.view_current_color);
        mTvColorHex = view.findViewById(R.id.tv_current_color);
        mTvCurrent = view.findViewById(R.id.tv_current);

        View imgbBack = view.findViewById(R.id.btn_back);
        addBackListener(imgbBack);

        initRecyclerView();
    }

    @Override
    public void setListener() {
        super.setListener();
        // Only records the mode; selected nodes get no new color until the picker changes again.
        mSwitchLink.setOnCheckedChangeListener((buttonView, isChecked) -> isLink = isChecked);
        // 重置
        mBtnReset.setOnClickListener(this::onResetClick);

        // Runs on every picker change. The indicator and the on-screen colors update every time,
        // but a frame is written to the device only when shouldPropagate is true.
        mColorPicker.subscribe((color, fromUser, shouldPropagate) -> {
            Logger3.debug("onColor() called with: color = [" + color + "], fromUser = [" + fromUser + "], shouldPropagate = [" + shouldPropagate + "]");
            mViewColorIndicator.setBackgroundColor(color);
            mTvColorHex.setText(colorHex(color));
            if (isLink) {
                // Sorted first, so the per-LED writes go out in compareByGrid order.
                sortList();
                for (LedNode node : mSelectedLedList) {
                    node.color = color;
                    if (shouldPropagate) {
                        String hex = colorHex(color);
                        if (hex.isEmpty()) {
                            hex = "0000FF";
                        }
                        mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                                HexUtils.toBytes("C8" + hex + "00" + RoxsUtils.toHexPadded(node.index, 2)), result -> {});
                    }
                }
                // Several cells may have changed, so the whole grid is rebound.
                mAdapter.notifyDataSetChanged();
            } else {
                // In unlinked mode with no tapped node, only the indicator and mCurrentColor
                // change.
                if (mCurrentLedNode != null) {
                    mCurrentLedNode.color = color;
                    mAdapter.notifyItemChanged(mLedList.indexOf(mCurrentLedNode));
                    if (shouldPropagate) {
                        String hex = colorHex(color);
                        if (hex.isEmpty()) {
                            hex = "0000FF";
                        }
                        mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                                HexUtils.toBytes("C8" + hex + "00" + RoxsUtils.toHexPadded(mCurrentLedNode.index, 2)), result -> {});
                    }
                }
            }
            // Stored after both branches, so the next cell tap uses the picked color.
            mCurrentColor = color;
        });

        mAdapter.setOnItemClickListener(this::handleItemClick);
        // 加载预设
        mImgbLoadPresets.setOnClickListener(v -> startForResult(LedPresetFragment.newInstance(), REQUEST_CODE));
        mImgbSavePresets.setOnClickListener(v -> saveLedPreset());
    }

    @Override
    public boolean onBackPressedSupport() {
        // Sends the same closing frame and disconnect as back(), here for the system back key,
        // before the default handling runs.
        mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                HexUtils.toBytes("C8" + "0000FF" + "00" + RoxsUtils.toHexPadded(255, 2)), result -> {});
        mWriter.sendDisconnectCommand(mCurrentMac, result -> {});
        return super.onBackPressedSupport();
    }

    @Override
    public void doAction() {
        super.doAction();
        mColorPicker.setInitialColor(mCurrentColor);
        // A null MAC shows a prompt; otherwise the start command is sent right away.
        if (mCurrentMac == null) {
            PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
            builder.setTitle2(getString(R.string.please_connect_roxs));
            // Cancelable is off, so the dialog closes only through its button, which dismisses it
            // and calls back().
            final PromptDialog dialog = (PromptDialog) builder.build();
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.had_connect), v -> {
                dialog.dismissAllowingStateLoss();
                back();
            });
            dialog.show(getFragmentManager());
        } else mWriter.sendStartCommand(mCurrentMac, result -> {});
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result code or request code leaves the grid as it
        // is.
        if (requestCode == REQUEST_CODE && resultCode == -1) {
            ArrayList<LedNode> list = (ArrayList<LedNode>) data.getSerializable("led_sequence");
            if (list != null) {
                // Drops the current selection and rebuilds all 60 nodes, so colors from before the
                // load are lost. The index-255 frame goes out before the preset's own frames.
                mSelectedLedList.clear();
                mCurrentLedNode = null;
                mLedList.clear();
                mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                        HexUtils.toBytes("C8" + "0000FF" + "00" + RoxsUtils.toHexPadded(255, 2)), result -> {});
                // 重新生成
                for (int i = 1; i <= 6; ++i) {
                    for (int j = 0; j < 10; ++j) {
                        LedNode node = new LedNode(i + j * 6);
                        mLedList.add(node);
                    }
                }
                // Copies each preset color onto the fresh node with the same index. A preset index
                // outside 1 to 60 matches nothing and is skipped, and a repeated index adds the
                // same node to the selection twice.
                for (LedNode node : list) {
                    for (LedNode node2 : mLedList) {
                        if (node.index == node2.index) {
                            node2.color = node.color;
                            mSelectedLedList.add(node2);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();

                // One frame per selected node, sent in compareByGrid order.
                sortList();
                for (LedNode node : mSelectedLedList) {
                    String hex = colorHex(node.color);
                    if (hex.isEmpty()) {
                        hex = "0000FF";
                    }
                    mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                            HexUtils.toBytes("C8" + hex + "00" + RoxsUtils.toHexPadded(node.index, 2)), result -> {});
                }
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="privacy method">

    public void sortList() {
        // Sorts in place; bulk writes call this first so their frames go out in a fixed order.
        Collections.sort(mSelectedLedList, LedTestFragment::compareByGrid);
    }

    /**
     * Orders nodes by (index - 1) % 6 descending, then by (index - 1) / 6 ascending. Example: 6
     * (5, 0) comes before 12 (5, 1), and both come before 1 (0, 0), which comes before 7 (0, 1).
     * With the order built in initData, the first value is the grid row of ten and the second is
     * the position within that row.
     */
    public static int compareByGrid(LedNode o1, LedNode o2) {
        int col1 = (o1.index - 1) % 6;
        int col2 = (o2.index - 1) % 6;
        if (col1 == col2) {
            int row1 = (o1.index - 1) / 6;
            int row2 = (o2.index - 1) / 6;
            return row1 - row2;
        }
        return col2 - col1;
    }

    // Bridges of the click, toggle and write-result routers (app.listeners, app.callback2,
    // app.ui.dialog) to the handlers above.
    public static void onLinkChanged(LedTestFragment fragment, CompoundButton button, boolean checked) {
        fragment.isLink = checked;
    }

    public static void onLoadPresetsClick(LedTestFragment fragment, View view) {
        fragment.startForResult(LedPresetFragment.newInstance(), REQUEST_CODE);
    }

    public static void onSavePresetClick(LedTestFragment fragment, View view) {
        fragment.saveLedPreset();
    }

    /**
     * Repeats the steps of the dialog button set up in doAction.
     */
    public static void onPromptDialogClick(LedTestFragment fragment, PromptDialog dialog, View view) {
        dialog.dismissAllowingStateLoss();
        fragment.back();
    }

    // The LED, start and disconnect writes ignore their result.
    public static void onResultCode(int code) {
    }

    public static void onBackNoop14(int code) {
    }

    public static void onBackPressedNoop15(int code) {
    }

    public static void onFragmentResultNoop9(int code) {
    }

    public static void onSetListenerNoop1(int code) {
    }

    public void saveLedPreset() {
        // Saves the selection as a new LedSequence; the toast shows only when that save reports
        // success.
        LedSequence sequence = new LedSequence(mSelectedLedList);
        if (sequence.save()) {
            // One shared Toast is created lazily and reused, with its text reset before each show.
            if (AppHelper.toast == null) {
                AppHelper.toast = Toast.makeText(App.instance, "Successfully", Toast.LENGTH_SHORT);
            }
            AppHelper.toast.setText("Successfully");
            AppHelper.toast.show();
        }
        for (LedNode node : mSelectedLedList) {
            // clearSavedState makes LitePal treat each node as unsaved, so saveAll inserts new
            // rows linked to this sequence rather than updating rows from an earlier save.
            node.clearSavedState();
            node.sequence_id = sequence.id;
        }
        LitePal.saveAll(new ArrayList<>(mSelectedLedList));
    }

    //</editor-fold>

    public void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap toggles the cell. A node already showing mCurrentColor is deselected; any other
        // node takes mCurrentColor and joins the selection. Example: with mCurrentColor red,
        // tapping a red cell clears it, and tapping a green or unset cell turns it red.
        mCurrentLedNode = mLedList.get(position);
        if (mCurrentLedNode.color == mCurrentColor) {
            // 取消之前选的
            mCurrentLedNode.color = -1;
            mSelectedLedList.remove(mCurrentLedNode);
            mTvCurrent.setText("");
            mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                    HexUtils.toBytes("C8" + "000000" + "00" + RoxsUtils.toHexPadded(mCurrentLedNode.index, 2)), result -> {});
            mCurrentLedNode = null;
        } else {
            mCurrentLedNode.color = mCurrentColor;
            // The contains check keeps a recolored node from being listed twice.
            if (!mSelectedLedList.contains(mCurrentLedNode)) {
                mSelectedLedList.add(mCurrentLedNode);
            }
            mTvCurrent.setText(String.valueOf(mCurrentLedNode.index));
            String hex = colorHex(mCurrentColor);
            if (hex.isEmpty()) {
                hex = "0000FF";
            }
            mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                    HexUtils.toBytes("C8" + hex + "00" + RoxsUtils.toHexPadded(mCurrentLedNode.index, 2)), result -> {});
        }
        mAdapter.notifyItemChanged(position);
    }

    public void onResetClick(View v) {
        // Sends the index-255 frame, then sets every selected node to -1 (drawn white) and empties
        // the selection.
        mWriter.gattClient.write(mCurrentMac, BleUuids.SERVICE, BleUuids.WRITE_CHARACTERISTIC,
                HexUtils.toBytes("C8" + "0000FF" + "00" + RoxsUtils.toHexPadded(255, 2)), result -> {});
        for (LedNode node : mSelectedLedList) {
            node.color = -1;
        }
        mSelectedLedList.clear();
        mAdapter.notifyDataSetChanged();
    }
}
