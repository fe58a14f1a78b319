/*
 * This screen prepares ROX devices for an update, grouped by product type. Its found set, bound
 * list, product-code map, connect-info map and RSSI-skipped set are the same objects held by App
 * and BleSearchManager, so it reads and clears live shared state. While the page is visible,
 * search runs in UNLOCK mode with gsdBlocked set. On each ConnectionStatusChange event it recounts
 * found and bound devices per group, lights each bound device in a group colour and stores the
 * bound counts. Tapping a group row disconnects bound devices of other groups, switches search to
 * UNLOCK_BONDED and opens OtaFragment for that group. Leaving restores BONDED search, disconnects
 * every device and empties the shared collections.
 */
package com.obdadex.roxs2.fragment.tab.more.settings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.callback2.BleWriteCallback;
import app.callback2.CommandCallback;
import app.callback2.ScreenActionCallback;

import app.ble.BleCommandSender;
import app.ble.SubRoxsManager;

import app.mivoro.LedModePacket;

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

import app.prefs.PrefsHolder;
import app.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateRoxFragment extends BaseBleFragment {

    /**
     * Found device MACs. This is the same set object as App.uidSet, so the clear in unRegister
     * empties it app-wide.
     */
    private final Set<String> mFoundRoxs;

    /**
     * Bound device MACs. This is the same list as App.secondaryList, and the group-row click
     * removes the devices it disconnects from it.
     */
    private final List<String> mBoundRoxs;

    // mac, product code
    private final Map<String, String> mMacProductCodeMap;

    // mac, ROX connect information
    private final Map<String, ROXConnectInfo> mRoxConnectInfoMap;

    // ROX ignored by the RSSI threshold
    private final Set<String> mIgnoredRoxList;

    // Bound device count per type
    private final Map<String, Integer> mTypeBoundCount = new HashMap<>();

    /**
     * Main-thread handler that the ignored-count loop posts to. The loop reschedules itself, so it
     * runs until its runnable is removed.
     */
    private static final Handler sHandler = App.mainHandler;

    /**
     * A single fixed Runnable instance, so that removeCallbacks can match and cancel the pending
     * post. A fresh lambda on each call would not match.
     */
    private final Runnable mRefreshIgnoredRoxRunnable = this::refreshIgnoredRox;

    /**
     * Each product group has a clickable row and a text view showing its found and bound counts.
     */
    private ConstraintLayout mClRox1113;
    private ConstraintLayout mClRox15;
    private ConstraintLayout mClRox16;
    private ConstraintLayout mClRox17;
    private ConstraintLayout mClRox18;
    private ConstraintLayout mClRox23;
    private ScrollView mSvRoxUpdate;
    private TextView mTvRox1113Conn;
    private TextView mTvRox15Conn;
    private TextView mTvRox16Conn;
    private TextView mTvRox17Conn;
    private TextView mTvRox18Conn;
    private TextView mTvRox23Conn;
    private RecyclerView mRvFound;
    private RecyclerView mRvBound;
    private BaseQuickAdapter<ROXConnectInfo, BaseViewHolder> mAdapterFound;
    private BaseQuickAdapter<ROXConnectInfo, BaseViewHolder> mAdapterBound;
    private AddSubtractViewDialog mAddSubtractViewRssi;
    private TextView mTvIgnoredRox;

    /**
     * Takes references to the shared collections rather than building its own.
     */
    public UpdateRoxFragment() {
        App app = App.instance;
        mFoundRoxs = app.uidSet;
        mBoundRoxs = app.secondaryList;
        mMacProductCodeMap = BleSearchManager.getInstance().productCodes;
        mRoxConnectInfoMap = BleSearchManager.getInstance().connectInfos;
        mIgnoredRoxList = BleSearchManager.getInstance().rssiSkipped;
    }

    public static UpdateRoxFragment newInstance() {
        return new UpdateRoxFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_ox_update;
    }

    @Override
    public String getPageName() {
        return "Update ROX";
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    @Override
    public void initView(View container, Bundle savedInstanceState) {
        super.initView(container, savedInstanceState);
        mSvRoxUpdate = container.findViewById(R.id.sv_ox_update);

        mClRox1113 = container.findViewById(R.id.cl_rox11_13);
        mClRox15 = container.findViewById(R.id.cl_rox15);

        mTvRox1113Conn = container.findViewById(R.id.tv_ox_1113_conn);

        mTvRox15Conn = container.findViewById(R.id.tv_ox_15_conn);

        mClRox16 = container.findViewById(R.id.cl_rox16);
        mTvRox16Conn = container.findViewById(R.id.tv_ox_16_conn);

        mClRox17 = container.findViewById(R.id.cl_rox17);
        mTvRox17Conn = container.findViewById(R.id.tv_ox_17_conn);

        mClRox18 = container.findViewById(R.id.cl_rox18);
        mTvRox18Conn = container.findViewById(R.id.tv_ox_18_conn);

        mClRox23 = container.findViewById(R.id.cl_rox23);
        mTvRox23Conn = container.findViewById(R.id.tv_ox_23_conn);

        // The two format arguments are the found count and then the bound count, the same order
        // used in onConnectionStatusChange.
        mTvRox1113Conn.setText(getString(R.string.debug_info_found_rox, 0, 0));
        mTvRox15Conn.setText(getString(R.string.debug_info_found_rox, 0, 0));
        mTvRox16Conn.setText(getString(R.string.debug_info_found_rox, 0, 0));
        mTvRox17Conn.setText(getString(R.string.debug_info_found_rox, 0, 0));
        mTvRox18Conn.setText(getString(R.string.debug_info_found_rox, 0, 0));
        mTvRox23Conn.setText(getString(R.string.debug_info_found_rox, 0, 0));

        mRvFound = container.findViewById(R.id.rv_found_rox);
        mRvBound = container.findViewById(R.id.rv_bond_rox);
        mAddSubtractViewRssi = container.findViewById(R.id.adv_rssi);
        mTvIgnoredRox = container.findViewById(R.id.tv_ignored_rox);
        setRange();
        // Starts the self-rescheduling loop, which stops only when onDestroyView removes it.
        refreshIgnoredRox();

        addBackListener(container.findViewById(R.id.ibt_back));
    }

    @Override
    public void register() {
        super.register();
        // Needed for onConnectionStatusChange to receive events. unRegister unregisters to match.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        // Undoes the search settings made in onSupportVisible, then disconnects all devices and
        // empties the shared collections.
        super.unRegister();
        BleSearchManager bleSearchManager = BleSearchManager.getInstance();
        bleSearchManager.changeSearchType(BleSearchManager.SearchType.BONDED);
        bleSearchManager.gsdBlocked = false;

        // Called while mFoundRoxs still holds the found MACs. The clear comes only after the
        // disconnects.
        SubRoxsManager.getInstance().listenToMacs(mFoundRoxs);

        for (String mac : mFoundRoxs) {
            mClient.disconnect(mac);
        }
        // Each bound device gets a LedModePacket built with no arguments before it is
        // disconnected. This differs from the coloured packet sent on every status change.
        for (String mac : mBoundRoxs) {
            BleCommandSender writer = mWriter;
            writer.sendPacket(mac, new LedModePacket(), new CommandCallback(3));
            mClient.disconnect(mac);
        }
        // This also empties App.uidSet and App.secondaryList, because they are the same objects.
        mFoundRoxs.clear();
        mBoundRoxs.clear();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onConnectionStatusChange(final ConnectionStatusChange c) {
        int count1113 = 0;
        int count15 = 0;
        int count16 = 0;
        int count17 = 0;
        int count18 = 0;
        int count23 = 0;

        for (String mac : mFoundRoxs) {
            String pc = mMacProductCodeMap.get(mac);
            if (pc == null) {
                continue;
            }

            switch (pc) {
                case "11":
                case "13":
                    count1113++;
                    break;
                case "15":
                    count15++;
                    break;
                case "16":
                case "21":
                    count16++;
                    break;
                case "17":
                case "20":
                    count17++;
                    break;
                case "18":
                case "19":
                    count18++;
                    break;
                case "23":
                    count23++;
                    break;
                default:
            }
        }

        int bond1113 = 0;
        int bond15 = 0;
        int bond16 = 0;
        int bond17 = 0;
        int bond18 = 0;
        int bond23 = 0;

        for (String mac : mBoundRoxs) {
            String pc = mMacProductCodeMap.get(mac);
            if (pc == null) {
                continue;
            }

            // A code outside every group keeps white but still receives the start command and the
            // LED packet below.
            String color = "FFFFFF";

            switch (pc) {
                case "11":
                case "13":
                    bond1113++;
                    color = "FF0000";
                    break;
                case "15":
                    bond15++;
                    color = "00FF00";
                    break;
                case "16":
                case "21":
                    bond16++;
                    color = "0000FF";
                    break;
                case "17":
                case "20":
                    bond17++;
                    color = "FF00FF";
                    break;
                case "18":
                case "19":
                    bond18++;
                    color = "00FFFF";
                    break;
                case "23":
                    bond23++;
                    color = "FFFFFF";
                    break;
                default:
            }

            // Sent to every bound device on every event, so all bound devices are re-lit whenever
            // any connection status changes. Example: bound codes 11, 20 and 20 light red, magenta
            // and magenta, giving bond1113 = 1 and bond17 = 2.
            mWriter.sendStartCommand(mac, new ScreenActionCallback(21));
            mWriter.sendPacket(mac, new LedModePacket(color, 0xFFFF), new BleWriteCallback(25));
        }

        mTvRox1113Conn.setText(getString(R.string.debug_info_found_rox, count1113, bond1113));
        mTvRox15Conn.setText(getString(R.string.debug_info_found_rox, count15, bond15));
        mTvRox16Conn.setText(getString(R.string.debug_info_found_rox, count16, bond16));
        mTvRox17Conn.setText(getString(R.string.debug_info_found_rox, count17, bond17));
        mTvRox18Conn.setText(getString(R.string.debug_info_found_rox, count18, bond18));
        mTvRox23Conn.setText(getString(R.string.debug_info_found_rox, count23, bond23));

        // The keys match the type strings set by the row click, so getBoundCountByType can find
        // them. Before the first event the map is empty and every lookup gives 0.
        mTypeBoundCount.put("11_13", bond1113);
        mTypeBoundCount.put("15", bond15);
        mTypeBoundCount.put("16", bond16);
        mTypeBoundCount.put("17", bond17);
        mTypeBoundCount.put("18", bond18);
        mTypeBoundCount.put("23", bond23);
    }

    @Override
    public void setListener() {
        super.setListener();
        mClRox1113.setOnClickListener(onClickListener);
        mClRox15.setOnClickListener(onClickListener);
        mClRox16.setOnClickListener(onClickListener);
        mClRox17.setOnClickListener(onClickListener);
        mClRox18.setOnClickListener(onClickListener);
        mClRox23.setOnClickListener(onClickListener);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        BleSearchManager manager = BleSearchManager.getInstance();
        manager.changeSearchType(BleSearchManager.SearchType.UNLOCK);
        manager.gsdBlocked = true;
    }

    private static void onSearchStatusAction(int action) {
        // no need to action
    }

    private static void onConnectionStatusTickAction(int action) {
        // no need to action
    }

    public static void handleSearchStatusAction(int action) {
        onSearchStatusAction(action);
    }

    public static void handleConnectionStatusTickAction(int action) {
        onConnectionStatusTickAction(action);
    }

    /**
     * Shows the current size of the RSSI-skipped set and posts itself to sHandler again 1000
     * ms later.
     */
    private void refreshIgnoredRox() {
        // Removing first keeps at most one post pending, even when this is called from initView,
        // showDebugInfo or callRefreshIgnoredRox while a post is already queued.
        sHandler.removeCallbacks(mRefreshIgnoredRoxRunnable);
        mTvIgnoredRox.setText(String.valueOf(mIgnoredRoxList.size()));
        sHandler.postDelayed(mRefreshIgnoredRoxRunnable, 1000L);
    }

    @Override
    public void onDestroyView() {
        // Stops the loop before the views are torn down. Without this, the runnable would keep
        // updating mTvIgnoredRox and rescheduling itself.
        sHandler.removeCallbacks(mRefreshIgnoredRoxRunnable);
        super.onDestroyView();
    }

    public static void callRefreshIgnoredRox(UpdateRoxFragment fragment) {
        fragment.refreshIgnoredRox();
    }

    /**
     * Returns 0 for a type with no entry. That covers the empty type and every type before the
     * first connection event.
     */
    private int getBoundCountByType(String type) {
        Integer count = mTypeBoundCount.get(type);
        return count != null ? count : 0;
    }

    public static int getBoundCountForType(UpdateRoxFragment fragment, String type) {
        return fragment.getBoundCountByType(type);
    }

    /**
     * Returns the live list, so removals by the caller also change App.secondaryList.
     */
    public static List<String> getBoundRoxs(UpdateRoxFragment fragment) {
        return fragment.mBoundRoxs;
    }

    public static Map<String, String> getMacProductCodeMap(UpdateRoxFragment fragment) {
        return fragment.mMacProductCodeMap;
    }

    /**
     * Builds rows by looking up each MAC's connect info, in set and list order. A MAC with no
     * entry in the map adds a null row.
     */
    private void showDebugInfo() {
        List<ROXConnectInfo> foundRoxList = new ArrayList<>();
        for (String mac : mFoundRoxs) {
            foundRoxList.add(mRoxConnectInfoMap.get(mac));
        }

        List<ROXConnectInfo> boundRoxList = new ArrayList<>();
        for (String mac : mBoundRoxs) {
            boundRoxList.add(mRoxConnectInfoMap.get(mac));
        }

        mAdapterFound.replaceData(foundRoxList);
        mAdapterBound.replaceData(boundRoxList);

        refreshIgnoredRox();
    }

    private void initRecyclerView() {
        LinearLayoutManager foundLinearLayoutManager = new LinearLayoutManager(getContext());
        mRvFound.setAdapter(mAdapterFound);
        mRvFound.setLayoutManager(foundLinearLayoutManager);

        LinearLayoutManager boundLinearLayoutManager = new LinearLayoutManager(getContext());
        mRvBound.setAdapter(mAdapterBound);
        mRvBound.setLayoutManager(boundLinearLayoutManager);
    }

    /**
     * Limits the RSSI control to minValue -100 and buyMax -10, moving in steps of 10. It starts at
     * the saved rssi_threshold, which defaults to -100.
     */
    private void setRange() {
        mAddSubtractViewRssi.minValue = -100;
        mAddSubtractViewRssi.buyMax = -10;
        mAddSubtractViewRssi.step = 10;
        mAddSubtractViewRssi.baseStep = 10;
        mAddSubtractViewRssi.setExtraText("(rssi)");
        mAddSubtractViewRssi.setNumber(PrefsHolder.getInstance("").prefs.getInt("rssi_threshold", -100));
        // Every change on the control is passed on to BleSearchManager through setRssiThreshold.
        mAddSubtractViewRssi.listener = UpdateRoxFragment::setRssiThreshold;
    }

    public static void setRssiThreshold(double newValue) {
        applyRssiThreshold(newValue, 0);
    }

    private static void applyRssiThreshold(double newValue, int delay) {
        BleSearchManager manager = BleSearchManager.getInstance();
        // The cast truncates toward zero, so -55.7 becomes -55.
        manager.setRssiThreshold((int) newValue);
    }

    /**
     * Maps the tapped row to a type key and the product codes of that group. For the 11_13 group
     * the list holds only the key, so codes 11 and 13 are checked separately below.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View view) {
            UpdateRoxFragment fragment = UpdateRoxFragment.this;
            ArrayList<String> targetProductCodes = new ArrayList<>();
            String type = "";
            switch (view.getId()) {
                case R.id.cl_rox11_13:
                    type = "11_13";
                    targetProductCodes.add("11_13");
                    break;
                case R.id.cl_rox15:
                    type = "15";
                    targetProductCodes.add("15");
                    break;
                case R.id.cl_rox16:
                    type = "16";
                    targetProductCodes.add("16");
                    targetProductCodes.add("21");
                    break;
                case R.id.cl_rox17:
                    type = "17";
                    targetProductCodes.add("17");
                    targetProductCodes.add("20");
                    break;
                case R.id.cl_rox18:
                    type = "18";
                    targetProductCodes.add("18");
                    targetProductCodes.add("19");
                    break;
                case R.id.cl_rox23:
                    type = "23";
                    targetProductCodes.add("23");
                    break;
                default:
            }

            // Stops here without navigating when no devices of this type are bound. An unknown
            // view yields the empty type and a count of 0, so it stops here too.
            int boundCount = getBoundCountForType(fragment, type);
            if (boundCount <= 0) {
                return;
            }
            if (!TextUtils.isEmpty(type)) {
                // disconnect bound ROX of other types before starting the update
                List<String> toDisconnect = new ArrayList<>();
                // For 11_13, bound devices with code 11 or 13 are kept; for other types, devices
                // whose code is in targetProductCodes are kept. A MAC with no product code is
                // disconnected in both cases. Example: type 17 with bound codes 17, 20 and 15
                // disconnects only the code-15 device.
                for (String mac : getBoundRoxs(fragment)) {
                    String pc = getMacProductCodeMap(fragment).get(mac);
                    if (type.equals("11_13")) {
                        if (!"11".equals(pc) && !"13".equals(pc)) {
                            toDisconnect.add(mac);
                        }
                    } else {
                        if (!targetProductCodes.contains(pc)) {
                            toDisconnect.add(mac);
                        }
                    }
                }
                // The MACs are collected first and removed after the loop, because changing a
                // standard java.util list while iterating it with for-each throws
                // ConcurrentModificationException.
                for (String mac : toDisconnect) {
                    fragment.mClient.disconnect(mac);
                    getBoundRoxs(fragment).remove(mac);
                }
                BleSearchManager manager = BleSearchManager.getInstance();
                // The search mode changes before OtaFragment opens for the chosen type key.
                manager.changeSearchType(BleSearchManager.SearchType.UNLOCK_BONDED);
                fragment.start(OtaFragment.newInstance(type));
            }
        }
    };

}
