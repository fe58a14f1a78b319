/*
 * Shows every sub ROX reachable through the connected host ROXs in a three-column grid and the
 * current groups in a four-column grid, and drives their LEDs through the writers inherited from
 * the base fragment. On init, each host in the app-wide list is registered with mNRF24Writer, and
 * its sub ROXs are copied into mRoxData sorted by group and index. Each one is then lit dimmed in
 * its group colour and queried for info and serial number. Event-bus subscribers patch mRoxData
 * and the adapter's separate copy as answers and connection changes arrive. Grouping, unsync-all
 * and turn-off-all actions rewrite the shared group list, persist it or send commands to the
 * hosts, while mQuickDisconnect stops delayed LED restores during an open prompt.
 */
package com.obdadex.roxs2.fragment.product;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.listener.ViewClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.obdadex.roxs2.model.event.BleConnected;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;
import com.obdadex.roxs2.model.event.GroupStatusChange;
import com.obdadex.roxs2.model.event.SNReceived;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.model.event.SubRoxBatteryModel;
import com.obdadex.roxs2.model.event.SubRoxsConnected;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.event.SubRoxsTurnOff;
import com.obdadex.roxs2.model.event.TurnOffHostRoxsCanceled;
import com.obdadex.roxs2.view.dialog.AutoGroupingDialog;
import com.obdadex.roxs2.view.dialog.JsonTextDialog;
import com.obdadex.roxs2.view.dialog.LoadingDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.obdadex.roxs2.view.dialog.RoxsMoreMenuDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.RecyclerAdapter;

import org.litepal.LitePal;

import app.brightness.LedBrightnessController;
import app.icon.ImageResolver;
import app.icon.RoxsTypeLabels;
import app.log.Logger3;
import app.prefs.PrefsHolder;
import app.util3.RoxsUtils;
import app.layout2.SequenceViewHelper;
import app.adapter.GroupViewHolder;
import app.collection.CollectionUtils;
import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;
import logging.CodeLogger;
import app.ble.SubRoxsManager;

public class AllRoxsManageFragment extends BaseBleFragment {
    public static final int REQUEST_CODE_SYNC_NEW_ROX = 1000;
    public static final int REQUEST_CODE_CREATE_GROUPS = 1001;
    /**
     * Static, so it is shared by every instance of this fragment; unRegister clears all of its
     * callbacks with a null token, which also drops restores scheduled by any other instance.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Both lists are the App instance's own objects, so clearing or regrouping here changes what
     * the rest of the app sees.
     */
    private final List<HostRoxs> mHostRoxsList = App.instance.hostRoxsList;
    private final List<RoxsGroup> mRoxsGroups = App.instance.roxsGroups;
    /**
     * Sorted working list that click handling and event matching read; the rox adapter holds its
     * own copy, so every add, remove or rebuild must touch both lists to keep positions aligned.
     */
    private final List<SubRoxs> mRoxData = new ArrayList<>();

    private RoxsMoreMenuDialog mRoxsMoreMenuDialog;
    private LedBrightnessController mBrightnessControl;
    /**
     * True from the moment a turn-off-all or unsync-all prompt opens until one of its buttons is
     * pressed; delayed group-colour restores check it and do nothing while it is set.
     */
    private boolean mQuickDisconnect;

    private TextView mTvAddProduct;
    private TextView mTvAutoGrouping;
    private TextView mTvManualGrouping;
    private TextView mTvRoxCount;
    private TextView mTvUnsyncAll;
    private TextView mTvTurnAll;
    private RecyclerView mRvRoxs;
    private RecyclerView mRvGroup;
    private RecyclerAdapter<SubRoxs> mAdapterRox;
    private BaseQuickAdapter<RoxsGroup, BaseViewHolder> mAdapterGroups;
    private LoadingDialog mDialog;

    public static AllRoxsManageFragment newInstance() {
        return new AllRoxsManageFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_all_roxs_manage;
    }

    @Override
    public String getPageName() {
        return "Rox Status";
    }

    @Override
    public void doAction() {
        super.doAction();
    }

