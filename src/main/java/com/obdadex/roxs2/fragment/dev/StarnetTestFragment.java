/*
 * Runs a packet delivery test over the host rox devices known to the app. Pressing start sends a
 * chosen number of numbered 0xD0 data packets, either one packet per host in mass mode or one
 * addressed packet per sub rox, and each completed write records the payload under the receiving
 * sub rox's mac. Incoming 0xD0 messages and sub rox disconnects arrive through EventBus and are
 * filed per sub rox mac. initData must run before any send or event, because it creates the lists
 * those paths append to. The detail button then pairs sent and received packets by packet number
 * in an expandable result list.
 */
package com.obdadex.roxs2.fragment.dev;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ble.RoxsCommander;

import app.mivoro.SignedAuthPacket;

import app.mivoro.ChannelData;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.validation.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.adapter.ExpandableRoxTestResultAdapter;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.model.event.SubRoxsDisconnected;
import com.obdadex.roxs2.model.starnet.StarNetTestData;
import com.obdadex.roxs2.model.starnet.StarNetTestRox;
import com.obdadex.roxs2.view.CountdownView;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import app.collection.CollectionUtils;

import app.hex.HexUtils;

import app.views.ViewHelper;

import app.seekbar.OnSeekBarChangeListenerCompat;

import app.util3.RoxsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StarnetTestFragment extends BaseBleFragment implements View.OnClickListener {

    private Switch mSwitchMass;
    private Switch mSwitchPriorityHigh;
    private SeekBar mSbCount;
    private TextView mTvMasterCountValue;
    private TextView mTvSlaveCountValue;
    private TextView mTvSendValue;
    private TextView mTvReceiveValue;
    private Button mBtnStart;
    private Button mBtnDetail;
    private RecyclerView mRvDetail;
    private TextView mTvCountValue;
    private TextView mTvDisconnectValue;
    private CountdownView mTvCountdown;

    private ExpandableRoxTestResultAdapter mAdapter;

    /**
     * Running totals shown on screen: completed writes, received test packets and disconnects.
     * mCurrentDataPacketIndex is the number of the next packet to build.
     */
    private int mCurrentSendPacketIndex;
    private int mCurrentReceivePacketIndex;
    private int mCurrentDisconnectedCount;
    private int mCurrentDataPacketIndex;
    /**
     * Keyed by host mac and used to find a host's sub roxs when a message arrives; the three maps
     * below are keyed by sub rox mac.
     */
    private final Map<String, List<SubRoxs>> mRoxMap = new HashMap<>();
    private final Map<String, List<String>> mSendPacketMap = new HashMap<>();
    private final Map<String, List<String>> mReceivePacketMap = new HashMap<>();
    private final Map<String, List<Long>> mRoxDisconnectedMap = new HashMap<>();
    private List<HostRoxs> mHostRoxsList;
    private List<MultiItemEntity> mMultiItemEntities;
    /**
     * The seek bar progress p maps to (p + 1) * SCALE packets, so progress 0 gives 100 and
     * progress 4 gives 500.
     */
    public static final int SCALE = 100;

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mRvDetail.setAdapter(mAdapter);
        mRvDetail.setLayoutManager(linearLayoutManager);
    }

    public static StarnetTestFragment newInstance() {
        Bundle args = new Bundle();
        StarnetTestFragment fragment = new StarnetTestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Zero-pads the packet number to six digits with a fixed locale, so index 42 gives "000042".
     * This string becomes the packet body.
     */
    private String nextValue() {
        return String.format(Locale.US, "%06d", mCurrentDataPacketIndex);
    }

    /**
     * Queues every packet in one synchronous chain: each call sends packet number
     * mCurrentDataPacketIndex and then calls itself, until the index equals the count shown in
     * mTvCountValue. If that text does not parse, the count is 0 and nothing is sent. With a count
     * of 300 the chain nests 300 calls deep.
     */
    private void sendCmd() {
        if (mCurrentDataPacketIndex == CompetitionValidator.toIntOrDefault(0, ViewHelper.textOf(mTvCountValue))) {
            return;
        }
        final String value = nextValue();
        // In mass mode each host gets a single packet whose channel key holds 0xFF in place of a
        // sub rox index, so one write stands for every sub rox on that host.
        if (mSwitchMass.isChecked()) {
            for (HostRoxs hostRoxs : mHostRoxsList) {
                ChannelData key = new ChannelData(0xFF, "0c");
                SignedAuthPacket packet = new SignedAuthPacket();
                packet.head = "D0";
                packet.body = value;
                packet.tail = "00";
                packet.key = key;
                // The callback ignores the response code, so each response counts as sent. It then
                // copies the payload into the sent list of every sub rox under that host.
                mNRF24Writer.writePacket(hostRoxs.mac, packet, i -> {
                    mCurrentSendPacketIndex++;
                    mTvSendValue.setText(String.valueOf(mCurrentSendPacketIndex));
                    final List<SubRoxs> list = hostRoxs.subRoxsList;
                    for (SubRoxs subRoxs : list) {
                        final String mac = subRoxs.mac;
                        final List<String> packets = mSendPacketMap.get(mac);
                        packets.add(HexUtils.toHexString(packet.getPayload(), true));
                    }
                });
            }
        } else {
            // Outside mass mode every sub rox gets its own packet keyed by its index, and its
            // callback records the payload only for that sub rox.
            for (HostRoxs hostRoxs : mHostRoxsList) {
                List<SubRoxs> subRoxsList = hostRoxs.subRoxsList;
                for (SubRoxs subRoxs : subRoxsList) {
                    ChannelData key = new ChannelData(subRoxs.index, "0c");
                    SignedAuthPacket packet = new SignedAuthPacket();
                    packet.head = "D0";
                    packet.body = value;
                    packet.tail = "00";
                    packet.key = key;
                    mNRF24Writer.writePacket(hostRoxs.mac, packet, i -> {
                        mCurrentSendPacketIndex++;
                        mTvSendValue.setText(String.valueOf(mCurrentSendPacketIndex));
                        mSendPacketMap.get(subRoxs.mac).add(HexUtils.toHexString(packet.getPayload(), true));
                    });
                }
            }
        }
        // The index is incremented before the recursive call so that the next packet gets the next
        // number. Each callback captures its own packet object, so late responses still record the
        // right payload.
        mCurrentDataPacketIndex++;
        sendCmd();
    }

    /**
     * Builds one result entry per sub rox. Received packets are keyed by their packet number, so a
     * later duplicate of the same number replaces the earlier one. The sent entry at position i is
     * paired with the received packet numbered i, or with an empty string if that number never
     * arrived.
     */
    private void showDetail() {
        mMultiItemEntities = new ArrayList<>();
        for (HostRoxs hostRoxs : mHostRoxsList) {
            List<SubRoxs> subRoxsList = hostRoxs.subRoxsList;
            for (SubRoxs subRoxs : subRoxsList) {
                String mac = subRoxs.mac;
                List<String> strings = mSendPacketMap.get(mac);
                List<String> receivedPackets = mReceivePacketMap.get(mac);
                Map<Integer, String> map = new HashMap<>();
                for (String hex : receivedPackets) {
                    // Packet number of a received packet
                    String substring = hex.substring(2, 8);
                    map.put(Integer.parseInt(substring), hex);
                }
                List<StarNetTestData> starNetTestDataList = new ArrayList<>();
                for (int i = 0; i < strings.size(); i++) {
                    String str = strings.get(i);
                    String str2 = map.get(i) == null ? "" : map.get(i);
                    starNetTestDataList.add(new StarNetTestData(str, str2));
                }
                // Each entry carries the number of recorded disconnects, the sent total and the
                // received total for that sub rox.
                StarNetTestRox starNetTestRox = new StarNetTestRox(subRoxs, mRoxDisconnectedMap.get(mac).size(), strings.size(), receivedPackets.size(), starNetTestDataList);
                mMultiItemEntities.add(starNetTestRox);
            }
        }
        // The detail button stays disabled while the list is visible; back and
        // onBackPressedSupport hide the list and enable the button again.
        mBtnDetail.setEnabled(false);
        mRvDetail.setVisibility(View.VISIBLE);
        mAdapter.replaceData(mMultiItemEntities);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void back() {
        // When the detail list is open, the first back only closes it and leaving the screen takes
        // a second back.
        if (mRvDetail.getVisibility() == View.VISIBLE) {
            mRvDetail.setVisibility(View.GONE);
            mBtnDetail.setEnabled(true);
        } else {
            super.back();
        }
    }

    @Override
    public void doAction() {
        super.doAction();
        // Uses the same (progress + 1) * SCALE mapping as the seek bar listener, so the shown
        // count is right before the user moves the bar.
        int currentProgress = mSbCount.getProgress() + 1;
        mTvCountValue.setText(String.valueOf(currentProgress * SCALE));
        mTvMasterCountValue.setText(String.valueOf(mHostRoxsList.size()));
        mTvSlaveCountValue.setText(String.valueOf(RoxsUtils.getAllDeviceCount2(mHostRoxsList)));
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // mMultiItemEntities is still null at this point; showDetail supplies the real data
        // through replaceData.
        mAdapter = new ExpandableRoxTestResultAdapter(mMultiItemEntities);
        RoxsCommander.getInstance();
        // View type 0 and view type 1 each get their own row layout in the expandable list.
        mAdapter.addItemType(0, R.layout.item_starnet_test_0);
        mAdapter.addItemType(1, R.layout.item_starnet_test_1);
    }

    @Override
    public void initData() {
        super.initData();
        // Works on a copy of the app's host list, so the hosts tested stay fixed for this screen.
        mHostRoxsList = new ArrayList<>(App.instance.hostRoxsList);
        for (HostRoxs hostRoxs : mHostRoxsList) {
            final String mac = hostRoxs.mac;
            mRoxMap.put(mac, hostRoxs.subRoxsList);
            for (SubRoxs subRoxs : hostRoxs.subRoxsList) {
                // Every sub rox mac that later sends, receives or disconnects must have its lists
                // created here, because those paths call get(...).add with no null check.
                mSendPacketMap.put(subRoxs.mac, new ArrayList<>());
                mReceivePacketMap.put(subRoxs.mac, new ArrayList<>());
                mRoxDisconnectedMap.put(subRoxs.mac, new ArrayList<>());
            }
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTvCountdown = view.findViewById(R.id.tv_countdown);
        mTvCountValue = view.findViewById(R.id.tv_count_value);
        mSwitchMass = view.findViewById(R.id.switch_mass);
        mSwitchPriorityHigh = view.findViewById(R.id.switch_priority_high);
        mSbCount = view.findViewById(R.id.sb_count);
        mTvMasterCountValue = view.findViewById(R.id.tv_master_count_value);
        mTvSlaveCountValue = view.findViewById(R.id.tv_slave_count_value);
        mTvSendValue = view.findViewById(R.id.tv_send_value);
        mTvReceiveValue = view.findViewById(R.id.tv_receive_value);
        mTvDisconnectValue = view.findViewById(R.id.tv_disconnect_value);
        mBtnStart = view.findViewById(R.id.btn_start);
        mBtnDetail = view.findViewById(R.id.btn_detail);
        mRvDetail = view.findViewById(R.id.rv_detail);
        View llBack = view.findViewById(R.id.ll_back);
        addBackListener(llBack);
        initRecyclerView();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns true to consume the system back press while the detail list is being closed.
        if (mRvDetail.getVisibility() == View.VISIBLE) {
            mRvDetail.setVisibility(View.GONE);
            mBtnDetail.setEnabled(true);
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    @Subscribe
    public void onBleDisconnected(BleDisconnected event) {
        event.getMac();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_detail:
                showDetail();
                break;
            case R.id.btn_start:
                // Start does nothing when there are no hosts, and the button stays enabled in that
                // case.
                if (CollectionUtils.isEmpty(mHostRoxsList)) {
                    return;
                }
                mTvCountdown.startCountdown(-1, 2147483647L);
                // The start button is disabled and dimmed and nothing in this class enables it
                // again, so each visit allows one run.
                mBtnStart.setEnabled(false);
                mBtnStart.setAlpha(0.5f);
                sendCmd();
                break;
        }
    }

    @Subscribe
    public void onSubControlMsgReceived(SubControlMsgReceived event) {
        String mac = event.getMac();
        byte[] value = event.getValue();
        // The first byte is masked to read it as unsigned; only messages starting with 0xD0, the
        // head used by sendCmd, are counted.
        int i = value[0] & 0xff;
        // Only test data packets are counted
        if (i != 0xd0) {
            return;
        }
        String hex = HexUtils.toHexString(value, true);
        mCurrentReceivePacketIndex++;
        mTvReceiveValue.setText(String.valueOf(mCurrentReceivePacketIndex));
        // Index of the sending sub rox
        String substring = hex.substring(36, 38);
        // The two characters are read as hex, so "0a" gives index 10. The event mac is looked up
        // in mRoxMap, so it must be a host mac. A packet whose index matches no sub rox still
        // counts toward the total but is filed nowhere.
        int index = Integer.parseInt(substring, 16);
        List<SubRoxs> subRoxsList = mRoxMap.get(mac);
        for (SubRoxs subRoxs : subRoxsList) {
            if (subRoxs.index == index) {
                mReceivePacketMap.get(subRoxs.mac).add(hex);
                break;
            }
        }
    }

    @Subscribe
    public void onSubRoxsDisconnected(SubRoxsDisconnected event) {
        SubRoxs subRoxs = event.getSubRoxs();
        mCurrentDisconnectedCount++;
        mTvDisconnectValue.setText(String.valueOf(mCurrentDisconnectedCount));
        final List<Long> longs = mRoxDisconnectedMap.get(subRoxs.mac);
        // Each disconnect time is stored, though showDetail uses only how many there are.
        longs.add(System.currentTimeMillis());
    }

    @Override
    public void register() {
        super.register();
        // Events are delivered only between this call and the unregister in unRegister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnStart.setOnClickListener(this);
        mBtnDetail.setOnClickListener(this);
        mSbCount.setOnSeekBarChangeListener(new OnSeekBarChangeListenerCompat() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based, so the minimum count is 100, for example progress 2
                // shows 300.
                int currentProgress = progress + 1;
                mTvCountValue.setText(String.valueOf(currentProgress * SCALE));
            }
        });
        // Type 1 makes the dispatcher call onPriorityChanged on this fragment.
        mSwitchPriorityHigh.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 1));
    }

    @Override
    public void unRegister() {
        super.unRegister();
        mTvCountdown.stopCountdown();
        EventBus.getDefault().unregister(this);
        // Returns every host loaded for this screen to the balanced connection priority.
        for (HostRoxs hostRoxs : mHostRoxsList) {
            mClient.requestConnectionPriority(hostRoxs.mac, 0);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_starnet_test;
    }

    /**
     * Applies the switch state to every host: checked requests priority 1, and unchecked requests
     * 0, the same value unRegister restores when the screen is left.
     */
    public static void onPriorityChanged(StarnetTestFragment starnetTestFragment, CompoundButton buttonView, boolean isChecked) {
        for (int i = 0; i < starnetTestFragment.mHostRoxsList.size(); i++) {
            if (isChecked) {
                starnetTestFragment.mClient.requestConnectionPriority(starnetTestFragment.mHostRoxsList.get(i).mac, 1);
            } else {
                starnetTestFragment.mClient.requestConnectionPriority(starnetTestFragment.mHostRoxsList.get(i).mac, 0);
            }
        }
    }
}
