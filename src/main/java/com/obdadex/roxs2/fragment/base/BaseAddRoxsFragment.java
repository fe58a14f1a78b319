/*
 * Runs a Bluetooth scan screen where ROX units are found and assigned, and shows live counts of
 * found, bound and RSSI-skipped units. The collection fields hold references to collections owned
 * by App.instance and BleSearchManager, so counting or clearing them here acts on app-wide state.
 * Subclasses choose the search mode through getSearchType. onSupportVisible pushes that mode to
 * BleSearchManager, the Play button advances the mode or finishes, and unRegister switches
 * scanning to BONDED, hands the found ids to SubRoxsManager, disconnects them and empties the
 * found set. Leaving while any unit is found but not added first shows a confirmation dialog.
 */
package com.obdadex.roxs2.fragment.base;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.listener.ViewClickListener;

import app.views.ViewHelper;


import app.prefs.PrefsHolder;

import app.ble.SubRoxsManager;
import app.brightness.MultiActionClickListener;
import app.listeners.TertiaryViewClickRouter;
import app.listeners.ViewClickRouter2;
import app.util3.RoxsUtils;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.model.debug.ROXConnectInfo;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;
import com.obdadex.roxs2.model.event.LegacyRoksFound;
import com.obdadex.roxs2.view.add.AddSubtractViewDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.log.Logger3;

public abstract class BaseAddRoxsFragment extends BaseBleFragment {
    /**
     * Main-thread handler that reschedules the ignored-count refresh every second.
     */
    private static final Handler sHandler = App.mainHandler;
    protected List<HostRoxs> mHostRoxsList;
    private BaseQuickAdapter<ROXConnectInfo, BaseViewHolder> mAdapterBound;

    private BaseQuickAdapter<ROXConnectInfo, BaseViewHolder> mAdapterFound;

    private AddSubtractViewDialog mAddSubtractViewRssi;



    /**
     * BleSearchManager's rssiSkipped set. Only its size is used, shown in tv_ignored_rox.
     */
    private final Set<String> mIgnoredRoxList;

    /**
     * App.instance.uidSet. Whether it is empty decides if leaving the page first asks about units
     * that were found but not added.
     */
    private final Set<String> mFoundRoxs;

    private final ViewClickListener onClickListener;

    /**
     * Bound ids, used for the count and the Play check in every mode except SYNC, and disconnected
     * when leaving UNLOCK mode.
     */
    protected List<String> mBoundRoxs;
    private ImageView mImgMaskingBound;

    private ImageView mImgMaskingFound;
    private TextView mTvLegacyFound;
    protected Button mBtnPlay;
    private RecyclerView mRvBound;
    private RecyclerView mRvFound;
    private TextView mTvBoundCount;
    private TextView mTvFoundCount;
    private TextView mTvIgnoredRox;

    private TextView mTvNotFound;
    /**
     * BleSearchManager's connectInfos map. showDebugInfo looks it up by found id, bound id and
     * host mac.
     */
    private final Map<String, ROXConnectInfo> mRoxConnectInfoMap;

    /**
     * The assignments alias the shared collections rather than copying them, so changes made
     * elsewhere appear here at once.
     */
    public BaseAddRoxsFragment() {
        mFoundRoxs = App.instance.uidSet;
        mBoundRoxs = App.instance.secondaryList;
        mHostRoxsList = App.instance.hostRoxsList;
        mRoxConnectInfoMap = BleSearchManager.getInstance().connectInfos;
        mIgnoredRoxList = BleSearchManager.getInstance().rssiSkipped;

        onClickListener = new ViewClickListener() {
            @Override
            public final void onViewClicked(View view) {
                final int id = view.getId();
                if (id == R.id.tv_legacy_found)
                    legacyRoxsFound();
                else if (id == R.id.btn_play)
                    nextPage();
                else if (id == R.id.tv_not_found)
                    popupDialog();
            }
        };
    }

    /**
     * The cast truncates toward zero, so a stepper value of -55.9 becomes a threshold of -55.
     */
    public static void applyRssiRange(double v) {
        BleSearchManager.getInstance().setRssiThreshold((int) v);
    }

