/*
 * Shows a filterable view of the BLE log file with a horizontal row of per-device toggle buttons
 * above a vertical list of log rows. readData parses the file, adds any newly seen MACs to the
 * device filters, and keeps only rows whose device is selected and that pass availableData's
 * direction and category flags. Every button click flips its flag and then calls flush, which
 * re-reads the whole file and replaces the data in both adapters. mBleDataList is only assigned in
 * readData, so readData must run before initRecyclerView or flush reads its size.
 */
package com.obdadex.roxs2.activity.dev;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.blelog.BleLogger;
import app.util.AppHelper;
import app.util3.AppPaths;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.model.debug.BleData;
import com.obdadex.roxs2.model.debug.ROXFilter;
import com.obdadex.roxs2.view.CustomNavigatorBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.log.Logger3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BleDebugLogActivity extends BaseContentActivity {
    private CustomNavigatorBar mNavBar;

    private RecyclerView mRvFilterRox;
    private RecyclerView mRvData;
    private Button mBtnRefresh, mBtnTimeMac, mBtnShowPage, mBtnSend, mBtnReceive;
    private Button mBtnFilterAll, mBtnFilterLed, mBtnFilterMp3;
    private Button mBtnFilterSensor, mBtnFilterEvent, mBtnFilterOther;

    /**
     * Rebuilt as a new list on every readData call, never edited in place; the adapters get it
     * again through replaceData.
     */
    private List<BleData> mBleDataList;
    /**
     * Persists across flushes, so each device keeps its selected state after the file is re-read.
     */
    private final List<ROXFilter> mROXFilterList = new ArrayList<>();

    private BaseQuickAdapter<ROXFilter, BaseViewHolder> mAdapterROXFilter;
    private BaseQuickAdapter<BleData, BaseViewHolder> mAdapterData;

    /**
     * Display and filter flags all start enabled; a disabled flag is shown by dimming its button
     * to half alpha.
     */
    private boolean mBooleanTimeMac = true;
    private boolean mBooleanShowPage = true;
    private boolean mBooleanSend = true;
    private boolean mBooleanReceive = true;
    private boolean mBooleanFilterLed = true;
    private boolean mBooleanFilterMp3 = true;
    private boolean mBooleanFilterSensor = true;
    private boolean mBooleanFilterEvent = true;
    private boolean mBooleanFilterOther = true;

    @Override
    public void initPre() {
        super.initPre();

        Logger3.c("flush() called"+null);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        // Built on whatever mBleDataList holds at this moment; later lists reach the adapter only
        // through replaceData in flush.
        mAdapterData = new BaseQuickAdapter<BleData, BaseViewHolder>(R.layout.content_adapter_ble_log_item, mBleDataList) {
            @Override
            protected void convert(BaseViewHolder helper, BleData item) {
                // The time/MAC text is only written when visible; when the flag is off, setGone
                // below hides the view instead.
                if(mBooleanTimeMac)
                    helper.setText(R.id.tv_ble_log_time_mac,item.formattedTime+" -- "+item.mac);
                helper.setGone(R.id.tv_ble_log_time_mac,mBooleanTimeMac)
                        .setText(R.id.tv_ble_log_data,item.formattedData+":"+item.uuid)
                        .setText(R.id.tv_ble_log_parse,item.parsedData)
                        .setTextColor(R.id.tv_ble_log_parse,AppHelper.getColorFromResource(item.parsedData.equals("Unresolved") ? R.color.current_no_ready : R.color.reliable));
            }
        };

        mAdapterROXFilter = new BaseQuickAdapter<ROXFilter, BaseViewHolder>(R.layout.content_adapter_rox_filter_item, mROXFilterList) {
            @Override
            protected void convert(BaseViewHolder helper, ROXFilter item) {
                Button button = helper.getView(R.id.btn_filter_rox_item);
                button.setText(item.mac);
                button.setSelected(item.selected);

                // Clicking flips this device's selection and button state only; the data list
                // changes on the next flush, when readData rebuilds the MAC-to-selected map.
                button.setOnClickListener(v -> {
                    item.selected = !button.isSelected();
                    button.setSelected(item.selected);
                });
            }
        };

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mNavBar = findViewById(R.id.nav_bar);
        mRvFilterRox = findViewById(R.id.rv_ble_log_filter_rox);
        mRvData = findViewById(R.id.rv_ble_log_data);

        mBtnRefresh = findViewById(R.id.btn_refresh_ble_log);
        mBtnTimeMac = findViewById(R.id.btn_set_time_mac);
        mBtnShowPage = findViewById(R.id.btn_set_show_page);
        mBtnSend = findViewById(R.id.btn_set_send);
        mBtnReceive = findViewById(R.id.btn_set_receive);

        mBtnFilterAll = findViewById(R.id.btn_filter_all);
        mBtnFilterLed = findViewById(R.id.btn_filter_led);
        mBtnFilterMp3 = findViewById(R.id.btn_filter_mp3);
        mBtnFilterSensor = findViewById(R.id.btn_filter_sensor);
        mBtnFilterEvent = findViewById(R.id.btn_filter_event);
        mBtnFilterOther = findViewById(R.id.btn_filter_other);

        addBackListener(mNavBar.getLeftImageView());

        // Needs both adapters and mBleDataList to exist already, because it attaches the adapters
        // and scrolls using the list size.
        initRecyclerView();
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnRefresh.setOnClickListener(onClickListener);
        mBtnTimeMac.setOnClickListener(onClickListener);
        mBtnShowPage.setOnClickListener(onClickListener);
        mBtnSend.setOnClickListener(onClickListener);
        mBtnReceive.setOnClickListener(onClickListener);
        mBtnFilterAll.setOnClickListener(onClickListener);
        mBtnFilterLed.setOnClickListener(onClickListener);
        mBtnFilterMp3.setOnClickListener(onClickListener);
        mBtnFilterSensor.setOnClickListener(onClickListener);
        mBtnFilterEvent.setOnClickListener(onClickListener);
        mBtnFilterOther.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        super.initData();
        readData();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ble_debug_log;
    }

    /**
     * Shared by all eleven buttons; each case only updates state, and the flush after the switch
     * re-filters the list.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Refresh changes no flag; falling through to the shared flush() re-reads the log
                // file.
                case R.id.btn_refresh_ble_log:
                    break;
                case R.id.btn_set_time_mac:
                    mBooleanTimeMac = !mBooleanTimeMac;
                    mBtnTimeMac.setAlpha(mBooleanTimeMac ? 1.0f : 0.5f);
                    break;
                case R.id.btn_set_show_page:
                    mBooleanShowPage = !mBooleanShowPage;
                    mBtnShowPage.setAlpha(mBooleanShowPage ? 1.0f : 0.5f);
                    break;
                case R.id.btn_set_send:
                    mBooleanSend = !mBooleanSend;
                    mBtnSend.setAlpha(mBooleanSend ? 1.0f : 0.5f);
                    break;
                case R.id.btn_set_receive:
                    mBooleanReceive = !mBooleanReceive;
                    mBtnReceive.setAlpha(mBooleanReceive ? 1.0f : 0.5f);
                    break;
                case R.id.btn_filter_all:
                    // Toggle-all works on the five category flags: if all are on, all turn off;
                    // otherwise all turn on. For example, with LED off and the rest on, b is false
                    // and all five become true.
                    final boolean b = mBooleanFilterLed && mBooleanFilterMp3 && mBooleanFilterSensor && mBooleanFilterEvent && mBooleanFilterOther;
                    mBooleanFilterLed = !b;
                    mBooleanFilterMp3 = !b;
                    mBooleanFilterSensor = !b;
                    mBooleanFilterEvent = !b;
                    mBooleanFilterOther = !b;
                    mBtnFilterLed.setAlpha(mBooleanFilterLed ? 1.0f : 0.5f);
                    mBtnFilterMp3.setAlpha(mBooleanFilterMp3 ? 1.0f : 0.5f);
                    mBtnFilterSensor.setAlpha(mBooleanFilterSensor ? 1.0f : 0.5f);
                    mBtnFilterEvent.setAlpha(mBooleanFilterEvent ? 1.0f : 0.5f);
                    mBtnFilterOther.setAlpha(mBooleanFilterOther ? 1.0f : 0.5f);
                    break;
                case R.id.btn_filter_led:
                    mBooleanFilterLed = !mBooleanFilterLed;
                    mBtnFilterLed.setAlpha(mBooleanFilterLed ? 1.0f : 0.5f);

                    break;
                case R.id.btn_filter_mp3:
                    mBooleanFilterMp3 = !mBooleanFilterMp3;
                    mBtnFilterMp3.setAlpha(mBooleanFilterMp3 ? 1.0f : 0.5f);

                    break;
                case R.id.btn_filter_sensor:
                    mBooleanFilterSensor = !mBooleanFilterSensor;
                    mBtnFilterSensor.setAlpha(mBooleanFilterSensor ? 1.0f : 0.5f);

                    break;
                case R.id.btn_filter_event:
                    mBooleanFilterEvent = !mBooleanFilterEvent;
                    mBtnFilterEvent.setAlpha(mBooleanFilterEvent ? 1.0f : 0.5f);

                    break;
                case R.id.btn_filter_other:
                    mBooleanFilterOther = !mBooleanFilterOther;
                    mBtnFilterOther.setAlpha(mBooleanFilterOther ? 1.0f : 0.5f);

                    break;
            }
            // Runs for every click, so each toggle re-reads the file instead of filtering the
            // cached rows.
            flush();
        }
    };

    private void readData(){
        // The log is read from the app log directory using BleLogger's file name; if it is missing
        // or unreadable, a null result is treated as an empty list below.
        final File data = FileUtils.getFileByPath(PathUtils.join(AppPaths.getLogDir(), BleLogger.fileName));
        final List<String> strings = FileIOUtils.readFile2List(data);

        final ArrayList<BleData> logData = new ArrayList<>();
        final HashSet<String> macSet = new HashSet<>();

        for(String record : strings == null ? new ArrayList<String>() : strings){
            // A line needs exactly five '|'-separated fields: time, formatted data, MAC, UUID and
            // parsed text. A line whose parsed text itself contains '|' gives more than five and
            // is dropped. Because String.split drops trailing empty fields, "t|d|m|u|" gives four
            // and is also dropped.
            String[] split = record.split("\\|");
            if(split.length == 5){
                String time = split[0];
                String formattedData = split[1];
                String mac = split[2];
                String uuid = split[3];
                String parsedData = split[4];
                logData.add(new BleData(time,formattedData,mac,uuid,parsedData));
                macSet.add(mac);
            }
        }

        // Only MACs not already in the list are appended, so devices found earlier stay in place
        // with their current selection.
        for(String mac : macSet ){
            ROXFilter roxFilter = new ROXFilter(mac);
            if(!mROXFilterList.contains(roxFilter)){
                mROXFilterList.add(roxFilter);
            }
        }

        // The MAC-to-selected lookup lets each row be checked without scanning the filter list.
        Map<String,Boolean> map = new HashMap<>();

        for(ROXFilter rf : mROXFilterList){
            map.put(rf.mac,rf.selected);
        }

        ArrayList<BleData> list = new ArrayList<>();

        for(BleData data1 : logData){
            Boolean sel = map.get(data1.mac);
            // A row is kept only if its MAC is mapped to true and it passes the direction and
            // category checks.
            if(sel != null && sel && availableData(data1)){
                list.add(data1);
            }
        }

        mBleDataList = list;
    }

    /**
     * Rejects a row by direction first, then decides by the first category that matches its parsed
     * text.
     */
    private boolean availableData(BleData bleData){
        final String formattedData = bleData.formattedData;
        final String parsedData = bleData.parsedData;

        // A "↓" prefix is controlled by the send flag and a "↑" prefix by the receive flag; rows
        // with neither prefix skip both checks.
        if(!mBooleanSend && formattedData.startsWith("↓"))
            return false;
        if(!mBooleanReceive && formattedData.startsWith("↑"))
            return false;

        // The order of checks matters: "<LED>" is a prefix test, but "<MP3>" is matched anywhere.
        // So "<LED> ... <MP3>" counts as LED, and any other row containing "<MP3>" counts as MP3
        // before the sensor and event prefixes are tested.
        if(parsedData.startsWith("<LED>"))
            return mBooleanFilterLed;
        if(parsedData.contains("<MP3>"))
            return mBooleanFilterMp3;
        if (parsedData.startsWith("<传感器>"))
            return mBooleanFilterSensor;
        if (parsedData.startsWith("<事件>"))
            return mBooleanFilterEvent;

        // Only rows matching none of the categories above reach here.
        return mBooleanFilterOther;
    }

    private void initRecyclerView(){
        // The device filters scroll horizontally and the log rows scroll vertically.
        LinearLayoutManager linearLayoutManagerFilter = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRvFilterRox.setAdapter(mAdapterROXFilter);
        mRvFilterRox.setLayoutManager(linearLayoutManagerFilter);

        LinearLayoutManager linearLayoutManagerData = new LinearLayoutManager(this);
        mRvData.setAdapter(mAdapterData);
        mRvData.setLayoutManager(linearLayoutManagerData);
        // Starts the view at the newest row, which is the last line read from the file.
        mRvData.scrollToPosition(mBleDataList.size() - 1);
    }

    /** Bridge of the filter-button router (clicks.ClickHandler): re-filters the log list. */
    public static void refreshAll(BleDebugLogActivity activity) {
        activity.flush();
    }

    /**
     * Re-reads and re-filters everything, then replaces both adapters' data so newly found devices
     * and the current filter result appear together.
     */
    private void flush(){
        Logger3.c("flush() called"+null);
        readData();

        mAdapterROXFilter.replaceData(mROXFilterList);
        mAdapterData.replaceData(mBleDataList);
        // Keeps the view pinned to the latest row after each refilter.
        mRvData.scrollToPosition(mBleDataList.size() - 1);
    }
}
