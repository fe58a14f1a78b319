/*
 * Runs a manual grouping screen for sub devices. On start it puts every host into grouping mode,
 * sends each sub device a laser pattern and opens a first group. Event-bus messages reporting a
 * tap or a window-range detection move that sub device into the current group, recolour its LED
 * and add its icon to the grid. The group and host lists are the app-wide instances, so changes
 * here show up elsewhere. Leaving by Done or by back stops the hosts, restores default mode and
 * persists the groups.
 */
package com.obdadex.roxs2.fragment.product;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.collection.CollectionUtils;


import app.listener.ViewClickListener;

import app.icon.EventMessages;
import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;

import app.mivoro.ChannelData;
import app.mivoro.LedPacket;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.db.SubRoxsPO;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.log.Logger3;

import org.litepal.LitePal;

import app.hex.HexUtils;
import app.views.ViewHelper;
import app.prefs.PrefsHolder;
import app.util.AppHelper;

public class CreateGroupsFragment extends BaseBleFragment {

    /**
     * Shared with App.instance. The last entry is the group being filled.
     */
    private final ArrayList<RoxsGroup> mRoxsGroups;
    private final List<HostRoxs> mHostRoxsList;
    /**
     * Set once in initData. It is "10" with a parsed laser distance, or "20" with mLaserDistance
     * left at 0. Both values are sent with every laser pattern.
     */
    private String mWindowMode;
    private int mLaserDistance;

    private ImageButton mImgbRoxs;
    private TextView mTvCount;
    private TextView mTvTitle;
    private TextView mTvNotFound;
    private Button mBtnNewGroup;
    private Button mBtnDone;

    private RecyclerView mRvRoxs;
    private BaseQuickAdapter<SubRoxs, BaseViewHolder> mAdapter;
    /**
     * The group that tapped devices join. It is null until createNewGroup runs, and refreshUI
     * dereferences it.
     */
    private RoxsGroup mRoxsGroup;

    /**
     * Routes the three clickable views. Any other id falls through and does nothing.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.btn_new_group:
                    newGroup();
                    break;
                case R.id.btn_done:
                    done();
                    break;
                case R.id.tv_not_found:
                    popupNotFoundRoxsDialog();
                    break;
            }
        }
    };

    public static CreateGroupsFragment newInstance() {
        Bundle args = new Bundle();
        CreateGroupsFragment fragment = new CreateGroupsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds references to the application's lists, so adding groups and moving devices changes the
     * app-wide state directly.
     */
    public CreateGroupsFragment() {
        this.mRoxsGroups = App.instance.roxsGroups;
        this.mHostRoxsList = App.instance.hostRoxsList;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_create_groups;
    }