    public static void dismissPopupDialog(PromptDialog2 dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Acts only in UNLOCK mode, and disconnects every bound id through mClient.
     */
    private void disconnectUnlockProRoxs() {
        if (getSearchType().equals(BleSearchManager.SearchType.UNLOCK))
            for (String boundRoy : mBoundRoxs) {
                mClient.disconnect(boundRoy);
            }
    }

    /**
     * In SYNC the displayed number comes from RoxsUtils.getAllDeviceCount2 over the host list,
     * while nextPage checks the number of host entries instead.
     */
    private void displayBoundView() {
        if (getSearchType().equals(BleSearchManager.SearchType.SYNC))
            mTvBoundCount.setText(String.valueOf(RoxsUtils.getAllDeviceCount2(mHostRoxsList)));
        else
            mTvBoundCount.setText(String.valueOf(mBoundRoxs.size()));
    }

    private void displayFoundView() {
        mTvFoundCount.setText(String.valueOf(mFoundRoxs.size()));
    }

    public static void updateIgnoredRox(BaseAddRoxsFragment fragment) {
        fragment.refreshIgnoredRox();
    }

    public static void dismissLegacyDialog(PromptDialog2 dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    public static void dismissNextPageDialog(PromptDialog2 dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * nextPage requires this to be at least 1: host entries in SYNC, bound ids otherwise.
     */
    private int getRoxsListSize() {
        return getSearchType().equals(BleSearchManager.SearchType.SYNC) ? mHostRoxsList.size() : mBoundRoxs.size();
    }

    public static void dismissNotAddedDialog(PromptDialog2 dialog, View view) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be attached
     * to only one RecyclerView at a time.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mRvFound.setAdapter(mAdapterFound);
        mRvFound.setLayoutManager(linearLayoutManager);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(_mActivity);
        mRvBound.setAdapter(mAdapterBound);
        mRvBound.setLayoutManager(linearLayoutManager2);
    }

    /**
     * Leaves the page without adding the found units: it disconnects bound units in UNLOCK mode,
     * sets result code -1 (the value of RESULT_OK), pops the fragment, and only then dismisses the
     * dialog, allowing state loss because the fragment is already being popped.
     */
    public static void confirmNotAddedDialog(BaseAddRoxsFragment fragment, PromptDialog2 dialog, View view) {
        fragment.disconnectUnlockProRoxs();
        fragment.setFragmentResult(-1, new Bundle());
        fragment.pop();
        dialog.dismissAllowingStateLoss();
    }

    public static void showLegacyRoxsFound(BaseAddRoxsFragment fragment) {
        fragment.legacyRoxsFound();
    }

    public static void goNextPage(BaseAddRoxsFragment fragment) {
        fragment.nextPage();
    }

    /**
     * Shows a one-button dialog whose only action is to close it.
     */
    private void legacyRoxsFound() {
        final PromptDialog2.Builder builder = new PromptDialog2.Builder(_mActivity);
        builder.setMessage(this.getString(R.string.dialog_legacy_found));
        builder.args.putInt("size", 200);
        final PromptDialog2 promptDialog2 = (PromptDialog2) builder.create();
        promptDialog2.setNegativeButton(this.getString(R.string.ok), new ViewClickRouter2(3, promptDialog2));
        promptDialog2.show(this.getFragmentManager());
    }

    /**
     * An empty list shows an OK-only prompt asking for at least one ROX. Otherwise UNLOCK moves
     * scanning to UNLOCK_BONDED and ALL moves it to NONE, staying on the page. SYNC sets result -1
     * and calls back(), which still shows the not-added dialog if the found set is non-empty. Any
     * other mode is only logged.
     */
    private void nextPage() {
        if (this.getRoxsListSize() < 1) {
            final String string = this.getString(R.string.please_assign_at_least_one_rox);
            final PromptDialog2.Builder builder = new PromptDialog2.Builder(_mActivity);
            builder.setMessage(string);
            builder.args.putInt("size", 200);
            final PromptDialog2 promptDialog2 = (PromptDialog2) builder.create();
            promptDialog2.setNegativeButton(this.getString(R.string.ok), new GroupPromptClickListener(promptDialog2, 0));
            promptDialog2.show(this.getFragmentManager());
        } else {
            if (this.getSearchType().equals(BleSearchManager.SearchType.UNLOCK)) {
                BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.UNLOCK_BONDED);
                return;
            }
            if (this.getSearchType().equals(BleSearchManager.SearchType.ALL)) {
                BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.NONE);
                return;
            }
            if (this.getSearchType().equals(BleSearchManager.SearchType.SYNC)) {
                this.setFragmentResult(-1, new Bundle());
                this.back();
            } else {
                Logger3.debug("BaseAddRoxsFragment#nextPage#: 未处理的类型");
            }
        }
    }

