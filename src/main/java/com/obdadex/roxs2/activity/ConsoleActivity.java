/*
 * Console screen that shows the hosts from App.instance.hostRoxsList in an expandable list and
 * sends LED, sound, volume and settings commands through mNRF24Writer. The shared isMass flag
 * picks the target for the button handlers. When it is set, they issue one host-level or
 * all-device call. When it is clear, they loop over every SubRoxs of every host in mHostRoxsList.
 * EventBus connection events call refresh, which reloads the list and the device count.
 * initAdapter has to build mAdapter before initView attaches it to the RecyclerView.
 */
package com.obdadex.roxs2.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import app.ble.BleUuids;

import app.mivoro.ChannelData;
import app.mivoro.LedPacket;
import app.mivoro.VolumePacket;

import app.util.AppHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.adapter.ExpandableRoxsAdapter;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.event.BleConnected;
import com.obdadex.roxs2.model.event.BleDisconnected;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;
import com.obdadex.roxs2.model.event.MockEvent;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import app.util3.RoxsUtils;

public class ConsoleActivity extends BaseBleActivity {

    /**
     * Backing list given to ExpandableRoxsAdapter. initAdapter appends the hosts to it once, and
     * refresh later replaces the adapter data rather than this list.
     */
    private final ArrayList<MultiItemEntity> mRoxs = new ArrayList<>();
    private RecyclerView mRvProfile;
    private ExpandableRoxsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private ImageView mImgLed;
    private ImageView mImgLedMp3;
    private ImageView mImgMp3;
    private ImageView mImgSubroxsCount;
    private TextView mTvSubroxsCount;
    /**
     * Same list object as App.instance.hostRoxsList, taken in initAdapter. The per-device loops
     * and the device count both read it.
     */
    private List<HostRoxs> mHostRoxsList;
    private ImageView mImgPowerOffAll;
    /**
     * True by default: the command buttons then target hosts or all devices at once. When false,
     * each button sends one command per sub-device. Only roxsCountClick flips it.
     */
    private boolean isMass = true;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_console;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mRvProfile = findViewById(R.id.rv_profile);
        mSwipeLayout = findViewById(R.id.swipe_layout);
        mImgPowerOffAll = findViewById(R.id.img_power_off_all);
        mTvSubroxsCount = findViewById(R.id.tv_value);
        mImgLed = findViewById(R.id.img_led);
        mImgLedMp3 = findViewById(R.id.img_led_mp3);
        mImgMp3 = findViewById(R.id.img_mp3);
        mImgSubroxsCount = findViewById(R.id.img_subroxs_count);
        addBackListener(findViewById(R.id.img_back));
        // One button carries two volumes: a short tap sets 15 and a long press sets 30.
        ImageButton volumeButton = findViewById(R.id.img_broadcast);
        volumeButton.setOnClickListener(this::lowVolumeClick);
        volumeButton.setOnLongClickListener(this::highVolumeLongClick);