    @Override
    public void initAdapter() {
        // The adapter gets a copy of mRoxData rather than the list itself, which is why
        // refreshData, onSubRoxsConnected and removeRoxs edit mAdapterRox.data separately.
        mAdapterRox = new RecyclerAdapter<SubRoxs>(_mActivity, R.layout.item_roxs, new ArrayList<>(mRoxData)) {
            @Override
            public void convert(GroupViewHolder holder, SubRoxs data, int position) {
                int batteryResId = ImageResolver.getBatteryIcon(data.battery);
                ((ImageView) holder.viewById(R.id.iv_battery)).setImageResource(batteryResId);
                ((ImageView) holder.viewById(R.id.iv_wifi_connect)).setImageResource(R.mipmap.icon_connected);
                int iconGroupResId = ImageResolver.getRoxsIcon(data.groupId);
                ((ImageView) holder.viewById(R.id.iv_roxs_icon)).setImageResource(iconGroupResId);
                holder.setText(R.id.tv_roxs_name, RoxsTypeLabels.getLabel(data));

                // a sub ROX can also be of RFID type
                boolean isRfid = data.isRfidROX();
                holder.viewById(R.id.view_rfid).setVisibility(isRfid ? View.VISIBLE : View.GONE);

                // The delete icon only re-sends the group colour to this rox; it removes nothing
                // from any list.
                holder.setOnClickListener(R.id.iv_delete, v -> lightRoxNormal(data));
                // The position is captured at bind time and passed on so roxsDoze can refresh just
                // this cell.
                holder.setOnClickListener(R.id.iv_close, v -> roxsDoze(data, position));

                ImageButton ivClose = (ImageButton) holder.viewById(R.id.iv_close);
                ivClose.setSelected(data.doze);

                // dim dozing roxs
                float alpha = data.doze ? 0.5f : 1f;
                holder.viewById(R.id.iv_roxs_icon).setAlpha(alpha);

                // The preference is read on every bind, so toggling it takes effect the next time
                // cells are rebound; when it is false these views are left as they are.
                boolean isOpenMoreInfoModel = PrefsHolder.getInstance("").prefs.getBoolean("view_roxs_more_info", false);
                if (isOpenMoreInfoModel) {
                    holder.viewById(R.id.tv_roxs_info_short).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_roxs_info_short, data.getInfoStrShort());
                    holder.viewById(R.id.iv_more_menu).setVisibility(View.VISIBLE);
                    holder.setOnClickListener(R.id.iv_more_menu, v -> popupMoreDialog(data));
                }
            }
        };