    public static void showPopupDialog(BaseAddRoxsFragment fragment) {
        fragment.popupDialog();
    }

    /**
     * The No button goes to MultiActionClickListener with this fragment. The OK button goes to
     * RoxsPromptClickListener.
     */
    private void popNotAddedDialog() {
        final PromptDialog2.Builder builder = new PromptDialog2.Builder(_mActivity);
        builder.setMessage(this.getString(R.string.ble_rox_found_not_added_anyone));
        builder.args.putInt("size", 200);
        final PromptDialog2 promptDialog2 = (PromptDialog2) builder.create();
        promptDialog2.setNegativeButton(this.getString(R.string.btn_no), new MultiActionClickListener(this, 4, promptDialog2));
        promptDialog2.setPositiveButton(this.getString(R.string.ok), new RoxsPromptClickListener(promptDialog2, 0));
        promptDialog2.show(this.getFragmentManager());
    }

    /**
     * Shows a titled hint with a single confirm button.
     */
    private void popupDialog() {
        PromptDialog2.Builder builder = new PromptDialog2.Builder(_mActivity);
        String string = getString(R.string.title_rox_not_found);
        builder.args.putString("title", string);
        builder.setMessage(getString(R.string.dialog_check_rox));
        PromptDialog2 dialog2 = (PromptDialog2) builder.create();
        dialog2.setPositiveButton(getString(R.string.built_in_ble_ok), new TertiaryViewClickRouter(6, dialog2));
        dialog2.show(getFragmentManager());
    }

    /**
     * Reposts itself through updateIgnoredRox after 1000 ms, so one call keeps the skipped count
     * refreshing about once a second from then on.
     */
    private void refreshIgnoredRox() {
        mTvIgnoredRox.setText(String.valueOf(mIgnoredRoxList.size()));
        sHandler.postDelayed(() -> updateIgnoredRox(this), 1000L);
    }

    private void refreshUI() {
        displayFoundView();
        displayBoundView();
    }

    /**
     * Sets up the RSSI stepper from -100 to -10 dBm in steps of 10. It starts at the stored
     * rssi_threshold, or at -100 if nothing is stored, and sends every change to applyRssiRange.
     */
    private void setRange() {
        mAddSubtractViewRssi.minValue = -100;
        mAddSubtractViewRssi.buyMax = -10;
        mAddSubtractViewRssi.step = 10;
        mAddSubtractViewRssi.baseStep = 10;
        mAddSubtractViewRssi.setExtraText("(rssi)");
        mAddSubtractViewRssi.setNumber
                (PrefsHolder.get("").prefs.getInt("rssi_threshold", -100));

        AddSubtractViewDialog addSubtractViewDialog = mAddSubtractViewRssi;
        addSubtractViewDialog.listener = BaseAddRoxsFragment::applyRssiRange;
    }

    /**
     * The found adapter gets info for each found id. The bound adapter gets info for each bound id
     * followed by each host mac. The loop refreshing the ignored count is then started.
     */
    private void showDebugInfo() {
        List<ROXConnectInfo> mFound = new ArrayList<>();
        List<ROXConnectInfo> mBound = new ArrayList<>();
        for (String uid : mFoundRoxs)
            mFound.add(mRoxConnectInfoMap.get(uid));
        for (String uid : mBoundRoxs)
            mBound.add(mRoxConnectInfoMap.get(uid));
        for (HostRoxs hostRoxs : mHostRoxsList)
            mBound.add(mRoxConnectInfoMap.get(hostRoxs.mac));
        mAdapterFound.replaceData(mFound);
        mAdapterBound.replaceData(mBound);
        refreshIgnoredRox();
    }

    public abstract BleSearchManager.SearchType getSearchType();

