/*
 * Lets a tester enter up to four Bluetooth MAC addresses and logs each time a scan event reports
 * one of them, listing every hit with its time. Tapping the nav bar's right text checks the
 * inputs. If at least one is usable, it locks them and sets mStart. Scan events then arrive
 * through EventBus at onDeviceFoundedEvent, which appends matches to mData and refreshes the
 * summary line. Long-pressing the clear button unlocks the page and empties the list. register and
 * unRegister pair up the EventBus subscription, the search manager's mode and the keep-screen-on
 * flag.
 */
package com.obdadex.roxs2.fragment.dev;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.util.AppHelper;

import app.recycler.RecyclerUtils;


import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.model.DeviceFounded;
import com.obdadex.roxs2.model.event.DeviceFoundedEvent;
import com.obdadex.roxs2.view.CustomNavigatorBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.views.ViewHelper;

public class DeviceFoundedFragment extends BasePopFragment {

    public static DeviceFoundedFragment newInstance() {
        return new DeviceFoundedFragment();
    }

    private CustomNavigatorBar mNavBar;
    private EditText mEtMac1;
    private EditText mEtMac2;
    private EditText mEtMac3;
    private EditText mEtMac4;
    private TextView mTvResult;
    private Button mBtnClear;
    private RecyclerView mRvMac;

    /**
     * Upper-cased target addresses, rebuilt on each start and matched against in
     * onDeviceFoundedEvent.
     */
    private final Set<String> mMacSet = new HashSet<>();
    /**
     * Backing list given to the adapter; matches are appended in arrival order.
     */
    private final List<DeviceFounded> mData = new ArrayList<>();
    private BaseQuickAdapter<DeviceFounded, BaseViewHolder> mAdapter;
    /**
     * Distinct addresses seen so far, so the summary can show the record count and the device
     * count separately.
     */
    private final Set<String> mFindMacSet = new HashSet<>();
    /**
     * True between a valid start and the next clear long-press; events outside that window are
     * ignored.
     */
    private boolean mStart;
    /**
     * Timestamp of the last recorded match, used to drop events that follow it too closely.
     */
    private long mLastTimestamp;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_device_founded;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // Must exist before initView calls initRv, which attaches it to the list.
        mAdapter = new DeviceAdapter(R.layout.rv_item_mac_address, mData);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mNavBar = view.findViewById(R.id.device_founded_page_nav_bar);
        mEtMac1 = view.findViewById(R.id.et_mac_address1);
        mEtMac2 = view.findViewById(R.id.et_mac_address2);
        mEtMac3 = view.findViewById(R.id.et_mac_address3);
        mEtMac4 = view.findViewById(R.id.et_mac_address4);
        mTvResult = view.findViewById(R.id.tv_scan_result);
        mBtnClear = view.findViewById(R.id.btn_clear_data);
        mRvMac = view.findViewById(R.id.rv_mac_address);

        initRv();
    }

    private void initRv() {
        RecyclerUtils.setupRecyclerView(mRvMac);
        mRvMac.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        super.setListener();
        super.addBackListener(mNavBar.getLeftImageView());
        mNavBar.getRightText().setOnClickListener(v -> doStart());
        mBtnClear.setOnLongClickListener(this::onClearLongClick);
    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
        // Sets the shared search manager to NONE while this page is registered; unRegister
        // restores BONDED.
        BleSearchManager.getInstance().changeSearchType(
                BleSearchManager.SearchType.NONE);
        _mActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps only inputs of exactly 17 characters, the length of a colon-separated address such as
     * AA:BB:CC:DD:EE:FF. It upper-cases them so that lower-case input matches the upper-case form
     * Android reports, and the set collapses duplicates. If none qualify, a toast asks for a valid
     * MAC and nothing starts.
     */
    private void doStart() {
        String a1 = ViewHelper.getText(mEtMac1);
        String a2 = ViewHelper.getText(mEtMac2);
        String a3 = ViewHelper.getText(mEtMac3);
        String a4 = ViewHelper.getText(mEtMac4);

        List<String> list = new ArrayList<>();
        list.add(a1);
        list.add(a2);
        list.add(a3);
        list.add(a4);
        mMacSet.clear();
        for (String str : list) {
            if (str.length() == 17) {
                mMacSet.add(str.toUpperCase());
            }
        }
        // Locks the start control and all four fields so the target set cannot change while
        // matching runs.
        if (mMacSet.size() > 0) {
            mStart = true;
            mNavBar.getRightText().setAlpha(.5f);
            mNavBar.getRightText().setEnabled(false);
            mEtMac1.setEnabled(false);
            mEtMac2.setEnabled(false);
            mEtMac3.setEnabled(false);
            mEtMac4.setEnabled(false);
        } else {
            // One shared Toast is created lazily and reused, with its text reset before each show.
            if (AppHelper.toast == null) {
                AppHelper.toast = Toast.makeText(App.instance,
                        "请输入正确的 mac 地址", Toast.LENGTH_SHORT);
            }
            AppHelper.toast.setText("请输入正确的 mac 地址");
            AppHelper.toast.show();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press, so this page is left through the nav bar's left
        // icon.
        return true;
    }

    @Subscribe
    public void onDeviceFoundedEvent(DeviceFoundedEvent event) {
        if (mStart) {
            long ts = event.timestamp;
            BluetoothDevice device = event.searchResult.device;
            // A result without a device yields an empty address, which never matches a
            // 17-character target.
            String deviceAddress = (device != null) ? device.getAddress() : "";
            // Drops any event no more than 1000 after the last recorded match, whatever its
            // address. With a match at 5000, an event at 5800 is skipped and one at 6001 is
            // checked. Only matches move mLastTimestamp.
            if (ts - mLastTimestamp <= 1000) return;
            if (mMacSet.contains(deviceAddress)) {
                mLastTimestamp = ts;
                mData.add(new DeviceFounded(ts, deviceAddress));
                mAdapter.notifyDataSetChanged();
                mFindMacSet.add(deviceAddress);
                // Shows the number of records, then the number of distinct addresses.
                mTvResult.setText("扫描结果：" + mData.size() + "条数据，" + mFindMacSet.size() + "个ROX");
            }
        }
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
        BleSearchManager.getInstance().changeSearchType(
                BleSearchManager.SearchType.BONDED);
        _mActivity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // The nav bar's start, as ConfirmDismissListener kind 0 runs it.
    public static void onNavRightClick(DeviceFoundedFragment fragment, View view) {
        fragment.doStart();
    }

    public boolean onClearLongClick(View v) {
        // Returns to the stopped state and empties the records and the distinct set. mMacSet is
        // left alone because doStart rebuilds it. Returning true marks the long click as handled.
        mStart = false;
        mNavBar.getRightText().setAlpha(1f);
        mNavBar.getRightText().setEnabled(true);
        mEtMac1.setEnabled(true);
        mEtMac2.setEnabled(true);
        mEtMac3.setEnabled(true);
        mEtMac4.setEnabled(true);
        mData.clear();
        mAdapter.notifyDataSetChanged();
        mFindMacSet.clear();
        mTvResult.setText("扫描结果：" + mData.size() + "条数据，" + mFindMacSet.size() + "个ROX");
        return true;
    }
}