    /**
     * Finds the sub device by host MAC and index across all hosts. Example: with groups 1, 2 and a
     * current group 3, tapping a device held by group 1 takes it out of group 1, sets its groupId
     * to 3, appends it to the grid and sets the count to the new list size.
     */
    private void onTapAfter(String mac, int subRoxsIndex) {
        List<SubRoxs> subRoxsList = this.mRoxsGroup.subRoxsList;
        Iterator it = this.mHostRoxsList.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((HostRoxs) it.next()).getAllSubRoxs().iterator();
            while (it2.hasNext()) {
                SubRoxs subRoxs = (SubRoxs) it2.next();
                if (subRoxs.hostMac.equals(mac) && subRoxs.index == subRoxsIndex) {
                    // remove the roxs from every earlier group; the current group is the last one
                    for (int i = 0; i < this.mRoxsGroups.size() - 1; i++) {
                        this.mRoxsGroups.get(i).removeSubRoxs(subRoxs);
                    }
                    // The contains check keeps a repeated tap from adding a second grid entry or
                    // raising the count.
                    if (!subRoxsList.contains(subRoxs)) {
                        // groupId must be set before changeLed, which picks the colour by it.
                        subRoxs.groupId = this.mRoxsGroup.groupId;
                        subRoxsList.add(subRoxs);
                        this.mAdapter.addData(subRoxs);
                        this.mTvCount.setText(String.valueOf(subRoxsList.size()));
                        changeLed(subRoxs);
                    }
                    // Sent on every match, whether or not the device was newly added.
                    this.mNRF24Writer.sendSubLaserPattern(subRoxs, this.mWindowMode, this.mLaserDistance);
                }
            }
        }
    }

    /**
     * Window-range and tap events are handled identically; both delegate to onTapAfter.
     */
    private void onWindowRangeDetected(String mac, int subRoxsIndex) {
        onTapAfter(mac, subRoxsIndex);
    }

    private void onTapNotify(String mac, int subRoxsIndex) {
        onTapAfter(mac, subRoxsIndex);
    }

    private void createNewGroup() {
        // Ids are 1-based in creation order: size + 1. If the shared list already holds groups,
        // numbering continues from them.
        // Once four groups exist, the last one is reused instead of adding another.
        if (this.mRoxsGroups.size() >= 4) {
            this.mRoxsGroup = this.mRoxsGroups.get(this.mRoxsGroups.size() - 1);
        } else {
            this.mRoxsGroup = new RoxsGroup(this.mRoxsGroups.size() + 1, new ArrayList());
            this.mRoxsGroups.add(this.mRoxsGroup);
        }
        // Checked again after adding, so the button is disabled as soon as the fourth group is
        // created, for example when going from three groups to four. This touches mBtnNewGroup, so
        // the view must already be bound.
        if (this.mRoxsGroups.size() >= 4) {
            this.mBtnNewGroup.setClickable(false);
            this.mBtnNewGroup.setAlpha(0.3f);
        }
    }

    private void changeLed(SubRoxs subRoxs) {
        // The colour table is indexed directly by the group's 1-based id.
        this.mNRF24Writer.setSubCustomPattern(RoxsTypeLabels.colors[subRoxs.groupId], subRoxs);
    }

    private void refreshUI() {
        this.mImgbRoxs.setImageResource(ImageResolver.getGroupIcon(this.mRoxsGroup.groupId));
        // The new group starts empty, so the count is reset to zero instead of being read from the
        // list.
        this.mTvCount.setText("0");
        this.mTvTitle.setText(getString(R.string.manual_grouping_item_title, this.mRoxsGroup.groupId));
    }

    private void newGroup() {
        // Clears only the grid. Devices in earlier groups stay in mRoxsGroups with their group
        // ids.
        this.mAdapter.setNewData(new ArrayList());
        createNewGroup();
        refreshUI();
    }

    /**
     * Shared by the Done button and back. The hosts are stopped and default mode restored before
     * saving, then the result is posted and the fragment popped.
     */
    private void done() {
        this.mNRF24Writer.stopAllHosts();
        this.mNRF24Writer.sendModeDefault();
        saveGroup();
        setFragmentResult(-1, new Bundle());
        pop();
    }

    /**
     * For each host it starts grouping mode, sends one LED packet with fixed settings through
     * mWriter, then sends a laser pattern to each of its sub devices using the mode chosen in
     * initData. The send callback ignores its result code.
     */
    private void prepareManualGrouping() {
        for (HostRoxs hostRoxs : this.mHostRoxsList) {
            this.mNRF24Writer.startManualGrouping(hostRoxs);
            ChannelData channelData = new ChannelData(255, "06");
            LedPacket packet = new LedPacket();
            packet.mode = "02";
            packet.rgb = "DEBCD4";
            packet.freq = 16;
            packet.lightLevel = 100;
            packet.lightStart = 20;
            packet.lightEnd = 100;
            packet.time = 65535;
            packet.ledBehavior = "FF";
            packet.mp3Behavior = "FF";
            packet.level = "00";
            packet.subnetControl = channelData;
            this.mWriter.sendPacket(hostRoxs.mac, packet, code -> {
            });
            for (SubRoxs subRoxs : hostRoxs.getAllSubRoxs()) {
                this.mNRF24Writer.sendSubLaserPattern(subRoxs, this.mWindowMode, this.mLaserDistance);
            }
        }
    }

    private void saveGroup() {
        // If only the untouched first group exists, all groups and rows are cleared and the count
        // is stored as 0.
        if (this.mRoxsGroups.size() == 1 && CollectionUtils.isEmpty(this.mRoxsGroups.get(0).subRoxsList)) {
            this.mRoxsGroups.clear();
            PrefsHolder.getInstance("").putInt(0, "roxs_groups_count");
            LitePal.deleteAll(SubRoxsPO.class);
            return;
        }
        // Otherwise the stored count is the number of groups, old rows are deleted, and one row
        // per device (group id and MAC) is saved asynchronously. Empty groups add no rows but
        // still count, so groups holding 2, 0 and 1 devices give a count of 3 and three rows.
        PrefsHolder.getInstance("").putInt(this.mRoxsGroups.size(), "roxs_groups_count");
        LitePal.deleteAll(SubRoxsPO.class);
        ArrayList arrayList = new ArrayList();
        Iterator<RoxsGroup> it = this.mRoxsGroups.iterator();
        while (it.hasNext()) {
            Iterator<SubRoxs> it2 = it.next().subRoxsList.iterator();
            while (it2.hasNext()) {
                SubRoxs next = it2.next();
                arrayList.add(new SubRoxsPO(next.groupId, next.mac));
            }
        }
        // The listener only logs; its success flag is not checked.
        LitePal.saveAllAsync(arrayList).listen(success -> Logger3.log("saveGroup() success"));
    }

    public static void onDismissClick(PromptDialog2 dialog, View view) {
        // Dismisses the given dialog while allowing state loss.
        dialog.dismissAllowingStateLoss();
    }

    /**
     * An informational dialog whose single button only dismisses it.
     */
    private void popupNotFoundRoxsDialog() {
        PromptDialog2.Builder builder = new PromptDialog2.Builder(this._mActivity);
        String string = getString(R.string.roxs_not_found_dialog_title);
        builder.args.putString("title", string);
        builder.setMessage(getString(R.string.roxs_not_found_dialog_message));
        PromptDialog2 dialog = (PromptDialog2) builder.build();
        dialog.setPositiveButton(getString(R.string.roxs_not_found_dialog_btn_ok), view -> dialog.dismissAllowingStateLoss());
        dialog.show(getFragmentManager());
    }

    @Override
    public void initData() {
        super.initData();
        if (AppHelper.isNormalLevel("Normal_15")) {
            this.mWindowMode = "10";
            this.mLaserDistance = AppHelper.parseNormalLevel("Normal_15");
        } else {
            this.mWindowMode = "20";
        }
        prepareManualGrouping();
        createNewGroup();
    }

    @Override
    public void setListener() {
        super.setListener();
        this.mTvNotFound.setOnClickListener(this.onClickListener);
        this.mBtnNewGroup.setOnClickListener(this.onClickListener);
        this.mBtnDone.setOnClickListener(this.onClickListener);
        // The item click listener does nothing.
        this.mAdapter.setOnItemClickListener((adapter, view, position) -> {
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        back();
        return true;
    }

    @Override
    public void back() {
        done();
    }

    @Override
    public void doAction() {
        super.doAction();
    }

    @Subscribe
    public void onSubControlMsgReceived(SubControlMsgReceived msg) {
        // With two hex characters per byte, chars 36-39 are bytes 18 and 19. A value shorter than
        // 20 bytes is ignored.
        byte[] value = msg.getValue();
        String a = HexUtils.toHex(value, true);
        Logger3.log("[子网控制接口], value = [" + a + "]: ");
        if (a.length() >= 40 && "0b".equals(a.substring(38, 40))) {
            // The byte before the marker gives the sub-device index; for example, hex "05" parses
            // to 5.
            int parseInt = Integer.parseInt(a.substring(36, 38), 16);
            if (value.length > 0) {
                Logger3.log("notifySubControl(子设备: " + parseInt + " ) called with: value = [" + EventMessages.getInstance().getMessage(value[0]) + "]");
                // The first byte selects the handler: 2 and 53 each reach onTapAfter, and other
                // values are only logged.
                byte b = value[0];
                if (b == 2) {
                    onTapNotify(msg.getMac(), parseInt);
                } else if (b == 53) {
                    onWindowRangeDetected(msg.getMac(), parseInt);
                }
            }
        }
    }

    @Override
    public void register() {
        // Subscribes so that onSubControlMsgReceived receives events; unRegister undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        this.mRvRoxs = (RecyclerView) view.findViewById(R.id.rv_roxs);
        this.mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        this.mImgbRoxs = (ImageButton) view.findViewById(R.id.imgb_roxs);
        this.mTvCount = (TextView) view.findViewById(R.id.tv_count);
        this.mTvNotFound = (TextView) view.findViewById(R.id.tv_not_found);
        this.mBtnNewGroup = (Button) view.findViewById(R.id.btn_new_group);
        this.mBtnDone = (Button) view.findViewById(R.id.btn_done);
        ViewHelper.underline(this.mTvNotFound);
        addBackListener(view.findViewById(R.id.iv_back));
        // initRecyclerView attaches mAdapter, so initAdapter must already have created it.
        initRecyclerView();
        // refreshUI reads mRoxsGroup, so that group must be set before this runs.
        refreshUI();
    }

    public void initRecyclerView() {
        // Lays the grid out with three icons per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(_mActivity, 3);
        this.mRvRoxs.setAdapter(this.mAdapter);
        this.mRvRoxs.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        this.mAdapter = new GroupIconAdapter(R.layout.item_grouping_roxs);
    }

    @Override
    public String getPageName() {
        return "Manual Grouping";
    }
}