        mAdapterGroups = new BaseQuickAdapter<RoxsGroup, BaseViewHolder>(R.layout.item_group_item4, mRoxsGroups) {
            @Override
            public void convert(BaseViewHolder helper, RoxsGroup item) {
                // Counts stay zero when the group has no member list. Example: 5 available
                // non-RFID roxs and 2 readers give the label "5+2", while 5 roxs and no readers
                // give "5".
                int readerCount = 0;
                int roxsCount = 0;
                if (item.subRoxsList != null) {
                    roxsCount = item.getAvailableRoxsCountExcludeRfid();
                    readerCount = item.getAvailableReaderCount();
                }

                String count;
                if (readerCount > 0) {
                    count = roxsCount + "+" + readerCount;
                } else {
                    count = String.valueOf(roxsCount);
                }

                helper.setImageResource(R.id.iv_rfid_icon, ImageResolver.getGroupIcon(item.groupId))
                        .setText(R.id.tv_module_count, count)
                        .setText(R.id.tv_group_name, AllRoxsManageFragment.this.getString(R.string.msg_group_with_num, item.groupId));
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        mBrightnessControl = new LedBrightnessController();
        // The brightness controller reads the flag through this supplier, so it sees the current
        // value each time rather than a snapshot.
        mBrightnessControl.host = () -> mQuickDisconnect;
        // Order matters: addRoxs fills mRoxData, and readSubRoxsInfo walks that list to query each
        // rox.
        addRoxs();
        readSubRoxsInfo();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTvAddProduct = view.findViewById(R.id.tv_add_modules);
        mRvRoxs = view.findViewById(R.id.rv_roxs);
        mTvAutoGrouping = view.findViewById(R.id.tv_auto_grouping);
        mTvManualGrouping = view.findViewById(R.id.tv_manual_grouping);
        mRvGroup = view.findViewById(R.id.rv_group);
        mTvUnsyncAll = view.findViewById(R.id.tv_unsync_all);
        mTvTurnAll = view.findViewById(R.id.tv_turn_all);
        mTvRoxCount = view.findViewById(R.id.tv_roxs_total_number);
        addBackListener(view.findViewById(R.id.iv_back));

        // Built once per view; it is not shown anywhere in this class.
        mDialog = (LoadingDialog) new LoadingDialog.Builder(_mActivity).create();
        initRv();
        refreshBoundRoxCount();
        refreshGroup();
    }


    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();

        // Hosts are stopped first, then every sub ROX of each host the writer knows is removed
        // from it, mirroring the adds done in addRoxs and onSubRoxsConnected.
        mNRF24Writer.stopAllHosts();
        for (HostRoxs hostRoxs : (List<HostRoxs>) mNRF24Writer.hosts) {
            for (SubRoxs subRoxs : hostRoxs.getAllSubRoxs()) {
                mNRF24Writer.removeSubRoxs(subRoxs);
            }
        }

        // Pending restores must go before the bus is unregistered, or a queued lambda could still
        // light roxs after the page is gone.
        mHandler.removeCallbacksAndMessages(null);
        brightnessControlRemoveMessages();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPressedSupport() {
        back();
        return true;
    }

    @Override
    public void back() {
        // The result is always RESULT_OK, whether the user pressed back or the system back key
        // routed through onBackPressedSupport.
        setFragmentResult(RESULT_OK, new Bundle());
        super.back();
    }


    @Override
    public void setListener() {
        super.setListener();
        mTvAddProduct.setOnClickListener(onClickListener);
        mTvAutoGrouping.setOnClickListener(onClickListener);
        mTvManualGrouping.setOnClickListener(onClickListener);
        mTvUnsyncAll.setOnClickListener(onClickListener);
        mTvTurnAll.setOnClickListener(onClickListener);

        mAdapterRox.onItemClickListener = (holder, view, position) -> {
            // The position comes from the adapter but is checked against mRoxData; this is only
            // correct while both lists are kept in the same order.
            if (position >= 0 && position < mRoxData.size()) {
                SubRoxs data = mRoxData.get(position);
                // Both branches flash the rox red. Only an awake rox gets a restore 2000 ms later,
                // and that restore re-checks mQuickDisconnect and doze when it runs, so a prompt
                // opened or a doze toggled in the meantime wins.
                if (data.doze) {
                    identifyRox(data);
                } else {
                    identifyRox(data);
                    // restore the group color after the identify flash
                    mHandler.postDelayed(() -> {
                        if (!mQuickDisconnect && !data.doze) {
                            lightRoxNormal(data);
                        }
                    }, 2000);
                }
            }
        };

        mAdapterGroups.setOnItemClickListener((adapter, view, position) -> clickGroup(position));
    }

    public void initRv() {
        SequenceViewHelper.configureRecyclerView(mRvRoxs, true);
        // Item animations are off, presumably so that frequent notifyDataSetChanged calls from bus
        // events redraw in place.
        mRvRoxs.setLayoutManager(new GridLayoutManager(_mActivity, 3));
        mRvRoxs.setItemAnimator(null);
        mRvRoxs.setAdapter(mAdapterRox);

        mRvGroup.setLayoutManager(new GridLayoutManager(_mActivity, 4));
        mRvGroup.setAdapter(mAdapterGroups);
    }

    /**
     * Each call re-registers every host with mNRF24Writer and appends all of its sub ROXs, so
     * callers must clear mRoxData first to avoid duplicates; refreshData does.
     */
    private void addRoxs() {
        for (HostRoxs item : mHostRoxsList) {
            mNRF24Writer.addHostRoxs(item);
            List<SubRoxs> allSubRoxs = item.getAllSubRoxs();
            mRoxData.addAll(allSubRoxs);
        }
        // sort by group, then by index
        Collections.sort(mRoxData, AllRoxsManageFragment::compareRoxs);
        lightUpAllRoxs();
    }

    /**
     * Orders by groupId, then by index. Example: (group 2, index 5) against (group 2, index 3)
     * gives 0 for the groups, then 5 - 3 = 2, so the index-3 rox sorts first; any group-1 rox
     * precedes both.
     */
    public static int compareRoxs(SubRoxs first, SubRoxs second) {
        int diff = first.groupId - second.groupId;
        return diff == 0 ? first.index - second.index : diff;
    }

    private void readSubRoxsInfo() {
        for (SubRoxs item : mRoxData) {
            readSubRoxsInfo(item);
            readSubRoxsSN(item);
        }
    }

    private void readSubRoxsInfo(SubRoxs item) {
        // The callback ignores the direct result; battery, firmware and hardware fields are filled
        // in by onSubROXsInfoReceived when a SubROXsInfo event with the same host mac and index
        // arrives.
        ChannelData payload = new ChannelData(item.index, "0c");
        SignedAuthPacket command = new SignedAuthPacket();
        command.head = "0F";
        command.body = "00";
        command.tail = "00";
        command.key = payload;
        this.mWriter.sendPacket(item.hostMac, command, result -> {
        });
    }

    private void readSubRoxsSN(SubRoxs item) {
        // Same framing as the info query with a different head; the serial number is stored by
        // onSNReceived.
        ChannelData payload = new ChannelData(item.index, "0c");
        SignedAuthPacket command = new SignedAuthPacket();
        command.head = "12";
        command.body = "00";
        command.tail = "00";
        command.key = payload;
        this.mWriter.sendPacket(item.hostMac, command, result -> {
        });
    }

    /**
     * check identity rox, not save state.
     *
     * @param item object
     */
    private void identifyRox(SubRoxs item) {
        // Only the LED changes; doze and group state are untouched, so lightRoxNormal can restore
        // the previous look.
        mBrightnessControl.sendRedLed(item);
    }

    /**
     * turn light of led rox group color
     *
     * @param groupIndex position of the group
     */
    private void clickGroup(int groupIndex) {
        // getItem can return null for a position outside the list, and a group without a member
        // list is skipped, so nothing is flashed or scheduled in either case.
        RoxsGroup roxsGroup = mAdapterGroups.getItem(groupIndex);
        if (roxsGroup != null && roxsGroup.subRoxsList != null) {
            for (SubRoxs subRox : roxsGroup.subRoxsList) {
                if (!subRox.doze) {
                    identifyRox(subRox);
                }
            }

            // restore the group color after the identify flash
            mHandler.postDelayed(() -> handleRoxsGroup(roxsGroup), 2000);
        }
    }

    /**
     * Runs from the 2000 ms delay in clickGroup, so flag and doze are read at restore time; a rox
     * put to sleep during the flash stays dark.
     */
    public void handleRoxsGroup(RoxsGroup roxsGroup) {
        if (!mQuickDisconnect) {
            for (SubRoxs subRox : roxsGroup.subRoxsList) {
                if (!subRox.doze) {
                    lightRoxNormal(subRox);
                }
            }
        }
    }

    private void brightnessControlRemoveMessages() {
        mBrightnessControl.cancelPending();
    }

    /**
     * groupNumber must be at least 1, or the division below throws. Plain sub ROXs are split into
     * groupNumber contiguous slices in host order, and readers are dealt afterwards. Group ids run
     * from 1 to groupNumber, replacing whatever groups existed before.
     */
    private void autoGrouping(int groupNumber) {
        List<SubRoxs> allRoxs = new ArrayList<>();
        List<SubRoxs> allReaders = new ArrayList<>();
        for (HostRoxs item : mHostRoxsList) {
            allRoxs.addAll(item.subRoxsList);
            allReaders.addAll(item.readerList);
        }

        mRoxsGroups.clear();

        // Example with 10 roxs and 3 groups: eachRoxCount = 3 and remainRoxCount = 1, so the first
        // group takes one extra rox.
        int eachRoxCount = allRoxs.size() / groupNumber;
        int remainRoxCount = allRoxs.size() - eachRoxCount * groupNumber;

        if (remainRoxCount != 0) {
            List<SubRoxs> group;
            int remainder = remainRoxCount;
            for (int i = 0; i < groupNumber; i++) {
                if (remainder != 0) {
                    // Groups built while remainder is non-zero take eachRoxCount + 1 items from
                    // the start. With 10 roxs and 3 groups, group 1 gets subList(0, 4).
                    group = new ArrayList<>(allRoxs.subList(i * (eachRoxCount + 1), (i + 1) * (eachRoxCount + 1)));
                    remainder--;
                } else {
                    // Later slices are shifted by remainRoxCount past the larger ones. Continuing
                    // the example, group 2 gets subList(4, 7) and group 3 gets subList(7, 10),
                    // giving sizes 4, 3, 3. With 2 roxs and 3 groups the sizes are 1, 1, 0.
                    group = new ArrayList<>(allRoxs.subList(i * eachRoxCount + remainRoxCount, (i + 1) * eachRoxCount + remainRoxCount));
                }
                // Each slice is copied into its own list, so adding readers later changes only the
                // group, not allRoxs through a subList view.
                mRoxsGroups.add(new RoxsGroup(i + 1, group));
            }
        } else {
            for (int i = 0; i < groupNumber; i++) {
                List<SubRoxs> group = new ArrayList<>(allRoxs.subList(i * eachRoxCount, (i + 1) * eachRoxCount));
                mRoxsGroups.add(new RoxsGroup(i + 1, group));
            }
        }

        int groupCount = mRoxsGroups.size();
        for (int i = 0; i < groupCount; i++) {
            RoxsGroup roxsGroup = mRoxsGroups.get(i);
            // Reader i joins group i while readers last, one per group.
            if (i < allReaders.size()) {
                SubRoxs reader = allReaders.get(i);
                roxsGroup.subRoxsList.add(reader);
            }

            // The last group also absorbs every leftover reader. Example with 3 groups and 5
            // readers: groups get readers 0, 1 and then 2, 3, 4.
            if (i == (groupCount - 1) && (i < allReaders.size())) {
                for (int j = (i + 1); j < allReaders.size(); j++) {
                    SubRoxs reader = allReaders.get(j);
                    roxsGroup.subRoxsList.add(reader);
                }
            }

            // Every member, readers included, has its groupId set to match, which decides its
            // colour in lightRoxNormal.
            for (SubRoxs subRoxs : roxsGroup.subRoxsList) {
                subRoxs.groupId = roxsGroup.groupId;
            }
        }

        // refreshData re-sorts mRoxData by the new group ids and relights; saveGroup then persists
        // the result.
        refreshData();
        refreshGroup();
        saveGroup();
    }

    private void saveGroup() {
        // save group count
        PrefsHolder appSP = PrefsHolder.getInstance("");
        // The group count is stored in shared preferences under "roxs_groups_count".
        appSP.putInt(mRoxsGroups.size(), "roxs_groups_count");

        // save sub_rox data
        LitePal.deleteAll(SubRoxsPO.class);
        // All SubRoxsPO rows were deleted synchronously just above, so after the asynchronous save
        // the table holds one (groupId, mac) row per current member, with readers added by
        // autoGrouping included.
        List<SubRoxsPO> all = new ArrayList<>();
        for (RoxsGroup group : mRoxsGroups) {
            for (SubRoxs subRoxs : group.subRoxsList) {
                SubRoxsPO po = new SubRoxsPO(subRoxs.groupId, subRoxs.mac);
                all.add(po);
            }
        }

        // Only success is logged; the callers do not wait for the save to finish.
        LitePal.saveAllAsync(all)
                .listen(success -> Logger3.debug("saveGroup() success"));
    }

    private void refreshGroup() {
        int boundRoxCount = RoxsUtils.getBoundRoxsCount(mHostRoxsList);
        // The group grid shows only when at least one rox is bound and groups exist;
        // notifyDataSetChanged runs only in that case.
        if (boundRoxCount > 0 && mRoxsGroups.size() > 0) {
            setVisibility(mRvGroup, View.VISIBLE);
            mAdapterGroups.notifyDataSetChanged();
        } else {
            setVisibility(mRvGroup, View.GONE);
        }
    }

    /**
     * Passes false, so dozing roxs are left as they are rather than switched off.
     */
    private void lightUpAllRoxs() {
        for (HostRoxs hostRoxs : mHostRoxsList) {
            lightUpHostRoxs(hostRoxs, false);
        }
    }

    /**
     * When the flag is true, dozing roxs are also explicitly turned off; with false they are
     * skipped. Awake roxs are lit in their group colour either way.
     */
    private void lightUpHostRoxs(HostRoxs hostRoxs, boolean isD51E) {
        for (SubRoxs roxs : hostRoxs.getAllSubRoxs()) {
            if (!roxs.doze) {
                lightRoxNormal(roxs);
            } else if (isD51E) {
                closeLedRox(roxs);
            }
        }
    }

    public void lightRoxNormal(SubRoxs item) {
        if (item != null) {
            // The colour is looked up by groupId, so a rox reset to group 0 by manual grouping
            // uses colors[0]; a null item is ignored.
            mBrightnessControl.sendDimmedLed(RoxsTypeLabels.colors[item.groupId], item);
        }
    }

    private void closeLedRox(SubRoxs item) {
        if (item != null) {
            mNRF24Writer.turnOffSub(item);
        }
    }

    private void refreshBoundRoxCount() {
        // roxsCount counts only each host's plain sub ROX list, so readers do not count toward the
        // grouping threshold, while the displayed number comes from RoxsUtils.
        int boundRoxCount = RoxsUtils.getBoundRoxsCount(mHostRoxsList);
        int roxsCount = 0;
        for (HostRoxs item : mHostRoxsList) {
            roxsCount += item.subRoxsList.size();
        }

        CodeLogger.logCount(roxsCount, "getRoxsCount() called with: roxsCount = [", "]");

        // Grouping needs at least two roxs. Example: one rox plus any number of readers hides both
        // grouping buttons.
        if (roxsCount >= 2) {
            setVisibility(mTvAutoGrouping, View.VISIBLE);
            setVisibility(mTvManualGrouping, View.VISIBLE);
        } else {
            setVisibility(mTvAutoGrouping, View.GONE);
            setVisibility(mTvManualGrouping, View.GONE);
        }

        // Unsync-all, turn-off-all and the total are shown once one bound rox exists.
        if (boundRoxCount >= 1) {
            setVisibility(mTvUnsyncAll, View.VISIBLE);
            setVisibility(mTvTurnAll, View.VISIBLE);

            setVisibility(mTvRoxCount, View.VISIBLE);
            mTvRoxCount.setText(String.valueOf(boundRoxCount));
        } else {
            setVisibility(mTvUnsyncAll, View.GONE);
            setVisibility(mTvTurnAll, View.GONE);

            setVisibility(mTvRoxCount, View.GONE);
        }
    }

    /**
     * Full rebuild: hosts are re-registered, roxs relit and re-queried, then the adapter's own
     * list is replaced with the freshly sorted contents.
     */
    private void refreshData() {
        mRoxData.clear();
        addRoxs();
        readSubRoxsInfo();
        List<SubRoxs> data = mAdapterRox.data;
        data.clear();
        data.addAll(mRoxData);
        mAdapterRox.notifyDataSetChanged();
    }

    /**
     * Toggles doze, redraws just this cell, then turns the LED off when dozing or restores the
     * group colour when waking.
     */
    public void roxsDoze(SubRoxs subRoxs, int position) {
        subRoxs.doze = !subRoxs.doze;
        mAdapterRox.notifyItemChanged(position);

        refreshGroup();

        if (subRoxs.doze) {
            closeLedRox(subRoxs);
        } else {
            lightRoxNormal(subRoxs);
        }
    }

    private void popupTurnOffAllDialog() {
        // Set before the prompt opens so any restore still pending from an identify click is
        // skipped.
        mQuickDisconnect = true;
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle2(getString(R.string.msg_turn_off_host_rox));
        builder.setButtonColor(1);

        PromptDialog dialog1 = (PromptDialog) builder.create();
        // The prompt cannot be dismissed by tapping outside, so one of the two buttons always runs
        // and resets mQuickDisconnect.
        dialog1.setCancelable(false);
        dialog1.setPositiveButton(getString(R.string.confirm), view -> onPromptConfirm(dialog1, view));
        dialog1.setNegativeButton(getString(R.string.cancel), view -> onPromptDialogClick(dialog1, view));
        dialog1.show(getFragmentManager());

        // Sent right after the prompt is shown, before the user has answered.
        mNRF24Writer.configureAllHosts();
    }

    private void popupUnsyncAllDialog() {
        // Same guard as the turn-off prompt; cleared by either button below.
        mQuickDisconnect = true;
        PromptDialog.Builder builder = new PromptDialog.Builder(_mActivity);
        builder.setTitle2(getString(R.string.msg_unsync_all));
        builder.setButtonColor(1);

        PromptDialog dialog1 = (PromptDialog) builder.create();
        dialog1.setCancelable(false);
        dialog1.setPositiveButton(getString(R.string.confirm), view -> onPromptConfirmClick(dialog1, view));
        dialog1.setNegativeButton(getString(R.string.cancel), view -> onPromptButtonClick(dialog1, view));
        dialog1.show(getFragmentManager());

        mNRF24Writer.configureAllHosts();
    }

    public void popupMoreDialog(SubRoxs subRoxs) {
        RoxsMoreMenuDialog.RoxsMoreMenuBuilder builder = new RoxsMoreMenuDialog.RoxsMoreMenuBuilder(_mActivity);
        // The rox is passed to the menu dialog in its bundle, and the dialog's listener opens the
        // details view for it.
        builder.bundle.putSerializable("sub_roxs", subRoxs);
        mRoxsMoreMenuDialog = (RoxsMoreMenuDialog) builder.create();
        mRoxsMoreMenuDialog.setRoxsMoreMenuDialogListener(this::displayRoxsDetails);
        mRoxsMoreMenuDialog.show(getFragmentManager());

        // The battery model is requested only when the rox reports it needs one; the answer
        // arrives as a SubRoxBatteryModel event, which refreshes this dialog if it is still added.
        if (subRoxs.needReadBatteryModel()) {
            ChannelData payload = new ChannelData(subRoxs.index, "0c");
            SignedAuthPacket command = new SignedAuthPacket();
            command.head = "B5";
            command.body = "02";
            command.tail = "00";
            command.key = payload;
            mNRF24Writer.writePacket(subRoxs.hostMac, command, result -> {
            });
        }
    }

    private void displayRoxsDetails(SubRoxs subRoxs) {
        JsonTextDialog.Builder builder = new JsonTextDialog.Builder(_mActivity);
        // The details dialog shows the rox's toString output as its message.
        builder.args.putString("message", subRoxs.toString());
        ((JsonTextDialog) builder.create()).show(getFragmentManager());
    }

    private void popupAutoGroupingDialog() {
        AutoGroupingDialog.Builder builder = new AutoGroupingDialog.Builder(_mActivity);
        AutoGroupingDialog dialog = (AutoGroupingDialog) builder.create();
        // The dialog supplies the chosen group count; grouping runs before the dialog is
        // dismissed.
        dialog.setPositiveButton(groupNumber -> {
            autoGrouping(groupNumber);
            dialog.dismissAllowingStateLoss();
        });
        dialog.show(getFragmentManager());
    }

    private void popupManualGroupingDialog() {
        PromptDialog2.Builder builder = new PromptDialog2.Builder(_mActivity);
        builder.setMessage(getString(R.string.manual_grouping_message));
        builder.args.putInt("size", 200);
        PromptDialog2 dialog = (PromptDialog2) builder.create();
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.confirm), view -> onPrompt2ConfirmClick(dialog, view));
        dialog.setNegativeButton(getString(R.string.cancel), view -> dialog.dismissAllowingStateLoss());
        dialog.show(getFragmentManager());
    }

    public void onPrompt2ConfirmClick(PromptDialog2 dialog, View view) {
        // manual grouping starts from scratch
        for (RoxsGroup group : mRoxsGroups) {
            for (SubRoxs subRoxs : group.subRoxsList) {
                subRoxs.groupId = 0;
            }
        }
        // Member group ids are reset to 0 before the list is cleared, because roxs stay referenced
        // by their hosts and would otherwise keep stale ids.
        mRoxsGroups.clear();
        // Pending LED work is cancelled before leaving for CreateGroupsFragment; its RESULT_OK
        // triggers a rebuild in onFragmentResult.
        brightnessControlRemoveMessages();
        startForResult(CreateGroupsFragment.newInstance(), REQUEST_CODE_CREATE_GROUPS);
        dialog.dismissAllowingStateLoss();
    }

    private boolean noBoundRoxs() {
        return CollectionUtils.isEmpty(mRoxData);
    }

    private void setVisibility(View view, int visibility) {
        // Null views are ignored, and the visibility is written only when it actually changes.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Subscribe
    public void onSNReceived(SNReceived event) {
        Logger3.debug("onSNReceived() called with: event = [" + event + "]");

        String hostMac = event.getMac();
        String sn = event.getSn();
        int index = event.getIndex();
        // A rox is matched by host mac plus index, since indexes repeat across hosts. The adapter
        // is refreshed once per match found.
        for (SubRoxs item : mRoxData) {
            if (item.hostMac.equals(hostMac) && item.index == index) {
                item.sn = sn;
                mAdapterRox.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo event) {
        String hostMac = event.mac;
        int index = event.index;
        for (SubRoxs item : mRoxData) {
            if (item.hostMac.equals(hostMac) && item.index == index) {
                // Same host-mac-and-index match as the serial handler; the firmware version is
                // formatted before storing, while the hardware version is stored as received.
                item.battery = event.battery;
                item.FWVer = RoxsUtils.formatFwVer(event.fw_ver);
                item.HWVer = event.hw_ver;
                mAdapterRox.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onSubRoxBatteryModel(SubRoxBatteryModel event) {
        String hostMac = event.getMac();
        int index = event.getIndex();
        String batteryModel = event.getBatteryModel();
        for (SubRoxs item : mRoxData) {
            if (item.hostMac.equals(hostMac) && item.index == index) {
                item.setBatteryModel(batteryModel);

                // The open menu dialog is refreshed so the battery model it shows updates in
                // place.
                if (mRoxsMoreMenuDialog != null && mRoxsMoreMenuDialog.isAdded()) {
                    mRoxsMoreMenuDialog.refreshUI();
                }
            }
        }
    }

    @Subscribe
    public void onSubRoxsConnected(SubRoxsConnected event) {
        // Ignored while this page is hidden; the next refreshData rebuilds from the hosts anyway.
        if (!isSupportVisible()) {
            return;
        }
        SubRoxs subRoxs = event.getSubRoxs();
        // The new rox is appended to the end of both lists instead of its sorted position; the
        // order is restored only on the next refreshData.
        mRoxData.add(subRoxs);
        List<SubRoxs> data = mAdapterRox.data;
        data.add(subRoxs);
        mAdapterRox.notifyItemInserted(data.size() - 1);
        mNRF24Writer.addSubRoxs(subRoxs);

        lightRoxNormal(subRoxs);
        // Only the info query is sent here, not the serial-number query.
        readSubRoxsInfo(subRoxs);
    }

    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected event) {
        // Like connects, disconnects are ignored while hidden.
        if (!isSupportVisible()) {
            return;
        }
        SubRoxs subRoxs = event.getSubRoxs();
        removeRoxs(subRoxs);
    }

    @Subscribe
    public void onSubRoxsTurnOff(SubRoxsTurnOff event) {
        // Unlike disconnects, this runs even when the page is hidden, because the rox is also
        // removed from its host and from the group with its id.
        SubRoxs subRoxs = event.getSubRoxs();
        removeRoxs(subRoxs);

        // remove from host rox
        for (HostRoxs hostRoxs : mHostRoxsList) {
            hostRoxs.removeSubRoxs(subRoxs);
        }

        // remove from groups
        for (RoxsGroup roxsGroup : mRoxsGroups) {
            if (roxsGroup.groupId == subRoxs.groupId) {
                roxsGroup.removeSubRoxs(subRoxs);
            }
        }
    }


    @Subscribe
    public void onConnectionStatusChange(ConnectionStatusChange event) {
        // Both the counters and the group grid depend on bound counts, so both are recomputed.
        refreshBoundRoxCount();
        refreshGroup();
    }

    @Subscribe
    public void onBleDisconnected(BleDisconnected event) {
        // Any link change rebuilds the whole list from the hosts, but only while visible.
        if (!isSupportVisible()) {
            return;
        }
        refreshData();
    }

    @Subscribe
    public void onBleConnected(BleConnected event) {
        if (!isSupportVisible()) {
            return;
        }
        refreshData();
    }

    @Subscribe
    public void onGroupStatusChange(GroupStatusChange event) {
        SubRoxs subRoxs = event.getSubRoxs();
        // The whole list is redrawn because the changed rox's position is not looked up; its LED
        // then takes its current group colour.
        mAdapterRox.notifyDataSetChanged();
        refreshGroup();
        lightRoxNormal(subRoxs);
    }

    @Subscribe
    public void onTurnOffHostRoxsCanceled(TurnOffHostRoxsCanceled event) {
        // Passing true makes dozing roxs on that host go dark again while awake ones get their
        // colour back.
        String hostMac = event.getHostMac();
        for (HostRoxs hostRoxs : mHostRoxsList) {
            if (hostRoxs.mac.equals(hostMac)) {
                lightUpHostRoxs(hostRoxs, true);
            }
        }
    }

    private void removeRoxs(SubRoxs subRoxs) {
        // Removal is by object equality from both lists, and the group grid is re-evaluated.
        mAdapterRox.data.remove(subRoxs);
        mAdapterRox.notifyDataSetChanged();
        mRoxData.remove(subRoxs);
        refreshGroup();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Sync and manual grouping both return here; either one with RESULT_OK rebuilds the list
        // and group grid.
        if ((requestCode == REQUEST_CODE_SYNC_NEW_ROX || requestCode == REQUEST_CODE_CREATE_GROUPS) && (resultCode == RESULT_OK)) {
            refreshData();
            refreshGroup();
        }
    }

    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.tv_add_modules: {
                    // Pending LED messages are dropped before opening the sync page.
                    brightnessControlRemoveMessages();
                    startForResult(SyncNewRoxsFragment.newInstance(), REQUEST_CODE_SYNC_NEW_ROX);
                    break;
                }
                case R.id.tv_auto_grouping: {
                    popupAutoGroupingDialog();
                    break;
                }
                case R.id.tv_manual_grouping: {
                    popupManualGroupingDialog();
                    break;
                }
                case R.id.tv_unsync_all: {
                    popupUnsyncAllDialog();
                    break;
                }
                case R.id.tv_turn_all: {
                    popupTurnOffAllDialog();
                    break;
                }
            }
        }
    };

    /** Turn-off-all prompt, confirm: every host is turned off. */
    public void onPromptConfirm(PromptDialog dialog, View view) {
        // Unlike cancel, confirm does not relight anything.
        mNRF24Writer.applyAllHostsSettings();
        dialog.dismissAllowingStateLoss();
        mQuickDisconnect = false;
    }

    /** Turn-off-all prompt, cancel. */
    public void onPromptDialogClick(PromptDialog dialog, View view) {
        lightUpAllRoxs();
        dialog.dismissAllowingStateLoss();
        mQuickDisconnect = false;
    }

    /** Unsync-all prompt, confirm. */
    public void onPromptConfirmClick(PromptDialog dialog, View view) {
        // The loop runs over the writer's own host list rather than mHostRoxsList.
        for (HostRoxs hostRoxs : (List<HostRoxs>) mNRF24Writer.hosts) {
            String mac = hostRoxs.mac;
            // Sends one command per host, not per sub rox. Every sub rox of that host is also
            // dropped from SubRoxsManager's reported macs.
            ChannelData payload = new ChannelData(255, "0c");
            SignedAuthPacket command = new SignedAuthPacket();
            command.head = "B1";
            command.body = "00";
            command.tail = "00";
            command.key = payload;
            mNRF24Writer.writePacket(mac, command, result -> {
            });
            for (SubRoxs subRoxs : hostRoxs.getAllSubRoxs()) {
                SubRoxsManager.getInstance().removeMac2(subRoxs.mac);
            }
        }
        dialog.dismissAllowingStateLoss();
        // Cleared last, after the commands are queued, so no restore can relight a rox in between.
        mQuickDisconnect = false;
    }

    /** Unsync-all prompt, cancel. */
    public void onPromptButtonClick(PromptDialog dialog, View view) {
        // Cancelling restores every awake rox's group colour, since the prompt had blocked pending
        // restores.
        lightUpAllRoxs();
        dialog.dismissAllowingStateLoss();
        mQuickDisconnect = false;
    }
}