        initRecyclerView();
    }

    /**
     * Expects initAdapter to have assigned mAdapter already. Otherwise the RecyclerView gets no
     * adapter.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvProfile.setAdapter(mAdapter);
        mRvProfile.setLayoutManager(layoutManager);
    }

    @Override
    public void register() {
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListener() {
        super.setListener();

        mSwipeLayout.setOnRefreshListener(this::refresh);

        mImgLed.setOnClickListener(this::ledClick);
        mImgLedMp3.setOnClickListener(this::ledMp3Click);
        mImgMp3.setOnClickListener(this::mp3Click);
        mImgSubroxsCount.setOnClickListener(this::roxsCountClick);
        mImgPowerOffAll.setOnClickListener(this::powerOffAllClick);
    }

    /**
     * Reuses the one shared AppHelper.toast, creating it on first use, so repeated taps update and
     * re-show a single toast instead of creating new ones.
     */
    public void lowVolumeClick(View view) {
        setRoxsVolume(15);
        if (AppHelper.toast == null) {
            AppHelper.toast = Toast.makeText(App.instance, "setRoxsVolume(15)", Toast.LENGTH_SHORT);
        }
        AppHelper.toast.setText("setRoxsVolume(15)");
        AppHelper.toast.show();
    }

    /**
     * Returns true so Android treats the long press as consumed and does not also fire the
     * short-click volume of 15.
     */
    public boolean highVolumeLongClick(View view) {
        setRoxsVolume(30);
        if (AppHelper.toast == null) {
            AppHelper.toast = Toast.makeText(App.instance, "setRoxsVolume(30)", Toast.LENGTH_SHORT);
        }
        AppHelper.toast.setText("setRoxsVolume(30)");
        AppHelper.toast.show();
        return true;
    }

    /**
     * The mass branch iterates mNRF24Writer.hosts, not mHostRoxsList. The per-device branch sends
     * setSubGreenDim to each sub-device of each listed host.
     */
    public void ledClick(View view) {
        if (isMass) {
            for (HostRoxs host : mNRF24Writer.hosts) {
                mNRF24Writer.setHostGreen(host);
            }
        } else {
            for (HostRoxs host : mHostRoxsList) {
                for (SubRoxs subRoxs : host.getAllSubRoxs()) {
                    mNRF24Writer.setSubGreenDim(subRoxs);
                }
            }
        }
    }

    /**
     * Both branches build the same LED packet and differ only in the channel and the target. The
     * mass branch uses channel 255 once per host. The per-device branch uses each subRoxs.index
     * and writes once per sub-device. Write result codes go to empty callbacks.
     */
    public void ledMp3Click(View view) {
        if (isMass) {
            for (HostRoxs host : mHostRoxsList) {
                String hostMac = host.mac;
                ChannelData channelData = new ChannelData(255, "80");
                LedPacket packet = new LedPacket();
                packet.mode = "02";
                packet.rgb = "00FF00";
                packet.freq = 16;
                packet.lightLevel = 100;
                packet.lightStart = 20;
                packet.lightEnd = 100;
                packet.time = 20;
                packet.ledBehavior = "FF";
                packet.mp3Behavior = "FF";
                packet.level = "00";
                packet.subnetControl = channelData;
                VolumePacket subCommand = new VolumePacket(26, "00");
                // The LED payload has to be at least 17 bytes long for the four-byte copy at
                // offset 13; otherwise System.arraycopy throws.
                byte[] bytes = packet.getPayload();
                // the sub command occupies four bytes of the packet from offset 13
                System.arraycopy(subCommand.getPayload(), 0, bytes, 13, 4);
                // Mass writes go to each host's own mac.
                mNRF24Writer.bleWriter.write(hostMac, BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID, bytes, code -> {
                });
            }
        } else {
            for (HostRoxs host : mHostRoxsList) {
                for (SubRoxs subRoxs : host.getAllSubRoxs()) {
                    String hostMac = subRoxs.hostMac;
                    ChannelData channelData = new ChannelData(subRoxs.index, "80");
                    LedPacket packet = new LedPacket();
                    packet.mode = "02";
                    packet.rgb = "00FF00";
                    packet.freq = 16;
                    packet.lightLevel = 100;
                    packet.lightStart = 20;
                    packet.lightEnd = 100;
                    packet.time = 20;
                    packet.ledBehavior = "FF";
                    packet.mp3Behavior = "FF";
                    packet.level = "00";
                    packet.subnetControl = channelData;
                    VolumePacket subCommand = new VolumePacket(26, "00");
                    byte[] bytes = packet.getPayload();
                    // the sub command occupies four bytes of the packet from offset 13
                    System.arraycopy(subCommand.getPayload(), 0, bytes, 13, 4);
                    // Each sub-device is reached by writing to the mac of the host it belongs to.
                    mNRF24Writer.bleWriter.write(hostMac, BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID, bytes, code -> {
                    });
                }
            }
        }
    }

    /**
     * Passes the same value, 79, either once to playAllMp3 or to playSubMp3 for every sub-device.
     */
    public void mp3Click(View view) {
        if (isMass) {
            mNRF24Writer.playAllMp3(79);
        } else {
            for (HostRoxs host : mHostRoxsList) {
                for (SubRoxs subRoxs : host.getAllSubRoxs()) {
                    mNRF24Writer.playSubMp3(subRoxs, 79);
                }
            }
        }
    }

    /**
     * Flips the mode and swaps the icon so the image always shows which mode is active: the group
     * icon for mass, the single icon for per-device.
     */
    public void roxsCountClick(View view) {
        isMass = !isMass;
        mImgSubroxsCount.setImageResource(isMass ? R.drawable.ic_group_subroxs_count : R.drawable.ic_subroxs_count);
    }

    /**
     * Mass mode makes a single applyAllHostsSettings call. Otherwise sendSubConfig is sent for
     * each sub-device in turn.
     */
    public void powerOffAllClick(View view) {
        if (isMass) {
            mNRF24Writer.applyAllHostsSettings();
        } else {
            for (HostRoxs host : mHostRoxsList) {
                for (SubRoxs subRoxs : host.getAllSubRoxs()) {
                    mNRF24Writer.sendSubConfig(subRoxs);
                }
            }
        }
    }

    /**
     * addAll appends, so the hosts end up in mRoxs once only as long as this runs once per
     * activity.
     */
    @Override
    public void initAdapter() {
        super.initAdapter();
        mHostRoxsList = App.instance.hostRoxsList;
        mRoxs.addAll(mHostRoxsList);
        mAdapter = new ExpandableRoxsAdapter(mRoxs);
    }

    /**
     * Replaces the adapter data with the current global host list, stops the swipe spinner and
     * recomputes the count from mHostRoxsList.
     */
    public void refresh() {
        mAdapter.replaceData(App.instance.hostRoxsList);
        mAdapter.notifyDataSetChanged();
        mSwipeLayout.setRefreshing(false);
        mTvSubroxsCount.setText(String.valueOf(RoxsUtils.getAllDeviceCount2(mHostRoxsList)));
    }

    /**
     * Connect, disconnect and status-change events all lead to the same full refresh.
     */
    @Subscribe
    public void onBleConnected(BleConnected event) {
        refresh();
    }

    /**
     * With EventBus, a higher priority means this subscriber gets the disconnect before
     * lower-priority subscribers on the same thread mode.
     */
    @Subscribe(priority = 800)
    public void onBleDisconnected(BleDisconnected event) {
        refresh();
    }

    @Subscribe
    public void onConnectionStatusChange(ConnectionStatusChange event) {
        refresh();
    }

    private void setRoxsVolume(int volume) {
        mNRF24Writer.setVolume(volume);
    }

    /**
     * Sticky, so the latest MockEvent posted before register still arrives on registration. Each
     * delivered event is appended to the adapter's mockEvents and the list is redrawn.
     */
    @Subscribe(sticky = true)
    public void onMockEvent(MockEvent event) {
        mAdapter.mockEvents.add(event);
        mAdapter.notifyDataSetChanged();
    }

    // Bridges of the click and write-result routers (app.listeners) to the handlers above.
    public static void onToggleMassClick(ConsoleActivity activity, View view) {
        activity.roxsCountClick(view);
    }

    public static void onLedConfigClick(ConsoleActivity activity, View view) {
        activity.ledClick(view);
    }

    public static void onBroadcastClick(ConsoleActivity activity, View view) {
        activity.ledMp3Click(view);
    }

    public static void onCommand79Click(ConsoleActivity activity, View view) {
        activity.mp3Click(view);
    }

    public static void onPowerOffClick(ConsoleActivity activity, View view) {
        activity.powerOffAllClick(view);
    }

    public static void onVolumeMinClick(ConsoleActivity activity, View view) {
        activity.lowVolumeClick(view);
    }

    public static boolean onVolumeMaxLongClick(ConsoleActivity activity, View view) {
        return activity.highVolumeLongClick(view);
    }

    /**
     * Gives outside callers a static route to refresh on a given activity.
     */
    public static void refreshActivity(ConsoleActivity activity) {
        activity.refresh();
    }

    // The LED with sound writes ignore their result code (mass and per-device).
    public static void ignoreLedCount(int code) {
    }

    public static void ignoreLedIndex(int code) {
    }

    /**
     * Runs the base action first, then refreshes only the device count text, not the list.
     */
    @Override
    public void doAction() {
        super.doAction();
        mTvSubroxsCount.setText(String.valueOf(RoxsUtils.getAllDeviceCount2(mHostRoxsList)));
    }
}
