/*
 * Settings screen for firmware maintenance of nearby devices, grouped by product code. The
 * constructor takes the found set, bound list, product-code map, connect-info map and skipped set
 * held by App.instance and BleSearchManager, so every change made here is seen by those owners.
 * Each ConnectionStatusChange event recounts found and bound devices per group, lights the bound
 * ones and caches the bound counts per group. A tap on a group row reads that cache, disconnects
 * bound devices of other groups and opens OtaFragment. unRegister restores the BONDED search type,
 * disconnects everything and empties the shared collections.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.listeners.SecondaryCommandRouter;

import app.ble.SubRoxsManager;

import app.mivoro.LedModePacket;

import app.prefs.PrefsHolder;

import app.task.UiTaskRunnable;

import app.callback2.CommandCallback;

import app.listener.ViewClickListener;



import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.model.debug.ROXConnectInfo;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateGSDRoxFragment extends BaseBleFragment {
    /**
     * Main-thread handler from App, used to post the delayed UiTaskRunnable from
     * refreshIgnoredRox.
     */
    private static final Handler sHandler = App.mainHandler;
    private BaseQuickAdapter<ROXConnectInfo, BaseViewHolder> mAdapterBound;
    private BaseQuickAdapter<ROXConnectInfo, BaseViewHolder> mAdapterFound;
    private AddSubtractViewDialog mAddSubtractViewRssi;
    /**
     * Same list object as App.instance.secondaryList, so removals in the click handler and the
     * clear in unRegister change the application-wide list.
     */
    private final List<String> mBoundRoxs;
    private ConstraintLayout mClRox1113;
    private ConstraintLayout mClRox15;
    private ConstraintLayout mClRox16;
    private ConstraintLayout mClRox17;
    private ConstraintLayout mClRox18;
    private ConstraintLayout mClRox23;
    /**
     * Same set object as App.instance.uidSet; it is only read for counting until unRegister
     * disconnects and clears it.
     */
    private final Set<String> mFoundRoxs;
    private RecyclerView mRvBound;
    private RecyclerView mRvFound;
    private ScrollView mSvRoxUpdate;
    private TextView mTvIgnoredRox;
    private TextView mTvRox1113Conn;
    private TextView mTvRox15Conn;
    private TextView mTvRox16Conn;
    private TextView mTvRox17Conn;
    private TextView mTvRox18Conn;
    private TextView mTvRox23Conn;
    /**
     * MAC to product-code string, owned by BleSearchManager; a MAC with no entry is skipped when
     * counting and counts as another group when a tap filters devices.
     */
    private final Map<String, String> mMacProductCodeMap;
    private final Map<String, ROXConnectInfo> mRoxConnectInfoMap;
    private final Set<String> mIgnoredRoxList;
    /**
     * Bound count per group key ("11_13", "15", "16", "17", "18", "23"), rebuilt on each
     * connection event and read by the click handler.
     */
    private final Map<String, Integer> mTypeBoundCount;
    private final ViewClickListener onClickListener;

    /**
     * Static result hook that forwards to handleStartCommandResult, which does nothing with the
     * code.
     */
    public static void onStartCommandResult(int code) {
        handleStartCommandResult(code);
    }

    /**
     * Target of the RSSI stepper listener set in setRange; forwards the new value to
     * updateRssiThreshold.
     */
    public static void onRssiThresholdChanged(double value) {
        updateRssiThreshold(value, 0);
    }

    public static void onLedModeResult(int code) {
        handleLedModeResult(code);
    }

    public static void refreshIgnoredRoxOf(UpdateGSDRoxFragment fragment) {
        fragment.refreshIgnoredRox();
    }

    /**
     * Returns the live shared list, not a copy, so callers that change it change this screen's
     * bound devices.
     */
    public static List getBoundRoxs(UpdateGSDRoxFragment fragment) {
        return fragment.mBoundRoxs;
    }

    public static Map getMacProductCodeMap(UpdateGSDRoxFragment fragment) {
        return fragment.mMacProductCodeMap;
    }

    /**
     * Returns 0 for a group with no cached count, e.g. before the first connection event.
     */
    public static int countBoundByType(UpdateGSDRoxFragment fragment, String type) {
        return fragment.getBoundCountByType(type);
    }

    @Override
    public String getPageName() {
        return "GSD Device Maintenance";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bt_update_gsd_rox;
    }

    public static UpdateGSDRoxFragment newInstance() {
        return new UpdateGSDRoxFragment();
    }

    public UpdateGSDRoxFragment() {
        App app = App.instance;
        this.mFoundRoxs = app.uidSet;
        this.mBoundRoxs = app.secondaryList;
        this.mMacProductCodeMap = BleSearchManager.getInstance().productCodes;
        this.mRoxConnectInfoMap = BleSearchManager.getInstance().connectInfos;
        this.mIgnoredRoxList = BleSearchManager.getInstance().rssiSkipped;
        this.mTypeBoundCount = new HashMap<>();
        // Maps the tapped row to a group key and the product codes that belong to it, then
        // prepares and opens the update page for that group.
        this.onClickListener = new ViewClickListener() {

            @Override
            public final void onClick(View view) {
                List<String> productCodes = new ArrayList<>();
                String type;
                switch (view.getId()) {
                    // The 11_13 group adds only its own key as a code, so the loop below tests it
                    // against the real codes 11, 13, 98 and 99 in a separate branch.
                    case R.id.cl_rox11_13:
                        productCodes.add("11_13");
                        type = "11_13";
                        break;
                    case R.id.cl_rox15:
                        type = "15";
                        productCodes.add("15");
                        break;
                    // Example: tapping cl_rox16 gives type "16" and codes ["16", "21"], so every
                    // bound device whose code is 16 or 21 stays connected.
                    case R.id.cl_rox16:
                        type = "16";
                        productCodes.add("16");
                        productCodes.add("21");
                        break;
                    case R.id.cl_rox17:
                        type = "17";
                        productCodes.add("17");
                        productCodes.add("20");
                        break;
                    case R.id.cl_rox18:
                        type = "18";
                        productCodes.add("18");
                        productCodes.add("19");
                        break;
                    case R.id.cl_rox23:
                        type = "23";
                        productCodes.add("23");
                        break;
                    default:
                        type = "";
                        break;
                }
                // The count comes from mTypeBoundCount, filled by onConnectionStatusChange; with
                // no event yet or no bound device in the group the tap does nothing.
                int boundCount = UpdateGSDRoxFragment.this.getBoundCountByType(type);
                if (TextUtils.isEmpty(type) || boundCount <= 0) {
                    return;
                }
                // Disconnect bound devices of other types before starting the update
                ArrayList<String> otherMacs = new ArrayList<>();
                // A MAC missing from the product-code map gives null, which matches neither
                // branch's codes, so that device is treated as another group and disconnected.
                for (String mac : UpdateGSDRoxFragment.this.mBoundRoxs) {
                    String productCode = UpdateGSDRoxFragment.this.mMacProductCodeMap.get(mac);
                    if (!type.equals("11_13")) {
                        if (!productCodes.contains(productCode)) {
                            otherMacs.add(mac);
                        }
                    } else if (!"11".equals(productCode) && !"13".equals(productCode) && !"98".equals(productCode) && !"99".equals(productCode)) {
                        otherMacs.add(mac);
                    }
                }
                // The MACs are collected first and removed here, so mBoundRoxs is not changed
                // while the for-each above walks it.
                Iterator<String> iterator = otherMacs.iterator();
                while (iterator.hasNext()) {
                    String mac = iterator.next();
                    UpdateGSDRoxFragment.this.mClient.disconnect(mac);
                    UpdateGSDRoxFragment.this.mBoundRoxs.remove(mac);
                }
                // Switches the search to UNLOCK_BONDED before the update page opens;
                // onSupportVisible sets UNLOCK again when this page becomes visible.
                BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.UNLOCK_BONDED);
                UpdateGSDRoxFragment.this.start(OtaFragment.newInstance(type));
            }
        };
    }

    /**
     * Binds the views, starts every group label at 0 found and 0 bound, and leaves only the 11_13
     * and 16 rows visible.
     */
    @Override
    public void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        this.mSvRoxUpdate = (ScrollView) view.findViewById(R.id.sv_rox_update);
        this.mClRox1113 = (ConstraintLayout) view.findViewById(R.id.cl_rox11_13);
        this.mClRox15 = (ConstraintLayout) view.findViewById(R.id.cl_rox15);
        this.mTvRox1113Conn = (TextView) view.findViewById(R.id.tv_rox11_13_conn);
        this.mTvRox15Conn = (TextView) view.findViewById(R.id.tv_rox15_conn);
        this.mClRox16 = (ConstraintLayout) view.findViewById(R.id.cl_rox16);
        this.mTvRox16Conn = (TextView) view.findViewById(R.id.tv_rox16_conn);
        this.mClRox17 = (ConstraintLayout) view.findViewById(R.id.cl_rox17);
        this.mTvRox17Conn = (TextView) view.findViewById(R.id.tv_rox17_conn);
        this.mClRox18 = (ConstraintLayout) view.findViewById(R.id.cl_rox18);
        this.mTvRox18Conn = (TextView) view.findViewById(R.id.tv_rox18_conn);
        this.mClRox23 = (ConstraintLayout) view.findViewById(R.id.cl_rox23);
        this.mTvRox23Conn = (TextView) view.findViewById(R.id.tv_rox23_conn);
        ((TextView) view.findViewById(R.id.ideviceyu)).setText(getString(R.string.rox_update_connected).toUpperCase());
        this.mTvRox1113Conn.setText(getString(R.string.rox_update_version_rox11_13, 0, 0));
        // Groups 15, 17, 18 and 23 reuse the rox16_21 format string; only 11_13 has its own.
        this.mTvRox15Conn.setText(getString(R.string.rox_update_version_rox16_21, 0, 0));
        this.mTvRox16Conn.setText(getString(R.string.rox_update_version_rox16_21, 0, 0));
        this.mTvRox17Conn.setText(getString(R.string.rox_update_version_rox16_21, 0, 0));
        this.mTvRox18Conn.setText(getString(R.string.rox_update_version_rox16_21, 0, 0));
        this.mTvRox23Conn.setText(getString(R.string.rox_update_version_rox16_21, 0, 0));
        this.mClRox15.setVisibility(View.GONE);
        this.mClRox17.setVisibility(View.GONE);
        this.mClRox18.setVisibility(View.GONE);
        this.mClRox23.setVisibility(View.GONE);
        this.mRvFound = (RecyclerView) view.findViewById(R.id.rv_got);
        this.mRvBound = (RecyclerView) view.findViewById(R.id.rv_bound);
        this.mAddSubtractViewRssi = (AddSubtractViewDialog) view.findViewById(R.id.asv_rssi);
        this.mTvIgnoredRox = (TextView) view.findViewById(R.id.tv_update_rox_1);
        // Sets up the RSSI stepper, then shows the skipped count and posts the first delayed task.
        setRange();
        refreshIgnoredRox();
        addBackListener(view.findViewById(R.id.ll_back_ota));
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    @Override
    public void setListener() {
        // All six rows share one listener, which tells them apart by view id.
        super.setListener();
        this.mClRox1113.setOnClickListener(this.onClickListener);
        this.mClRox15.setOnClickListener(this.onClickListener);
        this.mClRox16.setOnClickListener(this.onClickListener);
        this.mClRox17.setOnClickListener(this.onClickListener);
        this.mClRox18.setOnClickListener(this.onClickListener);
        this.mClRox23.setOnClickListener(this.onClickListener);
    }

    @Override
    public void register() {
        super.register();
        // The Subscribe method onConnectionStatusChange receives events only between this call and
        // the unregister at the end of unRegister.
        EventBus.getDefault().register(this);
    }

    /**
     * Leaves the screen: restores the BONDED search type, disconnects every found and bound
     * device, and clears both shared collections.
     */
    @Override
    public void unRegister() {
        super.unRegister();
        BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.BONDED);
        // Called while mFoundRoxs still holds the found MACs; the set is cleared a few steps
        // later.
        SubRoxsManager.getInstance().listenToMacs(this.mFoundRoxs);
        Iterator<String> iterator = this.mFoundRoxs.iterator();
        while (iterator.hasNext()) {
            this.mClient.disconnect(iterator.next());
        }
        for (String mac : this.mBoundRoxs) {
            // Each bound device gets a LedModePacket built with no arguments before it is
            // disconnected, unlike the coloured packets sent on connection events.
            this.mWriter.sendPacket(mac, new LedModePacket(), new CommandCallback(3));
            this.mClient.disconnect(mac);
        }
        // The sets belong to App.instance, so clearing them here also empties them for every other
        // user.
        this.mFoundRoxs.clear();
        this.mBoundRoxs.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.UNLOCK);
    }

    /**
     * Ignores the event's contents and recounts both collections from scratch, so repeated events
     * give the same totals for the same devices.
     */
    @Subscribe
    public void onConnectionStatusChange(ConnectionStatusChange connectionStatusChange) {
        Iterator<String> iterator = this.mFoundRoxs.iterator();
        int found1113 = 0;
        int found15 = 0;
        int found16 = 0;
        int found17 = 0;
        int found18 = 0;
        int found23 = 0;
        // Found devices are only counted per group; devices with a null or unlisted product code
        // add to no counter.
        while (iterator.hasNext()) {
            String productCode = this.mMacProductCodeMap.get(iterator.next());
            if (productCode != null) {
                switch (productCode) {
                    case "11":
                    case "13":
                    case "98":
                    case "99":
                        found1113++;
                        break;
                    case "15":
                        found15++;
                        break;
                    case "16":
                    case "21":
                        found16++;
                        break;
                    case "17":
                    case "20":
                        found17++;
                        break;
                    case "18":
                    case "19":
                        found18++;
                        break;
                    case "23":
                        found23++;
                        break;
                    default:
                        break;
                }
            }
        }
        int bound1113 = 0;
        int bound15 = 0;
        int bound16 = 0;
        int bound17 = 0;
        int bound18 = 0;
        int bound23 = 0;
        // Light each bound device in the colour of its product group
        for (String mac : this.mBoundRoxs) {
            String productCode = this.mMacProductCodeMap.get(mac);
            if (productCode != null) {
                String color;
                switch (productCode) {
                    case "11":
                    case "13":
                    case "98":
                    case "99":
                        bound1113++;
                        color = "FF0000";
                        break;
                    case "15":
                        bound15++;
                        color = "00FF00";
                        break;
                    case "16":
                    case "21":
                        bound16++;
                        color = "0000FF";
                        break;
                    case "17":
                    case "20":
                        bound17++;
                        color = "FF00FF";
                        break;
                    case "18":
                    case "19":
                        bound18++;
                        color = "00FFFF";
                        break;
                    case "23":
                        bound23++;
                    default:
                        color = "FFFFFF";
                        break;
                }
                // Each bound device with a known code gets the start command, then the LED packet
                // with its colour and 65535; a device with no code gets neither.
                this.mWriter.sendStartCommand(mac, new SecondaryCommandRouter(20));
                this.mWriter.sendPacket(mac, new LedModePacket(color, 65535), new CommandCallback(20));
            }
        }
        // Each label shows the found count and then the bound count for its group, e.g. 3 found
        // and 2 bound.
        this.mTvRox1113Conn.setText(getString(R.string.rox_update_version_rox11_13, Integer.valueOf(found1113), Integer.valueOf(bound1113)));
        this.mTvRox15Conn.setText(getString(R.string.rox_update_version_rox16_21, Integer.valueOf(found15), Integer.valueOf(bound15)));
        this.mTvRox16Conn.setText(getString(R.string.rox_update_version_rox16_21, Integer.valueOf(found16), Integer.valueOf(bound16)));
        this.mTvRox17Conn.setText(getString(R.string.rox_update_version_rox16_21, Integer.valueOf(found17), Integer.valueOf(bound17)));
        this.mTvRox18Conn.setText(getString(R.string.rox_update_version_rox16_21, Integer.valueOf(found18), Integer.valueOf(bound18)));
        this.mTvRox23Conn.setText(getString(R.string.rox_update_version_rox16_21, Integer.valueOf(found23), Integer.valueOf(bound23)));
        // Stores the bound counts under the same keys the click handler uses as its type, so a tap
        // sees the counts of the latest event.
        this.mTypeBoundCount.put("11_13", Integer.valueOf(bound1113));
        this.mTypeBoundCount.put("15", Integer.valueOf(bound15));
        this.mTypeBoundCount.put("16", Integer.valueOf(bound16));
        this.mTypeBoundCount.put("17", Integer.valueOf(bound17));
        this.mTypeBoundCount.put("18", Integer.valueOf(bound18));
        this.mTypeBoundCount.put("23", Integer.valueOf(bound23));
    }

    /**
     * Configures the RSSI stepper from -100 to -10 in steps of 10 and starts it from the saved
     * "rssi_threshold" value, or -100 if none is saved.
     */
    private void setRange() {
        this.mAddSubtractViewRssi.minValue = -100;
        this.mAddSubtractViewRssi.buyMax = -10;
        this.mAddSubtractViewRssi.step = 10;
        this.mAddSubtractViewRssi.baseStep = 10;
        this.mAddSubtractViewRssi.setExtraText("(rssi)");
        this.mAddSubtractViewRssi.setNumber(PrefsHolder.of("").prefs.getInt("rssi_threshold", -100));
        // Value changes go through onRssiThresholdChanged to BleSearchManager.setRssiThreshold;
        // this method does not write the value back to the preferences.
        this.mAddSubtractViewRssi.listener = UpdateGSDRoxFragment::onRssiThresholdChanged;
    }

    /**
     * Gives each list a vertical LinearLayoutManager and its adapter.
     */
    private void initRecyclerView() {
        LinearLayoutManager foundManager = new LinearLayoutManager(getContext());
        this.mRvFound.setAdapter(this.mAdapterFound);
        this.mRvFound.setLayoutManager(foundManager);
        LinearLayoutManager boundManager = new LinearLayoutManager(getContext());
        this.mRvBound.setAdapter(this.mAdapterBound);
        this.mRvBound.setLayoutManager(boundManager);
    }

    private static void updateRssiThreshold(double value, int unused) {
        // The cast drops the fraction toward zero, so -45.7 would become -45; the stepper's steps
        // of 10 give whole values.
        BleSearchManager.getInstance().setRssiThreshold((int) value);
    }

    private int getBoundCountByType(String type) {
        Integer count = this.mTypeBoundCount.get(type);
        return count == null ? 0 : count.intValue();
    }

    /**
     * Fills both lists from the connect-info map in the current order of the found set and bound
     * list; a MAC with no entry adds a null item.
     */
    private void showDebugInfo() {
        ArrayList foundInfos = new ArrayList();
        ArrayList boundInfos = new ArrayList();
        Iterator<String> foundIterator = this.mFoundRoxs.iterator();
        while (foundIterator.hasNext()) {
            foundInfos.add(this.mRoxConnectInfoMap.get(foundIterator.next()));
        }
        Iterator<String> boundIterator = this.mBoundRoxs.iterator();
        while (boundIterator.hasNext()) {
            boundInfos.add(this.mRoxConnectInfoMap.get(boundIterator.next()));
        }
        this.mAdapterFound.replaceData(foundInfos);
        this.mAdapterBound.replaceData(boundInfos);
        // Also refreshes the skipped count and posts another delayed task.
        refreshIgnoredRox();
    }

    // Shows the ignored count and schedules the next refresh in one second
    private void refreshIgnoredRox() {
        // Shows the size of BleSearchManager's rssiSkipped set, taken at the moment of the call.
        this.mTvIgnoredRox.setText(String.valueOf(this.mIgnoredRoxList.size()));
        sHandler.postDelayed(new UiTaskRunnable(12, this), 1000L);
    }

    // The command result is ignored
    private static void handleStartCommandResult(int code) {
    }

    // The command result is ignored
    private static void handleLedModeResult(int code) {
    }
}