    /**
     * If any found unit is pending, shows the not-added dialog and stays. Otherwise sets result -1
     * in SYNC, disconnects bound units in UNLOCK, and leaves.
     */
    @Override
    public void back() {
        if (mFoundRoxs.size() > 0) {
            popNotAddedDialog();
        } else {
            if (getSearchType().equals(BleSearchManager.SearchType.SYNC))
                setFragmentResult(-1, new Bundle());
            disconnectUnlockProRoxs();
            super.back();
        }
    }

    /**
     * Returns null for NONE and for any mode not listed, such as BONDED or UNLOCK_BONDED.
     */
    @Override
    public String getPageName() {
        String path = null;
        switch (getSearchType()) {
            case ALL:
                path = "Upgrade Music Library – Add ROX";
                break;
            case SYNC:
                path = "Sync New ROX";
                break;
            case UNLOCK:
                path = "Unlock Pro – Add ROX";
                break;
            case NONE:
            default:
                break;
        }
        return path;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    @Override
    public abstract int getLayoutResId();

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTvFoundCount = view.findViewById(R.id.tv_found_count);
        mTvBoundCount = view.findViewById(R.id.tv_bound_count);
        mTvNotFound = view.findViewById(R.id.tv_not_found);
        mBtnPlay = view.findViewById(R.id.btn_play);
        mImgMaskingFound = view.findViewById(R.id.img_masking_found);
        mImgMaskingBound = view.findViewById(R.id.img_masking_bound);
        mTvLegacyFound = view.findViewById(R.id.tv_legacy_found);
        mRvFound = view.findViewById(R.id.rv_found);
        mRvBound = view.findViewById(R.id.rv_bound);
        mAddSubtractViewRssi = view.findViewById(R.id.add_subtract_view_rssi);
        mTvIgnoredRox = view.findViewById(R.id.tv_ignored_rox);

        ViewHelper.decorate(mTvNotFound);

        addBackListener(view.findViewById(R.id.img_rox));

        displayBoundView();
        displayFoundView();
    }

    /**
     * Returns true when the dialog is shown, so the press is consumed. SYNC sets the result and
     * returns false without calling super. Any other mode disconnects UNLOCK units and defers to
     * super.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (mFoundRoxs.size() > 0) {
            popNotAddedDialog();
            return true;
        }
        if (getSearchType().equals(BleSearchManager.SearchType.SYNC)) {
            setFragmentResult(-1, new Bundle());
            return false;
        }
        disconnectUnlockProRoxs();
        return super.onBackPressedSupport();
    }

    @Subscribe
    public void onConnectionStatusChange(ConnectionStatusChange connectionStatusChange) {
        refreshUI();
    }

    @Subscribe
    public void onLegacyRoksFound(LegacyRoksFound LegacyRoksFound) {
        // The view becomes visible on the first event and stays visible. The null check allows a
        // layout without tv_legacy_found.
        if (mTvLegacyFound != null && mTvLegacyFound.getVisibility() != View.VISIBLE)
            mTvLegacyFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reasserts the subclass's mode each time the page shows, because nextPage and unRegister
        // switch the mode to other values.
        BleSearchManager.getInstance().changeSearchType(getSearchType());
    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        mTvNotFound.setOnClickListener(onClickListener);
        // findViewById yields null when the layout lacks this id, so the listener is attached only
        // if the view exists.
        if (mTvLegacyFound != null)
            mTvLegacyFound.setOnClickListener(onClickListener);

        mBtnPlay.setOnClickListener(onClickListener);
    }

    @Override
    public void unRegister() {
        // Stops any masking animations before scanning falls back to BONDED.
        mImgMaskingFound.clearAnimation();
        mImgMaskingBound.clearAnimation();
        BleSearchManager.getInstance().changeSearchType(BleSearchManager.SearchType.BONDED);
// 监听找到的rox
        SubRoxsManager.getInstance().listenToMacs(mFoundRoxs);
        // Each found id is disconnected after being handed to listenToMacs.
        for (String str : mFoundRoxs)
            mClient.disconnect(str);

        // Emptying the set clears App.instance.uidSet itself. This happens only after listenToMacs
        // and the disconnect loop have used it.
        mFoundRoxs.clear();
        EventBus.getDefault().unregister(this);
    }
}
