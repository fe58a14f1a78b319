/*
 * Lists nearby devices found while the shared BleSearchManager is switched to its LEGACY_ROXs
 * search type, and switches it back to BONDED when the page unregisters. Each OnDeviceFounded
 * event is merged into a map keyed by device address, so a later result from the same address
 * replaces the earlier one. The whole list is then rebuilt, sorted by signal strength and handed
 * to the adapter. Each row shows the name with a firmware version parsed from the scan record, the
 * address and the RSSI.
 */
package com.obdadex.roxs2.fragment.tab.more.diagnostics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.model.debug.ROXFwVer;
import com.obdadex.roxs2.model.event.OnDeviceFounded;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.color.ColorResolver;
import com.inuker.bluetooth.library.SearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindLegacyRoxsFragment extends BasePopFragment {

    private RecyclerView mRvRoxs;

    /**
     * Keyed by Bluetooth address. Results whose BluetoothDevice is null all fall under the key "",
     * so only the latest such result is kept.
     */
    private final Map<String, SearchResult> mDeviceMap = new HashMap<>();
    private final List<SearchResult> mSearchResults = new ArrayList<>();

    private BaseQuickAdapter<SearchResult, BaseViewHolder> mAdapter;
    
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_find_legacy_roxs;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        
        addBackListener(view.findViewById(R.id.back_pop));

        mRvRoxs = view.findViewById(R.id.main_rv);

        initRecyclerView();
    }
    
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);

        mRvRoxs.setAdapter(mAdapter);
        mRvRoxs.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
        mRvRoxs.setLayoutManager(layoutManager);
    }

    public static FindLegacyRoxsFragment newInstance() {
        Bundle args = new Bundle();

        FindLegacyRoxsFragment fragment = new FindLegacyRoxsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void doAction() {
        super.doAction();

    }

    @Override
    public String getPageName() {
        return "Find Legacy Rox";
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The search type is switched here, before the view exists. unRegister restores BONDED, so
        // leaving the page puts scanning back in its usual mode.
        BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.LEGACY_ROXs);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        // Row binding for one SearchResult; the adapter's data always comes from onLegacyRoksFound
        // via setNewData.
        mAdapter = new BaseQuickAdapter<SearchResult, BaseViewHolder>(R.layout.item_device_list) {
            @Override
            public final void convert(BaseViewHolder holder, SearchResult device) {

                byte[] manufacturerData = device.scanRecord;
                // Without a scan record, no version can be parsed, and the row returns before any
                // text, colour, address or RSSI is set.
                if (manufacturerData == null) {
                    return;
                }

                // The firmware version is read from the raw scan record bytes, and its string is
                // appended to the name after two spaces.
                ROXFwVer roxFwVer = new ROXFwVer(manufacturerData);
                holder.setText(R.id.item_find_device_name, device.getName() + "  " + roxFwVer.getVerString());
                
                int major = roxFwVer.major;
                int minor = roxFwVer.minor;
                int patch = roxFwVer.patch;

                // The name is drawn in the accent colour when compatibleRox accepts the version,
                // and in the warning colour otherwise.
                holder.setTextColor(R.id.item_find_device_name,
                        compatibleRox(major, minor, patch)
                                ? ColorResolver.getColor(_mActivity, R.color.colorAccent)
                                : ColorResolver.getColor(_mActivity, R.color.text_warn));

                BluetoothDevice bluetoothDevice = device.device;
                // A missing BluetoothDevice shows an empty address rather than failing.
                final String deviceAddress = bluetoothDevice != null 
                        ? bluetoothDevice.getAddress() 
                        : "";
                holder.setText(R.id.item_find_device_address, deviceAddress);

                int rssi = device.rssi;
                holder.setText(R.id.item_find_device_rssi, String.valueOf(rssi));
            }
        };
    }

    private boolean compatibleRox(int major, int minor, int patch) {
        return true;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override 
    public void setListener() {
        super.setListener();
    }

    @Override
    public void register() {
        super.register();

        // After this, onLegacyRoksFound receives OnDeviceFounded events until unRegister
        // unsubscribes.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void unRegister() {
        super.unRegister();

        // The search type is restored before unsubscribing, mirroring the switch made in onAttach.
        BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.BONDED);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLegacyRoksFound(OnDeviceFounded event) {
        SearchResult device = event.getDevice();
        // Events without a device are ignored, so the list is left unchanged.
        if (device == null) return;

        BluetoothDevice bluetoothDevice = device.device;
        final String deviceAddress = bluetoothDevice != null 
                ? bluetoothDevice.getAddress() 
                : "";

        // put overwrites any earlier result for the same address, so a device seen repeatedly
        // appears once, with its latest RSSI.
        mDeviceMap.put(deviceAddress, device);
        Collection<SearchResult> allElements = mDeviceMap.values();
        List<SearchResult> scannedDevices = new ArrayList<>(allElements);
        // Strongest signal first
        Collections.sort(scannedDevices, (a, b) -> b.rssi - a.rssi);

        // A fresh sorted copy replaces the adapter's data each time, so the map stays the single
        // source of entries.
        mAdapter.setNewData(scannedDevices);
    }
}
