/*
 * Edits the high-g parameter string kept in App.instance.deviceCode, an eight-hex-digit value. Its
 * second byte picks an acceleration latch time, its third a slope threshold and its fourth a slope
 * duration. initData turns the latch byte into a checked option and initView turns threshold and
 * duration into seek bar positions. back() rebuilds the string from the current selections and
 * writes it back. onBackPressedSupport routes system back through back(), so edits are saved on
 * that path as well.
 */
package com.obdadex.roxs2.fragment.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.seekbar.OnSeekBarChangeListenerCompat;

import app.util3.AppConstants;

import app.log.Logger3;

public class HighGDebugFragment extends BasePopFragment {

    public static HighGDebugFragment newInstance() {
        Bundle args = new Bundle();
        HighGDebugFragment fragment = new HighGDebugFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView mRvAccelLatch;
    private TextView mTvThresholdValue;
    /**
     * Seek bar progress 0 stands for this threshold; the shown value is 100 plus progress.
     */
    public static final int THRESHOLD_MIN_VALUE = 100;
    private SeekBar mSeekBarThreshold;
    private TextView mTvDurationValue;
    /**
     * Seek bar progress 0 stands for this duration; the shown value is 2 plus progress.
     */
    public static final int DURATION_MIN_VALUE = 2;
    private SeekBar mSeekBarDuration;
    private Button mBtnQuit;

    /**
     * Read from deviceCode and needs at least eight characters for the substring calls in initData
     * and initView.
     */
    private String mHgPara;
    private List<LatchOption> mAccelLatchList;
    private BaseQuickAdapter<LatchOption, BaseViewHolder> mAdapter;

    private void initRecyclerView() {
        GridLayoutManager layoutManager0 = new GridLayoutManager(_mActivity, 2);
        mRvAccelLatch.setAdapter(mAdapter);
        mRvAccelLatch.setLayoutManager(layoutManager0);
    }

    @Override
    public void initData() {
        super.initData();
        mHgPara = App.instance.deviceCode;
        mAccelLatchList = new ArrayList<>();
        // Each option pairs a label with the two-hex-digit latch code stored in the parameter
        // string.
        mAccelLatchList.add(new LatchOption("NONE", "00"));
        mAccelLatchList.add(new LatchOption("0.025s", "0D"));
        mAccelLatchList.add(new LatchOption("0.05s", "0E"));
        mAccelLatchList.add(new LatchOption("0.25s", "01"));
        mAccelLatchList.add(new LatchOption("0.5s", "02"));
        mAccelLatchList.add(new LatchOption("1s", "03"));
        mAccelLatchList.add(new LatchOption("2s", "04"));
        mAccelLatchList.add(new LatchOption("4s", "05"));
        mAccelLatchList.add(new LatchOption("8s", "06"));

        // Characters 2-3 are the latch byte, and the option with an equal code starts checked.
        // Matching is case-sensitive; if nothing matches, no option is checked and back() falls
        // back to 01.
        String key = mHgPara.substring(2, 4);
        for (LatchOption option : mAccelLatchList) {
            if (option.value.equals(key)) {
                option.checked = true;
            }
        }
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Needs initData to have built mAccelLatchList first; the adapter shows the same list that
        // the click handlers mutate.
        mAdapter = new LatchAdapter(R.layout.rv_item_radio_button, mAccelLatchList);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mRvAccelLatch = view.findViewById(R.id.rv_accel_latch) ;
        mTvThresholdValue = view.findViewById(R.id.tv_slope_threshold_value) ;
        mSeekBarThreshold = view.findViewById(R.id.seekbar_slope_threshold) ;
        mTvDurationValue = view.findViewById(R.id.tv_slope_duration_value) ;
        mSeekBarDuration = view.findViewById(R.id.seekbar_slope_time) ;
        mBtnQuit = view.findViewById(R.id.btn_high_g_quit) ;
        addBackListener(mBtnQuit);

        initRecyclerView();

        // Characters 4-5 hold the threshold and 6-7 the duration. For example, 0103C805 gives
        // latch 03 (1s), threshold 0xC8 = 200 and so progress 100, and duration 5 and so progress
        // 3.
        String thresholdHex = mHgPara.substring(4, 6);
        String durationHex = mHgPara.substring(6, 8);

        int thresholdValue = Integer.parseInt(thresholdHex, 16);
        mSeekBarThreshold.setProgress(thresholdValue - THRESHOLD_MIN_VALUE);
        int durationValue = Integer.parseInt(durationHex, 16);
        mSeekBarDuration.setProgress(durationValue - DURATION_MIN_VALUE);

        mTvThresholdValue.setText(String.valueOf(thresholdValue));
        mTvDurationValue.setText(String.valueOf(durationValue));
    }

    @Override
    public boolean onBackPressedSupport() {
        back();
        return true;
    }

    @Override
    public void setListener() {
        super.setListener();
        mAdapter.setOnItemClickListener(this::onItemClick);
        // Both listeners only refresh the value labels; the bytes are computed from progress in
        // back().
        mSeekBarThreshold.setOnSeekBarChangeListener(new OnSeekBarChangeListenerCompat() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvThresholdValue.setText(String.valueOf(THRESHOLD_MIN_VALUE + progress));
            }
        });
        mSeekBarDuration.setOnSeekBarChangeListener(new OnSeekBarChangeListenerCompat() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvDurationValue.setText(String.valueOf(DURATION_MIN_VALUE + progress));
            }
        });
    }

    /** Bridge of the item-click router (app.listeners.AdapterEventRouter). */
    public static void onItemClick(HighGDebugFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        // Same radio-style selection as the instance onItemClick, reached through the fragment
        // argument.
        LatchOption option = fragment.mAccelLatchList.get(position);
        for (LatchOption op : fragment.mAccelLatchList) {
            op.checked = false;
        }
        option.checked = true;
        fragment.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void back() {
        super.back();
        String latchValue = "01";
        for (LatchOption option : mAccelLatchList) {
            if (option.checked) {
                latchValue = option.value;
            }
        }
        int mThresholdValue = THRESHOLD_MIN_VALUE + mSeekBarThreshold.getProgress();
        String thresholdHex = Integer.toHexString(mThresholdValue);
        thresholdHex = AppConstants.padLeft(2, thresholdHex);

        int mDurationValue = DURATION_MIN_VALUE + mSeekBarDuration.getProgress();
        String durationHex = Integer.toHexString(mDurationValue);
        durationHex = AppConstants.padLeft(2, durationHex);

        String sb = latchValue + "===" + thresholdHex + "===" + durationHex;
        Logger3.log(sb);
        // Parameter string: "01" + latch + threshold + duration, each as two hex digits
        String aux = "01" + latchValue + thresholdHex + durationHex;
        App.instance.deviceCode = aux;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_high_g_debug;
    }

    /**
     * Non-static inner class, so each option holds a reference to its fragment; checked is its
     * only mutable state and is changed by the click handlers.
     */
    public final class LatchOption {

        public final String name;
        public final String value;
        public boolean checked;

        public LatchOption(String name, String value){
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Unchecks every option, checks the clicked one and redraws the list, so exactly one stays
     * checked. Clicking position 4 leaves only 0.5s selected.
     */
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LatchOption option = mAccelLatchList.get(position);
        for (LatchOption op : mAccelLatchList) {
            op.checked = false;
        }
        option.checked = true;
        mAdapter.notifyDataSetChanged();
    }
}
